/*
 * Drives the camera screen under Robolectric, with shadowed camera, beep players, sensors and
 * battery broadcasts in place of the device. registerDevice, run before each test, declares a back
 * camera, registers the beep media and stores a fast shutter speed. A test may add settings to the
 * returned preferences before start builds and resumes the activity. shootBurst then acts as the
 * camera: it answers each autofocus request, records the parameters set for that shot and idles
 * the main looper until the result screen is requested. Bursts and self-timer countdowns take real
 * time, so the tests poll with sleeps and time bounds.
 */
package jp.co.caldeza.android.camerahdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CameraHDRActivityTest {
    /**
     * The beep URIs are built from this package, and the shadow player knows only media registered
     * under the exact URI the activity plays.
     */
    static final String PACKAGE = "jp.co.caldeza.android.hdrprosnapfree";
    SharedPreferences prefs;
    /**
     * Saved before each test and restored after it, since the help test changes the default locale
     * for the whole JVM.
     */
    Locale defaultLocale;

    @Before
    public void setUp() {
        prefs = registerDevice();
        defaultLocale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(defaultLocale);
    }

    /** The device: a back camera and the beeps' media. */
    static SharedPreferences registerDevice() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0, the id the first test expects the activity to open.
        ShadowCamera.addCameraInfo(0, back);
        for (int id : new int[] {R.raw.beep1, R.raw.beep_up}) {
            // Each beep gets a 100 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + PACKAGE + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        // The application's default preferences, where the activity reads its settings, as the
        // tests that change them show.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the shortest pause between shots keeps the bursts short
        prefs.edit().putString(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_SPEED, "fast").commit();
        // Returned so a test can add its own settings; committing them before start() has them in
        // place when the activity first reads them.
        return prefs;
    }

    static CameraHDRActivity start() {
        ActivityController<CameraHDRActivity> controller = Robolectric.buildActivity(CameraHDRActivity.class);
        // setup() runs create, start, post-create and resume and makes the window visible, so the
        // camera is open and previewing on return.
        return controller.setup().get();
    }

    static int iconOf(View view) {
        // Compares icons by the resource id the shadow drawable was created from; the view has to
        // be an ImageView whose drawable came from a resource.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** The count images the overlay showed during the last burst. */
    static final List<Bitmap> counts = new ArrayList<Bitmap>();

    /** Plays the camera through one burst: focuses on each request and records the compensation of each shot. */
    static List<Integer> shootBurst(CameraHDRActivity activity, List<String> scenes) throws InterruptedException {
        List<Integer> exposures = new ArrayList<Integer>();
        // counts is static, so it is cleared here to hold only this burst's count images.
        counts.clear();
        // A 30 s bound; if the burst never ends, burstResult finds no result request and fails.
        long end = System.currentTimeMillis() + 30000;
        // The burst is over once the activity starts an activity for a result; peek leaves that
        // request in place for burstResult to take.
        while (System.currentTimeMillis() < end && shadowOf(activity).peekNextStartedActivityForResult() == null) {
            // Read again on each pass, since the activity may release and reopen its camera.
            Camera camera = activity.mCamera;
            // Each autofocus request opens one shot, so the compensation and scene mode set at
            // that moment belong to it. Answering the request clears it, so a shot is not counted
            // twice.
            if (shadowOf(camera).hasRequestedAutoFocus()) {
                exposures.add(camera.getParameters().getExposureCompensation());
                scenes.add(camera.getParameters().getSceneMode());
                // Reporting success lets the activity go on with the shot; a preview frame follows
                // for the modes that take preview frames.
                shadowOf(camera).invokeAutoFocusCallback(true, camera);
                ((TestCamera) shadowOf(camera)).deliverPreviewFrame();
            }
            // Runs the work the activity has posted to the main thread before the overlay is read.
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap count = activity.mOverlayView.mCountString;
            // Bitmap does not override equals, so each distinct count image object is kept once,
            // in the order first shown.
            if (count != null && !counts.contains(count)) {
                counts.add(count);
            }
            // Gives the activity's timed pauses between shots real time to pass.
            Thread.sleep(10);
        }
        // One last idle runs what was posted along with the result request.
        shadowOf(Looper.getMainLooper()).idle();
        return exposures;
    }

    static Intent burstResult(CameraHDRActivity activity, List<Integer> exposures) throws InterruptedException {
        exposures.addAll(shootBurst(activity, new ArrayList<String>()));
        // Takes the request out, so the next call waits for a new one.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void startOpensBackCameraAndShowsTheScreen() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 60);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        // Sent sticky before start, so the battery receiver gets level 60 of 100 when it
        // registers, which the battery_3 check below reads.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        CameraHDRActivity activity = start();
        Camera camera = activity.mCamera;
        assertNotNull(camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        // the nearest supported preview size (320x240, 640x480) to the display width
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // For a display 480 wide, both sizes are 160 away, and the <= gives the tie to 320.
        assertEquals(Math.abs(width - 320) <= Math.abs(width - 640) ? 320 : 640, size.width);
        assertEquals(size.width, activity.mPreview.getLayoutParams().width);
        assertEquals(size.height, activity.mPreview.getLayoutParams().height);
        // the preview surface is handed to the camera once it exists
        for (SurfaceHolder.Callback callback : shadowOf(activity.mPreview).getFakeSurfaceHolder().getCallbacks()) {
            // Robolectric creates no real surface, so each callback's surfaceCreated is called by
            // hand.
            callback.surfaceCreated(activity.mPreview.getHolder());
        }
        assertEquals(activity.mPreview.getHolder(), shadowOf(camera).getPreviewDisplay());
        FrameLayout preview = activity.findViewById(R.id.preview);
        // The preview first, the overlay above it.
        assertEquals(activity.mPreview, preview.getChildAt(0));
        assertEquals(activity.mOverlayView, preview.getChildAt(1));
        assertEquals(R.drawable.bt_shutter, iconOf(activity.findViewById(R.id.shutterbutton)));
        assertEquals(R.drawable.bt_shot_nor, iconOf(activity.findViewById(R.id.shuttermodebutton)));
        assertEquals(R.drawable.bt_config, iconOf(activity.findViewById(R.id.prefbutton)));
        assertEquals(R.drawable.bt_wb_auto, iconOf(activity.findViewById(R.id.whitebalancemodebutton)));
        assertEquals(R.drawable.bt_selftimer_off, iconOf(activity.findViewById(R.id.selftimerbutton)));
        assertEquals(R.drawable.battery_3, iconOf(activity.findViewById(R.id.batteryimg)));
        // free edition: the ad banner sits in the main frame
        FrameLayout main = activity.findViewById(R.id.mainFrame);
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
    }

    @Test
    public void fineBurstTakesThreePicturesAtBracketedExposures() throws Exception {
        // Fine mode with an 800x600 picture size, which the result intent carries as width and
        // height.
        prefs.edit().putInt(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_MODE, CameraHDRActivity.SHUTTER_MODE_FINE)
                .putString(CameraHDRActivity.PREFERENCE_KEY_PICTURE_SIZE, "800x600").commit();
        CameraHDRActivity activity = start();
        activity.findViewById(R.id.shutterbutton).performClick();
        // The shutter shows its off image as soon as the burst starts.
        assertEquals(R.drawable.bt_shutter_off, iconOf(activity.findViewById(R.id.shutterbutton)));
        List<Integer> exposures = new ArrayList<Integer>();
        Intent result = burstResult(activity, exposures);
        // step 0.5 EV, range -6..6: +2.4 EV clamps to 4, -2.1 EV to -4
        assertEquals(List.of(0, 4, -4), exposures);
        // mByteDataList is static and holds one entry per shot of the last burst.
        assertEquals(3, CameraHDRActivity.mByteDataList.size());
        assertEquals(PreviewResultImageActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(800, result.getIntExtra("width", 0));
        assertEquals(600, result.getIntExtra("height", 0));
        assertEquals(CameraHDRActivity.SHUTTER_MODE_FINE, result.getIntExtra("formatType", 0));
        // No sensor has reported, so the "lotation" extra is false, as for a phone held sideways.
        assertEquals(false, result.getBooleanExtra("lotation", true));
        assertEquals(CameraHDRActivity.IMAGE_QUALITY_NORMAL, result.getFloatExtra("imageQuality", 0f), 0f);
    }

    @Test
    public void fiveShotBurstBracketsHalfAndFullSteps() throws Exception {
        prefs.edit().putInt(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_MODE, CameraHDRActivity.SHUTTER_MODE_FINE)
                .putString(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_COUNT, "5").commit();
        CameraHDRActivity activity = start();
        activity.findViewById(R.id.shutterbutton).performClick();
        List<Integer> exposures = new ArrayList<Integer>();
        burstResult(activity, exposures);
        // The two extra shots add the half-way values 2 and -2: normal, then the two raised shots,
        // then the two lowered ones.
        assertEquals(List.of(0, 2, 4, -2, -4), exposures);
        assertEquals(5, CameraHDRActivity.mByteDataList.size());
        OverlayView overlay = activity.mOverlayView;
        // Each of the five count images is shown once, in shot order.
        assertEquals(Arrays.asList(overlay.mCountString15, overlay.mCountString25, overlay.mCountString35,
                overlay.mCountString45, overlay.mCountString55), counts);
        // then the count is cleared and the camera is back at neutral compensation
        assertEquals(null, overlay.mCountString);
        assertEquals(0, activity.mCamera.getParameters().getExposureCompensation());
    }

    @Test
    public void normalBurstTakesPreviewFrames() throws Exception {
        CameraHDRActivity activity = start();
        // Called directly, in the default normal mode, instead of through the shutter button.
        activity.takeHDRPicture();
        List<Integer> exposures = new ArrayList<Integer>();
        Intent result = burstResult(activity, exposures);
        assertEquals(List.of(0, 4, -4), exposures);
        // one frame a shot: the callback unregisters itself after each
        assertEquals(3, CameraHDRActivity.mByteDataList.size());
        // An NV21 preview frame: 320*240 luma bytes plus half as many chroma bytes, 115200 in all.
        assertEquals(320 * 240 * 3 / 2, CameraHDRActivity.mByteDataList.get(2).getData().length);
        assertEquals(CameraHDRActivity.SHUTTER_MODE_NORMAL, result.getIntExtra("formatType", 0));
        // In normal mode the result carries the preview size, not a picture size.
        assertEquals(320, result.getIntExtra("width", 0));
        assertEquals(240, result.getIntExtra("height", 0));
    }

    @Test
    public void forcedExposureUsesSceneModes() throws Exception {
        // Forced exposure in the default normal mode, with five shots.
        prefs.edit().putBoolean(CameraHDRActivity.PREFERENCE_KEY_FORCE_EXPOSURE_SETTING, true)
                .putString(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_COUNT, "5").commit();
        CameraHDRActivity activity = start();
        activity.findViewById(R.id.shutterbutton).performClick();
        List<String> scenes = new ArrayList<String>();
        List<Integer> exposures = shootBurst(activity, scenes);
        // The first shot leaves the scene mode unset. The two raised shots use night and fireworks
        // at zero compensation, and the lowered shots use auto with -2 and -4.
        assertEquals(Arrays.asList(null, "night", "fireworks", "auto", "auto"), scenes);
        assertEquals(List.of(0, 0, 0, -2, -4), exposures);
    }

    @Test
    public void shutterModeButtonSwitchesSavesAndReopens() {
        CameraHDRActivity activity = start();
        Camera before = activity.mCamera;
        View button = activity.findViewById(R.id.shuttermodebutton);
        // Each press toggles between normal and fine, stores the mode and reopens the camera.
        button.performClick();
        assertEquals(R.drawable.bt_shot_fine, iconOf(button));
        assertEquals(CameraHDRActivity.SHUTTER_MODE_FINE, prefs.getInt(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_MODE, 0));
        assertTrue(shadowOf(before).isReleased());
        assertNotSame(before, activity.mCamera);
        assertTrue(shadowOf(activity.mCamera).isPreviewing());
        button.performClick();
        assertEquals(R.drawable.bt_shot_nor, iconOf(button));
        assertEquals(CameraHDRActivity.SHUTTER_MODE_NORMAL, prefs.getInt(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_MODE, 0));
    }

    @Test
    public void whiteBalanceButtonCyclesSupportedModes() {
        ActivityController<CameraHDRActivity> controller = Robolectric.buildActivity(CameraHDRActivity.class).setup();
        CameraHDRActivity activity = controller.get();
        // Limits the supported modes to three, in this order; the button steps through them.
        activity.mCamera.getParameters().set("whitebalance-values", "auto,daylight,cloudy-daylight");
        View button = activity.findViewById(R.id.whitebalancemodebutton);
        button.performClick();
        assertEquals("daylight", activity.mCamera.getParameters().getWhiteBalance());
        assertEquals(R.drawable.bt_wb_daylight, iconOf(button));
        button.performClick();
        assertEquals(R.drawable.bt_wb_cloudy, iconOf(button));
        // the chosen mode is set again on the reopened camera
        controller.pause().resume();
        assertEquals("cloudy-daylight", activity.mCamera.getParameters().getWhiteBalance());
        // The reopened camera has its own parameters, so the three-mode list is set again before
        // the next press.
        activity.mCamera.getParameters().set("whitebalance-values", "auto,daylight,cloudy-daylight");
        button.performClick();
        // The press after the last mode wraps to auto.
        assertEquals("auto", activity.mCamera.getParameters().getWhiteBalance());
        assertEquals(R.drawable.bt_wb_auto, iconOf(button));
    }

    @Test
    public void selfTimerCountsDownWithTorchAndBeepThenShoots() throws Exception {
        CameraHDRActivity activity = start();
        // A torch is offered, so the countdown can light it.
        activity.mCamera.getParameters().set("flash-mode-values", "off,torch");
        View timer = activity.findViewById(R.id.selftimerbutton);
        // Five presses run through 3, 5, 10 and 20 s and off; the sixth wraps back to 3 s, the
        // delay used for the shot below.
        int[] icons = {R.drawable.bt_selftimer_3, R.drawable.bt_selftimer_5, R.drawable.bt_selftimer_10,
                R.drawable.bt_selftimer_20, R.drawable.bt_selftimer_off, R.drawable.bt_selftimer_3};
        for (int icon : icons) {
            timer.performClick();
            assertEquals(icon, iconOf(timer));
        }
        long clicked = System.currentTimeMillis();
        activity.findViewById(R.id.shutterbutton).performClick();
        boolean torch = false;
        Camera camera = activity.mCamera;
        // Polls for at most 10 s until the shot's autofocus request, noting whether the torch was
        // ever on meanwhile.
        while (!shadowOf(camera).hasRequestedAutoFocus() && System.currentTimeMillis() - clicked < 10000) {
            torch |= Camera.Parameters.FLASH_MODE_TORCH.equals(camera.getParameters().getFlashMode());
            Thread.sleep(5);
        }
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // 500 ms of blinking, then 2 s of light
        assertTrue(System.currentTimeMillis() - clicked >= 2500);
        assertTrue(torch);
        // The torch is off again once the shot starts.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // Both beep players have been started by the time the shot begins.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mSelfBeep).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mSelfBeepLast).getState());
        // After the countdown, the burst still takes three shots.
        assertEquals(3, shootBurst(activity, new ArrayList<String>()).size());
    }

    @Test
    public void selfTimerWithoutATorchKeepsItsDelayAndIgnoresAnotherPress() throws Exception {
        CameraHDRActivity activity = start(); // its flash offers auto, on and off
        activity.findViewById(R.id.selftimerbutton).performClick();
        View shutter = activity.findViewById(R.id.shutterbutton);
        shutter.performClick();
        // Two seconds into the 3 s countdown no shot has begun.
        Thread.sleep(2000);
        assertTrue(!shadowOf(activity.mCamera).hasRequestedAutoFocus());
        // A press during the countdown; the burst below still takes three shots and ends in the
        // result request.
        shutter.performClick();
        assertEquals(3, shootBurst(activity, new ArrayList<String>()).size());
        // a second countdown would shoot 2.8 s after that press
        Thread.sleep(1500);
        // No new autofocus request, so the second press started no countdown of its own.
        assertTrue(!shadowOf(activity.mCamera).hasRequestedAutoFocus());
    }

    @Test
    public void shutterInThePauseAfterTheLastShotStartsNoBurst() throws Exception {
        // The normal speed gives a longer pause after each shot than fast.
        prefs.edit().putString(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_SPEED, "normal").commit();
        CameraHDRActivity activity = start();
        View shutter = activity.findViewById(R.id.shutterbutton);
        shutter.performClick();
        Camera camera = activity.mCamera;
        // Plays the shots by hand until mTakePictureContinueCount reaches 3, leaving the burst in
        // its pause after the last shot; at most 1000 passes of 10 ms.
        for (int t = 0; t < 1000 && activity.mTakePictureContinueCount < 3; t++) {
            if (shadowOf(camera).hasRequestedAutoFocus()) {
                shadowOf(camera).invokeAutoFocusCallback(true, camera);
                ((TestCamera) shadowOf(camera)).deliverPreviewFrame();
            }
            Thread.sleep(10);
        }
        // 400 ms before the result screen is requested
        Thread.sleep(150);
        // A press in that pause.
        shutter.performClick();
        // The burst ends in the result request with no further autofocus request, so the press
        // took no new shot.
        assertEquals(0, shootBurst(activity, new ArrayList<String>()).size());
    }

    @Test
    public void burstCutShortByAPauseLeavesTheShutterWorking() throws Exception {
        ActivityController<CameraHDRActivity> controller = Robolectric.buildActivity(CameraHDRActivity.class).setup();
        CameraHDRActivity activity = controller.get();
        activity.findViewById(R.id.shutterbutton).performClick();
        // Pauses 100 ms into the burst, while it is still running.
        Thread.sleep(100);
        controller.pause();
        Thread.sleep(200);
        // Resuming reopens the camera, and the shutter must still start a burst.
        controller.resume();
        activity.findViewById(R.id.shutterbutton).performClick();
        // The new burst runs in full, three shots.
        assertEquals(3, shootBurst(activity, new ArrayList<String>()).size());
    }

    @Test
    public void touchShootsOnlyWhenTheShutterButtonSettingIsOff() throws Exception {
        CameraHDRActivity activity = start();
        // A single down event at (100, 100); the same object is dispatched twice.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        activity.onTouchEvent(down);
        Thread.sleep(200);
        // With the default shutter button setting, a touch starts nothing.
        assertTrue(!shadowOf(activity.mCamera).hasRequestedAutoFocus());
        // Changed while the activity runs; the next touch sees it without a restart.
        prefs.edit().putString(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_BUTTON, "touch").commit();
        activity.onTouchEvent(down);
        assertEquals(R.drawable.bt_shutter_off, iconOf(activity.findViewById(R.id.shutterbutton)));
        assertEquals(3, shootBurst(activity, new ArrayList<String>()).size());
    }

    @Test
    public void batteryIconFollowsTheBroadcast() {
        CameraHDRActivity activity = start();
        ImageView battery = activity.findViewById(R.id.batteryimg);
        // Each case is level, scale, status and the expected icon. 80 and 81 of 100 fall on either
        // side of a boundary, and charging shows the power icon even at level 5.
        int[][] cases = {{5, 100, 0, R.drawable.battery_empty}, {15, 100, 0, R.drawable.battery_1},
                {45, 90, 0, R.drawable.battery_2}, {80, 100, 0, R.drawable.battery_3},
                {81, 100, 0, R.drawable.battery_4},
                {5, 100, BatteryManager.BATTERY_STATUS_CHARGING, R.drawable.battery_power}};
        for (int[] c : cases) {
            Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
            intent.putExtra(BatteryManager.EXTRA_LEVEL, c[0]);
            intent.putExtra(BatteryManager.EXTRA_SCALE, c[1]);
            intent.putExtra(BatteryManager.EXTRA_STATUS, c[2]);
            activity.sendBroadcast(intent);
            // sendBroadcast delivers on the main looper, so it is idled before the icon is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[3], iconOf(battery));
        }
    }

    static void sendOrientation(float[] gravity, float[] magnetic) {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
        ShadowSensorManager shadow = shadowOf(manager);
        // Every registered sensor gets an event: accelerometers the gravity vector, all others the
        // magnetic one.
        for (Sensor sensor : shadow.getSensorList(Sensor.TYPE_ALL)) {
            SensorEvent event = SensorEventBuilder.newBuilder(sensor,
                    sensor.getType() == Sensor.TYPE_ACCELEROMETER ? gravity : magnetic).build();
            shadow.sendSensorEventToListeners(event, sensor);
        }
    }

    static float endAngle(View view) {
        Animation animation = view.getAnimation();
        Transformation t = new Transformation();
        // Sampling at 0 starts the animation; sampling at 10000 ms then gives its clamped end
        // state for any duration up to that.
        animation.getTransformation(0, t);
        animation.getTransformation(10000, t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // For a rotation, index 0 holds the cosine and index 3 the sine, so atan2 returns the
        // angle: a quarter turn with sine -1 and cosine 0 gives -90.
        return (float) Math.toDegrees(Math.atan2(m[3], m[0]));
    }

    /** Starts the camera screen with its orientation sensors, held upright: gravity along the device's y axis. */
    static CameraHDRActivity startUpright() {
        SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication().getSystemService("sensor");
        // Added before start, so the activity finds both sensors when it registers for them.
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        CameraHDRActivity activity = start();
        sendOrientation(new float[] {0f, 9.8f, 0f}, new float[] {0f, 20f, -40f});
        return activity;
    }

    @Test
    public void orientationTurnsButtonsAndGoesToTheResult() throws Exception {
        CameraHDRActivity activity = startUpright();
        View shutter = activity.findViewById(R.id.shutterbutton);
        // Held upright, the shutter and the battery icon both turn to -90 degrees.
        assertEquals(-90f, endAngle(shutter), 0.5f);
        assertEquals(-90f, endAngle(activity.findViewById(R.id.batteryimg)), 0.5f);
        activity.takeHDRPicture();
        List<Integer> exposures = new ArrayList<Integer>();
        // An upright burst sets "lotation" true.
        assertEquals(true, burstResult(activity, exposures).getBooleanExtra("lotation", false));
        // on its side again
        sendOrientation(new float[] {9.6f, 2f, 0f}, new float[] {0f, 20f, -40f});
        // Back on its side, the shutter turns back to 0.
        assertEquals(0f, endAngle(shutter), 0.5f);
    }

    @Test
    public void galleryButtonOpensTheImageViewer() {
        CameraHDRActivity activity = start();
        activity.findViewById(R.id.gallery).performClick();
        // Started without a result: ACTION_VIEW on the JPEG type.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/jpeg", intent.getType());
    }

    @Test
    public void helpButtonShowsOnlyInJapanAndOpensHelp() {
        // Set before each start, since each screen built takes the help button's visibility from
        // it.
        Locale.setDefault(Locale.US);
        assertEquals(View.GONE, start().findViewById(R.id.help).getVisibility());
        Locale.setDefault(Locale.JAPAN);
        CameraHDRActivity activity = start();
        View help = activity.findViewById(R.id.help);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
