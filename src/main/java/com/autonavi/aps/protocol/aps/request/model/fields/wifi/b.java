/*
 * Describes the current Wi-Fi link; each a overload sets the field of its parameter type, so an
 * int argument sets age rather than rssi or standard.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.wifi;

/**
 * The connected Wi-Fi.
 */
public class b {
    public a mac;
    public byte rssi;
    public String ssid;
    public int age;
    public boolean metered;
    public short standard;

    public void a(a v) { mac = v; }
    public void a(byte v) { rssi = v; }
    public void a(String v) { ssid = v; }
    public void a(int v) { age = v; }
    public void a(boolean v) { metered = v; }
    public void a(short v) { standard = v; }
}
