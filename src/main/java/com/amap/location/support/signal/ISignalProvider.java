/*
 * Factory of the six system signal sources the library reads: Wi-Fi, cell (telephony), GNSS, phone
 * status, sensors and Bluetooth, each returned by its own create method as that source's manager
 * interface.
 */
package com.amap.location.support.signal;

import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.signal.cell.ITelephonyManager;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.signal.sensor.ISensorManager;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.wifi.IWifiManager;

/**
 * Creates the system signal sources (registered in AmapContext).
 */
public interface ISignalProvider {

    IWifiManager createWifiProvider();

    ITelephonyManager createTelephonyProvider();

    IGnssManager createGnssProvider();

    IPhoneStatManager createPhoneStatProvider();

    ISensorManager createSensorProvider();

    IBluetoothManager createBluetoothProvider();
}
