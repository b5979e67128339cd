/*
 * Copies values from a cloud JSON object onto a CollectConfig and onto static thresholds in other
 * classes. Each boolean setting is read with its current value as the default, so a missing key
 * leaves it unchanged, and the setter runs only when the value differs. peaktime and drt are
 * always pushed to DrivingParams, while the remaining keys overwrite CollectThresholds and
 * GnssTracker statics, keeping the old value when a key is absent.
 */
package com.amap.location.collection;

import com.amap.location.cache.GnssTracker;
import com.amap.location.collection.sample.CollectThresholds;
import com.amap.location.upload.DrivingParams;

import org.json.JSONObject;

public class CollectConfigApplier {
    public static void applyConfig(JSONObject config, CollectConfig collectConfig) {
        // Either null argument makes the whole call a no-op.
        if (config == null || collectConfig == null) return;

        boolean cls = config.optBoolean("cls", collectConfig.getHotGridConfig().getFpsOpen());
        if (cls != collectConfig.getHotGridConfig().getFpsOpen()) {
            collectConfig.getHotGridConfig().setFpsOpen(cls);
        }

        boolean cts = config.optBoolean("cts", collectConfig.getByteSwitchConfig().getTrackSwitch());
        if (cts != collectConfig.getByteSwitchConfig().getTrackSwitch()) {
            collectConfig.getByteSwitchConfig().setTrackSwitch(cts);
        }

        // cnwuss is read as an integer flag through readFlag rather than optBoolean, so only the
        // number 1 turns it on.
        boolean cnwuss = readFlag(config, "cnwuss", collectConfig.getStorageConfig().getWifiOnly());
        if (cnwuss != collectConfig.getStorageConfig().getWifiOnly()) {
            collectConfig.getStorageConfig().setWifiOnly(cnwuss);
        }

        boolean cfup = config.optBoolean("cfup", collectConfig.getHotGridConfig().getCollectOnMove());
        if (cfup != collectConfig.getHotGridConfig().getCollectOnMove()) {
            collectConfig.getHotGridConfig().setCollectOnMove(cfup);
        }

        // Unlike the flags above, a missing peaktime or drt resets DrivingParams to an empty
        // string or 0 instead of keeping the previous value.
        String peakTime = config.optString("peaktime", "");
        DrivingParams.setPeakTime(peakTime);

        int drt = config.optInt("drt", 0);
        DrivingParams.setDrt(drt);

        CollectThresholds.minInterval = config.optLong("fcmt", CollectThresholds.minInterval);
        CollectThresholds.minDistance = config.optInt("fcmd", CollectThresholds.minDistance);
        CollectThresholds.wifiSpeed = config.optInt("wifispeed", CollectThresholds.wifiSpeed);
        CollectThresholds.filterCell = config.optBoolean("filtercell", CollectThresholds.filterCell);
        CollectThresholds.filterCollect = config.optBoolean("filtercoll", CollectThresholds.filterCollect);

        GnssTracker.minIntervalMs = config.optLong("tcmt", GnssTracker.minIntervalMs);
        GnssTracker.minDistance = config.optInt("tcmd", GnssTracker.minDistance);
    }

    /**
     * Turns the fallback into 1 or 0 and compares the read int with 1, so any other number, such
     * as 2, reads as false; a value optInt cannot read as a number yields the fallback.
     */
    private static boolean readFlag(JSONObject config, String key, boolean fallback) {
        return config.optInt(key, fallback ? 1 : 0) == 1;
    }
}
