package com.amap.location.support.signal.wifi;

import com.amap.location.support.bean.wifi.AmapDhcpInfo;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

/**
 * Covers scanning, connection and DHCP queries plus listener registration. getConnectionMacAddress
 * returns a cached value, so it can lag the live connection. getWifiStandard returns 0 when the
 * standard was not obtained. Listeners are called on the looper passed when they are added.
 */
public interface IWifiManager {

    /**
     * get scan results as possible as pos list
     *
     * @return listy list of WiFi
     */
    List<AmapWifi> getScanResults();

    /**
     * get the connection info
     *
     * @return wifi
     */
    AmapWifi getConnectionInfo();

    /**
     * get the cached mac for connection mac
     *
     * @return mac of connection wifi
     */
    String getConnectionMacAddress();

    /**
     * start wifi scan
     *
     * @return true if scan success
     */
    boolean startScan();

    /**
     * add wifi change listener
     *
     * @param listener the listener
     * @param looper  the looper
     */
    boolean addWifiChangedListener(AmapWifiListener listener, AmapLooper looper);

    /**
     * remove wifi change listener
     *
     * @param listener the listener
     * @return true if success
     */
    boolean removeWifiChangedListener(AmapWifiListener listener);

    /**
     * is wifi is enabled
     *
     * @return true if wifi is enabled
     */
    boolean isWifiEnabled();

    /**
     * enable always scan
     *
     * @return always scan
     */
    boolean enableWifiAlwaysScan();

    /**
     * is always scan enabled
     *
     * @return scan available
     */
    boolean isScanAlwaysAvailable();

    /**
     * get current dhcp info
     *
     * @return dhcp info
     */
    AmapDhcpInfo getDhcpInfo();

    /**
     * Wifi标准支持情况
     *
     * @return 0-未获取到，1-802.11b，2-802.11a，3-802.11g，4-802.11n，5-802.11OFDM，6-802.11ac，7-802.11ax
     */
    int getWifiStandard();

}
