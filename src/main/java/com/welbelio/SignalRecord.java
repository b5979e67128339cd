/*
 * A plain record of public fields: wifi, cell and gps data together with a timestamp, signal
 * strength and network identifiers.
 */
package com.welbelio;

public class SignalRecord {
    public WifiRecord wifiInfo;
    public BytesProcessor cellInfo;
    public long timestamp;
    public int signalLevel;
    public String ssid;
    public String bssid;
    public String type;
    public CipherChainStep gpsInfo;
    public int rssi;
}
