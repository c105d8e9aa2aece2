package priratix.net.photoframe.cameraapplication;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
public class CameraActivity extends Activity {

    private static final String TAG = "CameraActivity";

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface = false;
    private Button bt_shutter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        SurfaceView sv_preview = (SurfaceView) findViewById(R.id.sv_camera_preview);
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

        bt_shutter = (Button) findViewById(R.id.bt_camera_shutter);
        bt_shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (camera == null) return;
                // One photo per screen: a second tap while the picture is taken does nothing.
                bt_shutter.setEnabled(false);
                camera.takePicture(null, null, jpegCallback);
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

    private void openCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            myTempClass.SetLog(TAG, "Camera.open failed: " + e);
            camera = null;
        }
        if (camera == null) return;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            camera.setDisplayOrientation(90);
        }
        startPreview();
    }

    private void startPreview() {
        if (camera == null || !hasSurface) return;
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            myTempClass.SetLog(TAG, "setPreviewDisplay failed: " + e);
        }
    }

    private void closeCamera() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                    .format(new Date()) + ".jpg";
            File file = new File(dir, fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(data);
            } catch (IOException e) {
                myTempClass.SetLog(TAG, "saving the photo failed: " + e);
                finish();
                return;
            } finally {
                if (out != null) {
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
