/*
 * Calls ImageLoad directly on synthetic 320x240 frames of TestCamera's scene, without the camera
 * or result screens. merge passes the frames to getBitmap in normal mode, held sideways, with the
 * result screen's first parameters, and save writes a JPEG with a preset and a scale.
 * MAX_TAKE_COUNT is a static of the camera screen, so each test sets it before merging.
 * updateProgress is overridden to record every call.
 */
package jp.co.caldeza.android.camerahdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTest {
    static final int W = 320, H = 240;
    /**
     * Each progress call as {value, max}, in call order.
     */
    final List<int[]> progress = new ArrayList<int[]>();
    final ImageLoad imageLoad = new ImageLoad(RuntimeEnvironment.getApplication()) {
        @Override
        public void updateProgress(int value, int max) {
            progress.add(new int[] {value, max});
        }
    };
    // the result screen's first build
    final int[] params = {0, 35, 1, 35, 3, 4, 100, 100, 0, 0, 0};

    byte[] frame(double ev, int dx, int dy) {
        return TestCamera.nv21(W, H, ev, dx, dy);
    }

    /** A burst held sideways, as the camera screen opens. */
    Bitmap merge(byte[] normal, byte[] high, byte[] low, byte[] highEx, byte[] lowEx, float evf, int[] size, String dest) {
        return imageLoad.getBitmap(normal, high, low, highEx, lowEx, W, H, CameraHDRActivity.SHUTTER_MODE_NORMAL,
                dest, size, false, 1, 0, params, evf);
    }

    static double difference(Bitmap a, Bitmap b, int border) {
        double sum = 0;
        int n = 0;
        // Leaves out border pixels on every side, so edges that shifted frames leave uncovered do
        // not count; the result is the mean absolute luma difference per pixel.
        for (int y = border; y < a.getHeight() - border; y++) {
            for (int x = border; x < a.getWidth() - border; x++) {
                sum += Math.abs(ResultScreenTest.luma(a.getPixel(x, y)) - ResultScreenTest.luma(b.getPixel(x, y)));
                n++;
            }
        }
        return sum / n;
    }

    @Test
    public void shiftedFramesAreAlignedToTheNormalOne() {
        CameraHDRActivity.MAX_TAKE_COUNT = 3;
        int[] size = new int[2];
        Bitmap still = merge(frame(0, 0, 0), frame(1, 0, 0), frame(-1, 0, 0), null, null, 1f, size, null);
        // Same exposures, with the raised and lowered frames shifted by up to 6 pixels.
        Bitmap moved = merge(frame(0, 0, 0), frame(1, 6, -4), frame(-1, -5, 3), null, null, 1f, size, null);
        // With 12 pixels of edge ignored, the aligned merge differs from the still one by under
        // 1.5 luma levels on average.
        assertTrue(difference(still, moved, 12) < 1.5);
    }

    @Test
    public void fiveFramesAddTheHalfWayExposuresAndThreeLeaveThemOut() {
        byte[] normal = frame(0, 0, 0), high = frame(2, 0, 0), low = frame(-2, 0, 0);
        byte[] highEx = frame(1, 0, 0), lowEx = frame(-1, 0, 0);
        int[] size = new int[2];
        CameraHDRActivity.MAX_TAKE_COUNT = 3;
        Bitmap three = merge(normal, high, low, null, null, 1f, size, null);
        // With MAX_TAKE_COUNT 3, the half-way frames are ignored: the merge is pixel for pixel the
        // three-frame one.
        assertTrue(three.sameAs(merge(normal, high, low, highEx, lowEx, 1f, size, null)));
        CameraHDRActivity.MAX_TAKE_COUNT = 5;
        Bitmap five = merge(normal, high, low, highEx, lowEx, 1f, size, null);
        assertFalse(five.sameAs(three));
        // The five-frame merge keeps more than 40 levels of detail in the bright third.
        assertTrue(ResultScreenTest.detail(five, 2) > 40);
    }

    @Test
    public void evfAboveOneShrinksTheMergeAndProgressRisesToTheEnd() throws Exception {
        CameraHDRActivity.MAX_TAKE_COUNT = 3;
        File dest = File.createTempFile("merged", ".jpg");
        int[] size = new int[2];
        // evf 1 and 0.5 keep the full 320x240.
        for (float evf : new float[] {1f, 0.5f}) {
            Bitmap same = merge(frame(0, 0, 0), frame(2, 0, 0), frame(-2, 0, 0), null, null, evf, size, null);
            assertEquals(W, same.getWidth());
            assertEquals(H, same.getHeight());
        }
        progress.clear();
        // evf 2 halves both sides, to 160x120, and writes the file given as dest.
        Bitmap half = merge(frame(0, 0, 0), frame(2, 0, 0), frame(-2, 0, 0), null, null, 2f, size, dest.getPath());
        assertEquals(W / 2, half.getWidth());
        assertEquals(H / 2, half.getHeight());
        // the file is written as the sensor lies on a phone held upright: a quarter turn clockwise
        Bitmap written = BitmapFactory.decodeFile(dest.getPath());
        assertEquals(H / 2, written.getWidth());
        assertEquals(W / 2, written.getHeight());
        ResultScreenTest.assertDarkThirdFirst(written);
        // (0, max) first, which opens the progress dialog, then rising steps up to max
        int max = progress.get(0)[1];
        assertEquals(0, progress.get(0)[0]);
        for (int i = 1; i < progress.size(); i++) {
            // Strictly rising, so no value repeats.
            assertTrue(progress.get(i)[0] > progress.get(i - 1)[0]);
        }
        assertEquals(max, progress.get(progress.size() - 1)[0]);
    }

    @Test
    public void saveAppliesThePresetOnlyWhenAskedAndScales() throws Exception {
        int[] pixels = TestCamera.scene(W, H, 0, 0, 0);
        // The first element, 1 here, asks for the preset; it is set to 0 below for the plain save.
        int[] vivid = {1, 0, 1, 0, 2, 5, 200, 100, 66, 0, 128};
        File plain = File.createTempFile("plain", ".jpg"), filtered = File.createTempFile("vivid", ".jpg");
        // Scale 1.5 gives 480x360.
        imageLoad.save(W, H, pixels, filtered.getPath(), vivid, 1.5f);
        vivid[0] = 0;
        imageLoad.save(W, H, pixels, plain.getPath(), vivid, 1f);
        Bitmap unchanged = BitmapFactory.decodeFile(plain.getPath());
        Bitmap scaled = BitmapFactory.decodeFile(filtered.getPath());
        assertEquals(W, unchanged.getWidth());
        assertEquals(W * 3 / 2, scaled.getWidth());
        assertEquals(H * 3 / 2, scaled.getHeight());
        Bitmap original = Bitmap.createBitmap(pixels, W, H, Bitmap.Config.ARGB_8888);
        // Only JPEG loss separates the plain save from the pixels: under 3 levels on average.
        assertTrue(difference(original, unchanged, 0) < 3);
        // The preset raises the mean colour spread by more than 10.
        assertTrue(ResultScreenTest.spread(scaled, true) > ResultScreenTest.spread(unchanged, true) + 10);
    }
}
