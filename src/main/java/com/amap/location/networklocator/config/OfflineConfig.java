/*
 * Parses a JSON configuration object into the values exposed through LocationConfig, keeping each
 * field's initial value when its key is absent or unparseable. Construction also acts outside the
 * object: it persists the offline switch to GlobalStorageSync, overwrites the static
 * OfflineDebugConfig.testHost, and hands the retry delay and peak-time text to PeakTimesHelper. A
 * null object skips all parsing but still stores the switch as true.
 */
package com.amap.location.networklocator.config;

import com.amap.location.offline2.OfflineDebugConfig;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.PeakTimesHelper;
import com.amap.location.support.util.TextUtils;

import org.json.JSONObject;

public class OfflineConfig implements LocationConfig {

    private static String configName = "nlconfig";
    private boolean offlineEnabled = true;
    private long checkTime = 0;
    private boolean locationAllowed = false;
    /**
     * Stays null unless "locpl" holds non-empty text.
     */
    private String[] providers;
    private int timeout = 6;
    private int maxWifiNum = 8;
    private int minRetryTime = 10;
    private int minNetworkRetryTimes = 5;
    private int minPointsRequire = 100;
    private boolean noFilter = false;
    private int uploadQuota = 3;

    private float speedDecay = 0.95f;
    private int sampleFrequency = 100;
    private float speedRadius = 1000;

    //缓存有效时间
    private int cacheAge = 60;
    private int wifiAge = 16;

    private boolean logOnly = false;

    private int offlineRetryTime = 0;

    public OfflineConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            offlineEnabled = jsonObject.optBoolean("loe", true);
            // Persisted right after parsing, so the stored switch matches this object's value,
            // which is true when "loe" is absent.
            GlobalStorageSync.putBoolean("sp_offline_switch", offlineEnabled);
            checkTime = jsonObject.optLong("loct", 0);
            locationAllowed = jsonObject.optBoolean("loca", false);
            timeout = jsonObject.optInt("lott", 6);
            maxWifiNum = jsonObject.optInt("lomwn", 8);

            try {
                String providerString = jsonObject.optString("locpl", "");
                if (!TextUtils.isEmpty(providerString)) {
                    // Splits on commas with no trimming, so "a, b" yields "a" and " b". A missing
                    // key gives the empty default and leaves providers null.
                    providers = providerString.split(",");
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
            minRetryTime = jsonObject.optInt("lomrt", 10);
            minNetworkRetryTimes = jsonObject.optInt("lomnwrt", 5);
            minPointsRequire = jsonObject.optInt("lomnpr", 100);

            noFilter = jsonObject.optBoolean("lonfd", false);
            uploadQuota = jsonObject.optInt("louq", 3);

            // Falls back to the field's current value, which is still its initializer at this
            // point.
            this.sampleFrequency = jsonObject.optInt("sfe", this.sampleFrequency);

            try {
                // getString throws when "sdecay" is absent, and parseFloat throws on text such as
                // "abc". Either way the exception is swallowed and 0.95 stays.
                this.speedDecay = Float.parseFloat(jsonObject.getString("sdecay"));
            } catch (Exception ex) {
                // to do nothing
            }

            try {
                this.speedRadius = Float.parseFloat(jsonObject.getString("sradius"));
            } catch (Exception ex) {
                // to do nothing
            }

            // Defaults come from the initializers: 60 for cacheAge and 16 for wifiAge.
            this.cacheAge = jsonObject.optInt("cage", this.cacheAge);
            this.wifiAge = jsonObject.optInt("wage", this.wifiAge);
            this.logOnly = jsonObject.optBoolean("logoe", false);
            // testHost is static, so each constructed config overwrites it for the whole process.
            // Without "offline_url" the current value is kept.
            OfflineDebugConfig.testHost = jsonObject.optString("offline_url", OfflineDebugConfig.testHost);

            // 解析定位获取到的延时相关的信息
            this.offlineRetryTime = jsonObject.optInt("odrt", this.offlineRetryTime);
            // Saved even when "odrt" is absent, in which case 0 is stored.
            PeakTimesHelper.saveDelayRandomTime("offline_randomtime_key", this.offlineRetryTime);
            // 解析高峰时期的时间
            PeakTimesHelper.getPeakTimes("offline_peaktime_key",
                    jsonObject.optString("opeaktime", ""));

            OfflineDebugConfig.testHost = jsonObject.optString("offline_url", OfflineDebugConfig.testHost);

        } else {
            // With no JSON the offline switch is stored as enabled, matching offlineEnabled's
            // default.
            GlobalStorageSync.putBoolean("sp_offline_switch", true);
        }
    }

    @Override
    public boolean isOfflineEnabled() {
        return offlineEnabled;
    }

    @Override
    public long getCheckTime() {
        return checkTime;
    }

    @Override
    public boolean isLocationAllowed() {
        return locationAllowed;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public int getMaxWifiNum() {
        return maxWifiNum;
    }

    @Override
    public int getMinRetryTime() {
        return minRetryTime;
    }

    @Override
    public int getMinNetworkRetryTimes() {
        return minNetworkRetryTimes;
    }

    @Override
    public int getMinPointsRequire() {
        return minPointsRequire;
    }

    @Override
    public boolean isNoFilter() {
        return noFilter;
    }

    @Override
    public int getUploadQuota() {
        return uploadQuota;
    }

    @Override
    public float getSpeedDecay() {
        return speedDecay;
    }

    @Override
    public int getSampleFrequency() {
        return sampleFrequency;
    }

    @Override
    public float getSpeedRadius() {
        return speedRadius;
    }

    @Override
    public int getCacheAge() {
        return cacheAge;
    }

    @Override
    public int getWifiAge() {
        return wifiAge;
    }

    @Override
    public boolean isLogOnlyEnabled() {
        return logOnly;
    }

}
