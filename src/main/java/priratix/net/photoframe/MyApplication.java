/*
 * Holds process-wide state for the photo frame client and the network calls that fill it.
 * LoginSignIn stores the session id, token and nickname, and GetPhotoDevice, GetPhotoDeviceRefresh
 * and AddFragePhoto read the id and token, so login must succeed before those calls are useful.
 * Each call posts a body of the form key={...} through HttpUtil, reads STATE from the JSON reply,
 * and updates static fields or the local DBAdapter. It then reports back by sending one of the
 * integer codes below to the caller's Handler, which may be null. The remaining helpers cover
 * toasts, dialogs, MediaStore registration and hiding the soft keyboard.
 */
package priratix.net.photoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Video;
import android.provider.MediaStore.Video.VideoColumns;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import priratix.net.photoframe.db.DBAdapter;
import priratix.net.photoframe.https.HttpCallbackListener;
import priratix.net.photoframe.https.HttpUtil;
import priratix.net.photoframe.jsonframe.FramePhotoInfo;

import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyApplication extends Application {
	public static final boolean IsTest = false;
	public static final boolean IsHP_APP = true;
	public static final boolean IsAddVideo = false;
	
	public static final int RequestCode_Guide = 100;
	public static final int RequestCode_AddDevice = 101;
	public static final int RequestCode_Camera = 102;
	
	
	
	
	/**
	 * Codes in the 3000 range name pages to open and are passed around as Handler message codes,
	 * separate from the 2000-range action results below.
	 */
	public static final int Msg_Page_WelCome_Finish = 3001;
	public static final int Msg_Page_GoTo_Create_New_user = 3002;
	public static final int Msg_Page_GoTo_SignID = 3003;
	public static final int Msg_Page_GoTo_ForgetPassword = 3004;
	public static final int Msg_Page_GoTo_Register_device = 3005;
	public static final int Msg_Page_GoTo_Main_Activity = 3006;
	public static final int Msg_Page_GoTo_PhotoGridView = 3007;
	public static final int Msg_Page_GoTo_SendMoveDevice = 3008;
	public static final int Msg_Page_GoTo_Setting = 3009;
	public static final int Msg_Page_GoTo_Setting_UserInfo = 3010;
	public static final int Msg_Page_GoTo_Setting_DeviceInfo = 3011;
	public static final int Msg_Page_GoTo_SendList = 3012;
	public static final int Msg_Page_GoTo_CameraActivity = 3013;
	public static final int Msg_Page_GoTo_AboutVersionActivity = 3014;
	
	/**
	 * Result codes for network actions; the shown code sends them either as empty messages or, for
	 * some errors, with the server's EXCEPTION text in a Bundle under "data".
	 */
	public static final int Login_signin_ok = 2001;
	public static final int Login_signin_error = 2002;
	public static final int Login_Register_ok = 2003;
	public static final int Login_Register_error = 2004;
	public static final int Login_Register_error_02 = 2005;
	public static final int Login_ResetPassword_ok = 2006;
	public static final int Login_ResetPassword_error = 2007;
	
	public static final int Action_GetPhotoFrameList_ok = 2008;
	public static final int Action_GetPhotoFrameList_error = 2009;
	public static final int Action_AddFramePhoto_ok = 2010;
	public static final int Action_AddFramePhoto_error = 2011;
	public static final int Action_SendPhotoToFrameDevice_01_ok = 2012;
	public static final int Action_SendPhotoToFrameDevice_error = 2013;
	public static final int Action_GetAccessKeyId_Finish = 2014;
	public static final int Action_Placse_Select_Photo = 2015;
	public static final int Action_Placse_Not_AddFramePhoto = 2016;
	public static final int Action_Placse_Select_PhotoDevice = 2017;
	public static final int Action_SendPhotoToFrameDevice_finish = 2018;
	public static final int Action_UpLoadFile_finish = 2019;
	public static final int Action_UpLoadFile_next = 2020;
	
	public static final int Action_Mes_Edit_NiceName_OK = 2021;
	public static final int Action_Mes_Edit_NiceName_error = 2022;
	public static final int Action_Mes_Edit_PassWord_OK = 2023;
	public static final int Action_Mes_Edit_PassWord_Error = 2024;
	public static final int Action_Mes_Clear_Send_Data_Finish = 2025;
	
	public static final int Action_Mes_Progress = 2026;
	public static final int Action_UploadFile_error_next = 2027;
	public static final int Action_UploadFile_error_not_next = 2028;
	public static final int Action_UploadFile_stop = 2029;
	public static final int Action_PhotoFrame_error_not_live = 2030;
	public static final int Action_PhotoFrame_error_del_you = 2031;
	public static final int Action_UploadFile_error_not_next_toComin = 2032;
	public static final int Action_UploadFile_stop_network_error = 2035;
	public static final int Action_Refresh_Device_Success = 2036;
	public static final int Action_Refresh_Device_Error = 2037;
	
	public static final int SendListMax = 30;
	public static final String TAG = "MyApplication";
	public static String BUCKETNAME = "";
	public static String Endpoint = "";
	public static boolean IsStopUpload = false;
	
	/**
	 * A single Toast is reused, so a new message replaces the current text instead of queuing
	 * another toast.
	 */
	private static Toast myToast=null;
	
	public static boolean isSendByEdit = false;
	/**
	 * Cleared and rebuilt from the server reply by both device-list calls, so readers should treat
	 * it as a snapshot of the latest reply.
	 */
	static public final List<FramePhotoInfo> PhotoDeviceList = new ArrayList<FramePhotoInfo>();
	/**
	 * Overwritten with a fresh database query for each device in the reply; if a query throws, the
	 * previous array stays in place.
	 */
	static public FramePhotoInfo[] DB_PhotoDeviceList = null;
	static public List<Map<String, Object>> upLoadFileList = new ArrayList<Map<String, Object>>();
	static public List<String> upLoadFileUrl = new ArrayList<String>();
	static public int index_upload = 0;
	
	static public List<Map<String, Object>> upLoadFileIDList = new ArrayList<Map<String,Object>>();
	static public List<String> upLoadPhotoFrameList = new ArrayList<String>();
	public static Handler progressdailog_Handler = null;
	public static final String THREAD_POSITION = "THREAD_POSITION";
	public static final String THREAD_CURRENT_SIZE = "THREAD_CURRENT_SIZE";
	public static final String THREAD_TOTAL_SIZE = "THREAD_TOTAL_SIZE";
	
	/**
	 * UNIQUE_ID, NickName and LOGIN_TOKEN are set only after a SUCCESS login reply; the device
	 * calls send the id and token unchanged.
	 */
	public static String UNIQUE_ID = "";
	public static String NickName ="";
	public static String LOGIN_TOKEN = "";
	/**
	 * Set as soon as LoginSignIn is called, before the reply arrives, so they hold the last
	 * attempted credentials even when login fails.
	 */
	public static String UserName = "";
	public static String UserPassWord = "";
	
	/**
	 * Created in onCreate; the device-list callbacks call it directly and rely on onCreate having
	 * run first.
	 */
	public static DBAdapter db = null;
	public static String videoSaveFileName = "";
	public static String videoFileAbsPath = "";
	
	/**
	 * Recorded when the bind request is sent, before the server has answered.
	 */
	public static String AddFragePhotoDeviceNum = "";
	
	public void onCreate() {
		super.onCreate();
		// Glide keeps its request under this id, so the adapters may use a view's plain tag
		ViewTarget.setTagId(R.id.glide_tag);
		
		// The null check keeps a single DBAdapter for the process, tied to the application
		// context.
		if (db==null) {
			db = new DBAdapter(MyApplication.this);
		}
	};
	
	/**
	 * Posts the escaped credentials to the login endpoint. On a SUCCESS reply it stores the
	 * session fields from DATA and sends Login_signin_ok. Every other outcome sends
	 * Login_signin_error: a non-SUCCESS state, a parse error, a missing key or a transport error.
	 */
	public static void LoginSignIn(final Context con,String name,String password,final Handler handler){
		String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_LoginSignID;
		// Example: a name of it's is sent as 'username':'it\'s', so the quote cannot end the
		// single-quoted value early.
		String data = "key={'username':'"+escapeValue(name)+"', 'password':'"+ escapeValue(password) +"'}";
		UserName = name;
		UserPassWord = password;
		HttpUtil.sendHttpRequest(con, HttpUrl, "POST", data , new HttpCallbackListener() {
			
			@Override
			public void onFinish(String response) {
				// the response carries the login token, so it is not written to the log
				myTempClass.SetLog(TAG, "response received");
				try {
					JSONObject json = new JSONObject(response);
					String STATE = json.getString("STATE");
					if (STATE.equalsIgnoreCase("SUCCESS")) {
						JSONObject jsondata = json.getJSONObject("DATA");
						// All three fields are read before any is assigned, so a missing key
						// throws into the catch and leaves the previous session values untouched.
						String id = jsondata.getString("uniqueId");
						String token = jsondata.getString("loginToken");
						String name = jsondata.getString("nickname");
						
						MyApplication.UNIQUE_ID = id;
						MyApplication.LOGIN_TOKEN = token;
						MyApplication.NickName = name;
						if (handler!=null) {
							handler.sendEmptyMessage(Login_signin_ok);
						}
					}else{
						if (handler!=null) {
							handler.sendEmptyMessage(Login_signin_error);
						}
					}
					
				} catch (Exception e) {
					if (handler!=null) {
						handler.sendEmptyMessage(Login_signin_error);
					}
					
				}
			}
			
			@Override
			public void onError(Exception e) {
				myTempClass.SetLog(TAG, "登录失败");
				if (handler!=null) {
					handler.sendEmptyMessage(Login_signin_error);
				}
			}
		});
	}
	
	/**
	 * Backslashes are doubled first, then each quote gets a backslash; in the reverse order the
	 * backslash added before a quote would itself be doubled. Example: it's becomes it\'s. A null
	 * argument goes through String.valueOf(Object) and becomes the text null.
	 */
	private static String escapeValue(String value){
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * The first call fixes the context the toast is built with; later calls only swap the text,
	 * and the duration stays LENGTH_LONG.
	 */
	public static void ShowToast(Context cn,String msg){
		if(myToast==null){
			myToast =	Toast.makeText(cn, msg, Toast.LENGTH_LONG);
		}else{
			myToast.setText(msg);
		}
		myToast.show();
	}
	/**
	 * Fetches the frames bound to the logged-in account. It rebuilds PhotoDeviceList and inserts
	 * into the local database any frame not yet stored, then sends Action_GetPhotoFrameList_ok or
	 * _error.
	 */
	public static void GetPhotoDevice(final Context con, final Handler handler){
		myTempClass.SetLog(TAG, "获取已经绑定的相框");
		String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_GetPhotoFrameList;
		String data = "key={'uniqueId':'"+UNIQUE_ID+"', 'loginToken':'"+ LOGIN_TOKEN +"'}";
		HttpUtil.sendHttpRequest(con, HttpUrl, "POST", data , new HttpCallbackListener() {
			
			@Override
			public void onFinish(String response) {
				myTempClass.SetLog(TAG, "获取已经绑定的相框列表成功");
				myTempClass.SetLog(TAG, "response=" + response);
				try {
					JSONObject json = new JSONObject(response);
					String STATE = json.getString("STATE");
					// The list is cleared once STATE has been read but before it is checked, so a
					// non-SUCCESS reply leaves it empty. A reply that fails to parse earlier
					// leaves the list unchanged.
					PhotoDeviceList.clear();
					if (STATE.equalsIgnoreCase("SUCCESS")) {
						JSONArray jsonlist = json.getJSONArray("DATA");
						for(int i=0;i<jsonlist.length();i++){
							JSONObject note = jsonlist.getJSONObject(i);
							// getInt and getString throw on a missing key, which stops the loop
							// and leaves the list partly filled; optBoolean gives false when
							// isEnabledToPush is absent.
							int isShare = note.getInt("isShare");
							String remarkName = note.getString("remarkName");
							int photostate = note.getInt("state");
							String uniqueNum = note.getString("uniqueNum");
							String online = note.getString("online");
							boolean isEnabledToPush = note.optBoolean("isEnabledToPush");
							FramePhotoInfo device = new FramePhotoInfo();
							device.isShare = isShare;
							device.remarkName = remarkName;
							device.state = photostate;
							device.uniqueNum = uniqueNum;
							device.online = online;
							device.isEnabledToPush = isEnabledToPush;
							PhotoDeviceList.add(device);
							
							boolean IsAdd = false;
							// The table is queried again for every device, so a frame inserted
							// earlier in this same loop is found and not inserted twice.
							try {
								DB_PhotoDeviceList = db.queryAllData_To_DeviceInfo();
							} catch (Exception e) {
							}
							if (DB_PhotoDeviceList!=null) {
								for(int k=0;k<DB_PhotoDeviceList.length;k++){
									// Matching ignores case, so a stored A1 counts as the same
									// frame as a1 from the server.
									if (DB_PhotoDeviceList[k].uniqueNum.equalsIgnoreCase(uniqueNum)) {
										IsAdd = true;
										break;
									}
								}
							}
							if (!IsAdd) {
								// A blank remark name falls back to the device number. For
								// example, remarkName "" with uniqueNum A1 is stored as (A1, A1).
								if (remarkName==null||remarkName.length()<1) {
									remarkName = uniqueNum;
								}
								db.insert_to_device(uniqueNum,remarkName);
							}
						}
						if (handler!=null) {
							handler.sendEmptyMessage(Action_GetPhotoFrameList_ok);
						}
					}else{
						// optInt gives 0 when ERROR_CODE is absent, so only an explicit 1015
						// clears the local device table.
						int errorCode = json.optInt("ERROR_CODE");
						if (errorCode==1015) {
							db.deleteData_To_DeviceInfo();
						}
						if (handler!=null) {
							
							// If EXCEPTION is missing, getString throws and the catch sends the
							// same error code with no Bundle, so handlers must allow for missing
							// data.
							String EXCEPTION = json.getString("EXCEPTION");
							Message msg = handler.obtainMessage(Action_GetPhotoFrameList_error);
							Bundle b = new Bundle();
					        b.putString("data", EXCEPTION);
					        msg.setData(b);
					        msg.sendToTarget();
						}
					}
					
				} catch (Exception e) {
					if (handler!=null) {
						handler.sendEmptyMessage(Action_GetPhotoFrameList_error);
					}
					
				}
			}
			
			@Override
			public void onError(Exception e) {
				myTempClass.SetLog(TAG, "获取已经绑定的相框出错");
				if (handler!=null) {
					handler.sendEmptyMessage(Action_GetPhotoFrameList_error);
				}
			}
		});
	}
	
	/**
	 * Parses and stores the frame list exactly as GetPhotoDevice does. Unlike that method, it
	 * reports Action_Refresh_Device_Success after any reply, including a failure state or an
	 * unparsable body. Action_Refresh_Device_Error is sent only from onError.
	 */
	public static void GetPhotoDeviceRefresh(final Context con, final Handler handler){
		myTempClass.SetLog(TAG, "刷新已经绑定的相框");
		String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_GetPhotoFrameList;
		String data = "key={'uniqueId':'"+UNIQUE_ID+"', 'loginToken':'"+ LOGIN_TOKEN +"'}";
		HttpUtil.sendHttpRequest(con, HttpUrl, "POST", data , new HttpCallbackListener() {
			
			@Override
			public void onFinish(String response) {
				myTempClass.SetLog(TAG, "刷新已经绑定的相框列表成功");
				try {
					JSONObject json = new JSONObject(response);
					String STATE = json.getString("STATE");
					PhotoDeviceList.clear();
					if (STATE.equalsIgnoreCase("SUCCESS")) {
						JSONArray jsonlist = json.getJSONArray("DATA");
						for(int i=0;i<jsonlist.length();i++){
							JSONObject note = jsonlist.getJSONObject(i);
							int isShare = note.getInt("isShare");
							String remarkName = note.getString("remarkName");
							int photostate = note.getInt("state");
							String uniqueNum = note.getString("uniqueNum");
							String online = note.getString("online");
							boolean isEnabledToPush = note.optBoolean("isEnabledToPush");
							FramePhotoInfo device = new FramePhotoInfo();
							device.isShare = isShare;
							device.remarkName = remarkName;
							device.state = photostate;
							device.uniqueNum = uniqueNum;
							device.online = online;
							device.isEnabledToPush = isEnabledToPush;
							PhotoDeviceList.add(device);
							boolean IsAdd = false;
							try {
								DB_PhotoDeviceList = db.queryAllData_To_DeviceInfo();
							} catch (Exception e) {
							}
							if (DB_PhotoDeviceList!=null) {
								for(int k=0;k<DB_PhotoDeviceList.length;k++){
									if (DB_PhotoDeviceList[k].uniqueNum.equalsIgnoreCase(uniqueNum)) {
										IsAdd = true;
										break;
									}
								}
							}
							if (!IsAdd) {
								if (remarkName==null||remarkName.length()<1) {
									remarkName = uniqueNum;
								}
								db.insert_to_device(uniqueNum,remarkName);
							}
						}
					}else{
						int errorCode = json.optInt("ERROR_CODE");
						if (errorCode==1015) {
							db.deleteData_To_DeviceInfo();
						}
						myTempClass.SetLog(TAG, "刷新已经绑定的相框出错");
					}
					
				} catch (Exception e) {
					myTempClass.SetLog(TAG, "刷新已经绑定的相框出错");
				}
				// Reached after both the success path and the catch, so the handler is told the
				// refresh finished whatever the reply held.
				if (handler!=null) {
					handler.sendEmptyMessage(Action_Refresh_Device_Success);
				}
			}
			
			@Override
			public void onError(Exception e) {
				myTempClass.SetLog(TAG, "刷新已经绑定的相框出错");
				if (handler!=null) {
					handler.sendEmptyMessage(Action_Refresh_Device_Error);
				}
			}
		});
	}
	
	
	/**
	 * Binds a frame to the account. The device number and remark are escaped, while the session id
	 * and token are inserted as stored. A SUCCESS reply sends Action_AddFramePhoto_ok; other
	 * replies send the error code, with EXCEPTION in the Bundle when it can be read.
	 */
	public static void AddFragePhoto(Context con,final Handler handler,String uniqueNum,String remarkName){
		String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_AddPhotoFrame;
		String data = "key={'uniqueId':'"+UNIQUE_ID+"', 'loginToken':'"+ LOGIN_TOKEN +"', 'uniqueNum':'"+escapeValue(uniqueNum)+"', 'remarkName':'"+escapeValue(remarkName)+"'}";
		AddFragePhotoDeviceNum = uniqueNum;
		HttpUtil.sendHttpRequest(con, HttpUrl, "POST", data , new HttpCallbackListener() {
			
			@Override
			public void onFinish(String response) {
				myTempClass.SetLog(TAG, "response=" + response);
				try {
					JSONObject json = new JSONObject(response);
					String STATE = json.getString("STATE");
					if (STATE.equalsIgnoreCase("SUCCESS")) {
						if (handler!=null) {
							handler.sendEmptyMessage(Action_AddFramePhoto_ok);
						}
					}else{
						if (handler!=null) {
							String EXCEPTION = json.getString("EXCEPTION");
							Message msg = handler.obtainMessage(Action_AddFramePhoto_error);
							Bundle b = new Bundle();
					        b.putString("data", EXCEPTION);
					        msg.setData(b);
					        msg.sendToTarget();
						}
					}
				} catch (Exception e) {
					if (handler!=null) {
						handler.sendEmptyMessage(Action_AddFramePhoto_error);
					}
				}
			}
			
			@Override
			public void onError(Exception e) {
				myTempClass.SetLog(TAG, "绑定相框出错");
				if (handler!=null) {
					handler.sendEmptyMessage(Action_AddFramePhoto_error);
				}
			}
		});
	}
	
	/**
	 * Shows a two-button dialog at once. Confirm sends HandlerMesg to h if h is present and then
	 * closes the dialog; the negative button only closes it. The caller chooses which code the
	 * confirm button triggers.
	 */
	public static void CreateMyDialog(Context con,String title,String mesage,final Handler h,final int HandlerMesg){
		AlertDialog.Builder builder = new AlertDialog.Builder(con,R.style.CustomDialog_updown);
		builder.setTitle(title);
		builder.setMessage(mesage);
		builder.setPositiveButton(R.string.dialog_add_frame_photo_confirm,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if (h!=null) {
					h.sendEmptyMessage(HandlerMesg);
				}
				arg0.cancel();
			}
		});
		builder.setNegativeButton(R.string.login_button_close,new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface arg0, int arg1) {
		    	arg0.cancel();
		    }
		});
		builder.show();
	}
	
	public static void AddToMediaStore(Context con, final String mImageFilePath, final String mImageFileName) {
		try {
			// One timestamp fills taken, added and modified, so all three match.
			long mImageTime = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			
			ContentResolver resolver = con.getContentResolver();
			values.put(ImageColumns.DATA, mImageFilePath);
			values.put(ImageColumns.TITLE, mImageFileName);
			values.put(ImageColumns.DISPLAY_NAME, mImageFileName);
			values.put(ImageColumns.DATE_TAKEN, mImageTime);
			values.put(ImageColumns.DATE_ADDED, mImageTime);
			values.put(ImageColumns.DATE_MODIFIED, mImageTime);
			// The MIME type is always image/png, whatever format the file at mImageFilePath has.
			values.put(ImageColumns.MIME_TYPE, "image/png");
			
			// The row is inserted first, then updated with SIZE. File.length returns 0 when the
			// file does not exist.
			Uri uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
			values.clear();
			
			values.put(ImageColumns.SIZE, new File(mImageFilePath).length());
			resolver.update(uri, values, null, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Mirrors AddToMediaStore for video with a fixed video/mp4 type, except that TITLE takes the
	 * full path while DISPLAY_NAME takes the file name.
	 */
	public static void AddToVideoMediaStore(Context con, final String mVideoFilePath, final String mVideoFileName) {
		try {
			long mImageTime = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			
			ContentResolver resolver = con.getContentResolver();
			values.put(VideoColumns.DATA, mVideoFilePath);
			values.put(VideoColumns.TITLE, mVideoFilePath);
			values.put(VideoColumns.DISPLAY_NAME, mVideoFileName);
			values.put(VideoColumns.DATE_TAKEN, mImageTime);
			values.put(VideoColumns.DATE_ADDED, mImageTime);
			values.put(VideoColumns.DATE_MODIFIED, mImageTime);
			values.put(VideoColumns.MIME_TYPE, "video/mp4");
			
			Uri uri = resolver.insert(Video.Media.EXTERNAL_CONTENT_URI, values);
			values.clear();
			
			values.put(VideoColumns.SIZE, new File(mVideoFilePath).length());
			resolver.update(uri, values, null, null);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Hides the soft keyboard for the window of the focused view. When nothing has focus,
	 * getCurrentFocus returns null; the resulting exception is caught and logged, and nothing else
	 * happens.
	 */
	public static void closeInputMethod(Activity context) {
		try {
			
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(context.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("", "关闭输入法异常");
		}
	}


	
}
