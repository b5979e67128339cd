package com.autonavi.aps.amapapi.utils;

import com.amap.location.support.util.GZipUtils;

/** Helpers of the client layer. */
public final class Utils {

    /** The gunzipped bytes, or null when they are not gzip. */
    public static byte[] ungz(byte[] data) {
        try {
            return GZipUtils.decompress(data);
        } catch (Exception e) {
            return null;
        }
    }
}
