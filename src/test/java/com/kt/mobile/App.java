package com.kt.mobile;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kt.mobile.activity.MainActivity;
import com.kt.mobile.utils.Constant;

import com.tencent.smtt.sdk.TbsLogReport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does and talks to it as the page's dsbridge.js does. */
public class App {

    public static MainActivity start() throws Exception {
        // Robolectric makes a new SD card for each test: keep the one that Constant.FILE_PATH (and FileProvider) saw first
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constant.SD_PATH));
        TbsLogReport.getInstance(RuntimeEnvironment.getApplication()).setShouldUploadEventReport(false); // X5 reports to its maker
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.kt.mobile");
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
    }

    public static ShadowWebView web(MainActivity activity) {
        return shadowOf((WebView) activity.getmWebView().getView());
    }

    /** What dsbridge.js's dsBridge.call(method, data) sends; returns the native answer. */
    public static String call(MainActivity activity, String method, String data) throws Exception {
        Object bridge = web(activity).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        return (String) call.invoke(bridge, method, "{\"data\":" + data + "}");
    }

    /** The first argument of the page handler that native code called last, if it was that handler. */
    public static JSONObject handled(MainActivity activity, String handler) {
        String js = web(activity).getLastEvaluatedJavascript();
        if (js == null || !js.startsWith("window._handleMessageFromNative(")) {
            return null;
        }
        JSONObject info = JSON.parseObject(js.substring(32, js.length() - 1));
        return handler.equals(info.getString("method")) ? JSON.parseArray(info.getString("data")).getJSONObject(0) : null;
    }

    /** Runs the main looper until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
