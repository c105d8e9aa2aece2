/*
 * Home screen of the photo frame app: it inflates the main layout, sends clicks on its buttons and
 * their text labels to one listener, and that listener asks the hosting MainActivity's UI handler
 * to switch pages. Between onStart and onStop, a background HandlerThread pings the network, waits
 * 5 seconds after each check and runs it again. Each result is posted to a main-thread handler,
 * which swaps the title logo between the online and offline images. onStart builds the thread and
 * both handlers, and onStop clears both queues and quits the thread. Helper methods build a
 * timestamped JPEG path under the public Pictures/Screenshots directory.
 */
package priratix.net.photoframe.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.https.HttpUtil;
import priratix.net.photoframe.myTempClass;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainFragment extends BaseFragment {

    ImageButton bt_register,bt_album,bt_camera,bt_device,bt_remote,bt_setting;
    Button bt_record;
    TextView tv_bt_album,tv_bt_camera,tv_bt_device,tv_bt_remote,tv_bt_setting,tv_title_register;
    ImageView iv_main_title_logo;
    /**
     * Set in onCreateView before Init_rc runs, because Init_rc finds every child view through it.
     */
    private View view;
    private final static String TAG="MainFragment";

    /**
     * Recreated on every onStart, because onStop quits the thread and a quit HandlerThread cannot
     * be started again.
     */
    private HandlerThread mCheckMsgThread;
    private Handler mCheckMsgHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG,"onCreateView(.............)");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_main,container,false);
        Init_rc();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starting the checks here rather than in onCreateView pairs them with onStop, so each
        // visible period gets a new worker thread.
        initThread();
    }

    myOnClickListener myListener = new myOnClickListener();
    private void Init_rc(){
        bt_register = (ImageButton) view.findViewById(R.id.bt_register);
        bt_album = (ImageButton) view.findViewById(R.id.bt_album);
        bt_camera = (ImageButton) view.findViewById(R.id.bt_camera);
        bt_device = (ImageButton) view.findViewById(R.id.bt_device);
        bt_remote = (ImageButton) view.findViewById(R.id.bt_remote);
        bt_setting = (ImageButton) view.findViewById(R.id.bt_setting);
        bt_record = (Button) view.findViewById(R.id.bt_record);
        tv_bt_album = (TextView) view.findViewById(R.id.tv_bt_album);
        tv_bt_camera = (TextView) view.findViewById(R.id.tv_bt_camera);
        tv_bt_device = (TextView) view.findViewById(R.id.tv_bt_device);
        tv_bt_remote = (TextView) view.findViewById(R.id.tv_bt_remote);
        tv_bt_setting = (TextView) view.findViewById(R.id.tv_bt_setting);
        iv_main_title_logo = (ImageView) view.findViewById(R.id.iv_main_title_logo);
        tv_title_register = (TextView) view.findViewById(R.id.tv_frame);

        tv_title_register.setOnClickListener(myListener);
        bt_register.setOnClickListener(myListener);
        bt_album.setOnClickListener(myListener);
        bt_camera.setOnClickListener(myListener);
        bt_device.setOnClickListener(myListener);
        bt_remote.setOnClickListener(myListener);
        bt_setting.setOnClickListener(myListener);
        bt_record.setOnClickListener(myListener);

        tv_bt_album.setOnClickListener(myListener);
        tv_bt_camera.setOnClickListener(myListener);
        tv_bt_device.setOnClickListener(myListener);
        tv_bt_remote.setOnClickListener(myListener);
        tv_bt_setting.setOnClickListener(myListener);

        // The device entry is drawn as the current tab, with a focused icon and blue label text.
        bt_device.setBackgroundResource(R.drawable.im_device_focus);
        tv_bt_device.setTextColor(getResources().getColor(R.color.hp_blue));
    }

    private Uri getOutFileUri(){
        return Uri.fromFile(getOutFile());
    }

    /**
     * Returns null when external storage reports MEDIA_REMOVED, or when Screenshots is missing and
     * mkdirs fails. Otherwise it returns a File that is not yet created on disk. getOutFileUri
     * passes that result straight to Uri.fromFile.
     */
    private File getOutFile(){
        File outFile = null;
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_REMOVED.equals(state)){
            Log.i("MyPictures","SD卡不存在");
        }else{
            File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),"Screenshots");

            // Because of short-circuit evaluation, mkdirs is only tried when the directory does
            // not exist yet.
            if(!mediaStorageDir.exists()&&!mediaStorageDir.mkdirs()){
                Log.i("MyPictures","创建图片存储路径目录失败");
                Log.i("MyPictures","mediaStorageDir : "+mediaStorageDir.getPath());
            }else {
                outFile = new File(getFilePath(mediaStorageDir));
            }
        }
        return outFile;
    }

    private String getFilePath(File mediaStorageDir){
        // Names have the form IMG_yyyyMMdd_HHmmss.jpg, so two calls within the same second give
        // the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String path = mediaStorageDir.getPath()+ File.separator;
        return path +"IMG_"+timeStamp+".jpg";
    }

    private void initThread(){
        mCheckMsgThread = new HandlerThread("handler_thread");
        mCheckMsgThread.start();
        mCheckMsgHandler = new Handler(mCheckMsgThread.getLooper(), mSubCallback);
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // because onStart runs there. That lets it touch views. The isAdded check drops a result
        // that arrives after the fragment is detached.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(isAdded()) {
                    switch (msg.what) {
                        case 1:
                            iv_main_title_logo.setImageResource(R.drawable.ic_main_title_online_logo);
                            break;
                        case 2:
                            iv_main_title_logo.setImageResource(R.drawable.ic_main_title_offline_logo);
                            break;
                    }
                }
            }
        };
        // The first check is queued only once mHandler exists, since it posts its result there.
        mCheckMsgHandler.sendEmptyMessage(1);
    }

    Handler mHandler;
    /**
     * Runs on the worker thread, so the blocking ping never stalls the UI. Returning false lets
     * the handler's own empty handleMessage run as well.
     */
    private Handler.Callback mSubCallback = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            checkForUpdate();
            // The loop lives only in this delayed re-post; if it were dropped after the first
            // pass, the logo would stop tracking connectivity. It goes back to the handler that
            // ran this pass, so a pass that outlives onStop ends with its quit thread.
            msg.getTarget().sendEmptyMessageDelayed(1, 5000);
            return false;
        }
    };

    /**
     * Converts the ping result into a what code for mHandler: 1 means online and 2 means offline.
     * On the worker handler, what 1 only means "run a check".
     */
    private void checkForUpdate() {
        boolean connectable = HttpUtil.checkConnByPing();
        if (connectable) {
            mHandler.sendEmptyMessage(1);
        } else {
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onStop() {
        // Pending logo updates are removed first, then queued checks, and then the thread is quit,
        // so no further re-post can start a new pass.
        mHandler.removeCallbacksAndMessages(null);
        mCheckMsgHandler.removeCallbacksAndMessages(null);
        mCheckMsgThread.quit();
        super.onStop();
    }

    /**
     * Maps each button and its label to one page-change message. bt_register shares a case with
     * the title text, tv_frame. Each case checks getActivity for null, because a click can arrive
     * while the fragment is detached. The cast assumes the host is a MainActivity.
     */
    class myOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_register:
                case R.id.tv_frame:
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).getUI_Handler().obtainMessage(MyApplication.Msg_Page_GoTo_Register_device).sendToTarget();
                    }
                break;
                case R.id.bt_album:
                case R.id.tv_bt_album:
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).getUI_Handler().obtainMessage(MyApplication.Msg_Page_GoTo_PhotoGridView).sendToTarget();
                    }
                break;
                case R.id.bt_camera:
                case R.id.tv_bt_camera:
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).getUI_Handler().obtainMessage(MyApplication.Msg_Page_GoTo_CameraActivity).sendToTarget();
                    }
                break;
                case R.id.bt_setting:
                case R.id.tv_bt_setting:
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).getUI_Handler().obtainMessage(MyApplication.Msg_Page_GoTo_Setting).sendToTarget();
                    }
                break;
                case R.id.bt_record:
                    if(getActivity()!=null){
                        ((MainActivity)getActivity()).getUI_Handler().obtainMessage(MyApplication.Msg_Page_GoTo_SendList).sendToTarget();
                    }
                break;
            }
        }
    }
}
