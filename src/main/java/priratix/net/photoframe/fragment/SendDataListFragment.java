/*
 * Builds a read-only history of sent photos. When the view is created, it inflates the layout and
 * wires the title bar. It then queries the database for the send records of
 * MyApplication.UNIQUE_ID and appends one inflated row per record to a vertical LinearLayout. The
 * back button does not pop the fragment itself; it hands navigation to MainActivity's UI handler.
 */
package priratix.net.photoframe.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.jsonframe.SendDataInfo;
import priratix.net.photoframe.myTempClass;
import priratix.net.photoframe.myviews.MyImageView;

public class SendDataListFragment extends BaseFragment {

	private static final String TAG = "SendDataListFragment";
	
	ImageButton bt_title_back;	
	TextView tv_title_text;	
	Button bt_title_right;		
	private View view;
	SendDataInfo[] datalist;
	LinearLayout  myLinearLayout = null;
	
	@Override  
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) 
	{ 	
		myTempClass.SetLog(TAG,"onCreateView(.............)");	
		view = inflater.inflate(R.layout.fragment_send_data_list, container, false);
	    // Must run after view is assigned, because it looks up the title widgets inside that
	    // inflated layout.
	    Init_titile_rc();	    
	    myLinearLayout = (LinearLayout) view.findViewById(R.id.linearLayout_sendlist);	    
	    // Runs only after myLinearLayout is found, since every record row is added to it; rows are
	    // built once per view creation, so a recreated view starts from an empty container.
	    AddResultDate();
	    
	    return view;  
	}  
	
	
	
	@Override
	public void onStart() {
		super.onStart();  
	}
	
	
	private void Init_titile_rc()
	{
		bt_title_back   = (ImageButton) view.findViewById(R.id.title_button_black);
		tv_title_text   = (TextView) view.findViewById(R.id.text_title);
		bt_title_right  = (Button) view.findViewById(R.id.title_test_02);
		
		bt_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).
				getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Main_Activity);
			}
		});		
		
		tv_title_text.setText(getText(R.string.main_bt_record));
	}	
	
	
	private void AddResultDate()
	{
		datalist = MyApplication.db.queryOneData_To_SendData(MyApplication.UNIQUE_ID);

		// A null or empty query result leaves the container with no rows at all.
		if(datalist==null||datalist.length<1)
			return;

		
		for(int i=0;i<datalist.length;i++)
		{
			// Inflated with a null parent, so the row receives the container's default layout
			// params when addView attaches it.
			View convertView =  LayoutInflater.from(getActivity()).inflate(R.layout.sendlist_item, null);
			MyImageView device_img   = (MyImageView)convertView.findViewById(R.id.myimageview);
			convertView.setClickable(true);
			TextView tv_time     = (TextView) convertView.findViewById(R.id.tv_time);
			TextView tv_msg     = (TextView) convertView.findViewById(R.id.tv_msg);	
			
			device_img.SetImageIDForThread(getActivity(),datalist[i].SendPhotoID,
					datalist[i].SendPhotoType);
			tv_time.setText(datalist[i].time);
			// The line reads as the user name, the localized sendtostr text, then the frame name,
			// each separated by one space.
			tv_msg.setText(MyApplication.UserName+" "+
					getText(R.string.sendtostr)+" "+
					datalist[i].PhotoFrameName
					);
			myLinearLayout.addView(convertView);
		}		

	}
	

	
}
