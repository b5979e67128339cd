/*
 * Supplies a network locator with settings through the NetworkLocatorStrategy interface. Most
 * getters return constants. The rest come from boolean flags set by the setters and from cloud
 * configuration read once in the constructor. isEnabled and isRunning combine the gating flags,
 * navigation or indoor state picks one of two timeouts, and a HeaderConfig product id of 2 or 7
 * drives isPaused and isEmpty.
 */
package com.amap.location.fusion.param;

import com.amap.location.networklocator.NetworkLocatorStrategy;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

public class SdkLocationStrategy implements NetworkLocatorStrategy {

    /**
     * getLevel returns this value; it defaults to 10000 and takes the cloud value "cellFresh" when
     * that key is present.
     */
    private int setLocationFreshness = 10000;

    private boolean isLocationEnabled;

    private boolean isSupportCache;

    private boolean isCacheEnabled = true;

    private boolean isSdkEnableOnlineNetwork;

    private boolean isLowLocationFlag;

    private boolean isRideWalkStateEnable;

    private boolean isIndoor;

    private boolean isSdkForceOnlineEnable;

    /**
     * getElapsedTime picks one of these two timeouts; the cloud keys "onNavi" and "noNavi" can
     * override the defaults.
     */
    private int onNaviTimeoutInMs = 5000;

    private int noNaviTimeoutInMs = 20000;

    public SdkLocationStrategy(boolean isSdkForceOnlineEnable) {
        this.isSdkForceOnlineEnable = isSdkForceOnlineEnable;

        isLocationEnabled = true;

        isSdkEnableOnlineNetwork = true;

        // optInt keeps the current field value when a key is absent, so a missing cloud entry
        // leaves the defaults above in effect.
        loadCloudConfig(AmapCloudManager.getInstance().getCloud("forceOnline", new JSONObject()));
        JSONObject config = AmapCloudManager.getInstance().getCloud("sdkLocationStrategy", new JSONObject());
        this.setLocationFreshness = config.optInt("cellFresh", setLocationFreshness);
    }

    private void loadCloudConfig(JSONObject cloudConfig) {
        // If reading throws, each timeout field keeps whatever value it held when the exception
        // occurred.
        try {
            onNaviTimeoutInMs = cloudConfig.optInt("onNavi", onNaviTimeoutInMs);
            noNaviTimeoutInMs = cloudConfig.optInt("noNavi", noNaviTimeoutInMs);
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isEnabled() {
        // All three must hold: online networking allowed, not navigating, and force-online passed
        // to the constructor; setNavigating(true) alone turns this off.
        return isSdkEnableOnlineNetwork && !isRideWalkStateEnable && isSdkForceOnlineEnable;
    }

    @Override
    public boolean isRunning() {
        return isLocationEnabled && !isRideWalkStateEnable;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public int getLevel() {
        return setLocationFreshness;
    }

    @Override
    public int getStatus() {
        return 1500;
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public boolean isReady() {
        return isSupportCache;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isStale() {
        return true;
    }

    @Override
    public long getStartTime() {
        return 3000L;
    }

    @Override
    public long getEndTime() {
        return Long.MAX_VALUE;
    }

    @Override
    public long getElapsedTime() {
        // Navigating or indoor selects the on-navi timeout (5000 by default); otherwise the
        // no-navi timeout (20000) applies.
        return (isRideWalkStateEnable || isIndoor) ? onNaviTimeoutInMs : noNaviTimeoutInMs;
    }

    @Override
    public long getLastUpdate() {
        return 20000L;
    }

    @Override
    public long getMaxWait() {
        return 12000L;
    }

    @Override
    public int getMaxSize() {
        return 360;
    }

    @Override
    public int getMinSize() {
        // This is evaluated in float: 0.1 × 180000 = 18000, × 2000 = 36,000,000, and the result is
        // cast to int.
        return (int) ((float) 10 / 100 * 180000 * 2000.0F);
    }

    @Override
    public double getScale() {
        return isRideWalkStateEnable ? 1.0D : 0.618D;
    }

    @Override
    public boolean isDebug() {
        // Reflects setCacheEnabled and is true until that is called with false.
        return isCacheEnabled;
    }

    @Override
    public void setEnabled(boolean online) {
        isSdkEnableOnlineNetwork = online;
    }

    public void setNavigating(boolean navigating) {
        isRideWalkStateEnable = navigating;
    }

    public void setIndoor(boolean indoor) {
        isIndoor = indoor;
        ALLog.i("SdkLocationStrategy", "updateIndoorStatus:" + indoor);
    }

    public void setLocationEnabled(boolean enabled) {
        isLocationEnabled = enabled;
    }

    /**
     * This flag is what isReady returns.
     */
    public void setTrustCache(boolean trustCache) {
        isSupportCache = trustCache;
    }

    /**
     * This flag is what isCached returns.
     */
    public void setReportOnly(boolean reportOnly) {
        this.isLowLocationFlag = reportOnly;
    }

    @Override
    public boolean isCached() {
        return isLowLocationFlag;
    }

    @Override
    public boolean isPaused() {
        return HeaderConfig.getProductId() == 2 || HeaderConfig.getProductId() == 7;
    }

    @Override
    public boolean isEmpty() {
        return HeaderConfig.getProductId() == 2 || HeaderConfig.getProductId() == 7;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        isCacheEnabled = cacheEnabled;
    }
}
