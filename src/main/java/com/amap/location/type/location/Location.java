/*
 * Carries one position fix as a mutable, Serializable object. The constructor fixes a provider
 * string and type and subtype codes; the other fields hold coordinates, speed and bearing with
 * their accuracies, floor and other metadata, a packed mPcd integer and a map of optional
 * attributes. setPcd clamps three small values into mPcd, and the getPcd* methods unpack them byte
 * by byte. The optional-attribute methods create the map on the first putOptAttr and read values
 * back by parsing their string form, returning the caller's default when a key is absent or
 * parsing fails. Only those map methods are synchronized; the plain getters and setters are not.
 */
package com.amap.location.type.location;

import java.io.Serializable;
import java.util.HashMap;

public class Location implements Serializable {
    /**
     * Kept fixed so serialized instances stay readable across builds that keep this value.
     */
    private static final long serialVersionUID = 1L;

    protected String mProvider;
    protected int mType;
    protected int mSubType;
    protected long mLocationUtcTime;
    protected long mLocationTickTime;
    protected double mLatitude;
    protected double mLongitude;
    protected double mAltitude;
    protected float mSpeed;
    protected float mBearing;
    protected float mAccuracy;
    protected float mVerticalAccuracyMeters;
    protected float mSpeedAccuracyMetersPerSecond;
    protected float mBearingAccuracyDegrees;

    protected String mPoiid;
    protected int mFloor;
    protected String mFloorName;
    protected String mSource;
    protected int mDiagnosisType;
    /**
     * Starts at 0, so before any setPcd call all three getPcd* parts read 0 and getPcdInfo returns
     * "000000".
     */
    protected int mPcd = 0;
    protected boolean mDim;
    /**
     * mIod and mIodConfidence start at -1 rather than 0; an instance whose setters were never
     * called keeps -1, and the copy constructor carries it over.
     */
    protected int mIod = -1;
    protected int mIodConfidence = -1;
    protected String mSemantics;

    protected boolean mSpeedKmh;
    protected boolean mCoorCanUseInMap;
    protected int mPriority;
    protected String mOptContent;
    /**
     * Null until the first putOptAttr; has and every getOptAttr* accessor treat a null map the
     * same as a missing key. It is accessed only inside synchronized methods of this instance.
     */
    protected HashMap<String, Object> mOptAttrs;

    /**
     * Codes for mType. The values are not contiguous (-1, 0, 1, then 13 to 15), so compare against
     * the constants rather than using them as indices.
     */
    public static class Type {
        public static final int NULL = -1;
        public static final int GNSS = 0;
        public static final int NETWORK = 1;
        public static final int AGNSS = 13;
        public static final int RTK = 14;
        public static final int RTK_FRONT_FUSION = 15;
    }
    /**
     * Codes for mSubType, grouped by range: NETWORK_ constants take negative and small
     * non-negative values, AGNSS_ the 0x100 block, RTK_ the 0x200 block and GNSS_ the 0x300 block.
     * NULL is -999, outside every group.
     */
    public static class SubType {
        public static final int NULL = -999;

        public static final int NETWORK_NLP = -7;
        public static final int NETWORK_HMS_INDOOR = -6;
        public static final int NETWORK_AMAP_BLUETOOTH_INDOOR = -8;
        public static final int NETWORK_AMAP_WIFI_INDOOR = -9;
        public static final int NETWORK_ZL_BLUETOOTH_INDOOR = -10;
        public static final int NETWORK_LM = -5;
        public static final int NETWORK_SKYHOOK = -4;
        public static final int NETWORK_CAS = -3;
        public static final int NETWORK_GOOGLE = -2;
        public static final int NETWORK_AUTONAVI = -1;

        public static final int NETWORK_GPS = 0;
        public static final int NETWORK_WIFI = 1;
        public static final int NETWORK_HYBRID = 2;
        public static final int NETWORK_BASESTATION = 3;

        public static final int NETWORK_NEARBASESTATION = 4;

        public static final int NETWORK_SMALLFINGER_WIFI = 14;

        public static final int NETWORK_SMALLFINGER_HYBRID = 24;

        public static final int AGNSS_CHIP_SPP = 0x100;
        public static final int AGNSS_CHIP_CT = 0x101;
        public static final int AGNSS_CHIP_SPP2 = 0x102;
        public static final int AGNSS_CHIP_CT3 = 0x103;
        public static final int AGNSS_CHIP_TKF = 0x104;

        // RTK
        public static final int RTK_HMS = 0x202;
        public static final int RTK_AMS = 0x203;
        public static final int RTK_AHL = 0x204;

        public static final int GNSS_NETWORK_FAKE = 0x300;
        // NEMA数据格式错误的数据上报
        public static final int GNSS_NEMA_INVALID = 0x301;
        // INS 数据
        public static final int GNSS_NEMA_INS = 0x302;
        // 无GGA语句数据
        public static final int GNSS_NEMA_NO_GGA = 0x303;

        // 干扰数据
        public static final int GNSS_INTERFERENCE = 0x304;
    }

    public static class Provider {
        public static final String GNSS = "gps";
        public static final String AGNSS = "agnss";

        public static final String NETWORK = "network";
        public static final String INDOOR = "indoor";
        public static final String FUSED = "fused";
    }

    /**
     * Keys for the optional-attribute map. putOptAttr stores any Object under them, and only the
     * getOptAttr* accessor the reader picks decides how the value is converted.
     */
    public static class OptAttr {
        public static final String DOUBLE_GCJ_LAT = "gcjlat";
        public static final String DOUBLE_GCJ_LNG = "gcjlng";
        public static final String BOOLEAN_HAS_GCJ = "hasgcj";
        public static final String DOUBLE_HIGH_ALTITUDE = "highalt";

        public static final String FLOAT_HIGH_ACCURACY = "highacc";
        public static final String FLOAT_HIGH_SPEED = "highspeed";
        public static final String FLOAT_HIGH_BEARING = "highang";

        public static final String INT_SCENE = "scence";
        public static final String INT_SCENE_CONFIDENCE = "confidence";

        // GNSS
        public static final String DOUBLE_GNSS_HDOP = "hodp";
        public static final String DOUBLE_GNSS_SATELLITE_COUNT = "satelliteCount";
        public static final String DOUBLE_GNSS_AVE_SNR = "aveSnr";

        public static final String BYTES_NETWORK_PARKINFO = "parkInfo";
        public static final String INT_NETWORK_CACHE_TYPE = "netCacheType";
    }

    /**
     * Leaves mOptAttrs null, mPcd 0, and mIod and mIodConfidence at -1, and sets mSource to a
     * fixed default string that setSource can replace.
     */
    public Location (String provider, int locationType, int locationSubType) {
        mProvider = provider;
        mType = locationType;
        mSubType = locationSubType;

        mSource = "amap";
    }

    /**
     * Chains to the three-argument constructor first so mSource gets its default, then overwrites
     * it and copies the listed fields from src. src must not be null.
     */
    public Location(Location src) {
        this(src.mProvider, src.mType, src.mSubType);

        //通用的位置数据
        mLocationUtcTime = src.mLocationUtcTime;
        mLocationTickTime = src.mLocationTickTime;
        mLatitude = src.mLatitude;
        mLongitude = src.mLongitude;
        mAltitude = src.mAltitude;
        mSpeed = src.mSpeed;
        mBearing = src.mBearing;
        mAccuracy = src.mAccuracy;
        mVerticalAccuracyMeters = src.mVerticalAccuracyMeters;
        mSpeedAccuracyMetersPerSecond = src.mSpeedAccuracyMetersPerSecond;
        mBearingAccuracyDegrees = src.mBearingAccuracyDegrees;

        mPoiid = src.mPoiid;
        mFloor = src.mFloor;
        mFloorName = src.mFloorName;

        mSource = src.mSource;
        mDiagnosisType = src.mDiagnosisType;

        mPcd = src.mPcd;
        mDim = src.mDim;
        mIod = src.mIod;
        mIodConfidence = src.mIodConfidence;

        mSemantics = src.mSemantics;

        mSpeedKmh = src.mSpeedKmh;
        mCoorCanUseInMap = src.mCoorCanUseInMap;
        mPriority = src.mPriority;

        // Copies the reference, not the map, so both objects share one attribute map and
        // putOptAttr or clearOptAttrs on either shows in the other. cloneOptAttrs gives an
        // independent shallow copy.
        mOptAttrs = src.mOptAttrs;
    }

    public String getProvider() {
        return mProvider;
    }

    public int getType() {
        return mType;
    }

    public int getSubType() {
        return mSubType;
    }

    public long getLocationUtcTime() {
        return mLocationUtcTime;
    }

    public long getLocationTickTime() {
        return mLocationTickTime;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getBearing() {
        return mBearing;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public float getVerticalAccuracyMeters() {
        return mVerticalAccuracyMeters;
    }

    public float getSpeedAccuracyMetersPerSecond() {
        return mSpeedAccuracyMetersPerSecond;
    }

    public float getBearingAccuracyDegrees() {
        return mBearingAccuracyDegrees;
    }

    public String getPoiid() {
        return mPoiid;
    }

    public int getFloor () {
        return mFloor;
    }

    public String getFloorName() {
        return mFloorName;
    }

    public String getSource() {
        return mSource;
    }

    @Deprecated
    public int getDiagnosisType() {
        return mDiagnosisType;
    }

    /**
     * Low byte of mPcd, the type stored by setPcd; 0 if setPcd was never called.
     */
    public int getPcdType() {
        return (mPcd & 0xFF);
    }

    /**
     * Shifts out the type byte, then masks, so bits 8 to 15 give the confidence. For example, mPcd
     * 3297283 >> 8 is 12880, and 12880 & 0xFF is 80.
     */
    public int getPcdConfidence() {
        return ((mPcd >> 8) & 0xFF);
    }

    /**
     * Bits 16 to 23 hold the freshness; for example, 3297283 >> 16 is 50.
     */
    public int getPcdFreshness() {
        return ((mPcd >> 16) & 0xFF);
    }

    /**
     * Builds six hex digits in the order type, confidence, freshness, the reverse of their bit
     * order in mPcd. For example, type 3, confidence 80 and freshness 50 give "03", "50" and "32",
     * so the result is "035032".
     */
    public String getPcdInfo() {
        String type = Integer.toHexString(mPcd & 0xFF);
        // Each masked part is at most 0xFF, so toHexString yields one or two digits, and a single
        // leading zero always pads it to two.
        if (type.length() < 2) {
            type = "0" + type;
        }
        String confidence = Integer.toHexString((mPcd >> 8) & 0xFF);
        if (confidence.length() < 2) {
            confidence = "0" + confidence;
        }
        String freshness = Integer.toHexString((mPcd >> 16) & 0xFF);
        if (freshness.length() < 2) {
            freshness = "0" + freshness;
        }

        return type + confidence + freshness;
    }

    public boolean isDim() {
        return mDim;
    }

    public int getIod() {
        return mIod;
    }

    public int getIodConfidence() {
        return mIodConfidence;
    }

    public String getSemantics() {
        return mSemantics;
    }

    public boolean isSpeedKmh() {
        return mSpeedKmh;
    }

    public boolean isCoorCanUseInMap() {
        return mCoorCanUseInMap;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getOptContent() {
        return mOptContent;
    }

    /**
     * A key stored with a null value counts as absent, the same as an unknown key or a null map.
     */
    public synchronized boolean has(String key) {
        return (mOptAttrs != null && mOptAttrs.get(key) != null);
    }

    /**
     * A non-String value makes the cast throw ClassCastException, which is caught, so the default
     * comes back. An Integer 5 stored here reads as defaultVal, not "5".
     */
    public synchronized String getOptAttrString(String key, String defaultVal) {
        if (has(key)) {
            try {
                return ((String)mOptAttrs.get(key));
            } catch (Exception e) {
            }
        }

        return defaultVal;
    }
    public synchronized long getOptAttrLong(String key, long defaultVal) {
        if (has(key)) {
            try {
                Object obj = mOptAttrs.get(key);
                if (obj == null) {
                    return defaultVal;
                }
                // Going through toString accepts both numbers and numeric strings: a Long 7 and
                // the String "7" both give 7. "7.5" or a value beyond long range throws
                // NumberFormatException and falls through to defaultVal.
                return Long.parseLong(obj.toString());
            } catch (Exception e) {
            }
        }

        return defaultVal;
    }
    public synchronized int getOptAttrInt(String key, int defaultVal) {
        if (has(key)) {
            try {
                Object obj = mOptAttrs.get(key);
                if (obj == null) {
                    return defaultVal;
                }
                // Integer.parseInt rejects decimals, so a Double 2.5 stored under the key yields
                // defaultVal here, while getOptAttrDouble would return 2.5.
                return Integer.parseInt(obj.toString());
            } catch (Exception e) {
            }
        }

        return defaultVal;
    }
    public synchronized double getOptAttrDouble(String key, double defaultVal) {
        if (has(key)) {
            try {
                Object obj = mOptAttrs.get(key);
                if (obj == null) {
                    return defaultVal;
                }
                return Double.parseDouble(obj.toString());
            } catch (Exception e) {
            }
        }

        return defaultVal;
    }
    public synchronized float getOptAttrFloat(String key, float defaultVal) {
        if (has(key)) {
            try {
                Object obj = mOptAttrs.get(key);
                if (obj == null) {
                    return defaultVal;
                }
                return Float.parseFloat(obj.toString());
            } catch (Exception e) {
            }

        }

        return defaultVal;
    }
    public synchronized boolean getOptAttrBoolean(String key, boolean defaultVal) {
        if (has(key)) {
            try {
                Object obj = mOptAttrs.get(key);
                if (obj == null) {
                    return defaultVal;
                }
                // Boolean.parseBoolean never throws. "true" in any letter case gives true, and
                // every other present value, including "yes" or 1, gives false rather than
                // defaultVal.
                return Boolean.parseBoolean(obj.toString());
            } catch (Exception e) {
            }
        }

        return defaultVal;
    }

    /**
     * Returns the stored object itself without conversion, or null when the map, the key or its
     * value is absent.
     */
    public synchronized Object getOptAttr(String key) {
        if (mOptAttrs != null && mOptAttrs.get(key) != null) {
            try {
                return mOptAttrs.get(key);
            } catch (Exception e) {
            }
        }

        return null;
    }
    /**
     * Shallow copy: the map is new, but it holds the same key and value objects. Returns null both
     * for a missing map and for an empty one, so callers cannot tell the two apart.
     */
    public synchronized HashMap<String, Object> cloneOptAttrs() {
        if (mOptAttrs != null && mOptAttrs.size() > 0) {
            return new HashMap<String, Object>(mOptAttrs);
        }

        return null;
    }

    public void setProvider(String mProvider) {
        this.mProvider = mProvider;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public void setSubType(int mSubType) {
        this.mSubType = mSubType;
    }

    public void setLocationUtcTime(long mLocationUtcTime) {
        this.mLocationUtcTime = mLocationUtcTime;
    }

    public void setLocationTickTime(long mLocationTickTime) {
        this.mLocationTickTime = mLocationTickTime;
    }

    public void setLatitude(double mLatitude) {
        this.mLatitude = mLatitude;
    }

    public void setLongitude(double mLongitude) {
        this.mLongitude = mLongitude;
    }

    public void setAltitude(double mAltitude) {
        this.mAltitude = mAltitude;
    }

    public void setSpeed(float mSpeed) {
        this.mSpeed = mSpeed;
    }

    public void setBearing(float mBearing) {
        this.mBearing = mBearing;
    }

    public void setAccuracy(float mAccuracy) {
        this.mAccuracy = mAccuracy;
    }

    public void setVerticalAccuracyMeters(float mVerticalAccuracyMeters) {
        this.mVerticalAccuracyMeters = mVerticalAccuracyMeters;
    }

    public void setSpeedAccuracyMetersPerSecond(float mSpeedAccuracyMetersPerSecond) {
        this.mSpeedAccuracyMetersPerSecond = mSpeedAccuracyMetersPerSecond;
    }

    public void setBearingAccuracyDegrees(float mBearingAccuracyDegrees) {
        this.mBearingAccuracyDegrees = mBearingAccuracyDegrees;
    }

    public void setPoiid(String mPoiid) {
        this.mPoiid = mPoiid;
    }

    public void setFloor(int mFloor) {
        this.mFloor = mFloor;
    }

    public void setFloorName(String mFloorName) {
        this.mFloorName = mFloorName;
    }

    public void setSource(String mSource) {
        this.mSource = mSource;
    }

    @Deprecated
    public void setDiagnosisType(int mDiagnosisType) {
        this.mDiagnosisType = mDiagnosisType;
    }

    /**
     * Each input is clamped before packing so no part overflows its 8-bit slot: type to 0..255,
     * confidence and freshness to 0..100. For example, setPcd(300, -5, 50) stores type 255,
     * confidence 0 and freshness 50.
     */
    public void setPcd(int type, int confidence, int freshness) {
        type = Math.max(0, Math.min(type, 255));
        confidence = Math.max(0, Math.min(confidence, 100));
        freshness = Math.max(0, Math.min(freshness, 100));

        // Packs freshness into bits 16 to 23, confidence into bits 8 to 15 and type into bits 0 to
        // 7. With type 3, confidence 80 and freshness 50 this gives 50*65536 + 80*256 + 3 =
        // 3297283. Addition acts like OR here because the clamped parts never overlap.
        this.mPcd = ((freshness << 16) + (confidence << 8) + type);
    }

    public void setDim(boolean mDim) {
        this.mDim = mDim;
    }

    public void setIod(int mIod) {
        this.mIod = mIod;
    }

    public void setIodConfidence(int mIodConfidence) {
        this.mIodConfidence = mIodConfidence;
    }

    public void setSemantics(String mSemantics) {
        this.mSemantics = mSemantics;
    }

    public void setSpeedKmh(boolean mSpeedKmh) {
        this.mSpeedKmh = mSpeedKmh;
    }

    public void setCoorCanUseInMap(boolean mCoorCanUseInMap) {
        this.mCoorCanUseInMap = mCoorCanUseInMap;
    }

    public void setPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    public void setOptContent(String mOptContent) {
        this.mOptContent = mOptContent;
    }

    /**
     * Creates the map on first use. A null value is stored, but has and the getters then treat the
     * key as missing; removeOptAttr actually drops a key.
     */
    public synchronized void putOptAttr(String key, Object v) {
        if (mOptAttrs == null) {
            mOptAttrs = new HashMap<String, Object>();
        }
        mOptAttrs.put(key, v);
    }

    public synchronized void removeOptAttr(String key) {
        try {
            if (mOptAttrs != null) {
                mOptAttrs.remove(key);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Empties the map in place rather than replacing it, so any Location copied from this one,
     * which shares the map, also loses its attributes.
     */
    public synchronized void clearOptAttrs() {
        try {
            if (mOptAttrs != null) {
                mOptAttrs.clear();
            }
        } catch (Exception e) {}
    }
}
