package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * Mock-location diagnosis of the last GNSS fix.
 */
public class GpsMocking {
    public byte value;

    /**
     * Any byte is accepted without a check; each call builds a new instance.
     */
    public static GpsMocking fromByte(byte value) {
        GpsMocking mocking = new GpsMocking();
        mocking.value = value;
        return mocking;
    }
}
