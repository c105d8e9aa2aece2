/*
 * Collects an account, a password typed twice and a nickname, checks them locally, then posts them
 * to the registration endpoint through HttpUtil. Any failed check shows a toast and returns before
 * a request is made. A passing form closes the keyboard and sends a key= value holding a JSON-like
 * object. The callback parses the server reply and reports back only by posting messages to
 * MainActivity's UI handler, which decides what happens next. SetLoginButtonClickable lets outside
 * code change whether the register button accepts clicks.
 */
package priratix.net.photoframe.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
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
 * Registration screen; results go to the main activity's UI handler as Login_Register_ok on success,
 * Login_Register_error_02 for server error code 1017 and Login_Register_error for other failures.
 */
public class LoginFragment_CreateNewUser extends BaseFragment
{
    private static final String TAG = "LoginFragment_CreateNewUser";
    private View view;

    /**
     * Repeat of the password. CreateNewUser requires its trimmed text to equal the trimmed
     * ed_password.
     */
    EditText ed_password_02;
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

    //用户昵称
    EditText ed_nicename;

    // 注册按钮
    Button bt_signin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_login_create_new_user, container, false);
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
                // The soft keyboard is closed before Msg_Page_GoTo_SignID is posted so it does not stay
                // open after leaving.
                MyApplication.closeInputMethod(getActivity());
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_SignID);
            }
        });

        // Only the title's colour is set here; its text stays as the layout provides it.
        tv_title_text.setTextColor(getResources().getColor(R.color.hp_blue));

    }

    private void Init_rc()
    {
        ed_user = (EditText) view.findViewById(R.id.account);
        ed_password = (EditText) view.findViewById(R.id.password);
        ed_password_02 = (EditText) view.findViewById(R.id.password_02);
        ed_nicename = (EditText) view.findViewById(R.id.ed_nicename);
        bt_signin = (Button) view.findViewById(R.id.bt_signin);

        bt_signin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                CreateNewUser();
            }
        });

        // Done on the nickname field, the last input, submits just as the button does. The
        // listener returns true for every action id, so the editor's default handling is skipped
        // even for actions other than Done.
        ed_nicename.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
            {
                // 软键盘"完成"键直接提交注册
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    CreateNewUser();
                }
                return true;
            }
        });

    }

    /**
     * Every field is trimmed before checking, so a value of only spaces counts as empty. Checks
     * run in order: account, both passwords, nickname, then the match. The first failure shows its
     * toast and returns.
     */
    private void CreateNewUser()
    {
        String userId = ed_user.getText().toString().trim();
        String password = ed_password.getText().toString().trim();
        String password_02 = ed_password_02.getText().toString().trim();
        String nicename = ed_nicename.getText().toString().trim();
        if (userId == null || userId.toString().length() == 0)
        {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_name_not_null).toString());
            // Each early return makes the register button clickable again so the user can correct
            // the form and retry.
            bt_signin.setClickable(true);
            return;
        }

        if (password == null || password.toString().length() == 0 || password_02 == null || password_02.toString().length() == 0)
        {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_password_not_null).toString());
            bt_signin.setClickable(true);
            return;
        }

        if (nicename == null || nicename.toString().length() == 0)
        {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_nicename_not_null).toString());
            bt_signin.setClickable(true);
            return;
        }

        // The comparison is exact and case-sensitive on the trimmed values. So "abc " and "abc"
        // match, but "Abc" and "abc" do not.
        if (!password.equals(password_02))
        {
            MyApplication.ShowToast(((MainActivity) getActivity()).ctx, getText(R.string.login_user_password_check_error).toString());
            bt_signin.setClickable(true);
            return;
        }

        MyApplication.closeInputMethod(getActivity());
        String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_LoginRegister;
        // JSONObject.quote wraps each value in double quotes and escapes quotes and backslashes,
        // so the password a"b becomes "a\"b". The keys themselves use single quotes. The whole
        // string is passed to sendHttpRequest as its data argument.
        String data = "key={'username':" + JSONObject.quote(userId) + ", 'password':" + JSONObject.quote(password) + ", 'nickname':" + JSONObject.quote(nicename) + "}";
        HttpUtil.sendHttpRequest(((MainActivity) getActivity()).ctx, HttpUrl, "POST", data, new HttpCallbackListener()
        {
            @Override
            public void onFinish(String response)
            {
                myTempClass.SetLog(TAG, "response=" + response);
                try
                {
                    // A reply that is not JSON, or that lacks STATE, throws a JSONException. That
                    // ends in the catch, which sends Login_Register_error with no server text.
                    JSONObject json = new JSONObject(response);
                    if (json.getString("STATE").equalsIgnoreCase("SUCCESS"))
                    {
                        myTempClass.SetLog(TAG, "注册成功!");
                        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Login_Register_ok);
                    } else
                    {
                        // getInt throws when ERROR_CODE is missing or not numeric, which also
                        // leads to the catch below.
                        int ERROR_CODE = json.getInt("ERROR_CODE");
                        // For 1017 no server text is attached; only the message code is sent.
                        if (ERROR_CODE == 1017)
                            ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Login_Register_error_02);
                        else
                        {
                            // The server's EXCEPTION text travels under the "data" key of
                            // Login_Register_error so the handler can show it.
                            String EXCEPTION = json.getString("EXCEPTION");
                            // obtainMessage binds the message to that handler, so sendToTarget
                            // delivers it there together with the Bundle.
                            Message msg = ((MainActivity) getActivity()).getUI_Handler().obtainMessage(MyApplication.Login_Register_error);
                            Bundle b = new Bundle();// 存放数据
                            b.putString("data", EXCEPTION);
                            msg.setData(b);
                            msg.sendToTarget(); // 发送消息
                        }
                    }
                } catch (Exception e)
                {
                    // The fragment may have left its activity while the request was pending.
                    if(getActivity()!=null)
                        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Login_Register_error);
                }

            }

            @Override
            public void onError(Exception e)
            {
                myTempClass.SetLog(TAG, "注册失败");
                // This try also drops any exception thrown by the cast or the send, so a failure
                // while reporting the error goes no further.
                try
                {
                    if(getActivity()!=null)
                        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Login_Register_error);
                } catch (Exception ex)
                {
                }
            }
        });
    }


    /**
     * Public hook for changing whether the register button accepts clicks. Nothing in this class
     * calls it.
     */
    public void SetLoginButtonClickable(boolean clickable)
    {
        bt_signin.setClickable(clickable);
    }
}
