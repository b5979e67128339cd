package com.amap.location.api.define;

/** 高精度定位开关 */
public class SystemHighLocationMode {
  /** 高精度定位开关- 未知 **/
  public static final int HIGH_LOCATION_SWITCH_UNKNOW = -1;

    /** 高精度定位开关- 开 **/
    public static final int HIGH_LOCATION_SWITCH_ON = 1;

    /** 高精度定位开关- 关 **/
    public static final int HIGH_LOCATION_SWITCH_OFF = 0;
}
