/*
 * Shows the user's account details as a three-row list under a title bar with a back button. The
 * rows show the user name and nickname from MyApplication fields, plus a password-edit entry.
 * Clicking row 1 or row 2 asks MainActivity to open its nickname or password dialog. update
 * rewrites the nickname row in place and redraws the list, so it must run only after onCreateView
 * has built the list.
 */
package priratix.net.photoframe.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.adapter.PhotoDeviceAdapter;
import priratix.net.photoframe.myTempClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingUserInfoFragment extends BaseFragment {
    private static final String TAG = "SettingUserInfoFragment";
    private View view;

    ImageButton bt_title_back;
    TextView tv_title_text;
    Button bt_title_right;

    ListView myListView;
    PhotoDeviceAdapter deviceAdapter = null;
    public List<Map<String, Object>> DeviceList = new ArrayList<Map<String, Object>>();


    public String item_path = "item_path";
    public String item_sel = "item_sel";
    public String item_id = "item_id";
    public String item_type = "item_vodeo";
    public String item_info = "item_info";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_seting_user_info, container, false);
        // Both init methods read the view field, so inflation has to happen first.
        Init_titile_rc();
        Init_rc();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void Init_titile_rc()
    {
        bt_title_back = (ImageButton)view.findViewById(R.id.title_button_black);
        tv_title_text = (TextView)view.findViewById(R.id.text_title);
        bt_title_right = (Button)view.findViewById(R.id.title_test_02);

        // Returns to the settings page by posting Msg_Page_GoTo_Setting to MainActivity's UI
        // handler.
        bt_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Setting);
            }
        });
        tv_title_text.setText(getText(R.string.settting_lable_01));

    }

    private void Init_rc() {


        myListView = (ListView) view.findViewById(R.id.lv_photo_device_list);
        DeviceList = getDeviceList();
        // This item layout adds an itemInfo view, which shows the value stored under item_info
        // beside each label.
        deviceAdapter = new PhotoDeviceAdapter(
                ((MainActivity) getActivity()).ctx, DeviceList, R.layout.setting_userinfo_listview_item,
                new String[]{item_id, item_sel, item_info, item_type},
                new int[]{R.id.itemName, R.id.itemMark,R.id.itemInfo});
        myListView.setAdapter(deviceAdapter);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in getDeviceList. Position 0, the user-name row, has
                // no action, and it is the only row drawn with item_img_null instead of the
                // go_right arrow.
                switch (position) {
                    case 0:

                        break;
                    case 1:
                        ((MainActivity) getActivity()).CreateEditNiceDialog();
                        break;
                    case 2:
                        ((MainActivity) getActivity()).CreateEditPassWordDialog();
                        break;

                }
            }

        });


    }


    /**
     * Reads MyApplication.UserName and NickName when the view is created, so a later change
     * appears only after update runs or a new view is built. The password row carries an empty
     * info string.
     */
    private List<Map<String, Object>> getDeviceList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> mapPhotoDevice = null;
        mapPhotoDevice = new HashMap<>();
        mapPhotoDevice.put(item_id, getText(R.string.settting_user_info_name).toString());
        mapPhotoDevice.put(item_info,MyApplication.UserName);
        mapPhotoDevice.put(item_sel, R.drawable.item_img_null);
        list.add(mapPhotoDevice);
        myTempClass.SetLog(TAG, "MyApplication.UserName==" + MyApplication.UserName);
        mapPhotoDevice = new HashMap<>();
        mapPhotoDevice.put(item_id, getText(R.string.settting_user_info_remark).toString());
        mapPhotoDevice.put(item_info,MyApplication.NickName);
        mapPhotoDevice.put(item_sel, R.drawable.go_right);
        list.add(mapPhotoDevice);
        myTempClass.SetLog(TAG, "MyApplication.NickName==" + MyApplication.NickName);
        mapPhotoDevice = new HashMap<>();
        mapPhotoDevice.put(item_id, getText(R.string.settting_user_info_edit_password).toString());
        mapPhotoDevice.put(item_info,"");
        mapPhotoDevice.put(item_sel, R.drawable.go_right);
        list.add(mapPhotoDevice);



        return list;
    }

    /**
     * Assumes row 1 is the nickname row, as built in getDeviceList, and that Init_rc has already
     * set myListView. It edits the row map returned for position 1, then calls
     * notifyDataSetChanged so the list redraws with the current MyApplication.NickName.
     */
    public void  update()
    {
        if(DeviceList != null)
        {
            myTempClass.SetLog(TAG, "更新昵称");
            Map<String, Object> map = (Map<String, Object>) myListView.getItemAtPosition(1);
            // 更新相应item的数据
            map.put(item_info,MyApplication.NickName);

            ((BaseAdapter) myListView.getAdapter()).notifyDataSetChanged();
        }
    }

}
