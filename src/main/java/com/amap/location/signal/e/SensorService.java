package com.amap.location.signal.e;

import com.amap.location.support.AmapContext;
import com.amap.location.support.signal.ISignalProvider;
import com.amap.location.support.signal.sensor.ISensorManager;

/**
 * Hands out the sensor provider that the installed ISignalProvider creates: one instance per
 * provider, made on first use.
 */
public class SensorService {

    private static ISignalProvider provider;
    private static ISensorManager instance;

    public static synchronized ISensorManager getInstance() {
        ISignalProvider current = AmapContext.getSignalProvider();
        // The provider is compared by identity; once AmapContext returns another provider, the
        // next call makes a new sensor instance.
        if (instance == null || provider != current) {
            provider = current;
            instance = current.createSensorProvider();
        }
        return instance;
    }
}
