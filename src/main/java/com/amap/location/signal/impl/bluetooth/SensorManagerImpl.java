/*
 * Adapts Android's SensorManager to the library's ISensorManager, so callers register their own
 * listener types and receive sensor type codes instead of Sensor objects. Each caller listener is
 * wrapped once in a SensorEventListener or TriggerEventListener, and the wrapper is kept in a map
 * so later unregister or cancel calls hand Android the same object it registered. Sensors are
 * looked up by type through getSensorByType, which searches specially for type 7, and are copied
 * into AmapSensor beans for callers. It also computes an azimuth from accelerometer and
 * magnetometer readings and reports a vendor check for barometer quality.
 */
package com.amap.location.signal.impl.bluetooth;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;
import android.os.Handler;

import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.signal.impl.manu.HuaweiPressureHelper;
import com.amap.location.support.bean.sensor.AmapSensor;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;
import com.amap.location.support.signal.sensor.AmapTriggerEventListener;
import com.amap.location.support.signal.sensor.ISensorManager;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorManagerImpl implements ISensorManager {

    /**
     * Keyed by the caller's listener; an entry is added on first registration and reused for every
     * later one.
     */
    private Map<AmapSensorEventListener, SensorListenerWrapper> sensorListenerMap = new HashMap<>();
    private Map<AmapTriggerEventListener, TriggerListenerWrapper> triggerListenerMap = new HashMap<>();

    public SensorManagerImpl() {
    }

    private Sensor getSensorByType(int type) {
        // Sensor.TYPE_TEMPERATURE (7): prefer a sensor whose string type mentions "TEMP"
        if (type == 7) {
            List<Sensor> sensors = SystemServices.getSensorManager().getSensorList(Sensor.TYPE_ALL);
            for (Sensor sensor : sensors) {
                if (!TextUtils.isEmpty(sensor.getStringType()) &&
                        sensor.getStringType().toUpperCase().indexOf("TEMP") > 0) {
                    return sensor;
                }
            }
        }
        // May return null when the device has no sensor of that type.
        return SystemServices.getSensorManager().getDefaultSensor(type);
    }

    private AmapSensor toAmapSensor(Sensor sensor) {
        AmapSensor amapSensor =  new AmapSensor();
        amapSensor.name = sensor.getName();
        amapSensor.vendor = sensor.getVendor();
        amapSensor.type = sensor.getType();
        amapSensor.stringType = sensor.getStringType();
        amapSensor.fifoMaxEventCount = sensor.getFifoMaxEventCount();
        amapSensor.fifoReservedEventCount = sensor.getFifoReservedEventCount();
        if (Build.VERSION.SDK_INT >= 24) {
            // Sensor.getId exists only from API 24, so on older devices id keeps its default.
            amapSensor.id = sensor.getId();
        }
        amapSensor.maxDelay = sensor.getMaxDelay();
        amapSensor.minDelay = sensor.getMinDelay();
        amapSensor.power = sensor.getPower();
        amapSensor.version = sensor.getVersion();
        amapSensor.maxRange = sensor.getMaximumRange();
        amapSensor.resolution = sensor.getResolution();
        return amapSensor;
    }

    private SensorListenerWrapper getOrCreateSensorListener(AmapSensorEventListener listener) {
        // Reusing the wrapper keeps one Android listener per caller listener, whatever the number
        // of sensors it is registered for.
        if (sensorListenerMap.containsKey(listener)) {
            return sensorListenerMap.get(listener);
        }
        SensorListenerWrapper sensorWrapper = new SensorListenerWrapper(listener);
        sensorListenerMap.put(listener, sensorWrapper);
        return sensorWrapper;
    }

    private TriggerListenerWrapper getOrCreateTriggerListener(AmapTriggerEventListener listener) {
        if (triggerListenerMap.containsKey(listener)) {
            return triggerListenerMap.get(listener);
        }
        TriggerListenerWrapper triggerWrapper = new TriggerListenerWrapper(listener);
        triggerListenerMap.put(listener, triggerWrapper);
        return triggerWrapper;
    }

    @Override
    public boolean registerListener(AmapSensorEventListener listener,
                                    int sensorType,
                                    int samplingPeriodUs,
                                    int maxReportLatencyUs,
                                    AmapHandler handler) {
        // Android needs a real android.os.Handler to deliver events, so an AmapHandler that does
        // not wrap one is rejected with false.
        if (handler == null || !(handler.getAndroidHandlerObject() instanceof Handler)){
            return false;
        }
        try {
            SensorEventListener l = getOrCreateSensorListener(listener);
            Sensor s = getSensorByType(sensorType);
            // The overload with maxReportLatencyUs lets the platform batch events up to that
            // latency; its boolean result is returned, and exceptions are logged and give false.
            return SystemServices.getSensorManager().registerListener(
                    l, s, samplingPeriodUs, maxReportLatencyUs, (Handler)handler.getAndroidHandlerObject());
        } catch (Exception ex) {
            ALLog.e("syssenorprd", ex);
        }
        return false;
    }

    @Override
    public void unregisterListener(AmapSensorEventListener listener, int sensorType) {
        // Listeners never registered through this class are ignored.
        if (sensorListenerMap.containsKey(listener)) {
            try {
                SensorListenerWrapper wrapper = sensorListenerMap.get(listener);
                Sensor sensor = getSensorByType(sensorType);
                // Removes the listener from that one sensor only; the overload below removes it
                // from all sensors.
                SystemServices.getSensorManager().unregisterListener(wrapper, sensor);
            } catch (Exception ex) {
                ALLog.e("syssenorprd", ex);
            }
        }
    }

    @Override
    public void unregisterListener(AmapSensorEventListener listener) {
        if (sensorListenerMap.containsKey(listener)) {
            try {
                SystemServices.getSensorManager().unregisterListener(sensorListenerMap.get(listener));
            } catch (Exception ex) {
                ALLog.e("syssenorprd", ex);
            }
        }
    }

    @Override
    public boolean requestTriggerSensor(AmapTriggerEventListener listener, int sensorType) {
        try {
            TriggerListenerWrapper wrapper = getOrCreateTriggerListener(listener);
            Sensor sensor = getSensorByType(sensorType);
            // Android trigger sensors fire once and then disarm, so a caller must request again
            // after each onTrigger.
            return SystemServices.getSensorManager().requestTriggerSensor(wrapper, sensor);
        } catch (Exception ex) {
            ALLog.e("syssenorprd", ex);
        }
        return false;
    }

    @Override
    public boolean cancelTriggerSensor(AmapTriggerEventListener listener, int sensorType) {
        if (triggerListenerMap.containsKey(listener)) {
            try {
                TriggerListenerWrapper wrapper = triggerListenerMap.get(listener);
                Sensor sensor = getSensorByType(sensorType);
                // Returns false when the listener was never requested here or the call throws.
                return SystemServices.getSensorManager().cancelTriggerSensor(wrapper, sensor);
            } catch (Exception ex) {
                ALLog.e("syssenorprd", ex);
            }
        }
        return false;
    }

    @Override
    public AmapSensor getDefaultSensor(int type) {
        try {
            Sensor sensor = getSensorByType(type);
            if (sensor != null) {
                return toAmapSensor(sensor);
            }
        } catch (Throwable ex) {
            ALLog.e("syssenorprd", ex);
        }
        // Null when the device lacks the sensor or the lookup throws.
        return null;
    }

    @Override
    public float getOrientationFromAccAndMag(float[] acc, float[] mag) {
        float[] values = new float[3];
        float[] rotate = new float[9];
        // The inclination matrix is not needed, so null is passed; if acc and mag cannot produce a
        // rotation, rotate stays all zeros and the azimuth comes out 0.
        SensorManager.getRotationMatrix(rotate, null, acc, mag);
        SensorManager.getOrientation(rotate, values);
        // values[0] is the azimuth in radians from -π to π, so the result lies in -180 to 180
        // degrees; for example 1.5708 rad becomes about 90.
        float azimuth = (float) Math.toDegrees(values[0]);
        return azimuth;
    }

    @Override
    public boolean isPressureWithHighQuality() {
        // True only when both the manufacturer check and the helper's extension check pass.
        if (ManuUtil.isHuawei() && HuaweiPressureHelper.isHuaweiNaviExtend()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Forwards events to the caller's listener as plain values, hiding the Sensor object; events
     * without a sensor are dropped.
     */
    public class SensorListenerWrapper implements SensorEventListener {

        private AmapSensorEventListener listener;

        public SensorListenerWrapper(AmapSensorEventListener listener) {
            this.listener = listener;
        }

        public void onSensorChanged(SensorEvent event) {
            if (listener != null && event != null
                    && event.sensor != null) {
                listener.onSensorChanged(
                        event.sensor.getType(), event.accuracy, event.timestamp, event.values);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            if (listener != null && sensor != null) {
                listener.onAccuracyChanged(sensor.getType(), accuracy);
            }
        }
    }

    /**
     * Forwards one-shot trigger events the same way, dropping events without a sensor.
     */
    public class TriggerListenerWrapper extends TriggerEventListener {

        private AmapTriggerEventListener listener;

        public TriggerListenerWrapper(AmapTriggerEventListener listener) {
            this.listener = listener;
        }

        public void onTrigger(TriggerEvent event) {
            if (listener != null && event != null && event.sensor != null) {
                listener.onTrigger(event.sensor.getType(), event.timestamp, event.values);
            }
        }
    }
}
