/*
 * Waits on the shared upload latch and then reports once to OnAllThreadResultListener.
 */
package priratix.net.photoframe.listener.thread;

import priratix.net.photoframe.listener.OnAllThreadResultListener;

import java.util.concurrent.CountDownLatch;

public class UploadListenerThread implements Runnable{
    private CountDownLatch downLatch;
    private OnAllThreadResultListener allThreadResultListener;
    public UploadListenerThread(CountDownLatch countDownLatch, OnAllThreadResultListener allThreadResultListener) {
        this.downLatch = countDownLatch;
        this.allThreadResultListener = allThreadResultListener;
    }
    @Override
    public void run() {
        try {
            // Returns once every position has counted down, so onSuccess fires even if some
            // uploads were interrupted; only an interrupt of this wait calls onFailed.
            downLatch.await();
            allThreadResultListener.onSuccess();
        } catch (InterruptedException e) {
            allThreadResultListener.onFailed();
        }
    }
}
