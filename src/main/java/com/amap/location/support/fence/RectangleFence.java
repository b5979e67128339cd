/*
 * Immutable latitude/longitude box whose containment test includes its edges.
 */
package com.amap.location.support.fence;

public class RectangleFence {
    public final double mLittleLat;
    public final double mBigLat;
    public final double mLittleLng;
    public final double mBigLng;

    /**
     * Arguments come as (min lat, min lng, max lat, max lng), but toString prints min lat, max
     * lat, min lng, max lng.
     */
    public RectangleFence(double littleLat, double littleLng,
            double bigLat, double bigLng) {
        super();
        this.mLittleLat = littleLat;
        this.mBigLat = bigLat;
        this.mLittleLng = littleLng;
        this.mBigLng = bigLng;
    }

    /**
     * Edges count as inside: a point with lat equal to mBigLat and lng within range is in.
     */
    public boolean isIn(double lat, double lng) {
        return lat >= mLittleLat && lat <= mBigLat && lng >= mLittleLng && lng <= mBigLng;
    }

    @Override
    public String toString() {
        return "{" + mLittleLat +
                "," + mBigLat +
                "," + mLittleLng +
                "," + mBigLng +
                '}';
    }
}
