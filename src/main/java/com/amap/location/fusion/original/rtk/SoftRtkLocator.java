/*
 * Filters raw GNSS fixes from the platform, passes accepted ones to a soft positioning algorithm
 * and a fusion router, and forwards RTK fixes from an optional soft locator and, on Huawei or
 * Honor devices, an optional system locator. Each GNSS fix goes through handleGnssLocation, where
 * forgery rules, a fence restrictor, an accuracy fallback and an indoor check can reject it and
 * record the reason in GnssBlockState. An accepted fix is reported and reschedules two watchdog
 * runnables on the handler; when they fire, fusion scheduling and the router's own locating start.
 * Cloud settings read in the constructor and in a cloud listener decide which helpers exist and
 * how often a heartbeat network request carrying the last GNSS fix is sent. startLocation and
 * stopLocation register and unregister the listeners and are meant to be called as a pair.
 */
package com.amap.location.fusion.original.rtk;

import com.amap.ams.gnss.GnssSoftLocator;
import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.fusion.iod.FusionLocationCache;
import com.amap.location.fusion.iod.FusionScheduler;
import com.amap.location.fusion.iod.InsDetector;
import com.amap.location.fusion.original.IntervalLocator;
import com.amap.location.fusion.param.LocationFilter;
import com.amap.location.gnss.GnssAlgoManager;
import com.amap.location.gnss.GnssFallbackController;
import com.amap.location.gnss.GnssRestrictor;
import com.amap.location.gnss.GnssSession;
import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.protocol.aos.RecentLocCache;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.app.MessageCenterListener;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.cloud.IAmapCloudListener;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.location.AbstractLocationCallback;
import com.amap.location.support.location.AbstractLocator;
import com.amap.location.support.location.LocatorFactory;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.GeoUtils;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * getInterval, hasStart, report and mCallback are inherited. The listener and runnable fields
 * below are set by field initializers, which run before the constructor body, so the constructor
 * can already use gnssListener and subListener.
 */
public class SoftRtkLocator extends IntervalLocator {
    /**
     * Delay in ms after the last accepted fix before periodicTask fires; setForeground switches it
     * between 5000 and 10000.
     */
    private int primaryTimeout = 10000;
    /**
     * Delay in ms before blockTimeoutTask checks the block state; setForeground sets 1200 or
     * 10000, and startLocation uses 100 instead when keepAlgoSoft is true.
     */
    private int secondaryTimeout = 2000;
    private boolean useRtk;
    private IGnssSatelliteListener satelliteListener;
    private final FusionScheduler fusionScheduler;
    private final GnssAlgoManager gnssSoftProcessor;
    private final GnssFallbackController gnssAccuracyFilter;
    private final LocationFilter fusionRouter;
    private final GnssSession gnssSession;
    /**
     * Heartbeat settings, overwritten by the cloud "heartbeat" listener; intervals are in ms and
     * distanceThreshold is in metres.
     */
    private boolean heartbeatEnabled = false;
    private int defaultTimeInterval = 300000;
    private int highFrequencyInterval = 10000;
    private int distanceThreshold = 2000;
    /**
     * Minimum gap in ms between heartbeat requests. networkListener sets it to
     * highFrequencyInterval or defaultTimeInterval after each heartbeat result.
     */
    private int currentInterval = 300000;
    /**
     * Metres between the last GNSS fix and a network fix; sent as the last field of the heartbeat
     * payload and set to 0 when below distanceThreshold.
     */
    private int networkDistance = 0;
    /**
     * Scene ids, each wrapped in '#' so that isSceneActive matches whole ids only.
     */
    private String sceneList = "#5#1#2#";
    private boolean softRtkExpansion;
    /**
     * Static, so it is shared by every instance; read from the cloud only when the product id is
     * 8. When true, the router keeps locating after accepted fixes, and the first blockTimeoutTask
     * after startLocation runs after 100 ms.
     */
    public static boolean keepAlgoSoft = false;
    private AbstractLocator softLocator;
    private AmapLooper looper;
    private AmapHandler handler;
    private HmsLocator hmsLocator;
    /**
     * Elapsed realtime in ms of the last heartbeat request; it starts at 0, so the first check
     * compares against the time since boot.
     */
    private long lastRequestTime = 0;

    /**
     * gnssSoftProcessor is built and initialised before LocationFilter and GnssFallbackController
     * because both receive it. The RTK extras are set up only when rtk is true and the product id
     * is not 12.
     */
    public SoftRtkLocator(boolean rtk, AmapLooper looper) {
        this.useRtk = rtk;
        this.looper = looper;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(this.looper, null);
        InsDetector.getInstance().init(looper);
        gnssSession = new GnssSession(looper);
        fusionScheduler = new FusionScheduler(looper);
        gnssSoftProcessor = new GnssAlgoManager();
        gnssSoftProcessor.init(useRtk);
        GnssRestrictor.getInstance().init(looper, useRtk);
        fusionRouter = new LocationFilter(gnssSoftProcessor, subListener, looper);
        gnssAccuracyFilter = new GnssFallbackController(looper, gnssSoftProcessor);
        forgeryFilter = new ForgeryFilter();
        indoorGpsFilter = new IndoorGpsFilter();
        // The 1 s minimum time set here is replaced by getInterval() each time startLocation runs.
        gnssListener.setMinTime(1000);
        gnssListener.setMinDistance(0);
        if (useRtk && HeaderConfig.getProductId() != 12) {
            // With the default "amap", the soft locator is created unless the cloud returns an
            // empty value.
            String type = AmapCloudManager.getInstance().getCloud("rtk_type_soft", "amap");
            sceneList = AmapCloudManager.getInstance().getCloud("rtk_type_soft_scene", sceneList);
            // 只有该值存在,才会生效
            if (!TextUtils.isEmpty(type)) {
                softLocator = new GnssSoftLocator();
                softLocator.init();
                softLocator.setCallback(rtkCallback);
            }
            softRtkExpansion = AmapCloudManager.getInstance().getCloud("softrtk_expansion", true);
            String rtktype = AmapCloudManager.getInstance().getCloud("rtk_type_sys", "");
            // The system locator is used only when rtk_type_sys is "hms" and the device is Huawei
            // or Honor.
            if ("hms".equals(rtktype) && (ManuUtil.isHuawei() || ManuUtil.isHonor())) {
                this.hmsLocator = new HmsLocator();
            }
            // Runs on the given looper. Each update re-reads the whole object and keeps current
            // values for absent keys. A new defaultTimeInterval does not change currentInterval
            // until the next heartbeat result, so until then requestGpsCache skips its speed and
            // accuracy checks.
            AmapCloudManager.getInstance().addListener(new IAmapCloudListener("heartbeat") {
                @Override
                public void onUpdated() {
                    JSONObject object = AmapCloudManager.getInstance().getCloud("heartbeat", new JSONObject());
                    try {
                        heartbeatEnabled = object.optBoolean("enable", heartbeatEnabled);
                        defaultTimeInterval = object.optInt("default_time", defaultTimeInterval);
                        highFrequencyInterval = object.optInt("high_frequency", highFrequencyInterval);
                        distanceThreshold = object.optInt("dis_threshold", distanceThreshold);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onDisabled() {

                }
            }, looper);
            // keepAlgoSoft is changed only here, so on other products it keeps its previous static
            // value.
            if (HeaderConfig.getProductId() == 8) {
                keepAlgoSoft = AmapCloudManager.getInstance().getCloud("keepAlgoSoft", keepAlgoSoft);
            }
        }
    }

    @Override
    public void init() {

    }

    @Override
    public void release() {
        // Cancels the router delay, stops scheduling and network updates, and releases both
        // optional locators; the null checks cover helpers the constructor did not create.
        gnssSoftProcessor.release();
        gnssSession.destroy();
        fusionRouter.cancelDelay();
        fusionScheduler.stop();
        indoorGpsFilter.stopNetworkUpdates();
        if (softLocator != null) {
            softLocator.release();
        }
        if (hmsLocator != null) {
            hmsLocator.release();
        }
    }

    @Override
    public boolean isRunning() {
        return hasStart();
    }

    @Override
    public void startLocation() {
        // Every step shares one try block, so an exception is logged and the steps after it are
        // skipped.
        try {
            // The minimum GNSS update time is taken from getInterval() before registering.
            gnssListener.setMinTime(getInterval());
            AmapContext.getSignalManager().getGnss().requestGnssUpdates(gnssListener, looper);
            AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteStatusListener, handler.getLooper());
            fusionRouter.startAgnss();
            ALLog.i("gpsloc", "req gps update");
            // Removing before posting leaves one pending copy of each task even if startLocation
            // is called twice.
            handler.removeCallbacks(periodicTask);
            handler.postDelayed(periodicTask, primaryTimeout);
            handler.removeCallbacks(blockTimeoutTask);
            handler.postDelayed(blockTimeoutTask, keepAlgoSoft ? 100 : secondaryTimeout);
            if (GnssAlgoConfig.driftEnabled || GnssAlgoConfig.softMode) {
                // start runs only when drift or soft mode is configured.
                if (gnssSoftProcessor != null) {
                    gnssSoftProcessor.start();
                }
            }
            MessageCenter.addStatListener(sceneListener);
            // Only the no-move state is cleared; the vendor flags and the last flagged fix stay.
            forgeryFilter.reset(); // 重置相关状态
            // The soft locator starts here only if the current scene is listed; later scene
            // changes are handled by sceneListener. The system locator is not started here, only
            // on a scene event for scene 5.
            boolean isSceneIn = isSceneActive(MessageCenter.getScene());
            if (isSceneIn && softLocator != null) {
                softLocator.start();
            }
            ALLog.i("gpsloc", "rtk is in scene:" + MessageCenter.getScene() + "," + isSceneIn);
        } catch (Exception e) {
            ALLog.w("gpsloc", "gps request error:", e);
        }
    }

    @Override
    public void stopLocation() {
        try {
            // Undoes startLocation: unregisters the scene, satellite and GNSS listeners, cancels
            // both watchdogs and stops the router, scheduler and optional locators.
            MessageCenter.removeStatListener(sceneListener);
            handler.removeCallbacks(periodicTask);
            handler.removeCallbacks(blockTimeoutTask);
            fusionScheduler.stop();
            fusionRouter.stopLocating();
            AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteStatusListener);
            if (gnssSoftProcessor != null) {
                gnssSoftProcessor.stop();
            }
            AmapContext.getSignalManager().getGnss().removeGnssUpdates(gnssListener);
            fusionRouter.stopAgnss();
            ALLog.i("gpsloc", "remove gps update");
            if (softLocator != null) {
                softLocator.stop();
                ALLog.i("gpsloc", "remove rkt update");
            }
            if (hmsLocator != null) {
                hmsLocator.stop();
                ALLog.i("gpsloc", "remove hms update");
            }
            // Also stops the indoor filter's network updates, so no network requests remain after
            // stopping.
            InsDetector.getInstance().stopListening();
            indoorGpsFilter.stopNetworkUpdates();
        } catch (Exception e) {
            ALLog.w("gpsloc", "gps remove error:", e);
        }
    }

    /**
     * With the default list "#5#1#2#", scene 1 builds "#1#" and matches, while scene 12 builds
     * "#12#" and does not.
     */
    private boolean isSceneActive(int scene) {
        return sceneList.contains("#" + scene + "#");
    }

    @Override
    public void onLocation(AmapLocation amapLocation) {
        // Only network fixes reach the algorithm here; other location types are ignored.
        if (amapLocation instanceof AmapLocationNetwork) {
            AmapLocationNetwork networkLoc = (AmapLocationNetwork) amapLocation;
            // 单路由给算法使用
            gnssSoftProcessor.onUtcLocation(networkLoc);
        }
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void setForeground(boolean isForeground) {
        // Foreground uses 5000 ms and 1200 ms for the watchdogs, background uses 10000 ms for
        // both; the new values take effect the next time the tasks are posted.
        primaryTimeout = isForeground ? 5000 : 10000;
        secondaryTimeout = isForeground ? 1200 : 10000;
        gnssSoftProcessor.setLowFrequency(isForeground);
    }

    public void setSatelliteListener(IGnssSatelliteListener satelliteListener) {
        this.satelliteListener = satelliteListener;
    }

    @Override
    public void pause() {
    }

    @Override
    public void setIndoorMode(boolean isIndoor) {
    }

    /**
     * Registered for action 2 and ignores any other event; it starts or stops the soft locator
     * according to the scene list.
     */
    MessageCenterListener sceneListener = new MessageCenterListener() {
        @Override
        public void onChange(int event) {
            if (event != 2) {
                return;
            }
            try {
                boolean isSceneIn = isSceneActive(MessageCenter.getScene());
                if (isSceneIn) {
                    if (softLocator != null) {
                        softLocator.start();
                    }
                } else {
                    if (softLocator != null) {
                        softLocator.stop();
                    }
                }
                // The system locator follows its own rule: it runs only in scene 5, whatever the
                // scene list says.
                if (MessageCenter.getScene() == 5) {
                    if (hmsLocator != null) {
                        hmsLocator.start();
                    }
                } else {
                    if (hmsLocator != null) {
                        hmsLocator.stop();
                    }
                }
                ALLog.i("gpsloc", "rtk scene:" + MessageCenter.getScene() + "," + isSceneIn);
            } catch (Exception e) {
                ALLog.e("gpsloc", e);
            }
        }

        @Override
        public long getAction() {
            return 2L;
        }
    };
    private final ForgeryFilter forgeryFilter;
    private final IndoorGpsFilter indoorGpsFilter;


    /**
     * Receives the result of each heartbeat request and adjusts the heartbeat rate.
     */
    private NetworkLocationListener networkListener = new NetworkLocationListener(2) {
        @Override
        public void onLocationChanged(AmapLocationNetwork loc, AmapFps frame) {
            // The result is cached before the null check; the distance step needs both a last GNSS
            // fix and this result.
            FusionLocationCache.getInstance().submitLocation(loc);

            if (MessageCenter.getLastLocationGnss() == null || loc == null) {
                return;
            }
            // Example: a result 2500 m from the last GNSS fix is at least 2000, so the next
            // heartbeat may come after 10000 ms; at 800 m the gap returns to 300000 ms and
            // networkDistance is reset to 0.
            networkDistance = (int) GeoUtils.distance(MessageCenter.getLastLocationGnss().getLatitude(), MessageCenter.getLastLocationGnss()
                    .getLongitude(), loc.getLatitude(), loc.getLongitude());


            if (networkDistance >= distanceThreshold) {
                currentInterval = highFrequencyInterval;
            } else {
                currentInterval = defaultTimeInterval;
                networkDistance = 0;
            }
        }
    };


    /**
     * Catches exceptions from the whole filtering pipeline so a failure on one fix is logged and
     * does not reach the signal manager.
     */
    private AmapLocationListener gnssListener = new AmapLocationListener("location") {
        @Override
        public void onLocationChanged(AmapLocation amapLocation) {
            try {
                handleGnssLocation(amapLocation);
            } catch (Exception e) {
                ALLog.e("gpsloc", e);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status) {
            if (mCallback != null) mCallback.onStatusChanged(provider, status);
        }

        @Override
        public void onProviderEnabled(String provider) {
            UpTunnel.reportEvent(110145, ("provider enable:" + provider).getBytes());
        }

        @Override
        public void onProviderDisabled(String provider) {
            if ("gps".equals(provider)) {
                ALLog.i("gpsloc", "gps closed");
                UpTunnel.addCount(111);
            }
            UpTunnel.reportEvent(110146, ("provider disable:" + provider).getBytes());
        }
    };
    /**
     * Forwards soft-locator fixes as sub-locations, but only valid "gps" fixes typed RTK or
     * RTK_FRONT_FUSION.
     */
    private AbstractLocationCallback rtkCallback = new AbstractLocationCallback() {
        @Override
        public void onLocationChanged(AmapLocation amapLocation) {
            if (!AmapLocation.isLocationCorrect(amapLocation)) {
                ALLog.w("gpsloc", "rtk loc is null");
                return;
            }
            if ("gps".equals(amapLocation.getProvider())) {
                if (amapLocation.getType() == Location.Type.RTK || amapLocation.getType() == Location.Type.RTK_FRONT_FUSION) {
                    // A fix from the system locator within its timeout takes precedence, so soft
                    // RTK fixes are dropped meanwhile.
                    if (hmsLocator != null && hmsLocator.hasRecentLocation()) {
                        return;
                    }
                    if (mCallback != null) mCallback.onSubLocationChanged(amapLocation);
                }
            }
        }

        @Override
        public void onSubLocationChanged(AmapLocation amapLocation) {

        }

        @Override
        public void onStatusChanged(String s, int i) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };
    /**
     * Passed to LocationFilter in the constructor; whatever the router emits goes to the callback
     * as a sub-location.
     */
    private AmapLocationListener subListener = new AmapLocationListener() {
        @Override
        public void onLocationChanged(AmapLocation amapLocation) {
            if (mCallback != null) mCallback.onSubLocationChanged(amapLocation);
        }

        @Override
        public void onStatusChanged(String s, int i) {

        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {

        }
    };

    /**
     * 处理原始定位数据
     */
    private void handleGnssLocation(AmapLocation amapLocation) {
        // Invalid fixes are dropped before any counter, block state or watchdog is touched.
        if (!AmapLocation.isLocationCorrect(amapLocation)) {
            ALLog.w("gpsloc", "gps loc is null");
            return;
        }
        // The counter ids differ between the main process and other processes; the second pair
        // counts only during drive navigation.
        UpTunnel.addCount(MessageCenter.isMainProcess() ? 102212 : 102207);
        if (MessageCenter.onDriveNavi())
            UpTunnel.addCount(MessageCenter.isMainProcess() ? 102312 : 102307);
        InsDetector.getInstance().checkInsResult(amapLocation);
        String logInfo = TextUtils.getSimpleLocationLog(amapLocation, null);
        // The forgery check runs before the fence check, so a fix rejected by either never reaches
        // gnssSoftProcessor.
        int forgeryType = forgeryFilter.filterLocation(amapLocation);
        if (forgeryType != -1) {
            // A rejected fix sets the first argument to 1 with a reason: 1 forgery, 2 fence, 3
            // fallback, 5 indoor.
            GnssBlockState.setGnssBlockState(1, 1, useRtk);
            UpTunnel.addCount(100261);
            UpTunnel.reportEvent(110102, (logInfo + "#" + forgeryType).getBytes());
            return;
        }
        int restrictType = GnssRestrictor.getInstance().checkFence(amapLocation);
        if (restrictType == 1) {
            GnssBlockState.setGnssBlockState(1, 2, useRtk);
            UpTunnel.reportEvent(110100, logInfo.getBytes());
            return;
        }
        // The algorithm gets the fix before the fallback check, so fixes the fallback rejects
        // still feed it.
        gnssSoftProcessor.onLocation(amapLocation);
        int fallbackType = gnssAccuracyFilter.handleLocation(amapLocation);
        if (fallbackType == 1) {
            GnssBlockState.setGnssBlockState(1, 3, useRtk);
            UpTunnel.reportEvent(110101, logInfo.getBytes());
            return;
        }
        // Fixes that pass the fallback check are cached even if the indoor check rejects them
        // next.
        FusionLocationCache.getInstance().reportLocation(amapLocation);

        if (indoorGpsFilter.checkIndoorGps(amapLocation) == 1) {
            GnssBlockState.setGnssBlockState(1, 5, useRtk);
            return;
        }

        // State 3 is set when the restrictor or the fallback returned 3, otherwise state 2.
        if (restrictType != 3 && fallbackType != 3) {
            GnssBlockState.setGnssBlockState(2, useRtk);
        } else {
            GnssBlockState.setGnssBlockState(3, useRtk);
        }
        // A usable GNSS fix has arrived, so fusion scheduling stops until periodicTask starts it
        // again.
        fusionScheduler.stop();
        fusionRouter.onLocation(amapLocation);
        report(amapLocation);
        UpTunnel.addCount(MessageCenter.isMainProcess() ? 102213 : 102208);
        if (MessageCenter.onDriveNavi())
            UpTunnel.addCount(MessageCenter.isMainProcess() ? 102313 : 102308);
        RecentLocCache.getInstance().add(amapLocation);
        UpTunnel.addCount(106);
        // May send a heartbeat network request built from this fix.
        requestGpsCache(amapLocation);
        if (!keepAlgoSoft) {
            fusionRouter.stopLocating();
        }
        // Rejected fixes return earlier and never reach here, so both watchdogs count from the
        // last accepted fix. Here the delay is secondaryTimeout even when keepAlgoSoft is true;
        // the 100 ms delay is used only in startLocation.
        handler.removeCallbacks(periodicTask);
        handler.postDelayed(periodicTask, primaryTimeout);
        handler.removeCallbacks(blockTimeoutTask);
        handler.postDelayed(blockTimeoutTask, secondaryTimeout);
    }

    /**
     * Runs when no fix was accepted for primaryTimeout ms; it starts fusion scheduling and cancels
     * heartbeat network updates.
     */
    private Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            UpTunnel.reportEvent(110103, null);
            fusionScheduler.start();
            removeNetworkUpdates();
        }
    };

    /**
     * Starts the router's own locating unless GnssBlockState reports sub state 2 or 3.
     */
    private Runnable blockTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (2 != GnssBlockState.getSubBlockState()
                    && 3 != GnssBlockState.getSubBlockState()) {
                ALLog.i("gpsloc", "soft gnss timeout");
                fusionRouter.startLocating();
            }
        }
    };

    private AmapSatelliteStatusListener satelliteStatusListener = new AmapSatelliteStatusListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onFirstFix(int ttffMillis) {

        }

        @Override
        public void onSatelliteChanged(int viewCount, float snrMean, List<AmapSatellite> satellites) {
            if (satelliteListener != null) {
                // A new list is handed out so the listener does not hold the caller's list; the
                // satellite objects themselves are shared.
                satelliteListener.onSatelliteChanged(viewCount, snrMean, new ArrayList<>(satellites));
            }
        }
    };

    /**
     * Returns -1 for a fix it accepts, or a code from 1 to 8 naming the rule that flagged it.
     */
    class ForgeryFilter {
        private boolean xiaomiFilter = false;
        private boolean vivoFilter = true;
        private boolean commonFilter = false;
        private AmapLocation lastLocation;
        private final NoMoveFilter noMoveFilter = new NoMoveFilter();

        /**
         * The cloud defaults leave only the vivo rule on; a missing key keeps the field default.
         */
        public ForgeryFilter() {
            try {
                JSONObject object = AmapCloudManager.getInstance().getCloud("forgery", new JSONObject());
                xiaomiFilter = object.optBoolean("xiaomi", xiaomiFilter);// 是否开启小米过滤
                vivoFilter = object.optBoolean("vivo", vivoFilter);// 是否开启vivo过滤
                commonFilter = object.optBoolean("common", commonFilter);// 是否开启通用过滤
                StringBuilder builder = new StringBuilder();
                builder.append("eanble:").append(",").append(xiaomiFilter ? 1 : 0).append(",").append(vivoFilter ? 1 : 0)
                        .append(",").append(commonFilter ? 1 : 0);
                ALLog.i("gpsloc", builder.toString());
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        /**
         * Compares accuracy, latitude and longitude after scaling by 1e7 and truncating to int; a
         * null on either side means not the same.
         */
        private boolean isSameLocation(AmapLocation loc1, AmapLocation loc2) {
            if (loc1 == null || loc2 == null) return false;
            int loc1Acc = (int) (loc1.getAccuracy() * 10000000);
            int loc1Lat = (int) (loc1.getLatitude() * 10000000);
            int loc1Lon = (int) (loc1.getLongitude() * 10000000);
            int loc2Acc = (int) (loc2.getAccuracy() * 10000000);
            int loc2Lat = (int) (loc2.getLatitude() * 10000000);
            int loc2Lon = (int) (loc2.getLongitude() * 10000000);
            return loc1Acc == loc2Acc && loc1Lat == loc2Lat && loc1Lon == loc2Lon;
        }

        public int filterLocation(AmapLocation location) {
            if (location == null) return -1;
            // When location is dimmed, every rule is skipped, including the no-move filter, whose
            // state is then not updated.
            if (AmapContext.getSignalManager().getPhoneStat().isLocationDim()) return -1;
            int result = -1;
            // Only one vendor branch can run. The Huawei or Honor check needs no cloud flag, and
            // those devices never reach the Xiaomi or vivo rules.
            if (ManuUtil.isHuawei() || ManuUtil.isHonor()) {
                if (location.getSubType() == Location.SubType.GNSS_NETWORK_FAKE) {
                    result = 1; // 该位置是模拟位置
                }
            } else if (ManuUtil.isXiamo() && xiaomiFilter) {
                if (location.getAccuracy() >= 1000) {
                    result = 2;
                }
            } else if (ManuUtil.isVivo() && vivoFilter) {
                // Example: 31 satellites, altitude 0 and accuracy 25 gives 3; the same fix with
                // accuracy 26 passes, and accuracy 45 gives 3.
                int sateCount = location.getOptAttrInt("satelliteCount", 0);
                // 卫星数为1或31、没有海拔且精度异常
                if ((sateCount == 1 || sateCount == 31) && location.getAltitude() == 0
                        && (location.getAccuracy() >= 40.0f
                        || location.getAccuracy() == 25.0f
                        || location.getAccuracy() == 29.0f
                        || location.getAccuracy() == 30.0f
                )
                ) {
                    result = 3;
                }
            }
            // The common rules run only if no vendor rule flagged the fix, and the first matching
            // rule wins.
            if (commonFilter && result == -1) {
                // 补充一些伪造过滤规则
                int subType = location.getSubType();
                if (subType == Location.SubType.GNSS_NEMA_INVALID) {
                    result = 4; // 该位置是模拟位置
                } else if (subType == Location.SubType.GNSS_NEMA_NO_GGA && location.getAccuracy() > 1000) {
                    result = 5; // 疑似模拟位置
                } else if (location.getOptAttrInt("satelliteCount", 0) == 0
                        && location.getSpeed() == 0
                        && location.getBearing() == 0) {
                    result = 6; // 疑似模拟位置
                } else if (isSameLocation(lastLocation, location)) {
                    result = 7;
                }
            }
            // The no-move filter only sees fixes no earlier rule flagged, so its count advances
            // only on those.
            if (result == -1 && noMoveFilter.isStationary(location)) {
                UpTunnel.addCount(102410);
                result = 8;
            }
            // Only flagged fixes are stored, so rule 7 compares against the last flagged fix, not
            // the last fix seen.
            if (result != -1) lastLocation = location;
            return result;
        }

        public void reset() {
            noMoveFilter.reset();
        }

    }

    /**
     * Wraps the locator built by the factory, starting it only when the current ad code is in the
     * cloud city list, and records its last RTK fix so rtkCallback can yield to it.
     */
    class HmsLocator {
        private boolean listening;
        private boolean started;
        /**
         * Time in ms, after the last RTK fix from this locator, during which hasRecentLocation is
         * true; cloud key "hms".
         */
        private long timeout = 10000;
        private String cities[];
        private AmapLocation lastHmsLocation;
        private AbstractLocator locator;
        private AbstractLocationCallback callback = new AbstractLocationCallback() {
            @Override
            public void onLocationChanged(AmapLocation amapLocation) {
                if (!AmapLocation.isLocationCorrect(amapLocation)) {
                    ALLog.w("gpsloc", "hms loc is null");
                    return;
                }
                if ("gps".equals(amapLocation.getProvider())) {
                    if (amapLocation.getType() == Location.Type.RTK || amapLocation.getType() == Location.Type.RTK_FRONT_FUSION) {
                        if (mCallback != null) {
                            mCallback.onSubLocationChanged(amapLocation);
                            // The fix is recorded only when mCallback is set, so without a
                            // callback hasRecentLocation stays false.
                            lastHmsLocation = amapLocation;
                        }
                    }
                }
            }

            @Override
            public void onSubLocationChanged(AmapLocation amapLocation) {

            }

            @Override
            public void onStatusChanged(String s, int i) {

            }
        };
        /**
         * While listening, every action-32 event calls start again, so the locator can start later
         * once isCityMatched passes; start returns at once if already started.
         */
        MessageCenterListener sceneListener = new MessageCenterListener() {

            @Override
            public void onChange(int event) {
                if (listening) {
                    start();
                }
            }

            @Override
            public long getAction() {
                return 32L;
            }
        };

        public HmsLocator() {
            // If the factory returns null, cities stays null, isCityMatched is false, and start
            // never starts anything.
            locator = LocatorFactory.getInstance().create("9");
            if (locator != null) {
                locator.init();
                locator.setCallback(callback);
                JSONObject jsonObject = AmapCloudManager.getInstance().getCloud("hms", new JSONObject());
                timeout = jsonObject.optLong("timeout", timeout);
                String citystr = jsonObject.optString("city", "");
                // Example: "110100,310100" gives two entries; an empty string gives one empty
                // entry, which isCityMatched skips.
                cities = citystr.split(",");
            }
        }

        private boolean isCityMatched() {
            if (cities != null) {
                for (String city : cities) {
                    if (TextUtils.isEmpty(city)) {
                        continue;
                    }
                    if (city.equals(HeaderConfig.getAdCode())) {
                        return true;
                    }
                }
            }
            return false;
        }

        public void start() {
            if (started) {
                return;
            }
            listening = true;
            // The scene listener is added before the city check, so a city mismatch still leaves
            // it waiting for events.
            MessageCenter.addStatListener(sceneListener);
            if (!isCityMatched()) {
                return;
            }
            if (locator != null) {
                locator.start();
                started = true;
            }
        }

        /**
         * Does nothing unless the locator started or is listening for scene events.
         */
        public void stop() {
            if (!started && !listening) {
                return;
            }
            listening = false;
            // The locator is stopped only if start actually started it; listening is cleared first
            // so the scene listener stops restarting it.
            if (started && locator != null) {
                locator.stop();
            }
            MessageCenter.removeStatListener(sceneListener);
            started = false;
        }

        public void release() {
            stop();
        }

        public boolean hasRecentLocation() {
            if (lastHmsLocation == null) {
                return false;
            }
            // Example: with a 10000 ms timeout, a fix whose UTC time is 4000 ms old counts as
            // recent and one 12000 ms old does not.
            if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - lastHmsLocation.getLocationUtcTime() < timeout) {
                return true;
            }
            return false;
        }
    }

    /**
     * When enabled by the cloud key "skipIndoorGps", asks for network fixes while the device looks
     * indoors and rejects GNSS fixes far from a recent network fix.
     */
    class IndoorGpsFilter {
        boolean skipIndoor = false;
        boolean updatesRequested;// 是否开启了wifi/cell的定位服务
        AmapLocationNetwork latestNetworkLocation;
        /**
         * Keeps only the newest network fix; stopping updates does not clear it, so checkIndoorGps
         * checks its age.
         */
        private NetworkLocationListener indoorNetworkListener = new NetworkLocationListener(256) {
            @Override
            public void onLocationChanged(AmapLocationNetwork loc, AmapFps frame) {
                if (loc != null) {
                    latestNetworkLocation = loc;
                    UpTunnel.reportBlockData(102138, loc.getServerTraceId().getBytes());
                }
            }
        };

        public IndoorGpsFilter() {
            try {
                skipIndoor = AmapCloudManager.getInstance().getCloud("skipIndoorGps", false);// 是否跳过室内GPS
                ALLog.i("gpsloc", "indoor gnss float:" + skipIndoor);
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        /**
         * The flag makes repeated calls harmless: updates every 5000 ms, online only, are
         * requested once until stopNetworkUpdates.
         */
        private void startNetworkUpdates() {
            if (updatesRequested) {
                return;
            }
            indoorNetworkListener.setInterval(5000);
            indoorNetworkListener.setOnlayOnline(true);
            AmapContext.getNetworkLocator().requestLocationUpdates(this.indoorNetworkListener, false, looper);
            updatesRequested = true;
        }

        private void stopNetworkUpdates() {
            if (!updatesRequested) {
                return;
            }
            AmapContext.getNetworkLocator().removeUpdates(this.indoorNetworkListener);
            updatesRequested = false;
        }

        /**
         * Returns 1 to reject the GNSS fix and -1 to keep it; several -1 paths also stop the
         * network updates.
         */
        public int checkIndoorGps(AmapLocation location) {
            if (!skipIndoor) {
                return -1;
            }
            if (location == null || !"gps".equals(location.getProvider()) || MessageCenter.onNavi()) {
                stopNetworkUpdates();
                return -1;
            }
            // Needs indoor state 1 with confidence of at least 80; otherwise network updates stop.
            if (MessageCenter.getIod() != 1 || MessageCenter.getIodConfidence() < 80) {
                stopNetworkUpdates();
                return -1;
            }
            UpTunnel.addCount(102136);
            startNetworkUpdates();
            // The network fix must be at most 5000 ms old; the first call after starting updates
            // usually has none yet and keeps the fix.
            if (latestNetworkLocation == null || AmapContext.getPlatformStatus().getCurrentTimeMillis() - latestNetworkLocation.getLocationUtcTime() > 5000) {
                return -1;
            }
            String retype = latestNetworkLocation.getRetype();
            String resubtype = latestNetworkLocation.getResubtype();
            // Only a network result with retype "-1" and resubtype "7" is used.
            if (!("-1".equals(retype) && "7".equals(resubtype))) {
                return -1;
            }
            // 此时延判断已经处于室内状态,先判断是否有wifi在关联状态
            if (AmapContext.getSignalManager().getWifi().getConnectionInfo() == null
                    || AmapContext.getSignalManager().getTelephony().getNetworkCoarseType() == 1) {
                // Without wifi connection info, or with coarse network type 1, the check gives up
                // and stops updates.
                stopNetworkUpdates();
                return -1;
            }
            double dis = GeoUtils.distance(latestNetworkLocation.getLatitude(), latestNetworkLocation.getLongitude(), location.getLatitude(), location
                    .getLongitude());
            // Example: a GNSS fix 120 m from a network fix that is 3 s old is rejected; at 30 m it
            // is kept.
            if (dis < 50) {
                return -1;
            }
            UpTunnel.addCount(102137);
            return 1;
        }

    }

    /**
     * Sends a rate-limited one-shot network request carrying the GNSS fix; networkListener handles
     * the answer and sets the next interval.
     */
    private void requestGpsCache(AmapLocation gpsloc) {
        if (!heartbeatEnabled) {
            return;
        }
        if (!AmapLocation.isLocationCorrect(gpsloc)) {
            return;
        }
        // Fixes with a positive pcd type never trigger a heartbeat.
        if (gpsloc.getPcdType() > 0) {
            return;
        }
        // In the default slow mode fast or coarse fixes are skipped: speed in m/s times 3.6 gives
        // km/h, so 28 m/s (100.8 km/h) or accuracy 25 m is skipped; in high-frequency mode both
        // checks are bypassed.
        if (currentInterval == defaultTimeInterval) {
            if (gpsloc.getSpeed() * 3.6f > 100) {
                return;
            }
            if (gpsloc.getAccuracy() > 20) {
                return;
            }
        }
        long tick = AmapContext.getPlatformStatus().getElapsedRealtime();
        Location netloc = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
        // The network fix's tick time is divided by 1000 before the comparison; only if the result
        // is under 3000 is networkDistance refreshed from it, otherwise the previous value is
        // sent.
        if (netloc != null && tick - netloc.getLocationTickTime() / 1000L < 3000) {
            networkDistance = (int) GeoUtils.distance(netloc.getLatitude(), netloc.getLongitude(), gpsloc.getLatitude(), gpsloc.getLongitude());
        }
        // Example: with a 300000 ms interval and the last request 120000 ms ago, nothing is sent;
        // the time is recorded only when a request goes out.
        if (tick - lastRequestTime < currentInterval) {
            return;
        }
        lastRequestTime = tick;
        networkListener.setOnlayOnline(true);
        HashMap<String, String> extraParams = new HashMap<>();
        StringBuilder builder = new StringBuilder();
        // The payload is latitude#longitude#speed#accuracy#fix age in whole
        // seconds#2#networkDistance, for example "39.900000#116.400000#12.5#8.0#1#2#0".
        builder.append(String.format("%.6f", gpsloc.getLatitude())).append("#");
        builder.append(String.format("%.6f", gpsloc.getLongitude())).append("#");
        builder.append(String.format("%.1f", gpsloc.getSpeed())).append("#");
        builder.append(String.format("%.1f", gpsloc.getAccuracy())).append("#");
        builder.append((AmapContext.getPlatformStatus().getCurrentTimeMillis() - gpsloc.getLocationUtcTime()) / 1000).append("#");
        builder.append(2).append("#");
        builder.append(networkDistance);
        extraParams.put("gpscache", builder.toString());
        AmapContext.getNetworkLocator().requestLocationOnce(networkListener, looper, extraParams);
    }

    /**
     * Called from periodicTask, so no heartbeat request stays registered after GNSS fixes stop
     * arriving.
     */
    private void removeNetworkUpdates() {
        AmapContext.getNetworkLocator().removeUpdates(networkListener);
        ALLog.i("gpsloc", "request-heartbeat remove");
    }

    /**
     * Flags runs of identical fixes reported while the speed is above 5.5, a sign of frozen data.
     */
    private static class NoMoveFilter {
        private AmapLocation lastLocation;
        private int sameCount = 0;
        private final int threshold;

        public NoMoveFilter() {
            // 0 or less turns the filter off; values 1 to 4 are raised to 5.
            int thd = AmapCloudManager.getInstance().getCloud("gnssfilter_nmsize", 0);
            if (thd > 0 && thd < 5) { // 不允许小于5
                thd = 5;
            }
            threshold = thd;
        }

        /**
         * 是否是静止的数据
         */
        boolean isStationary(AmapLocation location) {
            // 条件成立过滤开关关闭
            if (threshold <= 0) {
                return false;
            }
            Location lastLoc = lastLocation;
            // A null fix, a first fix or a speed of 5.5 or less resets the count. A moving fix
            // that differs from the previous one leaves the count unchanged.
            if (location == null || lastLoc == null || !(location.getSpeed() > 5.5)) {
                if (sameCount > threshold) {
                    ALLog.s("gpsloc", "gnss-nomove recover");
                }
                sameCount = 0;
            } else {
                if (location.getLatitude() == lastLoc.getLatitude() && location.getLongitude() == lastLoc.getLongitude()
                        && location.getAccuracy() == lastLoc.getAccuracy() && location.getAltitude() == lastLoc.getAltitude() && location
                        .getSpeed() == lastLoc.getSpeed() && location.getBearing() == lastLoc.getBearing()) {
                    // All six fields must match exactly. Example with threshold 5: after a stored
                    // fast fix, the fifth identical repeat reaches 5 and returns true.
                    sameCount++;
                    if (sameCount >= threshold) {
                        // Logged once, when the count first reaches the threshold; the recovery
                        // log above appears only if the count went past it.
                        if (sameCount == threshold) { // 记录一个状态
                            ALLog.s("gpsloc", "gnss-nomove filter:" + sameCount + "#" + (int) (location.getLatitude() * 1E6) + "#" + (int) (location
                                    .getLongitude() * 1E6));
                        }
                        return true;
                    }
                }
            }
            // Not reached when the fix is flagged, so the stored fix stays the same and later
            // identical repeats keep matching it.
            lastLocation = location;
            return false;
        }

        /**
         * When the filter is off there is no state to clear.
         */
        public void reset() {
            if (threshold <= 0) {
                return;
            }
            lastLocation = null;
            sameCount = 0;
        }
    }
}
