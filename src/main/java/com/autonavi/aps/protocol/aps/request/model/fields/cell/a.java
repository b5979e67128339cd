/*
 * Holds one CDMA cell's values, each set by a one-letter setter in field order. The one exception
 * is signal, which a(byte) sets.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * A CDMA cell read through the old telephony API.
 */
public class a {
    public int mcc;
    public int sid;
    public int nid;
    public int bid;
    public int lon;
    public int lat;
    /**
     * A byte, so the signal must lie within -128 to 127.
     */
    public byte signal;
    public int age;

    public void a(int v) { mcc = v; }
    public void b(int v) { sid = v; }
    public void c(int v) { nid = v; }
    public void d(int v) { bid = v; }
    public void e(int v) { lon = v; }
    public void f(int v) { lat = v; }
    public void a(byte v) { signal = v; }
    public void g(int v) { age = v; }
}
