/*
 * Callback interface through which each LocationStatus event is delivered.
 */
package com.amap.location.api.listener;

import com.amap.location.type.status.LocationStatus;

public interface ILocationStatusListener {

    /**
     * 事件上报
     */
    void onEventReport(LocationStatus eventStatus);
}
