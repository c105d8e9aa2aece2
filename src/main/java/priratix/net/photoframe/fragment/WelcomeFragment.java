/*
 * Shows the welcome screen and chooses the next step from saved credentials. When both the stored
 * user name and password are longer than one character, one timer starts an automatic sign-in
 * after 1 s and another calls MainActivity.Check_WelComeFragment after 10 s. Otherwise a timer
 * posts Msg_Page_WelCome_Finish after finishtime. Each Timer runs its task on its own background
 * thread, so UI work goes through MainActivity's UI handler.
 */
package priratix.net.photoframe.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.myTempClass;
import priratix.net.photoframe.publicutils.MySharedPreferences;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomeFragment extends BaseFragment {
    private static final String TAG = "WelcomeFragment";

    private View view;

    private int finishtime = 3000;

    MySharedPreferences mySharedPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG, "onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_welcome, container, false);

        mySharedPreferences = new MySharedPreferences(((MainActivity) getActivity()).ctx);
        final String name = mySharedPreferences.getUserName();
        final String password = mySharedPreferences.getPassWord();

        myTempClass.SetLog(TAG,"name=="+name);
        // The test is length above 1: a name "ab" with password "xy" takes the sign-in path, while
        // a one-character or empty value falls to the welcome-finish path.
        if (name.length() > 1 && password.length() > 1) {

            TimerTask task = new TimerTask() {
                public void run() {
                    try {
                        // Runs on the timer thread. Any exception is caught and ignored, including
                        // a null activity if the fragment has detached.
                        MyApplication.LoginSignIn(((MainActivity) getActivity()).ctx, name, password,
                                ((MainActivity) getActivity()).getUI_Handler());
                    } catch (Exception ex) {

                    }
                }
            };
            Timer timer = new Timer();
            timer.schedule(task, 1000);

            CheckWelcomeFragment();
        } else {
            TimerTask task = new TimerTask() {
                public void run() {
                    // The null check covers the fragment being detached during the 3 s wait.
                    if((MainActivity) getActivity() != null) {
                        Message msgMessage = ((MainActivity) getActivity()).getUI_Handler().obtainMessage(MyApplication.Msg_Page_WelCome_Finish);
                        msgMessage.sendToTarget();
                    }
                }
            };
            Timer timer = new Timer();
            // After finishtime (3000 ms) Msg_Page_WelCome_Finish is posted to the UI handler, so it runs on
            // the main thread.
            timer.schedule(task, finishtime);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Schedules the 10 s check on a new Timer; any exception, such as one from a null activity, is
     * swallowed.
     */
    public void CheckWelcomeFragment()
    {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    ((MainActivity) getActivity()).Check_WelComeFragment();
                } catch (Exception ex) {

                }
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 10000);

    }


}
