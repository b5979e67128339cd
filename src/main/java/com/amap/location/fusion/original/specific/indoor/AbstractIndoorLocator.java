/*
 * Shared base for the indoor locators. Each instance reads its intervals from the "indoorconfig"
 * cloud entry at construction and registers a network-location listener when started. Fixes that a
 * subclass accepts become "indoor" locations with GCJ-02 coordinates attached. On stat message 4,
 * the stat listener lets subclasses re-register with new intervals through restartUpdates.
 * Subclasses configure networkListener in their constructors and decide acceptance in
 * isAcceptable.
 */
package com.amap.location.fusion.original.specific.indoor;

import com.amap.location.protocol.config.ProtocolConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.app.MessageCenterListener;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.coord.OffsetVersion2;
import com.amap.location.support.location.AbstractLocator;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.uptunnel.UpTunnel;

import org.json.JSONObject;

public abstract class AbstractIndoorLocator extends AbstractLocator {

    /**
     * Subclasses append a suffix, e.g. "amap_indoor_blue".
     */
    protected String tag = "amap_indoor";

    protected final int naviInterval;

    protected final int unnaviInterval;

    protected final int wifiRequestInterval;

    protected final int wifiScanInterval;

    protected final String wifiSortStrategy;

    /**
     * Called on stat message 4; implementations either reset the request interval and re-register,
     * or do nothing.
     */
    abstract void restartUpdates();

    private MessageCenterListener statListener = new MessageCenterListener() {
        @Override
        public long getAction() {
            return 4L;
        }

        @Override
        public void onChange(int msg) {
            switch (msg) {
                case 4:
                    restartUpdates();
                    break;
            }
        }
    };

    /**
     * Fixes rejected by the inherited filter are dropped before handleNetworkLocation and counted
     * with the same counter as unacceptable ones.
     */
    protected NetworkLocationListener networkListener = new NetworkLocationListener(1024) {
        @Override
        public void onLocationChanged(AmapLocationNetwork amapLocation, AmapFps amapFps) {
            if (AbstractIndoorLocator.this.filter(amapLocation)) {
                UpTunnel.addCount(102141);
                return;
            }
            handleNetworkLocation(amapLocation);
        }
    };

    /**
     * Decides whether a network fix is reported; implementations may also set its sub type and
     * loc_code on the passed object.
     */
    abstract boolean isAcceptable(AmapLocationNetwork amapLocation);

    @Override
    public void init() {

    }

    /**
     * The stat listener and network updates are registered together here and removed together in
     * stopLocation; updates arrive on the work looper.
     */
    @Override
    public void startLocation() {
        ALLog.s(tag, "req amap indoor");
        MessageCenter.addStatListener(statListener);
        AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, AmapContext.getWorkLooper());
    }

    @Override
    public void stopLocation() {
        ALLog.s(tag, "remove amap indoor");
        MessageCenter.removeStatListener(statListener);
        AmapContext.getNetworkLocator().removeUpdates(networkListener);
    }

    /**
     * Delegates to hasStart, so running means started, not that a fix has been produced.
     */
    @Override
    public boolean isRunning() {
        return hasStart();
    }

    @Override
    public void release() {

    }

    public void handleNetworkLocation(AmapLocationNetwork amapLocation) {
        if (isAcceptable(amapLocation)) {
            AmapLocation out = new AmapLocation(amapLocation);
            out.setProvider("indoor");

            // The converter takes longitude first and returns [lng, lat], hence index 1 goes into
            // gcjlat and index 0 into gcjlng; the location's own coordinates are left unconverted.
            double[] outDouble = OffsetVersion2.wgs84ToGcj02(out.getLongitude(), out.getLatitude());
            out.putOptAttr("hasgcj", Boolean.TRUE);
            out.putOptAttr("gcjlat", outDouble[1]);
            out.putOptAttr("gcjlng", outDouble[0]);

            report(out);

            UpTunnel.addCount(100207);
            UpTunnel.addCount(102140);
        } else {
            UpTunnel.addCount(102141);
        }
    }

    /**
     * Cloud defaults are 400 and 800 for navi and non-navi, 1000 for Wi-Fi request and scan, and
     * "rssi" for the sort. Every construction also writes the static ProtocolConfig.maxRetryCount
     * (default 5), so the most recently built locator sets it for all.
     */
    public AbstractIndoorLocator() {
        JSONObject cloud = AmapCloudManager.getInstance().getCloud("indoorconfig", new JSONObject());
        naviInterval = cloud.optInt("bl_navi_ter", 400);
        unnaviInterval = cloud.optInt("bl_unna_ter", 800);
        wifiRequestInterval = cloud.optInt("wi_req_ter", 1000);
        wifiScanInterval = cloud.optInt("wi_scan_ter", 1000);
        wifiSortStrategy = cloud.optString("wifi_sort_str", "rssi");
        ProtocolConfig.maxRetryCount = cloud.optInt("wifi_window", 5);
    }

}
