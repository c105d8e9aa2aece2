/*
 * Builds the settings page: a row of bottom buttons plus a five-row list whose positions map to
 * actions. Most row clicks post navigation messages to MainActivity's UI handler. The clear-data
 * and logout rows first open a confirmation dialog from MyApplication, which is given
 * SettingHandler and a message code; SettingHandler then runs ClearSendData or ExitUserLogin for
 * that code. The row order built in getDeviceList must match the position switch in the item click
 * listener.
 */
package priratix.net.photoframe.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.adapter.PhotoDeviceAdapter;
import priratix.net.photoframe.myTempClass;
import priratix.net.photoframe.publicutils.MySharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingFragment extends BaseFragment {
    private static final String TAG = "SettingFragment";
    private View view;

    ImageButton bt_device, bt_remote, bt_setting;
    TextView tv_bt_device, tv_bt_remote, tv_bt_setting;

    ListView myListView;
    PhotoDeviceAdapter deviceAdapter = null;
    /**
     * Replaced in Init_rc by the list from getDeviceList, so this empty list only holds until the
     * view is created.
     */
    public List<Map<String, Object>> DeviceList = new ArrayList<Map<String, Object>>();

    Handler SettingHandler;

    myOnClickListener myListener = new myOnClickListener();

    /**
     * Map keys shared between the rows from getDeviceList and the adapter's key array; the rows
     * built here fill only item_id and item_sel.
     */
    public String item_path = "item_path";
    public String item_sel = "item_sel";
    public String item_id = "item_id";
    public String item_type = "item_vodeo";

    /**
     * These codes are read only by SettingHandler, so their values need only differ from each
     * other.
     */
    public static final int Mes_Exit = 1;
    public static final int Mes_Clear_Data = 2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        // Init_rc reads its views through this field, so the field must be assigned before that
        // call.
        view = inflater.inflate(R.layout.fragment_setting, container, false);
        Init_rc();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Wires the six bottom controls to one shared listener, marks the settings button as focused,
     * builds the list adapter and its click routing, and creates SettingHandler last.
     */
    private void Init_rc() {
        bt_device = (ImageButton) view.findViewById(R.id.bt_device);
        bt_remote = (ImageButton) view.findViewById(R.id.bt_remote);
        bt_setting = (ImageButton) view.findViewById(R.id.bt_setting);

        tv_bt_device = (TextView) view.findViewById(R.id.tv_bt_device);
        tv_bt_remote = (TextView) view.findViewById(R.id.tv_bt_remote);
        tv_bt_setting = (TextView) view.findViewById(R.id.tv_bt_setting);

        bt_device.setOnClickListener(myListener);
        bt_remote.setOnClickListener(myListener);
        bt_setting.setOnClickListener(myListener);

        tv_bt_device.setOnClickListener(myListener);
        tv_bt_remote.setOnClickListener(myListener);
        tv_bt_setting.setOnClickListener(myListener);

        // The settings button and its label are drawn in their focused state, with blue text.
        bt_setting.setBackgroundResource(R.drawable.im_setting_focus);
        tv_bt_setting.setTextColor(getResources().getColor(R.color.hp_blue));

        myListView = (ListView) view.findViewById(R.id.lv_photo_device_list);
        DeviceList = getDeviceList();
        deviceAdapter = new PhotoDeviceAdapter(
                ((MainActivity) getActivity()).ctx, DeviceList, R.layout.setting_listview_item,
                new String[]{item_id, item_sel, item_path, item_type},
                new int[]{R.id.itemName, R.id.itemMark});
        myListView.setAdapter(deviceAdapter);

        // Message codes are handled by the UI handler of MainActivity
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the row order in getDeviceList: 0 user info page, 1 device info
                // page, 2 clear-data dialog, 3 about-version page, 4 logout dialog.
                switch (position) {
                    case 0:
                        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Setting_UserInfo);
                        break;
                    case 1:
                        // GetPhotoDevice is called with the UI handler before the device-info page
                        // message is sent.
                        MyApplication.GetPhotoDevice(getActivity(), ((MainActivity) getActivity()).getUI_Handler());
                        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Setting_DeviceInfo);
                        break;
                    case 2:
                        // Nothing is cleared here; the dialog receives SettingHandler and
                        // Mes_Clear_Data, and ClearSendData runs only when that message arrives.
                        MyApplication.CreateMyDialog(getActivity(), getText(R.string.dialog_title_str).toString(), getText(R.string.settting_masg_clear_data).toString(), SettingHandler, Mes_Clear_Data);
                        break;
                    case 3:
                        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_AboutVersionActivity);
                        break;
                    case 4:
                        MyApplication.CreateMyDialog(getActivity(), getText(R.string.dialog_title_logout).toString(), getText(R.string.settting_masg_exit).toString(), SettingHandler, Mes_Exit);
                        break;

                }
            }

        });

        // Created after the click listener is set, which works because the listener reads
        // SettingHandler only when a row is clicked, after Init_rc has returned. A Handler built
        // without a Looper runs its messages on the creating thread, the main thread here.
        SettingHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Mes_Exit:
                        myTempClass.SetLog(TAG, "收到退出登录广播");
                        ExitUserLogin();
                        break;
                    case Mes_Clear_Data:
                        myTempClass.SetLog(TAG, "收到清除数据广播");
                        ClearSendData();
                        break;

                }
            }
        };

    }

    /**
     * Clears the stored sign-in flag, user name and password and resets MyApplication.UNIQUE_ID to
     * empty. It then lets MainActivity do its own logout step and asks the UI handler to show the
     * sign-in page.
     */
    public void ExitUserLogin()
    {
        MySharedPreferences mySharedPreferences = new MySharedPreferences(((MainActivity) getActivity()).ctx);

        mySharedPreferences.setSignIn(false);
        mySharedPreferences.setUserName("");
        mySharedPreferences.setPassWord("");
        MyApplication.UNIQUE_ID = "";

        ((MainActivity) getActivity()).ExitUserLogin();
        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_SignID);
    }

    /**
     * Builds five rows, each with a resource label under item_id and the go_right drawable id
     * under item_sel; their order sets the positions used by onItemClick.
     */
    private List<Map<String, Object>> getDeviceList() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> mapPhotoDevice = null;
        mapPhotoDevice = new HashMap<>();
        mapPhotoDevice.put(item_id, getText(R.string.settting_lable_01).toString());
        mapPhotoDevice.put(item_sel, R.drawable.go_right);
        list.add(mapPhotoDevice);
        mapPhotoDevice = new HashMap<>();
        mapPhotoDevice.put(item_id, getText(R.string.settting_lable_02).toString());
        mapPhotoDevice.put(item_sel, R.drawable.go_right);
        list.add(mapPhotoDevice);
        mapPhotoDevice = new HashMap<>();
        mapPhotoDevice.put(item_id, getText(R.string.settting_lable_03).toString());
        mapPhotoDevice.put(item_sel, R.drawable.go_right);
        list.add(mapPhotoDevice);
        mapPhotoDevice = new HashMap<>();
        mapPhotoDevice.put(item_id, getText(R.string.settting_lable_04).toString());
        mapPhotoDevice.put(item_sel, R.drawable.go_right);
        list.add(mapPhotoDevice);
        mapPhotoDevice = new HashMap<>();
        mapPhotoDevice.put(item_id, getText(R.string.settting_lable_05).toString());
        mapPhotoDevice.put(item_sel, R.drawable.go_right);
        list.add(mapPhotoDevice);

        return list;
    }

    /**
     * Deletes the stored send data for the current MyApplication.UNIQUE_ID through the shared
     * database helper, then posts Action_Mes_Clear_Send_Data_Finish so the UI handler learns the
     * delete has finished.
     */
    public void ClearSendData()
    {
        MyApplication.db.deleteAllData_To_SendData(MyApplication.UNIQUE_ID);

        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Action_Mes_Clear_Send_Data_Finish);
    }

    /**
     * One listener serves all six bottom controls, but only the device button and its label match
     * a case and call GoTo_MainActivity_02; clicks on the others fall through the switch with no
     * effect.
     */
    class myOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_device:
                case R.id.tv_bt_device:
                    ((MainActivity) getActivity()).GoTo_MainActivity_02();
                    break;
            }
        }
    }

}
