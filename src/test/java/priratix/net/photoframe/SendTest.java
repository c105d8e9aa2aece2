/*
 * Tests sending photos from the album grid to a frame. photo writes a real blue image into the
 * public Pictures folder and adds a media store row for it. tap clicks a grid tile and runs the
 * main looper so the selection change is applied. send clears toasts, presses the send button and
 * waits for a given toast. The first test follows a successful send, then checks the uploaded
 * objects, the pushes and the local send records. The second test goes through the reasons a send
 * is refused and checks that none of them pushes anything.
 */
package priratix.net.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import priratix.net.photoframe.adapter.RecyclerViewPhotoAdapter;
import priratix.net.photoframe.jsonframe.SendDataInfo;
import stubs.host.Host;

public class SendTest extends AppTestBase {

    @Test
    public void sendsTheChosenPhotosToTheOnlyFrame() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        server.setFramePaid("F1", true);
        // 2600 px is wider than the 1280 px the uploaded copy is later required to have, so this
        // photo must be scaled down.
        photo("a 1.png", 2600); // a space, sent %-encoded
        String newest = photo("b.jpg", 64);
        // The media store entry for a .txt file must not appear in the grid, which is why only two
        // items are expected below.
        MyApplication.AddToMediaStore(RuntimeEnvironment.getApplication(), newest + ".txt", "not a photo");
        MainActivity main = signedIn("ann", "pw1");
        // Waits until sign-in has filled in MyApplication.Endpoint before any upload is tried.
        waitFor(() -> !MyApplication.Endpoint.isEmpty());

        click(main, R.id.bt_album);
        assertEquals("PhotoGridViewFragment", Host.screen(main));
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.id_recyclerview);
        List<Map<String, Object>> items = ((RecyclerViewPhotoAdapter) grid.getAdapter()).getmDatas();
        assertEquals(2, items.size());
        // The newest photo comes first, so b.jpg, added after a 1.png, is at position 0.
        assertEquals("b.jpg", new File((String) items.get(0).get("item_path")).getName());
        final ImageView tile = (ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImage);
        // Waits until the tile's TransitionDrawable has a GlideBitmapDrawable as its second layer,
        // meaning the thumbnail really loaded.
        waitFor(() -> tile.getDrawable() instanceof TransitionDrawable
                && ((TransitionDrawable) tile.getDrawable()).getDrawable(1) instanceof GlideBitmapDrawable);
        // One selected photo shows the edit button. A second selection hides it again.
        tap(grid, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_photo_edit).getVisibility());
        tap(grid, 1);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bt_photo_edit).getVisibility());

        click(main, R.id.bt_photo_send);
        waitForToast(text(R.string.action_upload_photo_finish));
        assertEquals("MainFragment", Host.screen(main));
        // The latest alert is the progress dialog. When the upload is done it must read 100% and
        // have layout_3 gone.
        View progress = latestAlert().getWindow().getDecorView();
        assertEquals("100%", ((TextView) progress.findViewById(R.id.tv_posview_2)).getText().toString());
        assertEquals(View.GONE, progress.findViewById(R.id.layout_3).getVisibility());
        byte[] sent = server.object(MyApplication.BUCKETNAME, "appImage/" + MyApplication.UNIQUE_ID + "/dynamic/a 1.png");
        assertEquals(1280, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        assertNotNull(server.object(MyApplication.BUCKETNAME, "appImage/" + MyApplication.UNIQUE_ID + "/dynamic/b.jpg"));
        // Two photos give two pushes. The first push names the user's only frame, F1.
        assertEquals(2, server.pushes().size());
        assertEquals(Arrays.asList("F1"), server.pushes().get(0).get("uniqueNums"));
        // Each sent photo also leaves a local record naming the frame.
        SendDataInfo[] records = MyApplication.db.queryOneData_To_SendData(MyApplication.UNIQUE_ID);
        assertEquals(2, records.length);
        assertEquals("F1", records[0].PhotoFrameName);
    }

    @Test
    public void sendTellsWhyNothingWasSent() throws Exception {
        userWithFrames("bob", "pw2", "F2");
        server.setFramePaid("F2", true);
        // Seven photos, so the loop below can check the limit on how many may be selected.
        for (int i = 0; i < 7; i++) {
            photo("d" + i + ".png", 64);
        }
        MainActivity main = signedIn("bob", "pw2");
        click(main, R.id.bt_album);
        // With nothing selected, the send must be refused with the not-selected toast.
        send(main, R.string.action_not_select_photo);

        RecyclerView grid = (RecyclerView) main.findViewById(R.id.id_recyclerview);
        int selected = 0;
        for (int i = 0; i < 7; i++) {
            tap(grid, i);
        }
        for (Map<String, Object> item : ((RecyclerViewPhotoAdapter) grid.getAdapter()).getmDatas()) {
            selected += item.get("item_sel").equals(R.drawable.item_img_sel) ? 1 : 0;
        }
        // Tapping all seven tiles leaves only six selected, so the seventh tap is refused.
        assertEquals(6, selected);
        // Frame states 0 and 2 each give their own refusal. Deleting F2 through the API then
        // leaves the user with no frame at all.
        server.setFrameState("F2", 0);
        send(main, R.string.toast_str_frame_not_live);
        server.setFrameState("F2", 2);
        send(main, R.string.toast_str_frame_del_you);
        post("frame/delete", "{'uniqueId':'" + MyApplication.UNIQUE_ID + "','loginToken':'" + MyApplication.LOGIN_TOKEN + "','uniqueNum':'F2'}");
        send(main, R.string.action_not_add_framephoto);
        // No refused send may produce a push.
        assertEquals(0, server.pushes().size());
    }

    private static void send(MainActivity main, int toast) throws Exception {
        // Clears older toasts so the wait below can only match a toast from this click.
        ShadowToast.reset();
        click(main, R.id.bt_photo_send);
        waitForToast(text(toast));
    }

    static void tap(RecyclerView grid, int position) {
        // Clicks the tile's image view, then runs pending main-looper work so the selection change
        // is applied before the caller checks it.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.itemImage).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Puts a small real image into the gallery, as the camera would. */
    static String photo(String name, int width) throws Exception {
        // mkdirs because the Pictures folder may not exist yet in the test file system.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 4:3 frame: height is three quarters of width, e.g. 2600 gives 1950 and 64 gives 48.
        Bitmap bitmap = Bitmap.createBitmap(width, width * 3 / 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(file);
        // The format follows the extension so the file is a valid image of the type its name says.
        bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Adds a media store row for the file's path so the file can be found through the media
        // provider, like a camera photo.
        MyApplication.AddToMediaStore(RuntimeEnvironment.getApplication(), file.getPath(), name);
        return file.getPath();
    }
}
