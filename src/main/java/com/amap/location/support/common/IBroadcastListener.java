/*
 * Describes a broadcast receiver: it supplies the action, permission and extra keys, and onReceive
 * gets their values.
 */
package com.amap.location.support.common;

public interface IBroadcastListener {
    void onReceive(String key, String intent, long longValue, boolean booleanValue);

    String getAction();

    String getBroadcastPermission();

    String getStringExtraKey();

    String getLongExtraKey();

    String getBooleanExtraKey();
}
