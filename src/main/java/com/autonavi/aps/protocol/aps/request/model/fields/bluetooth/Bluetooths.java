/*
 * Collects scanned beacons in insertion order. Each entry carries uuid, major and minor, an rssi
 * byte, an age, a name, a type, connection and device-type integers, and a MAC.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.bluetooth;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned iBeacons.
 */
public class Bluetooths {
    public List<a> items = new ArrayList<>();

    public void add(a item) { items.add(item); }

    public static class a {
        public String uuid;
        public int major;
        public int minor;
        /**
         * A byte, so the rssi must lie within -128 to 127.
         */
        public byte rssi;
        public int age;
        public String name;
        public int type;
        public int connected;
        public int mainDeviceType;
        public int subDeviceType;
        public com.autonavi.aps.protocol.aps.request.model.fields.wifi.a mac;

        public void a(String v) { uuid = v; }
        /**
         * The int setters run in field order: a major, b minor, c age, d type, e connected, f
         * mainDeviceType, g subDeviceType; a(String) sets uuid and b(String) name.
         */
        public void a(int v) { major = v; }
        public void b(int v) { minor = v; }
        public void a(byte v) { rssi = v; }
        public void c(int v) { age = v; }
        public void b(String v) { name = v; }
        public void d(int v) { type = v; }
        public void e(int v) { connected = v; }
        public void f(int v) { mainDeviceType = v; }
        public void g(int v) { subDeviceType = v; }
        public void a(com.autonavi.aps.protocol.aps.request.model.fields.wifi.a v) { mac = v; }
    }
}
