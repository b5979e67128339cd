/*
 * Holds a client's location request settings, with defaults given at declaration. Only
 * locationMode and sensorEnable have setters, and both return this so calls can be chained. The
 * object is sent as a Serializable, so its field set and enum constants form a format that both
 * sides must share.
 */
package com.amap.api.location;

import java.io.Serializable;

/**
 * A client's location request: mode, interval, address, language and the processing flags. It
 * travels in the client's message as a Serializable.
 */
public class AMapLocationClientOption implements Serializable {
    /**
     * Kept fixed so that compatible field changes still deserialize; a change that breaks the
     * format needs a new value here.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Java serializes enum constants by name, so renaming one, such as Hight_Accuracy, stops older
     * serialized options from reading back.
     */
    public enum AMapLocationMode {
        Battery_Saving, Hight_Accuracy
    }

    public enum AMapLocationProtocol {
        HTTP, HTTPS
    }

    public enum GeoLanguage {
        DEFAULT, EN
    }

    /**
     * Defaults: high accuracy, HTTP, default language, address wanted, repeated requests, offset
     * on, and mock, sensor and self start off.
     */
    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private AMapLocationProtocol locationProtocol = AMapLocationProtocol.HTTP;
    private GeoLanguage geoLanguage = GeoLanguage.DEFAULT;
    private long interval = 2000;
    private long httpTimeOut = 30000;
    private float deviceModeDistanceFilter = 0;
    private boolean needAddress = true;
    private boolean onceLocation = false;
    private boolean mockEnable = false;
    private boolean offset = true;
    private boolean sensorEnable = false;
    private boolean selfStartServiceEnable = false;

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationProtocol getLocationProtocol() {
        return locationProtocol;
    }

    public GeoLanguage getGeoLanguage() {
        return geoLanguage;
    }

    public long getInterval() {
        return interval;
    }

    public long getHttpTimeOut() {
        return httpTimeOut;
    }

    public float getDeviceModeDistanceFilter() {
        return deviceModeDistanceFilter;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    public boolean isOffset() {
        return offset;
    }

    public boolean isSensorEnable() {
        return sensorEnable;
    }

    public AMapLocationClientOption setSensorEnable(boolean sensorEnable) {
        this.sensorEnable = sensorEnable;
        return this;
    }

    public boolean isSelfStartServiceEnable() {
        return selfStartServiceEnable;
    }
}
