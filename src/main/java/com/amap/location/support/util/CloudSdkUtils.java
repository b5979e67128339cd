package com.amap.location.support.util;

/**
 * Hooks of the replay/test harness (product id 8). This library runs live: no replay, the given
 * defaults, and counts go nowhere.
 */
public class CloudSdkUtils {

    /**
     * SINGLE_THREAD is never returned here.
     */
    public enum ReplayMode {
        NONE, SINGLE_THREAD
    }

    public static ReplayMode getReplayMode() {
        return ReplayMode.NONE;
    }

    /**
     * Always def. key is not read.
     */
    public static String getConfig(String key, String def) {
        return def;
    }

    public static void addCount(String key) {
    }
}
