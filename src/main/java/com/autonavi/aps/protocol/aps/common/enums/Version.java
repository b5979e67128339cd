package com.autonavi.aps.protocol.aps.common.enums;

/**
 * Protocol version of a request, as its text form ("5.5").
 */
public class Version {
    public String value;

    /**
     * The text is kept as given, with no check; null stays null.
     */
    public static Version fromString(String value) {
        Version version = new Version();
        version.value = value;
        return version;
    }
}
