package com.amap.location.signal.engine;

import com.amap.location.support.AmapContext;
import com.amap.location.support.signal.ISignalProvider;
import com.amap.location.support.signal.status.IPhoneStatManager;

/**
 * Hands out the phone-status provider that the installed ISignalProvider creates: one instance per
 * provider, made on first use.
 */
public class PhoneStatEngine {

    private static ISignalProvider provider;
    private static IPhoneStatManager instance;

    public static synchronized IPhoneStatManager getInstance() {
        ISignalProvider current = AmapContext.getSignalProvider();
        // The provider is compared by identity; once AmapContext returns another provider, the
        // next call makes a new phone-status instance.
        if (instance == null || provider != current) {
            provider = current;
            instance = current.createPhoneStatProvider();
        }
        return instance;
    }
}
