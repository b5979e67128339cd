package com.autonavi.aps.amapapi.utils;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

import com.amap.api.location.AMapLocation;
import com.amap.location.support.icecream.MD5Util;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.GZipUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

/** Helpers of the client layer: gzip, clocks, distance, checks and files. */
public final class Utils {

    /** The gunzipped bytes, or null when they are not gzip. */
    public static byte[] ungz(byte[] data) {
        try {
            // Any exception becomes null, so a caller can't tell bad input from a failure.
            return GZipUtils.decompress(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** Milliseconds since boot. */
    public static long getTimeBoot() {
        // Keeps counting in deep sleep and is not moved by clock changes, so intervals should use
        // it rather than getTime.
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
        // Bounds are inclusive: ±90 and ±180 pass, and so does 0,0.
        return !Double.isNaN(lat) && !Double.isNaN(lon) && lon <= 180 && lon >= -180 && lat <= 90 && lat >= -90;
    }

    /** The detail text of an error code: "success", else its number as "#CC01". */
    public static String getLocDetail(int errorCode) {
        // Example: 4 gives "#0401", 12 gives "#1201"; a negative code keeps its sign, -1 giving
        // "#-101".
        return errorCode == 0 ? "success" : String.format(Locale.US, "#%02d01", errorCode);
    }

    /** The value rounded to two decimals. */
    public static double formatFloatKeep2Point(double value) {
        // Example: 3.14159 gives 3.14; halves round up, so -0.125 gives -0.12.
        return Math.round(value * 100) / 100.0;
    }

    /** MD5 (hex) of the app's package name. */
    public static String getPackageNameMD5(Context context) {
        return MD5Util.MD5(context.getPackageName());
    }

    /** The file's lines; empty when it is missing. */
    public static List<String> readLines(File file) {
        return FileUtils.readLines(file);
    }

    public static void writeStringToFile(File file, String content, boolean append) {
        // FileUtils takes the content before the file.
        FileUtils.writeToFile(content, file, append);
    }

    /** Metres between {lat1, lon1, lat2, lon2}. */
    public static float dist(double[] points) {
        float[] result = new float[1];
        // points needs at least four entries, latitude before longitude in each pair.
        Location.distanceBetween(points[0], points[1], points[2], points[3], result);
        return result[0];
    }
}
