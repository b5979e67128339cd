/*
 * Commands to start, reconfigure and stop fused location with an AMapLocationClientOption, and to
 * restore a location from saved state.
 */
package com.welbelio;

import android.os.Bundle;

import com.amap.api.location.AMapLocationClientOption;

/** The fused processor's commands. */
public interface LocationEngine {
    void startLocation(AMapLocationClientOption option);

    void updateOption(AMapLocationClientOption option);

    void stopLocation();

    void loadLastLocation(Bundle savedInstanceState);

    void loadAndProcessLocation(Bundle savedInstanceState);
}
