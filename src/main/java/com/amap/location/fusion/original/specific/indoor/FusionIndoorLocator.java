/*
 * Indoor locator that uses both Bluetooth and Wi-Fi. It accepts high-definition Bluetooth fixes
 * and one Wi-Fi indoor result type, and polls at the faster of the Wi-Fi and Bluetooth intervals.
 */
package com.amap.location.fusion.original.specific.indoor;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.type.location.Location;

public class FusionIndoorLocator extends AbstractIndoorLocator {

    public FusionIndoorLocator() {
        super();
        tag = tag + "_fusion";
        networkListener.setOnlayOnline(true);
        networkListener.setUseBluetooth(true);
        networkListener.setWifiScanInterval(wifiScanInterval);
        networkListener.setWifiConnectScanInterval(wifiScanInterval);
        // Takes the smaller interval: with cloud defaults, min(1000, 400) = 400 while navigating
        // and min(1000, 800) = 800 otherwise.
        networkListener.setInterval(MessageCenter.onNavi() ? Math.min(wifiRequestInterval, naviInterval) : Math.min(wifiRequestInterval, unnaviInterval));
    }

    @Override
    boolean isAcceptable(AmapLocationNetwork amapLocation) {
        // Bluetooth is checked first and sets no loc_code. Only the Wi-Fi branch (retype "-1",
        // resubtype "3") adds loc_code 6, which matches this class's factory key.
        if (amapLocation != null && amapLocation.isHDBluetoothLocation()) {
            amapLocation.setSubType(Location.SubType.NETWORK_AMAP_BLUETOOTH_INDOOR);
            return true;
        } else if (amapLocation != null && "-1".equals(amapLocation.getRetype())
                && "3".equals(amapLocation.getResubtype())) {
            amapLocation.setSubType(Location.SubType.NETWORK_AMAP_WIFI_INDOOR);
            amapLocation.putOptAttr("loc_code", Integer.parseInt("6"));
            return true;
        }
        return false;
    }

    @Override
    void restartUpdates() {
        // Recomputes the same minimum for the current navigation state before re-registering.
        networkListener.setInterval(MessageCenter.onNavi() ? Math.min(wifiRequestInterval, naviInterval) : Math.min(wifiRequestInterval, unnaviInterval));
        AmapContext.getNetworkLocator().removeUpdates(networkListener);
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, AmapContext.getWorkLooper());
    }

}
