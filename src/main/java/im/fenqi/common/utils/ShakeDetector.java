/*
 * Detects shakes from accelerometer readings and calls a listener at most once per second.
 * register stores the listener and subscribes to the default accelerometer at UI rate.
 * onSensorChanged turns each reading into a total g-force and fires past the threshold. unRegister
 * unsubscribes and drops the listener.
 */
package im.fenqi.common.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测，register 与 unRegister 成对调用
 */
public class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /** 超过重力加速度的这个倍数视为一次摇动 */
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    /** 两次触发的最小间隔 */
    private static final long SHAKE_INTERVAL_MS = 1000;

    /**
     * Taken from the application context, so the detector holds no reference to an Activity.
     */
    private final SensorManager sensorManager;
    private OnShakeListener listener;
    /**
     * Starts at 0, so the first shake over the threshold always passes the interval check.
     */
    private long lastShakeTime;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void register(OnShakeListener listener) {
        this.listener = listener;
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device without an accelerometer the listener is stored but never called.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void unRegister() {
        // Unsubscribes before clearing the listener; the null check in onSensorChanged still
        // covers any late event.
        sensorManager.unregisterListener(this);
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Magnitude of the acceleration in units of g: a device at rest reads about 1. Readings of
        // (20, 15, 10) m/s² give about (2.04, 1.53, 1.02), and sqrt(7.54) is about 2.75, which is
        // over 2.7.
        double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
        if (gForce > SHAKE_THRESHOLD_GRAVITY) {
            long now = System.currentTimeMillis();
            // A shake within 1000 ms of the last one is dropped without updating lastShakeTime.
            if (now - lastShakeTime < SHAKE_INTERVAL_MS) {
                return;
            }
            lastShakeTime = now;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
