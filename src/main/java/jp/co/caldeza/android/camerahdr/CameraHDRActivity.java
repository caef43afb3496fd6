/*
 * Runs a camera screen that shoots a burst of differently exposed frames for HDR merging and then
 * opens a result screen to combine them. A shutter press (button or screen touch) calls
 * takeHDRPicture directly, or takeSelfTimer, which counts down and then calls it. The burst runs
 * on a worker thread, which changes exposure compensation between shots and triggers autofocus;
 * the focus callback captures either one preview frame or a full picture. Each capture is appended
 * to the static mByteDataList and bumps mTakePictureContinueCount, which the worker polls before
 * moving on. onResume opens the camera through prepareCamera, getCamera and initCamera and clears
 * the list; onPause releases the camera.
 */
package jp.co.caldeza.android.camerahdr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.caldeza.android.camerahdr.MySensorListener.OnMySensorListener;

public class CameraHDRActivity extends Activity {
	Camera mCamera;		// カメラオブジェクト
	TextView mCountText; // 連写中のカウント表示
	ImageButton mShutterModeButton; // 連写モードの通常／高速切り替えボタン
	ImageButton mShutterButton; // 連写ボタン
	ImageButton mPrefButton; // 各種設定
	ImageButton mWhiteBalanceButton; // ホワイトバランス
	ImageButton mSelfTimerButton; // セルフタイマー
	ImageButton mGalleryButton; // ギャラリー呼び出し
	ImageButton mHelpButton; // ヘルプボタン
	ProgressDialog mProgressDialog;
	public static final String PREFERENCE_KEY_SHUTTER_MODE = "key_shutter_mode";
	public static final String PREFERENCE_KEY_PICTURE_SIZE = "key_picture_size";
	public static final String PREFERENCE_KEY_SHUTTER_SOUND = "key_shutter_sound_preference";
	public static final String PREFERENCE_KEY_SHUTTER_BUTTON = "key_shutter_button_preference";
	public static final String PREFERENCE_KEY_SHUTTER_SPEED = "key_shutter_speed_preference";
	public static final String PREFERENCE_KEY_FORCE_EXPOSURE_SETTING = "key_force_exposure_setting_preference";
	public static final String PREFERENCE_KEY_IMAGE_QUALITY = "key_image_quality_preference";
	public static final String PREFERENCE_KEY_SHUTTER_COUNT = "key_shutter_count_preference";
	public static final String PREFERENCE_KEY_SAVE_FILE_PATH = "key_save_file_path";
	public static final int SHUTTER_MODE_NORMAL = 1;
	public static final int SHUTTER_MODE_FINE = 2;
	boolean mForceExposure = false;
	/**
	 * Last y value from the sensor listener; buttonRotation reads the same value as its argument.
	 */
	int mNowY = 0;
	
	// セルフタイマー時の処理に使用するフラグ
	boolean mNowSelfTimer = false;
	String mSelfTimerStatus = "none"; // none, sec3, sec5, sec10, sec20
	MediaPlayer mSelfBeep = null;
	MediaPlayer mSelfBeepLast = null;
	
	/**
	 * Read from the activity's "apptype" meta-data in onCreate, with "free" as the fallback;
	 * "free" decides whether a banner ad is created and destroyed.
	 */
	public static String mAppType = null;
	
	/**
	 * Static, so the mode outlives the activity instance; initCamera reloads it from preferences
	 * each time the camera opens, so the stored value takes over on each open.
	 */
	static int mShutterMode = SHUTTER_MODE_FINE;
	private static ImageView mBatteryImageView;
	static int mCurrentBattery = 0;
	public static final float IMAGE_TARGET_WIDTH = 1200f;
	public static final float IMAGE_SCALED_WIDTH = 800f;
	/**
	 * Captured JPEG or preview-frame bytes for the current burst, in shot order; cleared in
	 * onResume and filled by stockImage.
	 */
	public static List<ByteData> mByteDataList = new ArrayList<ByteData>();
	/**
	 * Number of shots per burst; takeHDRPicture has exposure plans only for 3 and 5, and it is
	 * overwritten from the shutter-count preference (default "3") in initCamera and after settings
	 * return.
	 */
	public static int MAX_TAKE_COUNT = 5;
	public static float mScaledFactor = 1f;
	public static float mTargetScaledFactor = 1f;
    int mPreviewWidth;
    int mPreviewHeight;
    public static String mSaveDir;
    /**
     * Static receiver registered in onCreate and unregistered in onDestroy; it writes to the
     * static mBatteryImageView, which each onCreate reassigns.
     */
    private static BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        int scale = 100;
        int level = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
        	if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
	            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	            scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
	            // Converts to a percentage, e.g. level 45 with scale 100 gives 45, which falls in
	            // the 21–50 band and shows battery_2.
	            int val = (int)(level/(float)scale*100);
	            mCurrentBattery = val;
	            int resid = R.drawable.battery_empty;
	            if(val <= 10){
	            	resid = R.drawable.battery_empty;
	            } else if(val <= 20 && val > 10 ){
	            	resid = R.drawable.battery_1;
	            } else if(val <= 50 && val > 20){
	            	resid = R.drawable.battery_2;
	            } else if(val <= 80 && val > 50){
	            	resid = R.drawable.battery_3;
	            } else if(val > 80){
	            	resid = R.drawable.battery_4;
	            }
	            
	            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,0);
	            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
	            // Charging overrides the level icon whatever the percentage is.
	            if(isCharging){
	            	resid = R.drawable.battery_power;
	            }
	            mBatteryImageView.setImageResource(resid);
	        }
        }
    };
    
	CameraPreview mPreview = null;  // カメラのプレビュー画面
	OverlayView mOverlayView = null; // 連写中のカウント画面表示
	FrameLayout mPreviewLayout = null; 
	int mNumberOfCameras = 0;
	/**
	 * -1 tells initCamera to search for the back-facing camera; once set, later opens reuse the
	 * same id without searching again.
	 */
	int mCameraId = -1;
	
	/**
	 * True from the start of a burst until its worker thread finishes; shutter presses are ignored
	 * while it is set.
	 */
	private boolean mProgressFlag = false;
	String mFocusMode = "auto";
	MySensorListener mSensorListener;
	/**
	 * Number of captures stored so far in the current burst; the callbacks increment it and the
	 * burst thread waits for it to reach each shot index.
	 */
	int mTakePictureContinueCount = 0;
	
	/**
	 * Keeps a reference to the callback's array rather than a copy and appends it to the shared
	 * static list.
	 */
	public void stockImage(byte[] data){
		ByteData bd = new ByteData();
		bd.setData(data);
		mByteDataList.add(bd);
	}
	
    /**
     * Normal mode stores preview frames, so the result screen gets the preview size; fine mode
     * stores full pictures, so it gets the picture size. The orientation flag and quality factor
     * also travel as extras.
     */
    public void saveBitmapToFiles(){
        int width = mPreviewWidth;
        int height= mPreviewHeight;
        if(mShutterMode == SHUTTER_MODE_FINE){
        	width = mPictureWidth;
        	height = mPictureHeight;
        }
        mFormatType = mShutterMode;
		Intent intent = new Intent(this, PreviewResultImageActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		intent.putExtra("formatType", mFormatType);
		mLotation = mVRotStatus;
		intent.putExtra("lotation",mLotation);
		intent.putExtra("imageQuality",mImageQuality);
		startActivityForResult(intent, 1002);  	// 画像合成プレビュー	
    }

	/**
	 * Every shot starts with autofocus; this callback chooses how the frame is captured once focus
	 * finishes.
	 */
	private Camera.AutoFocusCallback _pfnAutoFocusCallback = new AutoFocusCallback();
	
    private final class AutoFocusCallback implements Camera.AutoFocusCallback{
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			try{
				// Blocks the thread that delivers camera callbacks for 300 ms before capturing;
				// interruptions are ignored.
				Thread.sleep(300);
			}catch(Exception e){}
			if(mShutterMode == SHUTTER_MODE_NORMAL){
				takePreviewRawData();
			}else{
				takePictureData();
			}
		}
    }
    //プレビューフレーム取得
    private final Camera.PreviewCallback editPreviewImage = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
        	Log.v("HOGE","onPreviewFrame");
			stockImage(data);
			mTakePictureContinueCount++;
			mCamera.setPreviewCallback(null);
        }
    };
    
    // 通常撮影時の画像データを取得
	private PictureCallback mPictureListener = new PictureCallback(){
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
	        Log.v("HOGE", "onPictureTaken count:"+mTakePictureContinueCount);
	        stockImage(data);
	        mTakePictureContinueCount++;
	        // takePicture stops the preview, so it is restarted here so the next autofocus and
	        // shot in the burst can run.
	        mCamera.startPreview();
		}		
	};
	
	/**
	 * Only starts autofocus; the capture itself and the count increment happen later in the
	 * callbacks, which is why takeHDRPicture polls the counter.
	 */
	private void takePicture(){
		mCamera.autoFocus(_pfnAutoFocusCallback);
	}
	
	int mPictureWidth = 2048;
	int mPictureHeight = 1536;
	Handler mHandler = new Handler();
	
	int[] mFilterParams = new int[8];
	public static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	
	public AdView mAdView = null; 
	 // 露出制御処理
	public void takeHDRPicture(){
		Log.v("HOGE", "============"+"Model:"+Build.MODEL);
		// This rejects a second burst while one is running. The flag is cleared once the burst
		// has ended: after the result screen is requested and the counter is reset.
		if(!mProgressFlag){
			mProgressFlag =true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
					// Pause between shots; any shutter-speed value other than the three named ones
					// keeps the 100 ms default.
					long sleepTime = 100;
					if(mShutterSpeed.equals("normal")){
						sleepTime = 400;
					}else if(mShutterSpeed.equals("littleslow")){
						sleepTime = 700;
					}else if(mShutterSpeed.equals("slow")){
						sleepTime = 1000;
					}
					Camera.Parameters params = mCamera.getParameters();
					int initMaxExposure = params.getMaxExposureCompensation();
					int initMinExposure = params.getMinExposureCompensation();
					
					int maxExposure = initMaxExposure;
					int minExposure = initMinExposure;
					
					float step = params.getExposureCompensationStep();
					
					// Finds the largest positive index whose EV stays at or below 2.4; e.g. with
					// step 1/3 and a maximum of 12, index 7 (about 2.33 EV) is the first to fit.
					for(int i=initMaxExposure;i>=0;i--){
						if((i*step) <= 2.4f){
							maxExposure = i;
							break;
						}
					}
					
					// Finds the most negative index whose EV stays at or above -2.1; with step 1/3
					// and a minimum of -12, index -6 (-2.0 EV) is chosen.
					for(int i=initMinExposure;i<=0;i++){
						if((i*step) >= -2.1f){
							minExposure = i;
							break;
						}
					}
					params = mCamera.getParameters();
					// The first shot of every burst is taken at compensation 0.
					params.setExposureCompensation(0);
					mCamera.setParameters(params);

					for(int i=1;i<=MAX_TAKE_COUNT;i++){
						// In forced mode the scene is returned to auto just before the first shot
						// that follows the scene-mode shots: shot 3 of three or shot 4 of five.
						if(mForceExposure && ((MAX_TAKE_COUNT == 3 && i == 3) || (MAX_TAKE_COUNT == 5 && i == 4))){
							params = mCamera.getParameters();
							params.setSceneMode("auto");
							mCamera.setParameters(params);
						}
						// Logs the parameters read in the previous iteration, i.e. the settings
						// this shot was taken with.
						Log.v("HOGE", "getExposureCompensation:"+params.getExposureCompensation());
						takePicture();
		            	// 連写が終わるのを待つ (or until onPause has released the camera)
		            	while(mTakePictureContinueCount != i && mCamera != null){
		            		try{
		            			Thread.sleep(50);
		            		}catch(Exception e){
		            			 
		            		}
		            	}
	                 	mHandler.post(new Runnable() {
					        @Override
							public void run() {
					            mOverlayView.setCountString(mTakePictureContinueCount, MAX_TAKE_COUNT, mVRotStatus);       	            	
							}
						});
						// The value chosen here is applied after shot i and so governs shot i+1;
						// with five shots and max 7, min -6 the shots run 0, 3, 7, -3, -6, and the
						// last iteration resets compensation to 0.
						int ex = 0;
						if(MAX_TAKE_COUNT == 3){
							switch(i){
								case 1:
									ex = maxExposure;
									break;
								case 2:
									ex = minExposure;
									break;
								case 3:
									ex = 0;
									break;
							}
						}else{
							switch(i){
								case 1:
									// Integer division truncates toward zero, e.g. 7/2 gives 3 and
									// -7/2 gives -3.
									ex = maxExposure/2;
									break;
								case 2:
									ex = maxExposure;
									break;
								case 3:
									ex = minExposure/2; 
									break;
								case 4:
									ex = minExposure;
									break;
								case 5:
									ex = 0;
									break;
							}
						}
						params = mCamera.getParameters();
						// In forced mode, scene modes replace compensation for the next shot: with
						// five shots, shot 2 uses night and shot 3 uses fireworks; with three
						// shots, shot 2 uses fireworks.
						if(mForceExposure){
							if(MAX_TAKE_COUNT == 3 && i== 1){
								Log.v("HOGE", "setSceneMode Camera.Parameters.");
								params.setSceneMode("fireworks");
							}else if(MAX_TAKE_COUNT == 5 && i == 1) {
								params.setSceneMode("night");
							}else if(MAX_TAKE_COUNT == 5 && i == 2) {
								params.setSceneMode("fireworks");
							}else{
								params.setExposureCompensation(ex);
							}
						}else{
							params.setExposureCompensation(ex);
						}
						mCamera.setParameters(params);

						params = mCamera.getParameters();
						// No pause after the last shot inside the loop; the single sleep after the
						// loop covers it before the result screen opens.
						if(i != MAX_TAKE_COUNT){
							// 最後の撮影以外
							try{
								Thread.sleep(sleepTime);
							}catch(Exception e){}
						}
					}
					try{
						Thread.sleep(sleepTime);
					}catch(Exception e){}
	                 	mHandler.post(new Runnable() {
					        @Override
							public void run() {
       	            	    	// Resets the on-screen counter to zero on the UI thread before the
       	            	    	// result screen starts.
       	            	    	mOverlayView.setCountString(0,MAX_TAKE_COUNT,mVRotStatus);
							}
						});
					
					saveBitmapToFiles();
					}catch(RuntimeException e){
						// onPause released the camera under the burst, which ends it here.
					}
					// These resets run both after a normal finish and after the exception path, so
					// a later burst can start.
					mTakePictureContinueCount = 0;
					mProgressFlag = false;
	            	mHandler.post(new Runnable() {		
						@Override
						public void run() {
			            	mShutterButton.setImageResource(R.drawable.bt_shutter);// ボタン画像を通常に戻す
						}
					});
				}
			}).start();
		}
	}

    // タッチイベントはキー扱いとする
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Only ACTION_DOWN acts; the other cases just label the event for logging.
        String action = "";
        switch(event.getAction()){
        case MotionEvent.ACTION_DOWN:
            action = "ACTION_DOWN";
			SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String shutter_button = mPreferences.getString(PREFERENCE_KEY_SHUTTER_BUTTON,"button");

			// When the preference is set to anything other than "button", a touch on the screen
			// itself works as a shutter.
			if(!shutter_button.equals("button")){
	        	if(!mProgressFlag){
	        		if(mSelfTimerStatus.equals("none")){
	        			takeHDRPicture();
	        		}else{
	        			takeSelfTimer();
	        		}
	    			mShutterButton.setImageResource(R.drawable.bt_shutter_off);// ボタン画像を選択状態に	
	            }
				
			}
            break;
        case MotionEvent.ACTION_UP:
            action = "ACTION_UP";
            break;
        case MotionEvent.ACTION_MOVE:
            action = "ACTION_MOVE";
            break;
        case MotionEvent.ACTION_CANCEL :
            action = "ACTION_CANCEL";
            break;
        }
        Log.v("MotionEvent", "action = " + action + ", x = " + event.getX() + ", y = " + event.getY());
        return super.onTouchEvent(event);
    }
    
    /**
     * Set from mVRotStatus when the result screen is started and passed to it as the "lotation"
     * extra.
     */
    boolean mLotation = true; // true:縦 false:横
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window flags and the no-title feature are requested before setContentView, as the
		// platform requires.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.main);

        try {
            PackageManager pm = this.getPackageManager();
            ActivityInfo info = pm.getActivityInfo(this.getComponentName(), PackageManager.GET_META_DATA);
    	    mAppType = info.metaData.getString("apptype");
        } catch (Exception e){
    	    mAppType = "free";
        }
        
        // SAVE_PATH を作成
        SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String path = mPreferences.getString(PREFERENCE_KEY_SAVE_FILE_PATH, null);
        // The default folder is created only when no save path is stored; a stored path is used as
        // is.
        if(path == null){
        	mSaveDir= Environment.getExternalStorageDirectory().toString()+"/hdrprosnap";
	        File dir_tmp = new File(mSaveDir);
			if(!dir_tmp.exists()) {
				dir_tmp.mkdir();
			}
        }else{
        	mSaveDir = path;
        }
		Log.v("HOGE", "onCreate mSaveDir:"+mSaveDir);

        // 露出強制設定
		mForceExposure = mPreferences.getBoolean(PREFERENCE_KEY_FORCE_EXPOSURE_SETTING, false);
        
        mPreviewLayout = (FrameLayout) findViewById(R.id.preview);  
        
        // プレビューレイアウト作成
        mPreview = new CameraPreview (this);
        mPreviewLayout.addView (mPreview);
        
        // プレビューオーバーレイ作成
        mOverlayView = new OverlayView(this);
        mPreviewLayout.addView(mOverlayView);

		mShutterModeButton = (ImageButton)findViewById(R.id.shuttermodebutton);
		mShutterModeButton.setImageResource(R.drawable.bt_shot_fine);
		mShutterModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setShutterMode saves the mode and reopens the camera so the preview size is
				// recomputed for the new mode.
				if(mShutterMode == SHUTTER_MODE_FINE){
					setShutterMode(SHUTTER_MODE_NORMAL);
					mShutterModeButton.setImageResource(R.drawable.bt_shot_nor);
				}else{
					setShutterMode(SHUTTER_MODE_FINE);
					mShutterModeButton.setImageResource(R.drawable.bt_shot_fine);
				}
			}
		});
		
		mShutterButton = (ImageButton)findViewById(R.id.shutterbutton);
		mShutterButton.setImageResource(R.drawable.bt_shutter);
		mShutterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mProgressFlag){
					SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(CameraHDRActivity.this);
					String shutter_button = mPreferences.getString(PREFERENCE_KEY_SHUTTER_BUTTON,"button");
					
					// The button turns to its pressed image here; the burst thread restores it
					// when it ends.
					mShutterButton.setImageResource(R.drawable.bt_shutter_off);// ボタン画像を選択状態に
					if(mSelfTimerStatus.equals("none")){
						// セルフタイマーを使用しない
						takeHDRPicture();
					}else{
						// セルフタイマーを使用する
						takeSelfTimer();
					}
				}
			}
		});
		
		mPrefButton = (ImageButton)findViewById(R.id.prefbutton);
		mPrefButton.setImageResource(R.drawable.bt_config);
		mPrefButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        // サポートされた解像度一覧を取得し、Viewを作成する
		        List<Size> sizes = mCamera.getParameters().getSupportedPictureSizes();
		        List<Size> sizes2 = new ArrayList<Size>();
		        // Offers only sizes with widths from 640 up to, but not including, 2500; each is
		        // sent as a "WxH" string, the format onActivityResult and initCamera split on "x".
		        for(int i=0;i<sizes.size();i++){
		        	int w = sizes.get(i).width;
		        	if(w >= 640 && w < 2500){
		        		sizes2.add(sizes.get(i));
		        	}
		        }
		        String[] pixels = new String[sizes2.size()];
		        for(int i=0;i<sizes2.size();i++){
		        	int w = sizes2.get(i).width;
		        	int h = sizes2.get(i).height;
		        	String d = String.valueOf(w)+"x"+String.valueOf(h);
		        	pixels[i] = d;
		        }
		        Size size =mCamera.getParameters().getPictureSize();
		        String defaultPixels = String.valueOf(size.width)+"x"+String.valueOf(size.height);
		        
		        Intent intent = new Intent(CameraHDRActivity.this,MainPreference.class);
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.putExtra("pixels", pixels);
		        intent.putExtra("defaultPixels",defaultPixels);
		        startActivityForResult(intent, 1001);
			}
		});

		
		mWhiteBalanceButton = (ImageButton)findViewById(R.id.whitebalancemodebutton);
		mWhiteBalanceButton.setImageResource(R.drawable.bt_wb_auto);
		mWhiteBalanceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
    		    Camera.Parameters params = mCamera.getParameters();
    		    String currentWB = params.getWhiteBalance();
		        List<String> wb = params.getSupportedWhiteBalance();
		        String wbs = "";
		        // Advances to the next supported white balance, wrapping from the last entry back
		        // to the first.
		        for(int i=0;i<wb.size();i++){
		        	if(wb.get(i).equals(currentWB)){
		        		if(i == wb.size()-1){
		        			// 一番後ろの場合は先頭に戻す
		        			wbs = wb.get(0);
		        		}else{
		        			wbs = wb.get(i+1);
		        			break;
		        		}
		        	}
		        }
		        // Modes without a matching icon leave the button image unchanged.
		        if(wbs.equals(Parameters.WHITE_BALANCE_AUTO)){
		        	mWhiteBalanceButton.setImageResource(R.drawable.bt_wb_auto);
		        }else if(wbs.equals(Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)){
		        	mWhiteBalanceButton.setImageResource(R.drawable.bt_wb_cloudy);
		        }else if(wbs.equals(Parameters.WHITE_BALANCE_DAYLIGHT)){
		        	mWhiteBalanceButton.setImageResource(R.drawable.bt_wb_daylight);
		        }else if(wbs.equals(Parameters.WHITE_BALANCE_FLUORESCENT)){
		        	mWhiteBalanceButton.setImageResource(R.drawable.bt_wb_fluorescent1);
		        }else if(wbs.equals(Parameters.WHITE_BALANCE_INCANDESCENT)){
		        	mWhiteBalanceButton.setImageResource(R.drawable.bt_wb_incandescent);
		        }else if(wbs.equals(Parameters.WHITE_BALANCE_SHADE)){
		        	mWhiteBalanceButton.setImageResource(R.drawable.bt_wb_shade);
		        }else if(wbs.equals(Parameters.WHITE_BALANCE_TWILIGHT)){
		        	mWhiteBalanceButton.setImageResource(R.drawable.bt_wb_twilight);
		        }else if(wbs.equals(Parameters.WHITE_BALANCE_WARM_FLUORESCENT)){
		        	mWhiteBalanceButton.setImageResource(R.drawable.bt_wb_fluorescent2);
		        }
        		params.setWhiteBalance(wbs);
		        mWhiteBalanceMode = wbs;
        		mCamera.setParameters(params);
			}
		});
		
		mCountText = (TextView)findViewById(R.id.counttext);
		mCountText.setVisibility(View.GONE);
		
		mSensorListener = new MySensorListener(this);
		mSensorListener.setOnMySensorListener(new OnMySensorListener() {
			@Override
			public void onMySensor(int x, int y, int z) {
				// A reading with x and y both zero and z nonzero is ignored, so it cannot change
				// the orientation state.
				if(x == 0 && y == 0 && z != 0){
					return;
				}
				mNowY = y;
				buttonRotation(y);
			}
		});
		
		mSelfBeep = MediaPlayer.create(this, R.raw.beep1);
		mSelfBeepLast = MediaPlayer.create(this, R.raw.beep_up);
		
		mSelfTimerStatus = "none";
		mSelfTimerButton = (ImageButton)findViewById(R.id.selftimerbutton);
		mSelfTimerButton.setImageResource(R.drawable.bt_selftimer_off);
		mSelfTimerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mSelfTimerStatus.equals("none")){
					mSelfTimerStatus = "sec3";
					mSelfTimerButton.setImageResource(R.drawable.bt_selftimer_3);
				}else if(mSelfTimerStatus.equals("sec3")){
					mSelfTimerStatus = "sec5";
					mSelfTimerButton.setImageResource(R.drawable.bt_selftimer_5);
				}else if(mSelfTimerStatus.equals("sec5")){
					mSelfTimerStatus = "sec10";
					mSelfTimerButton.setImageResource(R.drawable.bt_selftimer_10);
				}else if(mSelfTimerStatus.equals("sec10")){
					mSelfTimerStatus = "sec20";
					mSelfTimerButton.setImageResource(R.drawable.bt_selftimer_20);
				}else if(mSelfTimerStatus.equals("sec20")){
					mSelfTimerStatus = "none";
					mSelfTimerButton.setImageResource(R.drawable.bt_selftimer_off);
				}
			}
		});

		// The view must be found before the receiver is registered, since the receiver writes into
		// it.
		mBatteryImageView = (ImageView)findViewById(R.id.batteryimg);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
        
        mGalleryButton = (ImageButton)findViewById(R.id.gallery);
        mGalleryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a type and an action are given, with no data, so it is up to the system
				// which app handles the view request.
				Intent intent = new Intent();
				intent.setType("image/jpeg");
				intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);

			}
		});
		mHelpButton = (ImageButton)findViewById(R.id.help);

		mHelpButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		        Intent intent = new Intent(CameraHDRActivity.this,HelpActivity.class);
		        intent.setAction(Intent.ACTION_VIEW);
	            startActivity(intent);
			}
		});

        // ロケール取得
        Locale locale = Locale.getDefault();
        // The help button is hidden for every locale other than Japan; animStart skips views that
        // are GONE.
        if(!Locale.JAPAN.equals(locale)){
        	// ロケールが日本以外の場合はヘルプボタンを表示しない。
        	mHelpButton.setVisibility(View.GONE);
        }

        if(mAppType.equals("free")){
    		FrameLayout mFrameLayout = (FrameLayout)findViewById(R.id.mainFrame);
    		// Create the adView
    		mAdView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
    		mAdView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
    		mFrameLayout.addView(mAdView);
    		// Initiate a generic request to load it with an ad
    		mAdView.loadAd(new AdRequest());
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		switch(requestCode) {
		case 1001:  // 各種設定後の復帰
			  String csString = mPreferences.getString(PREFERENCE_KEY_PICTURE_SIZE,null);
			  // The camera is reopened only when a picture size is stored, because the picture
			  // size is applied only in initCamera.
			  if(csString != null){
				  String[] csStrings = csString.split("x");
				  mPictureWidth = Integer.parseInt(csStrings[0]);
				  mPictureHeight = Integer.parseInt(csStrings[1]);
					mPreview.setCamera(null);
					releaseCamera();
					prepareCamera();
			    }

				  String path = mPreferences.getString(PREFERENCE_KEY_SAVE_FILE_PATH, null);
				  if(path != null){
				  	mSaveDir = path;
				  }
			
			String str = mPreferences.getString(PREFERENCE_KEY_IMAGE_QUALITY,"normal");
			if(str.equals("normal")){
				mImageQuality = IMAGE_QUALITY_NORMAL;
			}else{
				mImageQuality = IMAGE_QUALITY_HIGH;
			}
			mShutterSpeed = mPreferences.getString(PREFERENCE_KEY_SHUTTER_SPEED,"normal");

			String sc = mPreferences.getString(PREFERENCE_KEY_SHUTTER_COUNT,"3");
			MAX_TAKE_COUNT = Integer.valueOf(sc);
			
			mForceExposure = mPreferences.getBoolean(PREFERENCE_KEY_FORCE_EXPOSURE_SETTING, false);

			break;
		}
	}
	

	/**
	 * The commit must come before prepareCamera, since initCamera reads the mode back from
	 * preferences and would restore the old one otherwise.
	 */
	private void setShutterMode(int mode){
		mShutterMode = mode;
		// 設定値保存
    	SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Editor edit = mPreferences.edit();
    	edit.putInt(PREFERENCE_KEY_SHUTTER_MODE, mShutterMode);
    	edit.commit();
    	
		mPreview.setCamera(null);
		releaseCamera();
		prepareCamera();
	    
	}
	
    String mWhiteBalanceMode = Parameters.WHITE_BALANCE_AUTO;
    String mShutterSpeed = "normal";
    int mFormatType = SHUTTER_MODE_NORMAL;
	
    void prepareCamera(){
		// getCamera sets mCamera and, on a fresh open, reloads mShutterMode and the picture size
		// from preferences, so everything below uses those values.
		Camera camera = getCamera();
	    WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    Display disp = wm.getDefaultDisplay();
	    int width = disp.getWidth();
	    int height = disp.getHeight();
        Log.v("HOGE", "mShutterMode:"+mShutterMode);
        Log.v("HOGE", "###### Device width:"+width+" height:"+height);

        // Fits the picture aspect to the screen height, e.g. 2048x1536 on an 800x480 screen gives
        // 640x480; if the width overflows, width is fixed instead, e.g. 480x800 gives 480x360.
        if(mShutterMode == SHUTTER_MODE_FINE){
        	int baseWidth = mPictureWidth;
        	int baseHeight = mPictureHeight;
        	float nh = height;
        	float nw = baseWidth*nh/baseHeight;
        	int w = (int)nw;
        	int h = (int)nh;
            if(w > width){
            	// 画面幅に収まらない場合は幅に合わせる
            	nw = width;
            	nh = baseHeight*nw/baseWidth;
            	w = (int)nw;
            	h = (int)nh;
            }
            width = w;
            height = h;
        }
        Log.v("HOGE", "onResume Device width:"+width+" height:"+height+" mPictureWidth:"+mPictureWidth+" mPictureHeight:"+mPictureHeight);
        
        List<Integer> previewWH = getNearlyPreviewSize(width);
        mPreviewWidth = previewWH.get(0);
        mPreviewHeight= previewWH.get(1);
	    Log.v("HOGE", "onResume Preview width:"+previewWH.get(0)+" height:"+previewWH.get(1));
        // One named device model gets a preview view 10 px narrower in normal mode.
        if((mShutterMode == SHUTTER_MODE_NORMAL) &&
        		Build.MODEL.equals("SO-01C")){
        	// SO-01C の通常モードではプレビュー幅を10px狭める
        	mPreview.getLayoutParams().width = mPreviewWidth-10;
        	mPreview.getLayoutParams().height = mPreviewHeight;
        }else{
        	mPreview.getLayoutParams().width = mPreviewWidth;
        	mPreview.getLayoutParams().height = mPreviewHeight;
        }
	    mPreview.requestLayout();       
	    mOverlayView.setViewSize(mPreviewWidth,mPreviewHeight);	
	    
	    Camera.Parameters params = mCamera.getParameters();
	    Log.v("HOE", "setPreviewSize mPreviewWidth:"+mPreviewWidth+" mPreviewHeight:"+mPreviewHeight);
	    params.setPreviewSize(mPreviewWidth, mPreviewHeight);
        mCamera.setParameters(params);
	    mPreview.setCamera(camera);

		mCamera.startPreview();

    }
    
	protected void onResume(){
		super.onResume();

		prepareCamera();
		mSensorListener.onResume();
		// Clears frames left from an earlier burst.
		mByteDataList.clear();
	}
	
	/**
	 * Returns the supported preview size whose width is closest to w, keeping the first on ties;
	 * e.g. w=640 among 640x480, 800x480 picks 640x480. If the list is empty, both values stay
	 * 1000000.
	 */
	List<Integer> getNearlyPreviewSize(int w){
		    int nearlySizeWidth = 1000000;
	        int nearlySizeHeight = 1000000;
	        int nearlySizeDiff = 1000000;
		    Camera.Parameters params = mCamera.getParameters();
        	List<Size> supportedPreviewList = params.getSupportedPreviewSizes();
        	for(int i=0;i<supportedPreviewList.size();i++){
        		Size size = supportedPreviewList.get(i);
        		int width = size.width;
        		int height = size.height;
    			Log.v("HOGE", "getNearlyPreviewSize w:"+width+" h:"+height);
        		int absDiff = (w-width)>0?(w-width):-(w-width);
        		if(absDiff < nearlySizeDiff){
        			nearlySizeDiff = absDiff;
        			nearlySizeWidth = width;
        			nearlySizeHeight = height;
        		}
        	}

	        ArrayList<Integer> result = new ArrayList<Integer>();
	        result.add(nearlySizeWidth);
	        result.add(nearlySizeHeight);
	        return result;
    	}

	protected void onPause(){
		super.onPause();
		// Detaching the preview first keeps it from using the camera after release; releaseCamera
		// nulls mCamera, which ends the wait loop of a running burst.
		mPreview.setCamera(null);
		releaseCamera();
		mSensorListener.onPause();
	}
	/**
	 * Unregisters the static receiver and frees both beep players; the ad view exists only in the
	 * free app type.
	 */
	public void onDestroy() {
		unregisterReceiver(batteryReceiver);
		mSelfBeep.release();
		mSelfBeepLast.release();
	  if(mAppType.equals("free")){
	    mAdView.destroy();
	  }
	  super.onDestroy();
	}
	
	public void takePictureData(){
		mCamera.takePicture(null, null, mPictureListener);
	}

	public void takePreviewRawData(){
		mCamera.setPreviewCallback(editPreviewImage);
	}
	
	/**
	 * A negative id triggers a search for the first back-facing camera. Continuous-picture focus
	 * is used when supported, otherwise auto. The picture size, shutter speed, shot count, white
	 * balance, shutter mode and image quality are all reloaded from preferences.
	 */
	public Camera initCamera(int id){
		if(id < 0){
			mNumberOfCameras = 1;

			//カメラの台数を取得
			mNumberOfCameras = Camera.getNumberOfCameras();

			//背面カメラのＩＤを取得
        	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        	for ( int k = 0 ; k < mNumberOfCameras; k++){
        		Camera.getCameraInfo(k, cameraInfo);
        		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ){
        			mCameraId = k;
        			break;
        		}
        	}
		}else{
			mCameraId = id;
		}
		Log.v("HOGE", "initCamera id:"+mCameraId);
		Camera camera = Camera.open(mCameraId);
		
		Camera.Parameters params = camera.getParameters();
        mFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
        List<String> supportedFocusModes = params.getSupportedFocusModes();
        for(int i=0;i<supportedFocusModes.size();i++){
        	Log.v("HOGE", "supportedFocusModes: "+supportedFocusModes.get(i));
        	if(supportedFocusModes.get(i).equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
        		mFocusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        		break;
        	}
        }
        params.setFocusMode(mFocusMode);
        
    	SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "640x480" default means the string here is never null, so the size is always parsed
        // from it.
        String csString = mPreferences.getString(PREFERENCE_KEY_PICTURE_SIZE,"640x480");
        if(csString != null){
            String[] csStrings = csString.split("x");
            mPictureWidth = Integer.parseInt(csStrings[0]);
            mPictureHeight = Integer.parseInt(csStrings[1]);
        } 
        
        params.setPictureSize(mPictureWidth, mPictureHeight);

		mShutterSpeed = mPreferences.getString(PREFERENCE_KEY_SHUTTER_SPEED,"normal");
        
		String sc = mPreferences.getString(PREFERENCE_KEY_SHUTTER_COUNT,"3");
		MAX_TAKE_COUNT = Integer.valueOf(sc);
        params.setWhiteBalance(mWhiteBalanceMode);
		camera.setParameters(params);
        
		params = camera.getParameters();
		Log.v("HOGE", "Camera flattern: "+params.flatten());
        
        // 設定の読み込み

        mShutterMode = mPreferences.getInt(PREFERENCE_KEY_SHUTTER_MODE, SHUTTER_MODE_NORMAL);
		if(mShutterMode == SHUTTER_MODE_NORMAL){
			mShutterModeButton.setImageResource(R.drawable.bt_shot_nor);
		}else{
			mShutterModeButton.setImageResource(R.drawable.bt_shot_fine);
		}
		
		String str = mPreferences.getString(PREFERENCE_KEY_IMAGE_QUALITY,"normal");
		if(str.equals("normal")){
			mImageQuality = IMAGE_QUALITY_NORMAL;
		}else{
			mImageQuality = IMAGE_QUALITY_HIGH;
		}

        Log.v("HOGE", "initCamera end");
		
		return camera;
	}
	
	/**
	 * Opens the camera lazily; repeated calls reuse the open instance until releaseCamera clears
	 * it.
	 */
	public Camera getCamera(){
		if(mCamera == null){
			mCamera = initCamera(mCameraId);
		}
		return mCamera;
	}
	
	public void releaseCamera(){
		if(mCamera != null){
			mCamera.stopPreview();
			mCamera.release();		// リソースを解放
			mCamera = null;
		}
	}
	
	/**
	 * Hysteresis flags: each orientation triggers the animation once on entry and not again until
	 * the other orientation is seen.
	 */
	private boolean mVRotStatus = false; //縦
	private boolean mHRotStatus = false; // 横
	public void buttonRotation(int y){
		int ro = 0;
		int start_ro = 0;
		boolean hit = false;
		// y in (-30, 30) counts as upright and rotates the controls from 0 to -90 degrees; y in
		// (-90, -70) counts as sideways and rotates them back; values in between change nothing.
		if(!mVRotStatus && (y > -30 && y < 30)){
			// 縦
			ro = -90;
			start_ro = 0;
			hit = true;
			mVRotStatus = true;
			mHRotStatus = false;
		}else if(!mHRotStatus && (y > -90 && y < -70)){
			// 横
			ro = 0;
			start_ro = -90;
			hit = true;
			mVRotStatus = false;
			mHRotStatus = true;
		}
		if(hit){
			buttonAnimation(start_ro,ro,false);
		}
	}
	
    private void buttonAnimation(int start_ro, int ro, boolean reset){
    	animStart(mShutterButton,start_ro,ro,reset); 
    	animStart(mShutterModeButton,start_ro,ro,reset);
    	animStart(mWhiteBalanceButton,start_ro,ro,reset);
    	animStart(mPrefButton,start_ro,ro,reset);
    	animStart(mSelfTimerButton,start_ro,ro,reset);
    	animStart(mBatteryImageView,start_ro,ro,reset);
    	animStart(mGalleryButton,start_ro,ro,reset);
    	animStart(mHelpButton,start_ro,ro,reset);
    }
    
    /**
     * Animates views that are not GONE; fillAfter keeps the final angle after the animation ends.
     * With reset the rotation applies instantly.
     */
    public void animStart(View view, int start_ro, int ro, boolean reset){
    	if(reset){
			view.setAnimation(null);
    	}
    	if(view.getVisibility() != View.GONE){
        	RotateAnimation animation = new RotateAnimation(start_ro, ro, 
        			RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
        			RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        	if(reset){
        		animation.setDuration(0);
        	}else{
        		animation.setDuration(500);
        	}
            animation.setFillAfter(true);
            view.startAnimation(animation);
    	}
    }
    
	/**
	 * Quality factor passed to the result screen; the quality preference picks 1.0 for "normal"
	 * and 1.6 for anything else.
	 */
	public static float IMAGE_QUALITY_NORMAL = 1.0f;
	public static float IMAGE_QUALITY_HIGH = 1.6f;
    public static float mImageQuality = IMAGE_QUALITY_NORMAL;
	/**
	 * Holds a reference to one capture's byte array for mByteDataList.
	 */
	public class ByteData {
		byte[] data;
		public void setData(byte[] data){
			this.data = data;
		}
		public byte[] getData(){
			return this.data;
		}
	}
	
	public void takeSelfTimer(){
		// A press during a running countdown starts no second one.
		if(mNowSelfTimer){
			return;
		}
		mNowSelfTimer = true;
		// Each timer setting sets two phase ends (ms since start) and the half-period of each
		// blink phase. E.g. sec10: 2 s blinks until 4 s, 1 s blinks until 7 s, then a 3 s final
		// light, about 10 s in all.
		int delaySec1 = 0;
		int delaySec2 = 0;
		int sleepTime1 = 0;
		int sleepTime2 = 0;
		int sleepTime3 = 0;
		if(mSelfTimerStatus.equals("none")){
		}else if(mSelfTimerStatus.equals("sec3")){
			delaySec1 = 500;
			delaySec2 = 500;
			sleepTime1 = 200;
			sleepTime2 = 200;
			sleepTime3 = 2000;
		}else if(mSelfTimerStatus.equals("sec5")){
			delaySec1 = 2000;
			delaySec2 = 2000;
			sleepTime1 = 1500;
			sleepTime2 = 1500;
			sleepTime3 = 2000;
			
		}else if(mSelfTimerStatus.equals("sec10")){
			delaySec1 = 4000;
			delaySec2 = 7000;
			sleepTime1 = 1000;
			sleepTime2 = 500;
			sleepTime3 = 3000;
		}else if(mSelfTimerStatus.equals("sec20")){
			delaySec1 = 14000;
			delaySec2 = 17000;
			sleepTime1 = 1000;
			sleepTime2 = 500;
			sleepTime3 = 3000;
		}
		final int f_delaySec1 = delaySec1;
		final int f_delaySec2 = delaySec2;
		final int f_sleepTime1 = sleepTime1;
		final int f_sleepTime2 = sleepTime2;
		final int f_sleepTime3 = sleepTime3;
		// Settings and camera parameters are captured once here and reused by every blink in the
		// countdown thread.
		if(!mSelfTimerStatus.equals("none")){
	    	final SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(CameraHDRActivity.this);
	    	
			final Camera.Parameters params = mCamera.getParameters();
			// The torch blinks only on a camera that offers it; elsewhere the countdown runs dark.
			List<String> flashModes = params.getSupportedFlashModes();
			final boolean torch = flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
			new Thread(new Runnable() {
			    public void run() {

			    	long oldSec = System.currentTimeMillis(); // ミリ秒
			    	while(true){
			    		long nowSec = System.currentTimeMillis(); // ミリ秒
						// Phase one: beep and torch on for sleepTime1, off for sleepTime1, then
						// re-check the time; the last blink can run past delaySec1, e.g. sec3
						// blinks at 0 and 400 ms and ends near 800 ms.
						if(nowSec-oldSec <= f_delaySec1){
				    		try {
			    	            if (mPreferences.getBoolean(PREFERENCE_KEY_SHUTTER_SOUND, true)) {
			    	            	mSelfBeep.start();
			    	            }
			            		if(torch) params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
								mCamera.setParameters(params);
					    		Thread.sleep(f_sleepTime1);

								if(torch) params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								mCamera.setParameters(params);
					    		Thread.sleep(f_sleepTime1);
					    		continue;
						} catch (Exception e1) {
						}
					}else if(nowSec-oldSec > f_delaySec1 && (nowSec-oldSec) <= f_delaySec2){
				    		try {
			    	            if (mPreferences.getBoolean(PREFERENCE_KEY_SHUTTER_SOUND, true)) {
			    	            	mSelfBeep.start();
			    	            }
			            		if(torch) params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
								mCamera.setParameters(params);
					    		Thread.sleep(f_sleepTime2);

								if(torch) params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								mCamera.setParameters(params);
					    		Thread.sleep(f_sleepTime2);
					    		continue;
						} catch (Exception e1) {
						}
					}else{
						// Guards the final step so it never starts before delaySec2 has passed.
						if((nowSec-oldSec) <= f_delaySec2){
							continue;
						}
				    		// Final signal: the long beep plays and the torch stays on for
				    		// sleepTime3, then goes off before the burst starts.
				    		try {
				    			
			    	            if (mPreferences.getBoolean(PREFERENCE_KEY_SHUTTER_SOUND, true)) {
			    	            	mSelfBeepLast.start();
			    	            }
			            		if(torch) params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
								mCamera.setParameters(params);
					    		Thread.sleep(f_sleepTime3);

								if(torch) params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
								mCamera.setParameters(params);
						} catch (Exception e1) {
						}
					}
			    		// Reached after the final signal, and also whenever a phase throws, since
			    		// the exception skips its continue; either way the burst follows.
			    		break; // 終了
			    }
	        	takeHDRPicture();
	        	// Cleared as soon as takeHDRPicture returns, while the burst itself may still be
	        	// running on its own thread.
	        	mNowSelfTimer = false;
			    }
			}).start();
		}
	}
}
