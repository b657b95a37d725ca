/*
 * Answers web requests from the app's assets: the URL path without its leading slash names an
 * asset, and returning null sends the request on to the network.
 */
package com.kt.mobile.localresource;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.kt.mobile.application.MyApplication;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.IOException;

/**
 * @package: com.kt.mobile.localresource
 * @Description: 页面请求的文件若在app的assets中，直接用本地文件应答
 */
public class Interceptor {

    public static Interceptor getLocalResInterceptor() {
        return new Interceptor();
    }

    /**
     * @return 本地文件的应答，app没有这个文件时返回null交给网络
     */
    public WebResourceResponse intercept(String url) {
        String path = Uri.parse(url).getPath();
        // A null, empty or "/" path names no asset.
        if (path == null || path.length() < 2) {
            return null;
        }
        try {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            return new WebResourceResponse(mimeType, "UTF-8", MyApplication.getmInstance().getAssets().open(path.substring(1)));
        } catch (IOException e) {
            return null;
        }
    }
}
