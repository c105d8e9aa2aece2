/*
 * Shows upload progress for up to six files, each slot having a thumbnail, a progress bar, a
 * percentage label and a hidden delete button that appears on failure. onCreate inflates the
 * layout, binds the views in Init_rc and publishes a Handler through the static
 * MyApplication.progressdailog_Handler. HideOtherLayout then resets the labels, hides slots beyond
 * the requested count and draws thumbnails from the shared MyApplication.upLoadFileList. Callers
 * report per-slot progress with SetProgressPos and failures with SetErrorProgress, using slot
 * indexes 0 to 5. The close button only messages the parent handler, and dismiss clears the static
 * handler reference.
 */
package priratix.net.photoframe.myviews;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.publicutils.ImageUtil;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.Map;

public class UploadProgressDialog extends AlertDialog {
    /**
     * Number of slots to show: 1 to 5 hides the trailing layouts, and any other value, including 0
     * or more than 6, leaves all six visible.
     */
    int UploadNodeCount = 0;//上传个数
    ImageView image_1;
    ImageView image_2;
    ImageView image_3;
    ImageView image_4;
    ImageView image_5;
    ImageView image_6;
    ProgressBar pBar_1;
    ProgressBar pBar_2;
    ProgressBar pBar_3;
    ProgressBar pBar_4;
    ProgressBar pBar_5;
    ProgressBar pBar_6;
    ImageButton bt_1;
    ImageButton bt_2;
    ImageButton bt_3;
    ImageButton bt_4;
    ImageButton bt_5;
    ImageButton bt_6;
    TextView tv_1;
    TextView tv_2;
    TextView tv_3;
    TextView tv_4;
    TextView tv_5;
    TextView tv_6;
    Button bt_close;
    LinearLayout layout_1;
    LinearLayout layout_2;
    LinearLayout layout_3;
    LinearLayout layout_4;
    LinearLayout layout_5;
    LinearLayout layout_6;
    /**
     * Handler of the owning screen; it may be null, and only the close button uses it.
     */
    Handler fatherHandler = null;
    Handler handler_progress = null;

    /**
     * Views are bound only in onCreate, which runs when the dialog is first shown, so
     * SetProgressPos or SetErrorProgress called before show() would dereference null fields.
     */
    public UploadProgressDialog(Context context, int sum,Handler h) {
        super(context, R.style.CustomDialog_updown);
        UploadNodeCount = sum;
        fatherHandler = h;
        con = context;
    }

    Context con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uploadprogressdialog_layout);
        // Init_rc must come before HideOtherLayout, which reads every view field it assigns.
        Init_rc();
        Init_handle();
        HideOtherLayout();
    }

    View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_del_1:
                    break;
                case R.id.bt_del_2:
                    break;
                case R.id.bt_del_3:
                    break;
                case R.id.bt_del_4:
                    break;
                case R.id.bt_del_5:
                    break;
                case R.id.bt_del_6:
                    break;
            }
        }
    };

    /**
     * 隐藏不使用的懂弹出层显示
     */
    public void HideOtherLayout() {
        // Every slot starts in the normal state: delete button hidden, label visible and set to
        // 0%.
        bt_1.setVisibility(View.GONE);
        bt_2.setVisibility(View.GONE);
        bt_3.setVisibility(View.GONE);
        bt_4.setVisibility(View.GONE);
        bt_5.setVisibility(View.GONE);
        bt_6.setVisibility(View.GONE);
        tv_1.setVisibility(View.VISIBLE);
        tv_2.setVisibility(View.VISIBLE);
        tv_3.setVisibility(View.VISIBLE);
        tv_4.setVisibility(View.VISIBLE);
        tv_5.setVisibility(View.VISIBLE);
        tv_6.setVisibility(View.VISIBLE);
        tv_1.setText("    " + "0%");
        tv_2.setText("    " + "0%");
        tv_3.setText("    " + "0%");
        tv_4.setText("    " + "0%");
        tv_5.setText("    " + "0%");
        tv_6.setText("    " + "0%");
        // Example: a count of 3 hides layouts 4 to 6 and leaves slots 1 to 3 on screen.
        switch (UploadNodeCount) {
            case 1:
                //只显示1张图片
                layout_2.setVisibility(View.GONE);
                layout_3.setVisibility(View.GONE);
                layout_4.setVisibility(View.GONE);
                layout_5.setVisibility(View.GONE);
                layout_6.setVisibility(View.GONE);
                break;
            case 2:
                //显示2张图片
                layout_3.setVisibility(View.GONE);
                layout_4.setVisibility(View.GONE);
                layout_5.setVisibility(View.GONE);
                layout_6.setVisibility(View.GONE);
                break;
            case 3:
                //显示3张图片
                layout_4.setVisibility(View.GONE);
                layout_5.setVisibility(View.GONE);
                layout_6.setVisibility(View.GONE);
                break;
            case 4:
                //显示4张图片
                layout_5.setVisibility(View.GONE);
                layout_6.setVisibility(View.GONE);
                break;
            case 5:
                //显示5张图片
                layout_6.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // Thumbnails follow the shared list, not UploadNodeCount: entries past index 5 match no
        // case and are skipped, and entries beyond the count are drawn into hidden slots.
        for (int i = 0; i < MyApplication.upLoadFileList.size(); i++) {
            Map<String, Object> item = MyApplication.upLoadFileList.get(i);
            String url = (String) item.get("item_path");
            int id = 0;
            // In edit mode item_id is not read and id stays 0, because photos are then loaded by
            // path instead.
            if(!MyApplication.isSendByEdit) {
                id = (int) item.get("item_id");
            }
            // This key must be present, since unboxing a null here throws before the try below can
            // catch it. A value of 0 means a photo, and any other value is treated as a video.
            int photo_type = (Integer) item.get("item_vodeo");
            try {

                //设置控件图片
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // The list index picks the slot, so item 0 goes to image_1 and item 5 to image_6.
                switch (i) {
                    case 0://1.
                        if (photo_type == 0) {
                            //图片
                            setPhotoThumbnail(image_1, id, url, options);
                        } else {
                            //视频
                            image_1.setImageBitmap(getVideoThumbnail(url));
                        }
                        break;
                    case 1://2
                        if (photo_type == 0) {
                            //图片
                            setPhotoThumbnail(image_2, id, url, options);
                        } else {
                            //视频
                            image_2.setImageBitmap(getVideoThumbnail(url));
                        }
                        break;
                    case 2://3
                        if (photo_type == 0) {
                            //图片
                            setPhotoThumbnail(image_3, id, url, options);
                        } else {
                            //视频
                            image_3.setImageBitmap(getVideoThumbnail(url));
                        }
                        break;
                    case 3://4
                        if (photo_type == 0) {
                            //图片
                            setPhotoThumbnail(image_4, id, url, options);
                        } else {
                            //视频
                            image_4.setImageBitmap(getVideoThumbnail(url));
                        }
                        break;
                    case 4://5
                        if (photo_type == 0) {
                            //图片
                            setPhotoThumbnail(image_5, id, url, options);
                        } else {
                            //视频
                            image_5.setImageBitmap(getVideoThumbnail(url));
                        }
                        break;
                    case 5://6
                        if (photo_type == 0) {
                            //图片
                            setPhotoThumbnail(image_6, id, url, options);
                        } else {
                            //视频
                            image_6.setImageBitmap(getVideoThumbnail(url));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a photo's thumbnail: by MediaStore id, or in edit mode by path with Glide.
     */
    private void setPhotoThumbnail(ImageView image, int id, String url, BitmapFactory.Options options) {
        if (!MyApplication.isSendByEdit) {
            // Outside edit mode the thumbnail is read synchronously on the UI thread during
            // onCreate; a null result clears the ImageView.
            image.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(con.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options));

        } else {
            // Glide fills the view later, showing image_placeholder until the load completes.
            Glide.with(con)
                    .load(url)
                    .placeholder(R.drawable.image_placeholder)
                    .centerCrop()
                    .into(image);
        }
    }

    private void Init_rc() {
        layout_1 = (LinearLayout) findViewById(R.id.layout_1);
        layout_2 = (LinearLayout) findViewById(R.id.layout_2);
        layout_3 = (LinearLayout) findViewById(R.id.layout_3);
        layout_4 = (LinearLayout) findViewById(R.id.layout_4);
        layout_5 = (LinearLayout) findViewById(R.id.layout_5);
        layout_6 = (LinearLayout) findViewById(R.id.layout_6);

        image_1 = (ImageView) findViewById(R.id.itemImage_1);
        image_2 = (ImageView) findViewById(R.id.itemImage_2);
        image_3 = (ImageView) findViewById(R.id.itemImage_3);
        image_4 = (ImageView) findViewById(R.id.itemImage_4);
        image_5 = (ImageView) findViewById(R.id.itemImage_5);
        image_6 = (ImageView) findViewById(R.id.itemImage_6);

        bt_1 = (ImageButton) findViewById(R.id.bt_del_1);
        bt_2 = (ImageButton) findViewById(R.id.bt_del_2);
        bt_3 = (ImageButton) findViewById(R.id.bt_del_3);
        bt_4 = (ImageButton) findViewById(R.id.bt_del_4);
        bt_5 = (ImageButton) findViewById(R.id.bt_del_5);
        bt_6 = (ImageButton) findViewById(R.id.bt_del_6);
        // All six delete buttons share myClickListener, which tells them apart by view id.
        bt_1.setOnClickListener(myClickListener);
        bt_2.setOnClickListener(myClickListener);
        bt_3.setOnClickListener(myClickListener);
        bt_4.setOnClickListener(myClickListener);
        bt_5.setOnClickListener(myClickListener);
        bt_6.setOnClickListener(myClickListener);

        pBar_1 = (ProgressBar) findViewById(R.id.progressbar_1);
        pBar_2 = (ProgressBar) findViewById(R.id.progressbar_2);
        pBar_3 = (ProgressBar) findViewById(R.id.progressbar_3);
        pBar_4 = (ProgressBar) findViewById(R.id.progressbar_4);
        pBar_5 = (ProgressBar) findViewById(R.id.progressbar_5);
        pBar_6 = (ProgressBar) findViewById(R.id.progressbar_6);

        tv_1 = (TextView) findViewById(R.id.tv_posview_1);
        tv_2 = (TextView) findViewById(R.id.tv_posview_2);
        tv_3 = (TextView) findViewById(R.id.tv_posview_3);
        tv_4 = (TextView) findViewById(R.id.tv_posview_4);
        tv_5 = (TextView) findViewById(R.id.tv_posview_5);
        tv_6 = (TextView) findViewById(R.id.tv_posview_6);


        bt_close = (Button) findViewById(R.id.bt_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //通知父窗口
                if (fatherHandler != null) {
                    // Action_UploadFile_stop asks the owning screen to handle closing; the dialog does not
                    // dismiss itself here.
                    fatherHandler.sendEmptyMessage(MyApplication.Action_UploadFile_stop);
                }
            }
        });


    }

    /**
     * 获取视频缩略图
     *
     * @param videoPath
     * @return
     */
    public Bitmap getVideoThumbnail(String videoPath) throws IOException {
        // An IOException from ImageUtil propagates to the catch in HideOtherLayout.
        return ImageUtil.getVideoThumbnail(videoPath);
    }

    public void Init_handle() {
        // Created during onCreate, so the Handler is bound to the looper of the thread that shows
        // the dialog.
        handler_progress = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                }
            }
        };
        // Stored in a static field that dismiss sets back to null.
        MyApplication.progressdailog_Handler = handler_progress;
    }

    @Override
    public void dismiss() {
        // Clearing the static field first keeps it from holding this dialog's handler after
        // dismissal, and through the anonymous handler the dialog itself.
        MyApplication.progressdailog_Handler = null;
        super.dismiss();
    }

    /**
     * 设置进度条位置
     * @param BarID
     * @param Max
     * @param pos
     */
    public void SetProgressPos(int BarID, long Max, long pos) {
        // The percentage is computed in long arithmetic and truncated: Max 2048 and pos 1000 give
        // 100000 / 2048 = 48. A Max of 0 throws ArithmeticException. The bar itself uses int
        // casts, so a Max of 3,000,000,000 becomes -1,294,967,296 while the label stays correct.
        int textpos = (int) (pos * 100 / Max);
        // BarID 0 to 5 selects slots 1 to 6, and other values are ignored. The label written here
        // has no leading spaces, unlike the initial 0%.
        switch (BarID) {
            case 0://1
                pBar_1.setMax((int) Max);
                pBar_1.setProgress((int) pos);
                tv_1.setText(textpos + "%");
                break;
            case 1://2
                pBar_2.setMax((int) Max);
                pBar_2.setProgress((int) pos);
                tv_2.setText(textpos + "%");
                break;
            case 2://3
                pBar_3.setMax((int) Max);
                pBar_3.setProgress((int) pos);
                tv_3.setText(textpos + "%");
                break;
            case 3://4
                pBar_4.setMax((int) Max);
                pBar_4.setProgress((int) pos);
                tv_4.setText(textpos + "%");
                break;
            case 4://5
                pBar_5.setMax((int) Max);
                pBar_5.setProgress((int) pos);
                tv_5.setText(textpos + "%");
                break;
            case 5://6
                pBar_6.setMax((int) Max);
                pBar_6.setProgress((int) pos);
                tv_6.setText(textpos + "%");
                break;
        }
    }

    /**
     * 设置上传失败
     * @param errorID 错误ID
     */
    public void SetErrorProgress(int errorID) {
        // A failure swaps the slot's percentage label for its delete button and leaves the
        // progress bar as it was; ids outside 0 to 5 are ignored. Nothing here reverts the swap,
        // and HideOtherLayout resets it only during onCreate.
        switch (errorID) {
            case 0://1
                bt_1.setVisibility(View.VISIBLE);
                tv_1.setVisibility(View.GONE);
                break;
            case 1://2
                bt_2.setVisibility(View.VISIBLE);
                tv_2.setVisibility(View.GONE);
                break;
            case 2://3
                bt_3.setVisibility(View.VISIBLE);
                tv_3.setVisibility(View.GONE);
                break;
            case 3://4
                bt_4.setVisibility(View.VISIBLE);
                tv_4.setVisibility(View.GONE);
                break;
            case 4://5
                bt_5.setVisibility(View.VISIBLE);
                tv_5.setVisibility(View.GONE);
                break;
            case 5://6
                bt_6.setVisibility(View.VISIBLE);
                tv_6.setVisibility(View.GONE);
                break;
        }
    }
}
