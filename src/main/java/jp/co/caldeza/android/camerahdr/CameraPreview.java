/*
 * Shows a camera's preview on this SurfaceView by handing the view's holder to the camera as its
 * preview display. setCamera attaches or detaches at once while the surface exists. Otherwise
 * surfaceCreated marks the surface ready and replays setCamera with the stored camera, so a camera
 * may be set before or after the surface appears.
 */
package jp.co.caldeza.android.camerahdr;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/* ---------------------------------------------------------------
 *  Description : CameraPreview class
 *   Functions  : カメラのプレビューを表示するSurfaceView
 * ---------------------------------------------------------------*/
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    Camera mCamera;
    /**
     * True only between surfaceCreated and surfaceDestroyed; setPreviewDisplay is called only
     * while it holds.
     */
    boolean mSurfaceReady = false;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    //================================================================
    //  Function    : setCamera
    //  Description : プレビューを表示するカメラを設定（null で切り離す）
    //================================================================
    public void setCamera(Camera camera) {
        // Detaching has to use the old camera, so it runs before mCamera is overwritten.
        if (camera == null && mCamera != null && mSurfaceReady) {
            setDisplay(mCamera, null);
        }
        mCamera = camera;
        if (mCamera != null && mSurfaceReady) {
            setDisplay(mCamera, getHolder());
        }
    }

    private void setDisplay(Camera camera, SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            // A failure is only logged, so the caller is not told that the preview has no display.
            Log.e("HOGE", "CameraPreview setPreviewDisplay", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        setCamera(mCamera);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }
}
