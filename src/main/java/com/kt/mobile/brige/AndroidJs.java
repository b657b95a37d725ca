/*
 * Exposes methods that JavaScript in the app's WebView can call, and turns most of them into
 * messages for a BaseHandler, which also supplies the activity hosting the WebView. Calls that
 * need the camera, microphone or storage first request those permissions and post their message
 * only when every requested permission is granted; a partial grant or a denial is only logged.
 * Where the handler needs the JavaScript argument, it rides along as the message object. A few
 * calls act directly: storing the upload token on the application object, reading and merging
 * key-value data kept in shared preferences, returning device info, setting the status bar,
 * closing the keyboard and quitting the app.
 */
package com.kt.mobile.brige;

import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.kt.mobile.application.MyApplication;
import com.kt.mobile.utils.BaseHandler;
import com.kt.mobile.utils.Constant;
import com.kt.mobile.utils.SPUtils;
import com.kt.mobile.utils.SystemUtil;
import com.orhanobut.logger.Logger;

import java.util.List;
import java.util.Map;

public class AndroidJs {


    /**
     * Supplies the host activity and receives every message posted here; set once through the
     * constructor.
     */
    private BaseHandler mHandler;
    /**
     * Time in milliseconds of the last exitApp call that only showed the warning; starting at 0
     * makes the first call warn rather than exit.
     */
    private long lastBackTime = 0;

    public AndroidJs(BaseHandler handler) {
        this.mHandler = handler;
    }


    /**************************************************************   基本能力 *******************************************************/

    /**
     * 关掉启动页
     */
    @JavascriptInterface
    public void closeWel(Object obj) {
        // The argument is ignored; the handler gets an empty message carrying just the code.
        mHandler.sendEmptyMessage(Constant.HANDLER_CLOSEWEL);
    }

    /**
     * 扫描二维码
     */
    @JavascriptInterface
    public void scanCode(Object obj) {
        mHandler.sendEmptyMessage(Constant.HANDLER_SCAN_CODE);
    }


    /**
     * 获取上传文件的token
     */
    @JavascriptInterface
    public void setUploadToken(Object obj){

        // The argument's string form must parse as a JSON object; the result replaces whatever
        // token the application held, and later readers get it through getOssTokenObject.
        JSONObject ossTokenObject    = JSONObject.parseObject(obj.toString());
        MyApplication.getmInstance().setOssTokenObject(ossTokenObject);

    }


    /**
     * 开始录音
     */
    @JavascriptInterface
    public void startRecord(Object obj) {

        // Storage, camera and microphone are requested together, and the record-start message goes
        // out only if all three are granted; on a partial grant or a denial nothing is posted.
        XXPermissions.with(mHandler.getMainActivity())
                .permission(Permission.Group.STORAGE)
                .permission(Permission.CAMERA)
                .permission(Permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is false when only some permissions were granted; that case logs and
                        // stops.
                        if (all) {
                            Logger.e("全部权限获取成功");
                            mHandler.sendEmptyMessage(Constant.HANDLER_RECORD_START);
                        } else {
                            Logger.e("部分权限获取异常");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // never is true when the user chose not to be asked again; both branches
                        // only log.
                        if (never) {
                            Logger.e("被永久拒绝授权");
                        } else {
                            Logger.e("权限获取失败");
                        }
                    }
                });

    }

    /**
     * 录音结束
     */
    @JavascriptInterface
    public void stopRecord(Object obj) {
        // Sent without any permission check or check that a recording is running.
        mHandler.sendEmptyMessage(Constant.HANDLER_RECORD_STOP);
    }

    /**
     * 开始语音识别
     */
    @JavascriptInterface
    public void startEvaluation(Object object) {

        // Only storage and microphone are requested here; the raw argument is forwarded in msg.obj
        // so the handler can read it.
        XXPermissions.with(mHandler.getMainActivity())
                .permission(Permission.Group.STORAGE)
                .permission(Permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Logger.e("全部权限获取成功");
                            // A new Message is built per call, and msg.obj carries the JavaScript
                            // argument unchanged.
                            Message msg = new Message();
                            msg.what = Constant.HANDLER_EVALUATION_START;
                            msg.obj = object;
                            mHandler.sendMessage(msg);
                        } else {
                            Logger.e("部分权限获取异常");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            Logger.e("被永久拒绝授权");
                        } else {
                            Logger.e("权限获取失败");
                        }
                    }
                });

    }

    /**
     * 结束语音识别
     */
    @JavascriptInterface
    public void stopEvaluation(Object obj) {
        mHandler.sendEmptyMessage(Constant.HANDLER_EVALUATION_STOP);

    }

    /**
     * 开始拍照
     */
    @JavascriptInterface
    public void takePicture(Object object) {

        // Camera and storage must both be granted before HANDLER_TAKE_PICTURE is posted with the
        // argument attached.
        XXPermissions.with(mHandler.getMainActivity())
                .permission(Permission.CAMERA)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Logger.e("全部权限获取成功");
                            Message msg = new Message();
                            msg.what = Constant.HANDLER_TAKE_PICTURE;
                            msg.obj = object;
                            mHandler.sendMessage(msg);
                        } else {
                            Logger.e("部分权限获取异常");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            Logger.e("被永久拒绝授权");
                        } else {
                            Logger.e("权限获取失败");
                        }
                    }
                });
    }

    /**
     * 打开相册
     */
    @JavascriptInterface
    public void openAlbum(Object object) {

        // Storage alone gates opening the album.
        XXPermissions.with(mHandler.getMainActivity())
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Logger.e("全部权限获取成功");
                            Message msg = new Message();
                            msg.what = Constant.HANDLER_OPEN_ALBUM;
                            msg.obj = object;
                            mHandler.sendMessage(msg);
                        } else {
                            Logger.e("部分权限获取异常");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            Logger.e("被永久拒绝授权");
                        } else {
                            Logger.e("权限获取失败");
                        }
                    }
                });
    }

    /**
     * 处理base64
     */
    @JavascriptInterface
    public void handlerBase64(Object obj) {
        // No permission check; the argument passes straight to the handler.
        Message msg = new Message();
        msg.what = Constant.HANDLER_BASE64;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }


    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public JSONObject getDeviceInfo(Object obj) {

        // A fresh object is built per call; versionCode and versionName are fixed literals in this
        // method rather than read from the installed package at run time.
        JSONObject    doc = new JSONObject();
        doc.put("deviceName", SystemUtil.getDeviceName());
        doc.put("versionCode", 21);
        doc.put("versionName", "2.4.0");
        doc.put("statusBarHeight", SystemUtil.getStatusBarHeight());
        return doc;
    }

    /**
     * 下载apk并安装
     */
    @JavascriptInterface
    public void downApk(Object object) {

        // Storage permission gates the download; the argument is forwarded for the handler to use.
        XXPermissions.with(mHandler.getMainActivity())

                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Logger.e("全部权限获取成功");
                            Message msg = new Message();
                            msg.what = Constant.HANDLER_DOWNAPK;
                            msg.obj = object;
                            mHandler.sendMessage(msg);
                        } else {
                            Logger.e("部分权限获取异常");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            Logger.e("被永久拒绝授权");
                        } else {
                            Logger.e("权限获取失败");
                        }
                    }
                });



    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    public void tel(Object obj) {
        // No permission check happens here; the argument goes to the handler unchanged.
        Message msg = new Message();
        msg.what = Constant.HANDLER_TEL;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    /**
     * 退出app
     */
    @JavascriptInterface
    public void exitApp(Object obj) {
        // Two calls within 2000 ms exit. Example: with lastBackTime 0, a call at 10000 ms gives
        // 10000 > 2000, so it shows the toast and stores 10000; a call at 11500 ms gives 1500, not
        // greater than 2000, so the activity finishes and the process ends. A gap of exactly 2000
        // also exits, since the test is strictly greater.
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {
            Toast.makeText(mHandler.getMainActivity(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            // The activity is finished before System.exit(0) ends the whole process.
            mHandler.getMainActivity().finish();
            System.exit(0);
        }
    }


    /**
     * 强制退出app
     */
    @JavascriptInterface
    public void finishApp(Object obj) {

        // Same shutdown as the second press in exitApp, with no confirmation step.
        mHandler.getMainActivity().finish();
        System.exit(0);
    }

    /**
     * 保存本地数据
     */
    @JavascriptInterface
    public void setLocal(Object obj) {

        // All stored data is one JSON string in shared preferences under Constant.H5_LOCAL,
        // defaulting to "{}" when absent, so the first call starts from an empty object.
        JSONObject localData = JSONObject.parseObject((String) SPUtils.get(mHandler.getMainActivity(), Constant.H5_LOCAL, "{}"));
        JSONObject objectValue = JSON.parseObject(obj.toString());
        // An empty object clears everything; otherwise keys are merged, with new values
        // overwriting old ones. Example: stored {"a":1,"b":2} and argument {"b":3,"c":4} give
        // {"a":1,"b":3,"c":4}, while argument {} gives {}. No single key can be removed this way.
        if (objectValue.isEmpty()) {
            localData.clear();
        } else {
            for (Map.Entry<String, Object> res : objectValue.entrySet()) {
                localData.put(res.getKey(), res.getValue());
            }
        }
        // The whole merged object is written back, replacing the previous string.
        SPUtils.put(mHandler.getMainActivity(), Constant.H5_LOCAL, localData.toString());
    }

    /**
     * 获取本地数据
     */
    @JavascriptInterface
    public JSONObject getLocal(Object obj) {
        // Reads the same preference string setLocal writes, parsed anew on each call, so an empty
        // store yields an empty object.
        return JSONObject.parseObject((String) SPUtils.get(mHandler.getMainActivity(), Constant.H5_LOCAL, "{}"));
    }


    /**
     * 设置状态栏
     */
    @JavascriptInterface
    public void setStatusBar(Object obj) {

        // The argument must parse as JSON; only its "color" string is used, and a missing key
        // passes null on to setStatusBarUtil.
        JSONObject objectValue = JSON.parseObject(obj.toString());

        mHandler.getMainActivity().setStatusBarUtil(objectValue.getString("color"));

    }

    /**
     * 关闭软键盘
     */
    @JavascriptInterface
    public void closeBoard(Object obj) {

        // The keyboard is closed against the host activity's WebView.
        SystemUtil.closeKeyBoard(mHandler.getMainActivity().getmWebView());
    }

}
