/*
 * Indoor locator that reports only high-definition Bluetooth fixes, polls at the navigation or
 * non-navigation interval, and re-registers when stat message 4 arrives.
 */
package com.amap.location.fusion.original.specific.indoor;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.type.location.Location;

public class BlueIndoorLocator extends AbstractIndoorLocator {

    public BlueIndoorLocator() {
        super();
        tag = tag + "_blue";
        networkListener.setOnlayOnline(true);
        networkListener.setUseBluetooth(true);
        // The interval is chosen here and again on each restart: with cloud defaults, 400 while
        // navigating and 800 otherwise.
        networkListener.setInterval(MessageCenter.onNavi() ? naviInterval : unnaviInterval);
    }

    @Override
    public void restartUpdates() {
        networkListener.setInterval(MessageCenter.onNavi() ? naviInterval : unnaviInterval);
        // Removing and then requesting makes the listener re-register with the new interval.
        AmapContext.getNetworkLocator().removeUpdates(networkListener);
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, AmapContext.getWorkLooper());
    }

    @Override
    boolean isAcceptable(AmapLocationNetwork amapLocation) {
        // The accepted fix is tagged with the Bluetooth indoor sub type and loc_code 3, the same
        // key under which SpecificFenceManager registers this class.
        if (amapLocation != null && amapLocation.isHDBluetoothLocation()) {
            amapLocation.setSubType(Location.SubType.NETWORK_AMAP_BLUETOOTH_INDOOR);

            amapLocation.putOptAttr("loc_code", Integer.parseInt("3"));
            return true;
        }
        return false;
    }

}
