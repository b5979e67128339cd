package com.amap.location.signal.f;

import com.amap.location.signal.e.f;
import com.amap.location.support.bean.sensor.AmapSensor;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;
import com.amap.location.support.signal.sensor.AmapTriggerEventListener;
import com.amap.location.support.signal.sensor.ISensorManager;

/**
 * Implements ISensorManager by passing every call, with its arguments unchanged, to f.a() and
 * returning its result. This class holds no state, so all listener bookkeeping happens in f.a().
 */
public class SensorManagerImpl implements ISensorManager {

    @Override
    public boolean registerListener(AmapSensorEventListener amapSensorEventListener, int mEventId, int mSensorId, int maxLatency, AmapHandler mHandler) {
        return f.a().registerListener(amapSensorEventListener, mEventId, mSensorId, maxLatency, mHandler);
    }

    @Override
    public void unregisterListener(AmapSensorEventListener amapSensorEventListener, int mSensor) {
        f.a().unregisterListener(amapSensorEventListener, mSensor);
    }

    @Override
    public void unregisterListener(AmapSensorEventListener amapSensorEventListener) {
        f.a().unregisterListener(amapSensorEventListener);
    }

    @Override
    public boolean requestTriggerSensor(AmapTriggerEventListener amapTriggerEventListener, int senser) {
        return f.a().requestTriggerSensor(amapTriggerEventListener, senser);
    }

    @Override
    public boolean cancelTriggerSensor(AmapTriggerEventListener listener, int senser) {
        return f.a().cancelTriggerSensor(listener, senser);
    }

    @Override
    public AmapSensor getDefaultSensor(int sensorType) {
        return f.a().getDefaultSensor(sensorType);
    }

    @Override
    public float getOrientationFromAccAndMag(float[] accValues, float[] magValues) {
        return f.a().getOrientationFromAccAndMag(accValues, magValues);
    }

    @Override
    public boolean isPressureWithHighQuality() {
        return f.a().isPressureWithHighQuality();
    }
}
