/*
 * An ImageView that fills itself with a thumbnail in one of three ways: a MediaStore lookup by id
 * on the calling thread, the same lookup in an AsyncTask that tries the image store and then the
 * video store, or a Glide load from a file path. The background path shares threadValue with its
 * callback: each call records the requested id, and a finished task sets its bitmap only if that
 * id is still the latest, so a view reused for another item does not show a stale result.
 */
package priratix.net.photoframe.myviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import priratix.net.photoframe.R;
import priratix.net.photoframe.myTempClass;

import com.bumptech.glide.Glide;

public class MyImageView extends ImageView {
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置ID家在缩略图
     *
     * @param con   上下文
     * @param value 资源ID
     * @param type  0代表图片 1代表视频
     */
    public void SetImageID(Context con, int value, int type) {
        // The MediaStore query and any thumbnail decoding happen on the thread that calls this
        // method.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 512x384 mini
            // thumbnail takes 384 KB rather than 768 KB.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // type 0 reads the image store; every other value reads the video store.
            if (type == 0) {
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(con.getContentResolver(), value, MediaStore.Images.Thumbnails.MINI_KIND, options);
                // A missing thumbnail keeps whatever image the view already shows.
                if (bitmap != null) {
                    this.setImageBitmap(bitmap);
                }
            } else {
                Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(con.getContentResolver(), value, MediaStore.Images.Thumbnails.MINI_KIND, options);
                if (bitmap != null) {
                    this.setImageBitmap(bitmap);
                }
            }
        } catch (Exception e) {
            // Failures are only logged, and the view keeps its previous image.
            myTempClass.SetLog("PhotoAdapter","获取缩略图失败.");
        }
    }

    /**
     * 通过多线程获取图片信息
     *
     * @param con   上下文
     * @param value 资源ID
     * @param type  类型
     */
    public void SetImageIDForThread(final Context con, final int value, final int type) {
        // Example: calls for id 5 and then id 9 leave threadValue at 9, so if the task for 5
        // finishes last, its bitmap is dropped in onPostExecute.
        threadValue = value;
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // The image store is tried first, and the video store is tried with the same
                    // id only when that yields null.
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(con.getContentResolver(), value, MediaStore.Images.Thumbnails.MINI_KIND, options);
                    if (bitmap == null) {
                        bitmap = MediaStore.Video.Thumbnails.getThumbnail(con.getContentResolver(), value, MediaStore.Images.Thumbnails.MINI_KIND, options);
                        if(bitmap == null) {
                            bitmap = null;
                        }
                    }
                } catch (Exception e) {
                    // Any failure becomes a null result, which onPostExecute then applies.
                    bitmap = null;
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // A null result clears the view's current image rather than keeping it. A lookup
                // for an id that the view no longer wants is dropped.
                if (threadValue == value) {
                    setImageBitmap((Bitmap) o);
                }
            }
        }.execute();
    }

    /** The id of the latest SetImageIDForThread lookup. */
    private int threadValue;

    /**
     * 采用Glide 获取图片
     * @param con
     * @param path 本地图片地址
     * @param type 类型  0 代表图片  1 代表视频
     */
    public void SetImageIDForGlide(Context con,String path,int type) {
        try {
            // Glide loads asynchronously, shows image_placeholder until the load ends and
            // center-crops the result; an exception thrown while starting the load is swallowed.
            Glide.with(con)
                    .load(path)
                    .placeholder(R.drawable.image_placeholder)
                    .centerCrop()
                    .into(this);
        } catch (Exception e) {

        }
    }
}
