/*
 * A JUnit test, also runnable through its own `main`, prepares a back camera and a battery level
 * and then launches whichever activity the manifest names as launcher. After that it draws the
 * window to a PNG. The camera and battery setup must come before the activity is built, so both
 * are in place when it starts.
 */
package jp.co.caldeza.android.camerahdr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

/**
 * The start (not part of the test run): launches the app's launcher activity under Robolectric, as
 * Android would from the home screen, with a back camera in Robolectric's camera shadow, and writes
 * a screenshot of the camera screen to target/camera-screen.png.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartCameraScreen {
    /**
     * `JUnitCore` runs the class under its `RobolectricTestRunner`, and the exit status (0 on
     * success, 1 otherwise) lets the build tool see a failure.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartCameraScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing in the shadow, so the app finds one back camera to
        // open.
        ShadowCamera.addCameraInfo(0, back);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 70);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // A sticky broadcast stays stored, so a receiver registered later still gets level 70 of
        // scale 100 at once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);

        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The class comes from the package manager's launch intent, so the screenshot follows the
        // manifest instead of a fixed class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        View screen = activity.getWindow().getDecorView();
        // `createBitmap` rejects zero width or height; the decor view has a size here because
        // `setup()` made the activity visible.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/camera-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("camera screen: " + file);
    }
}
