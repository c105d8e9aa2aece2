/*
 * Lists the photo-frame devices held in MyApplication.PhotoDeviceList as rows that slide open to
 * show a delete area, and lets the user rebind, rename or unbind each one. onCreateView reloads
 * the stored remark names into MyApplication.DB_PhotoDeviceList. getDeviceList then builds
 * mMessageItems from both lists, and SlideAdapter draws those items. An unbind starts from the
 * row's delete area or from the manage dialog: del_id is set, and the confirmation dialog is given
 * SettingHandler and code 1. Message 1 calls DeletePhotoDevice, whose HTTP reply posts 2 or 3 back
 * to the same handler. On 2, the device is removed from both lists and the list is refreshed.
 * EditPos and del_id carry the chosen row between the dialog callbacks and the handler.
 */
package priratix.net.photoframe.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.https.HttpCallbackListener;
import priratix.net.photoframe.https.HttpUtil;
import priratix.net.photoframe.listener.DialogDeviceManageListener;
import priratix.net.photoframe.myTempClass;
import priratix.net.photoframe.myviews.DeviceManageDialog;
import priratix.net.photoframe.myviews.ListViewCompat;
import priratix.net.photoframe.myviews.SlideView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the list's item-click listener, the click listener for every row's delete
 * area and the slide listener for every row.
 */
public class SettingDeviceInfoFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, SlideView.OnSlideListener {
    private static final String TAG = "SettingDeviceInfoFragment";

    private View view;
    ImageButton bt_title_back;
    Button bt_title_right;
    TextView tv_title_text;
    Context con;

    ListViewCompat myListView;
    public String item_id = "item_id";
    public String item_info = "item_info";

    /**
     * Holds one item per entry of MyApplication.PhotoDeviceList, in the same order. getDeviceList
     * rebuilds it, and the adapter and the dialog callbacks index into it by list position.
     */
    private List<MessageItem> mMessageItems = new ArrayList<>();

    /**
     * Holds the row last reported as slid open, so onSlide can close it when a different row
     * opens.
     */
    private SlideView mLastSlideViewWithStatusOn;
    /**
     * Caches the text views and delete area of one row; getView stores it as the SlideView's tag
     * so a recycled row needs no new lookups.
     */
    private static class ViewHolder {
        public TextView title;
        public TextView msg;
        public TextView state;
        public String id;

        /**
         * This is the area a row reveals when slid. Its tag holds the device id that onClick
         * reads.
         */
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.itemId);
            msg = (TextView) view.findViewById(R.id.itemMsg);
            state = (TextView) view.findViewById(R.id.itemState);

            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    /**
     * state uses the codes set in getDeviceList (0 to 3), which getView maps to a colour and a
     * label; slideView is the row view last bound to this item.
     */
    public class MessageItem {
        public String id;
        public String title;
        public String msg;
        public int state;
        public SlideView slideView;
    }
    /**
     * Names the device waiting to be unbound. It is set before the confirmation dialog, read by
     * the handler and DeletePhotoDevice, and cleared only after a successful reply.
     */
    public String del_id = "";
    Handler SettingHandler;
    DeviceManageDialog mDeviceManageDialog;
    /**
     * This is the list position of the last tapped row, used later by the manage-dialog callbacks
     * and by EditPhotoName. It is -1 until a row is tapped, and EditPhotoName ignores that value.
     */
    int EditPos = -1;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_seting_device_info, container, false);
        // The cast requires the host activity to be MainActivity; its ctx is later used for toasts
        // and as the dialog context.
        con = ((MainActivity) getActivity()).ctx;
        // The database query must come before Init_rc, because getDeviceList reads
        // DB_PhotoDeviceList to replace device ids with remark names.
        MyApplication.DB_PhotoDeviceList = MyApplication.db.queryAllData_To_DeviceInfo();
        Init_titile_rc();
        Init_rc();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void Init_titile_rc() {
        bt_title_back = (ImageButton) view.findViewById(R.id.title_button_black);
        tv_title_text = (TextView) view.findViewById(R.id.text_title);
        bt_title_right = (Button) view.findViewById(R.id.title_test_02);
        // Back does not pop the fragment; it asks MainActivity's UI handler to switch to the
        // settings page.
        bt_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Setting);
            }
        });
        tv_title_text.setText(getText(R.string.settting_lable_02));
    }

    private void Init_rc() {
        myListView = (ListViewCompat) view.findViewById(R.id.lv_photo_device_list);
        // The items are filled before the adapter is attached, so the first layout already shows
        // every device.
        getDeviceList();

        myListView.setAdapter(new SlideAdapter());
        myListView.setOnItemClickListener(this);

        // The Handler is created on the thread running onCreateView, so HTTP callbacks that post
        // here have their list and toast work done on that thread. The literal cases 1 and 2 equal
        // Mes_del and Mes_del_finish.
        SettingHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:  //删除广播
                        myTempClass.SetLog(TAG, "收到删除广播");
                        DeletePhotoDevice(del_id);
                        break;
                    case 2:  //解绑成功广播
                        myTempClass.SetLog(TAG, "收到解绑成功广播");
                        MyApplication.ShowToast(getActivity(), getText(R.string.settting_masg_del_photo_device_finish).toString());
                        // The id is matched case-insensitively, and only the first matching item
                        // is removed.
                        if(del_id!=null&&del_id.length()>1) {
                            for (int i = 0; i < mMessageItems.size(); i++) {
                                if (mMessageItems.get(i).id.equalsIgnoreCase(del_id)) {
                                    mMessageItems.remove(i);
                                    myTempClass.SetLog(TAG, "删除－－" + del_id);
                                    break;
                                }
                            }
                        }
                        // The device is also dropped from the shared
                        // MyApplication.PhotoDeviceList, so a later getDeviceList does not bring
                        // the row back.
                        for(int i=0;i<MyApplication.PhotoDeviceList.size();i++){
                            if(del_id.equalsIgnoreCase(MyApplication.PhotoDeviceList.get(i).uniqueNum)){
                                MyApplication.PhotoDeviceList.remove(i);
                                break;
                            }
                        }
                        del_id = "";
                        // Asks MyApplication to fetch the device list again, passing
                        // MainActivity's UI handler, after the local lists have been trimmed.
                        MyApplication.GetPhotoDevice(((MainActivity) getActivity()).ctx, ((MainActivity) getActivity()).getUI_Handler());
                        update();
                        break;
                    // On failure only a toast is shown: del_id and both lists are left unchanged.
                    case Mes_del_fail:
                        Toast.makeText(con, getText(R.string.settting_device_delete_fail), Toast.LENGTH_LONG).show();
                        break;
                }
            }
        };


    }

    /**
     * Each item gets a 1-based title and, by default, the device's uniqueNum as both id and msg.
     * Example: if index 0 has uniqueNum "A1" and a database row with the same uniqueNum (in any
     * case) exists, the item becomes title "1", id "A1", msg set to that row's remarkName. Without
     * such a row, msg stays "A1".
     */
    private void getDeviceList() {
        mMessageItems.clear();
        for (int i = 0; i < MyApplication.PhotoDeviceList.size(); i++) {
            SettingDeviceInfoFragment.MessageItem item = new SettingDeviceInfoFragment.MessageItem();
            item.title = "" + (i + 1);
            item.msg = MyApplication.PhotoDeviceList.get(i).uniqueNum;
            item.id = MyApplication.PhotoDeviceList.get(i).uniqueNum;
            myTempClass.SetLog(TAG, MyApplication.PhotoDeviceList.get(i).uniqueNum+"------" + i);
            for (int k = 0; k < MyApplication.DB_PhotoDeviceList.length; k++) {
                if (MyApplication.DB_PhotoDeviceList[k].uniqueNum.equalsIgnoreCase(MyApplication.PhotoDeviceList.get(i).uniqueNum)) {
                    item.msg = MyApplication.DB_PhotoDeviceList[k].remarkName;
                    myTempClass.SetLog(TAG, MyApplication.DB_PhotoDeviceList[k].remarkName+"======" + i);
                    break;
                }
            }

            // The server state is mapped as follows: 0 becomes 0; 1 becomes 1 when online equals
            // "true" in any case, otherwise 2; 2 becomes 3. Any other value leaves the int default
            // of 0.
            switch (MyApplication.PhotoDeviceList.get(i).state) {
                case 0://绑定未连接
                    item.state = 0;
                    break;
                case 1://绑定已连接
                    if (MyApplication.PhotoDeviceList.get(i).online.equalsIgnoreCase("true")) {//当前设备在线状态
                        item.state = 1;
                    } else {
                        item.state = 2;
                    }
                    break;
                case 2://已解绑
                    item.state = 3;
                    break;
            }
            mMessageItems.add(item);
        }
    }

    /**
     * Only redraws the existing items. When PhotoDeviceList changes, call getDeviceList first, as
     * ShuaXin does.
     */
    public void update() {

        ((BaseAdapter) myListView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Records the tapped position and opens the manage dialog. Each of its four callbacks
     * dismisses the dialog before doing its own work.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EditPos = position;
        mDeviceManageDialog = new DeviceManageDialog(con, new DialogDeviceManageListener() {
            @Override
            public void reBindDevice() {
                mDeviceManageDialog.dismiss();
                // The row is read again through EditPos at the moment the callback runs, and con
                // must be the MainActivity.
                String photo_id = mMessageItems.get(EditPos).id;
                ((MainActivity) con).SyncPhotoDevice(photo_id, false);
            }

            @Override
            public void reDeviceName() {
                mDeviceManageDialog.dismiss();
                CreateEditRemarkDialog();
            }

            @Override
            public void unBindDevice() {
                mDeviceManageDialog.dismiss();
                // This follows the same path as a tap on the delete area: del_id, then a
                // confirmation dialog wired to SettingHandler with code 1.
                del_id = mMessageItems.get(EditPos).id;
                MyApplication.CreateMyDialog(getActivity(), getText(R.string.list_button_del).toString(), getText(R.string.settting_masg_del_photo_device).toString(), SettingHandler, 1);
            }

            @Override
            public void cancel() {
                mDeviceManageDialog.dismiss();
            }
        });
        mDeviceManageDialog.show();
    }


    @Override
    public void onSlide(View view, int status) {
        if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
            mLastSlideViewWithStatusOn.shrink();
        }

        // 2: slid open
        if (status == 2) {
            mLastSlideViewWithStatusOn = (SlideView) view;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the delete area is handled here, and its tag was set to the item's id in getView.
        if (v.getId() == R.id.holder) {

            String id = (String) v.getTag();
            myTempClass.SetLog(TAG, "onClick  delete id=" + id);
            del_id = id;
            MyApplication.CreateMyDialog(getActivity(), getText(R.string.list_button_del).toString(), getText(R.string.settting_masg_del_photo_device).toString(), SettingHandler, 1);
        }
    }

    public static final int Mes_del = 1;
    public static final int Mes_del_finish = 2;
    public static final int Mes_del_fail = 3;

    /**
     * The request body embeds the id and login data in a single key= string. Only a STATE of
     * "SUCCESS" (any case) posts Mes_del_finish; every other STATE, a reply that is not valid JSON
     * and a transport error post Mes_del_fail, and del_id is kept.
     */
    public void DeletePhotoDevice(String id) {
        String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_DelPhotoDevice;
        // The device id and the stored login values are inserted directly into a single form field
        // named key.
        String data = "key={'uniqueId':'" + MyApplication.UNIQUE_ID + "', 'uniqueNum':'" + id + "', 'loginToken':'" + MyApplication.LOGIN_TOKEN + "'}";
        // Results go through SettingHandler rather than touching the list here, so the list
        // changes run on the handler's thread.
        HttpUtil.sendHttpRequest(getActivity(), HttpUrl, "POST", data, new HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                try {
                    JSONObject allObject = new JSONObject(response);
                    // getString throws JSONException when STATE is absent, so a reply without
                    // STATE also takes the failure path.
                    String state = allObject.getString("STATE");
                    myTempClass.SetLog(TAG, "DeletePhotoDevice=" + response);
                    if (state.equalsIgnoreCase("SUCCESS")) {
                        SettingHandler.sendEmptyMessage(Mes_del_finish);
                    } else
                        SettingHandler.sendEmptyMessage(Mes_del_fail);
                } catch (JSONException e) {
                    e.printStackTrace();
                    SettingHandler.sendEmptyMessage(Mes_del_fail);
                }
            }

            @Override
            public void onError(Exception e) {
                SettingHandler.sendEmptyMessage(Mes_del_fail);
            }
        });
    }

    /**
     * 修改画框名称
     */
    public void CreateEditRemarkDialog() {
        // The dialog's text field supplies the new remark name, which is applied to the row at
        // EditPos.
        final View dialogview = LayoutInflater.from(getActivity()).inflate(R.layout.newname_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog_updown);
        builder.setTitle(getText(R.string.dialog_title_change_framename));
        builder.setView(dialogview);
        TextView title_view = (TextView) dialogview.findViewById(R.id.TextView_search_Title);
        title_view.setText(getText(R.string.settting_change_framename));

        final DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                String sreatchStr = ((EditText) dialogview.findViewById(R.id.newfile_name_input)).
                        getText().toString().trim();

                // Empty or whitespace-only input saves nothing and leaves the dialog open.
                if (sreatchStr != null && !sreatchStr.trim().equals("")) {
                    EditPhotoName(EditPos, sreatchStr);
                    arg0.cancel();
                }
            }
        };
        builder.setPositiveButton(R.string.dialog_add_frame_photo_confirm, confirm);

        builder.setNegativeButton(R.string.login_button_close,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The soft keyboard is hidden here and again in onDismiss, which also
                        // covers closing by back or by an outside touch.
                        MyApplication.closeInputMethod(getActivity());
                        arg0.cancel();
                    }
                });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.closeInputMethod(getActivity());
            }
        });
        // The dialog's buttons exist only once it is shown, so the listener is replaced after
        // builder.show().
        final AlertDialog dialog = builder.show();
        // A positive button closes its dialog after the listener; re-set so that only the
        // listener's cancel() closes it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }


    /**
     * 重命名操作
     */
    public void EditPhotoName(int pos, String newname) {
        // A position outside the current items, including the initial -1, is ignored.
        if (pos < 0 || mMessageItems.size() <= pos) {
            return;
        }
        String oldnameid = mMessageItems.get(pos).id;
        // The database and the row are updated only when a stored row with this id exists.
        // Otherwise the name is not saved, and the list is just redrawn below.
        for (int i = 0; i < MyApplication.DB_PhotoDeviceList.length; i++) {
            if (MyApplication.DB_PhotoDeviceList[i].uniqueNum.equalsIgnoreCase(oldnameid)) {
                MyApplication.db.updateOneData_To_DeviceInfo(oldnameid, newname);
                mMessageItems.get(pos).msg = newname;
                update();
                break;
            }
        }
        update();
    }

    /**
     * Rebuilds the rows from the current PhotoDeviceList and the DB_PhotoDeviceList already in
     * memory; it does not query the database again.
     */
    public void ShuaXin() {
        getDeviceList();
        update();
    }

    /**
     * Reads mMessageItems directly, so changes appear after notifyDataSetChanged. Item ids are
     * simply positions.
     */
    private class SlideAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        SlideAdapter() {
            super();
            mInflater = getActivity().getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mMessageItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because this adapter returns only SlideViews, so every recycled view
            // is one of its own rows.
            SlideView slideView = (SlideView) convertView;
            SettingDeviceInfoFragment.ViewHolder holder;

            if (slideView == null) {
                // The row layout is wrapped in a SlideView. ViewHolder searches the SlideView and
                // finds the ids inside the wrapped content.
                View itemView = mInflater.inflate(R.layout.list_item, null);

                slideView = new SlideView(getActivity());
                slideView.setContentView(itemView);

                holder = new SettingDeviceInfoFragment.ViewHolder(slideView);

                slideView.setOnSlideListener(SettingDeviceInfoFragment.this);
                slideView.setTag(holder);
            } else {
                holder = (SettingDeviceInfoFragment.ViewHolder) slideView.getTag();
            }
            SettingDeviceInfoFragment.MessageItem item = mMessageItems.get(position);
            item.slideView = slideView;
            // A recycled view may still be slid open from another row, so it is closed before
            // being bound.
            item.slideView.shrink();

            holder.title.setText(item.title);
            holder.msg.setText(item.msg);
            holder.id = item.id;//此处id为注册码
            holder.deleteHolder.setOnClickListener(SettingDeviceInfoFragment.this);
            // The delete area carries the item's id so that onClick knows which device to unbind.
            holder.deleteHolder.setTag(item.id);
            // Each state sets its colour and label: 0 is fuchsia with state_1, 1 is lawngreen with
            // state_2, 2 uses the title text colour with state_3, and 3 is orangered with state_4.
            switch (item.state) {
                case 0:
                    holder.msg.setText(item.msg);
                    holder.msg.setTextColor(getResources().getColor(R.color.fuchsia));
                    holder.state.setText("(" + getText(R.string.photoframe_state_1) + ")");
                    holder.state.setTextColor(getResources().getColor(R.color.fuchsia));
                    break;
                case 1:
                    holder.msg.setText(item.msg);
                    holder.msg.setTextColor(getResources().getColor(R.color.lawngreen));
                    holder.state.setText("(" + getText(R.string.photoframe_state_2) + ")");
                    holder.state.setTextColor(getResources().getColor(R.color.lawngreen));
                    break;
                case 2:
                    holder.msg.setTextColor(getResources().getColor(R.color.title_text_color));
                    holder.state.setTextColor(getResources().getColor(R.color.title_text_color));
                    holder.msg.setText(item.msg);
                    holder.state.setText("(" + getText(R.string.photoframe_state_3) + ")");
                    break;
                case 3:
                    holder.msg.setTextColor(getResources().getColor(R.color.orangered));
                    holder.msg.setText(item.msg);
                    holder.state.setTextColor(getResources().getColor(R.color.orangered));
                    holder.state.setText("(" + getText(R.string.photoframe_state_4) + ")");
                    break;
            }

            return slideView;
        }

    }
}
