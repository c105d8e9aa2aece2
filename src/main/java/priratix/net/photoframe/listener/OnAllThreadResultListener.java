/*
 * Callback that UploadListenerThread fires once, after its latch wait ends or is interrupted.
 */
package priratix.net.photoframe.listener;

public interface OnAllThreadResultListener {
    void onSuccess();
    void onFailed();
}
