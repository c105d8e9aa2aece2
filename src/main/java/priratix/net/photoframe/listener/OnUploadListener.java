/*
 * Combines the per-position upload callbacks with overall success and failure callbacks into one
 * listener contract.
 */
package priratix.net.photoframe.listener;

public interface OnUploadListener {
    void onThreadProgressChange(int threadPosition, long currentSize, long totalSize);
    void onThreadFinish(int threadPosition);
    void onThreadInterrupted(int threadPosition);

    void onAllSuccess();
    void onAllFailed();
}
