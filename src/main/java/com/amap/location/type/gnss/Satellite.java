/*
 * Holds one satellite's status as a mutable, Serializable value: a constellation code from the
 * CONSTELLATION_* constants, an svid, signal and sky-position floats, and flags for ephemeris,
 * almanac and carrier frequency. An instance comes from either constructor and is then read and
 * changed through plain getters and setters. No method validates or converts a value, so ranges
 * and units are whatever the caller supplies.
 */
package com.amap.location.type.gnss;

import java.io.Serializable;

public class Satellite implements Serializable {
    /**
     * Fixed at 1, so Java serialization accepts streams from other builds that keep this value,
     * and fields added or removed later deserialize to their defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Codes for mSystemType. UNKNOWN is 0, while a no-argument instance starts with mSystemType at
     * -1, so -1 and 0 are different states when compared against these codes.
     */
    public static final int CONSTELLATION_UNKNOWN = 0;
    public static final int CONSTELLATION_GPS = 1;
    public static final int CONSTELLATION_SBAS = 2;
    public static final int CONSTELLATION_GLONASS = 3;
    public static final int CONSTELLATION_QZSS = 4;
    public static final int CONSTELLATION_BEIDOU = 5;
    public static final int CONSTELLATION_GALILEO = 6;
    public static final int CONSTELLATION_IRNSS = 7;

    // Satellite system type
    protected int mSystemType = -1;

    // data for a satellite status
    protected int mSvid;
    protected float mCn0 = -1.0f;
    protected boolean mUsedInFix;
    /**
     * 9999 for elevation and azimuth, like -1 for mCn0 and mCarrierFrequencyHz, stays only on
     * no-argument instances that were never set. Neither the constructor nor the setters check
     * ranges.
     */
    protected float mElevation = 9999.0F;
    protected float mAzimuth = 9999.0F;
    protected boolean mHasEphemeris;
    protected boolean mHasAlmanac;
    protected boolean mHasCarrierFrequencyHz;
    protected float mCarrierFrequencyHz = -1.0f;

    public Satellite () {

    }

    /**
     * Parameters named like the fields shadow them, so each assignment needs this. to reach the
     * field; without it the parameter would be assigned to itself.
     */
    public Satellite (int systemType, int svid, float cn0, boolean usedInFix,
                      float elevation, float azimuth, boolean mHasEphemeris,
                      boolean mHasAlmanac, boolean mHasCarrierFrequencyHz,
                      float mCarrierFrequencyHz) {
        this.mSystemType = systemType;
        this.mSvid = svid;
        this.mCn0 = cn0;
        this.mUsedInFix = usedInFix;
        this.mElevation = elevation;
        this.mAzimuth = azimuth;
        this.mHasEphemeris = mHasEphemeris;
        this.mHasAlmanac = mHasAlmanac;
        this.mHasCarrierFrequencyHz = mHasCarrierFrequencyHz;
        this.mCarrierFrequencyHz = mCarrierFrequencyHz;
    }

    public int getSystemType() {return mSystemType;}
    public int getSvid() {return mSvid;}
    public float getCn0() {return mCn0;}
    public boolean isUsedInFix() {return mUsedInFix;}
    public float getElevation() {return mElevation;}
    public float getAzimuth() {return mAzimuth;}
    public boolean isHasEphemeris() {return mHasEphemeris;}
    public boolean isHasAlmanac() {return mHasAlmanac;}
    public boolean isHasCarrierFrequencyHz() {return mHasCarrierFrequencyHz;}
    public float getCarrierFrequencyHz() {return mCarrierFrequencyHz;}

    public void setSystemType(int systemType) {this.mSystemType = systemType;}
    public void setSvid(int svid) {this.mSvid = svid;}
    public void setCn0(float cn0) {this.mCn0 = cn0;}
    public void setUsedInFix(boolean usedInFix) {this.mUsedInFix = usedInFix;}
    public void setElevation(float elevation) {this.mElevation = elevation;}
    public void setAzimuth(float azimuth) {this.mAzimuth = azimuth;}
    public void setHasEphemeris(boolean mHasEphemeris) {this.mHasEphemeris = mHasEphemeris;}
    public void setHasAlmanac(boolean mHasAlmanac) {this.mHasAlmanac = mHasAlmanac;}
    public void setHasCarrierFrequencyHz(boolean mHasCarrierFrequencyHz) {this.mHasCarrierFrequencyHz = mHasCarrierFrequencyHz;}
    public void setCarrierFrequencyHz(float mCarrierFrequencyHz) {this.mCarrierFrequencyHz = mCarrierFrequencyHz;}
}
