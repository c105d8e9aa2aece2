/*
 * Per-position callback that UploadFileThread uses to report progress, completion or interruption
 * of one upload.
 */
package priratix.net.photoframe.listener;

public interface OnThreadResultListener {
    void onProgressChange(int threadPosition, long currentSize, long totalSize);
    void onFinish(int threadPosition);
    void onInterrupted(int threadPosition);
}
