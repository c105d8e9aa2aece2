package priratix.net.photoframe.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import priratix.net.photoframe.R;
import priratix.net.photoframe.myTempClass;

/**
 * Scans a photo frame's QR code with the camera preview. On a decoded code it returns RESULT_OK
 * with the text in extra "result"; back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

    private static final String TAG = "CaptureActivity";

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface = false;
    private boolean decoded = false;
    private int previewWidth;
    private int previewHeight;
    private final QRCodeReader qrCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        SurfaceView sv_preview = (SurfaceView) findViewById(R.id.sv_capture_preview);
        surfaceHolder = sv_preview.getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                hasSurface = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                hasSurface = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        super.onDestroy();
    }

    /**
     * The frame callback is set right after opening, so frames are decoded even when the surface
     * (and so the preview) is not there yet.
     */
    private void openCamera() {
        if (camera != null || decoded) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            myTempClass.SetLog(TAG, "Camera.open failed: " + e);
            camera = null;
        }
        if (camera == null) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        camera.setOneShotPreviewCallback(previewCallback);
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !hasSurface) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            camera.setOneShotPreviewCallback(previewCallback);
        } catch (IOException e) {
            myTempClass.SetLog(TAG, "setPreviewDisplay failed: " + e);
        }
    }

    private void closeCamera() {
        if (camera == null) return;
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * One frame at a time: a frame without a code asks for the next one.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (camera == null || decoded) return;
            String text = decode(data);
            if (text == null) {
                camera.setOneShotPreviewCallback(this);
                return;
            }
            decoded = true;
            myTempClass.SetLog(TAG, "QR code: " + text);
            closeCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        }
    };

    /**
     * Decodes a QR code from the Y plane of an NV21 frame; null when there is none.
     */
    private String decode(byte[] data) {
        if (data == null || data.length < previewWidth * previewHeight) return null;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
        try {
            Result result = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            qrCodeReader.reset();
        }
    }
}
