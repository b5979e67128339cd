package com.amap.location.support.signal.sensor;

import com.amap.location.support.bean.sensor.AmapSensor;
import com.amap.location.support.handler.AmapHandler;

public interface ISensorManager {


    /**
     *
     * @param listener
     * @param sensorType see {@link android.hardware.Sensor#TYPE_ACCELEROMETER} and so on
     * @param samplingPeriodUs see {@link android.hardware.SensorManager#registerListener(SensorEventListener, Sensor, int, Handler)}
     * @param maxReportLatencyUs
     * @param handler
     * @return
     */
    boolean registerListener(AmapSensorEventListener listener, int sensorType, int samplingPeriodUs, int maxReportLatencyUs, AmapHandler handler);

    /**
     * Removes the listener for one sensor type only; the overload below takes no type and removes
     * it from every type.
     */
    void unregisterListener(AmapSensorEventListener listener, int sensorType);

    void unregisterListener(AmapSensorEventListener listener);

    /**
     * Trigger sensors use their own listener type and take no sampling period, latency or handler.
     */
    boolean requestTriggerSensor(AmapTriggerEventListener listener, int sensorType);

    boolean cancelTriggerSensor(AmapTriggerEventListener listener, int sensorType);

    /**
     * Takes the same type constants that registerListener uses.
     */
    AmapSensor getDefaultSensor(int sensorType);

    /**
     *
     * @return orientation computed from accelerometer and magnetic values
     */
    float getOrientationFromAccAndMag(float acc[], float mag[]);

    /**
     *
     * @return pressure sensor is with high quality
     */
    boolean isPressureWithHighQuality();

}
