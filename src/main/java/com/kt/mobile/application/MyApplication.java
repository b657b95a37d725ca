/*
 * Sets up process-wide services when the app starts and keeps one shared instance that other
 * classes reach through getmInstance. onCreate runs init first, so the static instance and the
 * downloader are in place before logging, the recorder and the speech service are configured. The
 * instance also holds two pieces of shared state: a download map handed out by reference and the
 * upload token object that the JavaScript bridge stores.
 */
package com.kt.mobile.application;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.cloud.SpeechUtility;
import com.kt.mobile.R;
import com.kt.mobile.utils.Constant;
import com.liulishuo.filedownloader.FileDownloader;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.commonsdk.UMConfigure;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;

import java.util.HashMap;

public class MyApplication extends Application {


    /**
     * Set in init during onCreate, so getmInstance returns null before onCreate has run.
     */
    private static MyApplication mInstance;

    @Override
    public void onCreate() {

        init();
        initLog();
        initRecord();
        initXf();
        super.onCreate();
    }


    /**
     * Returned by reference from getDownloadMap, so every caller reads and changes this same map.
     */
    private HashMap<String, Integer>      downloadMap    = new HashMap<>();
    /**
     * Null until setOssTokenObject is first called; each later call replaces the whole object.
     */
    private JSONObject ossTokenObject = null;

    public HashMap<String, Integer> getDownloadMap() {
        return downloadMap;
    }

    /**
     * 初始化umeng
     */
    private void initUMeng() {
        UMConfigure.preInit(this, getString(R.string.umeng_key), "");
        UMConfigure.init(this, getString(R.string.umeng_key), "Umeng",1, "");
    }

    private void init(){
        mInstance = this;
        FileDownloader.setupOnApplicationOnCreate(this);
    }


    /**
     * 初始化x5浏览器
     */
    private void initX5() {

        QbSdk.setDownloadWithoutWifi(true);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {

                Logger.d("开启TBS===X5加速成功");
            }

            @Override
            public void onCoreInitFinished() {
                Logger.d("开启TBS===X5加速失败");
            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * 初始化录音
     */
    private void initRecord() {
        // The format and directory are changed on the same RecordManager instance right after
        // init, so recordings are written as MP3 files into Constant.FILE_PATH.
        RecordManager.getInstance().init(this, true);
        RecordManager.getInstance().changeFormat(RecordConfig.RecordFormat.MP3);
        RecordManager.getInstance().changeRecordDir(Constant.FILE_PATH);
    }


    public static MyApplication  getmInstance(){

        return mInstance;
    }

    public JSONObject getOssTokenObject() {
        return ossTokenObject;
    }

    public void setOssTokenObject(JSONObject ossTokenObject) {
        this.ossTokenObject = ossTokenObject;
    }


    /**
     * 初始化log日志
     */
    private void initLog() {
        Logger.addLogAdapter(new AndroidLogAdapter());
    }


    /**
     * 初始化讯飞
     */
    private void initXf() {
        SpeechUtility.createUtility(this, "appid=" + "YOUR_XF_APPID");
    }


}
