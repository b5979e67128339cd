package com.welbelio;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Text forms of the client layer: the stored form of SdkConfig's fields (encode/decode, hex of the UTF-8 bytes),
 * strings as bytes, and the signed form of a query.
 */
public final class EncodingUtil {

    /** Read by ZipCompressor; nothing sets it. */
    public static int flag;

    /**
     * Two lowercase hex digits per UTF-8 byte, so "é" (bytes c3 a9) becomes "c3a9"; null stays
     * null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : toBytes(text)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Undoes encode; "" for text that is not of its form. */
    public static String decode(String text) {
        // An odd length can't be whole bytes, so it is not of encode's form.
        if (text == null || text.length() % 2 != 0) {
            return "";
        }
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit takes upper- or lowercase hex digits and gives -1 for any other
            // char, which the check below turns into "".
            int high = Character.digit(text.charAt(2 * i), 16);
            int low = Character.digit(text.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return "";
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Throws NullPointerException for null text.
     */
    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Bytes as a JSON-safe string: Base64 without line breaks. */
    public static String bytesToString(byte[] data) {
        return ByteUtil.encode(data);
    }

    /** A query in its signed form: the non-empty parameters sorted, joined by '&'. */
    public static String normalizeQuery(String query) {
        // Null or empty gives "". Empty parts, from "&&" or a leading or trailing '&', are
        // dropped.
        if (TextUtils.isEmpty(query)) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String part : query.split("&")) {
            if (part.length() > 0) {
                parts.add(part);
            }
        }
        // Sorts the whole "name=value" strings in String order, so "b=1&a=2" becomes "a=2&b=1".
        Collections.sort(parts);
        return TextUtils.join("&", parts);
    }
}
