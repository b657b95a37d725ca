/*
 * A WebViewClient that first asks its Interceptor for a local answer to each request and falls
 * back to default handling when none comes.
 */
package com.kt.mobile.localresource;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * @package: com.kt.mobile.localresource
 * @Description: 先查本地资源，没有再走网络
 */
public class LocalResourceWebViewClient extends WebViewClient {

    private final Interceptor interceptor;

    public LocalResourceWebViewClient(Interceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response = interceptor.intercept(url);
        // Null from the interceptor means no asset matched, so the normal network load goes ahead.
        return response != null ? response : super.shouldInterceptRequest(view, url);
    }
}
