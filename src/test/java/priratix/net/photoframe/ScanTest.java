/*
 * Tests binding a frame by scanning its QR code. Each test signs in a user who already owns frame
 * F1, opens the add-frame screen and presses the find-device button. show feeds a built camera
 * preview frame into the running CaptureActivity, and boundOnServer logs in again to read the
 * frame list the server holds. The first two tests check that only a frame with a readable code
 * closes the scanner and binds the frame. The third checks that the scanner is started only after
 * camera permission is granted.
 */
package priratix.net.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import priratix.net.photoframe.zxing.activity.CaptureActivity;
import stubs.host.Host;

public class ScanTest extends AppTestBase {

    @Test
    public void scanningAFramesCodeBindsItThenAsksItsName() throws Exception {
        MainActivity main = addFrameScreen();
        click(main, R.id.bt_find_device);
        // Host.startNext builds and sets up the activity main last started for result, so the
        // scanner really runs instead of only being recorded as an intent.
        Activity scanner = Host.startNext(main).get();
        assertEquals("CaptureActivity", Host.screen(scanner));

        show(scanner, "F2");
        assertTrue(scanner.isFinishing());
        // MainActivity gets the scanned code only through this hand-back of the scanner's result.
        // Without it neither the binding nor the naming dialog happens.
        Host.returnResult(main, scanner);
        // The naming dialog shows that the result was handled, so the list and server checks below
        // run only after that.
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        // Index 1 because F1, made by addFrameScreen, is expected at index 0 with the scanned
        // frame after it.
        assertEquals("F2", MyApplication.PhotoDeviceList.get(1).uniqueNum);
        // The quotes make the match exact, so a longer number such as F23 cannot satisfy it.
        assertTrue(boundOnServer().contains("\"F2\""));
    }

    @Test
    public void aFrameWithoutACodeKeepsTheScannerOpen() throws Exception {
        MainActivity main = addFrameScreen();
        click(main, R.id.bt_find_device);
        Activity scanner = Host.startNext(main).get();

        // An all-white frame decodes to nothing, so the scanner must stay open and bind nothing.
        // The F2 frame afterwards shows the same scanner still accepts a real code.
        show(scanner, null);
        assertFalse(scanner.isFinishing());
        assertFalse(boundOnServer().contains("\"F2\""));
        show(scanner, "F2");
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void theScannerOpensOnlyOnceThePermissionsAreGranted() throws Exception {
        // Denies CAMERA so the find-device click must request permission first instead of opening
        // the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main = addFrameScreen();
        click(main, R.id.bt_find_device);
        // Robolectric records the permission request as a started activity with this action. That
        // is how the test tells the scanner was not started yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).peekNextStartedActivity().getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Replays the system's answer with the app's own request code and marks every asked
        // permission as granted.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, asked, granted);
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
    }

    private MainActivity addFrameScreen() throws Exception {
        userWithFrames("ann", "pw1", "F1");
        MainActivity main = signedIn("ann", "pw1");
        click(main, R.id.bt_register);
        return main;
    }

    /** Feeds the scanner's camera one 640x480 NV21 preview frame, holding the text's QR code (or none). */
    private static void show(Activity scanner, String text) throws Exception {
        // An NV21 frame holds a w*h luminance plane and then an interleaved chroma plane of half
        // that size, so 640x480 needs 460800 bytes. Filling it with 0xFF makes the image white,
        // and only luminance bytes are written after that.
        int w = 640, h = 480;
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 0xFF);
        if (text != null) {
            // A 240x240 code centred in 640x480 starts at x=(640-240)/2=200 and y=(480-240)/2=120,
            // which are the offsets used below.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Each dark module becomes luminance 0 at row 120+y, column 200+x. For
                    // example, module (0,0) lands at byte 120*640+200=77000.
                    if (code.get(x, y)) nv21[(120 + y) * w + 200 + x] = 0;
                }
            }
        }
        // Reads the activity's private camera field so its shadow can call the preview callback
        // directly, as if the hardware had delivered the frame.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    private static String boundOnServer() throws Exception {
        // Logs in fresh to get the uniqueId and loginToken that frame/list needs. The whole reply
        // is returned as text so callers can search it for a frame number.
        JSONObject login = post("user/login", "{'username':'ann','password':'pw1'}").getJSONObject("DATA");
        return post("frame/list", "{'uniqueId':'" + login.getString("uniqueId") + "','loginToken':'"
                + login.getString("loginToken") + "'}").toString();
    }
}
