/*
 * Shows a dialog pinned to the bottom of the screen with four text actions (rebind, rename,
 * unbind, cancel) and passes each tap on to a DialogDeviceManageListener. The constructor stores
 * the context and listener, builds the window and content in initView, then makes this dialog the
 * click handler for all four views in initListener. No tap dismisses the dialog here; what follows
 * a tap is left to the listener's methods.
 */
package priratix.net.photoframe.myviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import priratix.net.photoframe.R;
import priratix.net.photoframe.listener.DialogDeviceManageListener;

public class DeviceManageDialog extends Dialog implements View.OnClickListener {

    Context context;
    private DialogDeviceManageListener mListener;
    private TextView mTvReBind, mTvReName, mTvUnBind, mTvCancel;

    public DeviceManageDialog(Context context, DialogDeviceManageListener mListener) {
        super(context);
        this.context = context;
        this.mListener = mListener;

        // initView must run first, because initListener calls setOnClickListener on the four
        // TextViews that initView looks up; reversing the two calls throws NullPointerException.
        initView();
        initListener();
    }

    public void initView() {

        // requestFeature has to come before setContentView below, since Android throws an
        // AndroidRuntimeException when a window feature is requested after content is added.
        Window window = getWindow();
        //设置无标题
        window.requestFeature(Window.FEATURE_NO_TITLE);
        //设置背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //获取布局
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_device_manage,null);
        //设置布局
        setContentView(view);

        //获取窗口参数
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //底部居中
        layoutParams.gravity = Gravity.BOTTOM;
        //设置窗口动画
        layoutParams.windowAnimations = R.style.BottomDialogAnimation;

        // These ids must exist in dialog_device_manage, or findViewById returns null and
        // initListener fails.
        mTvReBind = (TextView)view.findViewById(R.id.tv_device_reBind);
        mTvReName = (TextView)view.findViewById(R.id.tv_device_reName);
        mTvUnBind = (TextView)view.findViewById(R.id.tv_device_unBind);
        mTvCancel = (TextView)view.findViewById(R.id.tv_device_cancel);

    }

    public void initListener() {
        mTvReBind.setOnClickListener(this);
        mTvReName.setOnClickListener(this);
        mTvUnBind.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // A null listener turns every tap into a no-op, and ids other than these four are ignored.
        switch (v.getId()) {
            case R.id.tv_device_reBind:
                if (mListener != null) {
                    mListener.reBindDevice();
                }
                break;
            case R.id.tv_device_reName:
                if (mListener != null) {
                    mListener.reDeviceName();
                }
                break;
            case R.id.tv_device_unBind:
                if (mListener != null) {
                    mListener.unBindDevice();
                }
                break;
            case R.id.tv_device_cancel:
                if (mListener != null) {
                    mListener.cancel();
                }
                break;
        }
    }
}
