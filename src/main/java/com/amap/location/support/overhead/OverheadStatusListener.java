/*
 * Callback that reports a status type along with predicted and response times.
 */
package com.amap.location.support.overhead;

public interface OverheadStatusListener {

    void onStatusChanged(long predictTime, int statusType, int responseTime);
}
