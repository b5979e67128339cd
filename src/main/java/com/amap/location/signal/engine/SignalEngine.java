package com.amap.location.signal.engine;

import com.amap.location.support.AmapContext;
import com.amap.location.support.signal.ISignalProvider;
import com.amap.location.support.signal.gnss.IGnssManager;

/**
 * Hands out the GNSS provider that the installed ISignalProvider creates: one instance per
 * provider, made on first use.
 */
public class SignalEngine {

    private static ISignalProvider provider;
    private static IGnssManager instance;

    public static synchronized IGnssManager getInstance() {
        ISignalProvider current = AmapContext.getSignalProvider();
        // The provider is compared by identity; once AmapContext returns another provider, the
        // next call makes a new GNSS instance.
        if (instance == null || provider != current) {
            provider = current;
            instance = current.createGnssProvider();
        }
        return instance;
    }
}
