/*
 * Exercises each bridge job that ends in an upload: camera photos, album picks with square crops,
 * audio recordings and base64 images. A local OSS server started once per class receives the
 * files, and each test first sends the page's upload token through setUploadToken. uploaded()
 * waits for the page handler and downloads what its file_url points to, so bytes and image sizes
 * can be compared.
 */
package com.kt.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.alibaba.fastjson.JSONObject;
import com.kt.mobile.activity.MainActivity;
import com.kt.mobile.application.MyApplication;
import com.kt.mobile.utils.Constant;
import com.sun.net.httpserver.HttpServer;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that upload to the OSS stand-in with the page's token. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /**
     * Base64 image data sent after a data:image/png prefix; the upload must equal its decoding.
     */
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    static HttpServer oss;
    /**
     * The base every file_url must start with: the server's address plus the bucket path.
     */
    static String cdn;
    MainActivity activity;

    @BeforeClass
    public static void startOss() throws Exception {
        // Port 0 lets the server pick a free port, shared by every test in the class.
        oss = ossserver.OssServer.start(0);
        cdn = "http://127.0.0.1:" + oss.getAddress().getPort() + "/ktbucket/";
    }

    @AfterClass
    public static void stopOss() {
        oss.stop(0);
    }

    @Before
    public void start() throws Exception {
        // Camera, audio and storage permissions are granted so each job can run; the permission
        // test denies the camera afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = App.start();
        // The token points endpoint and oss_cdn at the local server, so both the uploads and the
        // returned URLs reach it.
        App.call(activity, "setUploadToken", "{\"endpoint\":\"http://127.0.0.1:" + oss.getAddress().getPort() + "\",\"bucket\":\"ktbucket\","
                + "\"accesskeyid\":\"id\",\"accesskeysecret\":\"secret\",\"securitytoken\":\"token\","
                + "\"expiration\":\"2099-01-01T00:00:00Z\",\"oss_cdn\":\"" + cdn + "\"}");
    }

    /** Waits for the page's handler and fetches its file_url. */
    byte[] uploaded(String handler) throws Exception {
        App.await(() -> App.handled(activity, handler) != null);
        String url = App.handled(activity, handler).getString("file_url");
        // Uploaded names sit under kt_mobile and today's year, month and day folders below the CDN
        // base.
        assertTrue(url, url.startsWith(cdn + "kt_mobile" + new SimpleDateFormat("/yyyy/MM/dd/").format(new Date())));
        // No file with the uploaded name may remain in FILE_PATH after the handler is called.
        assertFalse(new File(Constant.FILE_PATH + url.substring(url.lastIndexOf('/') + 1)).exists());
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A JPEG photo of that size made for the camera's or the album's answer. */
    static File photo(int width, int height) throws Exception {
        // A solid red JPEG at quality 90; only its size matters to the tests.
        File file = File.createTempFile("photo", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    static BitmapFactory.Options bounds(byte[] image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding only the bounds fills in width, height and mime type without building a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        return options;
    }

    @Test
    public void takePictureCompressesAndUploads() throws Exception {
        // isCrop 0 sends the camera photo straight to upload, with no crop step.
        App.call(activity, "takePicture", "{\"isCrop\":0}");
        App.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera's output URI path minus nine characters is taken relative to external
        // storage, and the 3000 by 1500 photo is placed there as if the camera had taken it.
        Files.copy(photo(3000, 1500).toPath(), new File(Environment.getExternalStorageDirectory(), output.getPath().substring(9)).toPath());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        BitmapFactory.Options jpeg = bounds(uploaded("takePictureResult"));
        assertEquals("image/jpeg", jpeg.outMimeType);
        // The upload must be a 1000 by 500 JPEG: smaller than the photo, with the same 2:1 shape.
        assertEquals(1000, jpeg.outWidth);
        assertEquals(500, jpeg.outHeight);
    }

    @Test
    public void openAlbumCropsSquareThenUploads() throws Exception {
        App.call(activity, "openAlbum", "{\"isCrop\":1}");
        App.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked photo comes back as a file URI, after which the app must start a square uCrop
        // for ACTIVITY_REQUEST_ALBUM_CROP.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo(200, 100))));
        App.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Constant.ACTIVITY_REQUEST_ALBUM_CROP, crop.requestCode);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0), 0);
        assertEquals(1f, crop.intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertTrue(Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get().getWindow().getDecorView().isShown());

        // The crop output file is filled with a 100 by 100 photo, as uCrop would write it;
        // MainActivity reads the crop path from SharedPreferences, so the upload must carry
        // exactly these bytes.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath());
        Files.copy(photo(100, 100).toPath(), cropped.toPath());
        byte[] square = Files.readAllBytes(cropped.toPath());
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertArrayEquals(square, uploaded("openAlbumResult"));
    }

    @Test
    public void withoutPermissionNothingIsTaken() throws Exception {
        // With the camera denied, takePicture must only ask for the permission: the first
        // started-for-result intent is the permission request, and nothing follows it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        App.call(activity, "takePicture", "{\"isCrop\":0}");
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void recordingIsRenamedAndUploaded() throws Exception {
        ByteArrayInputStream mic = new ByteArrayInputStream("sound of the microphone".getBytes());
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                // read returns -1 at the end of the text; Math.max turns that into 0 bytes read.
                return Math.max(0, mic.read(buffer, offset, size));
            }
        });
        App.call(activity, "startRecord", "{}");
        // Recording stops only after the recorder has read every byte of the text.
        App.await(() -> mic.available() == 0);
        App.call(activity, "stopRecord", "{}");
        assertArrayEquals("sound of the microphone".getBytes(), uploaded("recordResult"));
        // The recording is named by getRandomStr, 32 hex digits, with an mp3 extension, while its
        // bytes are the raw input unchanged.
        assertTrue(App.handled(activity, "recordResult").getString("file_url").matches(".*/[0-9a-f]{32}\\.mp3"));
    }

    @Test
    public void handlerBase64UploadsTheImage() throws Exception {
        JSONObject token = MyApplication.getmInstance().getOssTokenObject();
        // Without a token, handlerBase64 must send nothing to base64Result; the token is then
        // restored, and the same call must upload the decoded bytes.
        MyApplication.getmInstance().setOssTokenObject(null); // the page has not sent its token yet
        App.call(activity, "handlerBase64", "{\"content\":\"data:image/png;base64," + PNG + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(App.handled(activity, "base64Result"));
        MyApplication.getmInstance().setOssTokenObject(token);
        App.call(activity, "handlerBase64", "{\"content\":\"data:image/png;base64," + PNG + "\"}");
        assertArrayEquals(Base64.getDecoder().decode(PNG), uploaded("base64Result"));
    }
}
