package jp.co.caldeza.android.camerahdr;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera for the tests: it photographs a fixed scene at the exposure compensation it
 * was set to, as JPEG pictures and NV21 preview frames. The scene has a dark, a middle and a bright
 * third, each a pattern of 8x8 cells of two radiances, tinted, with a little sensor noise.
 */
@Implements(Camera.class)
public class TestCamera extends ShadowCamera {
    static final double[][] RADIANCE = {{0.01, 0.03}, {0.25, 0.5}, {2.2, 4.0}};
    static final double[] TINT = {1.0, 0.8, 0.6};

    @RealObject Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Size size = getParameters().getPictureSize();
        jpeg.onPictureTaken(jpeg(size.width, size.height, exposure(), 0, 0), camera);
    }

    /** Refuses a flash mode that the camera does not offer, as a device does. */
    @Implementation
    protected void setParameters(Camera.Parameters params) {
        if (!params.getSupportedFlashModes().contains(params.getFlashMode())) {
            throw new RuntimeException("setParameters failed");
        }
        super.setParameters(params);
    }

    /** Hands over the next preview frame, as the camera does once a preview callback is set. */
    public void deliverPreviewFrame() {
        Camera.Size size = getParameters().getPreviewSize();
        invokePreviewCallback(nv21(size.width, size.height, exposure(), 0, 0));
    }

    double exposure() {
        Camera.Parameters params = getParameters();
        return params.getExposureCompensation() * params.getExposureCompensationStep();
    }

    /** The scene at (x + dx, y + dy) taken at ev stops, as ARGB. */
    static int[] scene(int w, int h, double ev, int dx, int dy) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = x + dx, sy = y + dy;
                int third = Math.min(2, Math.max(0, sx * 3 / w));
                double radiance = RADIANCE[third][cell(sx, sy)] * Math.pow(2, ev);
                int noise = (int) ((((long) sx * 7919 + (long) sy * 104729) * 2654435761L >>> 16) % 7) - 3;
                int pixel = 0xff000000;
                for (int c = 0; c < 3; c++) {
                    int v = (int) Math.round(255 * radiance * TINT[c]) + noise;
                    pixel |= Math.max(0, Math.min(255, v)) << (16 - 8 * c);
                }
                argb[y * w + x] = pixel;
            }
        }
        return argb;
    }

    /** Which of its two radiances the 8x8 cell at (x, y) has: a pattern that does not repeat. */
    static int cell(int x, int y) {
        long hash = Math.floorDiv(x, 8) * 73856093L ^ Math.floorDiv(y, 8) * 19349663L;
        return (int) ((hash * 2654435761L >>> 20) & 1);
    }

    static byte[] jpeg(int w, int h, double ev, int dx, int dy) {
        Bitmap bitmap = Bitmap.createBitmap(scene(w, h, ev, dx, dy), w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static byte[] nv21(int w, int h, double ev, int dx, int dy) {
        int[] argb = scene(w, h, ev, dx, dy);
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = argb[y * w + x], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
                out[y * w + x] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                if (x % 2 == 0 && y % 2 == 0) {
                    int i = w * h + (y / 2) * w + x;
                    out[i] = (byte) Math.max(0, Math.min(255, Math.round(0.5 * r - 0.419 * g - 0.081 * b + 128)));
                    out[i + 1] = (byte) Math.max(0, Math.min(255, Math.round(-0.169 * r - 0.331 * g + 0.5 * b + 128)));
                }
            }
        }
        return out;
    }
}
