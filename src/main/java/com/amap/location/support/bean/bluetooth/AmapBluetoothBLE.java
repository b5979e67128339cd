/*
 * A Bluetooth Low Energy sighting, adding transmit power and the raw scan record.
 */
package com.amap.location.support.bean.bluetooth;

public class AmapBluetoothBLE extends AmapBluetooth {

    private static final long serialVersionUID = 1L;

    public int txPower;
    /** raw scan record */
    public byte[] bytes;
}
