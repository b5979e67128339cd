package com.amap.location.signal.e;

import com.amap.location.support.AmapContext;
import com.amap.location.support.signal.ISignalProvider;
import com.amap.location.support.signal.wifi.IWifiManager;

/**
 * Hands out the Wi-Fi provider that the installed ISignalProvider creates: one instance per
 * provider, made on first use.
 */
public class g {

    private static ISignalProvider provider;
    private static IWifiManager instance;

    public static synchronized IWifiManager a() {
        ISignalProvider current = AmapContext.getSignalProvider();
        if (instance == null || provider != current) {
            provider = current;
            instance = current.createWifiProvider();
        }
        return instance;
    }
}
