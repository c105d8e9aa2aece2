/*
 * Uploads every file in MyApplication.upLoadFileList on a fixed thread pool, one UploadFileThread
 * per list index, and reports progress and results on the main thread. submitAll sizes a
 * CountDownLatch to the file count and gives it to one waiting UploadListenerThread and to every
 * upload thread. The listener's onSuccess callback posts all-failed if any worker reported an
 * interruption, and all-success otherwise. Workers post Messages to UploadHandler, which passes
 * them to onUploadListener, so setOnUploadListener must be called before submitAll.
 */
package priratix.net.photoframe.publicutils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import priratix.net.photoframe.MyApplication;
import priratix.net.photoframe.listener.OnAllThreadResultListener;
import priratix.net.photoframe.listener.OnThreadResultListener;
import priratix.net.photoframe.listener.OnUploadListener;
import priratix.net.photoframe.listener.thread.UploadFileThread;
import priratix.net.photoframe.listener.thread.UploadListenerThread;

import com.alibaba.sdk.android.oss.OSS;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadUtil {

    /**
     * Message.what values shared by the worker callbacks and UploadHandler.handleMessage.
     */
    private static final int THREAD_PROGRESS_CODE = 100;
    private static final int THREAD_FINISH_CODE = 101;
    private static final int THREAD_INTERRUPT_CODE = 102;
    private static final int THREAD_ALL_SUCCESS_CODE = 103;
    private static final int THREAD_ALL_FAILED_CODE = 104;

    public OnUploadListener onUploadListener;

    private int threadCount = 0; // 线程数量
    /**
     * The pool holds threadCore + 1 threads: the waiting UploadListenerThread takes one, which
     * leaves threadCore threads, two by default, for uploads running at the same time.
     */
    private int threadCore = 2;
    /**
     * Written by worker threads in onInterrupted and read by the listener thread, so it is
     * volatile.
     */
    private volatile boolean isUploadFailed = false;//上传失败的标识

    private CountDownLatch downLatch; //控制整个上传完成之后的回调
    Context mContext;
    private ExecutorService executor; // 通过线程池来上传文件
    private OSS client;
    private String testBucket;
    private List<String> descriptionsJson;
    private List<String> uniqueNumsJson;
    private int Oss_id;


    private UploadHandler handler;

    public UploadUtil(Context context, OSS oss, String bucket,int OSS_ID,List<String> descriptions, List<String> uniqueNums) {
        this.mContext = context;
        this.Oss_id = OSS_ID;
        this.client = oss;
        this.testBucket = bucket;
        this.descriptionsJson = descriptions;
        this.uniqueNumsJson = uniqueNums;
        init();
    }

    /**
     * 初始化
     */
    public void init() {
        handler = new UploadHandler(this);
    }

    /**
     * 定义个回调方法
     *
     * @param uploadListener
     */
    public void setOnUploadListener(OnUploadListener uploadListener) {
        onUploadListener = uploadListener;
    }

    /**
     * 开始上传
     */
    public void submitAll() {
        // The list size is read only here, so files added later are not uploaded by this call.
        // With zero files the latch starts at zero and is already open.
        threadCount = MyApplication.upLoadFileList.size();
        // 这里只是知道有threadCount个集合的线程结束了，并不知道是成功还是失败, 所以借用了CountDownLatch计数器
        downLatch = new CountDownLatch(threadCount);

        executor = Executors.newFixedThreadPool(threadCore + 1);
        // 向线程池提交一个校验线程 主要是等待所有线程结束之后 回调结果
        executor.submit(new UploadListenerThread(downLatch, new OnAllThreadResultListener() {
            @Override
            public void onSuccess() {
                if (isUploadFailed) {
                    handler.sendEmptyMessage(THREAD_ALL_FAILED_CODE);// 这里必须放在所有线程结束之后运行
                } else {
                    handler.sendEmptyMessage(THREAD_ALL_SUCCESS_CODE);// 这里必须放在所有线程结束之后运行
                }
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(THREAD_ALL_FAILED_CODE);// 这里必须放在所有线程结束之后运行
            }
        }));
        // 上传每个文件
        for (int i = 0; i < threadCount; i++) {
            // Each file gets its own Bundle with its position. Progress callbacks change and
            // resend this same Bundle, so a message read later shows the latest sizes.
            final Bundle bundle = new Bundle();
            bundle.putInt("THREAD_POSITION", i);
            // Index i is the position the thread reports back; descriptions and unique numbers go
            // along for the upload.
            executor.submit(new UploadFileThread(Oss_id,client, testBucket, i, downLatch, new OnThreadResultListener() {
                @Override
                public void onProgressChange(int threadPosition, long currentSize, long totalSize) {
                    bundle.putLong("THREAD_CURRENT_SIZE", currentSize);
                    bundle.putLong("THREAD_TOTAL_SIZE", totalSize);
                    Message.obtain(handler, THREAD_PROGRESS_CODE, bundle).sendToTarget();
                }

                @Override
                public void onFinish(int threadPosition) {
                }

                @Override
                public void onInterrupted(int threadPosition) {
                    // Set before the message is posted, so the listener picks all-failed even if
                    // every other file succeeds.
                    isUploadFailed = true;
                    Message.obtain(handler, THREAD_INTERRUPT_CODE, bundle).sendToTarget();
                }

            }, descriptionsJson,uniqueNumsJson, mContext));//OSS上传资源需要的图片描述和编号
        }
        // 关闭线程池， 防止再往线程池里提交线程
        executor.shutdown();

    }


    /**
     * submitAll must run first, since it is the only place executor is created; this call
     * interrupts running uploads and drops queued ones.
     */
    public void shutDownNow() {
        executor.shutdownNow();
    }


    /**
     * 使用hanler回调到主线程(也可以通过Activity的runOnUiThread)
     */
    private static class UploadHandler extends Handler {

        private WeakReference<UploadUtil> weakReference;

        private UploadHandler(UploadUtil uploadUtil) {
            // Tied to the main looper, so listener callbacks run on the UI thread whichever thread
            // posts the message.
            super(Looper.getMainLooper());
            // A weak reference lets the UploadUtil be garbage-collected while messages are still
            // queued; messages that arrive after that are dropped.
            this.weakReference = new WeakReference<>(uploadUtil);
        }

        @Override
        public void handleMessage(Message msg) {
            UploadUtil uploadUtil = weakReference.get();
            if (uploadUtil == null) return;
            // obj is null for the two all-done codes because they are sent empty, and those cases
            // never read bundle.
            Bundle bundle = (Bundle) msg.obj;
            switch (msg.what) {
                case THREAD_PROGRESS_CODE:
                    uploadUtil.onUploadListener.onThreadProgressChange(bundle.getInt("THREAD_POSITION"), bundle.getLong("THREAD_CURRENT_SIZE", 0), bundle.getLong("THREAD_TOTAL_SIZE", 0));
                    break;
                case THREAD_FINISH_CODE:
                    uploadUtil.onUploadListener.onThreadFinish(bundle.getInt("THREAD_POSITION"));
                    break;
                case THREAD_INTERRUPT_CODE:
                    uploadUtil.onUploadListener.onThreadInterrupted(bundle.getInt("THREAD_POSITION"));
                    break;
                case THREAD_ALL_SUCCESS_CODE:
                    uploadUtil.onUploadListener.onAllSuccess();
                    break;
                case THREAD_ALL_FAILED_CODE:
                    uploadUtil.onUploadListener.onAllFailed();
                    break;
            }
        }
    }
}
