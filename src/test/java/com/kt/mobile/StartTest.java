/*
 * Launches the app from its launcher intent and checks the first screen: the web view lies below a
 * visible welcome image and has loaded page_url. Finishing the page hides the image, and
 * destroying the activity empties the root layout.
 */
package com.kt.mobile;

import android.view.View;
import android.widget.FrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.kt.mobile.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensThePageUnderTheWelcomeImage() throws Exception {
        MainActivity activity = App.start();
        FrameLayout root = activity.getFlRoot();
        View welcome = activity.findViewById(R.id.iv_welcome);
        String url = App.web(activity).getLastLoadedUrl();
        // Prints a one-line summary of what opened, for reading in the test output.
        System.out.println("opened " + activity.getClass().getName() + ": page " + url + ", welcome image "
                + (welcome.getVisibility() == View.VISIBLE ? "showing" : "hidden"));

        assertSame(activity.getmWebView(), root.getChildAt(0));
        assertSame(welcome, root.getChildAt(1));
        assertEquals(View.VISIBLE, welcome.getVisibility());
        assertEquals(activity.getString(R.string.page_url), url);

        // The test calls onPageFinished itself, and the welcome image must be gone as soon as that
        // call returns.
        App.web(activity).getWebViewClient().onPageFinished((android.webkit.WebView) activity.getmWebView().getView(), url);
        assertEquals(View.GONE, welcome.getVisibility());

        // Destroying through the instrumentation runs onDestroy, after which WebViewUtil.destory
        // must have removed the web view from the root.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        assertEquals(0, root.getChildCount());
    }
}
