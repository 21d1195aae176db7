/*
 * Robolectric tests that drive the native jobs of EditWebViewActivity. Each test calls a bridge
 * handler by name with its data, checks the intent the page started, feeds a result back with
 * receiveResult and reads what the page was sent under a reply name. Started intents queue on the
 * activity shadow and are taken off one at a time, so the checks must follow the order of the
 * calls. Files the jobs read are written first with fileOf.
 */
package com.elnevo.jiuqgz.activity.webview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.amap.api.location.AMapLocation;
import com.elnevo.jiuqgz.activity.home.HomeActivity;
import com.elnevo.jiuqgz.jsnative.NativeMethod;
import com.elnevo.jiuqgz.utils.SharedPreferencesUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static android.app.Activity.RESULT_OK;
import static com.elnevo.jiuqgz.Pages.await;
import static com.elnevo.jiuqgz.Pages.awaitSent;
import static com.elnevo.jiuqgz.Pages.call;
import static com.elnevo.jiuqgz.Pages.sentData;
import static com.elnevo.jiuqgz.activity.webview.WebviewActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeJobsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own freshly set-up page
     * with the navigation bar hidden.
     */
    private final EditWebViewActivity page = open(true);

    /**
     * Takes the next queued start-for-result and fails unless its request code matches; if nothing
     * was started, reading the code of the null fails.
     */
    private ShadowActivity.IntentForResult startedForResult(int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * Creates missing parent folders and writes size zero bytes, replacing any file already there,
     * then returns the same File so it can be used inline.
     */
    private static File fileOf(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void photoAndPickedImageAreCompressedAndGivenToThePage() throws Exception {
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        call(page, "camera.takephoto", "");
        ShadowActivity.IntentForResult capture = startedForResult(NativeMethod.TAKE_PHOTO);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output address carries the app's FileProvider authority, so the camera is handed a
        // content URI rather than a file path.
        assertEquals("com.elnevo.jiuqgz.fileProvider", output.getAuthority());

        // Writes 400 * 1024 = 409,600 bytes at the path the native method recorded in filePath, as
        // the camera app would before returning.
        File photo = fileOf(new File(page.mNativeMethod.filePath), 400 * 1024);
        // The result data is null, so the page can find the photo only through filePath.
        shadowOf(page).receiveResult(capture.intent, RESULT_OK, null);
        String compressed = awaitSent(page, "takePhotoSuccess");
        assertTrue(compressed.contains("/elnevo/c_image/"));
        assertTrue(new File(compressed).length() < photo.length());

        File picked = fileOf(new File(page.getCacheDir(), "picked.jpg"), 1024);
        call(page, "gallery.pick", "");
        ShadowActivity.IntentForResult pick = startedForResult(NativeMethod.GALLERY_PICK);
        shadowOf(page).receiveResult(pick.intent, RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(picked.getPath(), awaitSent(page, "pickSuccess"));

        String downloads = "com.android.providers.downloads.documents";
        ResolveInfo provider = new ResolveInfo();
        provider.providerInfo = new ProviderInfo();
        provider.providerInfo.authority = downloads;
        // DocumentsContract treats a URI as a document only when its authority belongs to a
        // provider answering PROVIDER_INTERFACE, so this registers one for the downloads
        // authority.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        File download = fileOf(new File(Environment.getExternalStorageDirectory(), "Download/d.jpg"), 1024);
        call(page, "gallery.pick", "");
        pick = startedForResult(NativeMethod.GALLERY_PICK);
        // The document id is "raw:" followed by the full path, and pickSuccess must carry that
        // path without the prefix.
        Uri document = DocumentsContract.buildDocumentUri(downloads, "raw:" + download.getPath());
        shadowOf(page).receiveResult(pick.intent, RESULT_OK, new Intent().setData(document));
        // Waits until pickSuccess changes from the earlier picked path to the download's path.
        await(() -> download.getPath().equals(sentData(page, "pickSuccess")));
    }

    @Test
    public void areaSwitchingSavesAKnownAreaAndRestartsHome() {
        call(page, "area.switching", "{\"area\":\"nowhere\",\"options\":{\"menuIndex\":2}}");
        // An area the page does not know starts nothing, which also leaves only the home intent
        // for the read below.
        assertNull(shadowOf(page).getNextStartedActivity());

        call(page, "area.switching", "{\"area\":\"yunyan\",\"options\":{\"menuIndex\":2}}");
        // For yunyan, Home is started with menuIndex 2 taken from options, the task is cleared,
        // and the pinyin name is saved under app/area_pinyin_name.
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("menuIndex", 0));
        assertNotEquals(0, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertEquals("yunyan", SharedPreferencesUtil.getString("app", "area_pinyin_name", null));
    }

    @Test
    public void locationGivesTheKnownAreaOrGivesUpAfterSixErrors() {
        call(page, "area.startlocation", "");
        assertTrue(page.mLocationClient.isStarted());

        AMapLocation located = new AMapLocation("");
        located.setErrorCode(0);
        located.setAdCode("520103");
        located.setDistrict("云岩区");
        // The result goes straight to the listener: error code 0 with this adcode and district
        // must give code 1001, pinyin yunyan and the district name.
        page.locationListener.onLocationChanged(located);
        assertEquals("{\"code\":\"1001\",\"pinyin\":\"yunyan\",\"name\":\"云岩区\"}", sentData(page, "location"));

        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(12);
        for (int i = 0; i < 5; i++) {
            page.locationListener.onLocationChanged(failed);
        }
        // Five failures in a row send no 1002, so the last location message still holds the
        // earlier 1001.
        assertTrue(sentData(page, "location").contains("1001"));
        page.locationListener.onLocationChanged(failed);
        // The sixth failure gives up and sends code 1002 alone.
        assertEquals("{\"code\":\"1002\"}", sentData(page, "location"));
    }

    @Test
    public void deviceInformation() {
        call(page, "device.information", "");
        JsonObject info = new JsonParser().parse(sentData(page, "informationSuccess")).getAsJsonObject();
        assertTrue(info.get("deviceId").getAsString().matches("[0-9a-f]{32}"));
        assertEquals("Android", info.get("system").getAsString());
        assertEquals(Build.MODEL, info.get("systemModel").getAsString());
        assertEquals(Build.BRAND, info.get("deviceBrand").getAsString());
    }

    @Test
    public void uploadGivesTheBodyOrMinusOneAndDownloadOpensTheAddress() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in order: the first upload to reach the server gets {"id":9}, the
        // next gets 500.
        server.enqueue(new MockResponse().setBody("{\"id\":9}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        String upload = "{\"url\":\"" + server.url("/upload") + "\",\"filePath\":\"%s\"}";
        call(page, "file.upload", String.format(upload, fileOf(new File(page.getFilesDir(), "a.txt"), 16)));
        assertEquals("-1", awaitSent(page, "uploadFailed"));
        // A file in internal storage fails with "-1" before any request is made, so both queued
        // responses are still unused.
        assertEquals(0, server.getRequestCount());

        String data = String.format(upload, fileOf(new File(Environment.getExternalStorageDirectory(), "a.txt"), 16));
        call(page, "file.upload", data);
        assertEquals("{\"id\":9}", awaitSent(page, "uploadSuccess"));
        // The success body is passed on unchanged, and the multipart request names the file a.txt.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("filename=\"a.txt\""));
        call(page, "file.upload", data);
        // The same upload now meets the 500 and reports "-1".
        assertEquals("-1", awaitSent(page, "uploadFailed"));
        server.shutdown();

        call(page, "file.download", "https://h5.example.com/a.pdf");
        // file.download fetches nothing and opens the address with ACTION_VIEW, so the server can
        // already be shut down.
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://h5.example.com/a.pdf", view.getDataString());
    }

    @Test
    public void cropAndFilePickerResultsReachThePage() {
        call(page, "image.crop", "/sdcard/a.jpg");
        ShadowActivity.IntentForResult crop = startedForResult(69);
        shadowOf(page).receiveResult(crop.intent, RESULT_OK, new Intent());
        // The result data is empty, yet the page sends a fixed path ending in
        // /elnevo/c_image/ucrop.jpg, so the destination does not come from the result.
        assertTrue(sentData(page, "imageCropSuccess").endsWith("/elnevo/c_image/ucrop.jpg"));

        call(page, "file.picker", "");
        ShadowActivity.IntentForResult picker = startedForResult(234);
        Intent picked = new Intent().putStringArrayListExtra("SELECTED_DOCS", new ArrayList<>(Collections.singletonList("/sdcard/a.pdf")));
        shadowOf(page).receiveResult(picker.intent, RESULT_OK, picked);
        // The single path in SELECTED_DOCS is sent on as it is.
        assertEquals("/sdcard/a.pdf", sentData(page, "filePickerSuccess"));
    }

    @Test
    public void shareOpensTheShareSheet() {
        call(page, "share.url", "{\"title\":\"标题\",\"description\":\"描述\",\"url\":\"https://h5.example.com/s\"}");
        Intent sheet = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
        Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://h5.example.com/s"));

        call(page, "share.image", "{\"title\":\"图片\",\"url\":\"https://h5.example.com/i.png\"}");
        send = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://h5.example.com/i.png"));
    }

    @Test
    public void alipayOpensOnlyWhenInstalled() {
        String uri = "alipays://platformapi/startapp?appId=20000067";
        call(page, "alipay.uri", uri);
        // Without the package installed, a toast is shown and nothing is started.
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(page.getPackageManager()).installPackage(alipay);
        call(page, "alipay.uri", uri);
        assertEquals(uri, shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void faceCheckPassesAValidIdOnly() {
        // By FaceVerifyService's rule, the first 17 digits weigh to 167, and 167 % 11 = 2 picks X
        // from its check codes, so only the second id is valid and the first sends no faceSuccess.
        call(page, "camera.face", "{\"name\":\"张三\",\"id\":\"110105194912310021\"}");
        assertNull(sentData(page, "faceSuccess"));
        call(page, "camera.face", "{\"name\":\"张三\",\"id\":\"11010519491231002X\"}");
        assertEquals("", sentData(page, "faceSuccess"));
    }
}
