/*
 * Routes sensor listener registration, trigger-sensor requests, default-sensor lookup, the
 * accelerometer-and-magnetometer orientation helper and the pressure-quality check through one
 * ISensorManager entry point. Each call fetches SensorService.getInstance() afresh, so separate
 * SensorManagerImpl objects act on the same underlying registrations. Any preconditions or failure
 * results are those of SensorService.
 */
package com.amap.location.signal.f;

import com.amap.location.signal.e.SensorService;
import com.amap.location.support.bean.sensor.AmapSensor;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;
import com.amap.location.support.signal.sensor.AmapTriggerEventListener;
import com.amap.location.support.signal.sensor.ISensorManager;

/**
 * Implements ISensorManager by passing every call, with its arguments unchanged, to SensorService.getInstance() and
 * returning its result. This class holds no state, so all listener bookkeeping happens in SensorService.getInstance().
 */
public class SensorManagerImpl implements ISensorManager {

    @Override
    public boolean registerListener(AmapSensorEventListener amapSensorEventListener, int mEventId, int mSensorId, int maxLatency, AmapHandler mHandler) {
        // The boolean result comes straight from SensorService; maxLatency and the handler are not
        // checked here.
        return SensorService.getInstance().registerListener(amapSensorEventListener, mEventId, mSensorId, maxLatency, mHandler);
    }

    @Override
    public void unregisterListener(AmapSensorEventListener amapSensorEventListener, int mSensor) {
        // Passes a sensor id along with the listener; the one-argument overload below passes the
        // listener alone.
        SensorService.getInstance().unregisterListener(amapSensorEventListener, mSensor);
    }

    @Override
    public void unregisterListener(AmapSensorEventListener amapSensorEventListener) {
        SensorService.getInstance().unregisterListener(amapSensorEventListener);
    }

    @Override
    public boolean requestTriggerSensor(AmapTriggerEventListener amapTriggerEventListener, int senser) {
        return SensorService.getInstance().requestTriggerSensor(amapTriggerEventListener, senser);
    }

    @Override
    public boolean cancelTriggerSensor(AmapTriggerEventListener listener, int senser) {
        return SensorService.getInstance().cancelTriggerSensor(listener, senser);
    }

    @Override
    public AmapSensor getDefaultSensor(int sensorType) {
        return SensorService.getInstance().getDefaultSensor(sensorType);
    }

    @Override
    public float getOrientationFromAccAndMag(float[] accValues, float[] magValues) {
        // Array lengths and contents are not checked here; both arrays go to SensorService as
        // given.
        return SensorService.getInstance().getOrientationFromAccAndMag(accValues, magValues);
    }

    @Override
    public boolean isPressureWithHighQuality() {
        return SensorService.getInstance().isPressureWithHighQuality();
    }
}
