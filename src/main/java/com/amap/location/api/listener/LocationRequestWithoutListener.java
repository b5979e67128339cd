/*
 * Active, repeating request with reporting turned off and an empty onLocationChanged, so any
 * location it receives is dropped.
 */
package com.amap.location.api.listener;

import com.amap.location.type.location.Location;

public class LocationRequestWithoutListener extends LocationRequestListener {
    public LocationRequestWithoutListener(String name) {
        super(name, false, false);
        setReport(false);
    }

    @Override
    public void onLocationChanged(Location loc) {

    }
}
