package priratix.net.photoframe.myviews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import priratix.net.photoframe.R;

/**
 * Tells that the upload stopped because of a network error; its button closes it.
 */
public class UploadNetworkErrorDialog extends AlertDialog {

    public UploadNetworkErrorDialog(Context context) {
        super(context, R.style.CustomDialog_updown);
        setMessage(context.getText(R.string.upload_network_error));
        // The cast picks the OnClickListener overload, since a bare null would be ambiguous. With
        // no listener, the button just dismisses the dialog.
        setButton(BUTTON_POSITIVE, context.getText(R.string.login_button_close), (DialogInterface.OnClickListener) null);
    }
}
