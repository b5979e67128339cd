package com.amap.location.offline2.util;

import com.amap.location.offline2.OfflineDebugConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.bean.cell.AmapCell;

import java.util.List;

/**
 * The conditions the offline downloader checks, and the offline server's URL.
 */
public class OfflineUtils {
    private static final String SP_MOBILE_DAY = "offline_mobile_day";
    private static final String SP_MOBILE_COUNT = "offline_mobile_count";
    private static final String SP_CLEAR_TIME = "offline_clear_time";

    private static long now() {
        return AmapContext.getPlatformStatus().getCurrentTimeMillis();
    }

    /**
     * The offline server: the test URL in test mode, else the host setting ("offline_url").
     */
    public static String url() {
        return OfflineDebugConfig.testMode ? OfflineDebugConfig.testUrl : "https://" + OfflineDebugConfig.testHost;
    }

    /**
     * A metered Wi-Fi (a hotspot) is not used for the Wi-Fi download.
     */
    public static boolean isWifiLimited() {
        return AmapContext.getSignalManager().getPhoneStat().isActiveNetworkMetered();
    }

    /**
     * Downloads on the mobile path today stay below max.
     */
    public static boolean withinCellLimit(int max) {
        return mobileDownloadsToday() < max;
    }

    public static void countMobileDownload() {
        int count = mobileDownloadsToday();
        // Day number counted in UTC at 86400000 ms per day, so the count resets at midnight UTC,
        // not at local midnight.
        GlobalStorageSync.putLong(SP_MOBILE_DAY, now() / 86400000L);
        GlobalStorageSync.putInt(SP_MOBILE_COUNT, count + 1);
    }

    private static int mobileDownloadsToday() {
        // A stored day other than today, or no day at all (-1), counts as 0 downloads.
        boolean today = GlobalStorageSync.getLong(SP_MOBILE_DAY, -1) == now() / 86400000L;
        return today ? GlobalStorageSync.getInt(SP_MOBILE_COUNT, 0) : 0;
    }

    /**
     * A serving cell's signal reaches minLevel (ASU).
     */
    public static boolean meetsSignalLevel(int minLevel) {
        List<AmapCell> cells = AmapContext.getSignalManager().getTelephony().getCellList();
        if (cells != null) {
            for (AmapCell cell : cells) {
                // Only a serving cell (main) counts. Neighbour cells never meet the check.
                if (cell != null && cell.main && cell.asuLevel >= minLevel) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cache was last cleared at least timeout milliseconds ago.
     */
    public static boolean isExpired(long timeout) {
        // With no recorded clear, the default of 0 makes any timeout up to the current time count
        // as expired.
        return now() - GlobalStorageSync.getLong(SP_CLEAR_TIME, 0) >= timeout;
    }

    public static void setCacheCleared() {
        GlobalStorageSync.putLong(SP_CLEAR_TIME, now());
    }

    /**
     * Uploads need a network.
     */
    public static boolean canUpload() {
        // Any coarse type other than 0 allows an upload.
        return AmapContext.getSignalManager().getTelephony().getNetworkCoarseType() != 0;
    }
}
