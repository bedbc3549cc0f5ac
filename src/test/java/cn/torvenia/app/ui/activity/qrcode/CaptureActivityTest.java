/*
 * Tests for the QR scanner. They feed a synthetic camera frame into the preview callback that the
 * Robolectric camera shadow holds. show reads the activity's private camera through reflection and
 * builds an NV21 buffer of the preview size. It paints a ZXing-encoded QR code into the buffer's
 * luminance plane and invokes the callback, so decoding runs as it would on a real frame. The
 * tests then check what the scanner started, showed or finished. The older scanner class and
 * ZxingActivity are covered too, as is the refused camera permission.
 */
package cn.torvenia.app.ui.activity.qrcode;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.activity.ZxingActivity;
import cn.torvenia.app.ui.activity.function.MediaTestCase;
import cn.torvenia.app.ui.activity.web.CommonWebActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** openQRCode: camera frames are read until a QR code shows up. */
public class CaptureActivityTest extends MediaTestCase {

    private CaptureActivity open() {
        bridge().openQRCode();
        return started(CaptureActivity.class);
    }

    /** Shows the code to the camera: a grey-scale preview frame (NV21) with the QR code in it. */
    private static void show(CaptureActivity activity, String text) throws Exception {
        // camera is a private field, so reflection is needed; renaming it in CaptureActivity
        // breaks this helper.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(activity);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full Y plane followed by a half-size interleaved VU plane, so it needs
        // width*height*3/2 bytes; for 640x480 that is 460800. Only the first width*height bytes
        // carry luminance.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The background is light grey (200) and the dark modules are 10, which gives the decoder
        // strong contrast.
        Arrays.fill(frame, (byte) 200);
        // The code is 200x200 pixels, and the UTF-8 hint keeps Chinese text such as "编号" intact.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                if (code.get(x, y)) {
                    // y*width+x addresses the Y plane, and the offset of 20 in each axis leaves a
                    // light quiet zone. The preview must be at least 220 pixels in each dimension
                    // for the code to fit.
                    frame[(y + 20) * size.width + x + 20] = 10;
                }
            }
        }
        // The frame goes straight to the registered preview callback, so the assertions that
        // follow see the result at once.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannedLinkOpensInTheWebScreen() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity activity = open();
        show(activity, "http://news.example/apppage/x.html");

        // An http link opens CommonWebActivity with the link as the url extra, and the scanner
        // finishes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://news.example/apppage/x.html", next.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scannedTextIsShown() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity activity = open();
        show(activity, "编号 2024-001");

        // Text that is not a link is shown on the scanner, and the scanner stays open.
        assertEquals("编号 2024-001", ((TextView) activity.findViewById(R.id.ccwb_qrcode_result_tv)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void oldScannerShowsTheCodeThenVisitsIt() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Assigning it to this package's CaptureActivity compiles only because the older class
        // extends it, so show can read the same inherited camera field.
        CaptureActivity scanner = Robolectric.buildActivity(cn.torvenia.app.ui.custom.zxing.CaptureActivity.class).setup().get();
        show(scanner, "http://news.example/a.html");

        // The intent the older scanner started is used to build ZxingActivity, as the system
        // would.
        ZxingActivity result = Robolectric.buildActivity(ZxingActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
        assertEquals("http://news.example/a.html", ((TextView) result.findViewById(R.id.zxing_tv_url)).getText().toString());
        // OK opens the link with ACTION_VIEW, and cancel finishes the screen.
        result.findViewById(R.id.zxing_btn_ok).performClick();
        Intent browser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.example/a.html", browser.getDataString());
        result.findViewById(R.id.zxing_btn_cancel).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void refusedCameraClosesTheScanner() {
        CaptureActivity activity = open();
        // Without the permission granted, opening the scanner requests CAMERA. The result is then
        // passed back with request code 1 as denied.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
