/*
 * Checks downApk end to end against a local HTTP server. A served apk is downloaded while rising
 * progress is reported to the page's downResult handler, and the file is then handed to the
 * package installer. A 404 leads to no install.
 */
package com.kt.mobile;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.kt.mobile.activity.MainActivity;
import com.kt.mobile.utils.Constant;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void downApkDownloadsWithProgressThenInstalls() throws Exception {
        // A fixed seed makes the apk bytes the same on every run.
        byte[] apk = new byte[300_000];
        new Random(1).nextBytes(apk);
        AtomicInteger missing = new AtomicInteger();
        // Port 0 picks a free port; every path other than /app.apk answers 404 with no body and is
        // counted in missing.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
            if (!found) {
                missing.incrementAndGet();
            }
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            exchange.getResponseBody().write(found ? apk : new byte[0]);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = App.start();
        List<Integer> percents = new ArrayList<>();
        App.call(activity, "downApk", "{\"down_url\":\"" + base + "/app.apk\"}");
        // Each round starts any downloader service the app asked for and records the latest
        // downResult percent; the loop stops once an activity, the installer, has started.
        App.await(() -> {
            // Robolectric only records the downloader's service: start it as Android would
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            if (App.handled(activity, "downResult") != null) {
                percents.add(App.handled(activity, "downResult").getIntValue("percent"));
            }
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Percents must never go down and must end at 100, which DownLoadUtils sends only on
        // completion.
        assertEquals(percents.stream().sorted().collect(Collectors.toList()), percents);
        assertEquals(100, (int) percents.get(percents.size() - 1));
        assertEquals(Constant.FILEPROVIDER_AUTHORITY, install.getData().getAuthority());
        // The URI path minus its first nine characters is read as a path under external storage,
        // and that file must hold exactly the served bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), install.getData().getPath().substring(9)).toPath()));

        App.call(activity, "downApk", "{\"down_url\":\"" + base + "/missing.apk\"}");
        // After the 404 reaches the server, 50 more looper rounds give the failed download time to
        // act, and still no installer may start.
        App.await(() -> missing.get() > 0);
        int[] idles = {0};
        App.await(() -> ++idles[0] > 50);
        assertNull(shadowOf(activity).getNextStartedActivity());
        server.stop(0);
    }
}
