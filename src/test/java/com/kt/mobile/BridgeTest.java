package com.kt.mobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kt.mobile.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's calls through the bridge, and native calls of the page. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = App.start();
    }

    @Test
    public void closeWelHidesTheWelcomeImage() throws Exception {
        assertEquals("{\"code\":0}", App.call(activity, "closeWel", "null"));
        App.await(() -> activity.findViewById(R.id.iv_welcome).getVisibility() == View.GONE);
    }

    @Test
    public void getDeviceInfoAndUnknownMethods() throws Exception {
        JSONObject ret = JSON.parseObject(App.call(activity, "getDeviceInfo", "{}"));
        JSONObject info = ret.getJSONObject("data");
        assertEquals(0, ret.getIntValue("code"));
        assertEquals(android.os.Build.MODEL, info.getString("deviceName"));
        assertEquals(21, info.getIntValue("versionCode"));
        assertEquals("2.4.0", info.getString("versionName"));
        assertTrue(info.getIntValue("statusBarHeight") > 0);
        assertEquals(-1, JSON.parseObject(App.call(activity, "noSuchMethod", "{}")).getIntValue("code"));
        assertEquals(-1, JSON.parseObject(App.call(activity, "other.getDeviceInfo", "{}")).getIntValue("code"));
    }

    @Test
    public void setLocalMergesAndEmptyClears() throws Exception {
        App.call(activity, "setLocal", "{\"a\":1}");
        App.call(activity, "setLocal", "{\"b\":\"x\"}");
        JSONObject local = JSON.parseObject(App.call(activity, "getLocal", "null")).getJSONObject("data");
        assertEquals(1, local.getIntValue("a"));
        assertEquals("x", local.getString("b"));
        App.call(activity, "setLocal", "{}");
        assertEquals("{\"code\":0,\"data\":{}}", App.call(activity, "getLocal", "null"));
    }

    @Test
    public void callHandlerCallsThePage() throws Exception {
        JSONObject arg = new JSONObject();
        arg.put("result", "hello");
        activity.getmWebView().callHandler("scanCodeResult", new Object[]{arg});
        App.await(() -> App.handled(activity, "scanCodeResult") != null);
        assertEquals("hello", App.handled(activity, "scanCodeResult").getString("result"));
    }

    @Test
    public void telDials() throws Exception {
        App.call(activity, "tel", "{\"phone\":\"10086\"}");
        App.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void exitAppFirstOnlyWarns() throws Exception {
        App.call(activity, "exitApp", "{}");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setStatusBarSetsTheColour() throws Exception {
        App.call(activity, "setStatusBar", "{\"color\":\"#123456\"}");
        App.await(() -> activity.getWindow().getStatusBarColor() == Color.parseColor("#123456"));
    }

    @Test
    public void closeBoardHidesTheKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(activity.getmWebView(), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        App.call(activity, "closeBoard", "{}");
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
