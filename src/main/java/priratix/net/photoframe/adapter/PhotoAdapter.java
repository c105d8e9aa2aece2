/*
 * Binds grid cells through SimpleAdapter. For the cell image view, the bound int is treated as a
 * media-store id: a picture thumbnail is tried first, then a video thumbnail, then Glide or a
 * fixed preview drawable. Every other image view and all string values keep SimpleAdapter's
 * default handling.
 */
package priratix.net.photoframe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.myTempClass;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

/**
 * 显示gridview的适配器，重写使得gridview中图片显示
 */
public class PhotoAdapter extends SimpleAdapter {
    /**
     * Context kept for the content resolver used by the thumbnail queries and for Glide.
     */
    Context con = null;

    public PhotoAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        con = context;
    }

    @Override
    public void setViewImage(ImageView v, int value) {
        if (v.getId() == R.id.itemImage) {
            try {
                // A recycled view that already shows the same id keeps its image and skips the
                // reload. A drawable with a null tag throws on unboxing and lands in the catch,
                // which shows the default preview.
                if (v.getDrawable() != null) {
                    if ((Integer) v.getTag() == value) {
                        return;
                    }
                }
                v.setTag(value);
                Bitmap b = null;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inDither = false;
                // RGB_565 uses two bytes per pixel instead of four, halving the memory each
                // thumbnail takes.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                b = MediaStore.Images.Thumbnails.getThumbnail(con.getContentResolver(), value, MediaStore.Images.Thumbnails.MINI_KIND, opts);
                if (b != null) {
                    v.setImageBitmap(b);
                } else {
                    // The same id is retried as a video when no picture thumbnail comes back.
                    b = MediaStore.Video.Thumbnails.getThumbnail(con.getContentResolver(), value, MediaStore.Video.Thumbnails.MINI_KIND, opts);
                    if (b != null) {
                        v.setImageBitmap(b);
                    } else {
                        // With the edit flag set, Glide receives the id as an Integer model and
                        // shows a placeholder while loading; otherwise a fixed preview drawable is
                        // shown.
                        if (MyApplication.isSendByEdit) {
                            Glide.with(con).load(Integer.valueOf(value)).placeholder(R.drawable.image_placeholder).centerCrop().into(v);
                        } else {
                            v.setImageResource(R.drawable.item_preview_photo);
                        }
                    }
                }

            } catch (Exception e) {
                myTempClass.SetLog("PhotoAdapter", "获取缩略图失败.");
                super.setViewImage(v, R.drawable.item_preview_photo);
            }
        } else {
            super.setViewImage(v, value);
        }
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        myTempClass.SetLog("setViewImage(ImageView v, String )", "(value)==" + value);
        super.setViewImage(v, value);
    }
}
