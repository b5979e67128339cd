/*
 * Callback receiving bluetooth lists tagged with a type code, plus getBluetoothType reporting the
 * code this listener is for.
 */
package com.amap.location.support.signal.bluetooth;

import com.amap.location.support.bean.bluetooth.AmapBluetooth;

import java.util.List;

public interface AmapBluetoothListener {

    /**
     * Codes 1 and 2 are the values IBluetoothManager.startScan and stopScan accept.
     */
    int CLASSIC_BLUETOOTH_TYPE = 1;
    int BLE_BLUETOOTH_TYPE = 2;

    void onBluetoothChanged(int type, List<AmapBluetooth> amapBluetoothList);
    int getBluetoothType();
}
