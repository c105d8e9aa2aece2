/*
 * Stand-in for what the phone gives the app and Robolectric lacks: it starts the frame cloud
 * stand-in at the app's server address, registers the media provider stand-in, grants the runtime
 * permissions and creates the activities the app starts, handing their results back. Used by the
 * start command (AppHost) and the tests; the app never calls it.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.URL;
import java.util.concurrent.Callable;

import priratix.net.photoframe.MainActivity;
import priratix.net.photoframe.https.HttpUtil;
import stubs.server.FrameCloudServer;

public class Host {

    public static FrameCloudServer install() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return FrameCloudServer.start(new URL(HttpUtil.ServerHttp).getPort());
    }

    /** Runs the main looper until the condition holds, for at most timeoutMs; returns whether it did. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
    }

    /** The name of the screen an activity shows: MainActivity's current fragment, else the activity. */
    public static String screen(Activity activity) {
        if (activity instanceof MainActivity) {
            Fragment fragment = activity.getFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_FLAG_NAME);
            return fragment == null ? "none" : fragment.getClass().getSimpleName();
        }
        return activity.getClass().getSimpleName();
    }

    /** Creates and shows the activity that from started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startNext(Activity from) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).peekNextStartedActivityForResult();
        Class<T> type = (Class<T>) Class.forName(started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /** Hands a finished activity's result back to the one that started it. */
    public static void returnResult(Activity from, Activity started) {
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
