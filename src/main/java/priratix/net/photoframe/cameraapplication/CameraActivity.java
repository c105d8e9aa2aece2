/*
 * Takes one picture on top of the camera preview kept by CameraPreviewActivity. onCreate sets the
 * layout and binds the preview surface. The shutter disables itself and asks the base class's open
 * camera for a JPEG. jpegCallback writes the bytes to a timestamped file in the public Pictures
 * directory, registers it through MyApplication.AddToMediaStore and finishes with RESULT_OK. A
 * failed write logs and finishes without a result.
 */
package priratix.net.photoframe.cameraapplication;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.myTempClass;

/**
 * Takes one photo, saves it as Pictures/IMG_yyyyMMdd_HHmmss.jpg, adds it to the gallery and
 * returns RESULT_OK with a (non-null) Intent. Back returns RESULT_CANCELED without data.
 */
public class CameraActivity extends CameraPreviewActivity {

    private static final String TAG = "CameraActivity";

    private Button bt_shutter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // initPreview looks the SurfaceView up by id, so it must come after setContentView.
        initPreview(R.id.sv_camera_preview);

        bt_shutter = (Button) findViewById(R.id.bt_camera_shutter);
        bt_shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // camera is null while the screen is paused or when Camera.open failed; the tap
                // then returns before disabling the button, so it can be tried again.
                if (camera == null) return;
                // One photo per screen: a second tap while the picture is taken does nothing.
                bt_shutter.setEnabled(false);
                // Only the JPEG callback is passed; the shutter and raw callbacks are null.
                camera.takePicture(null, null, jpegCallback);
            }
        });
    }

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // The result of mkdirs is ignored; it is false when the directory already exists,
            // which is the usual case.
            dir.mkdirs();
            // Locale.US keeps the digits of the name ASCII whatever the device's language is.
            String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                    .format(new Date()) + ".jpg";
            File file = new File(dir, fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(data);
            } catch (IOException e) {
                myTempClass.SetLog(TAG, "saving the photo failed: " + e);
                // No setResult was called, so the caller receives RESULT_CANCELED.
                finish();
                return;
            } finally {
                if (out != null) {
                    // An error from close is swallowed so it does not replace the outcome of the
                    // write above.
                    try { out.close(); } catch (IOException e) { }
                }
            }
            myTempClass.SetLog(TAG, "photo saved: " + file.getAbsolutePath());
            MyApplication.AddToMediaStore(CameraActivity.this, file.getAbsolutePath(), fileName);
            setResult(RESULT_OK, new Intent());
            finish();
        }
    };
}
