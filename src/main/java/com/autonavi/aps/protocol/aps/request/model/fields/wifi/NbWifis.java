/*
 * Collects access-point entries in the order add receives them, with no duplicate or null check;
 * macsAge is set on its own and applies to the list as a whole.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.wifi;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned Wi-Fi access points, with the age of the whole scan in seconds.
 */
public class NbWifis {
    public List<a> items = new ArrayList<>();
    public int macsAge;

    public void add(a item) { items.add(item); }
    public void setMacsAge(int v) { macsAge = v; }

    public static class a {
        public com.autonavi.aps.protocol.aps.request.model.fields.wifi.a mac;
        public int age;
        public short frequency;
        public byte rssi;
        public String ssid;

        public void a(com.autonavi.aps.protocol.aps.request.model.fields.wifi.a v) { mac = v; }
        /**
         * Overloads pick the field by argument type: an int sets age, so rssi and frequency need
         * byte and short arguments.
         */
        public void a(int v) { age = v; }
        public void a(short v) { frequency = v; }
        public void a(byte v) { rssi = v; }
        public void a(String v) { ssid = v; }
    }
}
