/*
 * Classifies each incoming fix into a scene code and a confidence, then writes them onto the
 * location. The inputs are native routines fed by satellite status, raw GNSS measurements and
 * network location results. onLocation drives everything: a fast, accurate chip fix sets scene 2
 * directly and stops every listener; otherwise it lazily registers the satellite callback and,
 * when no recent satellite result exists, the measurement callback, with navigation road-match
 * checks as fallbacks. Callbacks run on the looper passed to init and store the latest value and
 * confidence in shared fields that onLocation reads. Network results cached by onLocationChecked
 * for 3000 ms refine the scene to 3, 4 or 5, and init must succeed before either entry point acts.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.LocalSemantic;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.guard.LocationGuarder;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.model.ModelLoader;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.location.Location;

import java.io.File;
import java.util.List;

public class IodDiscern implements FusionLocationCache.InOutStrategy {

    private ModelLoader modelLoader;
    private boolean initialized = false;
    private AmapLooper looper;
    private NetworkLocationListener networkListener;
    private boolean networkUpdatesActive = false;
    private AmapLocationNetwork networkLocation;
    private long lastNetworkLocationTime;
    private AmapSatelliteStatusListener satelliteListener;
    private boolean satelliteCallbackActive = false;
    /**
     * Latest value and confidence, -1 meaning none; written by setIod from callbacks or
     * onLocation, and cleared to -1 when results go stale or on reset.
     */
    private int iod = -1;
    private int iodConfidence = -1;
    /**
     * Elapsed-realtime of the last accepted satellite result; it both throttles the callback and
     * decides staleness in checkSatelliteFix.
     */
    private long lastSatelliteTime;
    /**
     * With the default 2000, callbacks accept at most one result per 1800 ms and a result older
     * than 5000 ms counts as stale.
     */
    private int fixIntervalMs = 2000;
    private long lastMeasurementTime;
    private boolean measurementEnabled = true;
    private AmapGnssMeasurementListener measurementListener;
    private boolean measurementCallbackActive = false;
    /**
     * Last valid fix from onLocation; the measurement callback needs its latitude, longitude and
     * altitude and skips work until one is set.
     */
    private AmapLocation lastLocation;
    private boolean allowHuaweiSubType;
    /**
     * Set only through setEnabled; when true, the forced-scene rule in onLocation picks 0 instead
     * of 2 on a fast road.
     */
    private boolean sceneFlag;
    private String targetScene;

    public IodDiscern(int fixIntervalMs, boolean measurementEnabled, boolean allowHuaweiSubType, String targetScene) {
        // Counts each received result, then passes it to onLocationChecked with useAsCloud false
        // so these updates keep running after caching.
        this.networkListener = new NetworkLocationListener(32) {
            @Override
            public void onLocationChanged(AmapLocationNetwork loc, AmapFps counter) {
                if (loc != null) {
                    UpTunnel.addCount(100824);
                    if (loc.getLocType() == 1) {
                        UpTunnel.addCount(100825);
                    }
                }
                onLocationChecked(loc, false);
            }
        };
        this.satelliteListener = new AmapSatelliteStatusListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onStopped() {
            }

            @Override
            public void onFirstFix(int i) {
            }

            @Override
            public void onSatelliteChanged(int satelliteNum, float snr, List<AmapSatellite> satellites) {
                if (satellites == null) {
                    return;
                }
                long tick = AmapContext.getPlatformStatus().getElapsedRealtime();
                // Example: last accepted at 10000, tick 11700 with interval 2000 gives 1700 <
                // 1800, so the result is dropped.
                if (tick - lastSatelliteTime < fixIntervalMs - 200) {
                    return;
                }
                // The native call writes the value at index 0 and the confidence at index 1;
                // unwritten slots stay -1.
                int[] iodOut = {-1, -1};
                AmapContext.getNativeAbility().getIod(satellites, tick, iodOut);
                // False keeps satellite-derived values out of the native hmm; only values set in
                // onLocation are inserted there.
                setIod(tick, iodOut[0], iodOut[1], false);
                lastSatelliteTime = tick;
                // Network refinement applies only to values 0 and 1, so any other value stops
                // network updates, while 0 or 1 checks freshness, which may start them.
                if (iod != 1 && iod != 0) {
                    stopNetworkUpdates();
                } else {
                    checkNetworkFresh(lastSatelliteTime);
                }
                // Once satellite results arrive the measurement callback is unregistered, so
                // measurements are used only while satellite results are missing.
                stopMeasurementCallback();
            }
        };
        this.measurementListener = new AmapGnssMeasurementListener() {
            @Override
            public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> measurements, AmapGnssClock clock) {
                if (measurements == null) {
                    return;
                }
                long tick = AmapContext.getPlatformStatus().getElapsedRealtime();
                if (tick - lastMeasurementTime < fixIntervalMs - 200) {
                    return;
                }
                if (lastLocation == null) {
                    return;
                }
                int[] iodOut = {-1, -1};
                AmapContext.getNativeAbility().getIodByRgm(measurements, clock, tick,
                        lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude(), iodOut);
                setIod(tick, iodOut[0], iodOut[1], false);
                lastMeasurementTime = tick;
                if (iod != 1 && iod != 0) {
                    stopNetworkUpdates();
                } else {
                    checkNetworkFresh(lastMeasurementTime);
                }
            }

            @Override
            public void onStatusChanged(int i) {
            }
        };
        this.fixIntervalMs = fixIntervalMs;
        this.measurementEnabled = measurementEnabled;
        this.allowHuaweiSubType = allowHuaweiSubType;
        this.targetScene = targetScene;
    }

    // Defaults are replaced by the comma separated values stored from the downloaded model settings
    private double[] loadModelParams() {
        // Fewer than four stored items keep all defaults and extra items are ignored; if an item
        // fails to parse, the items before it keep their parsed values and the exception is
        // logged.
        double[] params = new double[]{27.69, 7.93, 27.48, 7.97};
        try {
            String json = GlobalStorageSync.getString("iod_model_settings", "");
            if (!TextUtils.isEmpty(json)) {
                String[] items = json.split(",");
                if (items.length >= 4) {
                    params[0] = Double.parseDouble(items[0]);
                    params[1] = Double.parseDouble(items[1]);
                    params[2] = Double.parseDouble(items[2]);
                    params[3] = Double.parseDouble(items[3]);
                }
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        return params;
    }

    /**
     * Registers the satellite callback on every call, which is a no-op once active, and reports
     * whether the last result is recent. Example: last 10000, tick 15001, interval 2000 gives 5001
     * > 5000, so the shared result is cleared.
     */
    private boolean checkSatelliteFix(long tick, AmapLocation location) {
        startSatelliteCallback();
        if (tick - lastSatelliteTime > fixIntervalMs + 3000) {
            iod = -1;
            iodConfidence = -1;
            return false;
        }
        return true;
    }

    /**
     * Same staleness rule for raw measurements, but returns false without registering anything
     * when measurements are disabled.
     */
    private boolean checkMeasurementFix(long tick, AmapLocation location) {
        if (!measurementEnabled) {
            return false;
        }
        startMeasurementCallback();
        if (tick - lastMeasurementTime > fixIntervalMs + 3000) {
            iod = -1;
            iodConfidence = -1;
            return false;
        }
        return true;
    }

    /**
     * Network updates are requested only when GNSS is enabled, the screen is on and the app is in
     * the foreground; each failed check adds a count.
     */
    private boolean isGnssUsable() {
        if (!AmapContext.getSignalManager().getGnss().isGnssEnable()) {
            UpTunnel.addCount(100832);
            return false;
        }
        if (!AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
            UpTunnel.addCount(100830);
            return false;
        }
        if (!MessageCenter.onForeground()) {
            UpTunnel.addCount(100830);
            return false;
        }
        return true;
    }

    /**
     * Fresh means a cached network result within 3000 ms; otherwise updates may be started and
     * false is returned, so the caller skips refinement until a later fix.
     */
    private boolean checkNetworkFresh(long tick) {
        if (tick - lastNetworkLocationTime <= 3000 && networkLocation != null) {
            return true;
        }
        if (isGnssUsable()) {
            startNetworkUpdates();
        }
        return false;
    }

    /**
     * Idempotent through the flag and needs the looper from init; the 3000 ms interval matches the
     * freshness window used elsewhere.
     */
    private void startNetworkUpdates() {
        if (!networkUpdatesActive && looper != null) {
            networkListener.setInterval(3000);
            networkListener.setOnlayOnline(false);
            AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, looper);
            networkUpdatesActive = true;
        }
    }

    private void stopNetworkUpdates() {
        if (networkUpdatesActive) {
            AmapContext.getNetworkLocator().removeUpdates(networkListener);
            networkUpdatesActive = false;
        }
    }

    /**
     * Register and unregister pairs use flags so repeated calls neither double-register nor
     * unregister an inactive listener.
     */
    private void startSatelliteCallback() {
        if (!satelliteCallbackActive && looper != null) {
            AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteListener, looper);
            satelliteCallbackActive = true;
        }
    }

    private void stopSatelliteCallback() {
        if (satelliteCallbackActive) {
            AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);
            satelliteCallbackActive = false;
        }
    }

    private void startMeasurementCallback() {
        if (!measurementCallbackActive && looper != null) {
            AmapContext.getSignalManager().getGnss().registerGnssMeasurementsCallback(measurementListener, looper);
            measurementCallbackActive = true;
        }
    }

    private void stopMeasurementCallback() {
        if (measurementCallbackActive) {
            AmapContext.getSignalManager().getGnss().unregisterGnssMeasurementsCallback(measurementListener);
            measurementCallbackActive = false;
        }
    }

    /**
     * With inseth true the value and confidence are also inserted into the native hmm as well as
     * the shared fields.
     */
    private void setIod(long time, int iod, int confidence, boolean inseth) {
        this.iod = iod;
        this.iodConfidence = confidence;
        if (inseth) {
            AmapContext.getNativeAbility().inset_iod_2_hmm(time, iod, confidence);
        }
    }

    private boolean isNavi() {
        // Navigation counts only when the current scene is not 7.
        return MessageCenter.onNavi() && MessageCenter.getScene() != 7;
    }

    /**
     * True during navigation when the last road match is within 3000 ms of wall-clock time and has
     * road class 0, 1 or 2, link type 4, or form way 3, 6 or 8.
     */
    private boolean isOnFastRoad() {
        return isNavi()
                && MessageCenter.getLastLocationMatch() != null
                && (AmapContext.getPlatformStatus().getCurrentTimeMillis()
                - MessageCenter.getLastLocationMatch().getLocationUtcTime() <= 3000)
                && (MessageCenter.getLastLocationMatch().getRoadClass() == 0
                || MessageCenter.getLastLocationMatch().getRoadClass() == 1
                || MessageCenter.getLastLocationMatch().getRoadClass() == 2
                || MessageCenter.getLastLocationMatch().getLinkType() == 4
                || MessageCenter.getLastLocationMatch().getFormWay() == 3
                || MessageCenter.getLastLocationMatch().getFormWay() == 6
                || MessageCenter.getLastLocationMatch().getFormWay() == 8);
    }

    /**
     * Same recency and navigation rules as isOnFastRoad, but matches link type 2 only.
     */
    private boolean isOnRampLink() {
        return isNavi()
                && MessageCenter.getLastLocationMatch() != null
                && (AmapContext.getPlatformStatus().getCurrentTimeMillis()
                - MessageCenter.getLastLocationMatch().getLocationUtcTime() <= 3000)
                && (MessageCenter.getLastLocationMatch().getLinkType() == 2);
    }

    @Override
    public void init(AmapLooper looper) {
        this.looper = looper;
        // Product id 8 first unzips the configured model archive from the working directory into
        // the current directory.
        if (HeaderConfig.getProductId() == 8) {
            FileUtils.unZipFolder(new File(System.getProperty("user.dir") + File.separator + CloudSdkUtils.getConfig("iod_model_name", "iod_model.zip")).getAbsolutePath(), ".", true);
        }
        String destPath = FileUtils.getInnerStoragePath() + "/gnss/model/GDRF";
        boolean isReleasedSuccess = AmapContext.getPlatformStatus().releaseAssetsFile("model/GDRF", destPath);
        if (HeaderConfig.getProductId() == 8) {
            ALLog.d("IodDiscern", "init release model success: " + isReleasedSuccess);
        }
        // A successful download stores the content under the key loadModelParams reads; initIod
        // gets whatever is stored when it runs.
        modelLoader = new ModelLoader(looper, "gnss_cn0_model", "https://model-service.example/model/get") {
            @Override
            public int getAreaModelId() {
                return 0;
            }

            @Override
            public int getAreaLevel() {
                return 3;
            }

            @Override
            public void parseContext(boolean isModelSuccess, long timeTag, String content) {
                if (isModelSuccess) {
                    GlobalStorageSync.putString("iod_model_settings", content);
                }
            }
        };
        modelLoader.toDownLoad();
        // Initialization succeeds only when the assets were released and the native init returns
        // 1; until then onLocation and onLocationChecked do nothing.
        if (isReleasedSuccess) {
            int iodRet = AmapContext.getNativeAbility().initIod(destPath, loadModelParams());
            if (iodRet == 1) {
                initialized = true;
            } else {
                ALLog.w("IodDiscern", "init : " + iodRet);
            }
            if (HeaderConfig.getProductId() == 8) {
                ALLog.d("IodDiscern", "init iod success: " + iodRet);
            }
        } else {
            ALLog.w("IodDiscern", "assets is: " + isReleasedSuccess);
        }
    }

    @Override
    public void onLocation(AmapLocation location) {
        if (!initialized) {
            return;
        }
        // Invalid fixes are ignored entirely and do not replace lastLocation.
        if (!AmapLocation.isLocationCorrect(location)) {
            return;
        }
        lastLocation = location;
        // If this fix is itself a network result it is cached here and network updates stop.
        onLocationChecked(location, true);
        long tick = AmapContext.getPlatformStatus().getElapsedRealtime();
        int scene = -1;
        int conf = -1;
        String provider = location.getProvider();
        // Chip fixes go to the native side whatever scene is chosen below.
        if ("gps".equals(provider)) {
            AmapContext.getNativeAbility().sendChipGps(location.getLocationUtcTime(),
                    AmapContext.getPlatformStatus().getElapsedRealtime(),
                    location.getLatitude(), location.getLongitude(), location.getAltitude(),
                    location.getSpeed(), location.getBearing(), location.getAccuracy());
        }
        // Example: accuracy 8 m and speed 3.0 give scene 2 with confidence 100, pushed to the hmm,
        // and all listeners stop; the manufacturer sub-type case is excluded only when
        // allowHuaweiSubType is true.
        if ("gps".equals(provider)
                && location.getAccuracy() <= 10
                && location.getSpeed() >= 2.8
                && !(ManuUtil.isHuawei() && location.getSubType() == Location.SubType.GNSS_NEMA_INS && allowHuaweiSubType)) {
            scene = 2;
            conf = 100;
            setIod(tick, scene, conf, true);
            stopAll();
        } else if (checkSatelliteFix(tick, location)) {
            scene = iod;
            conf = iodConfidence;
            if (scene == 1 || scene == 0) {
                if (checkNetworkFresh(tick)) {
                    String networkRetype = networkLocation.getRetype();
                    String networkSubType = networkLocation.getResubtype();
                    // parkInfo on the fix takes precedence; otherwise retype 3 with subtype 2
                    // gives 3, subtype 4 gives 4, and any other subtype leaves the scene
                    // unchanged.
                    if (location.has("parkInfo")) {
                        scene = 5;
                        conf = 70;
                    } else if ("3".equals(networkRetype)) {
                        if ("2".equals(networkSubType)) {
                            scene = 3;
                            conf = 90;
                        } else if ("4".equals(networkSubType)) {
                            scene = 4;
                            conf = 90;
                        }
                    }
                }
            }
        } else if (!"gps".equals(provider)) {
            if (checkMeasurementFix(tick, location)) {
                scene = iod;
                conf = iodConfidence;
            } else if (isOnRampLink()) {
                scene = 1;
                conf = 101;
                setIod(tick, scene, conf, true);
            } else if (isOnFastRoad()) {
                scene = 2;
                conf = 102;
                setIod(tick, scene, conf, true);
            } else if (isNavi() && LocationGuarder.getInstance().isOpenSpace()) {
                scene = 2;
                conf = 103;
                setIod(tick, scene, conf, true);
            } else {
                scene = 1;
                conf = 50;
                setIod(tick, scene, conf, true);
            }
            // Scene 2 is never refined by network results in this branch.
            if (scene != 2 && checkNetworkFresh(tick)) {
                String networkRetype = networkLocation.getRetype();
                String networkSubType = networkLocation.getResubtype();
                if (location.has("parkInfo")) {
                    scene = 5;
                    conf = 70;
                } else if ("3".equals(networkRetype)) {
                    if ("2".equals(networkSubType)) {
                        scene = 3;
                        conf = 90;
                    } else if ("4".equals(networkSubType)) {
                        scene = 4;
                        conf = 90;
                    }
                }
            }
        }
        // Scene 1 in the target scene, in open space and off a ramp becomes 2 on a fast road
        // unless sceneFlag is set, otherwise 0, always with confidence 105.
        if (scene == 1 && MessageCenter.matchTargetScene(targetScene) && LocationGuarder.getInstance().isOpenSpace() && !isOnRampLink()) {
            if (isOnFastRoad() && sceneFlag == false) {
                scene = 2;
            } else {
                scene = 0;
            }
            conf = 105;
            setIod(tick, scene, conf, true);
        }
        // Scene 0 is reported as -1 in the optional attributes, while the location's own fields
        // take the shared value and confidence, which refinement to 3, 4 or 5 does not change.
        location.putOptAttr("scence", scene == 0 ? -1 : scene);
        location.putOptAttr("confidence", scene == 0 ? -1 : conf);
        location.setIod(scene == -1 ? -1 : iod);
        location.setIodConfidence(scene == -1 ? -1 : iodConfidence);
        // Broadcast on every accepted fix, including when both values are -1.
        MessageCenter.sendCommand("cmdappiod", iod, iodConfidence, null);
        // A non-network fix inherits semantics and any parkInfo from a network result no older
        // than 3000 ms.
        if (!(location instanceof AmapLocationNetwork)
                && networkLocation != null
                && (tick - lastNetworkLocationTime <= 3000)) {
            location.setSemantics(networkLocation.getSemantics());
            byte[] parkInfo = (byte[]) networkLocation.getOptAttr("parkInfo");
            if (parkInfo != null) {
                location.putOptAttr("parkInfo", parkInfo);
            }
        }
        // Published as "value,confidence", for example "2,100", together with a local semantic
        // carrying the scene.
        if (scene != -1) {
            String iodValue = ((iod + "," + iodConfidence));
            NetworkLocatorParam.getInstance().put("iod", iodValue);
            MessageCenter.setLastLocalSemantic(new LocalSemantic(1, String.valueOf(scene)));
        }
    }

    public void stopAll() {
        stopNetworkUpdates();
        stopSatelliteCallback();
        stopMeasurementCallback();
    }

    /**
     * Clearing lastSatelliteTime makes the next satellite check stale until a new callback result
     * arrives; lastMeasurementTime is left as is.
     */
    public void reset() {
        stopAll();
        iod = -1;
        iodConfidence = -1;
        lastSatelliteTime = 0;
    }

    @Override
    public void pause() {
        reset();
    }

    //回调在下一个定位结果时按需重新注册
    @Override
    public void resume() {
    }

    @Override
    public void onLocationChecked(AmapLocation location, boolean useAsCloud) {
        if (!initialized) {
            return;
        }
        if (location == null) {
            return;
        }
        if (location instanceof AmapLocationNetwork) {
            networkLocation = (AmapLocationNetwork) location;
            lastNetworkLocationTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            if (useAsCloud) {
                stopNetworkUpdates();
            }
        }
    }

    @Override
    public void onLocationReported(AmapLocation location) {
    }

    @Override
    public void setEnabled(boolean flag) {
        this.sceneFlag = flag;
    }
}
