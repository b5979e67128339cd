/*
 * Passive, repeating request listener; every other setting keeps its base-class default.
 */
package com.amap.location.api.listener;

/** 定位被动请求监听 */
public abstract class LocationRequestPassiveListener extends LocationRequestListener {
  public LocationRequestPassiveListener(String name) {
    super(name, true, false);
  }
}
