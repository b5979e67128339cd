/*
 * Converts a WGS-84 point to GCJ-02; the context argument is not read.
 */
package com.autonavi.aps.amapapi.utils;

import android.content.Context;

import com.amap.api.location.DPoint;
import com.amap.location.support.coord.OffsetVersion2;

/** WGS-84 to GCJ-02, by the library's conversion. */
public class OffsetUtil {

    public static DPoint offset(Context context, DPoint point) {
        double[] lonLat = OffsetVersion2.wgs84ToGcj02(point.getLongitude(), point.getLatitude());
        // The conversion takes and returns longitude first, while DPoint takes latitude first,
        // hence the swapped indices.
        return new DPoint(lonLat[1], lonLat[0]);
    }
}
