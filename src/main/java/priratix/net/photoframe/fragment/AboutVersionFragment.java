/*
 * Inflates the about-version layout, wires the title bar's back button to return to the settings
 * page, and fills one text view with the app name followed by this package's version name.
 * onCreateView stores the inflated root in the view field before calling Init_titile_rc, because
 * every findViewById there reads from that field.
 */
package priratix.net.photoframe.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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

/**
 * Shows the app name and version under a title bar whose back button posts Msg_Page_GoTo_Setting to the
 * main activity's UI handler.
 */
public class AboutVersionFragment extends BaseFragment
{
    private static final String TAG = "SettingUserInfoFragment";
    /**
     * Root of the inflated layout. It is null until onCreateView assigns it, so Init_titile_rc
     * must run after the inflate.
     */
    private View view;


    /**
     * 标题控件
     */
    //设置标题栏---左边按钮
    ImageButton bt_title_back;
    //设置标题栏---文本
    TextView tv_title_text;
    //设置标题栏---右边按钮
    Button bt_title_right;

    //app版本信息
    TextView tv_about_app_version;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_about_app_version, container, false);
        Init_titile_rc();
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }



    /**
     * 初始化标题栏控件
     */
    private void Init_titile_rc()
    {
        //设置标题栏---左边按钮
        bt_title_back = (ImageButton) view.findViewById(R.id.title_button_black);
        //设置标题栏---文本
        tv_title_text = (TextView) view.findViewById(R.id.text_title);
        //设置标题栏---右边按钮
        bt_title_right = (Button) view.findViewById(R.id.title_test_02);
        //app版本信息
        tv_about_app_version = (TextView) view.findViewById(R.id.tv_about_app_version);


        bt_title_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Setting);
            }
        });

        // The title text comes from a string resource. The right title button is looked up but not
        // changed on this screen.
        tv_title_text.setText(getText(R.string.settting_lable_04));


        //获取app名称和版本号信息
        String version = getAppVersionName();
        // With an app name of "Foo" and a versionName of "1.2", the label reads "Foo 1.2". An
        // empty version still leaves the separating space after the name.
        String title = getText(R.string.app_name).toString();
        tv_about_app_version.setText(title + " " + version);
    }


    /**
     * Reads versionName from this app's own PackageInfo with flags 0. The result is "" when the
     * name is null or empty. It is also "" when anything throws, such as NameNotFoundException or
     * a null activity after detaching, because the catch swallows the exception and the initial ""
     * is returned.
     */
    private String getAppVersionName()
    {
        String versionName = "";
        try
        {
            // ---get the package info---
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0)
            {
                return "";
            }
        } catch (Exception e)
        {

        }
        return versionName;
    }

}
