/*
 * An iBeacon sighting, adding the beacon's uuid, major and minor numbers, transmit power and
 * estimated distance.
 */
package com.amap.location.support.bean.bluetooth;

public class AmapBluetoothIBeacon extends AmapBluetooth {

    private static final long serialVersionUID = 1L;

    public String uuid;
    public int major;
    public int minor;
    public int txPower;
    /** estimated distance in metres */
    public double distance;
}
