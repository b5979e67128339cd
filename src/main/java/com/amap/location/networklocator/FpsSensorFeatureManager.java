/*
 * Caches the latest light and pressure readings, which arrive on a dedicated handler thread, and
 * copies them into an AmapFps snapshot along with two GNSS getCn0Count results. Callers must run
 * the steps in order: start() creates the thread, ready becomes true only once its looper is
 * prepared, registerSensors() attaches the listener, and stop() unregisters, quits the thread and
 * clears ready. fillFps reports a reading only if it arrived within the staleness window;
 * otherwise it reports zero.
 */
package com.amap.location.networklocator;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.sensor.AmapSensor;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;

public class FpsSensorFeatureManager {

    private static final String TAG = "FpsSensorFeatureManager";
    /**
     * Age limit in milliseconds of elapsed realtime: older sensor readings count as stale in
     * fillFps, and the same window is passed to getCn0Count.
     */
    private static final int FPS_SENSOR_OBSOLETE_TIME = 1500;//ms

    private static volatile FpsSensorFeatureManager instance;
    /**
     * Double-checked locking, where the volatile field lets threads that skip the lock still see a
     * fully built instance.
     */
    public static FpsSensorFeatureManager getInstance() {
        if(instance == null) {
            synchronized (FpsSensorFeatureManager.class) {
                if (instance == null) {
                    instance = new FpsSensorFeatureManager();
                }
            }
        }
        return instance;
    }

    private FpsSensorFeatureManager(){
    }

    private boolean listening = false;
    private AmapHandler handler;
    private AmapHandlerThread handlerThread;
    /**
     * Set on the handler thread when its looper is prepared and read from other threads, so it is
     * volatile; it gates registerSensors and unregisterSensors.
     */
    private volatile boolean ready = false;

    private float lightValue;
    private long lightTimestamp;

    private float pressureValue;
    private long pressureTimestamp;

    private boolean hasSensor(int type) {
        return AmapContext.getSignalManager().getSensor().getDefaultSensor(type) != null;
    }

    private void updateLightValue(float lightValue) {
        this.lightValue = lightValue;
        // Stamped on arrival with the same clock isFresh reads, not with the event's own
        // timestamp, so the two values can be compared.
        this.lightTimestamp = AmapContext.getPlatformStatus().getElapsedRealtime();
    }

    private void updatePressureValue(float pressureValue) {
        // Readings above 10000 are clamped, so 10500 is stored as 10000.
        if (pressureValue > 10000) {
            pressureValue = 10000;
        }
        this.pressureValue = pressureValue;
        this.pressureTimestamp = AmapContext.getPlatformStatus().getElapsedRealtime();
    }

    private boolean isFresh(long timestamp, int maxValidTime) {
        // A timestamp of zero means no reading has arrived yet, which is never fresh. For example,
        // with now at 5000 a stamp of 4000 gives a delta of 1000 and is fresh, while 3000 gives
        // 2000 and is stale.
        if (timestamp > 0) {
            long now = AmapContext.getPlatformStatus().getElapsedRealtime();
            long delta = Math.abs(now - timestamp);
            return delta <= maxValidTime;
        }
        return false;
    }

    // sensor type 5 is light, 6 is pressure
    private AmapSensorEventListener sensorListener = new AmapSensorEventListener() {
        @Override
        public void onSensorChanged(int type, int sensorAccuracy, long timestamp, float[] values) {
            switch (type) {
                case 5:
                    updateLightValue(values[0]);
                    break;
                case 6:
                    updatePressureValue(values[0]);
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(int type, int accuracy) {
        }
    };
    public void start() {
        if (ready) {
            return;
        }
        AmapSensor lightSensor = AmapContext.getSignalManager().getSensor()
                .getDefaultSensor(5);
        AmapSensor pressureSensor = AmapContext.getSignalManager().getSensor()
                .getDefaultSensor(6);
        // With neither sensor present no thread is made, and ready stays false, so registerSensors
        // does nothing.
        if (lightSensor == null && pressureSensor == null) {
            return;
        }

        // Guards repeated start calls made before the looper is ready, which would otherwise
        // create a second thread. Because ready is set asynchronously, a registerSensors call made
        // right after start may return early.
        if (handlerThread == null || handler == null) {
            handlerThread = AmapContext.getHandlerThreadManager().createHandlerThread("fpsSensor",
                    10,
                    new OnLooperPrepared() {
                        @Override
                        public void onAmapLooperPrepared(AmapLooper amapLooper) {
                            handler = AmapContext.getHandlerThreadManager().createHandler(amapLooper, null);
                            FpsSensorFeatureManager.this.ready = true;
                            ALLog.i(TAG, "fps sensor init");
                        }
                    });
            handlerThread.start();
        }
    }

    public boolean isListening() {
        return listening;
    }

    public void registerSensors() {
        if (!ready || listening) {
            return;
        }
        // Set before registering, so a failed or skipped registration still counts as listening,
        // and registerSensors won't try again until unregisterSensors runs.
        listening = true;
        try {
            if (LocationConstants.sensorEnabled) {
                if (hasSensor(5)) {
                    AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                            5, 3, 0, handler);
                }
                if (hasSensor(6)) {
                    AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                            6, 3, 0, handler);
                }
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }

    public void unregisterSensors() {
        if (!ready || !listening) {
            return;
        }
        listening = false;
        try {
            if (LocationConstants.sensorEnabled) {
                if (hasSensor(5)) {
                    AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener,
                            5);
                }
                if (hasSensor(6)) {
                    AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener,
                            6);
                }
            }
            if(handler != null){
                // A null token removes every pending callback and message on this handler.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }

    public void stop() {
        // Runs while ready is still true, since unregisterSensors returns early once ready is
        // false.
        unregisterSensors();
        try {
            if (handlerThread != null) {
                handlerThread.quitThread();
            }
            if (handler != null) {
                // Clearing handler makes the next start() build a new thread, because start checks
                // handler as well as handlerThread.
                handler = null;
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
        ready = false;
        ALLog.i(TAG, "fps sensor stop");
    }

    public void fillFps(AmapFps fps) {
        // Every field is zeroed first, so stale readings or a failed GNSS query report zero
        // instead of leftovers from an earlier fill.
        fps.pressureSensorValue = 0;
        fps.lightSensorValue = 0;
        fps.cn0Count[0] = 0;
        fps.cn0Count[1] = 0;

        if (isFresh(pressureTimestamp, FPS_SENSOR_OBSOLETE_TIME)) {
            fps.pressureSensorValue = pressureValue;
        }

        if (isFresh(lightTimestamp, FPS_SENSOR_OBSOLETE_TIME)) {
            fps.lightSensorValue = lightValue;
        }
        try {
            fps.cn0Count[0] = AmapContext.getSignalManager().getGnss().getCn0Count(
                    0, FPS_SENSOR_OBSOLETE_TIME);
            fps.cn0Count[1] = AmapContext.getSignalManager().getGnss().getCn0Count(
                    20, FPS_SENSOR_OBSOLETE_TIME);
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }

}
