package priratix.net.photoframe;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import priratix.net.photoframe.activity.GuideFragment;
import priratix.net.photoframe.cameraapplication.CameraActivity;
import priratix.net.photoframe.db.DBAdapter;
import priratix.net.photoframe.fragment.AboutVersionFragment;
import priratix.net.photoframe.fragment.AddDeviceFragment;
import priratix.net.photoframe.fragment.BaseFragment;
import priratix.net.photoframe.fragment.LoginFragment_CreateNewUser;
import priratix.net.photoframe.fragment.LoginFragment_ForgetPassword;
import priratix.net.photoframe.fragment.LoginFragment_SignIn;
import priratix.net.photoframe.fragment.MainFragment;
import priratix.net.photoframe.fragment.PhotoGridViewFragment;
import priratix.net.photoframe.fragment.SendDataListFragment;
import priratix.net.photoframe.fragment.SendMovePhotosFragment;
import priratix.net.photoframe.fragment.SettingDeviceInfoFragment;
import priratix.net.photoframe.fragment.SettingFragment;
import priratix.net.photoframe.fragment.SettingUserInfoFragment;
import priratix.net.photoframe.fragment.WelcomeFragment;
import priratix.net.photoframe.https.AliOSSBucketUtil;
import priratix.net.photoframe.https.HttpCallbackListener;
import priratix.net.photoframe.https.HttpUtil;
import priratix.net.photoframe.listener.DialogFlowPayListener;
import priratix.net.photoframe.listener.OnUploadListener;
import priratix.net.photoframe.myviews.FlowPayDialog;
import priratix.net.photoframe.myviews.UploadNetworkErrorDialog;
import priratix.net.photoframe.myviews.UploadProgressDialog;
import priratix.net.photoframe.publicutils.MySharedPreferences;
import priratix.net.photoframe.publicutils.UploadUtil;
import priratix.net.photoframe.updata.CurrentVersion;
import priratix.net.photoframe.updata.GetUpdateInfo;
import priratix.net.photoframe.zxing.activity.CaptureActivity;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Holds the fragment most recently handed to a GoTo_ method. It is assigned right after
	 * commitAllowingStateLoss, so it names the requested screen even before the transaction has
	 * run. It stays null only until onCreate shows the welcome fragment. All type checks use
	 * getClass().getName().endsWith, so a new fragment whose name ends in an existing suffix would
	 * match those checks too.
	 */
	private BaseFragment currentFragment = null;
	private final static String TAG = "MainActivity";
	
	/**
	 * Built in onCreate on the main thread, so handleMessage runs on the UI thread. Background
	 * work (the token fetch, the update thread, HTTP callbacks) sends what-codes here instead of
	 * touching views itself.
	 */
	private Handler UI_Page_handler;
	
	/**
	 * Set to the activity itself. It serves as the Context for toasts, dialogs, preferences and
	 * HTTP helpers.
	 */
	public Context ctx = this;
	
    /**
     * Every fragment transaction uses this single tag and replace(), so the container never holds
     * more than one tagged fragment.
     */
    public final static String FRAGMENT_FLAG_NAME = "PhotoFrame";
    
    private MySharedPreferences mySharedPreferences ;
    
    /**
     * Rebuilt on each pass through Init_OSS that is not blocked by OssFinish. startUpload hands
     * the current instance to a new UploadUtil.
     */
    private OSS oss = null;
    private UploadUtil mUploadUtil;
    /**
     * Static hash of the newest OSS client. SendPhotoToFrameDevice_02 compares it with both its
     * argument and oss.hashCode(), so an upload call carrying an older id returns before any
     * transfer starts.
     */
    public static int Oss_id = -1;
    /**
     * Set to false when the credential provider starts a token fetch. It is set back to true only
     * from that provider's finalize, that is, after the provider has been garbage-collected.
     */
    private boolean OssFinish = true;
    
    /**
	 * 文件描述或头像
	 */
	List<String> descriptions_json ;
	
	/**
	 * 文件uuid
	 */
	List<String> uniqueNums_json ;
	
    /**
     * At most one pay dialog is kept; flowOutToPay cancels any earlier one before creating the
     * next.
     */
    private FlowPayDialog mFlowPayDialog;
    
    /**
     * The order matters: the database exists before the device list is read, and the handler
     * exists before the welcome fragment and the update thread can need it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        myTempClass.SetLog(TAG, "onCreate()");
        
        mySharedPreferences  = new MySharedPreferences(ctx);
        
        // Creates the shared DBAdapter only on the first launch in a process; later creations of
        // this activity reuse the existing one.
        if(MyApplication.db == null ){
        	MyApplication.db = new DBAdapter(MainActivity.this);
        }
    	// Caches the locally stored device list in a static array. Several handler cases and GoTo_
    	// methods reload it after the server list changes.
    	MyApplication.DB_PhotoDeviceList = MyApplication.db.queryAllData_To_DeviceInfo();
        
    	
        // Must run before UpdateAPK, because the update thread sends updatedialog_magid to
        // UI_Page_handler.
        Init_UI_Page_handler();
        
        GoTo_WelComeFragment();
        
        UpdateAPK();
        
    }
    
    /**
     * Attaches callbacks to the UploadUtil that startUpload has just created. It has to run after
     * each new instance is built, or that instance's events would reach no listener.
     */
    private void initUploadUtilListener() {
		mUploadUtil.setOnUploadListener(new OnUploadListener() {
			@Override
			public void onAllSuccess() {
				// A full success closes the progress dialog directly, which also shuts the
				// UploadUtil down and resets the fragment's sending flag, before the main screen
				// is shown.
				isRunning = false;
				CloseUploadPrgressDialog();
				
				MyApplication.ShowToast(MainActivity.this.ctx, MainActivity.this.getText(R.string.action_upload_photo_finish).toString());
				
				GoTo_MainActivity();
			}

			@Override
			public void onAllFailed() {
				isRunning = false;
				// isClickCloseUpload is true after the user stops the upload
				// (Action_UploadFile_stop), so a failure reported during that shutdown does not
				// open the network-error dialog.
				if(isClickCloseUpload)
					return;
				//关闭上传对话框和打开网络出错对话框
				UI_Page_handler.sendEmptyMessage(MyApplication.Action_UploadFile_stop_network_error);
			}

			// Forwards one worker's byte counts to the progress dialog; SetDilaogProgress ignores
			// updates whose total is still zero.
			@Override
			public void onThreadProgressChange(int threadPosition,
					long currentSize, long totalSize) {
				//更新进度条
				SetDilaogProgress(threadPosition, currentSize, totalSize);
			}

			@Override
			public void onThreadFinish(int threadPosition){
				
			}

			// Marks that worker's slot in the progress dialog as failed; the upload as a whole is
			// not stopped here.
			public void onThreadInterrupted(int threadPosition){
				Log.e("onThreadInterrupted", "onThreadInterrupted!!!"+threadPosition);
				setErrorProgress(threadPosition);
			}
		});
	}
    
    /**
     * Set to true in startUpload and to false when the upload succeeds, fails, or the dialog
     * closes it down.
     */
    private volatile boolean isRunning = false;  
	/**
	 * Starts true, is cleared by each startUpload, and is set again only by the stop message. This
	 * lets onAllFailed tell a user stop from a network failure.
	 */
	private boolean isClickCloseUpload = true;
	/**
	 * Ends a send on an unpaid account. It re-enables sending on whichever upload fragment is
	 * showing, replaces any open pay dialog, and optionally returns to the main screen. uniqueNum
	 * is the device number placed into the pay URL.
	 */
	public void flowOutToPay(final String uniqueNum, final boolean isToHome) {
		if (currentFragment != null) {
			if (currentFragment.getClass().getName()
					.endsWith("SendMovePhotosFragment")) {
				((SendMovePhotosFragment) currentFragment).setIsSending(false);
			}else if (currentFragment.getClass().getName()
					.endsWith("PhotoGridViewFragment")){
				((PhotoGridViewFragment) currentFragment).setIsSending(false);
			}
			
		}
		
		// Cancelling and clearing the old dialog first keeps two pay dialogs from ever stacking.
		if (mFlowPayDialog != null) {
			mFlowPayDialog.cancel();
			mFlowPayDialog = null;
		}
		mFlowPayDialog = new FlowPayDialog(this, new DialogFlowPayListener() {
			public void toFlowPay() {// 去缴费
                // Fills the format string with the user's UNIQUE_ID first and uniqueNum second.
                // The ACTION_VIEW intent then hands the URI to whatever app handles it.
                String toPayFlowUrl = String.format(
                                HttpUtil.Http_Underfed_To_Pay,
                                MyApplication.UNIQUE_ID,uniqueNum);
                Uri uri = Uri.parse(toPayFlowUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                MainActivity.this.startActivity(intent);
				// Both buttons dismiss the dialog and null the field, so the next flowOutToPay
				// starts with no dialog to cancel.
				mFlowPayDialog.dismiss();
				mFlowPayDialog = null;
			}

			public void cancel() {
				mFlowPayDialog.dismiss();
				mFlowPayDialog = null;

			}
		});

		mFlowPayDialog.show();
		// Navigation happens after show(). The dialog belongs to the activity, not to the
		// fragment, so it stays above the newly shown main fragment.
		if (isToHome) {
			GoTo_MainActivity();
		}
	}
    
    /**
     * 初始化处理广播函数
     */
    private void Init_UI_Page_handler(){
    	// The case labels must be compile-time constants, so every MyApplication code used here is
    	// a constant. An unknown what-code is silently ignored.
    	UI_Page_handler = new Handler(){
         public void handleMessage(Message msg) {
              switch(msg.what){
                  // On sign-in success, the credentials are saved first so the next launch can
                  // skip login. The device list is then requested with this handler, the main
                  // screen is shown, and the fastest server is looked up.
                  case MyApplication.Login_signin_ok:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u767b\u5f55\u6210\u529f\u5e7f\u64ad");
                	  SaveUserInfo();
                	  MyApplication.GetPhotoDevice(ctx, getUI_Handler());
                	  GoTo_MainActivity();
                	  
                	  AliOSSBucketUtil.getInstance(ctx).getFastServer();
                	  
                      break;
                  case MyApplication.Login_signin_error:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u767b\u5f55\u5931\u8d25\u5e7f\u64ad");
                	  MyApplication.ShowToast(ctx,getText(R.string.login_login_fail).toString() );
                	  // If the sign-in screen is still showing, only its button is re-enabled so
                	  // the user can retry. Otherwise the sign-in screen is brought up.
                	  if(currentFragment != null && currentFragment.getClass().getName().endsWith("LoginFragment_SignIn")){
                		   ((LoginFragment_SignIn)currentFragment).SetLoginButtonClickable(true);
                	  }else{
                		  GoTo_LoginSignIn();
                	  }
                      break;
                  case MyApplication.Login_Register_ok:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u65b0\u5efa\u7528\u6237\u6210\u529f\u5e7f\u64ad");
                      MyApplication.ShowToast(ctx,getText(R.string.login_new_user_ok).toString() );
                      GoTo_LoginSignIn();
                      
                      break;
                  case MyApplication.Login_Register_error:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u65b0\u5efa\u7528\u6237\u5931\u8d25\u5e7f\u64ad");
                	  String error_new_user = getText(R.string.login_new_user_error).toString();
                	  // Message.getData() creates an empty Bundle when none was set, so the server
                	  // text is appended when present and an empty string is appended otherwise.
                	  if(msg.getData() != null){
                		  error_new_user = getText(R.string.login_new_user_error).toString()+msg.getData().getString("data", "");
                	  }
                	  MyApplication.ShowToast(ctx, error_new_user);
                	  if(currentFragment != null && currentFragment.getClass().getName().endsWith("LoginFragment_CreateNewUser")){
                		  ((LoginFragment_CreateNewUser)currentFragment).SetLoginButtonClickable(true);
                	  }
                      break;
                  // This variant always shows a fixed message with no server detail, then
                  // re-enables the create-user button if that screen is current.
                  case MyApplication.Login_Register_error_02:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u65b0\u5efa\u7528\u6237\u5931\u8d25\u5e7f\u64ad");
                	  MyApplication.ShowToast(ctx,getText(R.string.login_new_user_error_2).toString() );
                	  if(currentFragment != null && currentFragment.getClass().getName().endsWith("LoginFragment_CreateNewUser")){
                		  ((LoginFragment_CreateNewUser)currentFragment).SetLoginButtonClickable(true);
                	  }
                	  break;
                	  
                  case MyApplication.Login_ResetPassword_ok:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u4fee\u6539\u5bc6\u7801\u6210\u529f\u5e7f\u64ad");
                      MyApplication.ShowToast(ctx,getText(R.string.login_hint_reset_password_ok).toString() );
                      GoTo_LoginSignIn();
                      break;
                  case MyApplication.Login_ResetPassword_error:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u4fee\u6539\u5bc6\u7801\u5931\u8d25\u5e7f\u64ad");
                	  String error_reset_password = getText(R.string.login_hint_reset_password_error).toString();
                	  if(msg.getData()!=null){
                		  error_reset_password = getText(R.string.login_hint_reset_password_error).toString() + msg.getData().getString("data", "");
                	  }
                	  
                	  MyApplication.ShowToast(ctx,error_reset_password);
                      break;
                  // Reloads the cached device list from the database. If a bind started by
                  // SyncPhotoDevice asked for it, the remark dialog is opened once and the request
                  // flag is cleared.
                  case MyApplication.Action_GetPhotoFrameList_ok:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u83b7\u53d6\u76f8\u6846\u5217\u8868\u6210\u529f\u5e7f\u64ad");
                	  
                	  MyApplication.DB_PhotoDeviceList = MyApplication.db.queryAllData_To_DeviceInfo();
                	  
                	  if(IsShowCreateEditRemarkDialog)
                		  CreateEditRemarkDialog();
                	  IsShowCreateEditRemarkDialog = false;
                	  
                	  // The device-info screen refresh is wrapped so that an exception thrown
                	  // while the list is reloaded cannot escape the handler.
                	  try {
            			if(currentFragment != null && currentFragment.getClass().getName().endsWith("SettingDeviceInfoFragment"))
            	  			((SettingDeviceInfoFragment)currentFragment).ShuaXin();
            		  } catch (Exception e) {
            		  }
                	  
                	  break;
                	  
                  // A list failure outside a bind flow sends the user to the bind-device screen.
                  // Inside a bind flow it only clears the pending remark-dialog request.
                  case MyApplication.Action_GetPhotoFrameList_error:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u83b7\u53d6\u76f8\u6846\u5217\u8868\u5931\u8d25\u5e7f\u64ad");
                	  String error_GetPhotoFrameList = getText(R.string.action_get_frame_photo_list_error).toString();
                	  
                	  MyApplication.ShowToast(ctx,error_GetPhotoFrameList);
                	  if(!IsShowCreateEditRemarkDialog)
                		  GoTo_Register_device();
                	  else
                		  IsShowCreateEditRemarkDialog = false;
            		  
                	  break;
        		  // After a successful bind the list is fetched again. The flag set by
        		  // SyncPhotoDevice is still true, so the list-ok case can then open the remark
        		  // dialog.
        		  case MyApplication.Action_AddFramePhoto_ok:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u7ed1\u5b9a\u76f8\u6846\u6210\u529f\u5e7f\u64ad----\u91cd\u65b0\u83b7\u53d6\u4e0b\u76f8\u6846\u5217\u8868");
        			  MyApplication.ShowToast(ctx,getText(R.string.action_add_frame_photo_ok).toString());
                	  MyApplication.GetPhotoDevice(ctx, getUI_Handler());
        			  break;
        		  case MyApplication.Action_AddFramePhoto_error:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u7ed1\u5b9a\u76f8\u6846\u5931\u8d25\u5e7f\u64ad");
        			  String error_AddPhotoFrame =getText(R.string.action_add_frame_photo_error).toString();
        			  if(msg.getData()!=null){
        				  error_AddPhotoFrame =getText(R.string.action_add_frame_photo_error).toString()+msg.getData().getString("data", "");
                	  }
                	  MyApplication.ShowToast(ctx,error_AddPhotoFrame);
        			  // Clearing the flag on failure keeps a later, unrelated list refresh from
        			  // opening the remark dialog.
        			  IsShowCreateEditRemarkDialog = false;
        			  break;
        		  // Init_OSS sends this message once a client is ready. The current static Oss_id
        		  // is passed on, so the id check in SendPhotoToFrameDevice_02 compares it against
        		  // the live client.
        		  case MyApplication.Action_SendPhotoToFrameDevice_01_ok:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u4e0a\u4f20\u56fe\u7247\u7b2c\u4e00\u6b65\u6210\u529f\u5e7f\u64ad");
        			  
        			  // IsStopUpload is set by the stop handlers. Every upload case checks it, so
        			  // messages still queued from before a stop do nothing.
        			  if(MyApplication.IsStopUpload){
        				  myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c");
        				  return;
        			  }
        			  
        			  SendPhotoToFrameDevice_02(Oss_id);
        			  break;
        		  // Reached when the token fetch fails. The server text is appended if present,
        		  // and closing the dialog also shuts down any running UploadUtil.
        		  case MyApplication.Action_SendPhotoToFrameDevice_error:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\u5e7f\u64ad");
        			  
        			  if(MyApplication.IsStopUpload){
        				  myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c");
        				  return;
        			  }
        			  
        			  String error_SendPhotoToFrameDevice = getText(R.string.action_send_photodevice_error).toString();
        			  if(msg.getData()!=null){
        				  error_SendPhotoToFrameDevice = getText(R.string.action_send_photodevice_error).toString()+msg.getData().getString("data", "");
                	  }
                	  MyApplication.ShowToast(ctx,error_SendPhotoToFrameDevice);
                	  
                	  CloseUploadPrgressDialog();
                	  
        			  break;
        		  // Starts OSS setup once the key fetch reports that it has finished, unless the
        		  // upload was stopped meanwhile.
        		  case MyApplication.Action_GetAccessKeyId_Finish:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u963f\u91cckey\u83b7\u53d6\u5b8c\u6210\u5e7f\u64ad");
        			  if(MyApplication.IsStopUpload){
        				  myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c");
        				  return;
        			  }
        			  Init_OSS();
        			  break;
        		  case MyApplication.Action_Placse_Select_Photo:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u7528\u6237\u672a\u9009\u62e9\u76f8\u7247\u63d0\u793a\u5e7f\u64ad");
        			  MyApplication.ShowToast(ctx, getText(R.string.action_not_select_photo).toString());
        			  break;
        		  case MyApplication.Action_Placse_Not_AddFramePhoto:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u7528\u6237\u672a\u7ed1\u5b9a\u76f8\u6846\u63d0\u793a\u5e7f\u64ad");
        			  MyApplication.ShowToast(ctx, getText(R.string.action_not_add_framephoto).toString());
        			  break;
        		  case MyApplication.Action_Placse_Select_PhotoDevice:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u7528\u6237\u672a\u9009\u62e9\u76f8\u6846\u63d0\u793a\u5e7f\u64ad");
        			  MyApplication.ShowToast(ctx, getText(R.string.action_not_select_framephoto).toString());
        		      break;
           		  // Ends an upload the same way as UploadUtil's onAllSuccess: close the dialog,
           		  // show the finished toast, go to the main screen.
           		  case MyApplication.Action_SendPhotoToFrameDevice_finish:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u4e0a\u4f20\u5b8c\u6210\u5e7f\u64ad");
        			  
        			  if(MyApplication.IsStopUpload){
        				  myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c");
        				  return;
        			  }
        			  
        			  CloseUploadPrgressDialog();
        			  MyApplication.ShowToast(MainActivity.this.ctx, MainActivity.this.getText(R.string.action_upload_photo_finish).toString());
                 	  GoTo_MainActivity();
                 	  
        			  break;
        		  // Apart from the stop check this case only logs; the finish toast and navigation
        		  // come from Action_SendPhotoToFrameDevice_finish or onAllSuccess.
        		  case MyApplication.Action_UpLoadFile_finish:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u56fe\u7247\u5728\u963f\u91cc\u4e91\u4e0a\u4f20\u5b8c\u6210\u5e7f\u64ad");
        			  
        			  if(MyApplication.IsStopUpload){
        				  myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c");
        				  return;
        			  }
        			  
        			  break;
        		  // Moves the shared index to the next file. For example, with three files and
        		  // index 1, the index becomes 2, 3 > 2, so upload runs again; from index 2 it
        		  // becomes 3, 3 > 3 is false, and the finish message is sent instead.
        		  case MyApplication.Action_UpLoadFile_next:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u5f00\u59cb\u4e0a\u4f20\u4e0b\u4e00\u5f20\u7684\u5e7f\u64ad");
        			  
        			  if(MyApplication.IsStopUpload){
        				  myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c");
        				  return;
        			  }
        			  
        			  MyApplication.index_upload++;
        			  if(MyApplication.upLoadFileList!=null && MyApplication.upLoadFileList.size()> MyApplication.index_upload ){
        				  SendPhotoToFrameDevice_02(Oss_id);
        			  }else{
        				  getUI_Handler().sendEmptyMessage(MyApplication.Action_UpLoadFile_finish);
        			  }
        			  break;
        		  case MyApplication.Action_Mes_Edit_PassWord_OK:
              	  	  myTempClass.SetLog(TAG, "\u6536\u5230\u4fee\u6539\u5bc6\u7801\u6210\u529f\u5e7f\u64ad");
                      MyApplication.ShowToast(ctx,getText(R.string.login_hint_reset_password_ok).toString() );
                      
                      
                      break;
                  case MyApplication.Action_Mes_Edit_PassWord_Error:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u4fee\u6539\u5bc6\u7801\u5931\u8d25\u5e7f\u64ad");
                	  MyApplication.ShowToast(ctx,getText(R.string.login_hint_reset_password_error).toString() );
                      
                      break;
                  case MyApplication.Action_Mes_Edit_NiceName_OK:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u4fee\u6539\u540d\u79f0\u6210\u529f\u5e7f\u64ad");
                	  
                	  if(currentFragment != null && currentFragment.getClass().getName().endsWith("SettingUserInfoFragment")){
                		  ((SettingUserInfoFragment)currentFragment).update();
                	  }
                	  
                	  MyApplication.ShowToast(ctx,getText(R.string.action_edit_nicename_finish).toString() );
                      
                      break;
                  case MyApplication.Action_Mes_Edit_NiceName_error:
                	  myTempClass.SetLog(TAG, "\u6536\u5230\u4fee\u6539\u540d\u79f0\u5931\u8d25\u5e7f\u64ad");
                	  MyApplication.ShowToast(ctx,getText(R.string.action_edit_nicename_error).toString() );
                      
                      break;
                  case MyApplication.Action_Mes_Clear_Send_Data_Finish:
                  	  myTempClass.SetLog(TAG, "\u6536\u5230\u6570\u636e\u6e05\u9664\u6210\u529f\u5e7f\u64ad");
                      MyApplication.ShowToast(ctx,getText(R.string.settting_masg_clear_data_finish).toString() );
                      
                      break;

        		  // Same stepping as the next-file case, but it is used after a failed file. When
        		  // the list runs out it only closes the progress dialog, without the finish toast
        		  // or the move to the main screen.
        		  case MyApplication.Action_UploadFile_error_next:
        			  myTempClass.SetLog(TAG, "\u6536\u5230\u4e0a\u4f20\u5931\u8d25\uff0c\u7136\u540e\u5f00\u59cb\u4e0a\u4f20\u4e0b\u4e00\u5f20\u7684\u5e7f\u64ad");
        			  
        			  if(MyApplication.IsStopUpload){
        				  myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c");
        				  return;
        			  }
        			  
        			  MyApplication.index_upload++;
        			  myTempClass.SetLog(TAG, "MyApplication.index_upload="+MyApplication.index_upload);
        			  if(MyApplication.upLoadFileList!=null && MyApplication.upLoadFileList.size()> MyApplication.index_upload ){
        				  SendPhotoToFrameDevice_02(Oss_id);
        			  }else{
        				  CloseUploadPrgressDialog();
        			  }
        			  break;
        			  
        		  // Comes from the progress dialog's cancel listener. Setting isClickCloseUpload
        		  // first keeps the failure that the shutdown may report from being shown as a
        		  // network error.
        		  case MyApplication.Action_UploadFile_stop:
        			  //关闭上传对话框
        			  isClickCloseUpload = true;
        			  StopUploadProgressDialog();
        			  break;
        			  
        		  // Raised by onAllFailed. It opens the network-error dialog and then stops and
        		  // closes the upload.
        		  case MyApplication.Action_UploadFile_stop_network_error:
        			  //关闭上传对话框和打开网络出错对话框
        			  StopUploadNetWorkErrorDialog();
        			  break;
        			  
        		  case MyApplication.Action_PhotoFrame_error_not_live:
        			  MyApplication.ShowToast(ctx, MainActivity.this.getText(R.string.toast_str_frame_not_live).toString());
        			  break;
        		  case MyApplication.Action_PhotoFrame_error_del_you:
        			  MyApplication.ShowToast(ctx, MainActivity.this.getText(R.string.toast_str_frame_del_you).toString());
        			  break;
              
                //启动页面事件
              //欢迎界面退出时调用的消息
              case MyApplication.Msg_Page_WelCome_Finish:
            	  // After the welcome screen, either the guide activity or the login or main
            	  // decision follows, depending on the first-run preference.
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u6b22\u8fce\u754c\u9762\u9000\u51fa\u5e7f\u64ad");
            	  GoTo_GuideActivity();
            	  break;
              case MyApplication.Msg_Page_GoTo_Create_New_user:
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u65b0\u5efa\u7528\u6237\u5e7f\u64ad");
            	  GoTo_LoginCreateNewUser();
            	  
            	  break;
              case MyApplication.Msg_Page_GoTo_SignID:
            	  GoTo_LoginSignIn();
            	  break;
              case MyApplication.Msg_Page_GoTo_ForgetPassword:
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u8fdb\u5165\u5fd8\u8bb0\u5bc6\u7801\u5e7f\u64ad");
            	  GoTo_LoginForgetPassword();
            	  break;
              case MyApplication.Msg_Page_GoTo_Register_device:
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u663e\u793a\u7ed1\u5b9a\u76f8\u6846\u754c\u9762\u7684\u5e7f\u64ad");
            	  GoTo_Register_device();
            	  break;
              case MyApplication.Msg_Page_GoTo_Main_Activity:
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u663e\u793a\u4e3b\u754c\u9762\u7684\u5e7f\u64ad");
            	  GoTo_MainActivity();
            	  break;
              case MyApplication.Msg_Page_GoTo_PhotoGridView:
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u8fdb\u5165\u76f8\u518c\u5e7f\u64ad");
            	  GoTo_PhotoGridView();
            	  break;
              case MyApplication.Msg_Page_GoTo_SendMoveDevice:
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u8fdb\u5165\u76f8\u6846\u9009\u62e9\u754c\u9762\u5e7f\u64ad");
            	  
            	  GoTo_SendMovePhotoDeviceList();
            	  break;
              case MyApplication.Msg_Page_GoTo_Setting:
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u8fdb\u5165\u8bbe\u7f6e\u754c\u9762\u5e7f\u64ad");
                  GoTo_SettingFragment();
            	  break;
              case MyApplication.Msg_Page_GoTo_Setting_UserInfo:
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u8fdb\u5165\u8bbe\u7f6e\u7528\u6237\u4fe1\u606f\u754c\u9762\u5e7f\u64ad");
            	  GoTo_SettingUserInfoFragment();
            	  break;
              case MyApplication.Msg_Page_GoTo_Setting_DeviceInfo:
            	  myTempClass.SetLog(TAG, "\u6536\u5230\u8fdb\u5165\u76f8\u518c\u7ba1\u7406\u754c\u9762\u5e7f\u64ad");
            	  GoTo_SettingDeviceInfoFragment();
            	  break;
            	  
              case MyApplication.Msg_Page_GoTo_SendList:
                  GoTo_SendListFragment();
                  break;
              
              case MyApplication.Msg_Page_GoTo_CameraActivity:
            	  // With permissions already granted the camera opens at once. Otherwise
            	  // getPermissions(false, 1) asks with request code 103, and
            	  // onRequestPermissionsResult opens the camera if all three permissions are
            	  // granted.
            	  if(getPermissions(false,1)){
                      startActivityForResult(new Intent(MainActivity.this, CameraActivity.class), MyApplication.RequestCode_Camera); 
                  }
            	  break;
              case MyApplication.Msg_Page_GoTo_AboutVersionActivity:
            	  GoTo_AboutAppVersion();
            	  break;
              
              // The same value as updatedialog_magid, sent by the update thread. The version check
              // runs here on the UI thread because it may show a dialog, and its
              // NameNotFoundException is only printed.
              case 45678:
            	  try {
            		  checkToUpdate();
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
                  break;  
              }
         }};
    }

    /**
     * Every GoTo_ method follows this pattern: do nothing if a fragment of that type is current,
     * otherwise replace the container with a new instance. commitAllowingStateLoss lets the switch
     * go through even after the activity state has been saved, at the cost of that switch not
     * being restored.
     */
    private void GoTo_SendListFragment(){
    	myTempClass.SetLog(TAG, "\u663e\u793a\u53d1\u9001\u8bb0\u5f55\u754c\u9762");
    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("SendDataListFragment")){
    		myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8SendDataListFragment,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    	}else{
    		SendDataListFragment frament_SendDataListFragment  = new SendDataListFragment();
    		getFragmentManager().beginTransaction()
    		.setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
    		.replace(R.id.flt_contaniner, frament_SendDataListFragment,FRAGMENT_FLAG_NAME)
    		.commitAllowingStateLoss();
    		
    		currentFragment = frament_SendDataListFragment;
    	}
    }
    
    /**
     * Opens the version screen with the same skip-if-current rule and slide animations.
     */
    private void GoTo_AboutAppVersion(){
    	myTempClass.SetLog(TAG, "\u663e\u793a\u5173\u4e8e\u7248\u672c\u53f7\u754c\u9762");
    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("AboutVersionFragment")){
    		myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8AboutVersionFragment,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    	}else{
    		AboutVersionFragment frament_about  = new AboutVersionFragment();
    		getFragmentManager().beginTransaction()
    		.setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
    		.replace(R.id.flt_contaniner, frament_about,FRAGMENT_FLAG_NAME)
    		.commitAllowingStateLoss();
    		
    		currentFragment = frament_about;
    	}
    }
    
    /**
     * Opens device management; the handler's list-ok case later calls ShuaXin on this fragment
     * when it is current.
     */
    private void GoTo_SettingDeviceInfoFragment(){
    	myTempClass.SetLog(TAG, "\u663e\u793a\u8bbe\u7f6e\u76f8\u518c\u4fe1\u606f\u754c\u9762");
    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("SettingDeviceInfoFragment")){
    		myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8SettingDeviceInfoFragment,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    	}else{
    		SettingDeviceInfoFragment frament_SettingDeviceInfoFragment  = new SettingDeviceInfoFragment();
    		getFragmentManager().beginTransaction()
    		.setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
    		.replace(R.id.flt_contaniner, frament_SettingDeviceInfoFragment,FRAGMENT_FLAG_NAME)
    		.commitAllowingStateLoss();
    		
    		currentFragment = frament_SettingDeviceInfoFragment;
    	}
    }
    
    /**
     * Opens the user-info screen; the nickname-ok case calls update() on it when it is current.
     */
    private void GoTo_SettingUserInfoFragment(){
    	myTempClass.SetLog(TAG, "\u663e\u793a\u8bbe\u7f6e\u7528\u6237\u4fe1\u606f\u754c\u9762");
    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("SettingUserInfoFragment")){
    		myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8SettingUserInfoFragment,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    	}else{
    		SettingUserInfoFragment frament_SettingUserInfoFragment  = new SettingUserInfoFragment();
    		getFragmentManager().beginTransaction()
    		.setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
    		.replace(R.id.flt_contaniner, frament_SettingUserInfoFragment,FRAGMENT_FLAG_NAME)
    		.commitAllowingStateLoss();
    		
    		currentFragment = frament_SettingUserInfoFragment;
    	}
    }
    
    /**
     * Unlike the other screens this one is swapped in without custom animations. Afterwards the
     * cached device list is reloaded, and any exception (for example a null db) is ignored.
     */
    private void GoTo_SettingFragment(){
    	myTempClass.SetLog(TAG, "\u663e\u793a\u8bbe\u7f6e\u754c\u9762");
    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("SettingFragment")){
    		myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8SettingFragment,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    	}else{
    		SettingFragment frament_SettingFragment  = new SettingFragment();
    		getFragmentManager().beginTransaction().replace(R.id.flt_contaniner, frament_SettingFragment,FRAGMENT_FLAG_NAME).commitAllowingStateLoss();
    		
    		currentFragment = frament_SettingFragment;
    		
    		try {
    			MyApplication.DB_PhotoDeviceList = MyApplication.db.queryAllData_To_DeviceInfo();
    		} catch (Exception e) {
    		}
    	}
    }

    /**
     * Opens device selection for sending; flowOutToPay and CloseUploadPrgressDialog reset its
     * sending flag.
     */
    private void GoTo_SendMovePhotoDeviceList(){
    	myTempClass.SetLog(TAG, "\u663e\u793a\u76f8\u6846\u9009\u62e9\u754c\u9762\u754c\u9762");
    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("SendMovePhotosFragment")){
    		myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8SendMovePhotosFragment,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    	}else{
    		SendMovePhotosFragment frament_SendMovePhotosFragment  = new SendMovePhotosFragment();
    		getFragmentManager().beginTransaction()
    		.setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
    		.replace(R.id.flt_contaniner, frament_SendMovePhotosFragment,FRAGMENT_FLAG_NAME)
    		.commitAllowingStateLoss();
    		
    		currentFragment = frament_SendMovePhotosFragment;
    	}
    }
    
    
    /**
     * The album opens only when storage permissions are already granted; otherwise
     * getOtherPermissions asks with code 101 and nothing is shown on this call.
     */
    private void GoTo_PhotoGridView(){
    	myTempClass.SetLog(TAG, "\u663e\u793a\u76f8\u518c\u754c\u9762");
    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("PhotoGridViewFragment")){
    		myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8PhotoGridViewFragment,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    	}else{
    		if(getOtherPermissions()){
    			PhotoGridViewFragment frament_GridViewFragment  = new PhotoGridViewFragment();
    			getFragmentManager().beginTransaction()
    	    	.setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
    			.replace(R.id.flt_contaniner, frament_GridViewFragment,FRAGMENT_FLAG_NAME)
    			.commitAllowingStateLoss();
    	    
    			currentFragment = frament_GridViewFragment;
    	    
    			// The device list request passes no handler, so no result message reaches this
    			// activity from it. The cached list is reloaded from the database right after.
    			MyApplication.GetPhotoDevice(ctx, null);
       
    			try {
    				MyApplication.DB_PhotoDeviceList = MyApplication.db.queryAllData_To_DeviceInfo();
    			} catch (Exception e) {
    			}
    		}
    	}
    }

    
    /**
     * getFirstRun() returning false means the guide has not finished yet, so it is launched for a
     * result; otherwise the login or main choice is made at once without writing the flag.
     */
    private void GoTo_GuideActivity(){
    	if(!mySharedPreferences.getFirstRun()){
	    	Intent it =new Intent();
	    	it.setClass(MainActivity.this,GuideFragment.class);
	    	startActivityForResult(it, MyApplication.RequestCode_Guide);
    	}else{
    		GuidePage_Finish_Set(false);
    	}
    }
    
    
    /**
     * Lets fragments and helpers send what-codes into the activity's single handler.
     */
    public Handler getUI_Handler(){
    	return UI_Page_handler;
    }
    
    /**
     * 显示欢迎界面
     */
    private void GoTo_WelComeFragment(){
    	 
    	 myTempClass.SetLog(TAG, "\u542f\u52a8\u6b22\u8fce\u754c\u9762");
    	 
         // The welcome fragment is shown unconditionally, with no skip-if-current check, since it
         // is used only from onCreate.
         WelcomeFragment frament_wel = new WelcomeFragment();
         getFragmentManager().beginTransaction()
         .setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
         .replace(R.id.flt_contaniner, frament_wel,FRAGMENT_FLAG_NAME)
         .commitAllowingStateLoss();
         
         currentFragment = frament_wel;   
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	myTempClass.SetLog(TAG,  "onActivityResult----requestCode="+requestCode);
		myTempClass.SetLog(TAG,  "onActivityResult----resultCode="+resultCode);
    	// Only an OK result from the guide records first-run completion; any other result closes
    	// the whole activity.
    	if(requestCode == MyApplication.RequestCode_Guide){
    		//引导链接处理
    		if(resultCode == RESULT_OK){
				myTempClass.SetLog(TAG, "\u5f15\u5bfc\u5b8c\u6210");
				//标示显示完成
				GuidePage_Finish_Set(true);
				
    		}else{
				myTempClass.SetLog(TAG, "\u5f15\u5bfc\u975e\u6b63\u5e38\u9000\u51fa....\u9000\u51fa\u7a0b\u5e8f..");
    			finish();
    		}
    	}else if(requestCode == MyApplication.RequestCode_AddDevice){
    		//相框扫描添加处理
    		if (resultCode==Activity.RESULT_OK && currentFragment != null && 
					currentFragment.getClass().getName().endsWith("AddDeviceFragment")) {
				// The scanned device number arrives in the "result" extra, with an empty default.
				// It is bound only while the add-device screen is current, and the remark dialog
				// is requested.
				String photo_id = data.getExtras().getString("result","");
				Log.i(TAG, "photo_id="+photo_id);
				SyncPhotoDevice(photo_id,true);
				
    		}
    	}else if(requestCode == MyApplication.RequestCode_Camera){
    		myTempClass.SetLog(TAG,  "\u76f8\u673a\u8fd4\u56de");
    		// A camera activity that returns no intent goes back to the main screen. An OK result
    		// opens the album, and any other result also returns to main.
    		if(data == null){
    			GoTo_MainActivity();
    			return;
    		}
    		else{
    			if (resultCode==Activity.RESULT_OK){
    				//result=='ok',回到相册显示
    				GoTo_PhotoGridView();
    									
    			}else{
    				//返回主界面
    				GoTo_MainActivity();
    			}
    		}
    	}
    	
    	else if(requestCode == 69){
    		myTempClass.SetLog(TAG,  "\u56fe\u7247\u7f16\u8f91\u8fd4\u56de");
    		// For request code 69 only an OK result while the album is current does anything; the
    		// album fragment then sends the edited photo itself.
    		if (resultCode==Activity.RESULT_OK && currentFragment != null && 
					currentFragment.getClass().getName().endsWith("PhotoGridViewFragment")) {
    			((PhotoGridViewFragment) currentFragment).SendPhotoByEdit();
    			
    		}
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * IsWriteFirstRun is true only after the guide returns OK. The screen chosen next depends on
     * the saved sign-in flag and on the in-memory token. For example, a user who signed in before
     * but whose LOGIN_TOKEN is null or empty is sent to sign-in, not to main.
     */
    public void GuidePage_Finish_Set(boolean IsWriteFirstRun){
    	
    	//是否为第一次显示
    	if(IsWriteFirstRun)
    		mySharedPreferences.setFirstRun(true);
    	
    	//上一次是否登录成功
    	if(!mySharedPreferences.getSignIn()){
    		GoTo_LoginSignIn();
    	}else{
    		//判断令牌是否有效
    		if(MyApplication.LOGIN_TOKEN != null && MyApplication.LOGIN_TOKEN.length()>= 1 ){
    			GoTo_MainActivity();
    		}else{
    			GoTo_LoginSignIn();
    		}
    	}
    }
    
    
    /**
     * 显示主界面
     */
    private void GoTo_MainActivity(){
    	// The main screen is the fallback for most flows (upload end, back key, remark dialog), so
    	// the skip-if-current check keeps repeated calls from rebuilding it.
    	myTempClass.SetLog(TAG, "\u663e\u793a\u4e3b\u754c\u9762");
    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("MainFragment")){
    		myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8MainFragment,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    	}else{
    		// Asks the VM for a collection before the main fragment is built; the VM may ignore
    		// the request.
    		System.gc();
    		MainFragment frament_MainFragment  = new MainFragment();
    		getFragmentManager().beginTransaction()
    		.setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
    		.replace(R.id.flt_contaniner, frament_MainFragment,FRAGMENT_FLAG_NAME)
    		.commitAllowingStateLoss();
   
    		currentFragment = frament_MainFragment;
    	}
    }
    
    /**
     * Public variant with no log and no slide animation, for callers outside this class.
     */
    public void GoTo_MainActivity_02(){
    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("MainFragment")){
    		
    	}else{
    		System.gc();
    		MainFragment frament_MainFragment  = new MainFragment();
    		getFragmentManager().beginTransaction().replace(R.id.flt_contaniner, frament_MainFragment,FRAGMENT_FLAG_NAME).commitAllowingStateLoss();
    		currentFragment = frament_MainFragment;
    	}
    }
    
    /**
     * 跳转到登入界面
     */
    private void GoTo_LoginSignIn(){
    	// Returns early when sign-in is already current, so repeated failure or token checks do
    	// not restart the fragment.
    	if(currentFragment != null ){
        	myTempClass.SetLog(TAG, "\u663e\u793a\u767b\u9646\u754c\u9762----"+currentFragment.getClass().getName());
        	if(currentFragment.getClass().getName().endsWith("LoginFragment_SignIn")){
        		myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8LoginFragment_SignIn,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
        		return;
        	}
        }
		LoginFragment_SignIn frament_signin = new LoginFragment_SignIn();
        getFragmentManager().beginTransaction()
        .setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
        .replace(R.id.flt_contaniner, frament_signin,FRAGMENT_FLAG_NAME)
        .commitAllowingStateLoss();
        currentFragment = frament_signin;
    }
    /**
     * 跳转到忘记密码
     */
    private void GoTo_LoginForgetPassword(){
    	// Same guard for the forgot-password screen: an existing instance is kept as it is.
    	if(currentFragment != null ){
    		myTempClass.SetLog(TAG, "\u663e\u793a\u5fd8\u8bb0\u5bc6\u7801\u754c\u9762----"+currentFragment.getClass().getName());
    		if(currentFragment.getClass().getName().endsWith("LoginFragment_ForgetPassword")){
    			myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8LoginFragment_ForgetPassword,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    			return;
    		}
    	}
        LoginFragment_ForgetPassword frament_forgetpassword = new LoginFragment_ForgetPassword();
        getFragmentManager().beginTransaction()
        .setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
        .replace(R.id.flt_contaniner, frament_forgetpassword,FRAGMENT_FLAG_NAME)
        .commitAllowingStateLoss();
        currentFragment = frament_forgetpassword;
    }
    
    /**
     * Public wrapper so code holding this activity can close it.
     */
    public void SetFinish(){
    	finish();
    }
    
    /**
     * 跳转到新建用户
     */
    private void GoTo_LoginCreateNewUser(){
    	// Same guard for the create-user screen.
    	if(currentFragment != null ){
    		myTempClass.SetLog(TAG, "\u663e\u793a\u65b0\u5efa\u7528\u6237\u754c\u9762----"+currentFragment.getClass().getName());
    		if(currentFragment.getClass().getName().endsWith("LoginFragment_CreateNewUser")){
    			myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8LoginFragment_CreateNewUser,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    			return;
    		}
    	}
    	
    	LoginFragment_CreateNewUser frament_CreateNewUser = new LoginFragment_CreateNewUser();
        getFragmentManager().beginTransaction()
        .setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
        .replace(R.id.flt_contaniner, frament_CreateNewUser,FRAGMENT_FLAG_NAME)
        .commitAllowingStateLoss();
        currentFragment = frament_CreateNewUser;
    }
    
    
    /**
     * 登录成功后保存登录信息
     * 写入xml文件，供下次启动直接写入
     *
     */
    private void SaveUserInfo(){
    	// Stores the name and password from MyApplication together with the sign-in flag that
    	// GuidePage_Finish_Set checks on the next start.
    	mySharedPreferences.setUserName(MyApplication.UserName);
    	mySharedPreferences.setPassWord(MyApplication.UserPassWord);
    	mySharedPreferences.setSignIn(true);
    }
    
    /**
     * 绑定相框
     */
    
    private void GoTo_Register_device(){
    	
    	// Same guard for the add-device screen; onActivityResult accepts scan results only while
    	// this screen is current.
    	if(currentFragment != null ){
    		myTempClass.SetLog(TAG, "\u663e\u793a\u7ed1\u5b9a\u76f8\u6846\u754c\u9762----"+currentFragment.getClass().getName());
    		if(currentFragment.getClass().getName().endsWith("AddDeviceFragment")){
    			myTempClass.SetLog(TAG, "\u5df2\u7ecf\u542f\u52a8AddDeviceFragment,\u5c31\u4e0d\u518d\u663e\u793a\u4e86");
    			return;
    		}
    	}
    	
    	AddDeviceFragment frament_AddDeviceFragment = new AddDeviceFragment();
        getFragmentManager().beginTransaction()
        .setCustomAnimations(R.animator.push_right_in, R.animator.push_right_out,R.animator.push_left_in, R.animator.push_left_out)
        .replace(R.id.flt_contaniner, frament_AddDeviceFragment,FRAGMENT_FLAG_NAME)
        .commitAllowingStateLoss();
        currentFragment = frament_AddDeviceFragment;
    }
    
    
    
    /**
     * 新建绑定相加相框---手工输入
     */

    public void CreateEditAddFramePhotoDialog() {
		/* 自定义对话框UI */
		View dialogview = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.newfile_dialog, null);
		/* 自定义对话框创建 */
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,
				R.style.CustomDialog_updown);
		/* 设置对话框的标题 */
		builder.setTitle(getText(R.string.dialog_add_frame_photo_title));
		/* 设置对话框显示的view对象 */
		builder.setView(dialogview);
		/* 为对话框设置一个确定按钮 */
		final OnClickListener confirm = new OnClickListener() {
					// Reads the typed device number and trims it. An empty value returns without
					// cancel(), and the re-set button handler below keeps the dialog open.
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/* 取得EditText文件名编辑框的输入字符串 */
						String sreatchStr = ((EditText) dialogview
								.findViewById(R.id.newfile_name_input))
								.getText().toString().trim();
						// After trim() a blank entry equals the empty string; any other entry is
						// bound with the remark dialog requested.
						if (sreatchStr == null || sreatchStr.trim().equals(""))
							return;
						else {
							// 绑定相框
							SyncPhotoDevice(sreatchStr, true);
							// 关闭对话框
							arg0.cancel();
						}
					}
				};
		// Kept as a named listener so the replacement button handler can call the same logic.
		builder.setPositiveButton(R.string.dialog_add_frame_photo_confirm, confirm);

		builder.setNegativeButton(R.string.login_button_close,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				});
		// show() is needed before getButton returns the real button that can be rebound.
		final AlertDialog dialog = builder.show();
		// A positive button closes its dialog after the listener; re-set so that only the listener's
		// cancel() closes it and an empty number keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the dialog and BUTTON_POSITIVE, so the shared listener behaves as if the
				// default button had been clicked.
				confirm.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
	}
    /**
     * 发送原始文件
     * @param descriptions  文件备注
     * @param uniqueNums    文件酷标识
     */
    public void SendPhotoToFrameDevice_01(List<String> descriptions,List<String> uniqueNums,String photos){
    	// Kept in fields because the upload itself starts later, from a handler message, where
    	// startUpload passes them to UploadUtil.
    	descriptions_json= descriptions;
		uniqueNums_json= uniqueNums;
		
		// MyApplication.upLoadFileList must already hold the files; its size sets the number of
		// progress rows. OSS setup then starts.
		CreateUploadPrgressDialog(MyApplication.upLoadFileList.size());
		Init_OSS();
	}
		
	/**
	 * Builds an OSS client and signals 01_ok, which starts the transfer. It returns early if the
	 * upload was stopped, and reuses the current client while an earlier token fetch has not yet
	 * released OssFinish.
	 */
	private void Init_OSS(){
		
		myTempClass.SetLog(TAG, "\u5f00\u59cb\u6ce8\u518c\u963f\u91cc\u63a5\u53e3");
		if(MyApplication.IsStopUpload){
			myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c");
			return;
		}
		
		// While OssFinish is false no new client is built. The 01_ok message then carries the
		// existing Oss_id, so the upload continues on the current client.
		if(!OssFinish){
			myTempClass.SetLog(TAG, "\u963f\u91cc\u63a5\u53e3\u8fd8\u6ca1\u7ed3\u675f\uff0c\u4e0d\u7528\u518d\u5f00\u4e86");
			if(UI_Page_handler!= null)
				UI_Page_handler.sendEmptyMessage(MyApplication.Action_SendPhotoToFrameDevice_01_ok);
			return;
		}
        // The OSS SDK calls getFederationToken whenever it needs credentials, so this network
        // fetch runs off the UI thread at request time, not here.
        OSSCredentialProvider credetialProvider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                	
                	myTempClass.SetLog(TAG, "OSSFederationToken getFederationToken()");
                	
                	// Marks a fetch as in progress; only finalize of this provider sets the flag
                	// back.
                	OssFinish =false;
                	
                	
                    // The JSON reply must contain AccessKeyId, AccessKeySecret, SecurityToken and
                    // Expiration; a missing key throws and falls into the error path.
                    URL stsUrl = new URL(HttpUtil.Http_GetToAccessKey);
                    HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
                    String jsonText = IOUtils.readStreamAsString(conn.getInputStream(),"utf-8");
                    myTempClass.SetLog(TAG, "jsonText.length()=="+jsonText.length());
                    // 把JSON文本解析为JSON对象
                    
                    JSONObject jsonObjs = new JSONObject(jsonText);
                    String ak = jsonObjs.getString("AccessKeyId");
                    String sk = jsonObjs.getString("AccessKeySecret");
                    String token = jsonObjs.getString("SecurityToken");
                    String expiration = jsonObjs.getString("Expiration");
                    return new OSSFederationToken(ak, sk, token, expiration);
                } catch (Exception e) {
                    // 如果是业务相关的错误在这边处理。
                    e.printStackTrace();
                    myTempClass.SetLog(TAG, "OSSFederationToken getFederationToken()----return null");
                    // Removing pending error messages first means repeated failing fetches leave a
                    // single error in the queue. null is then returned to the SDK.
                    if(UI_Page_handler!= null){
                         UI_Page_handler.removeMessages(MyApplication.Action_SendPhotoToFrameDevice_error);
                         UI_Page_handler.sendEmptyMessage(MyApplication.Action_SendPhotoToFrameDevice_error);
                    }
                }
                return null;
            }
            
            // Runs only when the collector reclaims this provider, so when OssFinish becomes true
            // again depends on garbage collection, not on the fetch ending.
            @Override
            protected void finalize() throws Throwable {
            	myTempClass.SetLog(TAG, "OSSFederationToken finalize()()");
            	
            	OssFinish=true;
            	
            	super.finalize();
            }
        };
        
        myTempClass.SetLog(TAG, "\u5f00\u59cb\u6ce8\u518c\u963f\u91cc\u63a5\u53e3----2");
        final String testEndpoint = "http://oss-cn-shenzhen.aliyuncs.com";
        
        String endpoint;
		// A configured endpoint is used only when it is longer than two characters; otherwise the
		// built-in endpoint constant is used.
		if (MyApplication.Endpoint != null
				&& MyApplication.Endpoint.length() > 2) {
			endpoint = MyApplication.Endpoint;
		} else {
			endpoint = testEndpoint;
		}
		
		myTempClass.SetLog(TAG, "endpoint======" + endpoint);

        ClientConfiguration conf = new ClientConfiguration();
        
        // Thirty-second connect and socket timeouts, up to six requests at once, and up to three
        // retries for each failed request.
        conf.setConnectionTimeout(30 * 1000); // 连接超时
        conf.setSocketTimeout(30 * 1000); // socket超时
        conf.setMaxConcurrentRequest(6); // 最大并发请求数
        conf.setMaxErrorRetry(3); // 失败后最大重试次数
        // oss为全局变量，endpoint是一个OSS区域地址
        oss = new OSSClient(getApplicationContext(), endpoint, credetialProvider,conf);
        // Records the new client's identity; any later call carrying a different id is rejected in
        // SendPhotoToFrameDevice_02.
        Oss_id = oss.hashCode();
        myTempClass.SetLog(TAG, "OSSClient\u521d\u59cb\u5b8c\u6210="+Oss_id);
        // Checked again after the client is built, so a stop issued during setup does not start a
        // transfer.
        if(MyApplication.IsStopUpload){
			myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c");
		}else{
	        if(UI_Page_handler!= null)
				UI_Page_handler.sendEmptyMessage(MyApplication.Action_SendPhotoToFrameDevice_01_ok);
		}
        
    }
	public void SendPhotoToFrameDevice_02(int oss_id){
		
		myTempClass.SetLog(TAG, "\u5f00\u59cb\u4e0a\u4f20");
		
		if(MyApplication.IsStopUpload){
			myTempClass.SetLog(TAG, "\u5df2\u53d6\u6d88\u4e0a\u4f20\uff0c\u4e0d\u518d\u6267\u884c---\u4e0a\u4f20\u7ebf\u7a0b\u91cc\u7ed3\u675f");
			return;
		}
		
		// Both checks must pass: the caller's id must equal the static id, and that id must still
		// be the current client's hash. The handler always passes the static id, so in practice
		// this catches a client replaced since the last setup.
		if(oss_id != Oss_id || Oss_id != oss.hashCode() ){
			myTempClass.SetLog(TAG, "oss id error!!!!!");
			return;
		}
		
		final String testBucket = "yiguosouthchina";
		String BUCKETNAME =testBucket;
		// A configured bucket name is used only when it is longer than one character; otherwise
		// the built-in bucket name is used.
		if (MyApplication.BUCKETNAME != null
				&& MyApplication.BUCKETNAME.length() > 1) {
			BUCKETNAME = MyApplication.BUCKETNAME;
		}
		
		myTempClass.SetLog(TAG, "BUCKETNAME=" + BUCKETNAME);

		startUpload(BUCKETNAME, oss_id);
	}
	/**
	 * 开始上传
	 */
	public void startUpload(String BUCKETNAME, int oss_id) {
		// Marks the upload as running and clears the user-stop flag, so a failure from now on is
		// reported as a network error.
		isRunning = true;
		isClickCloseUpload = false;
		// A new UploadUtil is created for every call, with the lists stored by
		// SendPhotoToFrameDevice_01, and the listener must be attached before submitAll.
		mUploadUtil = new UploadUtil(MainActivity.this, oss,
				BUCKETNAME, oss_id, descriptions_json, uniqueNums_json);
		initUploadUtilListener();
		mUploadUtil.submitAll();// 开始上传
	}

	
	public void ExitUserLogin(){
		// Sends a logout request; the response is only logged and errors are ignored, so nothing
		// on screen depends on it.
		String HttpUrl = HttpUtil.ServerHttp+HttpUtil.Http_ExitUserLogin;
		
		// The body is a single form field, key, whose value is a JSON-like object in single
		// quotes.
		String data ="key={'uniqueId':'"+MyApplication.UNIQUE_ID+"', 'loginToken':'"+MyApplication.LOGIN_TOKEN+"'}";
		HttpUtil.sendHttpRequest(ctx, HttpUrl, "POST",data,new HttpCallbackListener(){
            @Override
            public void onFinish(String response) {
            	myTempClass.SetLog(TAG, "ExitUserLogin="+response);
            }

            @Override
            public void onError(Exception e) {
            }
        });
	}
	
	
	
	/**
     * 修改昵称对话框
     */
    
	public void CreateEditNiceDialog() {
		/* 自定义对话框UI */
		View dialogview = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.newname_dialog, null);
		/* 自定义对话框创建 */
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,
				R.style.CustomDialog_updown);
		/* 设置对话框的标题 */
		builder.setTitle(getText(R.string.dialog_title_change_nicname));
		/* 设置对话框显示的view对象 */
		builder.setView(dialogview);
		/* 为对话框设置一个确定按钮 */
		builder.setPositiveButton(R.string.dialog_add_frame_photo_confirm,
				new OnClickListener() {
					// Empty input returns without closing, but this builder's positive button is
					// not rebound, so the framework still closes the dialog after the click.
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/* 取得EditText文件名编辑框的输入字符串 */
						String sreatchStr = ((EditText) dialogview
								.findViewById(R.id.newfile_name_input))
								.getText().toString().trim();
						// A valid name goes to the server, the keyboard is closed, and the dialog
						// is cancelled; the result returns later as a handler message.
						if (sreatchStr == null || sreatchStr.trim().equals(""))
							return;
						else {
							// 向服务器修改昵称
							EditUserNiceName(sreatchStr);
							//关闭键盘
				        	MyApplication.closeInputMethod(MainActivity.this);
							// 关闭对话框
							arg0.cancel();
						}
					}
				});

		// Closing also hides the keyboard so it does not stay up over the screen.
		builder.setNegativeButton(R.string.login_button_close,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
						//关闭键盘
			        	MyApplication.closeInputMethod(MainActivity.this);
					}
				});
		builder.show();
	}
    
	
	
	/**
	 * Each destroy of this activity sends the logout request before the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		ExitUserLogin();
		super.onDestroy();
	}



	/**
	 * 修改昵称
	 * @param nicename
	 */
	public void EditUserNiceName(final String nicename){
		// Builds the nickname request. The name is escaped with JSONObject.quote, so a name like
		// a"b is sent as "a\"b", and mobileType is always 0.
		String HttpUrl = HttpUtil.ServerHttp+HttpUtil.Http_EditNiceName;
	
		String data ="key={'uniqueId':'"+MyApplication.UNIQUE_ID+"', 'loginToken':'"+MyApplication.LOGIN_TOKEN+"', 'mobileType':'"+0+"', 'name':"+JSONObject.quote(nicename)+"}";
		myTempClass.SetLog(TAG, "EditUserNiceName name="+nicename);
		
		HttpUtil.sendHttpRequest(ctx, HttpUrl, "POST",data,new HttpCallbackListener(){
            @Override
            public void onFinish(String response) {
            	myTempClass.SetLog(TAG, "EditUserNiceName___response="+response);
            	try {
            		JSONObject json = new JSONObject(response);
	            	// STATE is compared case-insensitively. Only on success does the in-memory
	            	// NickName change, before the OK message tells the user-info screen to
	            	// refresh.
	            	if (json.getString("STATE").equalsIgnoreCase("SUCCESS")) {
						
	            		MyApplication.NickName = nicename;
	            		//发送广播给上一级，通知 修改数据成功
	            		if(UI_Page_handler != null){
							UI_Page_handler.sendEmptyMessage(MyApplication.Action_Mes_Edit_NiceName_OK);
						}
						
					} else  {
						if(UI_Page_handler != null){
							// The server's EXCEPTION text is packed under "data", but the
							// nickname-error case shows only its fixed message.
							String EXCEPTION = json.getString("EXCEPTION");
							Message msg = UI_Page_handler.obtainMessage(MyApplication.Action_Mes_Edit_NiceName_error);
	    					Bundle b = new Bundle();
			  		    	b.putString("data", EXCEPTION);
			  		    	msg.setData(b);
			  		    	msg.sendToTarget();
						}
					}
				} catch (Exception e) {
					// A reply that is not JSON or lacks STATE is reported as the same nickname
					// error.
					if(UI_Page_handler != null){
						UI_Page_handler.sendEmptyMessage(MyApplication.Action_Mes_Edit_NiceName_error);
					}
				}
            }

            @Override
            public void onError(Exception e) {
                // A transport failure also becomes the nickname-error message.
                if(UI_Page_handler != null){
                	UI_Page_handler.sendEmptyMessage(MyApplication.Action_Mes_Edit_NiceName_error);
				}
            }
        });
	}
	
	
	
	/**
     * 修改密码对话框
     */
    
	public void CreateEditPassWordDialog() {
		/* 自定义对话框UI */
		View dialogview = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.editpassword_dialog, null);
		/* 自定义对话框创建 */
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,
				R.style.CustomDialog_updown);
		/* 设置对话框的标题 */
		builder.setTitle(getText(R.string.dialog_title_change_password));
		/* 设置对话框显示的view对象 */
		builder.setView(dialogview);
		/* 为对话框设置一个确定按钮 */
		builder.setPositiveButton(R.string.dialog_add_frame_photo_confirm,
				new OnClickListener() {
					// Both fields are trimmed before checking, so spaces only at the ends of a
					// password are not counted.
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/* 取得两个密码输入框的输入字符串 */
						String passwork_1 = ((EditText) dialogview
								.findViewById(R.id.ed_password_01))
								.getText().toString().trim();
						String passwork_2 = ((EditText) dialogview
								.findViewById(R.id.ed_password_02))
								.getText().toString().trim();
						// Checks run in order: first field blank, then second blank, then
						// mismatch, each with its own toast. Since the positive button is not
						// rebound, the dialog closes after any of them.
						if (passwork_1 == null || passwork_1.trim().equals(""))
							MyApplication.ShowToast(ctx,getText(R.string.login_user_password_not_null).toString() );
						else {
							if ( passwork_2 == null || passwork_2.trim().equals(""))
								MyApplication.ShowToast(ctx,getText(R.string.login_user_password_not_null).toString() );
							else{
								if (!passwork_1.equals(passwork_2))
									MyApplication.ShowToast(ctx,getText(R.string.login_user_password_check_error).toString() );
								else{
									// 修改密码
									EditUserPassWord(passwork_1);
	
									//关闭对话框
									arg0.cancel();
									//关闭键盘
									MyApplication.closeInputMethod(MainActivity.this);
								}
							}
						}
					}
				});

		builder.setNegativeButton(R.string.login_button_close,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Cancelling also hides the keyboard.
						arg0.cancel();
						//关闭键盘
			        	MyApplication.closeInputMethod(MainActivity.this);
					}
				});
		builder.show();
	}
    
	
	/**
	 * 修改密码
	 * @param newpassword
	 */
	public void EditUserPassWord(final String newpassword){
		// The old password sent is MyApplication.UserPassWord, the one saved at login or by the
		// last successful change; both passwords are escaped with JSONObject.quote.
		String HttpUrl = HttpUtil.ServerHttp+HttpUtil.Http_EditPassWord;
		
		String data ="key={'uniqueId':'"+MyApplication.UNIQUE_ID+"', 'loginToken':'"+MyApplication.LOGIN_TOKEN+
				"', 'oldPassword':"+JSONObject.quote(MyApplication.UserPassWord)+", 'newPassword':"+JSONObject.quote(newpassword)+"}";
		myTempClass.SetLog(TAG, "EditUserPassWord");
	
		HttpUtil.sendHttpRequest(ctx, HttpUrl, "POST",data,new HttpCallbackListener(){
            @Override
            public void onFinish(String response) {
            	myTempClass.SetLog(TAG, "EditUserPassWord___response="+response);
            	try {
            		JSONObject json = new JSONObject(response);
	            	if (json.getString("STATE").equalsIgnoreCase("SUCCESS")) {
						
	            		// On success the new password replaces the in-memory copy and the saved
	            		// preference, so the next change and the next launch use it.
	            		MyApplication.UserPassWord = newpassword;
	            		
	            		//保存登录成功的密码
    	            	mySharedPreferences.setPassWord(MyApplication.UserPassWord);
	            		
	            		if(UI_Page_handler != null){
							UI_Page_handler.sendEmptyMessage(MyApplication.Action_Mes_Edit_PassWord_OK);
						}
						
					} else  {
						if(UI_Page_handler != null){
							// As with the nickname, the server text travels under "data", but the
							// password-error case shows only its fixed message.
							String EXCEPTION = json.getString("EXCEPTION");
							Message msg = UI_Page_handler.obtainMessage(MyApplication.Action_Mes_Edit_PassWord_Error);
	    					Bundle b = new Bundle();
			  		    	b.putString("data", EXCEPTION);
			  		    	msg.setData(b);
			  		    	msg.sendToTarget();
						}
					}
				} catch (Exception e) {
					// Parse failures and transport errors both become the password-error message.
					if(UI_Page_handler != null){
						UI_Page_handler.sendEmptyMessage(MyApplication.Action_Mes_Edit_PassWord_Error);
					}
				}
            }

            @Override
            public void onError(Exception e) {
                if(UI_Page_handler != null){
                	UI_Page_handler.sendEmptyMessage(MyApplication.Action_Mes_Edit_PassWord_Error);
				}
            }
        });
	}
	
	/**
     * 动态获取权限，Android 6.0 新特性，一些保护权限，除了要在AndroidMainifest中声明权限，还要使用如下代码动态获取
     */
    public boolean getPermissions(boolean IsMxin,int resCord) {
        // Returns true when the API level is below 23 or storage, audio and camera are all
        // granted. Otherwise it asks for all three and returns false, and the caller must wait for
        // onRequestPermissionsResult.
        boolean ishos = true;
    		if(Build.VERSION.SDK_INT >= 23) {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=PackageManager.PERMISSION_GRANTED){
                	// The request code tells the result handler what to open on success: IsMxin
                	// true gives 100 (camera), resCord 0 gives 102 (code scanner), any other
                	// resCord gives 103 (camera).
                	if(IsMxin){
                		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, GET_PERMISSION_REQUEST);
                	}else{
                		if(resCord==0){
                			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, GET_PERMISSION_REQUEST_02);
                		}else{
                			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, GET_PERMISSION_REQUEST_03);
                		}
                	}
                    ishos = false;
                }
            }
        return ishos;
    }
    
    public boolean getOtherPermissions() {
    	// Same pattern for storage read and write only, with request code 101.
    	// onRequestPermissionsResult acts only on codes 100, 102 and 103, so a grant here opens
    	// nothing by itself.
    	boolean ishos = true;
		if(Build.VERSION.SDK_INT >= 23) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, GET_PERMISSION_OTHERREQUEST);
                ishos = false;
            }
        }
		return ishos;
    	
    }
    
    /**
     * Request codes that link each permission request to its follow-up action in
     * onRequestPermissionsResult.
     */
    private final int GET_PERMISSION_REQUEST = 100; //权限请求码
    private final int GET_PERMISSION_OTHERREQUEST = 101; //权限请求码
    private final int GET_PERMISSION_REQUEST_02 = 102; //权限请求码
    private final int GET_PERMISSION_REQUEST_03 = 103; //权限请求码
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Counts denied permissions among write storage, record audio and camera, read in the
        // order they were requested, and opens the follow-up activity only when none was denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == GET_PERMISSION_REQUEST || requestCode == GET_PERMISSION_REQUEST_02 || requestCode == GET_PERMISSION_REQUEST_03) {
            int size = 0;
            if (grantResults.length >= 1) {
                int writeResult = grantResults[0];
                //读写内存权限
                boolean writeGranted = writeResult == PackageManager.PERMISSION_GRANTED;//读写内存权限
                if (!writeGranted) {
                    size++;
                }
                //录音权限
                int recordPermissionResult = grantResults[1];
                boolean recordPermissionGranted = recordPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!recordPermissionGranted) {
                    size++;
                }
                //相机权限
                int cameraPermissionResult = grantResults[2];
                boolean cameraPermissionGranted = cameraPermissionResult == PackageManager.PERMISSION_GRANTED;
                if (!cameraPermissionGranted) {
                    size++;
                }
                // For example, storage and audio granted but camera denied gives size 1, so the
                // permission toast appears and nothing opens.
                if (size == 0) {
                    if(requestCode == GET_PERMISSION_REQUEST){
                    	//发送消息到拍照
                        startActivityForResult(new Intent(MainActivity.this, CameraActivity.class), MyApplication.RequestCode_Camera);
                    }else if(requestCode == GET_PERMISSION_REQUEST_02){
                    	// Code 102 came from a request with resCord 0 and leads to the scanner;
                    	// its result returns with RequestCode_AddDevice.
                    	Intent it =new Intent(MainActivity.this,CaptureActivity.class);
                	    startActivityForResult(it, MyApplication.RequestCode_AddDevice); 
                    }else if(requestCode == GET_PERMISSION_REQUEST_03){
                    	//发送消息到拍照
                        startActivityForResult(new Intent(MainActivity.this, CameraActivity.class), MyApplication.RequestCode_Camera);
                    }
                } else {
                    // Permission Denied
                	MyApplication.ShowToast(ctx, getText(R.string.permissions_toast).toString() );
                }
            }
        }
    }
    
    /**
     * Time of the last "press again to exit" hint, in milliseconds since the epoch.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// On the main screen, or when no user id is set, the first back press shows a hint and is
    	// consumed. A second press within 3500 ms falls through to the default handling. Example:
    	// hint at t=0, press at t=2000, 2000 > 3500 is false, so super.onKeyDown handles it. On
    	// any other screen back returns to the main screen.
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
    		//不是主界面且已有用户标识时直接返回主界面
    		if(currentFragment.getClass().getName().endsWith("MainFragment") || 
    		  (MyApplication.UNIQUE_ID == null || MyApplication.UNIQUE_ID.isEmpty())){
	    		if((System.currentTimeMillis() - exitTime) > 3500){
	    			MyApplication.ShowToast(ctx, getString(R.string.close_hint).toString() );
				    exitTime = System.currentTimeMillis();
				    return true;
	    		}
    		}else{
    			//直接返回主界面
    			GoTo_MainActivity();
    			return true;
    		}
    	}
    		
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Set by SyncPhotoDevice and read or cleared in the list-ok, list-error and bind-error cases.
     * It carries the add-device flow across several handler messages.
     */
    private boolean IsShowCreateEditRemarkDialog = false;
    /**
     * 获取相框后---更新备注名---新建或重命名对话框
     * 
     */
    
    public void CreateEditRemarkDialog() {
    	/* 自定义对话框UI */
		View dialogview = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.newname_dialog, null);
		/* 自定义对话框创建 */
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,
				R.style.CustomDialog_updown);
		/* 设置对话框的标题 */
		builder.setTitle(getText(R.string.dialog_title_change_framename));
		/* 设置对话框显示的view对象 */
		builder.setView(dialogview);
		// The layout is the nickname dialog's; only its heading text is changed for device naming.
		TextView title_view = (TextView) dialogview
				.findViewById(R.id.TextView_search_Title);
		title_view.setText(getText(R.string.settting_change_framename));
		/* 为对话框设置一个确定按钮 */
		builder.setPositiveButton(R.string.dialog_add_frame_photo_confirm,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						/* 取得EditText文件名编辑框的输入字符串 */
						String sreatchStr = ((EditText) dialogview
								.findViewById(R.id.newfile_name_input))
								.getText().toString().trim();
						// A non-blank name is written to the local database only when the cached
						// list holds a device whose uniqueNum equals AddFragePhotoDeviceNum,
						// ignoring case. Either way the dialog closes and the main screen follows.
						if (sreatchStr != null && !sreatchStr.trim().equals("")) {
							// 点击确定，修改相框备注名
							//判断相框是否存在
							for (int i = 0; i < MyApplication.DB_PhotoDeviceList.length; i++) {
								if(MyApplication.DB_PhotoDeviceList[i].uniqueNum.equalsIgnoreCase(MyApplication.AddFragePhotoDeviceNum)){
									//本地数据库将数据存起来
									MyApplication.db.updateOneData_To_DeviceInfo(MyApplication.AddFragePhotoDeviceNum, sreatchStr);
									break;
								}
							}
						}
						// 关闭对话框
						arg0.cancel();
						
						//返回主界面
						GoTo_MainActivity();
						//关闭键盘
			        	MyApplication.closeInputMethod(MainActivity.this);
					}
				});

		builder.setNegativeButton(R.string.login_button_close,
				new OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Skipping the name still ends the bind flow on the main screen.
						arg0.cancel();
						
						// 返回主界面
						GoTo_MainActivity();
						//关闭键盘
			        	MyApplication.closeInputMethod(MainActivity.this);
			        	
					}
				});
		builder.show();
	}
       
    /**
     * The most recent update-check thread; UpdateAPK stops a running one before starting another.
     */
    Thread updateThread = null;
    /**
     * This value is sent to UI_Page_handler when an update may exist, and it matches the handler's
     * case 45678.
     */
    public final int updatedialog_magid = 45678;
    /**
     * Starts a background check that reads the server version only when a network is available,
     * and signals the UI thread if the read succeeded. Whether a dialog actually appears is
     * decided in checkToUpdate.
     */
    public void UpdateAPK(){
    	try { 
			if(updateThread != null && updateThread.isAlive()){
				updateThread.stop();//停掉上一个线程
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		updateThread = null;
    	
    	updateThread = new Thread(){
    		public void run() {
    			try {
	    			if(isNetworkAvailable(ctx)){
	    				if(getServerVersion()){
	    					//可以升级
	    					UI_Page_handler.sendEmptyMessage(updatedialog_magid);
	    				}
	    			}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		};
    	};
    	updateThread.start();
    }
    
    /**
     * Returns true only when an active network exists and reports that it is available; any
     * exception yields false.
     */
    private static boolean isNetworkAvailable(Context context) {  
        boolean bisConnFlag = false;  
        try {
        	ConnectivityManager conManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo netWorkInfo = conManager.getActiveNetworkInfo(); 
        	bisConnFlag = netWorkInfo != null && netWorkInfo.isAvailable();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return bisConnFlag;  
    }  
    
	/*检查升级*/
	private String downPath = "http://updates.example/app/MyUpdateRelease/raw/master/";
	/**
	 * File name appended to downPath to fetch the version JSON.
	 */
	private String appVersion = "version.json";
	/**
	 * Written by the update thread in getServerVersion and read on the UI thread by checkToUpdate
	 * after the handler message arrives.
	 */
	private int newVerCode = 0;
	private String newVerName = "";
	/**
	 * Shows the dialog only when the server code is strictly greater than the installed one. For
	 * example, server 12 and installed 11 shows it; equal codes, or the -1 left by a parse
	 * failure, do not.
	 */
	private void checkToUpdate() throws NameNotFoundException {
		int currentCode = CurrentVersion.getVerCode(this);
		if (newVerCode > currentCode) {
			showUpdateDialog();
		}
	}
	
	private void showUpdateDialog() throws NameNotFoundException {
		// The message is the found-version text followed by the server's version name and a
		// newline.
		StringBuffer sb = new StringBuffer();
		sb.append(getText(R.string.update_dailog_find_var));
		sb.append(newVerName);
		sb.append("\n");
		final Dialog dialog = new AlertDialog.Builder(this)
		.setTitle(getText(R.string.update_dailog_title))
		.setMessage(sb.toString())
		.setPositiveButton(getText(R.string.update_dailog_update), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressBar();
			}
		})
		.setNegativeButton(getText(R.string.update_dailog_close), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dialog.show();
	}

	private ProgressDialog pBar;

		
	public final static String appName = "PhotoFrame.apk";
	/**
	 * The spinner dialog is set up here and shown by downAppFile just before the download thread
	 * starts.
	 */
	protected void showProgressBar() {
		pBar = new ProgressDialog(this);
		pBar.setTitle(getText(R.string.update_dailog_title));
		pBar.setMessage(getText(R.string.update_dailog_locad));
		pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		downAppFile(downPath +appName);
	}
	/**
	 * Returns true only when the JSON is read and verCode parses as an integer. A parse failure
	 * inside leaves -1 and an empty name, so no update is offered.
	 */
	private boolean getServerVersion() {
		boolean IsServer = false;
		try {
			String newVerJSON = GetUpdateInfo.getUpdataVerJSON(downPath + appVersion);
			JSONObject obj = new JSONObject(newVerJSON);

			try {
				newVerCode = Integer.parseInt(obj.getString("verCode"));
				newVerName = obj.getString("verName");
				IsServer = true;
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				newVerCode = -1;
				newVerName = "";
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return IsServer;
	}
	
	/**
	 * Downloads the APK on a new thread into a fixed file in external storage, overwriting any
	 * earlier one, then passes it to the signature check before offering install.
	 */
	protected void downAppFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					@SuppressWarnings("unused")
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								appName);
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						// Copies in 1024-byte chunks until read returns 0 or -1.
						byte[] buf = new byte[1024];
						int ch = -1;
						while (true) {
							ch = is.read(buf);
							if (ch <= 0)
								break;
							fileOutputStream.write(buf, 0, ch);
						}
						is.close();
						fileOutputStream.close();
						// Only an archive whose package name and signatures match the installed
						// app is offered; any other is deleted and the spinner closed on the UI
						// thread.
						if (hasMatchingSignature(file)) {
							haveDownLoad();
						} else {
							file.delete();
							UI_Page_handler.post(new Runnable() {
								@Override
								public void run() {
									pBar.cancel();
								}
							});
						}
					} else {
						// A null stream raises a RuntimeException, which the IOException and
						// ClientProtocolException clauses below do not catch.
						throw new RuntimeException("isStream is null");
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					pBar.cancel();
				} catch (IOException e) {
					e.printStackTrace();
					pBar.cancel();
				}

			};
		}.start();
	}
	
	protected void haveDownLoad() {
		// Posted to the handler because dialogs must be shown on the UI thread, and the download
		// ends on a worker thread.
		UI_Page_handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				Dialog installDialog = new AlertDialog.Builder(MainActivity.this)
						.setTitle(getText(R.string.update_dailog_title))
						.setMessage(getText(R.string.update_dailog_finish))
						.setPositiveButton(getText(R.string.update_dailog_ok), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which){
								// The activity finishes right after launching the installer.
								installNewApk();
								finish();
							}
						})
						.setNegativeButton(getText(R.string.update_dailog_close), new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which){
								// Declining deletes the downloaded file, so the next update starts
								// a fresh download.
								File downLoadApk = new File(Environment.getExternalStorageDirectory(),appName);
							   	if(downLoadApk.exists()){ 
							   		downLoadApk.delete(); 
							   	} 
							}
						}).create();
				installDialog.show();
			}
		});
	}
	
   /**
    * The file is checked again at install time, because it sits in shared storage and may have
    * changed since the download was verified.
    */
   protected void installNewApk() {
	   	File apkFile = new File(Environment.getExternalStorageDirectory(),appName);
	   	if (!hasMatchingSignature(apkFile)) {
	   		apkFile.delete();
	   		return;
	   	}
	   	Intent intent = new Intent(Intent.ACTION_VIEW);
	   	intent.setDataAndType(Uri.fromFile(apkFile),
	     "application/vnd.android.package-archive");
	   	startActivity(intent);
	}

   /**
    * Matches only when the archive parses, both signature arrays are non-empty, the package names
    * are equal, and Arrays.equals finds the same signatures in the same order. Any exception also
    * yields false.
    */
   private boolean hasMatchingSignature(File apkFile) {
	   try {
		   PackageManager pm = getPackageManager();
		   PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		   PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
		   if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				   || installedInfo.signatures == null || installedInfo.signatures.length == 0) {
			   return false;
		   }
		   if (!getPackageName().equals(archiveInfo.packageName)) {
			   return false;
		   }
		   return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
	   } catch (Exception e) {
		   e.printStackTrace();
		   return false;
	   }
   }
   
   /**
    * Upload progress dialog, reused while it exists; CloseUploadPrgressDialog nulls it, so the
    * next upload builds a new one.
    */
   UploadProgressDialog p_dialog;
   /**
    * Network-error dialog, created once and shown again on later errors.
    */
   UploadNetworkErrorDialog pe_dialog;
   /**
    * An existing dialog is only reset with HideOtherLayout and shown again. A new one gets the
    * file count and the handler.
    */
   public void CreateUploadPrgressDialog(int updatesum) {
		if (p_dialog != null) {
			try {
				p_dialog.HideOtherLayout();
				p_dialog.show();
			} catch (Exception e) {
			}
		} else {
			try {
				p_dialog = new UploadProgressDialog(ctx, updatesum,UI_Page_handler);
				p_dialog.setTitle(getText(R.string.update_dailog_title));// 设置对话框标题
				// Back and outside taps cannot cancel the dialog, but a cancel() call still fires
				// the listener, which turns it into Action_UploadFile_stop.
				p_dialog.setCancelable(false);
				p_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						UI_Page_handler.sendEmptyMessage(MyApplication.Action_UploadFile_stop);
					}
				});
				
				p_dialog.show();
			} catch (Exception e) {
			}

		}
	}
   /**
    * Reuses the error dialog if it exists; its cancel listener does nothing.
    */
   public void createUpNetWorkErrorDialog() {
		if (pe_dialog != null) {
			pe_dialog.show();
		} else {
			pe_dialog = new UploadNetworkErrorDialog(ctx);
			pe_dialog.setTitle(getText(R.string.update_dailog_title));// 设置对话框标题
			pe_dialog.setCancelable(false);
			pe_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});

			pe_dialog.show();
		}
	}
   /**
    * Shuts down the running UploadUtil, dismisses and forgets the progress dialog, and re-enables
    * sending on the upload fragment that is showing. Dismiss errors are swallowed and the field is
    * still cleared.
    */
   public void CloseUploadPrgressDialog(){
	   if(mUploadUtil!=null){
		   isRunning = false;
		   mUploadUtil.shutDownNow();
	   }
	   if (p_dialog != null) {
		   try {
			   p_dialog.dismiss();
			   p_dialog = null;
		   } catch (Exception e) {
			   p_dialog = null;
		   }
	   }
	   if (currentFragment != null) {
			if (currentFragment.getClass().getName()
					.endsWith("SendMovePhotosFragment")) {
				((SendMovePhotosFragment)currentFragment).setIsSending(false);
				//设置发送按钮可点
			} else if (currentFragment.getClass().getName()
					.endsWith("PhotoGridViewFragment")) {
				((PhotoGridViewFragment)currentFragment).setIsSending(false);
			}
	   }
   }
   
   /**
    * 设置上传进度
    */
   public void SetDilaogProgress(int index_upload,long currentSize, long totalSize){
	   
	   // Each call carries the worker index, the bytes sent so far and the total bytes.
	   myTempClass.SetLog(TAG, "index_upload:"+index_upload+","+"currentSize:"+currentSize+","+"totalSize:"+totalSize);
	   // A zero total is skipped, so the dialog is updated only once a size is known.
	   if (p_dialog != null && totalSize != 0)
			p_dialog.SetProgressPos(index_upload, totalSize, currentSize);
   }
   
   /**
    * 错误显示
    */
   public void setErrorProgress(int errorID){
	   // The error mark is applied only while a progress dialog exists.
	   if (p_dialog != null)
		   p_dialog.SetErrorProgress(errorID);
   }
   /**
    * 停止更新
    */
   public void StopUploadProgressDialog(){
	   // The stop takes effect only if a progress dialog exists; IsStopUpload then makes every
	   // queued upload message return early.
	   if (p_dialog != null) {
		   //停止发送线程
		   MyApplication.IsStopUpload = true;
		   //关闭几个状态
		   CloseUploadPrgressDialog();
	   }
   }
   /**
    * 停止上传，弹出网络错误
    */
   public void StopUploadNetWorkErrorDialog(){
	   // The error dialog opens first, then the same stop-and-close steps run as for a user stop.
	   createUpNetWorkErrorDialog();
	   if (p_dialog != null) {
		   //停止发送线程
		   MyApplication.IsStopUpload = true;
		   //关闭几个状态
		   CloseUploadPrgressDialog();
	   }
   }
   
	/**
	 * A device counts as already bound when PhotoDeviceList holds the same uniqueNum, ignoring
	 * case, with state 1. In that case only a toast is shown; otherwise the remark-dialog flag is
	 * set and the bind request is sent with this handler.
	 */
	public void SyncPhotoDevice(String photo_id, boolean isShowRemarkDialog) {

		// 判断相框是否存在
		boolean flag = true;
		for (int i = 0; i < MyApplication.PhotoDeviceList.size(); i++) {
			if (photo_id
					.equalsIgnoreCase(MyApplication.PhotoDeviceList.get(i).uniqueNum)
					&& MyApplication.PhotoDeviceList.get(i).state ==1){
				flag = false;
				break;
			}
		}
		if (flag) {
			// 是否显示修改备注对话框
			IsShowCreateEditRemarkDialog = isShowRemarkDialog;
			MyApplication.AddFragePhoto(ctx, getUI_Handler(),
					photo_id, "HP Photo Frame");
		}else{
			MyApplication.ShowToast(ctx, getText(R.string.action_add_frame_photo_oked).toString());
		}
	}

	/**
	 * If the welcome fragment is still current when this is called, the user is forced to the
	 * sign-in screen; on any other screen it does nothing.
	 */
	public void Check_WelComeFragment(){
		myTempClass.SetLog(TAG, "\u68c0\u67e5\u6b22\u8fce\u754c\u9762");
   	    
   	    if(currentFragment != null && currentFragment.getClass().getName().endsWith("WelcomeFragment")){
   	    	myTempClass.SetLog(TAG, "\u600e\u4e48\u8fd8\u5728\u6b22\u8fce\u754c\u9762\uff1f\u5f3a\u5236\u8df3");
   	    	
   	    	if(currentFragment != null && currentFragment.getClass().getName().endsWith("LoginFragment_SignIn")){
   	    		((LoginFragment_SignIn)currentFragment).SetLoginButtonClickable(true);
          	}else{
   	    		GoTo_LoginSignIn();
          	}
   	    }
	}
}
