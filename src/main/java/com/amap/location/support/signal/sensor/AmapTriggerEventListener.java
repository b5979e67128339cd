package com.amap.location.support.signal.sensor;

/**
 * distinct sensor listener for TriggerEvent
 *
 */
public abstract class AmapTriggerEventListener {

    /**
     * when trigger event changed
     * @param sensorType
     * @param timestamp
     * @param values
     */
    public abstract void onTrigger(int sensorType, long timestamp, float[] values);
}
