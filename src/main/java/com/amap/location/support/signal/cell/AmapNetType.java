/*
 * Constant codes for network type at two levels, coarse codes 0 to 2 and fine codes 10 to 20,
 * matching what ITelephonyManager's coarse and fine getters return.
 */
package com.amap.location.support.signal.cell;

public class AmapNetType {

    public static final int NETWORK_COARSE_TYPE_UNKNOWN = 0;
    public static final int NETWORK_COARSE_TYPE_MOBILE = 1;
    public static final int NETWORK_COARSE_TYPE_WIFI = 2;

    /**
     * Fine codes begin at 10 so none collides with a coarse code; mobile kinds take 11 to 17 and
     * wifi is 20.
     */
    public static final int NETWORK_FINE_TYPE_UNKNOWN = 10;
    public static final int NETWORK_FINE_TYPE_MOBILE_1G = 11;
    public static final int NETWORK_FINE_TYPE_MOBILE_2G = 12;
    public static final int NETWORK_FINE_TYPE_MOBILE_3G = 13;
    public static final int NETWORK_FINE_TYPE_MOBILE_4G = 14;
    public static final int NETWORK_FINE_TYPE_MOBILE_5G = 15;
    public static final int NETWORK_FINE_TYPE_MOBILE_6G = 16;
    public static final int NETWORK_FINE_TYPE_MOBILE_OTHER = 17;
    public static final int NETWORK_FINE_TYPE_WIFI = 20;
}
