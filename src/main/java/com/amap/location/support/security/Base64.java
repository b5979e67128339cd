package com.amap.location.support.security;

/**
 * Base64 with Android's flags (0 = DEFAULT, 2 = NO_WRAP); android.util.Base64 does the work.
 */
public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    /**
     * Bad input throws IllegalArgumentException, as android.util.Base64 does.
     */
    public static byte[] decode(String str, int flags) {
        return android.util.Base64.decode(str, flags);
    }
}
