/*
 * Bluetooth listener that also supplies an interval, registered through
 * IBluetoothManager.requestIBeaconUpdate.
 */
package com.amap.location.support.signal.bluetooth;

public interface AmapIBeaconListener extends AmapBluetoothListener {

    long getInterval();
}
