/*
 * Robolectric tests that drive the sign-in, register, reset, user info and logout screens of
 * MainActivity against the FrameCloudServer held in the inherited server field. Each test seeds
 * accounts, clicks through screens by view id and then checks the server, the saved prefs and
 * MyApplication statics. Checks made locally are read from the latest toast at once. Results that
 * need a server answer arrive on HttpUtil's threads, so those are awaited with waitFor,
 * waitForToast or waitForScreen.
 */
package priratix.net.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import priratix.net.photoframe.https.HttpUtil;
import stubs.host.Host;
import stubs.server.FrameCloudServer;

public class AccountTest extends AppTestBase {

    private MainActivity signInScreen() throws Exception {
        // Every account test starts from the sign-in screen, so this waits until it shows.
        MainActivity main = launch(true);
        waitForScreen(main, "LoginFragment_SignIn");
        return main;
    }

    /** Types into the fields of the current screen (ids in pairs) and taps its submit button. */
    private static void submit(MainActivity main, Object... idsAndTexts) {
        // Arguments alternate id and text. Fields not named keep their earlier text, which the
        // register test relies on between submits.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            type(main, (Integer) idsAndTexts[i], (String) idsAndTexts[i + 1]);
        }
        // Each of these forms uses bt_signin as its submit button.
        click(main, R.id.bt_signin);
    }

    /** Fills the fields of the latest dialog (ids in pairs) and presses its OK button. */
    private static void confirm(Object... idsAndTexts) {
        // The dialog must already be shown by the click before, since only the latest one is
        // taken.
        AlertDialog dialog = latestAlert();
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void signInOpensTheMainScreenAndSavesTheCredentials() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signInScreen();
        submit(main, R.id.account, "ann", R.id.password, "pw1");
        // Waits for the frame list as well as the screen, so the credential checks run after it
        // has arrived.
        waitFor(() -> Host.screen(main).equals("MainFragment") && !MyApplication.PhotoDeviceList.isEmpty());
        assertTrue(prefs.getSignIn());
        assertEquals("ann", prefs.getUserName());
        assertEquals("pw1", prefs.getPassWord());
    }

    @Test
    public void signInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        register("ann", "pw1");
        MainActivity main = signInScreen();
        submit(main, R.id.account, "", R.id.password, "pw1");
        // Empty fields are refused before any request, so the toast can be read without waiting.
        assertEquals(text(R.string.login_user_name_not_null), ShadowToast.getTextOfLatestToast());
        submit(main, R.id.account, "ann", R.id.password, "");
        assertEquals(text(R.string.login_user_password_not_null), ShadowToast.getTextOfLatestToast());
        submit(main, R.id.account, "ann", R.id.password, "wrong");
        // A wrong password needs the server's answer; afterwards the button must be clickable
        // again.
        waitForToast(text(R.string.login_login_fail));
        assertTrue(main.findViewById(R.id.bt_signin).isClickable());
        assertEquals("LoginFragment_SignIn", Host.screen(main));
    }

    @Test
    public void savedCredentialsSignInFromTheWelcomeScreen() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        signedIn("ann", "pw1");
        // The token from the automatic sign-in must be an open session on the server.
        assertTrue(server.sessionActive(MyApplication.LOGIN_TOKEN));
    }

    @Test
    public void aNewUserRegistersSignsInAndIsSentToAddAFrame() throws Exception {
        MainActivity main = signInScreen();
        click(main, R.id.bt_new_user);
        assertEquals("LoginFragment_CreateNewUser", Host.screen(main));
        submit(main, R.id.account, "bob", R.id.password, "pw2", R.id.password_02, "pw2", R.id.ed_nicename, "Bobby");
        waitForToast(text(R.string.login_new_user_ok));
        assertEquals("LoginFragment_SignIn", Host.screen(main));

        submit(main, R.id.account, "bob", R.id.password, "pw2");
        // The new account has no frames: the list error toast comes, then the add-frame screen.
        waitForToast(text(R.string.action_get_frame_photo_list_error));
        waitForScreen(main, "AddDeviceFragment");
        assertEquals("Bobby", MyApplication.NickName);
    }

    @Test
    public void registerRefusesEmptyFieldsDifferentPasswordsAndATakenName() throws Exception {
        register("ann", "pw1");
        MainActivity main = signInScreen();
        click(main, R.id.bt_new_user);
        submit(main, R.id.account, "", R.id.password, "a", R.id.password_02, "a", R.id.ed_nicename, "n");
        assertEquals(text(R.string.login_user_name_not_null), ShadowToast.getTextOfLatestToast());
        // Field values carry over: account bob, password a, confirmation empty gives the password
        // error.
        submit(main, R.id.account, "bob", R.id.password_02, "");
        assertEquals(text(R.string.login_user_password_not_null), ShadowToast.getTextOfLatestToast());
        // With both passwords filled, an empty nickname is caught before the passwords are
        // compared.
        submit(main, R.id.password_02, "a", R.id.ed_nicename, "");
        assertEquals(text(R.string.login_user_nicename_not_null), ShadowToast.getTextOfLatestToast());
        submit(main, R.id.password_02, "b", R.id.ed_nicename, "n");
        assertEquals(text(R.string.login_user_password_check_error), ShadowToast.getTextOfLatestToast());
        // All local checks pass, so only the server can refuse the taken name.
        submit(main, R.id.account, "ann", R.id.password_02, "a");
        waitForToast(text(R.string.login_new_user_error_2));
        assertEquals("LoginFragment_CreateNewUser", Host.screen(main));
    }

    @Test
    public void leavingRegisterBeforeItsRequestFailsDoesNotCrashTheApp() throws Exception {
        MainActivity main = signInScreen();
        click(main, R.id.bt_new_user);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        int port = new java.net.URL(server.url()).getPort();
        try {
            Thread request;
            synchronized (server) { // the stand-in answers no request while this is held
                submit(main, R.id.account, "bob", R.id.password, "pw2", R.id.password_02, "pw2", R.id.ed_nicename, "Bobby");
                // Waits until the request is in flight before leaving the screen.
                request = requestThread();
                click(main, R.id.title_button_black);
                assertEquals("LoginFragment_SignIn", Host.screen(main));
                // Stopped while the lock is still held, so the pending request ends in an error
                // rather than an answer.
                server.stop();
            }
            // Gives the request thread up to 15 s to deliver that error to a listener whose screen
            // is gone.
            request.join(15000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            // Restarted on the same port so later steps and tests reach the server at the address
            // the app uses.
            server = FrameCloudServer.start(port);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    /** The thread on which HttpUtil waits for the stand-in's answer. */
    private static Thread requestThread() throws Exception {
        // A one-element array lets the lambda hand the thread back.
        Thread[] found = new Thread[1];
        waitFor(() -> {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : t.getValue()) {
                    // The prefix match also covers HttpUtil's inner Runnable classes, which is
                    // where the request runs.
                    if (frame.getClassName().startsWith(HttpUtil.class.getName())) found[0] = t.getKey();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void aForgottenPasswordIsResetWithABoundFrameNumber() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signInScreen();
        click(main, R.id.bt_find_user);
        assertEquals("LoginFragment_ForgetPassword", Host.screen(main));
        // On the reset screen ed_nicename holds the frame number that must be bound to the
        // account.
        submit(main, R.id.account, "ann", R.id.ed_nicename, "F1", R.id.password, "pw9");
        waitForToast(text(R.string.login_hint_reset_password_ok));
        assertEquals("LoginFragment_SignIn", Host.screen(main));
        submit(main, R.id.account, "ann", R.id.password, "pw9");
        waitForScreen(main, "MainFragment");
    }

    @Test
    public void resetRefusesAWrongFrameOrAnUnknownUser() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signInScreen();
        click(main, R.id.bt_find_user);
        String[][] cases = {{"ann", "F2"}, {"zed", "F1"}};
        for (String[] c : cases) {
            // The same request sent directly gives the server's refusal text, which the toast must
            // end with.
            String refusal = post("user/resetPassword", "{'username':'" + c[0] + "','uniqueNum':'" + c[1]
                    + "','newPassword':'x'}").getString("EXCEPTION");
            submit(main, R.id.account, c[0], R.id.ed_nicename, c[1], R.id.password, "pw9");
            waitForToast(text(R.string.login_hint_reset_password_error) + refusal);
        }
        // Neither refused attempt may have changed the password.
        assertEquals("pw1", server.password("ann"));
    }

    @Test
    public void userInfoChangesTheNicknameAndThePassword() throws Exception {
        userWithFrames("ann", "it\\'s", "F1"); // the stand-in reads it's
        // Signs in with the password as the app types it, without the escape.
        MainActivity main = signedIn("ann", "it's");
        click(main, R.id.bt_setting);
        clickRow(main, R.id.lv_photo_device_list, 0);
        assertEquals("SettingUserInfoFragment", Host.screen(main));

        clickRow(main, R.id.lv_photo_device_list, 1);
        // The apostrophe here and the backslash below check that such characters reach the server
        // unchanged.
        confirm(R.id.newfile_name_input, "Omar O'Fee");
        waitForToast(text(R.string.action_edit_nicename_finish));
        ListView list = (ListView) main.findViewById(R.id.lv_photo_device_list);
        // Renders row 1 afresh to read the nickname it now shows.
        assertEquals("Omar O'Fee", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.itemInfo)).getText().toString());

        clickRow(main, R.id.lv_photo_device_list, 2);
        confirm(R.id.ed_password_01, "Oak\\new-11", R.id.ed_password_02, "pw3");
        // Mismatched passwords are refused locally, so the toast is read at once.
        assertEquals(text(R.string.login_user_password_check_error), ShadowToast.getTextOfLatestToast());
        clickRow(main, R.id.lv_photo_device_list, 2);
        confirm(R.id.ed_password_01, "Oak\\new-11", R.id.ed_password_02, "Oak\\new-11");
        waitForToast(text(R.string.login_hint_reset_password_ok));
        assertEquals("Oak\\new-11", server.password("ann"));
        assertEquals("Oak\\new-11", prefs.getPassWord());
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheCredentials() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signedIn("ann", "pw1");
        String id = MyApplication.UNIQUE_ID, token = MyApplication.LOGIN_TOKEN;
        click(main, R.id.bt_setting);
        // Row 4 asks for a confirmation dialog before logging out.
        clickRow(main, R.id.lv_photo_device_list, 4);
        press(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("LoginFragment_SignIn", Host.screen(main));
        // The logout request is asynchronous, so the session's end is awaited.
        waitFor(() -> !server.sessionActive(token));
        assertFalse(prefs.getSignIn());
        // The sum is empty only when both the saved name and the saved password are empty.
        assertEquals("", prefs.getUserName() + prefs.getPassWord());
        // The old token must now be refused by the server.
        assertEquals("ERROR", post("frame/list", "{'uniqueId':'" + id + "','loginToken':'" + token + "'}").getString("STATE"));
    }

    @Test
    public void theLogoShowsWhetherTheServerAnswers() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signedIn("ann", "pw1");
        ImageView logo = (ImageView) main.findViewById(R.id.iv_main_title_logo);
        waitFor(() -> logoIs(logo, R.drawable.ic_main_title_online_logo));
        int port = new java.net.URL(server.url()).getPort();
        // With the server stopped, later pings fail and the logo should turn offline.
        server.stop();
        try {
            waitFor(() -> logoIs(logo, R.drawable.ic_main_title_offline_logo));
        } finally {
            // In finally, so a failed wait still leaves a running server for later tests.
            server = FrameCloudServer.start(port);
        }
        waitFor(() -> logoIs(logo, R.drawable.ic_main_title_online_logo));
    }

    /** Moves the clock on a second, so the ping repeated every 5 s comes round, and checks the logo. */
    private static boolean logoIs(ImageView logo, int res) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // A missing drawable counts as no match; otherwise the resource it was made from is
        // compared.
        return logo.getDrawable() != null && shadowOf(logo.getDrawable()).getCreatedFromResId() == res;
    }
}
