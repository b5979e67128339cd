package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Result type of a location ("5" Wi-Fi, "6" cell, "100" not a network location).
 */
public class Retype {
    public String value;

    /**
     * Wraps the string without checking it, so any text or null is accepted.
     */
    public static Retype fromString(String value) {
        Retype retype = new Retype();
        retype.value = value;
        return retype;
    }
}
