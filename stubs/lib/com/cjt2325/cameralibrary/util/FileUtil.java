// Stand-in for com.cjt2325.cameralibrary.util.FileUtil (the CameraLibrary project), which is not
// served here. It is NOT the real library: only initPath(), written from the app's caller.
package com.cjt2325.cameralibrary.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** Makes (if needed) and returns the folder for cropped pictures, without a trailing slash. */
    public static String initPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "PhotoFrame" + File.separator + "crop");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
