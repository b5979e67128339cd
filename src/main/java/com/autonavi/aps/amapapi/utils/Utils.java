package com.autonavi.aps.amapapi.utils;

import android.content.Context;
import android.location.Location;

import com.amap.location.support.icecream.MD5Util;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.GZipUtils;

import java.io.File;
import java.util.List;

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

    /** MD5 (hex) of the app's package name. */
    public static String getPackageNameMD5(Context context) {
        return MD5Util.MD5(context.getPackageName());
    }

    /** The file's lines; empty when it is missing. */
    public static List<String> readLines(File file) {
        return FileUtils.readLines(file);
    }

    public static void writeStringToFile(File file, String content, boolean append) {
        FileUtils.writeToFile(content, file, append);
    }

    /** Metres between {lat1, lon1, lat2, lon2}. */
    public static float dist(double[] points) {
        float[] result = new float[1];
        Location.distanceBetween(points[0], points[1], points[2], points[3], result);
        return result[0];
    }
}
