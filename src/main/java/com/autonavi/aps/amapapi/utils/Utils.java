package com.autonavi.aps.amapapi.utils;

import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.location.support.util.GZipUtils;

import java.util.Locale;

/** Helpers of the client layer: gzip, clocks, distance and checks. */
public final class Utils {

    /** The gunzipped bytes, or null when they are not gzip. */
    public static byte[] ungz(byte[] data) {
        try {
            return GZipUtils.decompress(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** Milliseconds since boot. */
    public static long getTimeBoot() {
        return SystemClock.elapsedRealtime();
    }

    /** Wall-clock milliseconds. */
    public static long getTime() {
        return System.currentTimeMillis();
    }

    /** Metres between two locations. */
    public static float dist(AMapLocation a, AMapLocation b) {
        return a.distanceTo(b);
    }

    /** Whether the location has a usable position (not null, in range, not NaN). */
    public static boolean locCorrect(AMapLocation loc) {
        if (loc == null) {
            return false;
        }
        double lon = loc.getLongitude();
        double lat = loc.getLatitude();
        return !Double.isNaN(lat) && !Double.isNaN(lon) && lon <= 180 && lon >= -180 && lat <= 90 && lat >= -90;
    }

    /** The detail text of an error code: "success", else its number as "#CC01". */
    public static String getLocDetail(int errorCode) {
        return errorCode == 0 ? "success" : String.format(Locale.US, "#%02d01", errorCode);
    }

    /** The value rounded to two decimals. */
    public static double formatFloatKeep2Point(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
