package com.autonavi.aps.protocol.aps.request.model.fields.context;

/**
 * Server context bytes handed back from the previous reply.
 */
public class b {
    /**
     * Null until a is called; the array is held as given, not copied.
     */
    public byte[] bytes;

    public void a(byte[] v) { bytes = v; }
}
