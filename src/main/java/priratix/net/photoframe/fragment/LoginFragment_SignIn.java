/*
 * Shows the login form and hands the trimmed account and password to MyApplication.LoginSignIn
 * together with MainActivity's UI handler, so the outcome returns as handler messages rather than
 * to this fragment. The sign-in button doubles as a busy flag. SignIn makes it unclickable before
 * checking and re-enables it when a check fails. After a passed check, nothing in this class turns
 * it back on; SetLoginButtonClickable is the public way to do so. The back button finishes through
 * MainActivity.SetFinish, and the other two buttons only post page-change messages.
 */
package priratix.net.photoframe.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import priratix.net.photoframe.myTempClass;

/**
 * Sign-in screen; registration and password reset are reached through messages
 * Msg_Page_GoTo_Create_New_user and Msg_Page_GoTo_ForgetPassword.
 */
public class LoginFragment_SignIn extends BaseFragment
{
    private static final String TAG = "LoginFragment_SignIn";
    /**
     * Root of the inflated layout, assigned before Init_titile_rc and Init_rc look up their
     * widgets through it.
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

    //注册用户
    Button bt_new_user;
    //找回密码
    Button bt_find_user;

    // 登录按钮
    Button bt_signin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.activity_login, container, false);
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
                ((MainActivity) getActivity()).SetFinish();
            }
        });

    }

    private void Init_rc()
    {
        ed_user = (EditText) view.findViewById(R.id.account);
        ed_password = (EditText) view.findViewById(R.id.password);
        bt_new_user = (Button) view.findViewById(R.id.bt_new_user);
        bt_find_user = (Button) view.findViewById(R.id.bt_find_user);
        bt_signin = (Button) view.findViewById(R.id.bt_signin);

        // Keeps the password field tied to the account field's contents.
        ed_user.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // onTextChanged sees the new text, so deleting the account's last character clears
                // the password field too.
                if (TextUtils.isEmpty(s)) ed_password.setText("");
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });


        ed_password.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // 软键盘"完成"键直接登录
                // Like the button, Done starts no second login while one is pending.
                if (actionId == EditorInfo.IME_ACTION_DONE && bt_signin.isClickable())
                {
                    SignIn();
                }
                // Returning true for every action id skips the editor's default handling, even for
                // actions other than Done.
                return true;
            }
        });

        bt_signin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SignIn();
            }
        });

        bt_new_user.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CreateNewUser();
            }
        });

        bt_find_user.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                FindOldUser();
            }
        });
    }

    /**
     * The keyboard is closed and the button disabled before validation, so each failed check must
     * re-enable the button, as both early returns do.
     */
    public void SignIn()
    {
        myTempClass.SetLog(TAG, "登陆");
        MyApplication.closeInputMethod(getActivity());
        bt_signin.setClickable(false);
        String userId = ed_user.getText().toString().trim();
        String password = ed_password.getText().toString().trim();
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

        // This fragment learns the result only through messages MyApplication posts to the passed
        // handler, and the button stays unclickable meanwhile.
        MyApplication.LoginSignIn(((MainActivity) getActivity()).ctx, userId, password, ((MainActivity) getActivity()).getUI_Handler());
    }

    /**
     * Only posts the page-change message; MainActivity's handler performs the switch to the
     * registration screen.
     */
    public void CreateNewUser()
    {
        myTempClass.SetLog(TAG, "新建用户");
        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Create_New_user);
    }

    /**
     * Only posts the page-change message; MainActivity's handler performs the switch to the
     * password-reset screen.
     */
    public void FindOldUser()
    {
        myTempClass.SetLog(TAG, "找回密码");
        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_ForgetPassword);
    }

    /**
     * Public hook to make the sign-in button clickable again once a pending login has been
     * answered.
     */
    public void SetLoginButtonClickable(boolean clickable)
    {
        bt_signin.setClickable(clickable);
    }
}
