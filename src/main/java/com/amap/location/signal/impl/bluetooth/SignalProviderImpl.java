/*
 * Factory that hands out one implementation for each kind of signal source: Wi-Fi, telephony,
 * GNSS, phone state, sensors and Bluetooth. Every call builds a new instance and nothing is
 * cached.
 */
package com.amap.location.signal.impl.bluetooth;

import com.amap.location.support.signal.ISignalProvider;
import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.signal.cell.ITelephonyManager;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.signal.sensor.ISensorManager;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.wifi.IWifiManager;

public class SignalProviderImpl implements ISignalProvider {
    @Override
    public IWifiManager createWifiProvider() {
        return new SystemWifiManager();
    }

    @Override
    public ITelephonyManager createTelephonyProvider() {
        return new CellTelephonyManager();
    }

    @Override
    public IGnssManager createGnssProvider() {
        return new SystemGnssManager();
    }

    @Override
    public IPhoneStatManager createPhoneStatProvider() {
        // A new instance per call means each one keeps its own receiver, observer and listener.
        return new PhoneStatManagerImpl();
    }

    @Override
    public ISensorManager createSensorProvider() {
        return new SensorManagerImpl();
    }

    @Override
    public IBluetoothManager createBluetoothProvider() {
        return new BluetoothManagerImpl();
    }
}
