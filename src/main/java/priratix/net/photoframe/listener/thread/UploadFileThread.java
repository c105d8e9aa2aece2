/*
 * Uploads one file from MyApplication.upLoadFileList to an OSS bucket, then reports its URL to the
 * server and records the send locally. run picks the file by threadPosition, builds the object key
 * and starts an asynchronous put. On success, ComeBackUpdateLoadFinish posts the URL with the
 * shared uniqueNums and the matching description, and a SUCCESS reply leads to SaveSendListToDB.
 * The put-failure, stop, network-failure and response branches each count down the shared
 * CountDownLatch that UploadListenerThread waits on. MyApplication.IsStopUpload and
 * MainActivity.Oss_id are static state read during the upload to abandon work that no longer
 * applies.
 */
package priratix.net.photoframe.listener.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.https.HttpUtil;
import priratix.net.photoframe.jsonframe.SendDataInfo;
import priratix.net.photoframe.jsonframe.UploadComeBackInfo;
import priratix.net.photoframe.listener.OnThreadResultListener;
import priratix.net.photoframe.myTempClass;
import priratix.net.photoframe.publicutils.Gson_resdata;
import priratix.net.photoframe.publicutils.ImageUtil;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadFileThread implements Runnable{
    private static final String TAG = "UploadFileThread";
    private static final int Msg_next=54;
    private OSS oss;
    private String testBucket;
    /**
     * Session id captured at construction and compared with MainActivity.Oss_id before and during
     * the upload; it is -1 until the constructor sets it.
     */
    private int ossID = -1;
    /**
     * Handle returned by asyncPutObject, kept so the progress callback can cancel the transfer; it
     * is null until that call returns.
     */
    private OSSAsyncTask MyOSSAsyncTask = null;
    /**
     * Shared with the other upload tasks and with the listener thread; this task counts it down
     * when its position ends.
     */
    private CountDownLatch downLatch;
    private OnThreadResultListener threadResultListener;
    /**
     * The whole list is sent as uniqueNums in every completion report and is not indexed by
     * position.
     */
    private List<String> uniqueNums_json;
    /**
     * Indexed by threadPosition; a position beyond its size sends no description and no pushId.
     */
    private List<String> descriptions_json;
    private Context mContext;

    /**
     * Passed to ImageUtil.decodeFile as the size limit when the image is decoded before upload.
     */
    private int BitmapMaxSize=1280;

    /**
     * Only stores its arguments; nothing is read from MyApplication until run.
     */
    public UploadFileThread(int Oss_id,OSS client, String bucket, int threadPosition, CountDownLatch downLatch,
                            OnThreadResultListener threadResultListener,List<String> descriptions,List<String> uniqueNums,
                            Context context) {
        this.oss=client;
        this.testBucket=bucket;
        this.ossID=Oss_id;
        this.threadPosition=threadPosition;
        this.downLatch = downLatch;
        this.threadResultListener = threadResultListener;
        this.descriptions_json=descriptions;
        this.uniqueNums_json=uniqueNums;
        this.mContext=context;
    }
    /**
     * Initialized before the constructor body runs, so the constructor's value replaces this zero
     * even though the field appears later.
     */
    private int threadPosition=0;
    public void run() {
        // Without a client nothing is uploaded; the position is reported interrupted and counted
        // down at once.
        if(oss==null){
            threadResultListener.onInterrupted(threadPosition);
            downLatch.countDown();
        }else{
            // A mismatch means the id captured at construction is no longer the current
            // MainActivity.Oss_id, so the upload is skipped and counted down.
            if(ossID!=MainActivity.Oss_id) {
                myTempClass.SetLog("testObject","ossID---error!");
                threadResultListener.onInterrupted(threadPosition);
                downLatch.countDown();
             }else{
                // threadPosition indexes MyApplication.upLoadFileList, and each entry's item_path
                // holds the local file path.
                String file_path=(String) MyApplication.upLoadFileList.get(threadPosition).get("item_path");
                String testUploadFile=file_path;
                // Keeps the text after the last slash: /sdcard/DCIM/a.jpg gives a.jpg, and a path
                // without a slash stays whole because lastIndexOf returns -1.
                String img_name=file_path.substring(file_path.lastIndexOf("/")+1, file_path.length());
                // The object key groups uploads by user, e.g. appImage/<UNIQUE_ID>/dynamic/a.jpg,
                // so the same file name from the same user gives the same key.
                String testObject="appImage/"+MyApplication.UNIQUE_ID+"/dynamic/"+img_name;
                myTempClass.SetLog("testObject",testObject);
                PutObjectRequest put = null;
                // Decoded and re-encoded bytes are preferred; if decoding fails or yields nothing,
                // the original file is uploaded by path instead.
                byte[] uploadData=getBitmapData(testUploadFile);
                if(uploadData!=null) {
                    myTempClass.SetLog("testObject","uploadData != null");
                    put = new PutObjectRequest(testBucket, testObject, uploadData);
                }else{
                    myTempClass.SetLog("testObject","uploadData = null");
                    put = new PutObjectRequest(testBucket, testObject, file_path);
                }
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        // Rechecked on every progress tick, so a change of Oss_id in mid-transfer
                        // cancels this task.
                        if(ossID!=MainActivity.Oss_id) {
                            myTempClass.SetLog("testObject","ossID---error!");
                            // The null check covers progress that arrives before asyncPutObject
                            // has returned and assigned the handle.
                            if (MyOSSAsyncTask != null) {
                                MyOSSAsyncTask.cancel();
                            }
                        }else{
                            // Progress is forwarded only while uploading is not stopped; once
                            // IsStopUpload is set, the task is cancelled instead.
                            if(!MyApplication.IsStopUpload) {
                                threadResultListener.onProgressChange(threadPosition, currentSize, totalSize);
                            }else{
                                if (MyOSSAsyncTask != null) {
                                    myTempClass.SetLog("", "已取消上传，不再执行--------上传进度条里结束");
                                    MyOSSAsyncTask.cancel();
                                }
                            }
                        }
                    }
                });
                // The latch is not counted down on success here. It is counted down later in
                // ComeBackUpdateLoadFinish.
                MyOSSAsyncTask = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        myTempClass.SetLog("PutObject", "UploadSuccess threadPosition:" + threadPosition);
                        // Builds the public URL from the bucket and key of the finished request,
                        // and this URL is what the server is told about.
                        String upLoadFileUrl =  oss.presignPublicObjectURL(request.getBucketName(), request.getObjectKey());
                        ComeBackUpdateLoadFinish(upLoadFileUrl);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // Request exception
                        Log.e("ErrorCode", "onFailure!!!");
                        if (clientExcepion != null) {
                            // Local exception, such as a network exception
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            // Service exception
                            Log.e("c", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }
                        // A failed put ends this position: it is reported interrupted and the
                        // latch is counted down.
                        threadResultListener.onInterrupted(threadPosition);
                        downLatch.countDown();
                    }
                });
            }
        }
    }
    /**
     * Decodes the file with BitmapMaxSize as the limit and re-encodes it as PNG; any exception or
     * a null bitmap returns null, and run then uploads the file by path.
     */
    public byte[] getBitmapData(String filepath){
        byte[] data=null;
        try {
            Bitmap bt= ImageUtil.decodeFile(new File(filepath), BitmapMaxSize);
            if(bt!=null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bt.compress(Bitmap.CompressFormat.PNG, 100, baos);
                data = baos.toByteArray();
            }
        }catch(Exception e){

        }
        return data;
    }
    /**
     * IsStopUpload is checked again here because the stop can be set after the transfer has
     * already finished.
     */
    public void ComeBackUpdateLoadFinish(String upLoadFileUrl){
        // When the upload has been stopped, the server is not notified; the latch is still
        // counted down for this position.
        if(MyApplication.IsStopUpload){
            myTempClass.SetLog("UploadFileThread", "已取消上传，不再执行---通知云框上传完成");
            downLatch.countDown();
        }else {
            // The endpoint is the server base joined with the publish-finish path.
            String HttpUrl = HttpUtil.ServerHttp + HttpUtil.Http_StamplePublish_finish;
            List<String> ossUrlList = new ArrayList<>();
            // A single-entry list, because each call reports only this task's URL.
            ossUrlList.add(upLoadFileUrl);
            UploadComeBackInfo jsondata = new UploadComeBackInfo();
            jsondata.uniqueId = MyApplication.UNIQUE_ID;
            jsondata.loginToken = MyApplication.LOGIN_TOKEN;
            jsondata.uniqueNums = uniqueNums_json;
            jsondata.urls = ossUrlList;
            List<String> nowDescriptions = new ArrayList<>();
            // Example: position 2 with three descriptions sends descriptions[2] and a fresh random
            // pushId; with only two descriptions the list stays empty and pushId stays null.
            if (descriptions_json.size() > threadPosition) {
                nowDescriptions.add(descriptions_json.get(threadPosition));
                jsondata.pushId = UUID.randomUUID().toString();
            }
            jsondata.descriptions = nowDescriptions;


            // The JSON is sent as the URL-encoded form value "key=<json>".
            String data = "key=" + Uri.encode(Gson_resdata.getInstance(mContext).getJSonData(jsondata));
            OkHttpClient client = new OkHttpClient();
            final MediaType FORM_CONTENT_TYPE
                    = MediaType.parse("charset=utf-8");
            RequestBody requestBody = RequestBody.create(FORM_CONTENT_TYPE, data);
            Request request = new Request.Builder()
                    .url(HttpUrl)
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .post(requestBody)
                    .build();
            // enqueue returns at once, and the outcome and the latch countdown arrive on OkHttp's
            // callback thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure before any response is reported interrupted and then
                    // counted down.
                    threadResultListener.onInterrupted(threadPosition);
                    downLatch.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a 2xx reply whose STATE equals SUCCESS, in any letter case, counts as
                    // finished; a missing STATE or bad JSON throws and is reported interrupted.
                    if (response.isSuccessful()) {
                        //解析返回回来的数据
                        try {
                            String responseText = response.body().string();
                            String STATE = new JSONObject(responseText).getString("STATE");
                            if (STATE.equalsIgnoreCase("SUCCESS")) {
                                // The record is saved before onFinish, so an exception while
                                // saving turns this position into an interruption.
                                SaveSendListToDB(threadPosition);
                                threadResultListener.onFinish(threadPosition);
                            } else {
                                threadResultListener.onInterrupted(threadPosition);
                            }
                        } catch (Exception e) {
                            threadResultListener.onInterrupted(threadPosition);
                        }
                    } else {
                        // The body is closed here because this branch never reads it.
                        response.close();
                        threadResultListener.onInterrupted(threadPosition);
                    }
                    // Counted down once after whichever of the branches above ran.
                    downLatch.countDown();
                }
            });
        }
    }

    /**
     * updateID is the same position that indexes upLoadFileList and upLoadFileIDList.
     */
    public void SaveSendListToDB(int updateID){
        // In edit mode, the local file at item_path is deleted once the server has accepted it.
        if(MyApplication.isSendByEdit) {
            String file_path=(String) MyApplication.upLoadFileList.get(updateID).get("item_path");
            File folder = new File(file_path);
            if (folder.exists()) {
                folder.delete();
            }
        }
        String photoframe = "";
        // Joins all frame entries with commas, e.g. [A, B, C] gives A,B,C, and an empty list gives
        // an empty string.
        for (int i = 0; i < MyApplication.upLoadPhotoFrameList.size(); i++) {
            if (photoframe != null && photoframe.length() >= 1) {
                photoframe = photoframe + "," + MyApplication.upLoadPhotoFrameList.get(i);
            } else {
                photoframe = photoframe + MyApplication.upLoadPhotoFrameList.get(i);
            }
        }
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sDateFormat.format(new Date());
        myTempClass.SetLog("UploadFileThread", "保存发送记录--" + updateID + "----" + MyApplication.upLoadFileList.size());
        // Guards the index: a position past the end of upLoadFileIDList only logs and stores
        // nothing.
        if (MyApplication.upLoadFileIDList.size() > updateID) {
            SendDataInfo senddata1 = new SendDataInfo();
            senddata1.UserID = MyApplication.UNIQUE_ID;
            senddata1.PhotoFrameName = photoframe;
            senddata1.SendPhotoID = (int) MyApplication.upLoadFileIDList.get(updateID).get("item_id");
            senddata1.SendPhotoType = (int) MyApplication.upLoadFileIDList.get(updateID).get("item_vodeo");
            senddata1.time = time;
            MyApplication.db.insert_to_send_data(senddata1);
        }else{
            myTempClass.SetLog("UploadFileThread", "SaveSendListToDB---error--ID---超出");
        }
    }
}
