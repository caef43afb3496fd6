package jp.co.caldeza.android.camerahdr;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Bundle;

import java.util.List;

/* ---------------------------------------------------------------
 *  Description : MyExif class
 *   Functions  : ・カメラのExifを編集するクラス
 *              : setAttribute, save, setGPSLocation
 * ---------------------------------------------------------------*/
public class MyExif implements LocationListener{
	
	Context mContext;
	ExifInterface mExifInterface;
	String mFilename;

	LocationManager mLocationManager;
    /**
     * 20001 lies outside any degree range and means "no fix yet"; setGPSLocation writes GPS tags
     * only once both values drop below 20000.
     */
    double mLat = 20001;
    double mLon = 20001;
	boolean mGPSRunning = false;
	

    public MyExif( Context context ) {
    	mContext = context;
    }

   
    //================================================================
    //  Function    : IsGPSSupported
    //  Description : GPSが利用可能かチェック
    //  Parameters  : none
    //  Returns     : true:利用可能 false:利用できない
    //================================================================
    public boolean IsGPSSupported(){
    	
        boolean ret = false;
        List                    lProviders;

        // GPSがLoacationManegerとして利用できるかチェック
        lProviders = mLocationManager.getAllProviders();
        // Only the GPS provider counts. mLocationManager is assigned only in startGPS, so startGPS
        // must run before this.
        ret = lProviders.contains(LocationManager.GPS_PROVIDER);
        return ret;
    }


    public void setFilename( String filename ) {
      	mFilename = filename;
        try {
			// If this throws, the exception is only printed and mExifInterface keeps whatever it
			// held before, so later setAttribute and save act on that object.
			mExifInterface = new ExifInterface( filename );
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    
    
    //================================================================
    //  Function    : setAttribute
    //  Description : Exifに値をセットする
    //  Parameters  : tag > セットしたいExifの種類
    //              : val > セットする値
    //  Returns     : none
    //================================================================
    public void setAttribute( String tag, String val ) {
		// Changes only the in-memory attributes; nothing reaches the file until save().
		mExifInterface.setAttribute(tag, val);
    }

    
    
    //================================================================
    //  Function    : save
    //  Description : Exifファイルをセーブ
    //  Parameters  : none
    //  Returns     : true:成功　false:失敗
    //================================================================
    public boolean save() {
    	boolean ret = false;
    	
    	try {
    		// Writes the attributes back to the file given to setFilename; any exception is turned
    		// into a false return.
    		mExifInterface.saveAttributes();
    		ret = true;
    	} catch( Exception e ){
    		e.printStackTrace();
   
    	}
    	return ret;
   		
    }

    //================================================================
    //  Function    : startGPS
    //  Description : GPSのLocationを開始
    //  Parameters  : none
    //  Returns     : true:成功　false:失敗
    //================================================================
    public boolean startGPS() {

        boolean bret = false;
        List    lProviders;
        try {
            //  GPS LISTENNER START 
            mLocationManager = (LocationManager) mContext.getSystemService( Context.LOCATION_SERVICE );
            lProviders = mLocationManager.getAllProviders();
            
            // PROVIDERSがなければ終わり
            if( lProviders.size() == 0 ){
            	mGPSRunning = false;
               	return bret;
            }
            // Uses the best enabled provider, with updates at most every 30 s or 5 m. An exception
            // from this call lands in the catch below and returns false.
            mLocationManager.requestLocationUpdates(
                    mLocationManager.getBestProvider(new Criteria(), true),
                    30000L, 5F, this);
            bret = true ;
            mGPSRunning = true ;
        }catch (Exception e) {
            e.printStackTrace();
           	mGPSRunning = false ;
        }
        return bret;
    }

    //================================================================
    //  Function    : stopGPS
    //  Description : GPSのLocation取得を停止
    //  Parameters  : none
    //  Returns     : none
    //================================================================
    public void stopGPS() {
        // The flag keeps removeUpdates from running when startGPS never succeeded. It stays true
        // after onLocationChanged has already removed the listener.
        if(mGPSRunning) {
           stopLocationUpdates();
            mGPSRunning = false;
        }
    }

    //================================================================
    //  Function    : release
    //  Description : Releaseする。（GPSだけ） 
    //  Parameters  : none
    //  Returns     : none
    //================================================================
    public void release() {
    	stopGPS();
    }
    
    //================================================================
    //  Function    : stopLocationUpdates
    //  Description : LocationのListenerを停止
    //  Parameters  : none
    //  Returns     : none
    //================================================================
    private void stopLocationUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    //================================================================
    //  Function    : setGPSLocation
    //  Description : ExifにGPS情報をセットする
    //  Parameters  : none
    //  Returns     : 緯度と経度（失敗は　null）
    //================================================================
    public double[] setGPSLocation(){

    	double lLatLon[] = null;
        // Both coordinates must hold a real fix. Returns null, and writes no tags, when no
        // location has arrived since construction.
        if(( mLat < 20000 ) && ( mLon < 20000 ) ){
            // The values go in as degree, minute and second rationals built by latlong2GeoFormat,
            // without their sign, which the references carry: south and west are negative.
            setAttribute(ExifInterface.TAG_GPS_LATITUDE, latlong2GeoFormat(Math.abs(mLat)));   //緯度
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE, latlong2GeoFormat(Math.abs(mLon)));  //経度
            setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, mLat < 0 ? "S" : "N");                   
            setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, mLon < 0 ? "W" : "E");
            lLatLon = new double []{ mLat, mLon };
        }
        return lLatLon;
    }

    //================================================================
    //  Function    : latlong2GeoFormat
    //  Description : GPS文字列を作るFunction
    //  Parameters  : latlong > 緯度または経度
    //  Returns     : 度/分/秒 形式の文字列
    //================================================================
    public static String latlong2GeoFormat( double latlong ) {

        // Each part is truncated. For example, 35.6895 gives 35, then 0.6895*60 = 41.37 gives 41,
        // then 0.37*60 = 22.2 s, stored as about 2220000/100000.
        int deg = (int) latlong;		// 整数部 
        int min = (int) ((latlong - deg) * 60);
        int sec = (int) (((latlong - deg) * 60 - min) * 60 * 100000);
        String retval = String.format("%d/1,%d/1,%d/100000", deg, min, sec);
        
        return retval;  
    }

    //================================================================
    // Functions : GPS入力用
    //================================================================
    //  Function    : onLocationChanged
    //  Description : ロケーションが変化した場合
    //  Parameters  : location > 取得した位置
    //  Returns     : none
    //================================================================
	@Override
	public void onLocationChanged(Location location) {
		// The first fix stops further updates, so mLat and mLon keep the values from that fix.
		mLat = location.getLatitude();
        mLon = location.getLongitude();
        stopLocationUpdates();		
	}
	//  Function    : onProviderDisabled
	@Override
	public void onProviderDisabled( String provider ) {}

	//  Function    : onProviderEnabled
	@Override
	public void onProviderEnabled(String provider) {}

	//   Function   : onStatusChanged
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
