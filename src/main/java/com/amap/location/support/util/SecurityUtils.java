package com.amap.location.support.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reversible codecs for values the library stores itself (ids in preferences, lines of its own
 * files) and for fence text: the same code writes and reads them. The output is one line of Base64.
 */
public class SecurityUtils {

    /**
     * mask XORs with this repeating key, so masking twice gives the input back. Changing it makes
     * every stored value unreadable.
     */
    private static final byte[] KEY = "amap.location.support".getBytes(StandardCharsets.UTF_8);

    /** Masked and Base64-encoded; null stays null. */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return Base64.getEncoder().encodeToString(mask(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Undoes {@link #encode}; null stays null, bad input throws IllegalArgumentException. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        // The basic decoder rejects line breaks and spaces. Bytes that are not UTF-8 come out
        // replaced, not as an error.
        return new String(mask(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** Base64 of the UTF-8 text, for one line of a file. */
    public static String simpleTextEncode(String text) {
        // text must not be null.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Undoes {@link #simpleTextEncode}; null when the line is not such an encoding. */
    public static String simpleTextDecode(String text) {
        try {
            // trim drops a line's trailing newline. A null line also ends in the catch and gives
            // null.
            return new String(Base64.getDecoder().decode(text.trim()), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Changes data in place and returns the same array.
     */
    private static byte[] mask(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY[i % KEY.length];
        }
        return data;
    }
}
