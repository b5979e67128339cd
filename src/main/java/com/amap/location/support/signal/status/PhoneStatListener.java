package com.amap.location.support.signal.status;

import org.json.JSONObject;

/**
 * Listen to phone status changes pushed
 */
public interface PhoneStatListener {

    /**
     * location mode changed
     */
    long STATUS_ACTION_LOCATION_MODE = 0x01;
    /**
     * airplane mode changed
     */
    long STATUS_ACTION_AIRPLANE_MODE = 0x02;
    /**
     * network change
     */
    long STATUS_ACTION_NETWORK_CHANGE = 0x04;
    /**
     * wifi change
     */
    long STATUS_ACTION_WIFI_ENABLE = 0x08;
    /**
     * wifi connection changes
     */
    long STATUS_ACTION_WIFI_CONNECTION = 0x10;
    /**
     * screen on and screen off
     */
    long STATUS_ACTION_SCREEN_ONOFF = 0x20;
    /**
     * shut down event
     */
    long STATUS_ACTION_SHUTDOWN = 0x40;
    /**
     * wifi scan always available change
     */
    long STATUS_ACTION_WIFI_ALWAYS_SCAN_CHANGE = 0x80;
    /**
     * bluetooth enable event
     */
    long STATUS_ACTION_BLUETOOTH_ENABLE = 0x100;

    /**
     * Event will be changed from location mode,airplane mode to wifi enabled
     *
     * @param action see #STATUS_ACTION
     * @param info   change msg
     */
    void onChange(long action, JSONObject info);


    /**
     * action listener
     *
     * @return
     */
    long getAction();
}
