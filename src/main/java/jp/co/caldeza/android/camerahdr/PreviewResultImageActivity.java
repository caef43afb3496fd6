/*
 * Shows the merged HDR result of the captured exposures, lets the user try filter presets on a
 * reduced preview, and saves the full image with Exif data and a media-store entry. onCreate
 * starts a background thread that takes the shared byte-data list from CameraHDRActivity, merges
 * it through ImageLoad into normalBitmap, and builds the preview. Picking a preset re-filters
 * previewNormalBitmap on another thread. The save button runs saveImage on its own thread, which
 * passes the full pixels and the current mFilterParams to ImageLoad.save, writes metadata and
 * finishes the activity. All UI updates are posted through the static mHandler and mContext, which
 * onCreate sets.
 */
package jp.co.caldeza.android.camerahdr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PreviewResultImageActivity extends Activity {
	int mWidth;
	int mHeight;
	int mFormatType;
	boolean mLotation;
	ImageView mImageView;
	Bitmap previewNormalBitmap; // プレビュー用に縮小した元のBitmap
	Bitmap currentBitmap;		// プレビュー画像として表示しているBitmap
	Bitmap normalBitmap; 		// 最終出力画像のBitmapだし、一番元のBitmap
	ImageButton mApplyButton;
	ImageButton mSaveButton;
    /**
     * Shared by every instance; showProgressDialog creates it on the UI thread and
     * dismissProgressDialog closes it there.
     */
    static ProgressDialog mProgressDialog = null;
    String mSaveDir;
    /**
     * Used for preset filtering and for the final save; createHDRBitmap makes its own separate
     * ImageLoad for the merge.
     */
    ImageLoad mImageLoad = new ImageLoad(this);
    /**
     * Index 0 is 0 for the unfiltered image and 1 for presets 1 to 4. Preview and save share this
     * array, so the last preset picked is the one the save applies.
     */
    int[] mFilterParams = new int[11];
        
    //GPS情報を埋め込むためのオブジェクト
	private MyExif mMyExif;					

    // フリー版の広告
    public AdView mAdView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.previewresultimage);
    
		// Intentから最終出力サイズなどを確認
		Intent intent = this.getIntent();
		mWidth = intent.getIntExtra("width", 0);            
		mHeight = intent.getIntExtra("height", 0);            
		mFormatType = intent.getIntExtra("formatType", 0);            
		mLotation = intent.getBooleanExtra("lotation", false);
		mImageQuality = intent.getFloatExtra("imageQuality", CameraHDRActivity.IMAGE_QUALITY_NORMAL);
		Log.v("HOGE", "PreviewResultImageActivity Intent "+mWidth+":"+mHeight+":"+mFormatType+":"+mLotation);
		
	    if(CameraHDRActivity.mAppType.equals("free")){
	        // フリー版の場合には広告を設置
	        LinearLayout mAdLayout = (LinearLayout)findViewById(R.id.adFrame);
	        
	        // AdViewを生成
	        mAdView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	        
	        // センターに配置
	        mAdView.setGravity(Gravity.CENTER);
	        
	        // レイアウトにAdViewを追加
	        mAdLayout.addView(mAdView);
	        // 広告を読み込む
	        mAdView.loadAd(new AdRequest());
	    }
        
		mSaveDir = CameraHDRActivity.mSaveDir;
		
		// The static progress helpers need these. The Handler is built here on the main thread, so
		// every post runs on the UI thread.
		mContext = this;
		mHandler = new Handler();

		mMyExif = new MyExif(this);
		
		if(mIsGPS){
			setGPSMode(true);
		}
		
		mImageView = (ImageView)findViewById(R.id.resultimage);
		mApplyButton = (ImageButton)findViewById(R.id.applybutton);
		mApplyButton.setImageResource(R.drawable.bt_filter);
		mApplyButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// プリセットを選択させる
				showPresetDialog();
			}
		});
		
		mSaveButton = (ImageButton)findViewById(R.id.savebutton);
		mSaveButton.setImageResource(R.drawable.bt_save);
		// Saving runs off the UI thread because saveImage copies every pixel and writes files.
		// Being synchronized, two taps run one after the other.
		mSaveButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// 画像ファイルを保存
					new Thread(new Runnable() {
						public void run() {
							saveImage();
						}
					}).start();
			}
		});

		mFilterParams[0] = 0;

		// Until this returns, mSavePath stays null. In that state saveImage does nothing and
		// onDestroy deletes nothing.
		new Thread(new Runnable() {
			public void run() {
				int[] newWidthHeight = new int[2];
				mSavePath = createHDRBitmap(CameraHDRActivity.mByteDataList, mFormatType, mWidth, mHeight, newWidthHeight);
			}
		}).start();
 
    }
    
	String mSavePath;

	/**
	 * The name is the current time down to milliseconds, so two calls in the same millisecond give
	 * the same path.
	 */
	private String createFilepath(){
		Date date=new Date(System.currentTimeMillis());
		SimpleDateFormat  sdf=new SimpleDateFormat("yyyyMMddHHmmss-S");
	    String bname =sdf.format(date);
		String filename = bname + ".jpg";
		String path = mSaveDir + "/" + filename;
		
		Log.v("HOGE", "createFilepath:"+path);
		
		return path;
	}

	float mImageQuality = CameraHDRActivity.IMAGE_QUALITY_NORMAL;
	
	private String createHDRBitmap(List<CameraHDRActivity.ByteData> list, int formatType, int width, int height, int[] newWidthHeight){

		CameraHDRActivity.ByteData normalData = null;
		CameraHDRActivity.ByteData highData = null;
		CameraHDRActivity.ByteData lowData = null;
		CameraHDRActivity.ByteData highExData = null;
		CameraHDRActivity.ByteData lowExData = null;
		
		// Captures are read by position. With 3 they are normal, high, low. With 5 they are
		// normal, highEx, high, lowEx, low.
		if(CameraHDRActivity.MAX_TAKE_COUNT == 3){
			normalData = list.get(0);
			highData = list.get(1);
			lowData = list.get(2);
		}else if(CameraHDRActivity.MAX_TAKE_COUNT == 5){
			normalData = list.get(0);
			highExData = list.get(1);
			highData = list.get(2);
			lowExData = list.get(3);
			lowData = list.get(4);
		}

		ImageLoad imageLoad = new ImageLoad(this);

		String filename = createFilepath();
		
		Log.v("HOGE004", "start imageLoad.getBitmap filename:" + filename);
		
		// Default merge parameters. Index 0 is 0 here, the same value preset 0 sets.
		mFilterParams[0] = 0;
		mFilterParams[1] = 35;
		mFilterParams[2] = 1;
		mFilterParams[3] = 35;
		mFilterParams[4] = 3;
		mFilterParams[5] = 4;
		mFilterParams[6] = 100;
		mFilterParams[7] = 100;
		
		Log.v("HOGE", "createHDRBitmap quality:"+mImageQuality);

		// Reset on every merge. Only the branch below raises it.
		CameraHDRActivity.mScaledFactor = 1.0f;

		// With mImageQuality at 1.0 the threshold is 0, so any positive width enters the branch
		// and the factor becomes width / IMAGE_SCALED_WIDTH. At other qualities the ratio is
		// multiplied by (mImageQuality - 1).
		if(width > CameraHDRActivity.IMAGE_SCALED_WIDTH * (mImageQuality - 1.0f)){
			if(mImageQuality - 1.0f != 0){
				CameraHDRActivity.mScaledFactor = width / CameraHDRActivity.IMAGE_SCALED_WIDTH * (mImageQuality - 1.0f);
			}else{
				CameraHDRActivity.mScaledFactor = width / CameraHDRActivity.IMAGE_SCALED_WIDTH;
			}
		}
		// The save later enlarges the output by 1.5, but not when the merge factor is 1 or below;
		// then the output keeps the merged size.
		CameraHDRActivity.mTargetScaledFactor = 1.5f;
		
		if(CameraHDRActivity.mScaledFactor <= 1.0f){
			CameraHDRActivity.mTargetScaledFactor = 1.0f;
		}
		
		// The 3-capture case passes null for the two extra exposures.
		if(CameraHDRActivity.MAX_TAKE_COUNT == 5){
			normalBitmap = imageLoad.getBitmap(normalData.getData(), highData.getData(), lowData.getData(), highExData.getData(), lowExData.getData(), width, height, formatType, filename, newWidthHeight,mLotation, 1, 0, mFilterParams, CameraHDRActivity.mScaledFactor);
		}else{
			normalBitmap = imageLoad.getBitmap(normalData.getData(), highData.getData(), lowData.getData(), null, null, width, height, formatType, filename, newWidthHeight,mLotation, 1, 0, mFilterParams, CameraHDRActivity.mScaledFactor);
		}

		Log.v("HOGE004", "end imageLoad.getBitmap nw:"+newWidthHeight[0]+" nh:"+newWidthHeight[1]);
		
		// The captures are released once merged; onDestroy clears the list again in case the merge
		// never ran.
		CameraHDRActivity.mByteDataList.clear();
		
		System.gc();

		if(normalBitmap != null){

			// The preview is 80% of the merged size, or 45% when the quality is above normal.
			float scaled = 0.8f;
			if(mImageQuality > CameraHDRActivity.IMAGE_QUALITY_NORMAL){
				scaled = 0.45f;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scaled, scaled);
			// プレビュー画像用の小さいイメージ
			previewNormalBitmap = Bitmap.createBitmap(normalBitmap, 0, 0, normalBitmap.getWidth(), normalBitmap.getHeight(), matrix, true);

			// 初期表示はフィルタなしのコピー
			currentBitmap = previewNormalBitmap.copy(Bitmap.Config.ARGB_8888, true);

			// The bitmap is made on the worker thread, but the ImageView must be set on the UI
			// thread.
			mHandler.post(new Runnable(){
				public void run(){
					mImageView.setImageBitmap(currentBitmap);
				}
			});
		}

		// Posted even when the merge returned null, so the progress dialog closes in either case.
		mHandler.post(new Runnable(){
			public void run(){
				dismissProgressDialog();
			}
		});
		
		// The path is returned even if the merge failed, and it becomes mSavePath.
		return filename;
	}
    
	/**
	 * A value of 0 opens a new dialog, a bar with the given maximum. Any other value only moves an
	 * existing dialog.
	 */
	public static void updateProgress(int progressValue, int maxProgressValue){
		Log.v("hoge", "PreviewResultImageActivity updateProgress progressValue:"+progressValue+" maxProgressValue:"+maxProgressValue);
		if(progressValue == 0){//初回はプログレスダイアログ生成
			showProgressDialog(maxProgressValue);
		}else{
			if(mProgressDialog != null){
				mProgressDialog.setProgress(progressValue);
			}
		}
	}

	/**
	 * The item order gives the index that applyPresetFilter switches on.
	 */
	public void showPresetDialog(){
		CharSequence[] str_items = {getText(R.string.filter_normal),
									getText(R.string.filter_contrast),
									getText(R.string.filter_vivid),
									getText(R.string.filter_contranst_nonoise),
									getText(R.string.filter_vivid_nonoise)};
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getText(R.string.filter_title));
        dialog.setItems(str_items,
            new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialog, int which) {
                	applyPresetFilter(which);
                }
            });
        dialog.show();
	}

	/**
	 * presetFilter follows the item order in showPresetDialog, 0 to 4. Any other value leaves
	 * mFilterParams as it is and re-applies it.
	 */
	public void applyPresetFilter(int presetFilter){
		
		boolean init = false;
		
		switch(presetFilter){
		// Only the flag is cleared, so the preview falls back to an unfiltered copy.
		case 0:
			mFilterParams[0] = 0;
			init = true;
			break;
		// Presets 1 and 2 differ only in index 6 (150 against 200). Presets 3 and 4 also set index
		// 3 to 70 and use 3 and 7. Preset 4 further sets index 1 to 10 and index 6 to 200.
		case 1:
			mFilterParams[0] = 1;
			mFilterParams[1] = 0;
			mFilterParams[2] = 1;
			mFilterParams[3] = 0;
			mFilterParams[4] = 2;
			mFilterParams[5] = 5;
			mFilterParams[6] = 150;
			mFilterParams[7] = 100;
			mFilterParams[8] = 66;
			mFilterParams[9] = 0;
			mFilterParams[10] = 128;
			break;
		case 2:
			mFilterParams[0] = 1;
			mFilterParams[1] = 0;
			mFilterParams[2] = 1;
			mFilterParams[3] = 0;
			mFilterParams[4] = 2;
			mFilterParams[5] = 5;
			mFilterParams[6] = 200;
			mFilterParams[7] = 100;
			mFilterParams[8] = 66;
			mFilterParams[9] = 0;
			mFilterParams[10] = 128;
			break;
		case 3:
			mFilterParams[0] = 1;
			mFilterParams[1] = 0;
			mFilterParams[2] = 1;
			mFilterParams[3] = 70;
			mFilterParams[4] = 3;
			mFilterParams[5] = 7;
			mFilterParams[6] = 150;
			mFilterParams[7] = 100;
			mFilterParams[8] = 66;
			mFilterParams[9] = 0;
			mFilterParams[10] = 128;
			break;
		case 4:
			mFilterParams[0] = 1;
			mFilterParams[1] = 10;
			mFilterParams[2] = 1;
			mFilterParams[3] = 70;
			mFilterParams[4] = 3;
			mFilterParams[5] = 7;
			mFilterParams[6] = 200;
			mFilterParams[7] = 100;
			mFilterParams[8] = 66;
			mFilterParams[9] = 0;
			mFilterParams[10] = 128;
			break;
		default:
			break;
		}
		final boolean finalInit = init;
		
		// Filtering runs off the UI thread, and each pick starts its own thread.
		new Thread(new Runnable() {
			public void run() {
				applyFilterBase(finalInit);
			}
		}).start();

	}
	
	private void applyFilterBase(boolean init){
		// A preset chosen before the merge has ended, or after a save has dropped the preview,
		// changes nothing.
		if(previewNormalBitmap == null){
			return;
		}
		if(init){
			currentBitmap = previewNormalBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}else{
			// -1 makes showProgressDialog use a spinner, since this step has no known length.
			showProgressDialog(-1);
			currentBitmap = mImageLoad.applyFilter(previewNormalBitmap, mFilterParams);
			dismissProgressDialog();
		}
		mHandler.post(new Runnable(){
			public void run(){
				mImageView.setImageBitmap(currentBitmap);
			}
		});
	}
	
	boolean mIsGPS = false;
	boolean mSavedFlag = false;
	
	public synchronized void saveImage(){
		// A tap during a running save waits for it and then finds nothing left to save. Once the
		// save ends, the activity finishes. A tap before the merge has returned its bitmap and
		// path does nothing.
		if(normalBitmap != null && mSavePath != null){
			
			// Dropping the preview makes later preset picks do nothing.
			currentBitmap = null;
			previewNormalBitmap = null;
			// The saved JPEG's size: the merged size scaled by the target factor, as Save writes it.
			float evf = CameraHDRActivity.mTargetScaledFactor;
			// For example, 2000×1500 merged with a factor of 1.5 gives 3000×2250, after
			// Math.round.
			int[] newWidthHeight = {Math.round(normalBitmap.getWidth()*evf), Math.round(normalBitmap.getHeight()*evf)};
			
	    	// ARGB ints in row order, one row per width.
	    	int[] intBuf = new int[normalBitmap.getWidth()*normalBitmap.getHeight()];
			normalBitmap.getPixels(intBuf, 0, normalBitmap.getWidth(), 0, 0, normalBitmap.getWidth(), normalBitmap.getHeight());
			
			Log.v("HOGE", "saveImage mSavePath:"+mSavePath+" saveDir:"+mSaveDir);
			
			mImageLoad.save(normalBitmap.getWidth(), normalBitmap.getHeight(), intBuf, mSavePath, mFilterParams, evf);
	    	normalBitmap = null;
			
			System.gc();
	    	
			// Passes the enlarged size, so the Exif width and height match the written JPEG.
			additionalInfoToImage(mSavePath, newWidthHeight[0], newWidthHeight[1]);
			
			dismissProgressDialog();
	
			// Keeps onDestroy from deleting the file that was just saved.
			mSavedFlag = true;
			this.finish();
		}
	}
	
	private String getFilename(String path){
		Log.v("HOGE", "getFilename path:"+path);
		// The returned name keeps its leading slash; "dir/a.jpg" gives "/a.jpg".
		int index = path.lastIndexOf("/");
		String name = path.substring(index);
		Log.v("HOGE", "getFilename path:"+path + " index:"+index + " name:"+name);
		return name;
	}
	
	/**
	 * 生成された画像に対して必要な情報を付与する
	 * 
	 */
	public void additionalInfoToImage(String path, int width, int height){

		String tmpFilename = getFilename(path);
		String rot = "1";

		Uri uri = null;
		File f = null;
		
		File tempFile = null;
		OutputStream uriOS = null;
		
		// When a target Uri is set, Exif is written to a temporary file whose bytes are then
		// copied into the Uri's stream. Otherwise the JPEG at path is edited in place.
		if(mSaveUri != null){
			try {
				
				ContentResolver resolver = this.getContentResolver();

				uriOS = resolver.openOutputStream(mSaveUri);
				uri = mSaveUri;

				tempFile = File.createTempFile(tmpFilename, ".tmp");
				tempFile.deleteOnExit();
				path = tempFile.getAbsolutePath();
				f = new File(path);
			}catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			f = new File(path);
			uri = Uri.fromFile(f);
		}

        Date date=new Date(System.currentTimeMillis());

        //現在日時をExif情報の形式に合わせてセットする
        SimpleDateFormat exifDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        // Exif DateTime uses colons in the date, as in "yyyy:MM:dd HH:mm:ss".
        String exifDate = exifDateFormat.format(date);
        
		//Exif情報を書き込む
		mMyExif.setFilename(path);
		double[] latlon = null;
		// Location is only filled in when GPS started; latlon may still come back null.
		if(mIsGPS){
			latlon = mMyExif.setGPSLocation();
		}
		mMyExif.setAttribute("Make",getText(R.string.app_name).toString());	// メーカ名
		mMyExif.setAttribute("Model",android.os.Build.MODEL);				// デバイス名
		mMyExif.setAttribute("DateTime", exifDate);							// 撮影日時
		mMyExif.setAttribute("ImageLength", String.valueOf(height));		// 画像の高さ
		mMyExif.setAttribute("ImageWidth", String.valueOf(width));			// 画像の幅
		mMyExif.setAttribute("Orientation", rot);							// 縦・横情報
		// Exif is written before the media-store entry, so the size recorded below includes it.
		mMyExif.save();
		
		if(mSaveUri != null){

			try {
				FileInputStream fis = new FileInputStream(path);
				
				byte buf[] = new byte[1024];
				while (true) {
					int len = fis.read(buf);
					if (len == -1) {
						break;
					}
					uriOS.write(buf, 0, len);
				}

				uriOS.flush();
				uriOS.close();

				fis.close();
			}catch (Exception e) {
				e.printStackTrace();
			}
			if(tempFile.exists()){
				tempFile.delete();
			}
		}
		
		// カメラのギャラリへ登録する
		if(mSaveUri == null){
			 // Registers the file-path save in the gallery; all three dates use the same
			 // millisecond value.
			 ContentValues values = new ContentValues();
			 long  nDate = System.currentTimeMillis(); 
			 values.put(Images.Media.MIME_TYPE, "image/jpeg");
		
			 values.put(Images.Media.DATA, uri.getPath());
			 values.put(Images.Media.SIZE, f.length());
			 values.put(Images.Media.TITLE, uri.getLastPathSegment());
			 values.put(Images.Media.DISPLAY_NAME, uri.getLastPathSegment());
			 values.put(Images.Media.DATE_ADDED, nDate);
			 values.put(Images.Media.DATE_TAKEN, nDate);
			 values.put(Images.Media.DATE_MODIFIED, nDate);
	
			 // rot is fixed to "1" here, so the orientation stored is 0.
			 if(mLotation && !rot.equals("1")){
				 values.put(Images.Media.ORIENTATION, 90);
			 }else{
				 values.put(Images.Media.ORIENTATION, 0);
			 }
			 
			 // GPS情報も書き込む
			 if(mIsGPS && latlon != null){
				values.put(Images.Media.LATITUDE, latlon[0]);
				values.put(Images.Media.LONGITUDE, latlon[1]);
			 }
			 
			 ContentResolver contentResolver = getContentResolver();
			 contentResolver.insert (Images.Media.EXTERNAL_CONTENT_URI, values);
		}
	}
	
	/**
	 * 
	 * GPS処理を開始/停止する
	 * 
	 * @param flag true:GPS開始 false:GPS停止
	 * @return GPSが有効な場合true
	 */
	public boolean setGPSMode(boolean flag){
		// mIsGPS follows whether startGPS succeeded, and the return value reports it.
		if(flag){
			if(mMyExif.startGPS()){
				mIsGPS = true;
			}else{
				mIsGPS = false;
			}
		}else{
			mIsGPS = false;
			mMyExif.stopGPS();
			
		}
		return mIsGPS;
	}

    private static void showProgressDialog(final int maxProgressValue){
        // The check runs on the caller's thread but creation is posted, so two quick calls before
        // the first post runs can each create a dialog.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mHandler.post(new Runnable(){
                public void run(){
                    mProgressDialog = new ProgressDialog(mContext);
                    // A maximum of 0 or less selects the spinner.
                    if(maxProgressValue > 0){
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);			//進捗バー形式
                        mProgressDialog.setMax(maxProgressValue);
                    }else{
                    	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);			//スピナー形式
                    }
                    mProgressDialog.setMessage(mContext.getText(R.string.progress_message));
                    // Not cancelable, so the user can't close it while work runs.
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                }
            });
        }
    }
	
	static Handler mHandler;
	static Context mContext;
    
    private void dismissProgressDialog(){
        mHandler.post(new Runnable() {
            public void run() {
            	// Assumes a dialog was created earlier.
            	mProgressDialog.dismiss();
            }
        });
    }
    
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only the key-down is handled, so one press opens one dialog.
        if( e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_DOWN ) {
            	 new AlertDialog.Builder(this)
                 .setTitle(mContext.getText(R.string.save_dialog_title))
                 .setMessage(mContext.getText(R.string.save_dialog_message))
                 .setPositiveButton(mContext.getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                    	 // Leaving through here never saves, so onDestroy deletes the merged file.
                    	 finish();
                     }
                 })
                 .setNegativeButton(mContext.getText(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int whichButton) {
                         // no-op
                     }
                 })
                 .show();
            // The key is consumed, so the screen waits for the answer.
            return true;
        }
        return super.dispatchKeyEvent(e);
    }
    
	private Uri mSaveUri = null;

	@Override
	public void onDestroy() {
		// Deletes the file left at mSavePath unless saveImage completed.
		if(!mSavedFlag && mSavePath != null){
			File f = new File(mSavePath);
			if(f.exists()){
				f.delete();
			}
		}
        // Releases the captures even when the merge was never reached.
        CameraHDRActivity.mByteDataList.clear();
		super.onDestroy();
	}
}
