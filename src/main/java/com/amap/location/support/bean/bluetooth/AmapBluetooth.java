package com.amap.location.support.bean.bluetooth;

import java.io.Serializable;

/**
 * One Bluetooth device: classic (bonded or discovered); BLE and iBeacon extend it.
 */
public class AmapBluetooth implements Serializable {

    /**
     * Each subclass keeps its own serialVersionUID; changing one stops older serialized objects
     * from being read back.
     */
    private static final long serialVersionUID = 1L;

    public long mac;
    public int rssi;
    /** BluetoothDevice type; 10 for an iBeacon */
    public int type;
    public int mainDeviceType;
    public int subDeviceType;
    public String name;
    public boolean connected;
    public boolean bonded;
    /** elapsed-realtime ms of the sighting */
    public long systemTickTime;
    public long lastUpdateUtcMills;

    @Override
    public String toString() {
        // The device types and lastUpdateUtcMills are left out of the text.
        return getClass().getSimpleName() + "{mac=" + mac + ", rssi=" + rssi + ", type=" + type + ", name=" + name
                + ", connected=" + connected + ", bonded=" + bonded + ", systemTickTime=" + systemTickTime + "}";
    }
}
