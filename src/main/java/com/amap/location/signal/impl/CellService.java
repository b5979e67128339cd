package com.amap.location.signal.impl;

import com.amap.location.support.AmapContext;
import com.amap.location.support.signal.ISignalProvider;
import com.amap.location.support.signal.cell.ITelephonyManager;

/**
 * Hands out the cell provider that the installed ISignalProvider creates: one instance per
 * provider, made on first use.
 */
public class CellService {

    private static ISignalProvider provider;
    private static ITelephonyManager instance;

    public static synchronized ITelephonyManager getInstance() {
        ISignalProvider current = AmapContext.getSignalProvider();
        // The provider is compared by identity; once AmapContext returns another provider, the
        // next call makes a new cell instance.
        if (instance == null || provider != current) {
            provider = current;
            instance = current.createTelephonyProvider();
        }
        return instance;
    }
}
