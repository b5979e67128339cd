package com.welbelio;

import com.amap.location.support.security.Base64;
import com.autonavi.aps.amapapi.security.Encrypt;

import java.nio.charset.StandardCharsets;

/**
 * Bytes to and from text: Base64 (no line breaks) and UTF-8; decrypt undoes the server's encryption.
 */
public final class ByteUtil {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, 2);
    }

    /** Undoes encode; an empty array for text that is not Base64. */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, 2);
        } catch (IllegalArgumentException e) {
            // Malformed text gives an empty array, not an exception, so check the length before
            // use.
            return new byte[0];
        }
    }

    public static byte[] toBytes(String text) {
        // Throws NullPointerException when text is null.
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** As Encrypt.decryptRsponse: null when the data does not decrypt. */
    public static byte[] decrypt(byte[] data) {
        return Encrypt.decryptRsponse(data);
    }
}
