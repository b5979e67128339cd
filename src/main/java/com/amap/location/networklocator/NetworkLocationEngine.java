/*
 * Runs one repeating network-location session per listener. requestLocationUpdates creates a
 * Session whose DelayedRunner calls locate. locate scans cells, Wi-Fi and sensors and sends a
 * request through the Wanxiang or Aps protocol; on error, when the options allow, it falls back to
 * OfflineManager and then OfflineCoreManager. Either way, deliver posts to the listener's looper,
 * records the fix, reschedules or ends the session, and only then calls the listener. The sessions
 * map, guarded by the engine's lock, decides whether a late answer still belongs to a live
 * session.
 */
package com.amap.location.networklocator;

import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.networklocator.history.HistoryLocationStore;
import com.amap.location.networklocator.utils.DelayedRunner;
import com.amap.location.networklocator.utils.FpsHelper;
import com.amap.location.networklocator.utils.NetworkReportHelper;
import com.amap.location.offline.OfflineCoreManager;
import com.amap.location.offline2.OfflineConfig;
import com.amap.location.offline2.OfflineManager;
import com.amap.location.protocol.ApsProtocol;
import com.amap.location.protocol.BaseProtocol;
import com.amap.location.protocol.LocationRequest;
import com.amap.location.protocol.LocationResponse;
import com.amap.location.protocol.ResponseCallback;
import com.amap.location.protocol.WanxiangProtocol;
import com.amap.location.protocol.aos.RecentLocCache;
import com.amap.location.protocol.config.ProtocolConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.INetworkLocator;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.signal.wifi.IWifiManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The network locator: for each listener, at its interval, it scans (cells, Wi-Fi, sensors),
 * sends a location request through the protocol the header names and learns from the answer;
 * when the request fails and the app's options allow it, it answers from the downloaded offline data,
 * else from the core that learned from earlier answers.
 */
public class NetworkLocationEngine implements INetworkLocator {
    private static final String TAG = "NetworkLocationEngine";

    private final NetworkLocatorConfig config;

    /**
     * Holds one session per listener; a new request for the same listener replaces the old one.
     */
    private final Map<NetworkLocationListener, Session> sessions = new HashMap<>();

    private HistoryLocationStore historyStore;

    /**
     * Written in deliver on listener loopers and read by getLastAmapLocationNetwork, hence
     * volatile; it is also passed as the previous fix to the offline fallback.
     */
    private volatile AmapLocationNetwork lastLocation;

    private AmapFps lastFps;

    public NetworkLocationEngine(NetworkLocatorConfig config) {
        this.config = config;
    }

    public void init() {
        // The config must be set before OfflineManager.init below, which receives ConfigHolder's
        // provider; cloud params take precedence over the defaults when present.
        ConfigHolder.setConfig(config.cloudParams != null ? config.cloudParams : config.defaultParams);
        historyStore = new HistoryLocationStore(AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(), null));
        FpsSensorFeatureManager.getInstance().start();
        OfflineManager.getInstance().init(new OfflineConfig(), ConfigHolder.getConfigProvider());
    }

    /**
     * Stops every runner before clearing, so no session fires after the offline and history parts
     * are torn down; an answer already posted then finds no session in deliver and stops before
     * reaching the listener.
     */
    public synchronized void destroy() {
        for (Session session : sessions.values()) {
            session.runner.stop();
        }
        sessions.clear();
        FpsSensorFeatureManager.getInstance().stop();
        OfflineManager.getInstance().destroy();
        if (historyStore != null) {
            historyStore.stop();
        }
    }

    @Override
    public synchronized void requestLocationUpdates(NetworkLocationListener listener, boolean networkLocationEnabled, AmapLooper looper) {
        if (listener == null || looper == null) {
            return;
        }
        // Removing first stops any runner the listener already had, and schedule(0) starts the
        // first locate without delay.
        removeUpdates(listener);
        Session session = new Session(listener, networkLocationEnabled, looper);
        sessions.put(listener, session);
        session.runner.schedule(0);
    }

    @Override
    public synchronized void removeUpdates(NetworkLocationListener listener) {
        Session session = sessions.remove(listener);
        if (session != null) {
            session.runner.stop();
        }
        // Sensors are dropped once no session is left; scan registers them again on the next
        // locate.
        if (sessions.isEmpty()) {
            FpsSensorFeatureManager.getInstance().unregisterSensors();
        }
    }

    /**
     * One request with the given parameters (sent to the server as client parameters); the
     * listener gets one answer.
     */
    @Override
    public void requestLocationOnce(NetworkLocationListener listener, AmapLooper looper, Map<String, String> paramMap) {
        if (paramMap != null) {
            // These parameters go into the shared NetworkLocatorParam instance, which locate also
            // writes to, rather than into a copy for this one request.
            NetworkLocatorParam.getInstance().putAll(paramMap);
        }
        if (listener != null) {
            // deliver checks this flag and removes the session after its single answer; a null
            // listener is ignored by requestLocationUpdates.
            listener.setOnlyOnce(true);
        }
        // The false becomes the session's reverseGeo flag, so one-off requests don't ask for
        // reverse geocoding.
        requestLocationUpdates(listener, false, looper);
    }

    @Override
    public AmapLocationNetwork getLastAmapLocationNetwork() {
        return lastLocation;
    }

    private AmapFps scan() {
        AmapFps fps = FpsHelper.buildFps(AmapContext.getSignalManager().getTelephony().getCellList(), lastFps);
        IWifiManager wifi = AmapContext.getSignalManager().getWifi();
        // The Wi-Fi fields are filled only when FpsHelper reports Wi-Fi usable; otherwise they
        // keep whatever buildFps set.
        if (FpsHelper.isWifiAvailable()) {
            List<AmapWifi> wifis = wifi.getScanResults();
            if (wifis != null) {
                fps.wifis = new ArrayList<>(wifis);
            }
            fps.mainWifi = wifi.getConnectionInfo();
            fps.wifiUpdateSystemTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        }
        FpsSensorFeatureManager sensors = FpsSensorFeatureManager.getInstance();
        // Sensors are registered lazily here, which undoes the unregister in removeUpdates once
        // sessions come back.
        if (!sensors.isListening()) {
            sensors.registerSensors();
        }
        sensors.fillFps(fps);
        lastFps = fps;
        return fps;
    }

    private void locate(final Session session) {
        NetworkLocationListener listener = session.listener;
        final AmapFps fps = scan();
        // rssiLocMode is a static protocol setting shared by all sessions; each locate sets it
        // from its own listener before sending.
        ProtocolConfig.rssiLocMode = listener.isInWifiFence() ? "age" : "";
        if (listener.getType() == NetworkLocationListener.TYPE_FROM_SCENEDISCERN) {
            NetworkLocatorParam.getInstance().put("semantics", "1");
        }
        if (HeaderConfig.getAdCode().length() > 0) {
            NetworkLocatorParam.getInstance().put("adcode", HeaderConfig.getAdCode());
        }
        // cached is non-null when earlier report data rides along; cacheSent then makes deliver
        // record success with {"suc":1} after a good answer.
        final byte[] cached = NetworkReportHelper.getCachedBytes(false);
        LocationRequest request = new LocationRequest(fps, cached, historyStore.getHistoryLocations(fps), ConfigHolder.getConfig());
        request.setReverseGeoEnabled(session.reverseGeo);
        request.setCacheEnabled(config.options.cacheEnabled);
        // The protocol is picked for each request from the header, so a header change takes effect
        // on the next locate.
        BaseProtocol protocol = "WANXIANG".equals(HeaderConfig.getProtocolVersionType()) ? new WanxiangProtocol() : new ApsProtocol();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onLocationResponse(LocationResponse response, LocationRequest request) {
                // Each successful answer also corrects the offline data and trains the learning
                // core with the scan it came from.
                OfflineManager.getInstance().reportCorrection(fps, response.getLocation(), "network");
                OfflineCoreManager.getInstance().learnFromLocation(fps, response.getLocation());
                deliver(session, response.getLocation(), fps, cached != null);
            }

            @Override
            public void onLocationError(Exception e, int errorCode, LocationRequest request) {
                ALLog.w(TAG, "network location failed: " + errorCode);
                // When the app's options allow it and the listener doesn't want online fixes only: the
                // downloaded data's answer, else the learned core's, bounded by the listener's coarse accuracy.
                AmapLocationNetwork offline = null;
                // With fallback off or an online-only listener, offline stays null and the
                // listener gets a null location; cacheSent is false on this path, so no success is
                // cached.
                if (config.options.fallbackEnabled && !session.listener.getOnlyOnline()) {
                    offline = OfflineManager.getInstance().locate(fps, false, lastLocation);
                    if (offline == null) {
                        offline = OfflineCoreManager.getInstance().locate(fps, session.listener.getCoarseAcc());
                    }
                }
                deliver(session, offline, fps, false);
            }
        };
        // A request the protocol refuses to send goes down the same error path at once, with code
        // -99 and no exception.
        if (!protocol.send(request, callback, false, false)) {
            callback.onLocationError(null, -99, request);
        }
    }

    /**
     * On the listener's looper: learns from an answer, hands it (null when there is none) to the
     * listener, then schedules the next request at the listener's interval unless it asked for one
     * answer only.
     */
    private void deliver(final Session session, final AmapLocationNetwork location, final AmapFps fps, final boolean cacheSent) {
        // Posting moves all state changes and the listener call onto that listener's looper,
        // whatever thread the protocol answered on.
        session.handler.post(new Runnable() {
            @Override
            public void run() {
                if (location != null) {
                    lastLocation = location;
                    historyStore.addNetworkLocation(location);
                    RecentLocCache.getInstance().add(location);
                    // Only an answered request that carried cached report bytes records {"suc":1};
                    // a failed JSON put is just logged.
                    if (cacheSent) {
                        try {
                            NetworkReportHelper.cacheJson(new JSONObject().put("suc", 1));
                        } catch (Exception e) {
                            ALLog.d(e);
                        }
                    }
                    session.listener.setLastLocationTime(location.getLocationUtcTime());
                }
                // Checked under the engine's lock: if the listener was removed or re-requested
                // while this answer was queued, the map holds another session or none, and this
                // stale answer neither reschedules nor reaches the listener.
                synchronized (NetworkLocationEngine.this) {
                    if (sessions.get(session.listener) != session) {
                        return;
                    }
                    if (session.listener.isOnlyOnce()) {
                        removeUpdates(session.listener);
                    } else {
                        session.runner.schedule(session.listener.getInterval());
                    }
                }
                // Called outside the lock and after rescheduling, so a listener that calls
                // requestLocationUpdates or removeUpdates from here acts on the current state.
                session.listener.onLocationChanged(location, fps);
            }
        });
    }

    /**
     * Ties a listener to its reverse-geocoding flag, to a handler on its looper for deliveries,
     * and to the DelayedRunner that repeats locate.
     */
    private class Session implements Runnable {
        final NetworkLocationListener listener;
        final boolean reverseGeo;
        final AmapHandler handler;
        final DelayedRunner runner;

        Session(NetworkLocationListener listener, boolean reverseGeo, AmapLooper looper) {
            this.listener = listener;
            this.reverseGeo = reverseGeo;
            this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
            this.runner = new DelayedRunner(looper, this);
        }

        @Override
        public void run() {
            try {
                locate(this);
            } catch (Exception e) {
                ALLog.e(TAG, e);
            }
        }
    }
}
