/*
 * Shows the device's image store as a three-column selectable grid and sends the chosen pictures
 * to the user's bound photo frames. On creation it queries MediaStore, keeps each photo as a map
 * keyed by the item_* constants, sorts the maps newest first and hands the list to
 * RecyclerViewPhotoAdapter, whose selection marker is read back when editing or sending. Send
 * shows a loading dialog, fetches the bound frame list from the server into
 * MyApplication.PhotoDeviceList, then posts message 2 to uiHuandle so SendPhoto runs on the UI
 * thread. SendPhoto and SendPhotoByEdit fill the shared upload lists in MyApplication, then either
 * pass a single active frame's job to MainActivity or ask MainActivity to open the frame picker.
 * Edit launches UCrop and records the cropped file's path in MyApplication, where SendPhotoByEdit
 * later reads it.
 */
package priratix.net.photoframe.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.R;
import priratix.net.photoframe.adapter.RecyclerViewPhotoAdapter;
import priratix.net.photoframe.https.HttpCallbackListener;
import priratix.net.photoframe.https.HttpUtil;
import priratix.net.photoframe.jsonframe.FramePhotoInfo;
import priratix.net.photoframe.myTempClass;
import priratix.net.photoframe.myviews.AutofitRecyclerView;
import priratix.net.photoframe.myviews.MarginDecoration;
import priratix.net.photoframe.publicutils.ImageUtil;

import com.cjt2325.cameralibrary.util.FileUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * PhotoGridViewFragment代表相册界面的碎片
 */

public class PhotoGridViewFragment extends BaseFragment{

    /**
     * Root view inflated in onCreateView; Init_titile_rc and Init_rc look up their widgets in it,
     * so they can only run after inflation.
     */
    private View view;
    Button bt_title_right;
    /**
     * Each adapter instance is given bt_edit; UpdateGridView makes it invisible again after every
     * rebuild.
     */
    Button bt_edit;
    Button bt_send;
    TextView tv_title_text;
    ImageButton bt_title_back;

    private Dialog mDialog;
    /**
     * Captured at the end of onCreateView and used as the owner of the loading dialog when Send is
     * pressed.
     */
    private Activity mActivity;

    AutofitRecyclerView myRecyclerView;
    RecyclerViewPhotoAdapter recyclerviewphotoadapter = null;

    /**
     * Each entry is a map with item_path, item_sel, item_id, item_type, "time" and "rotation";
     * this list is what the adapter is built from.
     */
    List<Map<String, Object>> data;
    public static final String item_path = "item_path";
    /**
     * The item_sel value is a drawable resource id: R.drawable.item_img_null for an unselected
     * item and R.drawable.item_img_sel for a selected one, which is how EditPhoto and SendPhoto
     * find selections.
     */
    public static final String item_sel = "item_sel";
    public static final String item_id = "item_id";
    public static final String item_type = "item_vodeo";
    /**
     * Caps how many selected images SendPhoto collects; with 8 selected, the loop stops after the
     * 6th match in list order and the last two are left out of the upload lists.
     */
    public static final int Max_count = 6;

    /**
     * Blocks a second upload while one is under way; set true in the single-frame branches and
     * cleared only through setIsSending.
     */
    public boolean IsSending=false;
    private static final String TAG = "PhotoGridViewFragment";
    /**
     * Message 1 re-enables the Send button, message 2 runs SendPhoto; created in Init_rc, so it is
     * null until onCreateView has run.
     */
    public Handler uiHuandle;

    /**
     * onCreateView方法中加载一个布局文件来作为碎片界面
     * @param savedInstanceState
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myTempClass.SetLog(TAG,"onCreateView(.............)");
        view = inflater.inflate(R.layout.fragment_photo_gridview, container, false);

        // The order matters: the title widgets first, then the photo list, then Init_rc, which
        // builds the adapter from data and so needs the list loaded already.
        Init_titile_rc();
        data = getPhotoList(((MainActivity)getActivity()).ctx);
        Init_rc();

        // Assigned after Init_rc, which is fine because mActivity is only read inside the Send
        // click handler, after the view is shown.
        mActivity=getActivity();
        return view;
    }
    /**
     * Reloads the list from MediaStore and swaps in a new adapter instead of notifying the old
     * one; setAdapter(null) detaches the old adapter first. Every reloaded entry starts
     * unselected, so the edit button is hidden to match.
     */
    public void UpdateGridView(){
        myTempClass.SetLog(TAG,"更新图片列表");
        data = getPhotoList(((MainActivity)getActivity()).ctx);
        myRecyclerView.setAdapter(null);
        recyclerviewphotoadapter = new RecyclerViewPhotoAdapter(((MainActivity)getActivity()).ctx, data, bt_edit);
        myRecyclerView.setAdapter(recyclerviewphotoadapter);
        bt_edit.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * 设置标题栏的返回键的动作
     * 设置标题栏的文字
     */
    private void Init_titile_rc() {
        bt_title_back=(ImageButton)view.findViewById(R.id.title_button_black);
        tv_title_text=(TextView)view.findViewById(R.id.text_title);
        bt_title_right=(Button)view.findViewById(R.id.title_test_02);
        bt_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This clears the list shared with the adapter without notifying it. The screen is
                // left through Msg_Page_GoTo_Main_Activity right after.
                if (recyclerviewphotoadapter!=null)
                    data.clear();
                // System.gc only requests a collection; the runtime may ignore it.
                System.gc();
                ((MainActivity)getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_Main_Activity);
            }
        });
        tv_title_text.setText(getText(R.string.main_tv_album));
    }

    /**
     * 设置相册界面的编辑按钮和发送按钮的动作，初始化适配器
     */
    private void Init_rc() {
        bt_edit=(Button)view.findViewById(R.id.bt_photo_edit);
        bt_send=(Button)view.findViewById(R.id.bt_photo_send);
        myRecyclerView =(AutofitRecyclerView)view.findViewById(R.id.id_recyclerview);
        ((SimpleItemAnimator) myRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerviewphotoadapter=new RecyclerViewPhotoAdapter(((MainActivity)getActivity()).ctx, data, bt_edit);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(),3);
        myRecyclerView.setLayoutManager(layoutManager);//网格显示，每行3列
        myRecyclerView.addItemDecoration(new MarginDecoration(getActivity()));
        myRecyclerView.setAdapter(recyclerviewphotoadapter);
        bt_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditPhoto();
            }
        });
        bt_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled from here until message 1 arrives, so repeated taps
                // cannot start overlapping requests. The dialog is not closed by touching outside,
                // but getLoadingDialog makes it cancelable by the back key. getDeviceList's
                // callbacks dismiss it.
                try {
                    bt_send.setEnabled(false);
                    mDialog = getLoadingDialog(mActivity,"",false);
                    mDialog.show();
                    getDeviceList();
                }catch (Exception e){}
            }
        });
        //1：恢复发送按钮，2：发送选中的图片
        uiHuandle=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        bt_send.setEnabled(true);
                        break;
                    case 2:
                        // SendPhoto itself posts message 1 first, so Send is re-enabled on every
                        // path through it.
                        SendPhoto();
                        break;
                    default:break;
                }
                super.handleMessage(msg);
            }
        };
    }
    /**
     * 主图编辑
     */
    private void EditPhoto() {
        // Every item is scanned and path is overwritten on each match, so with several selected
        // the last one in list order wins: items 2 and 5 selected gives item 5's path.
        String path="";
        for (int i=0;i<recyclerviewphotoadapter.getmDatas().size();i++){
            Map<String, Object> itemmap=recyclerviewphotoadapter.getmDatas().get(i);
            if (itemmap.get(item_sel).equals(R.drawable.item_img_sel)){//发现选中的图片
                path=(String)itemmap.get(item_path);
            }
        }
        // No selected item leaves path empty, and MainActivity is asked to prompt the user to pick
        // a photo.
        if (path == null || path.isEmpty()){
            ((MainActivity)getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Action_Placse_Select_Photo);
            return;
        }
        // One millisecond timestamp names both the UCrop destination and the paths recorded below,
        // so they point at the same file: dataTake 12345 gives picture_cropped_12345.png in
        // dirpath.
        String dirpath = FileUtil.initPath();
        long dataTake = System.currentTimeMillis(); //Sets the current time in milliseconds.
        Uri destination = Uri.fromFile(new File(dirpath,"picture_cropped_"+dataTake+".png"));     //截图照片输出文件
        Uri sourceUri = Uri.fromFile(new File(path));

        // Stored in MyApplication so that SendPhotoByEdit can find the cropped file after the crop
        // screen returns; videoSaveFileName keeps only the bare file name.
        MyApplication.videoFileAbsPath = dirpath + File.separator +
                "picture_cropped_"+dataTake+".png";//截图文件的绝对路径名
        MyApplication.videoSaveFileName =  "picture_cropped_"+dataTake+".png";//截图文件的文件名

        //进入截图界面之前对该界面的一些设置
        UCrop uCrop = UCrop.of(sourceUri, destination);
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);    //设置截图照片的为PNG格式
        options.setAllowedGestures(1, 3, 1);      //截图时可进行的手势操作
        options.setMaxScaleMultiplier(5);        //最大缩放倍数
        options.setImageToCropBoundsAnimDuration(666);  //设置动画
        options.setShowCropFrame(true);        //是否有边框包围截图区域
        options.setCropGridStrokeWidth(2);         //截图区域网格线的宽度
        options.setCropGridColor(Color.WHITE);   //截图区域网格线颜色
        options.setCropGridColumnCount(3);    //截图区域列的个数
        options.setCropGridRowCount(2);       //截图区域行的个数
        options.setShowCropGrid(true);        //设为 true 时会在图片上显示网格线
        options.setToolbarColor(getResources().getColor(R.color.title_text_color));         //设置顶部标题栏的颜色
        uCrop.withOptions(options);             //应用设置
        // UCrop.start opens the crop activity from MainActivity, so the crop result is delivered
        // to MainActivity, not to this fragment.
        uCrop.start(((MainActivity)getActivity()));   //开始截图

    }

    /**
     * 获取绑定的相框列表，判断本地数据库里是否都能找到
     */
    private void getDeviceList() {
        // 向服务端请求绑定的相框列表
        String HttpUrl=HttpUtil.ServerHttp+HttpUtil.Http_GetPhotoFrameList;
        // The body is one form field whose value is single-quoted JSON-like text, for example
        // key={'uniqueId':'U1', 'loginToken':'T1'}, with both values inserted exactly as stored.
        String data="key="+"{'"+"uniqueId"+"':"+"'"+ MyApplication.UNIQUE_ID+"', '"
                +"loginToken"+"':"+"'"+ MyApplication.LOGIN_TOKEN+"'}";

        // Both callbacks dismiss the dialog and end by posting message 2, so SendPhoto always runs
        // on uiHuandle's thread, whatever thread calls back.
        HttpUtil.sendHttpRequest(getActivity(), HttpUrl, "POST",data, new HttpCallbackListener() {
            @Override
            public void onFinish(final String response) {
                mDialog.dismiss();
                myTempClass.SetLog(TAG,"获取已经绑定的相框列表成功");
                myTempClass.SetLog(TAG,"response="+response);
                //以下json数据解析过程
                try
                {
                    JSONObject json=new JSONObject(response);
                    String state = json.getString("STATE");
                    // The cached frame list is cleared before STATE is checked. A non-SUCCESS
                    // reply, or a parse failure, therefore leaves the list empty, and SendPhoto
                    // then reports Action_Placse_Not_AddFramePhoto.
                    MyApplication.PhotoDeviceList.clear();
                    if(state.equalsIgnoreCase("SUCCESS")){
                        // isShare, remarkName, state, uniqueNum and online are read with
                        // getInt/getString, which throw JSONException when a key is missing; that
                        // ends the loop, keeps the frames added so far and goes to the catch.
                        // isEnabledToPush uses optBoolean, so a missing value becomes false.
                        JSONArray jsonlist=json.getJSONArray("DATA");
                        FramePhotoInfo device;
                        for(int i=0;i<jsonlist.length();i++){
                            JSONObject note = jsonlist.getJSONObject(i);
                            int isShare=note.getInt("isShare");
                            String remarkName=note.getString("remarkName");
                            int photostate=note.getInt("state");
                            String uniqueNum=note.getString("uniqueNum");
                            String online=note.getString("online");
                            boolean isEnabledToPush =note.optBoolean("isEnabledToPush");
                            device=new FramePhotoInfo();
                            device.isShare=isShare;device.remarkName=remarkName;
                            device.state=photostate;device.uniqueNum=uniqueNum;
                            device.online=online;
                            device.isEnabledToPush=isEnabledToPush;
                            MyApplication.PhotoDeviceList.add(device);
                            try {
                                // The local table is re-read on every element, so a frame inserted
                                // for an earlier element is found by a later one, and a uniqueNum
                                // repeated in DATA is inserted only once.
                                MyApplication.DB_PhotoDeviceList = MyApplication.db.queryAllData_To_DeviceInfo();
                            }catch (Exception e){}
                            boolean IsAdd=false;
                            if ( MyApplication.DB_PhotoDeviceList != null){
                                for (int k = 0; k < MyApplication.DB_PhotoDeviceList.length; k++) {
                                    // uniqueNum is matched ignoring case, so "ab01" and "AB01"
                                    // count as the same frame.
                                    if ( MyApplication.DB_PhotoDeviceList[k].uniqueNum.equalsIgnoreCase(uniqueNum)){
                                        IsAdd=true;
                                        break;
                                    }
                                }
                            }
                            if (!IsAdd) {
                                // A blank remark name is stored locally as the uniqueNum:
                                // remarkName "" with uniqueNum "F01" inserts "F01". Only the local
                                // copy changes; device.remarkName keeps the server's value.
                                if(remarkName==null||remarkName.length()<1)
                                    remarkName=uniqueNum;
                                MyApplication.db.insert_to_device(uniqueNum, remarkName);//添加到本地数据库
                            }// end if
                        }// end for
                    }
                }
                catch (Exception e) {}

                // Posted whether parsing succeeded or not, so SendPhoto always runs and reports an
                // empty list itself.
                uiHuandle.sendEmptyMessage(2);
            }

            @Override
            public void onError(Exception e) {
                mDialog.dismiss();
                myTempClass.SetLog(TAG,"获取已经绑定的相框出错");
                // On a request error PhotoDeviceList is not cleared, so SendPhoto works with
                // whatever the last successful fetch stored.
                uiHuandle.sendEmptyMessage(2);
            }
        });
    }

    private void SendPhoto() {
        // Marks this send as a grid selection; SendPhotoByEdit sets true for the cropped file.
        MyApplication.isSendByEdit=false;
        uiHuandle.sendEmptyMessage(1);
        //检测是否有相框
        if(MyApplication.PhotoDeviceList==null||MyApplication.PhotoDeviceList.size()<1){
            ((MainActivity)getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Action_Placse_Not_AddFramePhoto);
            return;
        }

        // The shared upload lists are reset for each attempt so entries from an earlier send are
        // not carried over.
        MyApplication.upLoadFileIDList.clear();       //所选择图片的ID号
        MyApplication.upLoadPhotoFrameList.clear();   //相框名，或图片名列表
        MyApplication.upLoadFileList.clear();         //上传的图片文件列表

        // Both strings are built as JSON-style string arrays by concatenation: paths /a/x.jpg and
        // /b/y.png give photos ["/a/x.jpg","/b/y.png"] and descriptions [".jpg",".png"]. The
        // length check over 3 tells whether the first element has already been written.
        String descriptions = "[\"";
        String photos = "[\"";
        int cou = 0;
        List<String> descriptionsList = new ArrayList<>();
        //检测是否有图片被选中
        //1、在图片列表中找到被用户选中的图片
        if(recyclerviewphotoadapter!=null&&recyclerviewphotoadapter.getmDatas()!=null) {
            for (int i = 0; i < recyclerviewphotoadapter.getmDatas().size(); i++) {
                Map<String, Object> itemmap = recyclerviewphotoadapter.getmDatas().get(i);
                if (itemmap.get(item_sel).equals(R.drawable.item_img_sel)) {//发现选中的图片
                    cou++;
                    String path = (String) itemmap.get(item_path);
                    // The extension runs from the last dot to the end, dot included: "/a/x.jpg"
                    // gives ".jpg".
                    String str=path.substring(path.lastIndexOf("."),path.length());
                    int photo_id = (int) itemmap.get(item_id);
                    int photo_type = (int) itemmap.get(item_type);
                    Map<String, Object> map = new HashMap<>();

                    map.put(item_id, photo_id);
                    map.put(item_type, photo_type);
                    MyApplication.upLoadFileIDList.add(map);//所选择图片的ID号
                    // Each description is the current time in milliseconds plus the extension,
                    // e.g. 12345 and ".jpg" give "12345.jpg"; this list is what goes to
                    // SendPhotoToFrameDevice_01.
                    descriptionsList.add(System.currentTimeMillis() + str);

                    if (descriptions.length() > 3) {
                        descriptions = descriptions + "\",\"" + str;
                        photos = photos + "\",\"" + path;
                    } else {
                        descriptions = descriptions + str;
                        photos = photos + path;
                    }
                    myTempClass.SetLog(TAG, "path=" + path);
                    myTempClass.SetLog(TAG, "descriptions=" + str);
                    // The grid's own map is stored, so the upload list refers to the same entry
                    // objects the grid uses.
                    MyApplication.upLoadFileList.add(itemmap);//上传的图片文件列表
                    if (cou >= Max_count) break;
                } // end if
            }// end for
        }
        if (cou == 0) {
            ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Action_Placse_Select_Photo);
            return;
        }
        descriptions=descriptions+"\"]";
        photos=photos+"\"]";
        // Upload progress and the stop flag are reset before a new upload begins.
        MyApplication.index_upload=0;
        MyApplication.IsStopUpload=false;
        // Only the single-frame case is sent from here. With two or more frames, control falls
        // through to Msg_Page_GoTo_SendMoveDevice and the MainActivity handler takes over from there.
        if (MyApplication.PhotoDeviceList.size() == 1) {
            if (MyApplication.PhotoDeviceList.get(0).state == 0) {//未激活
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Action_PhotoFrame_error_not_live);
                return;
            } else if (MyApplication.PhotoDeviceList.get(0).state == 2) {//冻结
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Action_PhotoFrame_error_del_you);
                return;
            } else {
                // The frame's local remark name is looked up in DB_PhotoDeviceList, which
                // getDeviceList refreshed, and added as the upload's frame name.
                for (int i = 0; i < MyApplication.DB_PhotoDeviceList.length; i++) {
                    if (MyApplication.DB_PhotoDeviceList[i].uniqueNum.equalsIgnoreCase(MyApplication.PhotoDeviceList.get(0).uniqueNum)) {
                        MyApplication.upLoadPhotoFrameList.add(MyApplication.DB_PhotoDeviceList[i].remarkName);
                        break;
                    }
                }
                // While IsSending is true, a further send stops here without any message.
                if (!IsSending) {
                    IsSending = true;
                    MyApplication.upLoadFileUrl.clear();
                    List<String> unique_Nums = new ArrayList<>();
                    unique_Nums.add(MyApplication.PhotoDeviceList.get(0).uniqueNum);
                    // A frame with isEnabledToPush gets the photos through
                    // SendPhotoToFrameDevice_01; otherwise flowOutToPay is called with its
                    // uniqueNum and true, and nothing is sent.
                    if(MyApplication.PhotoDeviceList.get(0).isEnabledToPush)
                        ((MainActivity) getActivity()).SendPhotoToFrameDevice_01(descriptionsList,unique_Nums, photos);
                    else
                        ((MainActivity) getActivity()).flowOutToPay(MyApplication.PhotoDeviceList.get(0).uniqueNum,true);
                }

            }
            return;
        }
        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_SendMoveDevice);
    }

    /**
     * 从本地读取图片
     * @param context
     * @return list
     */
    private List<Map<String, Object>> getPhotoList(Context context) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        ContentResolver testcr = context.getContentResolver();
        String[] imgcolumns = { MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.TITLE,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.MIME_TYPE,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.ORIENTATION
        };
        // The query is ordered by _ID descending; the sort below then re-orders by modification
        // time.
        Cursor cursor = testcr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imgcolumns, null,
                null, MediaStore.Images.Media._ID + " DESC");//根据MediaStore.Images.Media._ID来执行降序查询

        if (cursor != null && cursor.moveToFirst()){
            do {
                int id = cursor.getInt(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
                String filePath = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
                // SIZE is read but its value is not used.
                cursor.getLong(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE));
                long time=cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED));

                // Only rows whose path ImageUtil.isPhoto accepts become grid entries.
                boolean isPhoto = ImageUtil.isPhoto(filePath);
                if (isPhoto) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put(item_path, filePath);
                    map.put(item_sel, R.drawable.item_img_null);
                    map.put(item_id, id);

                    // Every gallery entry gets item_type 0.
                    map.put(item_type, 0);
                    map.put("time", time);
                    // getColumnIndex returns -1 for a missing column, but ORIENTATION is in the
                    // projection above, so it is found.
                    map.put("rotation", cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION)));
                    list.add(map);
                }
            }  while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Comparator 重写equals方法需要注意，不能错误覆写成equal(Object obj)等。
        // 我们这里用不到它的equals方法，因此不做重写。
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> object1, Map<String, Object> object2) {
                // Comparing object2 to object1 puts the newest DATE_MODIFIED first: times 100 and
                // 200 give 200 then 100. Collections.sort is stable, so equal times keep the
                // _ID-descending order from the query.
                return ((Long) object2.get("time")).compareTo((Long) object1.get("time"));
            }
        });
        return list;
    }

    /**
     * Used from outside this class to clear the in-flight flag so that the next send can start.
     */
    public void setIsSending(boolean isSending) {
        this.IsSending = isSending;
    }

    /**
     * Sends the single cropped file recorded by EditPhoto at MyApplication.videoFileAbsPath, so it
     * is only meaningful after a crop has completed; the frame checks and single-frame branch
     * follow SendPhoto.
     */
    public void SendPhotoByEdit(){
        MyApplication.isSendByEdit=true;
        uiHuandle.sendEmptyMessage(1);
        //检测是否有相框
        if(MyApplication.PhotoDeviceList==null||MyApplication.PhotoDeviceList.size()<1){
            ((MainActivity)getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Action_Placse_Not_AddFramePhoto);
            return;
        }

        MyApplication.upLoadFileIDList.clear();       //所选择图片的ID号
        MyApplication.upLoadPhotoFrameList.clear();   //相框名，或图片名列表
        MyApplication.upLoadFileList.clear();         //上传的图片文件列表

        //发送编辑后的截图文件
        String path=MyApplication.videoFileAbsPath;
        // A one-element array: ["/dir/picture_cropped_12345.png"].
        String photos="[\""+path+"\"]";
        List<String> descriptionsList = new ArrayList<>();
        String str=path.substring(path.lastIndexOf("."),path.length());
        descriptionsList.add(System.currentTimeMillis() + str);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(item_path, path);
        map.put(item_sel, R.drawable.item_img_sel);
        // Here item_id holds the path string, not a MediaStore id, and "time" below is an Integer
        // 0 rather than a Long.
        map.put(item_id, path);
        map.put(item_type, 0);
        map.put("time", 0);
        map.put("rotation", 0);
        MyApplication.upLoadFileList.add(map);//上传的图片文件列表
        if (MyApplication.PhotoDeviceList.size() == 1) {
            if (MyApplication.PhotoDeviceList.get(0).state == 0) {//未激活
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Action_PhotoFrame_error_not_live);
                return;
            } else if (MyApplication.PhotoDeviceList.get(0).state == 2) {//冻结
                ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Action_PhotoFrame_error_del_you);
                return;
            } else {
                for (int i = 0; i < MyApplication.DB_PhotoDeviceList.length; i++) {
                    if (MyApplication.DB_PhotoDeviceList[i].uniqueNum.equalsIgnoreCase(MyApplication.PhotoDeviceList.get(0).uniqueNum)) {
                        MyApplication.upLoadPhotoFrameList.add(MyApplication.DB_PhotoDeviceList[i].remarkName);
                        break;
                    }
                }
                if (!IsSending) {
                    IsSending = true;
                    MyApplication.upLoadFileUrl.clear();
                    List<String> unique_Nums = new ArrayList<>();
                    unique_Nums.add(MyApplication.PhotoDeviceList.get(0).uniqueNum);
                    if(MyApplication.PhotoDeviceList.get(0).isEnabledToPush)
                        ((MainActivity) getActivity()).SendPhotoToFrameDevice_01(descriptionsList,unique_Nums, photos);
                    else
                        ((MainActivity) getActivity()).flowOutToPay(MyApplication.PhotoDeviceList.get(0).uniqueNum,true);
                }

            }
            return;
        }
        ((MainActivity) getActivity()).getUI_Handler().sendEmptyMessage(MyApplication.Msg_Page_GoTo_SendMoveDevice);
    }


    @Override
    public void onDestroy() {
        // The loading dialog is cancelled if still showing so it does not outlive the fragment.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
        super.onDestroy();
    }

    /**
     * 得到自定义的progressDialog
     *
     * @param activity
     * @param tvLoadingStr
     * @param isCanceledOnTouchOutside
     * @return
     */
    public static Dialog getLoadingDialog(Activity activity, String tvLoadingStr, boolean isCanceledOnTouchOutside) {
        Dialog dlg = new Dialog(activity);

        // 初始化dialog布局
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View viewContent = LayoutInflater.from(activity).inflate(R.layout.fragment_layout_loading_progress_dialog, null);
        ProgressBar pb = (ProgressBar) viewContent.findViewById(R.id.iv_loading_progress_dialog_loadprogress);
        pb.setInterpolator(new AccelerateDecelerateInterpolator());
        pb.animate().setDuration(100);
        //设置提示消息
        if(tvLoadingStr!=null&&!TextUtils.isEmpty(tvLoadingStr)){
            TextView tvLoading=(TextView)viewContent.findViewById(R.id.more_data_msg);
            tvLoading.setText(""+tvLoadingStr);
        }
        //引入布局
        dlg.setContentView(viewContent);

        dlg.setCanceledOnTouchOutside(isCanceledOnTouchOutside);//这里必须为true才可以点击窗口以外部分关闭窗口
        // Cancelable means the back key closes the dialog even when touching outside does not.
        dlg.setCancelable(true);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = dlg.getWindow(); // 得到对话框
        window.setGravity(Gravity.CENTER); // 设置对话框显示的位置
        // A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Content behind the dialog is dimmed to 30 percent.
        lp.dimAmount = 0.3f;
        // Multiplying by 20 and dividing by 20 leaves the full screen width: widthPixels 1080
        // gives 1080.
        lp.width = (int) (dm.widthPixels * 20 / 20);
        window.setAttributes(lp); // 设置宽度

        return dlg;
    }
}
