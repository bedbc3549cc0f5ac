/*
 * Scans QR codes from the camera preview. The camera opens in onResume when permission is held, or
 * in the result of the runtime request made in onCreate, and is released in onPause. The preview
 * starts when both camera and surface exist, whichever comes second. Frames are taken one at a
 * time through a one-shot callback and decoded by ScanTools. A miss re-arms the callback. A hit
 * closes the camera, then either opens an http(s) link and finishes or shows the text.
 */
package cn.torvenia.app.ui.activity.qrcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.PlanarYUVLuminanceSource;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.IOException;
import java.util.List;

import cn.torvenia.app.ui.R;
import cn.torvenia.app.ui.base.CustomBaseActivity;
import cn.torvenia.app.ui.base.IntentToActivity;
import cn.torvenia.app.ui.custom.scan.ScanTools;

/**
 * 二维码扫描: 后置摄像头预览, 逐帧识别二维码; 扫到链接在网页窗口中打开, 其他文字显示在页面上
 */
public class CaptureActivity extends CustomBaseActivity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_CAMERA = 1;

    @ViewInject(R.id.ccwb_qrcode_preview)
    private SurfaceView ccwb_qrcode_preview;
    @ViewInject(R.id.ccwb_qrcode_back)
    private TextView ccwb_qrcode_back;
    @ViewInject(R.id.ccwb_qrcode_result_tv)
    private TextView ccwb_qrcode_result_tv;

    private Camera camera;
    /**
     * Whether the SurfaceView's surface currently exists; set and cleared by the holder callbacks,
     * and read by openCamera to decide whether the preview can start now.
     */
    private boolean hasSurface = false;

    /**
     * 每次取一帧识别, 没识别出来再取下一帧
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera c) {
            // A frame can still arrive after closeCamera released the camera and nulled the field;
            // such a frame is ignored.
            if (camera == null) {
                return;
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            // The whole frame is used as luminance without cropping or mirroring, measured in the
            // camera's preview size rather than the rotated display.
            String code = ScanTools.decode(new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false));
            if (code == null) {
                // A one-shot callback fires once, so a miss must register again to get the next
                // frame; this is what keeps scanning going.
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                handleResult(code);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ccwb_qrcode_capture);
        x.view().inject(this);
        ccwb_qrcode_preview.getHolder().addCallback(this);
        ccwb_qrcode_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // hasCameraPermission is always true below API 23, so requestPermissions, an API 23
        // method, is only reached on devices that have it.
        if (!hasCameraPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also reopens the camera when returning from the background, because onPause
        // released it.
        if (hasCameraPermission()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause so other apps can use it; onResume opens it again.
        closeCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // An empty result array, as when the request is interrupted, counts as denial and
            // closes the screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Toast.makeText(this, "请在系统设置中为App开启摄像头权限后重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * 扫描结果: 链接在网页窗口中打开并关闭扫描页, 其他文字显示出来
     */
    protected void handleResult(String code) {
        // The camera is released first so no more frames are decoded, even when only text is
        // shown; scanning starts again only after a pause and resume reopen it.
        closeCamera();
        // Only these two lowercase prefixes count as links; the check is case-sensitive, so an
        // upper-case scheme is shown as text.
        if (code.startsWith("http://") || code.startsWith("https://")) {
            IntentToActivity.doIntentToActivity(null, this, code);
            finish();
        } else {
            ccwb_qrcode_result_tv.setText(code);
        }
    }

    private boolean hasCameraPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        // Both onResume and the permission result can call this, so a camera that is already open
        // is kept rather than opened twice.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                Toast.makeText(this, "没有可用的摄像头", Toast.LENGTH_SHORT).show();
                return;
            }
            // Rotates only the on-screen preview 90 degrees for portrait; the frame bytes given to
            // the callback stay unrotated.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous-picture focus is applied only when the device lists it; otherwise the
            // default parameters stay.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            // If the surface is not ready yet, surfaceCreated starts the preview later.
            if (hasSurface) {
                startPreview();
            }
            // The callback is armed even before the preview starts; it fires on the first frame
            // delivered.
            camera.setOneShotPreviewCallback(previewCallback);
        } catch (RuntimeException e) {
            // 相机被其他应用占用
            Log.e(TAG, "openCamera", e);
            // closeCamera releases a camera that was opened before the failure and resets the
            // field, so a later onResume can try again.
            closeCamera();
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
        }
    }

    private void startPreview() {
        try {
            // setPreviewDisplay needs a created surface, which is why this runs only with
            // hasSurface true or from surfaceCreated.
            camera.setPreviewDisplay(ccwb_qrcode_preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared and the preview stopped before release, and the field is
            // nulled so the frame callback and openCamera both see the camera as gone.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is released in onPause.
        hasSurface = false;
    }
}
