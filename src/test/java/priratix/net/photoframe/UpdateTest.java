/*
 * Tests the update check made at start-up against the test server. A newer version 2.0 is offered
 * in a dialog, the installed 1.0 is not, and a downloaded file whose signature differs from the
 * app's is deleted afterwards. start sets the first-run flag, points MainActivity's private
 * downPath at the server and waits for the sign-in screen.
 */
package priratix.net.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class UpdateTest extends AppTestBase {

    /** Starts the app with its update server pointed at the stand-in and lets the welcome screen finish. */
    private MainActivity start() throws Exception {
        prefs.setFirstRun(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The field is set on the unstarted activity, before setup runs its lifecycle, so the
        // check uses the test server from the start.
        ReflectionHelpers.setField(controller.get(), "downPath", server.url() + "update/");
        MainActivity main = controller.setup().get();
        waitForScreen(main, "LoginFragment_SignIn");
        return main;
    }

    @Test
    public void aNewerVersionOnTheServerIsOffered() throws Exception {
        server.setUpdate(2, "2.0", null);
        start();
        waitFor(() -> latestAlert() != null);
        assertEquals(text(R.string.update_dailog_find_var) + "2.0\n", shadowOf(latestAlert()).getMessage().toString());
    }

    @Test
    public void theInstalledVersionIsNotOffered() throws Exception {
        server.setUpdate(1, "1.0", null);
        MainActivity main = start();
        // There is no dialog to wait for here. So the test waits for the update thread to end,
        // then runs the main looper once more so any dialog it posted would show before checking
        // that none did.
        waitFor(() -> !main.updateThread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(latestAlert());
    }

    @Test
    public void aDownloadWithAnotherSignatureIsDeleted() throws Exception {
        server.setUpdate(2, "2.0", "not an apk signed like this app".getBytes("utf-8"));
        MainActivity main = start();
        waitFor(() -> latestAlert() != null);
        // Accepting starts the download. Once the progress dialog closes, the file named appName
        // in external storage must be gone, since the bytes are not a signed apk.
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        ProgressDialog bar = ReflectionHelpers.getField(main, "pBar");
        waitFor(() -> !bar.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), MainActivity.appName).exists());
    }
}
