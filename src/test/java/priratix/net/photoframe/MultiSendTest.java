/*
 * Tests sending album photos to several frames at once through the SendMovePhotosFragment screen,
 * and tests the send record list. selectFrames writes gallery photos of shrinking width, signs in,
 * waits for the upload endpoint, ticks the newest photos in the album and opens the frame choice.
 * Tests then tick rows, press send, and check the server's pushes and the local send records.
 * sendAndStop holds the server's monitor while pressing send and then the progress dialog's close
 * button, and detects the end of the stopped upload through a log tag. Records inserted straight
 * into the DB test ordering, per-user filtering, thumbnails and clearing from Settings.
 */
package priratix.net.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import priratix.net.photoframe.https.HttpUtil;
import priratix.net.photoframe.jsonframe.SendDataInfo;
import priratix.net.photoframe.myviews.FlowPayDialog;
import priratix.net.photoframe.myviews.UploadNetworkErrorDialog;
import priratix.net.photoframe.myviews.UploadProgressDialog;
import stubs.host.Host;

public class MultiSendTest extends AppTestBase {

    @Test
    public void sendsToTheChosenFrames() throws Exception {
        userWithFrames("cat", "pw3", "F1", "F2", "F3", "F4");
        // F3 is left unpaid.
        for (String frame : new String[] {"F1", "F2", "F4"}) {
            server.setFramePaid(frame, true);
        }
        server.setFrameOnline("F1", true);
        // F4 gets state 2, which the list shows as photoframe_state_4.
        server.setFrameState("F4", 2);
        MainActivity main = selectFrames("cat", "pw3", 2);
        ListView frames = (ListView) main.findViewById(R.id.lv_photo_device_list);
        GridView photos = (GridView) main.findViewById(R.id.mygridview);
        // Two photos were chosen, so the preview grid holds two cells.
        assertEquals(2, photos.getChildCount());
        // Cell 0 is reused as the convert view for cell 1, and that view is then reused for
        // position 0, checking that a recycled cell shows the right bitmap.
        View cell = photos.getAdapter().getView(1, photos.getAdapter().getView(0, null, photos), photos);
        cell = photos.getAdapter().getView(0, cell, photos); // a recycled cell back on the newest photo
        // Position 0 is the newest photo, p1.png, written last at 64 - 16 = 48 pixels wide.
        assertEquals(48, ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.itemImage)).getDrawable()).getBitmap().getWidth());
        // In this list, states are wrapped in braces rather than the round brackets of frame
        // management.
        assertEquals("{" + text(R.string.photoframe_state_3) + "}", row(frames, 1, R.id.itemState));
        assertEquals("{" + text(R.string.photoframe_state_4) + "}", row(frames, 3, R.id.itemState));
        // F2 goes online only now, so the refresh button must reload states from the server.
        server.setFrameOnline("F2", true);
        click(main, R.id.iv_title_refresh);
        waitFor(() -> row(frames, 1, R.id.itemState).equals("{" + text(R.string.photoframe_state_2) + "}"));

        // Tapping row 2 (F3, unpaid) and row 3 (F4, state 2) leaves nothing chosen, so send shows
        // the not-selected toast.
        clickRow(main, R.id.lv_photo_device_list, 2);
        clickRow(main, R.id.lv_photo_device_list, 3);
        click(main, R.id.bt_photo_send);
        assertEquals(text(R.string.action_not_select_framephoto), ShadowToast.getTextOfLatestToast());

        // F3's pay control opens a FlowPayDialog, and its cancel only closes it.
        frames.getAdapter().getView(2, null, frames).findViewById(R.id.itemFlowPay).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay instanceof FlowPayDialog && pay.isShowing());
        pay.findViewById(R.id.tv_flow_pay_cancel).performClick();
        assertFalse(pay.isShowing());

        clickRow(main, R.id.lv_photo_device_list, 0);
        clickRow(main, R.id.lv_photo_device_list, 1);
        click(main, R.id.bt_photo_send);
        waitForToast(text(R.string.action_upload_photo_finish));
        assertEquals("MainFragment", Host.screen(main));
        // There are two pushes for the two photos, and the first push lists F1 and F2.
        assertEquals(2, server.pushes().size());
        assertEquals(Arrays.asList("F1", "F2"), server.pushes().get(0).get("uniqueNums"));
        // The send record joins the frame numbers with a comma.
        assertEquals("F1,F2", MyApplication.db.queryOneData_To_SendData(MyApplication.UNIQUE_ID)[0].PhotoFrameName);
    }

    @Test
    public void aStoppedOrRefusedUploadSendsNothing() throws Exception {
        userWithFrames("dan", "pw4", "F1", "F2");
        server.setFramePaid("F1", true);
        server.setFramePaid("F2", true);
        MainActivity main = selectFrames("dan", "pw4", 1);
        clickRow(main, R.id.lv_photo_device_list, 0);
        clickRow(main, R.id.lv_photo_device_list, 1);
        sendAndStop(main);

        // F2 turning unpaid on the server makes the next send fail.
        server.setFramePaid("F2", false); // after the app loaded it as paid
        click(main, R.id.bt_photo_send);
        waitFor(() -> latestAlert() instanceof UploadNetworkErrorDialog);
        AlertDialog error = latestAlert();
        assertTrue(error.isShowing());
        UploadProgressDialog progress = null;
        // Keeps the last UploadProgressDialog among the shown dialogs; it must be hidden while its
        // bt_del_1 control stays visible.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress = d instanceof UploadProgressDialog ? (UploadProgressDialog) d : progress;
        }
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, progress.findViewById(R.id.bt_del_1).getVisibility());
        press(error, AlertDialog.BUTTON_POSITIVE);
        assertFalse(error.isShowing());
        assertEquals("SendMovePhotosFragment", Host.screen(main));
        assertEquals(0, server.pushes().size());
        // The query gives null, not an empty array, when nothing was recorded for the user.
        assertNull(MyApplication.db.queryOneData_To_SendData(MyApplication.UNIQUE_ID));
    }

    @Test
    public void aSendAfterAStoppedOneRecordsOnlyItsOwnFrames() throws Exception {
        userWithFrames("gus", "pw7", "F1", "F2");
        server.setFramePaid("F1", true);
        server.setFramePaid("F2", true);
        MainActivity main = selectFrames("gus", "pw7", 1);
        clickRow(main, R.id.lv_photo_device_list, 0);
        sendAndStop(main);
        // Tapping row 0 again untoggles F1, which stayed ticked after the stop, so only F2 may be
        // pushed and recorded.
        clickRow(main, R.id.lv_photo_device_list, 0);
        clickRow(main, R.id.lv_photo_device_list, 1);
        click(main, R.id.bt_photo_send);
        waitForToast(text(R.string.action_upload_photo_finish));
        assertEquals(Arrays.asList("F2"), server.pushes().get(0).get("uniqueNums"));
        assertEquals("F2", MyApplication.db.queryOneData_To_SendData(MyApplication.UNIQUE_ID)[0].PhotoFrameName);
    }

    @Test
    public void anUnpaidFrameAsksToPay() throws Exception {
        userWithFrames("eve", "pw5", "F1");
        // Writes one 64-wide gallery photo through SendTest.photo.
        SendTest.photo("e.png", 64);
        MainActivity main = signedIn("eve", "pw5");
        click(main, R.id.bt_album);
        SendTest.tap((RecyclerView) main.findViewById(R.id.id_recyclerview), 0);
        click(main, R.id.bt_photo_send);
        // F1 was never marked paid, so sending opens the pay dialog while the main screen stays on
        // MainFragment.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FlowPayDialog);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertTrue(pay.isShowing());
        assertEquals("MainFragment", Host.screen(main));
        pay.findViewById(R.id.tv_flow_pay).performClick();
        assertFalse(pay.isShowing());
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Pay opens a view intent whose URL is HttpUtil.Http_Underfed_To_Pay formatted with the
        // user's UNIQUE_ID and the frame number.
        assertEquals(String.format(HttpUtil.Http_Underfed_To_Pay, MyApplication.UNIQUE_ID, "F1"), page.getDataString());
        assertEquals(0, server.pushes().size());
    }

    @Test
    public void sendRecordsListNewestFirstAndCanBeCleared() throws Exception {
        userWithFrames("fay", "pw6", "F1");
        SendTest.photo("f.png", 64);
        MainActivity main = signedIn("fay", "pw6");
        // Looks up the MediaStore _id of the only gallery photo so the first record points at a
        // real image; the later records use 999 instead.
        Cursor c = main.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, null, null, null);
        c.moveToFirst();
        record(MyApplication.UNIQUE_ID, "F1", c.getInt(0), "2024-05-01 10:00:00");
        c.close();
        record(MyApplication.UNIQUE_ID, "F1,F2", 999, "2024-05-02 10:00:00");
        // A record for another user id must not be listed and must survive the clearing.
        record("someone else", "F9", 999, "2024-05-03 10:00:00");

        click(main, R.id.bt_record);
        final ViewGroup rows = (ViewGroup) main.findViewById(R.id.linearLayout_sendlist);
        // Two rows are shown because the other user's record is filtered out.
        assertEquals(2, rows.getChildCount());
        // The record with the later time is listed first.
        assertEquals("2024-05-02 10:00:00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_time)).getText().toString());
        // The message is the user name, the sendtostr text, then the frame list.
        assertEquals("fay " + text(R.string.sendtostr) + " F1,F2", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_msg)).getText().toString());
        // Thumbnails load in the background: the row with photo id 999 ends with none, and the
        // real photo's row shows its 64-wide bitmap.
        waitFor(() -> thumbnail(rows.getChildAt(0)) == null && thumbnail(rows.getChildAt(1)) != null
                && thumbnail(rows.getChildAt(1)).getWidth() == 64);

        click(main, R.id.title_button_black);
        click(main, R.id.bt_setting);
        // Settings row 2 is the clear action, confirmed with OK.
        clickRow(main, R.id.lv_photo_device_list, 2);
        press(latestAlert(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(text(R.string.settting_masg_clear_data_finish), ShadowToast.getTextOfLatestToast());
        click(main, R.id.bt_device);
        click(main, R.id.bt_record);
        // Reopening the records screen must show no rows.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.linearLayout_sendlist)).getChildCount());
        assertEquals(1, MyApplication.db.queryOneData_To_SendData("someone else").length);
    }

    /** Signs in, chooses the newest photos in the album and sends: the select-frames screen opens. */
    private MainActivity selectFrames(String name, String password, int photos) throws Exception {
        // Photo i is 64 - 16*i pixels wide, so two photos are 64 and 48 wide and their cells can
        // be told apart by width.
        for (int i = 0; i < photos; i++) {
            SendTest.photo("p" + i + ".png", 64 - 16 * i);
        }
        MainActivity main = signedIn(name, password);
        // Waits for MyApplication.Endpoint, blanked in setup, to be filled after sign-in.
        waitFor(() -> !MyApplication.Endpoint.isEmpty());
        click(main, R.id.bt_album);
        for (int i = 0; i < photos; i++) {
            // Ticks grid positions 0 up to photos - 1.
            SendTest.tap((RecyclerView) main.findViewById(R.id.id_recyclerview), i);
        }
        click(main, R.id.bt_photo_send);
        waitForScreen(main, "SendMovePhotosFragment");
        return main;
    }

    /** Sends, and stops the upload with the progress dialog's close button before the stand-in answers. */
    private void sendAndStop(MainActivity main) throws Exception {
        synchronized (server) { // the stand-in answers nothing meanwhile
            click(main, R.id.bt_photo_send);
            AlertDialog progress = latestAlert();
            // The close button sits in the dialog's window, so the View overload of click searches
            // its decor view.
            click(progress.getWindow().getDecorView(), R.id.bt_close);
            assertFalse(progress.isShowing());
        }
        waitFor(() -> ShadowLog.getLogsForTag("onThreadInterrupted").size() == 1); // the stopped upload ended
    }

    /**
     * Overload of the base click for any view root, such as a dialog's decor view.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int position, int id) {
        // Builds a fresh row view, so the text comes from current adapter data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static Bitmap thumbnail(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.myimageview)).getDrawable();
        // Returns null when the image view holds no bitmap drawable, as for a record without a
        // thumbnail.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * Writes a send record directly to the local DB, with no upload behind it.
     */
    private static void record(String user, String frames, int photoId, String time) {
        SendDataInfo info = new SendDataInfo();
        info.UserID = user;
        info.PhotoFrameName = frames;
        info.SendPhotoID = photoId;
        info.time = time;
        MyApplication.db.insert_to_send_data(info);
    }
}
