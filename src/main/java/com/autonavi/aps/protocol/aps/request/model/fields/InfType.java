package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * Coarse type of the device's data network.
 */
public class InfType {
    public byte value;

    /**
     * Any byte is accepted without a check; each call builds a new instance.
     */
    public static InfType fromByte(byte value) {
        InfType type = new InfType();
        type.value = value;
        return type;
    }
}
