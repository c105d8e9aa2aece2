/*
 * Collects an account, a new password and a second identifier, and checks that none is empty after
 * trimming. It then posts them to the reset-password endpoint through HttpUtil. A failed check
 * shows a toast and returns before any request. The reply is parsed in the callback and turned
 * into messages on MainActivity's UI handler, which handles what follows. The back button and the
 * Done key on the password field are the other entry points.
 */
package priratix.net.photoframe.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.https.HttpCallbackListener;
import priratix.net.photoframe.https.HttpUtil;
import priratix.net.photoframe.myTempClass;

import org.json.JSONObject;

/**
 * Password reset screen: the account, new password and the value from the field named ed_nicename
 * are posted; results arrive as Login_ResetPassword_ok on success and
 * Login_ResetPassword_error on failure.
 */
public class LoginFragment_ForgetPassword extends BaseFragment
{
    private static final String TAG = "LoginFragment_CreateNewUser";
    /**
     * Root of the inflated layout, set in onCreateView before either init method reads from it.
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


    // 帐号
    EditText ed_user;
    //密码
    EditText ed_password;

    //设备号
    EditText ed_nicename;

    // 提交按钮
    Button bt_signin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_login_forgetpassword, container, false);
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


        bt_title_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MyApplication.closeInputMethod(getActivity());
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_SignID);
            }
        });

        // Only the title's colour is set; its text stays as the layout provides it.
        tv_title_text.setTextColor(getResources().getColor(R.color.hp_blue));

    }

    private void Init_rc()
    {
        ed_user = (EditText) view.findViewById(R.id.account);
        ed_password = (EditText) view.findViewById(R.id.password);
        // The value in this view is sent under uniqueNum. When it is empty, Commit shows the
        // deviceid toast.
        ed_nicename = (EditText) view.findViewById(R.id.ed_nicename);
        bt_signin = (Button) view.findViewById(R.id.bt_signin);

        bt_signin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Commit();
            }
        });

        // Done is handled on the password field, which is not the last input. Pressing it while
        // ed_nicename is still empty reaches Commit, which rejects the form with a toast.
        // Returning true skips the editor's default handling for every action id.
        ed_password.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                Log.e(TAG, actionId + "==actionId");
                // 软键盘"完成"键直接提交
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    Commit();

                }
                return true;
            }
        });

    }

    /**
     * Unlike registration, only one password field is read and no confirmation is compared. Checks
     * run in order: account, password, identifier. The first empty value shows its toast and
     * returns with the button clickable again.
     */
    private void Commit()
    {
        String userId = ed_user.getText().toString().trim();
        String password = ed_password.getText().toString().trim();
        String nicename = ed_nicename.getText().toString().trim();
        if (userId == null || userId.toString().length() == 0)
        {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_name_not_null).toString());
            bt_signin.setClickable(true);
            return;
        }

        if (password == null || password.toString().length() == 0)
        {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_password_not_null).toString());
            bt_signin.setClickable(true);
            return;
        }

        if (nicename == null || nicename.toString().length() == 0)
        {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_deviceid_not_null).toString());
            bt_signin.setClickable(true);
            return;
        }


        MyApplication.closeInputMethod(getActivity());
        String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_LoginResetPassword;
        // For account "u1", identifier "X9" and password "p", the data is key={'username':"u1",
        // 'uniqueNum':"X9", 'newPassword':"p"}. JSONObject.quote escapes any quotes or backslashes
        // inside the values.
        String data = "key={'username':" + JSONObject.quote(userId) + ", 'uniqueNum':" + JSONObject.quote(nicename) + ", 'newPassword':" + JSONObject.quote(password) + "}";
        HttpUtil.sendHttpRequest(((MainActivity) getActivity()).ctx, HttpUrl, "POST", data, new HttpCallbackListener()
        {
            @Override
            public void onFinish(String response)
            {
                myTempClass.SetLog(TAG, "response=" + response);
                try
                {
                    JSONObject json = new JSONObject(response);
                    // STATE is compared ignoring case, so "success" also counts. A reply that is
                    // not JSON, or that lacks STATE, throws and is handled by the catch.
                    if (json.getString("STATE").equalsIgnoreCase("SUCCESS"))
                    {
                        myTempClass.SetLog(TAG, "密码修改成功!");
                        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Login_ResetPassword_ok);
                    } else
                    {
                        // The server message goes in the "data" key of Login_ResetPassword_error; a
                        // missing EXCEPTION field falls to the catch below, which sends it without the text.
                        String EXCEPTION = json.getString("EXCEPTION");
                        Message msg = ((MainActivity) getActivity()).getUI_Handler().obtainMessage(MyApplication.Login_ResetPassword_error);
                        Bundle b = new Bundle();// 存放数据
                        b.putString("data", EXCEPTION);
                        msg.setData(b);
                        msg.sendToTarget(); // 发送消息
                    }
                } catch (Exception e)
                {
                    // The fragment may have left its activity while the request was pending.
                    if(getActivity()!=null)
                        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Login_ResetPassword_error);
                }

            }

            // Transport failures send Login_ResetPassword_error with no server text. The try drops
            // anything thrown while posting it.
            @Override
            public void onError(Exception e)
            {
                myTempClass.SetLog(TAG, "密码修改失败");
                try
                {
                    if(getActivity()!=null)
                        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Login_ResetPassword_error);
                } catch (Exception ex)
                {
                }

            }
        });
    }


    /**
     * Public hook for changing whether the submit button accepts clicks. Nothing in this class
     * calls it.
     */
    public void SetLoginButtonClickable(boolean clickable)
    {
        bt_signin.setClickable(clickable);
    }
}
