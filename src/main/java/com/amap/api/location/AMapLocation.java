/*
 * Wraps a position from the location library in android.location.Location, so clients get a
 * platform Location that also carries result data. The constructor copies only position, motion,
 * accuracy and the two timestamps. Everything else starts at the field defaults below and is
 * filled in later through setters or setAddressOf. Subclasses and code in this package can also
 * write the protected address fields directly. clone gives a field-by-field copy, so one instance
 * can be handed out while another keeps changing.
 */
package com.amap.api.location;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * The client's location: an android.location.Location with the library's result, its error, the
 * address and the flags the client layer sets (offset, mock, satellites).
 */
public class AMapLocation extends android.location.Location implements Cloneable {
    /**
     * The defaults describe success: code 0 with the text "success". setErrorCode changes only the
     * code and keeps the last text, while setAMapErrorCode replaces both together.
     */
    private int errorCode = 0;
    private String errorInfo = "success";
    private String locationDetail = "";
    private int locationType = 0;
    private boolean reversegeo = false;
    private boolean offset = false;
    private boolean mock = false;
    private String coordType = "WGS84";
    private int gpsAccuracyStatus = -1;
    private int satellites = 0;
    private int trustedLevel = 0;
    /**
     * The address fields start as empty strings, not null, so getAdCode and getAddress return ""
     * until an address is copied or written in.
     */
    protected String adCode = "";
    protected String cityCode = "";
    protected String country = "";
    protected String province = "";
    protected String city = "";
    protected String district = "";
    protected String road = "";
    protected String street = "";
    protected String number = "";
    protected String aoiName = "";
    protected String poiName = "";
    protected String address = "";

    /** The library's location: provider, position, motion, accuracy and its times. */
    public AMapLocation(AmapLocation loc) {
        // The provider string goes to the Location constructor and the other values are copied one
        // by one; no reference to the library object is kept.
        super(loc.getProvider());
        setLatitude(loc.getLatitude());
        setLongitude(loc.getLongitude());
        setAltitude(loc.getAltitude());
        setSpeed(loc.getSpeed());
        setBearing(loc.getBearing());
        setAccuracy(loc.getAccuracy());
        // Location keeps two clocks: wall-clock time here from the UTC time, and the
        // elapsed-realtime stamp from the tick time.
        setTime(loc.getLocationUtcTime());
        setElapsedRealtimeNanos(loc.getLocationTickTime());
    }

    /** Copies the address of another location (adcode, city code and the address parts). */
    public void setAddressOf(AMapLocation from) {
        // Copies only the address strings; this instance keeps its own position, times, error and
        // flags. A null argument throws NullPointerException.
        adCode = from.adCode;
        cityCode = from.cityCode;
        country = from.country;
        province = from.province;
        city = from.city;
        district = from.district;
        road = from.road;
        street = from.street;
        number = from.number;
        aoiName = from.aoiName;
        poiName = from.poiName;
        address = from.address;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /** The error as the library's result gives it: its text and its code. */
    public void setAMapErrorCode(String errorInfo, int errorCode) {
        this.errorInfo = errorInfo;
        this.errorCode = errorCode;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    /** The library's location type (GNSS 0, network 1, ...). */
    public void setLocationType(AmapLocation loc) {
        locationType = loc.getType();
    }

    public int getLocationType() {
        return locationType;
    }

    public void setReversegeo(boolean reversegeo) {
        this.reversegeo = reversegeo;
    }

    public boolean isReversegeo() {
        return reversegeo;
    }

    public boolean isOffset() {
        return offset;
    }

    public void setOffset(boolean offset) {
        this.offset = offset;
    }

    public String getCoordType() {
        return coordType;
    }

    public void setCoordType(String coordType) {
        this.coordType = coordType;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public void setGpsAccuracyStatus(int gpsAccuracyStatus) {
        this.gpsAccuracyStatus = gpsAccuracyStatus;
    }

    public int getSatellites() {
        return satellites;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public boolean isMock() {
        return mock;
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

    public void setTrustedLevel(int trustedLevel) {
        this.trustedLevel = trustedLevel;
    }

    @Override
    public AMapLocation clone() {
        try {
            // Because the class implements Cloneable, Object.clone does not throw here, so the
            // catch only turns an impossible checked exception into an AssertionError.
            return (AMapLocation) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
