/*
 * Turns magnetometer and accelerometer readings into device orientation angles and hands them to a
 * registered callback. onResume registers this object for both sensor types, and onPause
 * unregisters it. In between, onSensorChanged keeps the latest reading of each type. Once both
 * exist, it builds a rotation matrix, remaps it, reads azimuth, pitch and roll, floors them to
 * whole degrees and calls OnMySensorListener.onMySensor. The callback is optional and can be set
 * at any time; without it, angles are computed and dropped.
 */
package jp.co.caldeza.android.camerahdr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

/* ---------------------------------------------------------------
 *  Description : MySensorListener Class
 *   Functions  : センサーリスナ対応クラス
 * ---------------------------------------------------------------*/

public class MySensorListener implements SensorEventListener {

    private SensorManager   mSensorManager;
    private Context         mContext;
    private OnMySensorListener mListener ;

    private static final int MATRIX_SIZE = 16;
    private boolean         mIsAccSensor, mIsMagSensor ;
    float[] inR = new float[MATRIX_SIZE];
    float[] outR = new float[MATRIX_SIZE];
    float[] I = new float[MATRIX_SIZE];
    // 傾斜、方向、加速度センサーの値を格納する配列
    float[] orientationValues = new float[3];
    /**
     * These stay null until their sensor has reported, so onSensorChanged waits for both.
     */
    float[] magneticValues = null;
    float[] accelerometerValues = null;

    // 端末を振った回数
    private int mShakeCount;
    // 前回記録時の時間
    private long mPreTime;
    // 前回加速度X軸
    private float mLastX;
    // 前回加速度Y軸
    private float mLastY;
    // 前回加速度Z軸
    private float mLastZ;



    /**
     * Only the SensorManager is needed for registration, so onResume and onPause can be called
     * right after construction without further setup.
     */
    public MySensorListener( Context context ) {
        mSensorManager =  (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mContext =  context ;
    }

    public void setOnMySensorListener(OnMySensorListener lis) {
        mListener = lis;
    }
    //================================================================
    //  Function    : onResume
    //  Description : センサー使用を開始
    //  Parameters  : none
    //  Returns     : none
    //================================================================
    public void onResume() {
        // 当該端末がサポートするセンサー一覧を取得
        List<Sensor> Sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);

        // The check counts all sensors, not just the two needed here, so a device with several
        // sensors but no magnetometer still passes it. It then registers only the accelerometer,
        // and onSensorChanged never reports because magneticValues stays null.
        if (Sensors.size() < 2 ) {
            // センサーが2つ未満なら方向は得られないので終わり
            return ;
        }

        for (Sensor sensor : Sensors) {

            // 角度検知センサーの確認
            if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                // 磁気センサー
                mSensorManager.registerListener(this,
                        sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
                mIsMagSensor = true;
            }
            if ( sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // 加速センサー
                mSensorManager.registerListener(this,
                        sensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
                mIsAccSensor = true;
            }
        }
    }

    //================================================================
    //  Function    : onPause
    //  Description : センサーの使用を終了（解放）
    //  Parameters  : none
    //  Returns     : none
    //================================================================
    public void onPause() {
        // Unregisters this listener from every sensor at once; the last stored readings are kept,
        // so after a later onResume the first event can combine a fresh value with an old one.
        mSensorManager.unregisterListener(this);
    }


    //================================================================
    //  Function    : onAccuracyChanged
    //  Description : センサーの精度が変化したときの処理（何もしない）
    //  Parameters  : sensor > 精度が変化したセンサー
    //              : accuracy > 精度
    //  Returns     : none
    //================================================================
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    //================================================================
    //  Function    : onSensorChanged
    //  Description : センサーが変化したときに行う処理
    //  Parameters  : event > センサーイベント
    //  Returns     : none
    //================================================================
    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                // Copied because the framework may reuse the event's values array; the copy keeps
                // each type's latest reading until the other type arrives.
                magneticValues = event.values.clone();
                break;

            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = event.values.clone();
                break;
        }

        // 検知したMagneticFieldの値とAccelerometerの値をマトリックスに入れる; readings that give no
        // matrix (free fall, no field) report nothing.
        if (magneticValues != null && accelerometerValues != null
                && SensorManager.getRotationMatrix(inR, I, accelerometerValues, magneticValues)) {
            // Maps the device Y axis onto world Z, so the angles describe a device held upright,
            // as when aiming the camera, rather than lying flat.
            SensorManager.remapCoordinateSystem(inR,
                    SensorManager.AXIS_X, SensorManager.AXIS_Z, outR);
            // 回転行列から方位・傾き（ラジアン）を取得
            SensorManager.getOrientation(outR, orientationValues);
            float azimuth = orientationValues[0];
            float pitch = orientationValues[1];
            float roll = orientationValues[2];

            int iAzimuth = radianToDegree(azimuth);
            int iPitch = radianToDegree(pitch);
            int iRoll = radianToDegree(roll);

            if( mListener != null ){
                // Argument order is pitch, roll, azimuth, unlike the azimuth, pitch, roll order
                // that getOrientation fills.
                mListener.onMySensor( iPitch, iRoll, iAzimuth );
            }
        }
    }

    //================================================================
    //  Function    : radianToDegree
    //  Description : ラジアンを角度に変換
    //  Parameters  : rad ラジアン角度（ -180 --- +180度
    //  Returns     : int 角度（ -180 --- +180度）を切り捨て
    //================================================================
    int radianToDegree(float rad){
        // Math.floor rounds toward negative infinity, so negative angles move away from zero: -0.5
        // rad is -28.65 degrees and becomes -29, while 0.5 rad becomes 28.
        return (int) Math.floor(Math.toDegrees(rad));
    }

    /*---------------------------------------------------------------
     * interface : MySensorListener 用の callBack処理用のinterface設定
     * ---------------------------------------------------------------*/
    public interface OnMySensorListener {

        //================================================================
        //  Function    : onMySensor
        //  Description : 角度取得ができた時の処理
        //  Parameters  : pitch 仰角（ -180 --- +180度）
        //              : roll 回転角度（ -180 --- +180度）
        //              : azimuth 方位角度 （ -180 --- +180度）
        //  Returns     : none
        //================================================================
        public abstract void onMySensor( int pitch, int roll, int azimuth );
    }


}
