/*
 * Process-wide pruning limits and the freshness switch. Defaults are 60 s and 1,000 entries for
 * wifi, and 10 minutes and 100 entries for cells.
 */
package com.amap.location.support.fpsage;

import org.json.JSONObject;

public class CloudConfig {

    public static int sWifLimitTime = 60 * 1000;

    public static int sWifLimitSize = 1000;

    public static int sCellLimitTime = 10 * 60 * 1000;

    public static int sCellLimitSize = 100;

    public static boolean sUseNewFreshness = true;

    /**
     * Missing keys keep their current value, and a null object leaves all values unchanged.
     */
    public static void update(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            sWifLimitTime = json.optInt("wlt", sWifLimitTime);
            sWifLimitSize = json.optInt("wls", sWifLimitSize);
            sCellLimitTime = json.optInt("clt", sCellLimitTime);
            sCellLimitSize = json.optInt("cls", sCellLimitSize);
            sUseNewFreshness = json.optBoolean("fresh", sUseNewFreshness);
        } catch (Throwable t) {

        }
    }

}
