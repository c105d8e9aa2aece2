/*
 * Shared base for Robolectric tests that drive MainActivity through its screens against the
 * FrameCloudServer returned by Host.install. Before each test it resets that server, builds fresh
 * preferences and a DBAdapter, and blanks the static session fields of MyApplication. After each
 * test it clears Glide's ViewTarget tag state. Subclasses seed accounts and frames over HTTP with
 * post, register and userWithFrames, start the app with launch or signedIn, then drive views and
 * block on waitFor until a background result shows. The click, clickRow and press helpers idle the
 * main looper, so posted work has run before the next assertion.
 */
package priratix.net.photoframe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.bumptech.glide.request.target.ViewTarget;

import priratix.net.photoframe.db.DBAdapter;
import priratix.net.photoframe.https.HttpUtil;
import priratix.net.photoframe.publicutils.MySharedPreferences;
import stubs.host.Host;
import stubs.server.FrameCloudServer;

/**
 * Runs the app as a phone would, against the stand-ins of Host; the app's static session state is
 * cleared before each test, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Returned by Host.install and reset before every test; subclasses seed it and read back what
     * the app sent to it, such as pushes and stored objects.
     */
    protected FrameCloudServer server;
    /**
     * Preferences over the Robolectric application, written before launch so the app reads them
     * during start-up.
     */
    protected MySharedPreferences prefs;

    @Before
    public void setUpApp() throws Exception {
        server = Host.install();
        // Install first, then reset, so no users, frames or pushes carry over from an earlier
        // test.
        server.reset();
        prefs = new MySharedPreferences(RuntimeEnvironment.getApplication());
        // A new DBAdapter for every test; the app reads and writes through this static field.
        MyApplication.db = new DBAdapter(RuntimeEnvironment.getApplication());
        MyApplication.UNIQUE_ID = MyApplication.LOGIN_TOKEN = MyApplication.NickName = "";
        // MultiSendTest waits for Endpoint to become non-empty, which only works if it starts out
        // empty here.
        MyApplication.UserName = MyApplication.UserPassWord = MyApplication.BUCKETNAME = MyApplication.Endpoint = "";
        // signedIn waits for PhotoDeviceList to be non-empty, so entries left from an earlier test
        // would let it return before the app loaded anything.
        MyApplication.PhotoDeviceList.clear();
        MyApplication.DB_PhotoDeviceList = null;
        MyApplication.IsStopUpload = false;
        MyApplication.isSendByEdit = false;
        // Set through reflection because the field is not reachable directly.
        ReflectionHelpers.setStaticField(MyApplication.class, "myToast", null);
    }

    /** The next test's Application sets Glide's tag id again, as a new process would. */
    @After
    public void resetGlideTagId() {
        ReflectionHelpers.setStaticField(ViewTarget.class, "tagId", null);
        ReflectionHelpers.setStaticField(ViewTarget.class, "isTagUsedAtLeastOnce", false);
    }

    /** POSTs key=json to a route of the server stand-in and returns the reply. */
    protected static JSONObject post(String route, String json) throws Exception {
        // The route is appended to HttpUtil.ServerHttp, the same base the app uses, so seeding
        // reaches the server the app talks to.
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtil.ServerHttp + route).openConnection();
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        // The body is form-style, with a single field named key whose value is the raw JSON,
        // written as UTF-8 and not URL-encoded.
        out.write(("key=" + json).getBytes("utf-8"));
        out.close();
        // Reading the input stream sends the request; the whole reply is parsed as one JSON
        // object, so a reply that is not JSON throws.
        return new JSONObject(IOUtils.readStreamAsString(conn.getInputStream(), "utf-8"));
    }

    protected static void register(String name, String password) throws Exception {
        // The nickname is set to the user name; for example, register("ann","pw1") posts
        // {'username':'ann','password':'pw1','nickname':'ann'}, which org.json accepts with single
        // quotes.
        post("user/register", "{'username':'" + name + "','password':'" + password + "','nickname':'" + name + "'}");
    }

    /** Registers the user and binds the frames to it on the stand-in. */
    protected static void userWithFrames(String name, String password, String... frames) throws Exception {
        register(name, password);
        // Logs in once to get uniqueId and loginToken from DATA, and each frame/add below reuses
        // that session; with no frames the loop is skipped and the user just exists.
        JSONObject login = post("user/login", "{'username':'" + name + "','password':'" + password + "'}").getJSONObject("DATA");
        for (String frame : frames) {
            post("frame/add", "{'uniqueId':'" + login.getString("uniqueId") + "','loginToken':'"
                    + login.getString("loginToken") + "','uniqueNum':'" + frame + "','remarkName':''}");
        }
    }

    /** Starts the app; guideDone says whether the first-run guide was finished before. */
    protected MainActivity launch(boolean guideDone) {
        // Stored before the activity is built, since the activity reads it during setup.
        prefs.setFirstRun(guideDone);
        // setup() runs create, start, resume and makes the activity visible, so the first screen
        // is showing on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Starts the app with saved credentials, so it signs in from the welcome screen, and waits
     * for the main screen with the user's frames loaded (the user has at least one).
     */
    protected MainActivity signedIn(String name, String password) throws Exception {
        // The saved sign-in flag and credentials make the welcome screen sign in on its own.
        prefs.setSignIn(true);
        prefs.setUserName(name);
        prefs.setPassWord(password);
        final MainActivity main = launch(true);
        // Waiting only for the screen could return before the frame list has loaded; with a user
        // who has no frames, this wait times out.
        waitFor(() -> Host.screen(main).equals("MainFragment") && !MyApplication.PhotoDeviceList.isEmpty());
        return main;
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Fails with "timed out" when Host.waitFor returns false for the condition with the limit
        // 15000.
        assertTrue("timed out", Host.waitFor(condition, 15000));
    }

    protected static void waitForScreen(final Activity activity, final String screen) throws Exception {
        waitFor(() -> Host.screen(activity).equals(screen));
    }

    protected static void waitForToast(final String text) throws Exception {
        // Only the latest toast is compared, so a matching toast that is followed by another one
        // does not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static String text(int id) {
        // Resolves strings from the application's resources, so assertions follow the text the app
        // itself shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Only sets the text; unlike click, it does not idle the looper.
     */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs everything the click posted to the main looper, such as fragment
        // transactions, before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void clickRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // getView with no convert view builds a fresh row from the adapter, so this works even for
        // rows that are not laid out.
        View row = list.getAdapter().getView(position, null, list);
        // The position doubles as the row id.
        list.performItemClick(row, position, position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static AlertDialog latestAlert() {
        // Returns the last alert shown in this test, even after it is dismissed; FrameTest
        // compares it to spot when a new one appears.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
