package priratix.net.photoframe.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import priratix.net.photoframe.R;
import priratix.net.photoframe.cameraapplication.CameraPreviewActivity;
import priratix.net.photoframe.myTempClass;

/**
 * Scans a photo frame's QR code with the camera preview. On a decoded code it returns RESULT_OK
 * with the text in extra "result"; back returns RESULT_CANCELED.
 */
public class CaptureActivity extends CameraPreviewActivity {

    private static final String TAG = "CaptureActivity";

    /**
     * Set once a code is read, so a frame already under way cannot finish the screen twice.
     */
    private boolean decoded = false;
    private int previewWidth;
    private int previewHeight;
    private final QRCodeReader qrCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        initPreview(R.id.sv_capture_preview);
    }

    /**
     * The frame callback is set as soon as the camera is open, so frames are decoded even when the
     * surface (and so the preview) is not there yet.
     */
    @Override
    protected void onCameraReady() {
        // Can run twice per open. Re-reading the size does no harm, and a new one-shot callback
        // replaces the pending one.
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // One-shot: one frame is delivered and then the callback is dropped. It is re-armed after
        // each failed decode, so at most one decode is running.
        camera.setOneShotPreviewCallback(previewCallback);
    }

    /**
     * One frame at a time: a frame without a code asks for the next one.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            // After closeCamera (pause or a read code), late frames are ignored. The next resume
            // reopens the camera and onCameraReady re-arms it.
            if (camera == null || decoded) return;
            String text = decode(data);
            if (text == null) {
                // The callback comes on the thread that opened the camera, here the main thread,
                // so each decode runs there.
                camera.setOneShotPreviewCallback(this);
                return;
            }
            decoded = true;
            myTempClass.SetLog(TAG, "QR code: " + text);
            // Closing first stops any further frames before the result is set.
            closeCamera();
            setResult(RESULT_OK, new Intent().putExtra("result", text));
            finish();
        }
    };

    /**
     * Decodes a QR code from the Y plane of an NV21 frame; null when there is none.
     */
    private String decode(byte[] data) {
        // NV21 starts with a width*height Y plane. A 640x480 frame needs at least 307200 bytes
        // (the full frame is 460800); anything shorter is treated as no code.
        if (data == null || data.length < previewWidth * previewHeight) return null;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                previewWidth, previewHeight, 0, 0, previewWidth, previewHeight, false);
        try {
            Result result = qrCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs whether or not a code was found, so the shared reader starts fresh on every
            // frame.
            qrCodeReader.reset();
        }
    }
}
