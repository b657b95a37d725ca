package com.kt.mobile;

import com.alibaba.fastjson.JSONObject;
import com.kt.mobile.activity.MainActivity;
import com.kt.mobile.utils.Constant;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs that upload to the OSS stand-in with the page's token. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    static HttpServer oss;
    static String cdn;
    MainActivity activity;

    @BeforeClass
    public static void startOss() throws Exception {
        oss = ossserver.OssServer.start(0);
        cdn = "http://127.0.0.1:" + oss.getAddress().getPort() + "/ktbucket/";
    }

    @AfterClass
    public static void stopOss() {
        oss.stop(0);
    }

    @Before
    public void start() throws Exception {
        activity = App.start();
        App.call(activity, "setUploadToken", "{\"endpoint\":\"http://127.0.0.1:" + oss.getAddress().getPort() + "\",\"bucket\":\"ktbucket\","
                + "\"accesskeyid\":\"id\",\"accesskeysecret\":\"secret\",\"securitytoken\":\"token\","
                + "\"expiration\":\"2099-01-01T00:00:00Z\",\"oss_cdn\":\"" + cdn + "\"}");
    }

    /** Waits for the page's handler and fetches its file_url. */
    byte[] uploaded(String handler) throws Exception {
        App.await(() -> App.handled(activity, handler) != null);
        String url = App.handled(activity, handler).getString("file_url");
        assertTrue(url, url.startsWith(cdn + "kt_mobile" + new SimpleDateFormat("/yyyy/MM/dd/").format(new Date())));
        assertFalse(new File(Constant.FILE_PATH + url.substring(url.lastIndexOf('/') + 1)).exists());
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void handlerBase64UploadsTheImage() throws Exception {
        App.call(activity, "handlerBase64", "{\"content\":\"data:image/png;base64," + PNG + "\"}");
        assertArrayEquals(Base64.getDecoder().decode(PNG), uploaded("base64Result"));
    }
}
