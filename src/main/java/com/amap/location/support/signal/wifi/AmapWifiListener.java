package com.amap.location.support.signal.wifi;

import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.List;

/**
 * One callback covers both scan results and connection changes; callers must check reportScan to
 * tell which one fired.
 */
public interface AmapWifiListener {
    /**
     * WiFi状态变化
     * @param wifiList WiFi列表
     * @param reportScan true是扫描结果变化，false是连接状态变化
     */
    void onWifiInfoChanged(List<AmapWifi> wifiList,boolean reportScan);
}
