/*
 * Builds the DWebView that hosts the page and tears it down. init sets X5 kernel options, then
 * JavaScript, storage, zoom, cache and window settings, and registers the given bridge object. It
 * installs a client that hides MainActivity's welcome image when a page finishes, and a chrome
 * client that swaps the activity's root layout for a fullscreen video view and back. Both clients
 * cast the context, so it must be a MainActivity.
 */
package com.kt.mobile.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kt.mobile.activity.MainActivity;
import com.kt.mobile.brige.AndroidJs;
import com.kt.mobile.brige.dsbridge.DWebView;
import com.kt.mobile.localresource.Interceptor;
import com.kt.mobile.localresource.LocalResourceWebViewClient;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * @package: com.kt.mobile.utils
 * @Description: webview配置
 */
public class WebViewUtil {

   public static DWebView init(Context context, AndroidJs androidJs) {

        //TBS x5内核配置
        HashMap<String, Object> map = new HashMap<String, Object>();
        // These TBS settings go to QbSdk before the webview is created.
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);

        //开始配置
        DWebView webView = new DWebView(context);
        //开启Javascript
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the bridge object registered below to be reachable from the
        // page.
        webSettings.setJavaScriptEnabled(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //禁止访问本地文件
        webSettings.setAllowFileAccess(false);
        // File URLs get no file access and no cross-origin access.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);         //不支持缩放
        webSettings.setBuiltInZoomControls(false);  //关闭内置缩放控件
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);  //支持插件
        // LOAD_NO_CACHE makes every load go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //设置取消缓存
        webSettings.setTextZoom(100);
        //关闭webView远程调试
        DWebView.setWebContentsDebuggingEnabled(false);
        // Each scrollbar call runs only when an X5 extension is present.
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);//水平不显示滚动条
            webView.getX5WebViewExtension().setVerticalScrollBarEnabled(false); //垂直不显示滚动条
        }
        //视频配置
        if (webView.getX5WebViewExtension() != null) {
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);
            data.putBoolean("supportLiteWnd", false);
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

        //绑定JavaScript, dsbridge的标准写法.
        webView.addJavascriptObject(androidJs, null);
        webView.setWebViewClient(new LocalResourceWebViewClient(Interceptor.getLocalResInterceptor()) {
            @Override
            public void onPageFinished(WebView webView, String url) {
                ((MainActivity)context).hideWelcomeImg();
                super.onPageFinished(webView, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;
            View myVideoView;

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // The activity's root frame is taken out of its parent and the video view put in
                // its place; both views and the callback are kept for the restore in
                // onHideCustomView.
                FrameLayout normalView = ((MainActivity)context).getFlRoot(); //web视频的正常根视图
                ViewGroup viewGroup = (ViewGroup) normalView.getParent(); //actvity根视图 Window
                viewGroup.removeView(normalView);
                viewGroup.addView(view);
                myVideoView = view;
                myNormalView = normalView;
                callback = customViewCallback;
            }

            @Override
            public void onHideCustomView() {
                // The callback is cleared after use so a second hide does not call it again.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }

                // Puts the saved root frame back where the video view was.
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }
        });

        return webView;
    }



    /**
     * 销毁webview
     */
    public static void destory(DWebView webView) {
        try {
            if (null != webView) {
                webView.removeAllViews();
                ViewGroup parent = (ViewGroup) webView.getParent();
                // This removes every child of the parent, not only the webview; with no parent the
                // cast value is null, the exception is caught and printed, and destroy is not
                // reached.
                parent.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
