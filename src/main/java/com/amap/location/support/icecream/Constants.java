/*
 * Shared constants: a log tag, a fallback string, numeric limits, and event codes for load and
 * lifecycle failures.
 */
package com.amap.location.support.icecream;

public class Constants {
    public static final String TAG = "icecream";
    public static final String STRING_UNKNOW = "unknow";
    public static final int MAX_RUN_PLUGINS_NUM = 20;
    public static final int MAX_DOWNLOAD_FAILURE_NUM = 6;
    /**
     * Computed in int arithmetic before widening: 100 * 1024 * 1024 = 104,857,600 bytes, well
     * under Integer.MAX_VALUE, so it does not overflow.
     */
    public static final long MIN_REST_STORAGE = 100 * 1024 * 1024;

    public static final int EVENT_LIBPATH_FAILED = 100053;
    public static final int EVENT_CLASSLOAD_FAILED = 100054;
    public static final int EVENT_CLASS_FAILED = 100055;
    public static final int EVENT_INSTANCE_FAILED = 100056;
    public static final int EVENT_START_FAILED = 100057;
    public static final int EVENT_STOP_FAILED = 100058;
}
