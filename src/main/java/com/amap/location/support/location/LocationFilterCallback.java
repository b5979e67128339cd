/*
 * Callback that tags each result with its fixed priority and feeds it into a shared priority
 * filter, passing secondary results straight to the filter's sub-report hook.
 */
package com.amap.location.support.location;

import com.amap.location.support.bean.location.AmapLocation;

public class LocationFilterCallback extends AbstractLocationCallback {

    private int mPriority;
    private AbstractPriorityLocationFilter mFilter;

    public LocationFilterCallback(int i, AbstractPriorityLocationFilter abstractPriorityLocationFilter) {
        mPriority = i;
        mFilter = abstractPriorityLocationFilter;
    }

    public void onLocationChanged(AmapLocation amapLocation) {
        if (amapLocation != null && mFilter != null) {
            // Overwrites any priority already on the location, so the filter ranks by the callback
            // that received it.
            amapLocation.setPriority(mPriority);
            mFilter.doFilter(amapLocation);
        }
    }

    public void onSubLocationChanged(AmapLocation amapLocation) {
        mFilter.onSubLocationReport(amapLocation);
    }

    public void onStatusChanged(String str, int i) {
    }
}
