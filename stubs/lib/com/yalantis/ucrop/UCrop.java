// Stand-in for the uCrop library (com.yalantis:ucrop), which is not served here. It is NOT the real
// library: written only from the app's callers (PhotoGridViewFragment.EditPhoto).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

/**
 * Starts {@link UCropActivity} for result (request code 69) to crop the source picture into the
 * destination file.
 */
public class UCrop {

    public static final int REQUEST_CROP = 69;

    static final String EXTRA_SOURCE = "com.yalantis.ucrop.source";
    static final String EXTRA_DESTINATION = "com.yalantis.ucrop.destination";
    static final String EXTRA_OPTIONS = "com.yalantis.ucrop.options";

    private final Uri source;
    private final Uri destination;
    private Bundle options = new Bundle();

    private UCrop(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withOptions(Options options) {
        this.options = new Bundle(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        Intent intent = new Intent(activity, UCropActivity.class);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_DESTINATION, destination);
        intent.putExtra(EXTRA_OPTIONS, options);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Crop screen settings, kept in a Bundle that travels in the Intent. */
    public static class Options {
        static final String COMPRESSION_FORMAT = "compression_format";
        static final String GESTURES = "allowed_gestures";
        static final String MAX_SCALE = "max_scale_multiplier";
        static final String ANIM_DURATION = "anim_duration";
        static final String SHOW_CROP_FRAME = "show_crop_frame";
        static final String GRID_STROKE_WIDTH = "grid_stroke_width";
        static final String GRID_COLOR = "grid_color";
        static final String GRID_COLUMNS = "grid_columns";
        static final String GRID_ROWS = "grid_rows";
        static final String SHOW_CROP_GRID = "show_crop_grid";
        static final String TOOLBAR_COLOR = "toolbar_color";

        final Bundle bundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(COMPRESSION_FORMAT, format.name());
        }

        public void setAllowedGestures(int scale, int rotate, int all) {
            bundle.putIntArray(GESTURES, new int[] {scale, rotate, all});
        }

        public void setMaxScaleMultiplier(float multiplier) {
            bundle.putFloat(MAX_SCALE, multiplier);
        }

        public void setImageToCropBoundsAnimDuration(int millis) {
            bundle.putInt(ANIM_DURATION, millis);
        }

        public void setShowCropFrame(boolean show) {
            bundle.putBoolean(SHOW_CROP_FRAME, show);
        }

        public void setCropGridStrokeWidth(int width) {
            bundle.putInt(GRID_STROKE_WIDTH, width);
        }

        public void setCropGridColor(int color) {
            bundle.putInt(GRID_COLOR, color);
        }

        public void setCropGridColumnCount(int count) {
            bundle.putInt(GRID_COLUMNS, count);
        }

        public void setCropGridRowCount(int count) {
            bundle.putInt(GRID_ROWS, count);
        }

        public void setShowCropGrid(boolean show) {
            bundle.putBoolean(SHOW_CROP_GRID, show);
        }

        public void setToolbarColor(int color) {
            bundle.putInt(TOOLBAR_COLOR, color);
        }
    }
}
