/*
 * Receives sensor callbacks as a process-wide singleton and derives three values from them: a
 * whole-degree heading, an altitude from air pressure and an averaged linear-acceleration
 * magnitude. Every callback is then forwarded to each registered delegate. Gyroscope, magnetic,
 * orientation and temperature callbacks keep no state and only forward.
 */
package com.welbelio;

import android.hardware.SensorManager;

import com.amap.api.location.ISensorListenerDelegate;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.autonavi.aps.amapapi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SensorDataManager implements ISensorListener {

    private static volatile SensorDataManager instance;
    /**
     * Duplicates are kept out by addListener, and null entries are skipped on every dispatch.
     */
    private List<ISensorListenerDelegate> listeners = new ArrayList<>();

    /**
     * The volatile field plus the second null check inside the lock make concurrent first calls
     * share one instance.
     */
    public static SensorDataManager getInstance() {
        if (instance == null) {
            synchronized (SensorDataManager.class) {
                if (instance == null) {
                    instance = new SensorDataManager();
                }
            }
        }
        return instance;
    }

    public double altitude = 0;
    /**
     * Standard sea-level pressure in hPa, so altitude is relative to that rather than to a local
     * reference.
     */
    private float referencePressure = 1013.25f;
    private float heading = 0;

    private SensorDataManager() {

    }
    public float getHeading() {
        return heading;
    }


    double a_x = 0;
    double a_y = 0;
    double a_z = 0;
    double acc = 0;
    /**
     * Per-axis gravity estimate kept by a low-pass filter across calls.
     */
    double[] g = new double[3];
    //累加值，每 30 次求一次平均
    volatile double avg_acc = 0;
    /**
     * time holds the wall-clock ms of the last sample counted into the average, and count holds
     * how many samples the current window has.
     */
    long time = 0;
    long count = 0;

    /**
     * Stays 0 until the first window of 30 gated samples completes, then changes once per window,
     * which takes at least about 3 seconds.
     */
    public double getAverageAcceleration() {
        return acc;
    }


    @Override
    public void onSetAccelerometer(long timestamp, int accuracy, float x, float y, float z, float bx, float by, float bz) {

        // With alpha 0.2, g moves a fifth of the way toward each new reading. For a steady z of
        // 9.81, the first call gives g[2] = 1.962 and a_z = 7.848, and a_z then decays toward 0,
        // so a_x, a_y and a_z hold acceleration with gravity removed.
        final float alpha = 1 - 0.8f;

        // Inputs are treated as multiples of g and converted to m/s², and these scaled values are
        // also what the delegates receive.
        x = x * SensorManager.GRAVITY_EARTH;
        y = y * SensorManager.GRAVITY_EARTH;
        z = z * SensorManager.GRAVITY_EARTH;

        g[0] = 0.8f * g[0] + alpha * x;
        g[1] = 0.8f * g[1] + alpha * y;
        g[2] = 0.8f * g[2] + alpha * z;

        a_x = x - g[0];
        a_y = y - g[1];
        a_z = z - g[2];

        long t = System.currentTimeMillis();
        // Calls less than 100 ms apart still update the filter but add nothing to the average.
        if(t - time >= 100){
            double a = Math.sqrt(a_x * a_x + a_y * a_y + a_z * a_z);
            count ++;
            time = t;
            avg_acc += a;
            // For example, 30 samples of 0.5 sum to 15, giving acc = 0.5, and the window then
            // restarts from zero.
            if(count >= 30){
                acc = avg_acc / count;
                avg_acc = 0;
                count = 0;
            }
        }
        if (!listeners.isEmpty()) {
            for (ISensorListenerDelegate listener : listeners) {
                if (listener != null) {
                    listener.onSetAccelerometer(timestamp, accuracy, x, y, z, bx, by, bz);
                }
            }
        }
    }

    @Override
    public void onSetGyroscope(long timestamp, int accuracy, float x, float y, float z, float bx, float by, float bz) {
        if (!listeners.isEmpty()) {
            for (ISensorListenerDelegate listener : listeners) {
                if (listener != null) {
                    listener.onSetGyroscope(timestamp, accuracy, x, y, z, bx, by, bz);
                }
            }
        }
    }

    @Override
    public void onSetMagnetic(long timestamp, int accuracy, float x, float y, float z, float bx, float by, float bz) {
        if (!listeners.isEmpty()) {
            for (ISensorListenerDelegate listener : listeners) {
                if (listener != null) {
                    listener.onSetMagnetic(timestamp, accuracy, x, y, z, bx, by, bz);
                }
            }
        }
    }

    @Override
    public void onSetOrientation(long timestamp, int accuracy, float x, float y, float z) {
        if (!listeners.isEmpty()) {
            for (ISensorListenerDelegate listener : listeners) {
                if (listener != null) {
                    listener.onSetOrientation(timestamp, accuracy, x, y, z);
                }
            }
        }
    }

    @Override
    public void onSetHeading(long timestamp, int accuracy, float heading) {

        // -30.4 becomes 329 and 45.7 becomes 45, while exactly 0 becomes 360; delegates receive
        // the raw parameter, not this normalized field.
        if(heading > 0)
            this.heading = (float) Math.floor(heading);
        else
            this.heading = (float) Math.floor(360 + heading);

        if (!listeners.isEmpty()) {
            for (ISensorListenerDelegate listener : listeners) {
                if (listener != null) {
                    listener.onSetHeading(timestamp, accuracy, heading);
                }
            }
        }
    }

    @Override
    public void onSetPressure(long timestamp, int accuracy, float pressure) {
        // Altitude comes from the standard-atmosphere formula in SensorManager.getAltitude and is
        // then passed through Utils.formatFloatKeep2Point.
        altitude = Utils.formatFloatKeep2Point(SensorManager.getAltitude(referencePressure, pressure));

        if (!listeners.isEmpty()) {
            for (ISensorListenerDelegate listener : listeners) {
                if (listener != null) {
                    listener.onSetPressure(timestamp, accuracy, pressure);
                }
            }
        }
    }

    @Override
    public void onSetTemperature(long timestamp, int accuracy, float temperature) {
        if (!listeners.isEmpty()) {
            for (ISensorListenerDelegate listener : listeners) {
                if (listener != null) {
                    listener.onSetTemperature(timestamp, accuracy, temperature);
                }
            }
        }
    }

    /**
     * Equal delegates are added once, and removeListener does nothing for one that is absent.
     */
    public void addListener(ISensorListenerDelegate listenerDelegate) {
        if (!listeners.contains(listenerDelegate)) {
            listeners.add(listenerDelegate);
        }
    }


    public void removeListener(ISensorListenerDelegate listenerDelegate) {
        listeners.remove(listenerDelegate);
    }
}
