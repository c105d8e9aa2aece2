/*
 * Lets the user pick which photo frames receive the photos queued in MyApplication.upLoadFileList.
 * The grid shows those photos, and the list shows one row per device from
 * MyApplication.PhotoDeviceList, with remark names taken from DB_PhotoDeviceList. Tapping a
 * pushable row flips its selection icon in the shared row map. The send button collects the
 * selected rows, builds the upload request and hands it to MainActivity. The refresh icon spins
 * while a device refresh runs, and RefreshHandler on the main looper stops it and rebuilds the
 * rows when the result arrives. IsSending blocks a second send until setIsSending clears it.
 */
package priratix.net.photoframe.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.adapter.PhotoAdapter;
import priratix.net.photoframe.adapter.PhotoSelectDeviceAdapter;
import priratix.net.photoframe.myTempClass;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"rawtypes","unchecked"})
public class SendMovePhotosFragment extends BaseFragment {

	private static final String TAG = "PhotoGridViewFragment";
	
	ImageButton bt_title_back;	
	TextView tv_title_text;	
	Button bt_title_right,bt_photo_send;		
	ImageView iv_title_refresh;
	
	GridView  myGridView;
	ListView myListView;
	PhotoAdapter photoAdapter=null;
	PhotoSelectDeviceAdapter deviceAdapter=null;
	
	private View view;

	// Backing list shared with deviceAdapter; getDeviceList clears and refills this same instance,
	// so the adapter keeps seeing it without being rebuilt.
	public List<Map<String, Object>> DeviceList = new ArrayList<Map<String, Object>>();
	//0.photo url  1.photo id  2.is_select 3.is_signal_photo
	public static final String item_path = "item_path";
	public static final String item_sel = "item_sel";
	public static final String item_id = "item_id";
	public static final String item_state = "item_state";
	public static final String item_online = "item_online";
	public static final String item_type = "item_vodeo";
	public static final String item_is_enabled_to_push = "item_is_enabled_to_push";
	
	// Set true when a send starts; only setIsSending resets it, so until some caller does, every
	// later SendPhoto returns right after collecting the selection.
	public boolean IsSending = false;
	
	@Override  
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) 
	{ 	
		myTempClass.SetLog(TAG,"onCreateView(.............)");	
		view = inflater.inflate(R.layout.fragment_send_move_device, container, false);
	    Init_titile_rc();
	    Init_rc();
	    return view;  
	}  
	
	@Override
	public void onStart() {
		super.onStart();  
	}
	
	private Animation mSlideShowInAnimation;
	private RefreshHandler mRefreshHandler;
	
	/**
	 * init title
	 */
	private void Init_titile_rc()
	{
		bt_title_back   = (ImageButton) view.findViewById(R.id.title_button_black);
		tv_title_text   = (TextView) view.findViewById(R.id.text_title);
		iv_title_refresh = (ImageView) view.findViewById(R.id.iv_title_refresh);
		bt_title_right  = (Button) view.findViewById(R.id.title_test_02);		
		bt_photo_send  = (Button) view.findViewById(R.id.bt_photo_send);
		
		bt_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Msg_Page_GoTo_Main_Activity is posted to the activity's UI handler, the same code the
				// back button in SendDataListFragment sends.
				System.gc();
				((MainActivity)getActivity()).
				getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Main_Activity);
			}
		});		
		
		tv_title_text.setText(getText(R.string.title_select_device));
		bt_title_right.setVisibility(View.GONE);
		iv_title_refresh.setVisibility(View.VISIBLE);
		
		// Rotation started by refreshDeviceState and stopped by either handler result or by
		// onDestroy.
		mSlideShowInAnimation = AnimationUtils.loadAnimation(
				getActivity(), 				
				R.anim.refresh_rotate
				);
		
		// Bound to the main looper, so handleMessage touches views on the UI thread whichever
		// thread sends to it.
		mRefreshHandler = new RefreshHandler(this);	
		
		iv_title_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					refreshDeviceState();
				} catch (Exception e) {
				}
			}
		});
		
		bt_photo_send.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try {					
					SendPhoto();
				} catch (Exception e) {
				}				
			}
		});
	}
	
	private void Init_rc()
	{	
		myGridView = (GridView) view.findViewById(R.id.mygridview);
		myListView = (ListView) view.findViewById(R.id.lv_photo_device_list);
		
		  // The grid is backed directly by the shared upLoadFileList; SendPhoto later reads each
		  // photo's item_path back through the grid's adapter.
		  photoAdapter = new PhotoAdapter(((MainActivity)getActivity()).ctx, 	
			 		 			 		  MyApplication.upLoadFileList,	
			 		 			 		  R.layout.gridview_item, 
			 		 			 		  new String[] { item_id,item_sel,item_path,item_type },
			 		 			 		  new int[] {R.id.itemImage, }
			 		 			 		 );
		  myGridView.setAdapter(photoAdapter);
		  
		
		
		// Fills DeviceList before the adapter is built, so the first layout already shows every
		// device.
		getDeviceList();
		
		deviceAdapter = new PhotoSelectDeviceAdapter(
					((MainActivity)getActivity()).ctx,
					DeviceList
				);
		
		myListView.setAdapter(deviceAdapter);
		
		// Row views report a pay request through this listener, which forwards the device's unique
		// number to MainActivity.flowOutToPay with false.
		deviceAdapter.setPhotoSelectDeviceListener(new PhotoSelectDeviceAdapter.IPhotoSelectDeviceListener() {				
			@Override
			public void toFlowOutPay(String uniqueNum) {
				((MainActivity)getActivity()).flowOutToPay(uniqueNum,false);
			}
		});
		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Map<String,Object> item = (Map<String, Object>) parent.getItemAtPosition(pos);
                // Unboxing relies on every row carrying this key; getDeviceList puts it for each
                // device.
                boolean isEnabledToPush = (Boolean) item.get(item_is_enabled_to_push);
                if(isEnabledToPush) {
					int state=(Integer) item.get(item_online);
					// only devices in state 1 can be toggled
					if (state != 0 && state != 2) {
						// Selection is stored as the drawable id itself, and SendPhoto compares
						// against item_img_set_select; a value matching neither id is left
						// unchanged.
						if (item.get(item_sel).equals(R.drawable.item_img_not_select)) {
							item.put(item_sel, R.drawable.item_img_set_select);
						} else if (item.get(item_sel).equals(R.drawable.item_img_set_select)) {
							item.put(item_sel, R.drawable.item_img_not_select);
						}

						((BaseAdapter)myListView.getAdapter()).notifyDataSetChanged();
					}
				}
			}
		});	

	}	
	
	private void getDeviceList()
	{
		DeviceList.clear();
		// Rows follow PhotoDeviceList order; each remark name comes from the database entry whose
		// uniqueNum matches, ignoring case.
		for(int i=0;i<MyApplication.PhotoDeviceList.size();i++)
		{
			Map<String,Object> map = new HashMap<String, Object>();

			for(int k=0;k<MyApplication.DB_PhotoDeviceList.length;k++)
			{
				if(MyApplication.DB_PhotoDeviceList[k].
						uniqueNum.equalsIgnoreCase(MyApplication.PhotoDeviceList.get(i).uniqueNum))
				{
					map.put(item_path, MyApplication.DB_PhotoDeviceList[k].remarkName);
					// If no database entry matches, item_path is never put, so the row's remark
					// name reads as null.
					break;
				}
			}			
			
			map.put(item_sel,R.drawable.item_img_not_select);
			map.put(item_id, MyApplication.PhotoDeviceList.get(i).uniqueNum);
			map.put(item_is_enabled_to_push, MyApplication.PhotoDeviceList.get(i).isEnabledToPush);

			// The status text is wrapped in braces. For example, state 1 with online "true" gives
			// "{" + photoframe_state_2 + "}", while a state outside 0 to 2 gives just "{}".
			String state_str="{";
			switch (MyApplication.PhotoDeviceList.get(i).state) {
			case 0:
				state_str+=getString(R.string.photoframe_state_1);
				break;
			case 1:
				if (MyApplication.PhotoDeviceList.get(i).online.equalsIgnoreCase("true"))
					state_str+=getString(R.string.photoframe_state_2);
				else
					state_str+=getString(R.string.photoframe_state_3);
				break;
			case 2:
				state_str+=getString(R.string.photoframe_state_4);
				break;
			}
			state_str+="}";
			
			map.put(item_state, state_str);			
			// The raw state number is stored under item_online for the click handler's state
			// check.
			map.put(item_online, MyApplication.PhotoDeviceList.get(i).state);
			DeviceList.add(map);
		}
		
	}	
	
	private void SendPhoto()
	{
		int cou=0;
		String nameid;
		String remarkname;
		List<String> uniqueNums = new ArrayList<>();
		MyApplication.upLoadPhotoFrameList.clear();

		//fill the list which contains the device photo select to push
		for (int i=0;i<myListView.getAdapter().getCount();i++)
		{							
			Map<String,Object> item = (Map<String,Object>) myListView.getItemAtPosition(i);
			if(item.get(SendMovePhotosFragment.item_sel).equals(R.drawable.item_img_set_select))
			{
				cou++;
				nameid = (String) item.get(SendMovePhotosFragment.item_id);
				remarkname = (String) item.get(SendMovePhotosFragment.item_path);
				// The shared upload frame list is refilled with this send's remark names here even
				// when the method returns early below, for example because IsSending is already true.
				MyApplication.upLoadPhotoFrameList.add(remarkname);
				uniqueNums.add(nameid);
			}
		}

		//check the if or not a device is select
		if(cou==0)
		{
			((MainActivity)getActivity())
			.getUI_Handler().sendEmptyMessage(MyApplication.Action_Placse_Select_PhotoDevice);
			return;
		}

		// check the is or not task
		if(IsSending)
			return;

		// Set before the request is built, so a second tap during this send stops at the check
		// above.
		IsSending = true;

		// Both strings are assembled by hand as JSON-style arrays. For example, paths a.jpg and
		// b.png give photos ["a.jpg","b.png"] and descriptions [".jpg",".png"]: the first item is
		// appended bare, and later ones follow a "," separator once descriptions is longer than 3
		// characters.
		String descriptions = "[\"";
		String photos = "[\"";
		List<String> descriptionsList = new ArrayList<>();
		for(int i=0; i<myGridView.getAdapter().getCount(); i++) {
			Map<String,Object> item = (Map<String,Object>) myGridView.getItemAtPosition(i);
			String path = (String) item.get(SendMovePhotosFragment.item_path);
			// Takes the extension including the dot; a path without a dot has none.
			String str = path.lastIndexOf(".") < 0 ? "" : path.substring(path.lastIndexOf("."), path.length());
			// Each upload name is the clock in milliseconds plus the photo's index plus its
			// extension; a clock of 1000 at index 2 with ".jpg" gives "1002.jpg".
			descriptionsList.add(System.currentTimeMillis() + i + str);
			if(descriptions.length() > 3) {
				descriptions += "\",\"" + str;
				photos += "\",\"" + path;
			} else {
				descriptions += str;
				photos += path;
			}
		}

		descriptions += "\"]";
		photos += "\"]";

		// send photo
		MyApplication.upLoadFileUrl.clear();
		// Upload progress in MyApplication is reset just before the hand-off: the URL list is
		// emptied, the index is set to 0 and the stop flag is cleared.
		MyApplication.index_upload = 0;
		MyApplication.IsStopUpload = false;
		((MainActivity)getActivity()).SendPhotoToFrameDevice_01(descriptionsList, uniqueNums, photos);
	}
	
	public void setIsSending(boolean isSending) {
		this.IsSending = isSending;
	}
	
	private void startRefreshAnimation()  
    {    
        iv_title_refresh.startAnimation(mSlideShowInAnimation);     
    }  

    public void clearRefreshAnimation() {   
    	iv_title_refresh.clearAnimation();  
    } 
	
	// Called from the title refresh icon. It starts the spin, asks for a network refresh and
	// rereads the local device table.
	public void refreshDeviceState() {
    	startRefreshAnimation();
    	// The network refresh reports back through mRefreshHandler with Action_Refresh_Device_Success
    	// or Action_Refresh_Device_Error; the database read that follows runs immediately, without waiting for it.
    	MyApplication.GetPhotoDeviceRefresh(getActivity(), mRefreshHandler);
    	try {
			MyApplication.DB_PhotoDeviceList = MyApplication.db.queryAllData_To_DeviceInfo();
		} catch (Exception e) {
		}    	  	
    }
    
    private static class RefreshHandler extends Handler {

		private WeakReference<SendMovePhotosFragment> weakReference;

		private RefreshHandler(SendMovePhotosFragment object) {
			super(Looper.getMainLooper());
			weakReference = new WeakReference<SendMovePhotosFragment>(object);
		}

		@Override
		public void handleMessage(Message msg) {
			SendMovePhotosFragment mSendMovePhotosFragment = weakReference.get();
			// The weak reference lets a pending message outlive the fragment without keeping it
			// alive; a collected fragment makes the message a no-op.
			if (mSendMovePhotosFragment == null) return;
			switch (msg.what) {
				// On Action_Refresh_Device_Success the device table is reloaded and the rows are rebuilt, which also drops
				// every current selection back to not selected.
				case MyApplication.Action_Refresh_Device_Success:
					mSendMovePhotosFragment.clearRefreshAnimation();
					MyApplication.DB_PhotoDeviceList = MyApplication.db.queryAllData_To_DeviceInfo();
					mSendMovePhotosFragment.getDeviceList();
					mSendMovePhotosFragment.deviceAdapter.notifyDataSetChanged();
					break;
				case MyApplication.Action_Refresh_Device_Error:
					mSendMovePhotosFragment.clearRefreshAnimation();
					break;
			}
		}
	}
    
    @Override
    public void onDestroy() {
    	if(mRefreshHandler!=null){
    		clearRefreshAnimation();
    		// Drops any queued refresh result so none reaches the destroyed fragment; nulling the
    		// field makes this block run at most once.
    		mRefreshHandler.removeCallbacksAndMessages(null);
    		mRefreshHandler = null;
        }
    	super.onDestroy();
    }
	
}
