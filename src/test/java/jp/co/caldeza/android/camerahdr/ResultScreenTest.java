/*
 * Exercises the result screen end to end. Each test shoots a fine-mode burst on the camera screen
 * with CameraHDRActivityTest's helpers, builds PreviewResultImageActivity from the intent that
 * burst requests, and waits for the merge to finish. It then checks the preview, presets, saving,
 * leaving and location tagging. The helpers measure brightness, detail, colour spread and noise on
 * TestCamera's synthetic scene, whose dark and bright thirds make the orientation and tone checks
 * possible. LegacyMediaStore is registered as the media store before each test, so the screen's
 * inserts succeed and the shadow resolver records them.
 */
package jp.co.caldeza.android.camerahdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    SharedPreferences prefs;

    /** The device's media store as Android 2.3 has it: a new image is entered with its file path. */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Counts inserts, so each gets the next id: 1, 2, and so on.
         */
        int rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is stored; only a content URI with a fresh id is returned.
            return ContentUris.withAppendedId(uri, ++rows);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Placed under the media store's authority before any screen starts, so the inserts reach
        // it.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
        prefs = CameraHDRActivityTest.registerDevice();
        // Fine mode for every test; the bursts take 640x480 pictures, as the first test checks.
        prefs.edit().putInt(CameraHDRActivity.PREFERENCE_KEY_SHUTTER_MODE, CameraHDRActivity.SHUTTER_MODE_FINE).commit();
    }

    /** The camera screen's burst, held sideways, then the result screen it opens, once the merge is done. */
    ActivityController<PreviewResultImageActivity> shootAndOpenResult() throws Exception {
        return shootAndOpenResult(CameraHDRActivityTest.start());
    }

    ActivityController<PreviewResultImageActivity> shootAndOpenResult(CameraHDRActivity camera) throws Exception {
        ActivityController<PreviewResultImageActivity> controller = shootAndStartResult(camera);
        PreviewResultImageActivity screen = controller.get();
        // The merge is done once mSavePath is set, with its file written.
        waitFor(() -> screen.mSavePath != null);
        return controller;
    }

    /** The camera screen's burst, then the result screen it opens, with the merge still running. */
    ActivityController<PreviewResultImageActivity> shootAndStartResult(CameraHDRActivity camera) throws Exception {
        camera.findViewById(R.id.shutterbutton).performClick();
        Intent intent = CameraHDRActivityTest.burstResult(camera, new ArrayList<Integer>());
        // setup() runs the screen through resume and visible; the merge goes on after it returns,
        // which the save-during-merge test relies on.
        return Robolectric.buildActivity(PreviewResultImageActivity.class, intent).setup();
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Idles the main looper on each pass so results posted by the merge are delivered; gives
        // up after 30 s.
        while (!condition.holds() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The final idle and check make a timeout fail the test.
        assertTrue(condition.holds());
    }

    static Bitmap shown(PreviewResultImageActivity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.resultimage)).getDrawable()).getBitmap();
    }

    static int luma(int p) {
        // Weights of 299, 587 and 114 per thousand for red, green and blue: white gives 255, pure
        // green (0, 255, 0) gives 149.
        return (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
    }

    /**
     * Difference between the mean brightness of the two cell radiances in one third of
     * the scene, read in a landscape picture of it at full scale.
     */
    static double detail(Bitmap result, int third) {
        int w = result.getWidth(), h = result.getHeight();
        double[] sum = new double[2];
        int[] count = new int[2];
        // Keeps 12 pixels off each end of the third and 8 off the top and bottom.
        for (int x = third * w / 3 + 12; x < (third + 1) * w / 3 - 12; x++) {
            for (int y = 8; y < h - 8; y++) {
                // Skips pixels whose x or y is 0 or 7 modulo 8, keeping the inner 6x6 of each
                // 8-pixel block.
                if (x % 8 == 0 || x % 8 == 7 || y % 8 == 0 || y % 8 == 7) {
                    continue;
                }
                // TestCamera.cell gives the index, 0 or 1, of the sum the pixel joins.
                int cell = TestCamera.cell(x, y);
                sum[cell] += luma(result.getPixel(x, y));
                count[cell]++;
            }
        }
        return Math.abs(sum[1] / count[1] - sum[0] / count[0]);
    }

    /**
     * The scene's dark third comes first along the picture's long side: on the left, or at the top.
     * Its mean brightness is well below the bright third's at the other end.
     */
    static void assertDarkThirdFirst(Bitmap image) {
        // The long side decides where the thirds lie: along x for landscape, along y for portrait.
        boolean landscape = image.getWidth() > image.getHeight();
        int length = Math.max(image.getWidth(), image.getHeight()), across = Math.min(image.getWidth(), image.getHeight());
        double[] sum = new double[2];
        for (int i = 0; i < length / 3; i++) {
            for (int j = 0; j < across; j++) {
                for (int end = 0; end < 2; end++) {
                    // end 0 walks the first third from 0, end 1 the last third from the far edge
                    // inward.
                    int along = end == 0 ? i : length - 1 - i;
                    sum[end] += luma(landscape ? image.getPixel(along, j) : image.getPixel(j, along));
                }
            }
        }
        // Means over length/3 by across pixels, 213 by 480 for a 640x480 image; the dark end must
        // be more than 50 levels below the bright one.
        assertTrue(sum[0] / (length / 3 * across) + 50 < sum[1] / (length / 3 * across));
    }

    /** Presses save and waits for the screen to close; returns the saved file's path. */
    static String save(PreviewResultImageActivity screen) throws InterruptedException {
        // Read before the press; it is returned once the screen is finishing.
        String path = screen.mSavePath;
        screen.findViewById(R.id.savebutton).performClick();
        waitFor(screen::isFinishing);
        return path;
    }

    static double spread(Bitmap image, boolean colour) {
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getPixels(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        double sum = 0, squares = 0;
        for (int p : px) {
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            // With colour, the gap between the largest and smallest channel, so (200, 100, 50)
            // gives 150; otherwise luma.
            double v = colour ? Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) : luma(p);
            sum += v;
            squares += v * v;
        }
        double mean = sum / px.length;
        // Colour gives the mean gap; otherwise the standard deviation of luma, from the mean of
        // squares less the squared mean.
        return colour ? mean : Math.sqrt(squares / px.length - mean * mean);
    }

    /** Upper-quartile step between pixels above one another: the noise in the flat cells. */
    static int noise(Bitmap image) {
        List<Integer> steps = new ArrayList<Integer>();
        // In every other column, the luma step between each pixel and the one above it.
        for (int x = 0; x < image.getWidth(); x += 2) {
            for (int y = 1; y < image.getHeight(); y++) {
                steps.add(Math.abs(luma(image.getPixel(x, y)) - luma(image.getPixel(x, y - 1))));
            }
        }
        steps.sort(null);
        // The upper quartile: with 1000 steps, the 751st smallest, at index 750.
        return steps.get(steps.size() * 3 / 4);
    }

    @Test
    public void burstIsMergedIntoTheHdrPreview() throws Exception {
        PreviewResultImageActivity screen = shootAndOpenResult().get();
        // The merge's progress dialog is the latest dialog and is no longer showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 640x480 pictures, shown as taken: landscape, the dark third on the left
        assertEquals(640, screen.normalBitmap.getWidth());
        assertEquals(480, screen.normalBitmap.getHeight());
        assertEquals(screen.currentBitmap, shown(screen));
        // The preview is shown at 0.8 of the picture, 512 wide.
        assertEquals(Math.round(640 * 0.8f), shown(screen).getWidth());
        assertDarkThirdFirst(shown(screen));
        assertTrue(new File(screen.mSavePath).length() > 0);
        // the normal picture is clipped in the bright third and nearly black in the dark one
        byte[] picture = TestCamera.jpeg(640, 480, 0, 0, 0);
        Bitmap normal = BitmapFactory.decodeByteArray(picture, 0, picture.length);
        // A plain normal exposure of the same scene has under 2 levels of detail in its bright
        // third.
        assertTrue(detail(normal, 2) < 2);
        // The merge recovers more than 40 there and at least doubles the dark third's.
        assertTrue(detail(screen.normalBitmap, 2) > 40);
        assertTrue(detail(screen.normalBitmap, 0) > 2 * detail(normal, 0));
        // and the middle keeps its contrast
        assertEquals(detail(normal, 1), detail(screen.normalBitmap, 1), 8);
    }

    Bitmap choosePreset(PreviewResultImageActivity screen, int item) throws Exception {
        Bitmap before = shown(screen);
        // Opens the preset list, which must offer five items.
        screen.findViewById(R.id.applybutton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, shadowOf(dialog).getItems().length);
        shadowOf(dialog).clickOnItem(item);
        // Waits for a new bitmap object, not for changed pixels.
        waitFor(() -> shown(screen) != before);
        return shown(screen);
    }

    @Test
    public void presetsChangeThePreviewAsNamed() throws Exception {
        PreviewResultImageActivity screen = shootAndOpenResult().get();
        Bitmap normal = shown(screen);
        // Items 1 to 4, named by the variables: contrast, vivid, then each with noise reduction.
        Bitmap contrast = choosePreset(screen, 1);
        Bitmap vivid = choosePreset(screen, 2);
        Bitmap contrastNoNoise = choosePreset(screen, 3);
        Bitmap vividNoNoise = choosePreset(screen, 4);
        // Contrast widens both the luma and the colour spread by over 5; vivid widens colour more
        // again.
        assertTrue(spread(contrast, false) > spread(normal, false) + 5);
        assertTrue(spread(contrast, true) > spread(normal, true) + 5);
        assertTrue(spread(vivid, true) > spread(contrast, true) + 5);
        // Each noise-reduced preset lowers the upper-quartile step of its counterpart.
        assertTrue(noise(contrastNoNoise) < noise(contrast));
        assertTrue(noise(vividNoNoise) < noise(vivid));
        // Item 0 restores the unfiltered preview exactly.
        assertTrue(choosePreset(screen, 0).sameAs(normal));
    }

    @Test
    public void saveWritesTheScaledPresetJpegWithExifIntoTheGallery() throws Exception {
        // A 1600x1200 picture size: merged at half size and saved at 1200x900, 1.5 times the
        // merge.
        prefs.edit().putString(CameraHDRActivity.PREFERENCE_KEY_PICTURE_SIZE, "1600x1200").commit();
        ActivityController<PreviewResultImageActivity> controller = shootAndOpenResult();
        PreviewResultImageActivity screen = controller.get();
        // merged at half size (800x600), as taken
        assertEquals(800, screen.normalBitmap.getWidth());
        double unfiltered = spread(screen.normalBitmap, true);
        // Vivid, which the saved file carries too.
        choosePreset(screen, 2);
        String path = save(screen);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(1200, saved.getWidth());
        assertEquals(900, saved.getHeight());
        assertDarkThirdFirst(saved);
        assertTrue(spread(saved, true) > unfiltered + 5);
        ExifInterface exif = new ExifInterface(path);
        assertEquals(screen.getString(R.string.app_name), exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(Build.MODEL, exif.getAttribute(ExifInterface.TAG_MODEL));
        assertTrue(exif.getAttribute(ExifInterface.TAG_DATETIME).matches("\\d{4}:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Orientation 1 records no turn: the pixels are stored as shown.
        assertEquals("1", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
        ShadowContentResolver.InsertStatement insert =
                shadowOf(screen.getContentResolver()).getInsertStatements().get(0);
        // The first insert goes into the external images table, with the file path and the JPEG
        // type.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals(path, insert.getContentValues().getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/jpeg", insert.getContentValues().getAsString(MediaStore.Images.Media.MIME_TYPE));
        // Destroying the screen after a save keeps the file.
        controller.pause().stop().destroy();
        assertTrue(new File(path).exists());
    }

    @Test
    public void backAsksAndLeavingUnsavedDeletesTheCapture() throws Exception {
        ActivityController<PreviewResultImageActivity> controller = shootAndOpenResult();
        PreviewResultImageActivity screen = controller.get();
        File capture = new File(screen.mSavePath);
        assertTrue(capture.exists());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back down and up open a confirmation dialog; its negative button keeps the screen.
        screen.dispatchKeyEvent(back);
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // Only a down this time, and the dialog still opens; its positive button leaves.
        screen.dispatchKeyEvent(back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The capture was never saved, so tearing the screen down deletes it.
        controller.pause().stop().destroy();
        assertFalse(capture.exists());
    }

    @Test
    public void gpsFixIsTaggedOnSave() throws Exception {
        PreviewResultImageActivity screen = shootAndOpenResult().get();
        // setGPSMode(true) reports true.
        assertTrue(screen.setGPSMode(true));
        LocationManager locations = (LocationManager) screen.getSystemService(android.content.Context.LOCATION_SERVICE);
        // A fix from the best enabled provider, stamped with the current time.
        Location fix = new Location(locations.getBestProvider(new android.location.Criteria(), true));
        fix.setLatitude(-33.8688);
        fix.setLongitude(151.2093);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // Idled so the fix reaches the screen's location listener.
        shadowOf(Looper.getMainLooper()).idle();
        String path = save(screen);
        float[] latLong = new float[2];
        assertTrue(new ExifInterface(path).getLatLong(latLong));
        // EXIF keeps the coordinates as degree, minute and second rationals, hence 0.001 degree of
        // tolerance; the media store values below are doubles and match to 1e-9.
        assertEquals(-33.8688, latLong[0], 0.001);
        assertEquals(151.2093, latLong[1], 0.001);
        ContentValues values = shadowOf(screen.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(-33.8688, values.getAsDouble(MediaStore.Images.Media.LATITUDE), 1e-9);
        assertEquals(151.2093, values.getAsDouble(MediaStore.Images.Media.LONGITUDE), 1e-9);
    }

    @Test
    public void saveTappedDuringTheMergeDoesNothingAndALaterSaveWorks() throws Exception {
        PreviewResultImageActivity screen = shootAndStartResult(CameraHDRActivityTest.start()).get();
        // A save tapped while the merge still runs has no effect; the merge then finishes, and a
        // later save still writes a file.
        screen.findViewById(R.id.savebutton).performClick();
        waitFor(() -> screen.mSavePath != null);
        assertTrue(new File(save(screen)).exists());
    }

    @Test
    public void uprightBurstGivesAPortraitPreviewAndFile() throws Exception {
        PreviewResultImageActivity screen = shootAndOpenResult(CameraHDRActivityTest.startUpright()).get();
        // the scene's left edge at the top
        assertEquals(Math.round(480 * 0.8f), shown(screen).getWidth());
        // Upright, the preview is portrait: 384 wide by 512 high, 0.8 of 480x640.
        assertEquals(Math.round(640 * 0.8f), shown(screen).getHeight());
        assertDarkThirdFirst(shown(screen));
        String path = save(screen);
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved file is portrait too, 480x640.
        assertEquals(480, saved.getWidth());
        assertEquals(640, saved.getHeight());
        assertDarkThirdFirst(saved);
    }
}
