package com.amap.location.api.define;

/** 系统定位开关 */
public class SystemLocationMode {
    /** 定位开关- 开 */
    public static final int ON = 1;

    /** 定位开关- 关 */
    public static final int OFF = 0;

  /** 定位开关- GPS缺失 */
    public static final int ON_BUT_GPS_LACK = 2;

    /** Network开关可用但是GPS开关不可用 */
    public static final int ON_BUT_GPS_MODE_OFF = 3;
}
