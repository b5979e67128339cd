/*
 * Base location listener that adds an abstract hook for secondary location results and gives empty
 * bodies to the provider enable and disable events.
 */
package com.amap.location.support.location;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.signal.gnss.AmapLocationListener;

public abstract class AbstractLocationCallback extends AmapLocationListener {

    public abstract void onSubLocationChanged(AmapLocation amapLocation);

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
