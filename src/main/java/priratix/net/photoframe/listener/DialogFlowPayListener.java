/*
 * Callback contract with two actions, toFlowPay and cancel, for a dialog's choices.
 */
package priratix.net.photoframe.listener;

public interface DialogFlowPayListener {
    void toFlowPay();
    void cancel();
}
