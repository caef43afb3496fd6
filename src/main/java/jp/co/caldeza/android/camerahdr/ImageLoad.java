/*
 * Wraps a native image library, loaded once when the class is first used, behind three calls: a
 * multi-frame HDR merge, a per-pixel filter and a save to a path. getBitmap and applyFilter turn
 * YUV frames or Bitmaps into int pixel arrays for the native side and rebuild ARGB_8888 bitmaps
 * from what it returns, while save passes its arguments straight through. updateProgress forwards
 * its two values to the static PreviewResultImageActivity.updateProgress.
 */
package jp.co.caldeza.android.camerahdr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

public class ImageLoad {
    Context mContext;
    static {
        // If the library cannot be found, loadLibrary throws UnsatisfiedLinkError and the class
        // fails to initialise.
        System.loadLibrary("native_sample");
    }

    public native void FindFeatures(int width, int height, byte yarray1[], byte yarray2[], byte yarray3[],
            byte yarray4[], byte yarray5[], int[] pixels, int format, int len1, int len2, int len3, int len4, int len5,
            int[] newWH, String dest, int rot, int type, int hdr, int[] fParams, float evf, int maxTakeCount);

    public native void Filter(int width, int height, int[] pixels, int[] pixelsOut, int[] fParams);

    public native void Save(int width, int height, int[] pixels, String path, int[] fParams, float evf);

    public void updateProgress(int i, int j) {
        Log.v("hoge", "ImageLoad updateProgress");
        PreviewResultImageActivity.updateProgress(i, j);
    }

    public ImageLoad(Context c) {
        mContext = c;
    }

    public void save(int width, int height, int[] pixels, String path, int[] fParams, float evf) {
        Save(width, height, pixels, path, fParams, evf);
    }
    public Bitmap applyFilter(Bitmap bitmap, int[] fParams) {
        int[] pixelsOut;
        int[] pixels;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // Both buffers hold one ARGB int per pixel, so a 640x480 bitmap gives 307200 ints each;
        // the result is always ARGB_8888, whatever the input's config.
        pixelsOut = new int[width*height];
        pixels = new int[width*height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        
        Filter(width, height, pixels, pixelsOut, fParams);
        
        Bitmap filteredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        filteredBitmap.setPixels(pixelsOut, 0, width, 0, 0, width, height);

        return filteredBitmap;
    }

    /**
     * Runs the native HDR merge; returns a bitmap only when type is 1.
     */
    public Bitmap getBitmap(
        byte[] yuv1, byte[] yuv2, byte[] yuv3, byte[] yuv4, byte[] yuv5,
        int width, int height, int format, String dest,
        int[] new_wh, boolean portraitFlag, int type, int hdr, int[] fParams, float evf
    ) {
        int[] pixels;
        if(type == 1) {
            pixels = new int[width * height];
        }
        else {
            // Only type 1 builds a bitmap from pixels, so every other type passes a one-element
            // array to the native call.
            pixels = new int[1];
        }
        int[] newWH = new int[2];
        Log.v("HOGE", "ImageLoad FindFeatures 1 w:"+width+" h:"+height);
        // With any other take count, the fourth and fifth lengths are sent as 0 and yuv4 and yuv5
        // are never measured here, so they may be null without failing in Java.
        if(CameraHDRActivity.MAX_TAKE_COUNT == 5) {
            FindFeatures(
                width, height,
                yuv1, yuv2, yuv3, yuv4, yuv5,
                pixels, format, yuv1.length, yuv2.length, yuv3.length, yuv4.length, yuv5.length,
                newWH, dest, 1, type, hdr, fParams, evf, CameraHDRActivity.MAX_TAKE_COUNT
            );
        }
        else {
            FindFeatures(
                width, height,
                yuv1, yuv2, yuv3, yuv4, yuv5,
                pixels, format, yuv1.length, yuv2.length, yuv3.length, 0, 0,
                newWH, dest, 1, type, hdr, fParams, evf, CameraHDRActivity.MAX_TAKE_COUNT
            );
        }
        // The native call reports the merged size in newWH; it is copied into the caller's new_wh,
        // which must hold at least two elements.
        new_wh[0] = newWH[0];
        new_wh[1] = newWH[1];
        Log.v("HOGE", "ImageLoad FindFeatures 2 w:"+new_wh[0]+" h:"+new_wh[1]);

        Bitmap bitmap = null;
        if(type == 1) {
            // The bitmap takes the reported size, so new_wh[0] times new_wh[1] must not exceed
            // width times height, or setPixels throws.
            bitmap = Bitmap.createBitmap(new_wh[0], new_wh[1], Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, new_wh[0], 0, 0, new_wh[0], new_wh[1]);
        }

        // Only a landscape capture is turned by -90 degrees, which swaps width and height. For
        // example, 640x480 becomes 480x640.
        if(!portraitFlag && bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(-90f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        }

        return bitmap;
    }
}
