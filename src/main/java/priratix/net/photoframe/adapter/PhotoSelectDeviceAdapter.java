/*
 * Shows one row per device map: item_path as the name, item_state as the status, and either the
 * item_sel mark or a pay button, chosen by item_is_enabled_to_push. Tapping the pay button passes
 * that row's item_id to the listener registered through setPhotoSelectDeviceListener. That
 * listener must be set before any click, because the handler reads the field directly. The list is
 * kept by reference, so edits to it appear once the adapter is told its data changed.
 */
package priratix.net.photoframe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import priratix.net.photoframe.R;

import java.util.List;
import java.util.Map;

public class PhotoSelectDeviceAdapter extends BaseAdapter {

    /**
     * Each map must hold item_is_enabled_to_push as a Boolean and item_sel as an Integer drawable
     * id; a missing value fails on unboxing in getView.
     */
    public List<Map<String, Object>> DeviceList = null;

    public PhotoSelectDeviceAdapter(Context context, List<Map<String, Object>> dateList) {
        this.context = context;
        DeviceList = dateList;
    }

    private Context context;

    @Override
    public int getCount() {
        // A null list reports zero rows, so no row is requested from getView.
        return DeviceList == null ? 0 : DeviceList.size();
    }

    @Override
    public Object getItem(int position) {

        return DeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Rows are inflated only when no recycled view is offered, and their child views are
        // cached in a ViewHolder stored as the row's tag. Recycled rows reuse that holder, and
        // only the data is rebound.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.device_listview_item, null);
            holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            holder.itemState = (TextView) convertView.findViewById(R.id.itemState);
            holder.itemMark = (ImageView) convertView.findViewById(R.id.itemMark);
            holder.itemFlowPay = (Button)convertView.findViewById(R.id.itemFlowPay);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String itemPathStr = (String) (DeviceList.get(position)).get("item_path");
        holder.itemName.setText(itemPathStr);

        String itemStateStr = (String) (DeviceList.get(position)).get("item_state");
        holder.itemState.setText(itemStateStr);

        final boolean isEnabledToPush = (Boolean) (DeviceList.get(position)).get("item_is_enabled_to_push");

        holder.itemMark.setImageResource((Integer) (DeviceList.get(position)).get("item_sel"));

        // Exactly one of the mark and the pay button is visible in each row.
        if (isEnabledToPush) {
            holder.itemMark.setVisibility(View.VISIBLE);
            holder.itemFlowPay.setVisibility(View.GONE);
        }else{
            holder.itemMark.setVisibility(View.GONE);
            holder.itemFlowPay.setVisibility(View.VISIBLE);
        }

        // The click listener is replaced on every bind, so a recycled row's button reports the
        // position it currently shows, not an earlier one.
        final int i = position;
        holder.itemFlowPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhotoSelectDeviceListener.toFlowOutPay((String) (DeviceList.get(i)).get("item_id"));
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView itemName, itemState;
        ImageView itemMark;
        Button itemFlowPay;
    }

    IPhotoSelectDeviceListener mPhotoSelectDeviceListener;

    public void setPhotoSelectDeviceListener(IPhotoSelectDeviceListener photoSelectDeviceListener) {
        mPhotoSelectDeviceListener = photoSelectDeviceListener;
    }

    public interface IPhotoSelectDeviceListener {

        void toFlowOutPay(String deviceNumberId);

    }
}
