/*
 * Callback contract with four actions: cancel, unBindDevice, reBindDevice and reDeviceName.
 */
package priratix.net.photoframe.listener;

public interface DialogDeviceManageListener {
    void cancel();
    void unBindDevice();
    void reBindDevice();
    void reDeviceName();
}
