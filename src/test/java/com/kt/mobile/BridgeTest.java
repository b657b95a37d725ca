/*
 * Drives the bridge as the page does through App.call and checks each native effect: the returned
 * {code, data} answers, views, started activities, toasts, the window and the keyboard, and page
 * handlers reached through App.handled. Effects the bridge posts to the main looper are awaited
 * rather than asserted at once.
 */
package com.kt.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.kt.mobile.activity.MainActivity;
import com.kt.mobile.activity.ScanCodeActivity;
import com.kt.mobile.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's calls through the bridge, and native calls of the page. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * A fresh MainActivity launched by App.start before each test.
     */
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = App.start();
    }

    @Test
    public void closeWelHidesTheWelcomeImage() throws Exception {
        // closeWel returns no data and fastjson leaves null values out, so the answer is only code
        // 0; the image may be hidden later on the main thread, hence the wait.
        assertEquals("{\"code\":0}", App.call(activity, "closeWel", "null"));
        App.await(() -> activity.findViewById(R.id.iv_welcome).getVisibility() == View.GONE);
    }

    @Test
    public void getDeviceInfoAndUnknownMethods() throws Exception {
        JSONObject ret = JSON.parseObject(App.call(activity, "getDeviceInfo", "{}"));
        JSONObject info = ret.getJSONObject("data");
        assertEquals(0, ret.getIntValue("code"));
        assertEquals(android.os.Build.MODEL, info.getString("deviceName"));
        // These expected values follow the app's build version and must change with it.
        assertEquals(21, info.getIntValue("versionCode"));
        assertEquals("2.4.0", info.getString("versionName"));
        assertTrue(info.getIntValue("statusBarHeight") > 0);
        // An unregistered name fails the method lookup, and a dotted name with another namespace
        // does not reach getDeviceInfo either; both answer code -1.
        assertEquals(-1, JSON.parseObject(App.call(activity, "noSuchMethod", "{}")).getIntValue("code"));
        assertEquals(-1, JSON.parseObject(App.call(activity, "other.getDeviceInfo", "{}")).getIntValue("code"));
    }

    @Test
    public void setLocalMergesAndEmptyClears() throws Exception {
        // Two calls with different keys must both survive, so setLocal merges rather than
        // replaces; an empty object then clears everything.
        App.call(activity, "setLocal", "{\"a\":1}");
        App.call(activity, "setLocal", "{\"b\":\"x\"}");
        JSONObject local = JSON.parseObject(App.call(activity, "getLocal", "null")).getJSONObject("data");
        assertEquals(1, local.getIntValue("a"));
        assertEquals("x", local.getString("b"));
        App.call(activity, "setLocal", "{}");
        assertEquals("{\"code\":0,\"data\":{}}", App.call(activity, "getLocal", "null"));
    }

    @Test
    public void scanCodeOpensTheScannerAndHandsItsTextToThePage() throws Exception {
        App.call(activity, "scanCode", "{}");
        // scanCode starts the scanner asynchronously, so the test waits for the started-for-result
        // intent.
        App.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanCodeActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(Constant.ACTIVITY_REQUEST_CODE_SCAN, scan.requestCode);
        // Building ScanCodeActivity from that intent must leave it running, not finishing at once.
        assertFalse(Robolectric.buildActivity(ScanCodeActivity.class, scan.intent).setup().get().isFinishing());

        // A cancelled result is dropped by MainActivity.onActivityResult; idling the looper lets
        // any posted script run before the test checks that none was sent.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(App.handled(activity, "scanCodeResult"));
        // CaptureManager.resultIntent builds the same OK intent the scanner returns, with the text
        // under Intents.Scan.RESULT.
        Intent hello = CaptureManager.resultIntent(new BarcodeResult(new Result("hello", null, null, BarcodeFormat.QR_CODE), null), null);
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, hello);
        App.await(() -> App.handled(activity, "scanCodeResult") != null);
        assertEquals("hello", App.handled(activity, "scanCodeResult").getString("result"));
    }

    @Test
    public void evaluationAnswersWithAResultForTheText() throws Exception {
        // Evaluation records audio and writes files, so these permissions are granted before it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // type 1 selects English word reading in IseUtil, which the read_word element with lan
        // en_us in the result confirms.
        App.call(activity, "startEvaluation", "{\"text\":\"apple\",\"type\":1}");
        App.call(activity, "stopEvaluation", "{}");
        App.await(() -> App.handled(activity, "evaluationResult") != null);
        String result = App.handled(activity, "evaluationResult").getString("result");
        assertTrue(result, result.contains("<read_word lan=\"en_us\" content=\"apple\""));
    }

    @Test
    public void heldFilesAreAnsweredLocally() throws Exception {
        WebView web = (WebView) activity.getmWebView().getView();
        // filedownloader.properties is in the assets and comes back byte for byte; app.js is
        // absent, so null leaves it to the network.
        WebResourceResponse held = App.web(activity).getWebViewClient().shouldInterceptRequest(web, "http://localhost/filedownloader.properties");
        assertArrayEquals(activity.getAssets().open("filedownloader.properties").readAllBytes(), held.getData().readAllBytes());
        assertNull(App.web(activity).getWebViewClient().shouldInterceptRequest(web, "http://localhost/app.js"));
    }

    @Test
    public void fullScreenVideoTakesThePlaceOfTheRoot() throws Exception {
        FrameLayout root = activity.getFlRoot();
        ViewGroup content = (ViewGroup) root.getParent();
        View video = new View(activity);
        // Showing a custom view must swap the root out of the content view for the video, and
        // hiding it must swap them back.
        App.web(activity).getWebChromeClient().onShowCustomView(video, () -> { });
        assertSame(content, video.getParent());
        assertNull(root.getParent());
        App.web(activity).getWebChromeClient().onHideCustomView();
        assertSame(content, root.getParent());
        assertNull(video.getParent());
    }

    @Test
    public void telDials() throws Exception {
        // The phone number goes into a tel: URI for ACTION_DIAL, which only opens the dialer.
        App.call(activity, "tel", "{\"phone\":\"10086\"}");
        App.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void exitAppFirstOnlyWarns() throws Exception {
        // A single exitApp only shows the press-again toast and leaves the activity running.
        App.call(activity, "exitApp", "{}");
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setStatusBarSetsTheColour() throws Exception {
        // The colour is set through runOnUiThread, so the test waits for the window to report it.
        App.call(activity, "setStatusBar", "{\"color\":\"#123456\"}");
        App.await(() -> activity.getWindow().getStatusBarColor() == Color.parseColor("#123456"));
    }

    @Test
    public void closeBoardHidesTheKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that closeBoard has something to hide; the check comes
        // straight after the call.
        imm.showSoftInput(activity.getmWebView(), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        App.call(activity, "closeBoard", "{}");
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
