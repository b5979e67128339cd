/*
 * Wi-Fi-only indoor locator that accepts network results with retype "-1" and resubtype "3" and
 * tags them with loc_code 5.
 */
package com.amap.location.fusion.original.specific.indoor;

import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.type.location.Location;

public class WifiIndoorLocator extends AbstractIndoorLocator {

    public WifiIndoorLocator() {
        super();
        tag = tag + "_wifi";
        // In-Wi-Fi-fence mode is turned on only when the cloud sort strategy is exactly "age"; the
        // default "rssi" leaves it off.
        networkListener.setInWifiFence(wifiSortStrategy.equals("age"));
        networkListener.setOnlayOnline(true);
        networkListener.setUseBluetooth(false);
        networkListener.setWifiScanInterval(wifiScanInterval);
        networkListener.setWifiConnectScanInterval(wifiScanInterval);
        // Fixed at wifiRequestInterval (1000 by default), whatever the navigation state.
        networkListener.setInterval(wifiRequestInterval);
    }

    /**
     * Empty, so stat message 4 leaves the request interval and registration unchanged.
     */
    @Override
    void restartUpdates() {
    }

    @Override
    boolean isAcceptable(AmapLocationNetwork amapLocation) {
        if (amapLocation != null && "-1".equals(amapLocation.getRetype())
                && "3".equals(amapLocation.getResubtype())) {
            amapLocation.setSubType(Location.SubType.NETWORK_AMAP_WIFI_INDOOR);

            amapLocation.putOptAttr("loc_code", Integer.parseInt("5"));
            return true;
        }
        return false;
    }


}
