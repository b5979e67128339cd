/*
 * Gives lazy, shared access to six signal sources: Wi-Fi, telephony, GNSS, phone state, sensors
 * and Bluetooth. Each getter creates its implementation on first use, with double-checked locking
 * on this object. Each field is therefore built once even under concurrent calls, and later calls
 * return it without locking. retryStart goes through the getters, so it also builds any source not
 * yet created, then calls onListenChanged on five of them, leaving out the sensor manager.
 */
package com.amap.location.signal;

import com.amap.location.signal.bluetooth.BluetoothManager;
import com.amap.location.signal.cell.CellManager;
import com.amap.location.signal.gnss.GnssManagerImpl;
import com.amap.location.signal.f.SensorManagerImpl;
import com.amap.location.signal.phonestat.PhoneStatDispatcher;
import com.amap.location.signal.g.WifiManagerImpl;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.ISignalManager;
import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.signal.cell.ITelephonyManager;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.signal.sensor.ISensorManager;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.wifi.IWifiManager;

public class SignalManagerImpl implements ISignalManager {

    /**
     * volatile is needed by the double-checked locking below; without it, another thread could see
     * the reference before the constructed object is fully visible.
     */
    private volatile IWifiManager wifiManager;
    private volatile ITelephonyManager telephonyManager;
    private volatile IGnssManager gnssManager;
    private volatile IPhoneStatManager phoneStatManager;
    private volatile ISensorManager sensorManager;
    private volatile IBluetoothManager bluetoothManager;

    /**
     * The looper is ignored; every manager here is constructed without one.
     */
    @Override
    public void setWorkLooper(AmapLooper looper) {
    }

    @Override
    public IWifiManager getWifi() {
        // The outer check keeps the common path lock-free. The second check inside the lock stops
        // two threads that both saw null from building two managers.
        if (wifiManager == null) {
            synchronized (this) {
                if (wifiManager == null) {
                    wifiManager = new WifiManagerImpl();
                }
            }
        }
        return wifiManager;
    }

    @Override
    public ITelephonyManager getTelephony() {
        if (telephonyManager == null) {
            synchronized (this) {
                if (telephonyManager == null) {
                    telephonyManager = new CellManager();
                }
            }
        }
        return telephonyManager;
    }

    @Override
    public IGnssManager getGnss() {
        if (gnssManager == null) {
            synchronized (this) {
                if (gnssManager == null) {
                    gnssManager = new GnssManagerImpl();
                }
            }
        }
        return gnssManager;
    }

    @Override
    public IPhoneStatManager getPhoneStat() {
        if (phoneStatManager == null) {
            synchronized (this) {
                if (phoneStatManager == null) {
                    phoneStatManager = new PhoneStatDispatcher();
                }
            }
        }
        return phoneStatManager;
    }

    @Override
    public ISensorManager getSensor() {
        if (sensorManager == null) {
            synchronized (this) {
                if (sensorManager == null) {
                    sensorManager = new SensorManagerImpl();
                }
            }
        }
        return sensorManager;
    }

    @Override
    public IBluetoothManager getBluetooth() {
        if (bluetoothManager == null) {
            synchronized (this) {
                if (bluetoothManager == null) {
                    bluetoothManager = new BluetoothManager();
                }
            }
        }
        return bluetoothManager;
    }

    @Override
    public void retryStart() {
        ALLog.i("sigmgr", "retry start");

        ((Dispatcher)getWifi()).onListenChanged();
        ((Dispatcher)getTelephony()).onListenChanged();
        getGnss().onListenChanged();
        ((Dispatcher)getPhoneStat()).onListenChanged();
        ((Dispatcher)getBluetooth()).onListenChanged();
    }
}
