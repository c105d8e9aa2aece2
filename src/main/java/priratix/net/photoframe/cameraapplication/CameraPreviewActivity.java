/*
 * Keeps one camera open between onResume and onPause, and starts its preview only once both the
 * camera is open and the surface exists. Whichever comes second, openCamera or surfaceCreated,
 * makes the startPreview call that succeeds. Subclasses call initPreview from onCreate, use the
 * protected camera field and override onCameraReady. closeCamera returns at once when no camera is
 * held, so pause followed by destroy releases it only once.
 */
package priratix.net.photoframe.cameraapplication;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import priratix.net.photoframe.myTempClass;

/**
 * Shows the camera's preview on a SurfaceView; the camera is open while the screen is resumed.
 * The camera screen and the QR scanner build on it.
 */
public abstract class CameraPreviewActivity extends Activity {

    private static final String TAG = "CameraPreviewActivity";

    protected Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * Set and cleared by the holder callbacks below; startPreview reads it to know whether a
     * surface is there to draw on.
     */
    private boolean hasSurface = false;

    /** Call from onCreate, after setContentView. */
    protected void initPreview(int surfaceViewId) {
        surfaceHolder = ((SurfaceView) findViewById(surfaceViewId)).getHolder();
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // When the camera opened before the surface existed, this is the call that
                // actually starts the preview.
                hasSurface = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The preview is not stopped here; the camera is stopped and released in onPause.
                hasSurface = false;
            }
        });
    }

    /** Called once the camera is open and again each time its preview starts. */
    protected void onCameraReady() {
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

    protected void openCamera() {
        // Keeps a second resume from opening the camera again while it is still held.
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            myTempClass.SetLog(TAG, "Camera.open failed: " + e);
            // Camera.open can also return null when the device has no back-facing camera, hence
            // the check below.
            camera = null;
        }
        if (camera == null) return;
        // Portrait screens rotate the preview by 90 degrees; landscape keeps the camera's own
        // orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        // onCameraReady runs here even without a surface, and startPreview calls it a second time
        // once the preview is running.
        onCameraReady();
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !hasSurface) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            onCameraReady();
        } catch (IOException e) {
            myTempClass.SetLog(TAG, "setPreviewDisplay failed: " + e);
        }
    }

    protected void closeCamera() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        // Clearing the field lets the next onResume open the camera again and makes subclass
        // callbacks see that it is gone.
        camera = null;
    }
}
