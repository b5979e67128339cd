package com.amap.location.collection.sample;

import java.nio.ByteBuffer;

/**
 * One collected sample: its type (0 fingerprint, 1 track), the FlatBuffers bytes it was built as,
 * and the payload that is stored and sent: those bytes gzipped and wrapped by PayloadEncoder.
 */
public class CollectSample {
    private final int type;
    private final byte[] rawData;
    private byte[] payload;

    /**
     * data is null when a sample is rebuilt from a stored payload. getData then returns the
     * payload set afterwards.
     */
    public CollectSample(int type, byte[] data) {
        this.type = type;
        this.rawData = data;
    }

    public int getType() {
        return type;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * The bytes that go into an upload record: the payload once it is set, else the raw bytes.
     */
    public byte[] getData() {
        return payload != null ? payload : rawData;
    }

    /**
     * The sample as one record, as it is stored and attached to a network location request: a type
     * byte, the 4-byte big-endian length of the data, then the data.
     */
    public byte[] getBytes() {
        byte[] data = getData();
        // Example: type 1 with 300 data bytes gives 305 bytes: 01, then 00 00 01 2C, then the
        // data. Only the low 8 bits of type are kept.
        return ByteBuffer.allocate(5 + data.length).put((byte) type).putInt(data.length).put(data).array();
    }
}
