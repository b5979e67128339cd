package com.amap.location.signal.impl;

import com.amap.location.support.AmapContext;
import com.amap.location.support.signal.ISignalProvider;
import com.amap.location.support.signal.bluetooth.IBluetoothManager;

/**
 * Hands out the Bluetooth provider that the installed ISignalProvider creates: one instance per
 * provider, made on first use.
 */
public class BluetoothService {

    private static ISignalProvider provider;
    private static IBluetoothManager instance;

    public static synchronized IBluetoothManager getInstance() {
        ISignalProvider current = AmapContext.getSignalProvider();
        // The provider is compared by identity; once AmapContext returns another provider, the
        // next call makes a new Bluetooth instance.
        if (instance == null || provider != current) {
            provider = current;
            instance = current.createBluetoothProvider();
        }
        return instance;
    }
}
