/*
 * Links a WebView with the page's dsbridge.js. The page calls _dsbridge.call with a dotted name;
 * that name is looked up in the namespace map filled by addJavascriptObject and answered at once
 * with a {code, data} JSON string. Native code pushes messages into the page with callHandler.
 */
package com.kt.mobile.brige.dsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orhanobut.logger.Logger;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * @package: com.kt.mobile.brige.dsbridge
 * @Description: 按 dsbridge.js 的协议与页面互相调用的 WebView
 */
public class DWebView extends WebView {

    /**
     * Maps each namespace to its bridge object; a null namespace is stored under the empty key,
     * which serves undotted method names.
     */
    private final HashMap<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private int callID = 0;

    public DWebView(Context context) {
        super(context);
        addJavascriptInterface(new Object() {
            /**
             * dsbridge.js 的 _dsbridge.call("命名空间.方法", "{data:参数}")，返回 {code, data}
             */
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                JSONObject ret = new JSONObject();
                ret.put("code", -1);
                // The last dot splits namespace from method: "ui.closeWel" gives namespace "ui"
                // and method "closeWel", while "closeWel" has dot -1, which selects the empty
                // namespace and the whole name.
                int dot = methodName.lastIndexOf('.');
                Object jsb = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
                try {
                    // Only public methods that take one Object and carry @JavascriptInterface can
                    // be called; an unknown namespace yields null, whose getClass throws, so every
                    // failure answers code -1 with no data.
                    Method method = jsb.getClass().getMethod(methodName.substring(dot + 1), Object.class);
                    if (method.getAnnotation(JavascriptInterface.class) == null) {
                        throw new NoSuchMethodException(methodName);
                    }
                    ret.put("data", method.invoke(jsb, JSON.parseObject(argStr).get("data")));
                    ret.put("code", 0);
                } catch (Exception e) {
                    Logger.e("js调用原生失败 " + methodName + ": " + e);
                }
                return ret.toJSONString();
            }
        }, "_dsbridge");
    }

    /**
     * 注册页面可调用的对象，namespace 为空时直接以方法名调用
     */
    public void addJavascriptObject(Object object, String namespace) {
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    /**
     * 调用页面用 dsBridge.register 注册的方法，可在任意线程调用
     */
    public void callHandler(String method, Object[] args) {
        JSONObject info = new JSONObject();
        info.put("method", method);
        info.put("callbackId", callID++);
        // args are serialised to a JSON string, so the page gets data as text holding an array;
        // post queues evaluateJavascript on the view's thread, so callers on any thread can use
        // this.
        info.put("data", JSON.toJSONString(args));
        String script = "window._handleMessageFromNative(" + info.toJSONString() + ")";
        post(() -> evaluateJavascript(script, null));
    }
}
