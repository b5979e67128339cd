package com.autonavi.aps.amapapi.utils;

/** Settings of the GPS-time check: on, and a GPS time more than two years off is corrected. */
public class AuthUtil {
    /**
     * Private with no setter, so the check stays on with a two-year limit.
     */
    private static boolean needCheckGpsTime = true;
    private static int checkGPSTimeOffsetYear = 2;

    public static boolean isNeedCheckGpsTime() {
        return needCheckGpsTime;
    }

    public static int getCheckGPSTimeOffsetYear() {
        return checkGPSTimeOffsetYear;
    }
}
