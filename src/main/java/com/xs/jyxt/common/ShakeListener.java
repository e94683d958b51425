/*
 * Turns accelerometer readings into shake callbacks. The constructor already registers the
 * listener, so readings arrive at once and keep arriving until stop() unregisters it; start()
 * registers again. onSensorChanged measures each reading in units of gravity, and a shake is
 * reported only when it passes the threshold and the slop window has passed since the last one.
 */
package com.xs.jyxt.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from construction until stop(), and again after start(). An
 * acceleration of more than SHAKE_THRESHOLD_GRAVITY times gravity counts as a shake; shakes closer
 * together than SHAKE_SLOP_TIME_MS count once.
 */
public class ShakeListener implements SensorEventListener {
    /**
     * Measured in multiples of earth gravity; a phone lying still reads about 1.0.
     */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.5f;
    private static final long SHAKE_SLOP_TIME_MS = 1000;

    private final SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    /**
     * Zero at first, so the very first strong reading always counts as a shake.
     */
    private long mLastShakeTime;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Registering here means the owner must call stop(), for example when its screen pauses,
        // or readings keep being delivered to this object.
        start();
    }

    public void start() {
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered, and onShake never fires.
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        mSensorManager.unregisterListener(this);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        // Each axis is divided by gravity, so the magnitude below is in g. A reading of (0, 0,
        // 9.81) gives 1.0, and (20, 15, 9.81) gives about sqrt(4.16 + 2.34 + 1.0) ≈ 2.74, which is
        // a shake.
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(x * x + y * y + z * z);
        long now = System.currentTimeMillis();
        if (gForce > SHAKE_THRESHOLD_GRAVITY && now - mLastShakeTime > SHAKE_SLOP_TIME_MS) {
            // The time is recorded even when no listener is set, so a shake before
            // setOnShakeListener still starts the one-second window.
            mLastShakeTime = now;
            if (mOnShakeListener != null) {
                mOnShakeListener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
