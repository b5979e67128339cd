/*
 * One-shot active request (passive false, once true) whose callback is flagged for the main
 * thread.
 */
package com.amap.location.api.listener;

/** 定位请求一次监听 */
public abstract class LocationRequestOnceListener extends LocationRequestListener {
  public LocationRequestOnceListener(String name) {
    super(name, false, true);
    setNeedMainThreadCallback(true);
  }
}
