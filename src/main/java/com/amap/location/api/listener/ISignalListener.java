package com.amap.location.api.listener;

/** 信号源监听 */
public interface ISignalListener {

  /**
   * 状态变化
   *
   * @param cellStr 蜂窝
   * @param wifiAvailable true：可用，false：不可用
   */
  void onChanged(String cellStr, boolean wifiAvailable);
}
