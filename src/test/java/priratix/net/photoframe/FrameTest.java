/*
 * Tests adding, naming, renaming, rebinding and unbinding photo frames. Each test seeds users and
 * frames on the FrameCloudServer, signs a user in, and drives either the add-frame screen or the
 * frame management list reached through Settings. Results are checked in three places: toasts and
 * list rows in the UI, remark names in the local DBAdapter through remark, and the frames bound on
 * the server through onServer, which logs in afresh and calls frame/list. Text dialogs are filled
 * through enter, which writes the shared input field and presses OK.
 */
package priratix.net.photoframe;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import priratix.net.photoframe.jsonframe.FramePhotoInfo;
import stubs.host.Host;

public class FrameTest extends AppTestBase {

    @Test
    public void addFrameByNumberThenNameIt() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signedIn("ann", "pw1");
        click(main, R.id.bt_register);
        assertEquals("AddDeviceFragment", Host.screen(main));
        // bt_add_device opens the frame number dialog.
        click(main, R.id.bt_add_device);
        final AlertDialog number = latestAlert();
        press(number, BUTTON_POSITIVE);
        // OK with an empty field must leave the dialog open.
        assertTrue(number.isShowing());
        enter(number, "F2");
        // Waits for a new alert to replace the number dialog: the naming dialog that follows a
        // successful bind.
        waitFor(() -> latestAlert() != number);
        assertFalse(number.isShowing());
        assertEquals(text(R.string.action_add_frame_photo_ok), ShadowToast.getTextOfLatestToast());
        // onServer writes each number followed by a space, so two frames read "F1 F2 ".
        assertEquals("F1 F2 ", onServer());
        // The new frame is appended after F1 in the app's list.
        assertEquals("F2", MyApplication.PhotoDeviceList.get(1).uniqueNum);

        // The latest alert is now the naming dialog; naming returns to the main screen and stores
        // the remark locally.
        enter(latestAlert(), "Kitchen");
        assertEquals("MainFragment", Host.screen(main));
        assertEquals("Kitchen", remark("F2"));
    }

    @Test
    public void aRefusedOrAlreadyBoundFrameIsNotBoundNorNamed() throws Exception {
        // zed binds F9 first, so ann's later bind of F9 is refused by the server.
        userWithFrames("zed", "pw9", "F9");
        userWithFrames("ann", "pw1", "F1");
        final MainActivity main = signedIn("ann", "pw1");
        click(main, R.id.tv_frame);
        click(main, R.id.bt_add_device);
        enter(latestAlert(), "F9");
        // The toast is the app's error prefix followed directly by the server's message.
        waitForToast(text(R.string.action_add_frame_photo_error) + "This frame is bound to another user");
        click(main, R.id.bt_add_device);
        // Kept to show that no naming dialog follows the already-bound case: it must still be the
        // latest alert at the end.
        AlertDialog last = latestAlert();
        enter(last, "F1");
        // Binding a frame the user already has gives the already-added toast with no wait.
        assertEquals(text(R.string.action_add_frame_photo_oked), ShadowToast.getTextOfLatestToast());
        // F1 goes online only now, so its row showing the online state proves the management list
        // reloaded from the server.
        server.setFrameOnline("F1", true);
        click(main, R.id.title_button_black);
        click(main, R.id.bt_setting);
        clickRow(main, R.id.lv_photo_device_list, 1);
        waitFor(() -> row(main, 0, R.id.itemState).getText().toString().contains(text(R.string.photoframe_state_2))); // reloaded
        assertEquals(last, latestAlert());
    }

    @Test
    public void skipAndBackLeaveTheAddFrameScreen() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signedIn("ann", "pw1");
        click(main, R.id.bt_register);
        // title_test_02 leaves the add-frame screen for MainFragment.
        click(main, R.id.title_test_02);
        assertEquals("MainFragment", Host.screen(main));
        // tv_frame also opens the add-frame screen, and title_button_black goes back from it.
        click(main, R.id.tv_frame);
        click(main, R.id.title_button_black);
        assertEquals("MainFragment", Host.screen(main));
    }

    @Test
    public void managementRowsShowRemarkNamesAndStates() throws Exception {
        // A local remark for F1 is stored before sign-in, so its row shows "Hall" instead of the
        // number.
        MyApplication.db.insert_to_device("F1", "Hall");
        userWithFrames("ann", "pw1", "F1", "F2", "F3", "F4");
        // Four frames cover four states: F1 online, F2 as created, F3 with state 0 and F4 with
        // state 2; the rows below expect state strings 2, 3, 1 and 4, each with its own colour.
        server.setFrameOnline("F1", true);
        server.setFrameState("F3", 0);
        server.setFrameState("F4", 2);
        MainActivity main = management(4);
        assertRow(main, 0, "Hall", R.string.photoframe_state_2, R.color.lawngreen);
        assertRow(main, 1, "F2", R.string.photoframe_state_3, R.color.title_text_color);
        assertRow(main, 2, "F3", R.string.photoframe_state_1, R.color.fuchsia);
        assertRow(main, 3, "F4", R.string.photoframe_state_4, R.color.orangered);
    }

    @Test
    public void renameAFrameFromItsSheet() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = management(1);
        // Cancel closes the sheet and does nothing else.
        Dialog sheet = sheet(main, 0, R.id.tv_device_cancel);
        assertFalse(sheet.isShowing());
        sheet(main, 0, R.id.tv_device_reName);
        AlertDialog rename = latestAlert();
        press(rename, BUTTON_POSITIVE);
        // OK with an empty name keeps the rename dialog open.
        assertTrue(rename.isShowing());
        enter(rename, "Hall");
        assertFalse(rename.isShowing());
        // Both the row and the local DB must show the new name.
        assertEquals("Hall", row(main, 0, R.id.itemMsg).getText().toString());
        assertEquals("Hall", remark("F1"));
    }

    @Test
    public void rebindAFrozenFrameFromItsSheet() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        // With state 2 set, rebind must bring the row back to photoframe_state_3.
        server.setFrameState("F1", 2);
        final MainActivity main = management(1);
        sheet(main, 0, R.id.tv_device_reBind);
        waitFor(() -> row(main, 0, R.id.itemState).getText().toString().contains(text(R.string.photoframe_state_3)));
        assertEquals(text(R.string.action_add_frame_photo_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindAFrameFromItsSheet() throws Exception {
        userWithFrames("ann", "pw1", "F1", "F2");
        final MainActivity main = management(2);
        sheet(main, 0, R.id.tv_device_unBind);
        // Unbind asks for confirmation first.
        assertEquals(text(R.string.settting_masg_del_photo_device), shadowOf(latestAlert()).getMessage().toString());
        press(latestAlert(), BUTTON_POSITIVE);
        waitFor(() -> list(main).getCount() == 1);
        assertEquals(text(R.string.settting_masg_del_photo_device_finish), ShadowToast.getTextOfLatestToast());
        assertEquals("F2 ", onServer());
        assertEquals("F2", row(main, 0, R.id.itemMsg).getText().toString());
    }

    @Test
    public void swipeARowOpenToUnbindIt() throws Exception {
        userWithFrames("ann", "pw1", "F1", "F2");
        final MainActivity main = management(2);
        ListView list = list(main);
        // Rows exist only after layout; until then getChildAt returns null.
        waitFor(() -> list.getChildCount() == 2); // laid out
        View row = list.getChildAt(1);
        // Swipes across the second row's vertical centre from three quarters of the width to a
        // quarter in steps of 20; with a width of 480, moves run from x 360 down to 140 and the
        // lift is at 120.
        int y = row.getTop() + row.getHeight() / 2, w = list.getWidth();
        touch(list, MotionEvent.ACTION_DOWN, w * 3 / 4, y);
        for (int x = w * 3 / 4; x > w / 4; x -= 20) touch(list, MotionEvent.ACTION_MOVE, x, y);
        touch(list, MotionEvent.ACTION_UP, w / 4, y);
        View holder = row.findViewById(R.id.holder);
        assertTrue(holder.getWidth() > 0);
        // An open row has scrolled by exactly the width of its hidden holder, exposing it.
        assertEquals(holder.getWidth(), row.getScrollX());
        // The swipe must not count as a row click, so no sheet dialog may appear.
        assertNull(ShadowDialog.getLatestDialog());
        // Taps near the right edge, inside the exposed holder of the second row, F2.
        touch(list, MotionEvent.ACTION_DOWN, w - 10, y);
        touch(list, MotionEvent.ACTION_UP, w - 10, y);
        assertEquals(text(R.string.settting_masg_del_photo_device), shadowOf(latestAlert()).getMessage().toString());
        press(latestAlert(), BUTTON_POSITIVE);
        waitFor(() -> list(main).getCount() == 1);
        // F2 was unbound, leaving only F1.
        assertEquals("F1 ", onServer());
    }

    @Test
    public void anUnbindTheServerRefusesKeepsTheRow() throws Exception {
        userWithFrames("ann", "pw1", "F1", "F2");
        MainActivity main = management(2);
        // Deletes F1 on the server behind the app's back, so the app's own unbind of F1 then
        // fails.
        post("frame/delete", "{" + session() + ",'uniqueNum':'F1'}");
        sheet(main, 0, R.id.tv_device_unBind);
        press(latestAlert(), BUTTON_POSITIVE);
        waitForToast(text(R.string.settting_device_delete_fail));
        // The row count must still be 2 after the failure.
        assertEquals(2, list(main).getCount());
    }

    /** Signs ann in and opens Settings, frame management, once it lists her frames as reloaded. */
    private MainActivity management(final int frames) throws Exception {
        // Settings row 1 opens frame management, and waiting for the expected row count lets the
        // background reload finish.
        final MainActivity main = signedIn("ann", "pw1");
        click(main, R.id.bt_setting);
        clickRow(main, R.id.lv_photo_device_list, 1);
        assertEquals("SettingDeviceInfoFragment", Host.screen(main));
        waitFor(() -> list(main).getCount() == frames);
        return main;
    }

    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.lv_photo_device_list);
    }

    private static TextView row(MainActivity main, int position, int id) {
        ListView list = list(main);
        // Builds a fresh row view on each call, so it reads current adapter data without needing
        // layout.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private static void assertRow(MainActivity main, int position, String name, int state, int colour) {
        // The same colour must be on both text views of the row.
        int c = main.getResources().getColor(colour);
        assertEquals(name, row(main, position, R.id.itemMsg).getText().toString());
        assertEquals(c, row(main, position, R.id.itemMsg).getCurrentTextColor());
        // The state text is wrapped in round brackets.
        assertEquals("(" + text(state) + ")", row(main, position, R.id.itemState).getText().toString());
        assertEquals(c, row(main, position, R.id.itemState).getCurrentTextColor());
    }

    /** Taps the row, then the sheet's item; returns the sheet. */
    private static Dialog sheet(MainActivity main, int position, int item) {
        clickRow(main, R.id.lv_photo_device_list, position);
        // The sheet is the latest dialog and must be showing before its item is tapped.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    private static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        // after a lift, long enough for a list's delayed row click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_UP ? 1000 : 0));
    }

    private static void enter(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.newfile_name_input)).setText(text);
        press(dialog, BUTTON_POSITIVE);
    }

    private static String remark(String frame) {
        // Scans every frame in the local DB and returns null when none has that number.
        for (FramePhotoInfo f : MyApplication.db.queryAllData_To_DeviceInfo()) {
            if (f.uniqueNum.equals(frame)) return f.remarkName;
        }
        return null;
    }

    /** ann's session on the stand-in, as json members. */
    private static String session() throws Exception {
        // Logs in again on every call, and the tokens from this login are the ones sent.
        JSONObject login = post("user/login", "{'username':'ann','password':'pw1'}").getJSONObject("DATA");
        return "'uniqueId':'" + login.getString("uniqueId") + "','loginToken':'" + login.getString("loginToken") + "'";
    }

    /** The frame numbers bound to ann on the stand-in. */
    private static String onServer() throws Exception {
        // optJSONArray gives null when DATA is missing or is not an array, which yields an empty
        // string.
        JSONArray rows = post("frame/list", "{" + session() + "}").optJSONArray("DATA");
        StringBuilder nums = new StringBuilder();
        for (int i = 0; rows != null && i < rows.length(); i++) nums.append(rows.getJSONObject(i).getString("uniqueNum")).append(' ');
        return nums.toString();
    }
}
