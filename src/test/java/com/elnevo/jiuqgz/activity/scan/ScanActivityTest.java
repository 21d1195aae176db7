/*
 * Checks scanning from three sides. ScanActivity decodes a synthetic preview frame and releases
 * the camera. A page asks for a scan over the bridge and gets the text back plus a new page. The
 * preview screen opens a typed or scanned address. The page and preview tests do not run
 * ScanActivity; they hand its result back with receiveResult.
 */
package com.elnevo.jiuqgz.activity.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.elnevo.jiuqgz.R;
import com.elnevo.jiuqgz.activity.watch.WatchHtmlActivity;
import com.elnevo.jiuqgz.activity.webview.EditWebViewActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static com.elnevo.jiuqgz.Pages.call;
import static com.elnevo.jiuqgz.Pages.sentData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private static final String CODE = "https://h5.example.com/jiuqgz/scanned.html";

    // 640x480 NV21 预览帧，Y 平面里画着二维码
    private static byte[] frameWithQrCode(String text) throws Exception {
        // NV21 size is width × height × 3/2: 640×480 gives 307200 luminance bytes plus 153600
        // chroma bytes, 460800 in all. The luminance plane is filled white and chroma is left at
        // zero, which the luminance source never reads.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, 0, 640 * 480, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Offsets 170 and 90 centre the 300×300 code, since (640−300)/2 = 170 and
                // (480−300)/2 = 90. Dark modules become 0 and light ones 255.
                frame[(y + 90) * 640 + x + 170] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static ShadowActivity.IntentForResult scanStartedBy(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
        // Both screens must start the scan with request code 3.
        assertEquals(3, started.requestCode);
        return started;
    }

    private static Intent scanned() {
        return new Intent().putExtra("scanResult", CODE);
    }

    @Test
    public void previewFrameWithAQrCodeIsReturned() throws Exception {
        // Registers one camera so that Camera.open() in onResume finds it.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = controller.get();
        // The camera field is private, so it is read by reflection.
        Camera camera = ReflectionHelpers.getField(scan, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        // An all-zero frame holds no code, so the reader throws NotFoundException and the activity
        // stays open.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse(scan.isFinishing());
        // The frame size must match the preview size the camera reports, since ScanActivity builds
        // its luminance source from those dimensions.
        shadowOf(camera).invokePreviewCallback(frameWithQrCode(CODE));
        assertTrue(scan.isFinishing());
        assertEquals(RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(CODE, shadowOf(scan).getResultIntent().getStringExtra("scanResult"));
        // Pausing must stop the preview and release the camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void pageScanGivesTheResultAndOpensAnAddress() {
        // Camera permission is granted up front, so the page's scan goes straight to starting
        // ScanActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        EditWebViewActivity page = Robolectric.buildActivity(EditWebViewActivity.class).setup().get();
        // isRedirect true asks for the scanned address to be opened as well as sent back.
        call(page, "camera.scan", "{\"isRedirect\":true}");
        shadowOf(page).receiveResult(scanStartedBy(page).intent, RESULT_OK, scanned());

        // The page receives the text as a scanSuccess call.
        assertEquals(CODE, sentData(page, "scanSuccess"));
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(EditWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(CODE, opened.getStringExtra("url"));
    }

    @Test
    public void previewOpensATypedOrScannedAddress() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WatchHtmlActivity watch = Robolectric.buildActivity(WatchHtmlActivity.class).setup().get();
        // An empty address opens nothing.
        watch.findViewById(R.id.confirm).performClick();
        assertNull(shadowOf(watch).getNextStartedActivity());

        EditText url = (EditText) watch.findViewById(R.id.url);
        url.setText("https://h5.example.com/typed.html");
        watch.findViewById(R.id.confirm).performClick();
        assertEquals("https://h5.example.com/typed.html", shadowOf(watch).getNextStartedActivity().getStringExtra("url"));

        watch.findViewById(R.id.scan).performClick();
        // Lets any work posted by the scan button run before the started activity is checked.
        shadowOf(getMainLooper()).idle();
        shadowOf(watch).receiveResult(scanStartedBy(watch).intent, RESULT_OK, scanned());
        // The scanned text fills the address field and is opened at once.
        assertEquals(CODE, url.getText().toString());
        assertEquals(CODE, shadowOf(watch).getNextStartedActivity().getStringExtra("url"));
    }
}
