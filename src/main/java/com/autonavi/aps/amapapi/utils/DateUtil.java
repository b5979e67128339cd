package com.autonavi.aps.amapapi.utils;

/** GPS time correction. */
public class DateUtil {
    /** The GPS week counter's span: 1024 weeks. */
    private static final long WEEK_ROLLOVER_MS = 1024L * 7 * 24 * 3600 * 1000;
    private static final long YEAR_MS = 365L * 24 * 3600 * 1000;

    /**
     * A GPS time more than offsetYear years behind the local time is taken for a week-counter
     * rollover and moved forward by 1024 weeks, as often as it takes; any other time is kept.
     */
    public static long getCorrectedGpsTime(long gpsTime, long localTime, int offsetYear) {
        long corrected = gpsTime;
        // A time of 0 or less is returned as it is. Example: 1024 weeks is about 19.6 years, so
        // one step usually brings a rolled-over time within the two-year limit.
        while (gpsTime > 0 && localTime - corrected > offsetYear * YEAR_MS) {
            corrected += WEEK_ROLLOVER_MS;
        }
        return corrected;
    }
}
