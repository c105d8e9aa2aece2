package priratix.net.photoframe.publicutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.IOException;

public class ImageUtil {
    /**
     * Compared with the lowercased path, so entries must be lowercase and start with the dot.
     */
    private static final String[] PHOTO_EXTENSIONS = {".jpg", ".jpeg", ".png", ".bmp", ".gif", ".webp"};

    /**
     * Whether the path names an image file, by its extension.
     */
    public static boolean isPhoto(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.toLowerCase();
        for (String extension : PHOTO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                // Only the name is checked, never the contents. "a.JPG" matches; "ajpg" does not.
                return true;
            }
        }
        return false;
    }

    /**
     * Decodes the file scaled so that its longer side is at most maxSize, or returns null when it
     * is not a readable image.
     */
    public static Bitmap decodeFile(File f, int maxSize) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Bounds only: no pixels are decoded and nothing is returned.
        BitmapFactory.decodeFile(f.getAbsolutePath(), bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // Missing or undecodable files leave the size at -1, which gives null here.
        if (longer <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved side still reaches maxSize. Longer 4000 and
        // maxSize 1000 give 2, then 4, and stop at 8 (500 < 1000).
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        // The decoded image can still be too big. 3000 px with maxSize 1000 samples by 2 to 1500
        // and is scaled below.
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        // For 1500x1000 and maxSize 1000, scale is about 0.667, giving 1000x667. Math.max keeps a
        // thin image at least 1 px wide.
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * A frame of the video at the path, read by a retriever that is released afterwards.
     */
    public static Bitmap getVideoThumbnail(String videoPath) throws IOException {
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            // With no time given, the retriever picks a representative frame; the result can be
            // null.
            Bitmap bitmap = media.getFrameAtTime();
            return bitmap;
        } finally {
            // Released even when setDataSource throws.
            media.release();
        }
    }
}
