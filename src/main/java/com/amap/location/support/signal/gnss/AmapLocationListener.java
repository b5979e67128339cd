/*
 * Base class for location callbacks: subclasses must handle location, status and provider enable
 * or disable events, while the fields hold per-listener settings (a name, a minimum time, a
 * minimum distance and a mock-filter flag). Callers set these through the setters, and every one
 * of them has a zero, false or empty default.
 */
package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.location.AmapLocation;

public abstract class AmapLocationListener {


    /**
     * Starts as an empty string rather than null, so getName returns null only if null is passed
     * to the constructor or to setName.
     */
    private String mName = "";
    private long mMinTime = 0;
    private double mMinDistance = 0;
    private boolean mFilterMock = false;

    public AmapLocationListener() {

    }

    public AmapLocationListener(String mName) {

        this.mName = mName;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public long getMinTime() {
        return mMinTime;
    }

    public void setMinTime(long mMinTime) {
        this.mMinTime = mMinTime;
    }

    public double getMinDistance() {
        return mMinDistance;
    }

    public void setMinDistance(double mMinDistance) {
        this.mMinDistance = mMinDistance;
    }

    public boolean isFilterMock() {
        return mFilterMock;
    }

    public void setFilterMock(boolean mFilterMock) {
        this.mFilterMock = mFilterMock;
    }

    /**
     * 支持gps、多系统一体化gnss监听
     *
     * @param aLocation
     */
    public abstract void onLocationChanged(AmapLocation aLocation);

    /**
     * 多系统GNSS: 2D or 3D 定位; 网络定位：1 成功，2 定位结果为GPS，但非网络
     * @param provider
     * @param status
     */
    public abstract void onStatusChanged(String provider, int status);

    public abstract void onProviderEnabled(String provider);

    public abstract void onProviderDisabled(String provider);

    /**
     * Not abstract, unlike the other callbacks, so subclasses override it only if they want
     * sub-location reports; the base version ignores them.
     */
    public void onSubLocationReport(AmapLocation location) {
        // by default, do nothing
    }
}
