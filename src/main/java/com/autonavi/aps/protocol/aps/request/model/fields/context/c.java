package com.autonavi.aps.protocol.aps.request.model.fields.context;

/**
 * Client parameters ("k1:v1|k2:v2") for the server.
 */
public class c {
    /**
     * Null until a is called; the array is held as given, not copied.
     */
    public byte[] bytes;

    public void a(byte[] v) { bytes = v; }
}
