/*
 * Tests the album's edit path and the camera path end to end. For editing, a JPEG is written to
 * the pictures folder and registered, the album is opened with one paid frame, and the first photo
 * is selected and sent to the crop activity. OK must yield a 20x20 PNG that is uploaded under the
 * user's dynamic folder, pushed, then deleted locally, while cancel must leave no file and no
 * push. For the camera, a denied permission is granted through the request callback, the shutter
 * saves a timestamp-named JPEG listed first in the album, and back returns to the main screen.
 */
package priratix.net.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import priratix.net.photoframe.adapter.RecyclerViewPhotoAdapter;
import priratix.net.photoframe.fragment.PhotoGridViewFragment;
import stubs.host.Host;

public class EditCameraTest extends AppTestBase {

    /** Writes a real 40x20 JPEG into the pictures folder and adds it to the gallery. */
    private static void galleryPhoto(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored because it is false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, name);
        // 40x20 is not square, so the 20x20 PNG checked after cropping shows the crop took effect.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Registers the written file through the app's AddToMediaStore so the album tests find it
        // as a photo.
        MyApplication.AddToMediaStore(RuntimeEnvironment.getApplication(), file.getAbsolutePath(), name);
    }

    /** Signs in with one paid frame F1 and opens the album, its frame list refreshed. */
    private MainActivity album() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        // Marked paid before sign-in so the frame list the app loads already has it paid.
        server.setFramePaid("F1", true);
        MainActivity main = signedIn("ann", "pw1");
        // Keeps the entry loaded at sign-in; once it is gone from the list, the album's reload has
        // replaced it.
        Object old = MyApplication.PhotoDeviceList.get(0);
        click(main, R.id.bt_album);
        // the album reloads the frame list in the background: wait until the new one is in
        waitFor(() -> !MyApplication.PhotoDeviceList.contains(old) && !MyApplication.PhotoDeviceList.isEmpty());
        assertEquals("PhotoGridViewFragment", Host.screen(main));
        return main;
    }

    /** Selects the album's first photo and taps edit; returns the crop screen. */
    private static Activity cropFirstPhoto(MainActivity main) throws Exception {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.id_recyclerview);
        // Taps the image inside the first grid cell to select it; the assertion below requires the
        // edit button to be visible after that.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.itemImage).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_photo_edit).getVisibility());
        click(main, R.id.bt_photo_edit);
        // The click starts another activity, and Host.startNext(main).get() gives its instance.
        return Host.startNext(main).get();
    }

    private static void tapButton(Activity activity, int textId) {
        String label = activity.getString(textId);
        // Walks content, then its first child, then that child's first child, expecting the row of
        // buttons; any non-Button child before the match throws ClassCastException.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bar = (ViewGroup) bar.getChildAt(0);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (label.equals(((Button) bar.getChildAt(i)).getText().toString())) {
                bar.getChildAt(i).performClick();
                return;
            }
        }
        // Reached only when no child's text equals the label.
        throw new AssertionError("no button " + label);
    }

    @Test
    public void editedPhotoIsCroppedAndSentThenDeleted() throws Exception {
        galleryPhoto("a.jpg");
        MainActivity main = album();
        Activity crop = cropFirstPhoto(main);
        assertEquals("UCropActivity", Host.screen(crop));

        tapButton(crop, android.R.string.ok);
        // The crop output path is read from the static MyApplication.videoFileAbsPath.
        File cropped = new File(MyApplication.videoFileAbsPath);
        BitmapFactory.Options png = new BitmapFactory.Options();
        // Only the options' out fields are used; the decoded bitmap itself is dropped.
        BitmapFactory.decodeFile(cropped.getPath(), png);
        // A 40x20 JPEG goes in and a 20x20 PNG comes out; mime type, width and height are joined
        // into one string so a failure shows all three.
        assertEquals("image/png 20x20", png.outMimeType + " " + png.outWidth + "x" + png.outHeight);
        // Hands the crop activity's result back to main, which goes on to the upload.
        Host.returnResult(main, crop);

        // Both must hold: exactly one push is recorded and the cropped file is removed.
        waitFor(() -> server.pushes().size() == 1 && !cropped.exists());
        String key = "appImage/" + MyApplication.UNIQUE_ID + "/dynamic/" + cropped.getName();
        byte[] sent = server.object(MyApplication.BUCKETNAME, key);
        // A decoded width of 20 shows the cropped image was stored, not the 40-wide original.
        assertEquals(20, BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth());
        Map<String, Object> push = server.pushes().get(0);
        // The push's first URL must end with the object key, and its first description must end
        // with .png.
        assertTrue(((List<?>) push.get("urls")).get(0).toString().endsWith("/" + key));
        assertTrue(((List<?>) push.get("descriptions")).get(0).toString().endsWith(".png"));
    }

    @Test
    public void cancelledCropSendsNothing() throws Exception {
        galleryPhoto("a.jpg");
        MainActivity main = album();
        Activity crop = cropFirstPhoto(main);
        tapButton(crop, android.R.string.cancel);
        assertTrue(crop.isFinishing());
        // Returns the cancelled result so main handles it as it would on a device.
        Host.returnResult(main, crop);

        assertEquals("PhotoGridViewFragment", Host.screen(main));
        // videoFileAbsPath still names the output path, and that file must not exist after a
        // cancel.
        assertFalse(new File(MyApplication.videoFileAbsPath).exists());
        assertFalse(MyApplication.isSendByEdit);
        assertTrue(server.pushes().isEmpty());
    }

    @Test
    public void cameraPhotoIsSavedAndShownFirstInTheAlbum() throws Exception {
        galleryPhoto("old.jpg");
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signedIn("ann", "pw1");
        // CAMERA is denied, so tapping the camera button must go through a permission request
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);

        click(main, R.id.bt_camera);
        // Under Robolectric, requestPermissions shows up as a started activity with
        // ACTION_REQUEST_PERMISSIONS.
        Intent asking = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asking.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The callback is delivered by hand with the request's own code and permissions, plus a
        // grant array of three entries that are all PERMISSION_GRANTED.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                shadowOf(main).getLastRequestedPermission().requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Activity camera = Host.startNext(main).get();
        assertEquals("CameraActivity", Host.screen(camera));
        // The shutter must finish the camera activity, which the next assertion checks.
        click(camera, R.id.bt_camera_shutter);
        assertTrue(camera.isFinishing());
        Host.returnResult(main, camera);

        assertEquals("PhotoGridViewFragment", Host.screen(main));
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.id_recyclerview);
        // getmDatas exposes the adapter's rows; two rows means the old gallery photo plus the new
        // one.
        List<Map<String, Object>> rows = ((RecyclerViewPhotoAdapter) grid.getAdapter()).getmDatas();
        assertEquals(2, rows.size());
        String first = (String) rows.get(0).get(PhotoGridViewFragment.item_path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertEquals(dir.getAbsolutePath(), new File(first).getParent());
        // The name must match IMG_, eight digits, an underscore, six digits and .jpg, such as
        // IMG_12345678_123456.jpg, and the file must exist.
        assertTrue(first, new File(first).getName().matches("IMG_\\d{8}_\\d{6}\\.jpg") && new File(first).exists());
    }

    @Test
    public void backOnTheCameraReturnsToTheMainScreen() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signedIn("ann", "pw1");
        click(main, R.id.bt_camera);
        Activity camera = Host.startNext(main).get();
        // Back finishes the camera with no photo, and no further activity may be queued
        // afterwards.
        camera.onBackPressed();
        Host.returnResult(main, camera);
        assertEquals("MainFragment", Host.screen(main));
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
    }
}
