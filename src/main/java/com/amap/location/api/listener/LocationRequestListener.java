/*
 * Base for location request callbacks. The name, passive flag and once-only flag are fixed at
 * construction. Mode, main-thread delivery, comment, update interval, report flag and
 * initial-callback flag stay mutable and are read through getters. Subclasses supply
 * onLocationChanged to receive each Location.
 */
package com.amap.location.api.listener;

import com.amap.location.api.define.LocationMode;
import com.amap.location.type.location.Location;

/** 定位请求监听 */
public abstract class LocationRequestListener {
  /**
   * Public static counter shared by every listener instance and subclass; nothing in this class
   * changes it.
   */
  public static int sTotalLocationChanged = 0;

  private final String mName;
  private final boolean mPassiveRequest;
  private final boolean mRequestOnlyOnce;
  /**
   * Defaults to LOCATION_MODE_ALL_FUSION (4) until setLocationMode is called; the setter stores
   * any int without checking it against the LocationMode constants.
   */
  private int mLocationMode = LocationMode.LOCATION_MODE_ALL_FUSION;
  private boolean mNeedMainThreadCallback = false;
  private String mComment;
  /**
   * Stays 0 until setUpdateInterval is called.
   */
  private long mUpdateInterval;
  /**
   * True by default; LocationRequestWithoutListener switches it off.
   */
  private boolean mReport = true;
  private boolean mInitialCallback = false;

  public LocationRequestListener(String name, boolean passiveRequest, boolean requestOnlyOnce) {
    mName = name;
    mPassiveRequest = passiveRequest;
    mRequestOnlyOnce = requestOnlyOnce;
  }

  public void setInitialCallback(boolean initialCallback) {
    mInitialCallback = initialCallback;
  }

  public boolean isInitialCallback() {
    return mInitialCallback;
  }

  public void setLocationMode(int mode) {
    mLocationMode = mode;
  }

  public void setNeedMainThreadCallback(boolean need) {
    mNeedMainThreadCallback = need;
  }

  public void setComment(String comment) {
    mComment = comment;
  }

  public void setUpdateInterval(long updateInterval) {
    mUpdateInterval = updateInterval;
  }

  public void setReport(boolean report) {
    mReport = report;
  }

  /** 名字唯一表示 */
  public String getName() {
    return mName;
  }

  /**
   * 是否被动定位
   *
   * <p>（不直接参与定位，而是接收其他定位的结果，不用自己计算耗电）
   */
  public boolean isPassiveRequest() {
    return mPassiveRequest;
  }

  /** 是否只请求一次然后自动注销 */
  public boolean isRequestOnlyOnce() {
    return mRequestOnlyOnce;
  }

  /** 定位模式，参见 LocationMode 常量 */
  public int getLocationMode() {
    return mLocationMode;
  }

  /** 是否需要主线程回调 */
  public boolean isNeedMainThreadCallback() {
    return mNeedMainThreadCallback;
  }

  /** 备注信息 */
  public String getComment() {
    return mComment;
  }

  public long getUpdateInterval() {
    return mUpdateInterval;
  }

  public boolean isReport() {
    return mReport;
  }

  public abstract void onLocationChanged(Location loc);
}
