/*
 * Tests what the app shows from launch. A first start, launch(false), shows the guide and then
 * sign-in, and a later start, launch(true), goes straight to sign-in. Leaving the guide with back
 * closes the app. After sign-in, settings, about and send records can be opened and left.
 * Host.screen names MainActivity's current fragment, and Host.startNext and returnResult run the
 * guide activity and hand its result back to main.
 */
package priratix.net.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import stubs.host.Host;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartShowsTheGuideThenSignIn() throws Exception {
        final MainActivity main = launch(false);
        assertEquals("WelcomeFragment", Host.screen(main));
        // The guide is not started at once, so the looper runs until a start is recorded.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity guide = Host.startNext(main).get();
        assertEquals("GuideFragment", Host.screen(guide));

        click(guide, R.id.bt_guide_start);
        // Handing the guide's result back is what moves main on to sign-in.
        Host.returnResult(main, guide);
        assertEquals("LoginFragment_SignIn", Host.screen(main));
        // Finishing the guide leaves the first-run flag true. The back test below expects false
        // when the guide is left with back instead.
        assertTrue(prefs.getFirstRun());
    }

    @Test
    public void laterStartGoesStraightToSignIn() throws Exception {
        MainActivity main = launch(true);
        waitForScreen(main, "LoginFragment_SignIn");
        // A later start must not launch any other activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backOnTheGuideClosesTheApp() throws Exception {
        final MainActivity main = launch(false);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity guide = Host.startNext(main).get();
        guide.onBackPressed();
        Host.returnResult(main, guide);
        assertTrue(main.isFinishing());
        assertFalse(prefs.getFirstRun());
    }

    @Test
    public void settingsAboutAndSendRecordsOpenAndLeadBack() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signedIn("ann", "pw1");

        click(main, R.id.bt_setting);
        assertEquals("SettingFragment", Host.screen(main));
        // Row 3 of the settings list opens the about screen.
        clickRow(main, R.id.lv_photo_device_list, 3);
        assertEquals("AboutVersionFragment", Host.screen(main));
        // The about screen shows the app name, a space and the version, 1.0.
        assertEquals(text(R.string.app_name) + " 1.0", ((TextView) main.findViewById(R.id.tv_about_app_version)).getText().toString());
        click(main, R.id.title_button_black);
        assertEquals("SettingFragment", Host.screen(main));
        click(main, R.id.bt_device);
        assertEquals("MainFragment", Host.screen(main));

        click(main, R.id.bt_record);
        assertEquals("SendDataListFragment", Host.screen(main));
        assertEquals(text(R.string.main_bt_record), ((TextView) main.findViewById(R.id.text_title)).getText().toString());
        click(main, R.id.title_button_black);
        assertEquals("MainFragment", Host.screen(main));
    }
}
