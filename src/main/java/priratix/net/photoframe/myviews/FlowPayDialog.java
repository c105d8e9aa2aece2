/*
 * Shows a centred dialog with a pay action and a cancel action and forwards each tap to a
 * DialogFlowPayListener, calling toFlowPay or cancel. The constructor builds the window and
 * content in initView before initListener attaches the clicks, since the second step uses the
 * TextViews the first one finds. The dialog never dismisses itself on a tap.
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
import priratix.net.photoframe.listener.DialogFlowPayListener;

public class FlowPayDialog extends Dialog implements View.OnClickListener {

    Context context;
    private DialogFlowPayListener mListener;
    private TextView mTvFlowPay, mTvCancel;

    public FlowPayDialog(Context context, DialogFlowPayListener mListener) {
        super(context);
        this.context = context;
        this.mListener = mListener;

        initView();
        initListener();
    }

    public void initView() {
        // The no-title request must precede setContentView, as Android rejects window features
        // requested once content exists.
        Window window = getWindow();
        //设置无标题
        window.requestFeature(Window.FEATURE_NO_TITLE);
        //设置背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //获取布局
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_flow_pay,null);
        //设置布局
        setContentView(view);

        //获取窗口参数
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        //居中
        layoutParams.gravity = Gravity.CENTER;

        //初始化控件
        mTvFlowPay = (TextView) view.findViewById(R.id.tv_flow_pay);
        // Both ids must be in dialog_flow_pay; a missing one leaves its field null and
        // initListener throws.
        mTvCancel = (TextView) view.findViewById(R.id.tv_flow_pay_cancel);
    }

    public void initListener() {
        //设置监听
        mTvFlowPay.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With a null listener both taps do nothing, and the dialog stays open either way.
        switch (v.getId()) {
            case R.id.tv_flow_pay_cancel:
                if (mListener != null) {
                    mListener.cancel();
                }
                break;
            case R.id.tv_flow_pay:
                if (mListener != null) {
                    mListener.toFlowPay();
                }
                break;
        }
    }
}
