/*
 * Turns device tilt into rocker positions. The constructor picks the gravity sensor, falling back
 * to the accelerometer, and stores the manager and sensor in static fields that any later instance
 * overwrites. startGravityControl attaches a TelloRockerView and registers the listener. Each
 * sensor event then clamps the X and Y readings, maps them onto 0–127 and redraws the rocker.
 * closeGravityControl detaches the view and unregisters the listener.
 */
package com.galvovo.hs.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.utils.LogUtils;
import com.galvovo.hs.widet.TelloRockerView;

public class GravityUtils {
    private static SensorManager mSensorManager;
    private static Sensor mSensor;
    private TelloRockerView rockerView;

    public GravityUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager == null) {
            LogUtils.e("deveice not support SensorManager");
        } else {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            if (mSensor == null) {
                mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
        }
    }

    public boolean startGravityControl(TelloRockerView rockerView) {
        this.rockerView = rockerView;
        return registerListener();
    }

    private boolean registerListener() {
        if (mSensorManager != null) {
            // False when there is no sensor to listen to.
            return mSensorManager.registerListener(sensorListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            return false;
        }
    }


    public void closeGravityControl() {
        // Clearing the view first makes any event already queued before unregistering a no-op.
        rockerView = null;
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(sensorListener);
        }
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float sensorX = event.values[0];// 重力感应 x 轴
            float sensorY = event.values[1];// 重力感应 y 轴

            // Shifts readings of about -9..9 m/s² into 0..18 and clamps anything beyond, for
            // example at strong tilt or during shaking.
            float yV = (sensorY + 9);// 0 - 18
            yV = yV < 0 ? 0 : (yV > 18 ? 18 : yV);// 0 -18

            float xV = (sensorX + 9);// 0 - 18
            xV = xV < 0 ? 0 : (xV > 18 ? 18 : xV);// 0 -18
            // Flips the X axis so tilting one way moves the rocker the opposite direction along
            // its X value.
            xV = 18 - xV;

            if (rockerView != null) {
                // 0 - 18 映射到 0 - 127
                if (rockerView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                    // In landscape the axes are swapped: sensorY 4.5 gives yV 13.5, and 127 / 18 ×
                    // 13.5 ≈ 95.25, which truncates to an X value of 95.
                    rockerView.setXV((int) (127 / 18f * yV));
                    rockerView.setYV((int) (127 / 18f * xV));
                } else {// 竖屏
                    rockerView.setXV((int) (127 / 18f * xV));
                    // Portrait inverts Y as well, so a level device (yV 9) lands at the centre,
                    // 63.
                    rockerView.setYV((int) (127 / 18f * (18 - yV)));
                }

                rockerView.invalidate();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
}
