/*
 * Drives the add-frame screen. The title bar's back and skip buttons both lead to the main page,
 * the add button opens MainActivity's add-frame dialog, and the find button launches the capture
 * activity from the zxing package. Both init methods read from the view field, so onCreateView
 * must inflate before calling them. Every action goes through casts to MainActivity, so the
 * fragment must be hosted by that activity.
 */
package priratix.net.photoframe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.myTempClass;
import priratix.net.photoframe.zxing.activity.CaptureActivity;

public class AddDeviceFragment extends BaseFragment
{
    private static final String TAG = "AddDeviceFragment";
    /**
     * Root of the inflated layout, set in onCreateView. Init_titile_rc and Init_rc look up all
     * their widgets through it.
     */
    private View view;

    //添加相框
    Button bt_add;
    //寻找
    Button bt_find;



    /**
     * 标题控件
     */
    //设置标题栏---左边按钮
    ImageButton bt_title_back;
    //设置标题栏---文本
    TextView tv_title_text;
    //设置标题栏---右边按钮
    Button bt_title_right;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_add_device, container, false);
        Init_titile_rc();
        Init_rc();
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    private void Init_titile_rc()
    {
        //设置标题栏---左边按钮
        bt_title_back = (ImageButton) view.findViewById(R.id.title_button_black);
        //设置标题栏---文本
        tv_title_text = (TextView) view.findViewById(R.id.text_title);
        //设置标题栏---右边按钮
        bt_title_right = (Button) view.findViewById(R.id.title_test_02);

        // The title is set from a resource here. The other screens shown here either keep the
        // layout's title text or only recolour it.
        tv_title_text.setText(getText(R.string.title_add_frame));

        // Back and skip both post Msg_Page_GoTo_Main_Activity, so leaving this screen either way is handled the
        // same.
        bt_title_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Main_Activity);
            }
        });

        // Among the screens shown, only this one makes the right title button visible and relabels
        // it as skip.
        bt_title_right.setVisibility(View.VISIBLE);
        bt_title_right.setText(getText(R.string.bt_string_skip));
        bt_title_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Main_Activity);
            }
        });
    }

    private void Init_rc()
    {
        //添加相框
        bt_add = (Button)view.findViewById(R.id.bt_add_device);
        //寻找
        bt_find = (Button)view.findViewById(R.id.bt_find_device);

        // Opening the dialog is left entirely to MainActivity, so this fragment keeps no state
        // about the frame being added.
        bt_add.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MainActivity)getActivity()).CreateEditAddFramePhotoDialog();
            }
        });

        bt_find.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Asks the activity for permissions first. When getPermissions(false, 0) returns
                // false, the click ends without opening the capture screen.
                if(!((MainActivity) getActivity()).getPermissions(false,0))  return;
                Intent it = new Intent(getActivity(), CaptureActivity.class);
                // Started on the activity rather than the fragment, so RequestCode_AddDevice is
                // delivered to the activity's result handler.
                getActivity().startActivityForResult(it, MyApplication.RequestCode_AddDevice);
            }
        });
    }
}
