/*
 * Maps the current network to two labels: a phone network name from a fixed table, and a small
 * class code for unknown, 2G, 3G, 4G, 5G or Wi-Fi. Both getters first call getCoarseType, which
 * caches the telephony coarse type in two static fields for two seconds, so calls within that
 * window make no new query. Coarse value 0 short-circuits to unknown and 2 to the Wi-Fi branch
 * before finer telephony values are read.
 */
package com.amap.location.support.util;

import com.amap.location.support.AmapContext;

public class NetTypeUtil {
    private static final String TAG = "NetTypeUtil";

    /**
     * Elapsed-realtime stamp in ms of the last coarse refresh; starting at 0 makes the first call
     * refresh once elapsed realtime exceeds 2000.
     */
    private static long sLastCoarseNetStatusUpdateTime = 0;
    private static int sLastCoarseNetStatus = 0;

    /**
     * Class codes are not ordered by generation: Wi-Fi is 4 and 5G is 5.
     */
    private static final int AOS_NETWORK_CLASS_UNKNOWN = 0;
    private static final int AOS_NETWORK_CLASS_2_G = 1;
    private static final int AOS_NETWORK_CLASS_3_G = 2;
    private static final int AOS_NETWORK_CLASS_4_G = 3;
    private static final int AOS_NETWORK_CLASS_WIFI = 4;
    private static final int AOS_NETWORK_CLASS_5_G = 5;

    // 下标即 getNetworkType() 返回的网络类型
    private static final String[] SA_PHONE_NETS = new String[]{
            "UNKWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN", "EVDO_B",
            "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"
    };

    public static String getApsNetType() {
        int coarseNetType = getCoarseType();
        if (coarseNetType == 0) {
            return SA_PHONE_NETS[0];
        }

        // Coarse type 2 yields an empty name rather than a cellular one.
        if (coarseNetType == 2) {
            return "";
        }
        int phoneNetType = AmapContext.getSignalManager().getTelephony().getNetworkType();
        // Types outside 0..20 fall back to "UNKWN", e.g. 20 gives "NR" and 21 gives "UNKWN".
        if (phoneNetType >= 0 && phoneNetType < SA_PHONE_NETS.length) {
            return SA_PHONE_NETS[phoneNetType];
        }
        return SA_PHONE_NETS[0];
    }

    public static int getAosNetType() {
        int coarseNet = getCoarseType();
        if (coarseNet == 0) {
            return AOS_NETWORK_CLASS_UNKNOWN;
        }

        if (coarseNet == 2) {
            return AOS_NETWORK_CLASS_WIFI;
        }

        int netType = AmapContext.getSignalManager().getTelephony().getNetworkFineType();
        // Fine types 11 and 12 map to 2G, 13 to 3G, 14 to 4G, 15 to 5G; any other value, e.g. 16,
        // stays unknown.
        if (netType == 11
                || netType == 12) {
            return AOS_NETWORK_CLASS_2_G;
        } else if (netType == 13) {
            return AOS_NETWORK_CLASS_3_G;
        } else if (netType == 14) {
            return AOS_NETWORK_CLASS_4_G;
        } else if (netType == 15) {
            return AOS_NETWORK_CLASS_5_G;
        }
        return AOS_NETWORK_CLASS_UNKNOWN;
    }

    public static int getCoarseType() {
        // 粗粒度网络类型缓存2秒
        if (AmapContext.getPlatformStatus().getElapsedRealtime() - sLastCoarseNetStatusUpdateTime > 2000) {
            sLastCoarseNetStatus = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
            sLastCoarseNetStatusUpdateTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        }
        return sLastCoarseNetStatus;
    }
}
