/*
 * Single entry point that hands out one manager per signal source (wifi, cell, GNSS, phone status,
 * sensors, bluetooth) plus a restart hook.
 */
package com.amap.location.support.signal;

import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.signal.cell.ITelephonyManager;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.signal.sensor.ISensorManager;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.wifi.IWifiManager;

public interface ISignalManager {
    public IWifiManager getWifi();
    public ITelephonyManager getTelephony();
    public IGnssManager getGnss();
    public IPhoneStatManager getPhoneStat();
    public ISensorManager getSensor();
    public IBluetoothManager getBluetooth();

    public void retryStart();
    /**
     * Deprecated; the bluetooth and cell managers instead take an AmapLooper with each listener
     * registration.
     */
    @Deprecated
    public void setWorkLooper(AmapLooper looper);
}
