/*
 * Provides string helpers: null-to-empty, an emptiness test, and two log renderings of an
 * AmapLocation. getLocationLog writes a bracketed comma list of raw fields and adds type, trace id
 * and filter flag for network locations. getSimpleLocationLog writes a compact '#'-separated line
 * with fixed-precision numbers, process importance, the first-GNSS attribute and the current
 * elapsed realtime.
 */
package com.amap.location.support.util;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;

import java.util.Locale;

public class TextUtils {
    public static String nonNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    /**
     * Only null or zero length counts as empty; a whitespace-only string does not.
     */
    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    public static String getLocationLog(AmapLocation location) {
        if (location == null) {
            return "null";
        }

        // Non-network locations get the literal "null" in this slot, so the field count is the
        // same for both kinds.
        String netLoc = "null";
        if (location instanceof AmapLocationNetwork) {
            AmapLocationNetwork loc = (AmapLocationNetwork) location;
            netLoc = loc.getLocType() + "#" + loc.getServerTraceId() + "#" + loc.isFilterOther();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Location[")
                .append(location.getProvider()).append(",")
                .append(location.getLatitude()).append(",")
                .append(location.getLongitude()).append(",")
                .append(location.getAccuracy()).append(",")
                .append(location.getBearing()).append(",")
                .append(location.getSpeed()).append(",")
                .append(location.getLocationUtcTime()).append(",")
                .append(location.getPoiid()).append(",")
                .append(location.getFloor()).append(",")
                .append(location.getFloorName()).append(",")
                .append(location.getType()).append(",")
                .append(location.getSubType()).append(",")
                .append(location.getDiagnosisType()).append(",")
                .append(location.isDim()).append(",")
                .append(location.getIod()).append(",")
                .append(location.getIodConfidence()).append(",")
                .append(location.isSpeedKmh()).append(",")
                .append(location.isCoorCanUseInMap()).append(",")
                .append(netLoc).append(",")
                .append(location.getPcdInfo())
                .append(']');
        return sb.toString();
    }

    /**
     * A null location gives "" here, unlike the "null" from getLocationLog.
     */
    public static String getSimpleLocationLog(AmapLocation location, String append) {
        if (location == null) {
            return "";
        }

        int importance = -1;
        // A failed importance lookup keeps -1 so the line is still built.
        try {
            importance = AmapContext.getSignalManager().getPhoneStat().getProcessImportance();
        } catch (Exception e) {
            // 获取失败时保持-1
        }

        StringBuilder builder = new StringBuilder();
        // Locale.US keeps a dot as decimal separator; e.g. latitude 39.9087654 becomes "39.90877".
        // A missing gnss_first_rec_time attribute prints 0.
        builder.append(location.getProvider()).append("#")
                .append(String.format(Locale.US, "%.5f", location.getLatitude())).append("#")
                .append(String.format(Locale.US, "%.5f", location.getLongitude())).append("#")
                .append(String.format(Locale.US, "%.1f", location.getSpeed())).append("#")
                .append(String.format(Locale.US, "%.1f", location.getAccuracy())).append("#")
                .append(location.getLocationUtcTime()).append("#")
                .append(location.getLocationTickTime()).append("#")
                .append(location.getDiagnosisType()).append("#")
                .append(importance).append("#")
                .append(location.getType()).append("#")
                .append(location.getSubType()).append("#")
                .append(location.getPcdInfo()).append("#")
                .append(location.getOptAttrLong("gnss_first_rec_time", 0L)).append("#")
                .append(AmapContext.getPlatformStatus().getElapsedRealtime()).append("#");

        // The builder already ends with '#', so a non-empty suffix follows "##"; a null or empty
        // suffix leaves one trailing '#'.
        if (!TextUtils.isEmpty(append)) {
            builder.append("#").append(append);
        }

        return builder.toString();
    }
}
