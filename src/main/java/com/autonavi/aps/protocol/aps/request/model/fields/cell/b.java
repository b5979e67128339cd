package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * A GSM cell read through the old telephony API.
 */
public class b {
    public int mcc;
    public int mnc;
    public int lac;
    public int cid;
    public byte signal;
    public int age;

    /**
     * An int passed to a sets mcc, a byte one sets signal.
     */
    public void a(int v) { mcc = v; }
    public void b(int v) { mnc = v; }
    public void c(int v) { lac = v; }
    public void d(int v) { cid = v; }
    public void a(byte v) { signal = v; }
    public void e(int v) { age = v; }
}
