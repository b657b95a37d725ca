/*
 * Hosts the single H5 page. onCreate builds a DWebView through WebViewUtil with an AndroidJs
 * bridge backed by a BaseHandler, puts it under the welcome image and loads the page_url string.
 * Bridge code reaches back through the getters, hideWelcomeImg and setStatusBarUtil. Results from
 * the scanner and crop activities arrive in onActivityResult and go to the page through
 * DWebView.callHandler. onDestroy passes the web view to WebViewUtil before the activity itself is
 * torn down.
 */
package com.kt.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.client.android.Intents;
import com.kt.mobile.R;
import com.kt.mobile.brige.AndroidJs;
import com.kt.mobile.brige.dsbridge.DWebView;
import com.kt.mobile.utils.BaseHandler;
import com.kt.mobile.utils.OssUpload;
import com.kt.mobile.utils.SPUtils;
import com.kt.mobile.utils.WebViewUtil;

import java.io.File;

import static com.kt.mobile.utils.Constant.ACTIVITY_REQUEST_ALBUM_CROP;
import static com.kt.mobile.utils.Constant.ACTIVITY_REQUEST_CODE_SCAN;
import static com.kt.mobile.utils.Constant.ACTIVITY_REQUEST_TAKE_PICTURE_CROP;
import static com.kt.mobile.utils.Constant.SP_CROP_IMAGE_PATH;

/**
 * @package: com.kt.mobile.activity
 * @Description: 唯一页面，承载H5
 */
public class MainActivity extends Activity {

    private DWebView mWebView;
    private FrameLayout flRoot;
    private View ivWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        flRoot = findViewById(R.id.fl_root);
        ivWelcome = findViewById(R.id.iv_welcome);
        BaseHandler handler = new BaseHandler(this);
        mWebView = WebViewUtil.init(this, new AndroidJs(handler));
        //webview放在欢迎图下面
        flRoot.addView(mWebView, 0, new FrameLayout.LayoutParams(-1, -1));
        mWebView.loadUrl(getString(R.string.page_url));
    }

    public DWebView getmWebView() {
        return mWebView;
    }

    public FrameLayout getFlRoot() {
        return flRoot;
    }

    public void hideWelcomeImg() {
        ivWelcome.setVisibility(View.GONE);
    }

    /**
     * Color.parseColor takes forms such as #123456; runOnUiThread is used because window changes
     * belong on the main thread, while bridge calls may arrive on another thread.
     */
    public void setStatusBarUtil(String color) {
        runOnUiThread(() -> getWindow().setStatusBarColor(Color.parseColor(color)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result sends nothing, so a page waiting on scanCodeResult or a
        // crop result hears nothing back.
        if (resultCode != RESULT_OK) {
            return;
        }
        JSONObject object = new JSONObject();
        if (requestCode == ACTIVITY_REQUEST_CODE_SCAN) {
            object.put("result", data.getStringExtra(Intents.Scan.RESULT));
            mWebView.callHandler("scanCodeResult", new Object[]{object});
        } else if (requestCode == ACTIVITY_REQUEST_ALBUM_CROP || requestCode == ACTIVITY_REQUEST_TAKE_PICTURE_CROP) {
            //上传裁剪后的图片到OSS
            File cropFile = new File((String) SPUtils.get(this, SP_CROP_IMAGE_PATH, ""));
            OssUpload ossUpload = new OssUpload(this);
            String uploadPath = ossUpload.getUploadPath(cropFile);
            object.put("file_url", ossUpload.getFileCdn(uploadPath));
            String handlerName = requestCode == ACTIVITY_REQUEST_ALBUM_CROP ? "openAlbumResult" : "takePictureResult";
            ossUpload.asyncPutFile(cropFile.getAbsolutePath(), uploadPath, () -> mWebView.callHandler(handlerName, new Object[]{object}));
        }
    }

    @Override
    protected void onDestroy() {
        WebViewUtil.destory(mWebView);
        super.onDestroy();
    }
}
