package com.amap.location.support.constants;

/**
 * Manufacturer names in upper case, so comparisons need an upper-cased device value.
 */
public class LocationConstants {

    public static final String MANUFACTURER_XIAOMI = "XIAOMI";
    public static final String MANUFACTURER_HUAWEI = "HUAWEI";
    public static final String MANUFACTURER_HONOR = "HONOR";
    public static final String MANUFACTURER_OPPO = "OPPO";
    public static final String MANUFACTURER_VIVO = "VIVO";

    /**
     * Simple log tag prefix, if the log tag add {@link #SIMPLE_LOG_TAG_PREFIX}, the log will print when simple mode.
     */
    public static final String SIMPLE_LOG_TAG_PREFIX = "@sim@";

}
