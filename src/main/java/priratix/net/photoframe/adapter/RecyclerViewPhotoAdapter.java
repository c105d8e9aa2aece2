/*
 * Binds a grid of photos and videos to a RecyclerView from a list of maps and lets the user tick
 * items. A tap toggles the map's item_sel between the empty and ticked drawables, refusing a new
 * tick once six are ticked. It then recomputes whether the external edit button shows, which
 * happens only when exactly one item is ticked and that item is a picture. The maps are changed in
 * place, so the caller's list carries the selection.
 */
package priratix.net.photoframe.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import priratix.net.photoframe.R;
import priratix.net.photoframe.publicutils.ImageUtil;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class RecyclerViewPhotoAdapter extends RecyclerView.Adapter<RecyclerViewPhotoAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        ImageView mImgMark;
        ImageView mVideoImg;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private LayoutInflater mInflater;

    /**
     * Shared with the caller and written by the click handler. Every map needs Integer values for
     * item_id, item_vodeo, rotation and item_sel, plus a String item_path; a missing Integer fails
     * on unboxing during bind.
     */
    private List<? extends Map<String, ?>> mDatas;

    public static final String item_id = "item_id";
    public static final String item_path = "item_path";
    public static final String item_type = "item_vodeo";//是否为视频，0为图片，1为视频
    public static final String item_sel = "item_sel";//勾选标记

    Context con = null;

    /**
     * Edit button whose visibility ChangeTitleButtonShow sets.
     */
    public Button bt_edit;

    public RecyclerViewPhotoAdapter(Context context, List<? extends Map<String, ?>> datats, Button bt) {
        mInflater = LayoutInflater.from(context);
        mDatas = datats;
        con = context;
        bt_edit = bt;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Unchecked cast: the list is handed out as mutable maps of Objects, matching how the click
     * handler writes into it.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> getmDatas() {
        return (List<Map<String, Object>>) mDatas;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.gridview_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.mImg = (ImageView) view.findViewById(R.id.itemImage);
        viewHolder.mImgMark = (ImageView) view.findViewById(R.id.itemMark);
        viewHolder.mVideoImg = (ImageView) view.findViewById(R.id.itemVideoImage);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        int id = (int) (mDatas.get(i).get(item_id));
        int type = (int) (mDatas.get(i).get(item_type));
        int rotationAngle = (int) (mDatas.get(i).get("rotation"));
        String filepaht = (String) (mDatas.get(i).get("item_path"));
        int selectid = (int)(mDatas.get(i).get(item_sel));
        // A holder whose mImg tag already equals this position is left untouched, so a bind for
        // the same position skips the reload and listener setup.
        if (!(viewHolder.mImg != null && viewHolder.mImg.getTag() != null && (Integer) viewHolder.mImg.getTag() == i)) {
            viewHolder.mImg.setTag(i);
            viewHolder.mImgMark.setImageResource(selectid);

            viewHolder.mVideoImg.setTag(i);
            // Type 0 is a picture; any other value shows the video badge.
            if (type == 0) {
                viewHolder.mVideoImg.setVisibility(View.GONE);
            } else {
                viewHolder.mVideoImg.setVisibility(View.VISIBLE);
            }

            View.OnClickListener myClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the view tag set during binding rather than taken
                    // from the bind parameter.
                    int i = (int) (v.getTag());
                    Map<String, Object> item = (Map<String, Object>) mDatas.get(i);
                    if (item.get("item_sel").equals(R.drawable.item_img_null)) {//原图是空的话，改为勾勾
                        if(IsMaxSelect()){//改为勾勾之前先要判断是否已经达到6张
                            item.put("item_sel", R.drawable.item_img_sel);
                            // item_sel is written before ChangeTitleButtonShow runs, so the count
                            // includes this tap.
                            ChangeTitleButtonShow();
                            viewHolder.mImgMark.setImageResource(R.drawable.item_img_sel);
                        }

                    } else if (item.get("item_sel").equals(R.drawable.item_img_sel)) {//原图是勾勾的话改成空
                        item.put("item_sel", R.drawable.item_img_null);
                        ChangeTitleButtonShow();
                        viewHolder.mImgMark.setImageResource(R.drawable.item_img_null);
                    }
                    // The mark image was already set directly above, so it stays correct even when
                    // this rebind finds a matching tag and returns early.
                    notifyItemChanged(i);//只刷新当前这一项
                }
            };
            viewHolder.mImg.setOnClickListener(myClickListener);

            try {
                File f = new File(filepaht);
                // A missing file loads nothing; the view's earlier load is cleared.
                if (f.exists()) {
                    Glide.with(con).load(filepaht).placeholder(R.drawable.image_placeholder).centerCrop().into(viewHolder.mImg);
                } else {
                    Glide.clear(viewHolder.mImg);
                }
            } catch (Exception e) {

            }
        }
    }

    public Bitmap getVideoThumbnail(String videoPath) throws IOException {
        return ImageUtil.getVideoThumbnail(videoPath);
    }

    public void ChangeTitleButtonShow() {
        int cou = 0;
        int type = 0;
        // The scan stops at the second ticked item, because two or more ticks hide the button
        // whatever their types. type keeps the kind of the last ticked item seen.
        for (int i = 0; i < mDatas.size(); i++) {
            Map<String, Object> item = (Map<String, Object>) mDatas.get(i);
            if (item.get("item_sel").equals(R.drawable.item_img_sel)) {
                cou++;
                type = (int) (item.get("item_vodeo"));
                if (cou > 1) {
                    break;
                }
            }
        }
        // Example: one ticked photo gives cou 1 and type 0, so the button shows; one ticked video,
        // or two ticked photos, hides it.
        if (cou == 1 && type == 0) {
            bt_edit.setVisibility(View.VISIBLE);
        } else {
            bt_edit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true while fewer than six items are ticked. With five ticked, cou ends at 5 and a
     * sixth may be added; with six, the loop stops at 6 and the result is false.
     */
    public boolean IsMaxSelect() {
        int cou = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            Map<String, Object> item = (Map<String, Object>) mDatas.get(i);
            if (item.get("item_sel").equals(R.drawable.item_img_sel)) {
                cou++;
                if (cou >= 6) {
                    break;
                }
            }
        }
        return cou < 6;
    }
}
