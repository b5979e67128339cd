package com.amap.location.location.util;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Wraps a sample's gzipped bytes with the package that collected it:
 * a 2-byte big-endian length, the package name in UTF-8, then the bytes.
 */
public class PayloadEncoder {
    public static byte[] encode(String packageName, byte[] data) {
        if (data == null) {
            return null;
        }
        // A null package name is written with length 0. Example: "a.b" with 100 data bytes gives
        // 105 bytes: 00 03, "a.b", then the data.
        byte[] pkg = (packageName == null ? "" : packageName).getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(2 + pkg.length + data.length).putShort((short) pkg.length).put(pkg).put(data).array();
    }
}
