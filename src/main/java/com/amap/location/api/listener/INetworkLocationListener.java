package com.amap.location.api.listener;

import com.amap.location.type.location.Location;

/** 网络定位监听 */
public interface INetworkLocationListener {

  /** 名字唯一表示 */
  String getName();

  /** 是否在线 */
  boolean isOnline();

  /** 请求 多少毫秒的位置 */
  int getInterval();

  /** 网络定位回调 */
  void onLocationChanged(Location location);
}
