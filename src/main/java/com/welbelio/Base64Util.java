package com.welbelio;

import com.amap.location.support.security.Base64;

/**
 * The library's Base64, without line breaks.
 */
public final class Base64Util {

    public static String encode(byte[] data) {
        // Flag 2 is the same one ByteUtil.encode passes.
        return Base64.encodeToString(data, 2);
    }
}
