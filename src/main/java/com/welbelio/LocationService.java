/*
 * Lets callers apply or set location client options, stop locating, and pass extra commands as a
 * Bundle.
 */
package com.welbelio;

import android.os.Bundle;

import com.amap.api.location.AMapLocationClientOption;

public interface LocationService {
    void applyLocationOption(AMapLocationClientOption clientOption);

    void stopLocation();

    void setLocationOption(AMapLocationClientOption clientOption);

    void handleExtraCommand(Bundle extra);

    void sendExtraCommand(Bundle extra);
}
