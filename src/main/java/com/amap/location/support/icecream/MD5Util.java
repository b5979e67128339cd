/*
 * Computes an MD5 digest of a UTF-8 string or a byte array as 32 uppercase hex characters,
 * returning "" only if the MD5 algorithm is unavailable.
 */
package com.amap.location.support.icecream;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String MD5(String key) {
        MessageDigest cipher = null;
        try {
            cipher = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            // ignore
        }
        if (cipher == null) {
            return "";
        }
        // key must be non-null. Each byte is formatted with "%02X", which prints a negative byte
        // as its unsigned value, e.g. (byte) -1 becomes "FF", so each byte yields exactly two
        // digits.
        byte[] bytes = cipher.digest(key.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            byte tb = bytes[i];
            sb.append(String.format("%02X", tb));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * Same digest and formatting as the string overload, applied to the raw bytes; content must be
     * non-null.
     */
    public static String MD5(byte[] content) {
        MessageDigest cipher = null;
        try {
            cipher = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            // ignore
        }
        if (cipher == null) {
            return "";
        }
        byte[] bytes = cipher.digest(content);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            byte tb = bytes[i];
            sb.append(String.format("%02X", tb));
        }
        return sb.toString().toUpperCase();
    }
}
