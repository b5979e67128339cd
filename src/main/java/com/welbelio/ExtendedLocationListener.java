package com.welbelio;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.signal.gnss.AmapLocationListener;

/**
 * A location listener that takes a result with its error code, error text and detail, as the
 * client layer's processors read them; LocationDispatcher hands results on through onLocationUpdate.
 */
public abstract class ExtendedLocationListener extends AmapLocationListener {

    public abstract void onLocationResult(AmapLocation location, long errorCode, String errorInfo, String detail);

    /**
     * A subclass that overrides this without calling super stops results from reaching
     * onLocationResult.
     */
    public void onLocationUpdate(AmapLocation location, long errorCode, String errorInfo, String detail) {
        onLocationResult(location, errorCode, errorInfo, detail);
    }
}
