/*
 * Draws a reticle image centred in a size given from outside, plus an optional shot-count image
 * such as 2 of 5, over whatever sits beneath the view. setViewSize must run first, because onDraw
 * draws nothing while the stored width or height is zero. setCountString picks one of the
 * preloaded count bitmaps, optionally rotates it, and invalidates so onDraw repaints with it at
 * the reticle's top-left corner.
 */
package jp.co.caldeza.android.camerahdr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.View;

/* ---------------------------------------------------------------
 *  Description : OverlayView class
 *   Functions  : カメラのオーバーレイ描画クラス
 * ---------------------------------------------------------------*/
public class OverlayView extends View {

    int mWidth = 0;
    int mHeight = 0;
    Bitmap mFocusBitmap ;
    /**
     * Field initializers run after super(context), so getResources is usable here; every bitmap is
     * decoded once per view instance.
     */
    Bitmap mFocusBitmap01 = BitmapFactory.decodeResource(getResources(), R.drawable.reticle );
    Bitmap mFocusBitmap02 = BitmapFactory.decodeResource(getResources(), R.drawable.reticle2 );

    Bitmap mCountString ;
    Bitmap mCountString13  = BitmapFactory.decodeResource(getResources(), R.drawable.count13);
    Bitmap mCountString23  = BitmapFactory.decodeResource(getResources(), R.drawable.count23);
    Bitmap mCountString33  = BitmapFactory.decodeResource(getResources(), R.drawable.count33);
    Bitmap mCountString15  = BitmapFactory.decodeResource(getResources(), R.drawable.count15);
    Bitmap mCountString25  = BitmapFactory.decodeResource(getResources(), R.drawable.count25);
    Bitmap mCountString35  = BitmapFactory.decodeResource(getResources(), R.drawable.count35);
    Bitmap mCountString45  = BitmapFactory.decodeResource(getResources(), R.drawable.count45);
    Bitmap mCountString55  = BitmapFactory.decodeResource(getResources(), R.drawable.count55);

    Handler mHandler ;

    public OverlayView(Context context) {
        super(context);
        mHandler = new Handler();
        mFocusBitmap = mFocusBitmap01 ;
    }

    //================================================================
    //  Function    : setViewSize
    //  Description : OverlayViewのサイズを変更
    //  Parameters  : w 幅
    //              : h 高さ
    //  Returns     : none
    //================================================================
    public void setViewSize( int w, int h ) {
    	mWidth = w ;
    	mHeight = h ;
    	Log.v("HOGE200", "%%%%%%%%%% OverlayView setViewSize w:" + mWidth + " h:" + mHeight );
		// getLayoutParams is only non-null once the view has been added to a parent, so this must
		// be called after attaching, otherwise it throws.
		getLayoutParams().width = mWidth;
		getLayoutParams().height = mHeight;
        requestLayout();
    }

    //================================================================
    //  Function    : setCountString
    //  Description : 撮影枚数表示（cnt/hdrcnt）の画像を設定（cnt 0 で消去）
    //  Parameters  : cnt 現在の枚数
    //              : hdrcnt 総枚数
    //              : rot true なら -90度回転
    //  Returns     : none
    //================================================================
    public void setCountString( int cnt, int hdrcnt, boolean rot ) {
    	// Exactly 3 selects the x/3 images; any other total, not only 5, selects the x/5 images. A
    	// cnt with no matching case leaves the previous image in place.
    	if( hdrcnt == 3 ){
	    	switch( cnt ) {
	    	case 1 :
	    		mCountString = mCountString13 ;
	    		break;
	    	case 2 :
	    		mCountString = mCountString23 ;
	         	break;
	    	case 3 :
	    		mCountString = mCountString33 ;
	         	break;
	    	}    		
    	} else {
	    	switch( cnt ) {
	    	case 1 :
	    		mCountString = mCountString15 ;
	    		break;
	    	case 2 :
	    		mCountString = mCountString25 ;
	         	break;
	    	case 3 :
	    		mCountString = mCountString35 ;
	         	break;
	    	case 4 :
	    		mCountString = mCountString45 ;
	         	break;
	    	case 5 :
	    		mCountString = mCountString55 ;
	         	break;
	    	}
    	}
    	// Creates a new bitmap from the current one; when cnt hits no case, an image already
    	// rotated by an earlier call is rotated again.
    	if( rot && mCountString != null ){
            Matrix matrix = new Matrix() ;
            matrix.postRotate( -90 );
            mCountString = Bitmap.createBitmap( mCountString, 0, 0,
            		mCountString.getWidth(), mCountString.getHeight(), matrix, true);   
    	}
    	// Clearing happens after the rotation step, so cnt 0 always removes the image whatever rot
    	// is.
    	if( cnt == 0 ) {
    		mCountString = null ;
    	}
    	invalidate() ;
    }

    //================================================================
    //  Function    : onDraw
    //  Description : 描画するときの処理
    //  Parameters  : canvas > 描画する領域
    //  Returns     : none
    //================================================================
    @Override
    protected void onDraw( Canvas canvas ) {
        if(( mWidth != 0 ) && ( mHeight != 0 )){
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // mWidth が横
            float x1 = (float)mWidth / 2 ;
            // mHeight が縦
            float y1 = (float)mHeight / 2 ;
            // Worked example: a 1080x1920 view with a 200x200 reticle gives x1 540, y1 960 and a
            // top-left of (440, 860). The x offset uses the bitmap's height and the y offset its
            // width.
            float x2 = (float)mFocusBitmap.getHeight() / 2 ;
            float y2 = (float)mFocusBitmap.getWidth() / 2 ;
            paint.setColor( Color.WHITE );
            canvas.drawBitmap( mFocusBitmap, x1 - x2, y1 - y2, paint );
            if( mCountString != null ) {
                canvas.drawBitmap( mCountString, x1 - x2, y1 - y2, paint );
            }
        }
    }

    
}
