package com.amap.location.signal.e;

import com.amap.location.support.AmapContext;
import com.amap.location.support.signal.ISignalProvider;
import com.amap.location.support.signal.wifi.IWifiManager;

/**
 * Hands out the Wi-Fi provider that the installed ISignalProvider creates: one instance per
 * provider, made on first use.
 */
public class WifiService {

    private static ISignalProvider provider;
    private static IWifiManager instance;

    public static synchronized IWifiManager getInstance() {
        ISignalProvider current = AmapContext.getSignalProvider();
        // The provider is compared by identity; once AmapContext returns another provider, the
        // next call makes a new Wi-Fi instance.
        if (instance == null || provider != current) {
            provider = current;
            instance = current.createWifiProvider();
        }
        return instance;
    }
}
