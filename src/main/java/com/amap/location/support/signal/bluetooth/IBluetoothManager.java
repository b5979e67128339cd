/*
 * Registers bluetooth listeners, each tied to an AmapLooper, starts and stops scans by type code,
 * answers permission, state and bonded-device queries, and offers snapshot reads that take a
 * timeout. Because stopScan does nothing while listeners remain, a caller removes its listener
 * before stopping the scan.
 */
package com.amap.location.support.signal.bluetooth;

import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

public interface IBluetoothManager {
    /**
     * 传入的监听者需要自行停止
     */
    boolean addBluetoothChangedListener(AmapBluetoothListener listener, AmapLooper worker);
    boolean removeBluetoothChangedListener(AmapBluetoothListener listener);

    /**
     * 如果已经开启，则什么都不做，否则开启相应扫描
     * @param type CLASSIC_BLUETOOTH_TYPE或者 BLE_BLUETOOTH_TYPE
     */
    boolean startScan(int type);
    /**
     * 如果没有监听者就会停止扫描，否则什么都不做
     * @param type CLASSIC_BLUETOOTH_TYPE或者 BLE_BLUETOOTH_TYPE
     */
    boolean stopScan(int type);

    boolean hasBluetoothPermission();

    boolean isBluetoothEnable();

    boolean isBluetoothOn();

    List<AmapBluetooth> getBondBluetooth();

    boolean isSupportBle();


    boolean requestIBeaconUpdate(AmapIBeaconListener listener, AmapLooper worker);

    boolean removeIBeaconUpdate(AmapIBeaconListener listener);
    /**
     * Both snapshot reads return the list directly rather than through a listener, and each takes
     * a timeOut value.
     */
    List<AmapBluetooth> getIBeaconNow(int timeOut);

    List<AmapBluetooth> getClassicBluetoothNow(int timeOut);
}
