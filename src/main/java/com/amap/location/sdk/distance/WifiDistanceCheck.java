/*
 * Scores how far the location being checked lies from the network locator's latest cached fix,
 * using larger scores for larger gaps. startDiscern registers a listener with a 3 s interval on
 * the network locator, and stopDiscern removes that same listener. The listener's callback is
 * empty; discern reads the locator's last cached fix instead of data pushed to the listener.
 */
package com.amap.location.sdk.distance;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.fusion.iod.GeoDistance;
import com.amap.location.sdk.discern.DiscernModule;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.type.location.Location;

/**
 * 与WIFI定位的距离
 */
public class WifiDistanceCheck extends DiscernModule {
    
    /**
     * Kept in a field so that stopDiscern removes exactly the instance that startDiscern
     * registered.
     */
    private NetworkLocationListener locationListener = new NetworkLocationListener(512) {
        @Override
        public void onLocationChanged(AmapLocationNetwork loc, AmapFps fps) {
            // do nothing
        }
    };

    public WifiDistanceCheck(AmapLooper looper, int type, int priority) {
        super(looper, type, priority);
    }

    @Override
    public void startDiscern() {
        // The interval is set before registering, so the request is made at 3000 ms.
        locationListener.setInterval(3000);
        AmapContext.getNetworkLocator().requestLocationUpdates(locationListener, false, looper);
    }

    @Override
    public void stopDiscern() {
        AmapContext.getNetworkLocator().removeUpdates(locationListener);
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        try {

            // wifi关闭的情况下，不进行detect
            if (!AmapContext.getSignalManager().getWifi().isWifiEnabled()) {
                // Code -3 marks a check skipped because Wi-Fi is off, with no score filled.
                result.code = -3;
                return result;
            }

            Location networkLoc = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
            if (networkLoc == null) {
                // Code 9 means no network fix is cached yet, for example before the first update
                // after startDiscern.
                result.code = 9;
                return result;
            }
            // wifi定位点，与当前的定位点距离大于1km，置可信度为60
            //大于500 40，大于200,20 报错，供分析
            int dist = (int) GeoDistance.distanceMeters(
                    networkLoc.getLongitude(), networkLoc.getLatitude(),
                    location.getLongitude(), location.getLatitude());
            // Bands are tested from the largest down with strict >, after the int cast truncates.
            // So 1200 m scores 60, exactly 1000 m scores 40, 350 m scores 20, and 200.9 m becomes
            // 200 and gets no score.
            if (dist > 1000) {
                fillResult(result, 60, "");
            } else if (dist > 500) {
                fillResult(result, 40, "");
            } else if (dist > 200) {
                fillResult(result, 20, "");
            }
            if (dist > 200) {
                // For every scored distance, the message records the distance, the network fix's
                // longitude, latitude and accuracy, and the checked location's type and UTC time,
                // separated by commas.
                result.msg = dist + "," + networkLoc.getLongitude() + "," + networkLoc.getLatitude()
                        + "," + networkLoc.getAccuracy() + "," + location.getType() + ","
                        + location.getLocationUtcTime();
            }
        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" instead of
            // failing. The result is returned with whatever had been set before the error.
            UpTunnel.reportBlockData(102143, String.valueOf(e.getMessage()).getBytes());
        }
        return result;
    }
}
