/*
 * Commands to configure, start and stop network location with an option, and to restore state from
 * a Bundle.
 */
package com.welbelio;

import android.os.Bundle;

import com.amap.api.location.AMapLocationClientOption;

/** The network processor's commands. */
public interface LocationService2 {
    void setOption(AMapLocationClientOption option);

    void startLocation(AMapLocationClientOption option);

    void stopLocation();

    void restoreState(Bundle bundle);
}
