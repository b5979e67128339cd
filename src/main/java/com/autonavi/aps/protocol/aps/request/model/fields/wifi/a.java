/*
 * Wraps one MAC string; the no-argument constructor leaves it null until a(String) sets it.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.wifi;

/**
 * A MAC address ("aa:bb:cc:dd:ee:ff").
 */
public class a {
    public String mac;

    public a() {
    }

    public a(String mac) {
        this.mac = mac;
    }

    public void a(String v) { mac = v; }
}
