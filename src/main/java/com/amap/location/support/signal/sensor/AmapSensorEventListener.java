package com.amap.location.support.signal.sensor;

/**
 * mulit sensor listener for accelerometer, magnet, gyroscope, pressure, temperature
 * for other callback, refer to {@link com.amap.location.support.signal.wifi.AmapWifiListener} for wifi
 * and {@link com.amap.location.support.signal.gnss.AmapLocationListener} for gps and so on.
 *
 */
public abstract class AmapSensorEventListener {

    /**
     * see {@link android.hardware.SensorEvent#values}
     * @param sensorType
     * @param accuracyStatus
     * @param timestamp
     * @param values
     */
    public abstract void onSensorChanged(int sensorType, int accuracyStatus, long timestamp, float[] values);

    /**
     * see {@link android.hardware.SensorEventListener#onAccuracyChanged(Sensor, int)}
     * @param sensorType
     * @param accuracyStatus
     */
    public abstract void onAccuracyChanged(int sensorType, int accuracyStatus);
}
