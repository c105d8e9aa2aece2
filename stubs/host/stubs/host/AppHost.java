/*
 * The start command's host: runs the app in Robolectric as a phone would (server stand-in,
 * media stand-in and permissions from Host), launches the manifest's launcher activity, lets the
 * welcome screen go on to its next screen, prints which screen shows and saves a PNG of it under
 * target/. Run with `mvn -q test-compile exec:exec` (see README).
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Host.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        final Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        final String welcome = Host.screen(main);
        System.out.println("Screen: " + welcome);
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null || !Host.screen(main).equals(welcome), 15000);
        Activity shown = shadowOf(main).peekNextStartedActivity() != null ? Host.startNext(main).get() : main;
        System.out.println("Screen: " + Host.screen(shown));

        View root = shown.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
