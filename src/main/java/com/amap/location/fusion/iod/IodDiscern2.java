/*
 * Works out a scene code and a confidence for each location passed to onLocation and writes them
 * back onto that location. A precise, moving GPS fix decides the result directly. Otherwise a
 * throttled satellite-status model, a GNSS-measurement model or road-match rules pick the value,
 * and the last network location can refine it. The fields iod and iodConfidence are shared state:
 * the inner sources and the rules write them through updateIod, and NetworkSource reads them to
 * decide whether to poll network location. init must succeed before any callback does work,
 * onLocationReported supplies the GPS fixes the sources rely on, and pause or release stops the
 * sources and clears the result.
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
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.model.ModelLoader;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.rtk.EphemerisListener;
import com.amap.location.support.rtk.EphemerisManager;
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

/**
 * IOD 识别2.0
 * IOD Recognition 2.0
 */
public class IodDiscern2 implements FusionLocationCache.InOutStrategy {

    /**
     * Throttle window in milliseconds for both model sources. A source reuses its last result
     * while no more than interval minus 200 ms has passed since its last run.
     */
    private int interval = 2000;

    private boolean enableMeasurement;
    private boolean navigating;
    private AmapHandler handler;
    private AmapLooper looper;
    /**
     * Shared result, written only through updateIod and reset to -1 by pause, where -1 means no
     * value yet. onLocation reads it when stamping the location, and NetworkSource reads it when
     * deciding whether to poll.
     */
    private int iod = -1; /* 室内外 indoor/outdoor */
    private int iodConfidence = -1; /* 室内外置信度 indoor/outdoor */
    /**
     * Set only when the native model loads in init. While it is false every callback returns
     * early, and release clears it.
     */
    private boolean initialized;
    // 正在识别
    // recognition
    private boolean active;
    /**
     * The three sources exist only after a successful init. measurementSource also stays null
     * unless enableMeasurement was passed to the constructor.
     */
    private SatelliteSource satelliteSource;
    private MeasurementSource measurementSource;
    private NetworkSource networkSource;
    /**
     * When set, a Huawei fix of subtype GNSS_NEMA_INS is never counted as good GPS.
     */
    private boolean huaweiGuard;
    /**
     * Passed to MessageCenter.matchTargetScene to enable the override near the end of onLocation.
     */
    private String targetScene;
    private ModelLoader modelLoader;

    public IodDiscern2(int interval, boolean enableMeasurement, boolean huaweiGuard, String targetScene) {
        this.interval = interval;
        this.enableMeasurement = enableMeasurement;
        this.huaweiGuard = huaweiGuard;
        this.targetScene = targetScene;
    }

    /**
     * Returns four fixed default values unless a stored comma-separated setting is present. A
     * setting with fewer than four entries keeps all the defaults, and any entries past the fourth
     * are ignored.
     */
    private double[] loadModelParams() {

        double[] params = new double[4];
        params[0] = 26.870000;
        params[1] = 8.560000;
        params[2] = 28.410000;
        params[3] = 7.750000;
        try {
            String settings = GlobalStorageSync.getString("iod_model_settings", "");
            if (!TextUtils.isEmpty(settings)) {
                String[] arrays = settings.split(",");
                if (arrays.length < 4) {
                    return params;
                }
                // Entries are parsed in order, so a parse failure partway through keeps the
                // entries already replaced and the defaults for the rest, and the exception is
                // only logged.
                params[0] = Double.parseDouble(arrays[0]);
                params[1] = Double.parseDouble(arrays[1]);
                params[2] = Double.parseDouble(arrays[2]);
                params[3] = Double.parseDouble(arrays[3]);
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        return params;
    }

    @Override
    public void init(AmapLooper looper) {
        this.looper = looper;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);

        // Only for product id 8: the model archive named by the cloud config (default
        // iod_model.zip), taken from the working directory, is unzipped into the current
        // directory.
        if (HeaderConfig.getProductId() == 8) {
            String modelPath = new File(System.getProperty("user.dir") + File.separator + CloudSdkUtils.getConfig("iod_model_name", "iod_model.zip")).getAbsolutePath();
            FileUtils.unZipFolder(modelPath, ".", true);
        }

        String modelDir = FileUtils.getInnerStoragePath() + "/gnss/model/GDRF";
        // The native model is set up only if the bundled GDRF assets were copied to inner storage.
        // Otherwise init ends with initialized still false.
        boolean isRelease = AmapContext.getPlatformStatus().releaseAssetsFile("model/GDRF", modelDir);

        if(HeaderConfig.getProductId() == 8){
            ALLog.d("IodDiscern2", "init release model success: " + isRelease); //目录拷贝过去了

        }

        // A successful download stores the raw text under iod_model_settings, which
        // loadModelParams parses whenever it runs. The area model id 0 and area level 3 are fixed.
        modelLoader = new ModelLoader(looper, "gnss_cn0_model", "https://modeldata.example/model/get") {
            @Override
            public int getAreaModelId() {
                return 0;
            }

            @Override
            public int getAreaLevel() {
                return 3;
            }

            @Override
            public void parseContext(boolean success, long timestamp, String context) {
                if (success) {
                    GlobalStorageSync.putString("iod_model_settings", context);
                }
            }
        };
        // 开始执行
        // start
        modelLoader.toDownLoad();

        if (isRelease) {
            int result = AmapContext.getNativeAbility().initIod(modelDir, loadModelParams());
            // 1 is the only success value. The sources and the ephemeris listener are created only
            // in that case.
            if (result == 1) {
                satelliteSource = new SatelliteSource();
                networkSource = new NetworkSource();
                if (enableMeasurement) {
                    measurementSource = new MeasurementSource();
                }
                EphemerisManager.getInstance().addListener(ephemerisListener, this.looper);
                initialized = true;
            } else {
                ALLog.w("IodDiscern2", "init : " + result);
            }

            if(HeaderConfig.getProductId() == 8){
                ALLog.d("IodDiscern2", "init iod success: " + result); //成功:1
            }
        } else {
            ALLog.w("IodDiscern2", "assets is: " + isRelease);
        }
    }


    @Override
    public void onLocation(AmapLocation amapLocation) {
        // 根据定位结果识别室内外场景, 并写入定位结果
        // Recognize the indoor/outdoor scene from the location and write it into the location
        if (!initialized) {
            return;
        }

        // An incorrect location changes nothing and leaves the last result in place.
        if (!AmapLocation.isLocationCorrect(amapLocation)) {
            return;
        }
        // Marks recognition as running so that pause knows it has sources to stop and a result to
        // clear.
        active = true;

        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        int newIod = -1;
        int newConfidence = -1;
        String provider = amapLocation.getProvider();
        // 优先处理gps定位结果
        // Prioritize processing gps positioning results
        if (isGoodGps(amapLocation)) {
            // A good GPS fix sets 2/100, feeds it to the HMM and stops every source. The sources
            // restart through start() the next time a model branch runs.
            newIod = 2;
            newConfidence = 100;
            updateIod(now, newIod, newConfidence, true);
            stopSources();
        }
        // 使用搜星结果识别
        // Recognition by satellite status
        else if (satelliteSource.updateIodBySatellite(now)) {
            // This branch is reached for any provider that failed isGoodGps, gps included. The
            // satellite source returns false only when it is outside its throttle window, has no
            // recent good GPS fix and has no satellite list. Its result is already in iod and
            // iodConfidence.
            newIod = iod;
            newConfidence = iodConfidence;
            // The measurement source is stopped because the satellite source produced the result.
            // It restarts on the next measurement attempt.
            if (measurementSource != null) {
                measurementSource.stop();
            }

            // 低速降级
            // Low speed downgrade
            if (navigating && (MessageCenter.getScene() == 7 || MessageCenter.getScene() == 4) && newIod == 2 && newConfidence < 80 && amapLocation.getSpeed() < 1.4) {
                // Applies while the setEnabled flag is on, in scene 7 or 4, when the result is 2
                // with confidence under 80 and speed is under 1.4. For example, 2/75 at speed 1.0
                // becomes 1/104 and is pushed to the HMM.
                newIod = 1;
                newConfidence = 104;
                updateIod(now, newIod, newConfidence, true);
            }

            // This refinement changes only the local newIod and newConfidence, never the iod
            // field. A network result without parkInfo and with retype 3 gives 3/90 for resubtype
            // 2 or 4/90 for resubtype 4. Any network result carrying parkInfo gives 5/70 whatever
            // its type.
            AmapLocationNetwork network = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
            if ((newIod == 1 || newIod == 0) && network != null) {
                String retype = network.getRetype();
                String resubtype = network.getResubtype();
                if (!network.has("parkInfo")) {
                    if ("3".equals(retype) && "2".equals(resubtype)) {
                        newIod = 3;
                        newConfidence = 90;
                    } else if ("3".equals(retype) && "4".equals(resubtype)) {
                        newIod = 4;
                        newConfidence = 90;
                    }
                } else {
                    newIod = 5;
                    newConfidence = 70;
                }
            }
        }
        // 非gps定位结果
        // Non-gps location
        else if (!"gps".equals(provider)) {
            // 量测判别
            // Measurement discrimination
            if (measurementSource != null && measurementSource.updateIodByMeasurement(now)) {
                // 观测识别成功
                // observation identified successfully
                newIod = iod;
                // Measurement results, like satellite results, were stored by updateIod without
                // feeding the HMM.
                newConfidence = iodConfidence;
            }
            // 道路规则识别
            // Road Rule Identification
            else if (isOnLinkType2()) { // 处于开阔室内路段
                // The road rules run only when the measurement source is absent or yields nothing.
                // They are checked in order, so link type 2 wins over main road. Each rule has its
                // own confidence, 101 to 103, plus 50 for the fallback, so the rule that fired can
                // be told apart.
                newIod = 1;
                newConfidence = 101;
                updateIod(now, newIod, newConfidence, true);
            } else if (isOnMainRoad()) { // 处于开阔室外路段
                newIod = 2;
                newConfidence = 102;
                updateIod(now, newIod, newConfidence, true);
            } else if (isNavigating() && LocationGuarder.getInstance().isOpenSpace()) { // 导航过程中开阔环境处于室外
                newIod = 2;
                newConfidence = 103;
                updateIod(now, newIod, newConfidence, true);
            } else { // 不处于高速也不处于内部道路&导航中的开阔, 判为非路网
                newIod = 1;
                newConfidence = 50;
                updateIod(now, newIod, newConfidence, true);
            }

            // A gps fix that failed both isGoodGps and the satellite source skips both branches,
            // so newIod stays -1. In this branch any value other than 2 is refined, including the
            // fallback 1/50.
            AmapLocationNetwork network = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
            // 排除掉室外，则进一步判断是地下停车还是地下商超
            // If not outdoor, further determine underground parking or underground mall
            if (newIod != 2 && network != null) {
                String retype = network.getRetype();
                String resubtype = network.getResubtype();
                if (!network.has("parkInfo")) {
                    if ("3".equals(retype) && "2".equals(resubtype)) {
                        newIod = 3;
                        newConfidence = 90;
                    } else if ("3".equals(retype) && "4".equals(resubtype)) {
                        newIod = 4;
                        newConfidence = 90;
                    }
                } else {
                    newIod = 5;
                    newConfidence = 70;
                }
            }
        }

        // When the scene matches targetScene, the space is open and the match is not link type 2,
        // a result of 1 is replaced. It becomes 2 if on a main road while the setEnabled flag is
        // off, and 0 otherwise, both with confidence 105.
        if (newIod == 1 && MessageCenter.matchTargetScene(targetScene) && LocationGuarder.getInstance().isOpenSpace() && !isOnLinkType2()) {
            if (isOnMainRoad() && !navigating) {
                newIod = 2;
            } else {
                newIod = 0;
            }
            newConfidence = 105;
            updateIod(now, newIod, newConfidence, true);
        }
        // The opt attrs carry newIod, including the network refinements 3 to 5, but both report 0
        // as -1.
        amapLocation.putOptAttr("scence", newIod == 0 ? -1 : newIod); // 这里修改用于后续对应规则地图展示
        amapLocation.putOptAttr("confidence", newIod == 0 ? -1 : newConfidence);
        // setIod uses the iod field, not newIod, so network refinements never reach it. For
        // example, newIod 5 from parkInfo with iod 1 gives scence 5 but iod 1. A newIod of -1
        // stamps -1.
        amapLocation.setIod(newIod == -1 ? -1 : iod); // 赋值定位结果
        amapLocation.setIodConfidence(newIod == -1 ? -1 : iodConfidence);
        // Sent for every location that gets this far, even when the shared result is still -1.
        MessageCenter.sendCommand("cmdappiod", iod, iodConfidence, null);

        // Runs after iod is final for this call, because NetworkSource reads that field to start
        // or stop network polling.
        networkSource.updateSource(amapLocation);

        if (newIod != -1) {
            String value = iod + "," + iodConfidence;
            NetworkLocatorParam.getInstance().put("iod", value);
            MessageCenter.setLastLocalSemantic(new LocalSemantic(1, String.valueOf(newIod)));
        }
    }

    @Override
    public void onLocationChecked(AmapLocation amapLocation, boolean validFlag) {

    }

    /**
     * Only correct gps fixes pass. Each becomes the lastLocation of every source, and it is
     * forwarded to native code with the current elapsed time.
     */
    @Override
    public void onLocationReported(AmapLocation amapLocation) {
        //gps定位结果
        if (!initialized) {
            return;
        }

        if (!AmapLocation.isLocationCorrect(amapLocation)) {
            return;
        }

        if (!"gps".equals(amapLocation.getProvider())) {
            return;
        }

        satelliteSource.onLocation(amapLocation);
        if (measurementSource != null) {
            measurementSource.onLocation(amapLocation);
        }

        AmapContext.getNativeAbility().sendChipGps(
                amapLocation.getLocationUtcTime(),
                AmapContext.getPlatformStatus().getElapsedRealtime(),
                amapLocation.getLatitude(),
                amapLocation.getLongitude(),
                amapLocation.getAltitude(),
                amapLocation.getSpeed(),
                amapLocation.getBearing(),
                amapLocation.getAccuracy());
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
        // Does nothing unless onLocation has accepted a location since the last pause. In that
        // case it stops the sources and clears the shared result, so the next location starts from
        // -1.
        if (!initialized) {
            return;
        }
        if (!active) {
            return;
        }

        active = false;
        stopSources();
        iod = -1;
        iodConfidence = -1;
    }

    public void release() {
        if (!initialized) {
            return;
        }
        // pause must run before initialized is cleared, because pause returns early when not
        // initialized.
        pause();
        EphemerisManager.getInstance().removeListener(ephemerisListener);
        initialized = false;
    }

    @Override
    public void setEnabled(boolean navigating) {
        // This flag drives the low-speed downgrade and the target-scene override. The road rules
        // use isNavigating instead, which reads MessageCenter.
        this.navigating = navigating;
    }

    private void stopSources() {
        // Network polling is removed along with the GNSS listeners. Each stop does nothing if that
        // source is already stopped.
        networkSource.removeUpdates();
        satelliteSource.stop();
        if (measurementSource != null) {
            measurementSource.stop();
        }
    }

    private boolean isGoodGps(AmapLocation amapLocation) {
        if (amapLocation == null) {
            return false;
        }

        if (!"gps".equals(amapLocation.getProvider())) {
            return false;
        }

        // A good fix needs provider gps, accuracy at most 10 and speed at least 2.8. For example,
        // accuracy 8 at speed 3.0 passes, but accuracy 8 at speed 2.0 fails.
        if (amapLocation.getAccuracy() > 10) {
            return false;
        }

        if (amapLocation.getSpeed() < 2.8) {
            return false;
        }

        if (ManuUtil.isHuawei() && amapLocation.getSubType() == Location.SubType.GNSS_NEMA_INS && huaweiGuard) {
            return false;
        }

        return true;
    }


    /**
     * 更新iod
     * Update iod
     *
     * @param now        时间
     *                   time
     * @param newIod     新iod
     *                   new iod
     * @param confidence 置信度
     *                   confidence
     */
    private void updateIod(long now, int newIod, int confidence, boolean enableInit) {
        this.iod = newIod;
        this.iodConfidence = confidence;
        // Only rule-based results and good-GPS results pass true and are inserted into the native
        // HMM. Model results from getIod and getIodByRgm pass false and only update the fields.
        if (enableInit) {
            AmapContext.getNativeAbility().inset_iod_2_hmm(now, newIod, confidence);
        }
    }

    private boolean isNavigating() {
        // Scene 7 is excluded, so the road rules never fire in that scene even during navigation.
        return MessageCenter.onNavi() && MessageCenter.getScene() != 7;
    }


    /**
     * 判断当前是否在主路上
     */
    // Determine whether the current location is on the main road
    private boolean isOnMainRoad() {
        // Needs a map match whose UTC time is within 3000 ms of the current wall-clock time, with
        // road class 0 to 2, link type 4, or form way 3, 6 or 8.
        return isNavigating() && MessageCenter.getLastLocationMatch() != null
                && AmapContext.getPlatformStatus().getCurrentTimeMillis() - MessageCenter.getLastLocationMatch().getLocationUtcTime() <= 3000
                && (MessageCenter.getLastLocationMatch().getRoadClass() == 0
                || MessageCenter.getLastLocationMatch().getRoadClass() == 1
                || MessageCenter.getLastLocationMatch().getRoadClass() == 2
                || MessageCenter.getLastLocationMatch().getLinkType() == 4
                || MessageCenter.getLastLocationMatch().getFormWay() == 3
                || MessageCenter.getLastLocationMatch().getFormWay() == 6
                || MessageCenter.getLastLocationMatch().getFormWay() == 8);
    }

    private boolean isOnLinkType2() {
        // Same navigation and freshness test as isOnMainRoad, but it accepts only link type 2.
        // onLocation checks it before isOnMainRoad.
        return isNavigating() && MessageCenter.getLastLocationMatch() != null
                && AmapContext.getPlatformStatus().getCurrentTimeMillis() - MessageCenter.getLastLocationMatch().getLocationUtcTime() <= 3000
                && MessageCenter.getLastLocationMatch().getLinkType() == 2;
    }

    /**
     * iod识别依赖源
     * iod identifying dependency source
     */
    abstract class IodSource {
        /**
         * active guards start and stop so that the listener is registered once. lastTime is the
         * elapsed time of the last model run and starts at 0.
         */
        boolean active;
        /**
         * Each source keeps its own lastTime, so the satellite and measurement throttles run
         * independently.
         */
        long lastTime;
        AmapLocation lastLocation;
        long lastLocationTime;

        /**
         * 开始源的监听
         * Start listening to the source
         */
        public abstract void startListening();

        /**
         * 停止源的监听
         * Stop source listening
         */
        public abstract void stopListening();

        /**
         * 开始执行依赖源
         * Start executing dependencies
         */
        public void start() {
            if (active) {
                return;
            }
            active = true;
            startListening();
        }

        /**
         * 结束执行依赖源
         * End Execute Dependency
         */
        public void stop() {
            if (!active) {
                return;
            }
            active = false;
            stopListening();
        }

        /**
         * 位置信息改变回调
         * Location information change callbacks
         */
        public void onLocation(AmapLocation amapLocation) {
            // Stored as elapsed time so it can be compared with the now passed to the update
            // methods.
            lastLocationTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            lastLocation = amapLocation;
        }

    }

    /**
     * 使用gnss卫星PRN做为iod识别源
     * Using gnss satellite prn as iod identification source
     */
    class SatelliteSource extends IodSource {

        /**
         * gnss卫星状态监听接口
         * gnss satellite status listening interface
         */
        private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
            // These callbacks do nothing. The satellite data used is pulled from getAmapSatellites
            // in updateIodBySatellite.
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
            public void onSatelliteChanged(int satelliteCount, float timeToFirstFix, List<AmapSatellite> satelliteList) {

            }

        };

        @Override
        public void startListening() {
            AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteListener, looper);
        }

        @Override
        public void stopListening() {
            AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);
        }


        @Override
        public void onLocation(AmapLocation amapLocation) {
            super.onLocation(amapLocation);
        }

        /**
         * 使用IOD搜星识别
         * @param now 当前系统时间
         * current system time
         */
        public boolean updateIodBySatellite(long now) {
            // start() registers the status listener on first use and again after any stop.
            start();

            // Inside the window the last result is reused. With interval 2000 and lastTime 10000,
            // a call at now 11700 gives 1700 <= 1800 and returns true without recomputing.
            if (now - lastTime <= interval - 200) {
                return true;
            }

            // 直接使用gps定位来做
            // Just use gps positioning to do it
            if (lastLocation != null
                    && now - lastLocationTime <= interval
                    && isGoodGps(lastLocation)) {
                // A good gps fix reported within the last interval overrides the model with 2/100
                // and feeds the HMM.
                updateIod(now, 2, 100, true);
                lastTime = now;
                return true;
            }

            if (AmapContext.getSignalManager().getGnss().getAmapSatellites() != null) {
                // The native model fills ret with a scene code and a confidence. Both stay -1 if
                // it writes nothing.
                int[] ret = new int[2];
                ret[0] = -1;
                ret[1] = -1;
                AmapContext.getNativeAbility().getIod(AmapContext.getSignalManager().getGnss().getAmapSatellites(),
                        now, ret);
                updateIod(now, ret[0], ret[1], false);
                lastTime = now;
                return true;
            }

            // Returning false lets onLocation fall through to the measurement source and the road
            // rules for non-gps fixes.
            return false;
        }

    }

    /**
     * 使用gnss观测作为iod识别源
     * Use gnss observations as identification sources for IOD
     */
    class MeasurementSource extends IodSource {

        /**
         * gnss观测监听数据
         */
        private AmapGnssMeasurementListener measurementListener = new AmapGnssMeasurementListener() {
            @Override
            public void onStatusChanged(int i) {

            }

            @Override
            public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> measurementList, AmapGnssClock clock) {

            }

        };

        @Override
        public void startListening() {
            AmapContext.getSignalManager().getGnss().registerGnssMeasurementsCallback(measurementListener, looper);
        }

        @Override
        public void stopListening() {
            AmapContext.getSignalManager().getGnss().unregisterGnssMeasurementsCallback(measurementListener);
        }

        /**
         * 使用gnss量测信息更新Iod识别
         * Use gnss measurement information to update IOD recognition
         *
         * @param now 当前时间
         * @return 返回更新成功
         * Return updated successfully
         */
        public boolean updateIodByMeasurement(long now) {
            start();
            // Uses the same window as the satellite source, measured against this source's own
            // lastTime.
            if (now - lastTime <= interval - 200) {
                return true;
            }
            Object[] data = AmapContext.getSignalManager().getGnss().getAmapMeasurements();
            // Needs the measurement list and the clock in the first two slots, plus a reported gps
            // fix for coordinates. lastLocation gets no age check here.
            if (data != null && data.length >= 2 && lastLocation != null) {
                int[] ret = new int[2];
                ret[0] = -1;
                ret[1] = -1;
                AmapContext.getNativeAbility().getIodByRgm((List<AmapGnssMeasurement>) data[0], (AmapGnssClock) data[1], now,
                        lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAltitude(), ret);
                updateIod(now, ret[0], ret[1], false);
                lastTime = now;
                return true;
            }
            return false;
        }

    }

    /**
     * Keeps network location polling on only while the scene might be refined. The requested flag
     * prevents registering twice or removing twice.
     */
    class NetworkSource {

        private NetworkLocationListener locationListener;
        private boolean requested;

        public NetworkSource() {
            // This listener only adds to counters. onLocation reads the locator's last network
            // location instead.
            locationListener = new NetworkLocationListener(32) {
                @Override
                public void onLocationChanged(AmapLocationNetwork amapLocationNetwork, AmapFps amapFps) {
                    if (amapLocationNetwork != null) {
                        UpTunnel.addCount(100824);
                        if (amapLocationNetwork.getLocType() == 1) {
                            UpTunnel.addCount(100825);
                        }
                    }
                }
            };
            locationListener.setInterval(3000);
            locationListener.setOnlayOnline(false);
        }

        private void requestUpdates() {
            if (requested) {
                return;
            }

            if (!isAvailable()) {
                return;
            }

            AmapContext.getNetworkLocator().requestLocationUpdates(locationListener, false, looper);
            requested = true;
        }

        private void removeUpdates() {
            if (!requested) {
                return;
            }
            AmapContext.getNetworkLocator().removeUpdates(locationListener);
            requested = false;
        }

        /**
         * Polling starts only with GNSS enabled, the screen on and the app in the foreground. Each
         * refusal adds to a counter.
         */
        private boolean isAvailable() {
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

        public void updateSource(AmapLocation amapLocation) {

            // A network location means the data is already here, so polling stops.
            if (amapLocation instanceof AmapLocationNetwork) {
                // 已经拿到网络定位了
                // Network positioning has been obtained
                removeUpdates();
                return;
            }

            Location networkLocation = AmapContext.getNetworkLocator().getLastAmapLocationNetwork();
            if (networkLocation != null) {
                // The semantics and parkInfo from the last network result are copied onto this
                // location.
                amapLocation.setSemantics(networkLocation.getSemantics());
                byte[] parkInfo = (byte[]) networkLocation.getOptAttr("parkInfo");
                if (parkInfo != null) {
                    amapLocation.putOptAttr("parkInfo", parkInfo);
                }
            } else {
                // Polling is requested only when no network result is cached and the shared result
                // is 1 or 0.
                if (iod == 1 || iod == 0) {
                    requestUpdates();
                }
            }

            // A shared result of 2 ends polling.
            if (iod == 2) {
                removeUpdates();
            }
        }

    }

    private EphemerisListener ephemerisListener = new EphemerisListener() {
        @Override
        public void onChange(String filePath, String version) {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            // If setupRTKnav throws, the error is swallowed and the log shows 0. An empty path is
            // ignored.
            int rtkNavOk = 0;
            try {
                rtkNavOk = AmapContext.getNativeAbility().setupRTKnav(filePath);
            } catch (Throwable e) {
            }
            ALLog.i("IodDiscern2", " Ephemeris filePath:" + filePath + ", " + version + ", rtkNavOk :" + rtkNavOk);
        }
    };

}
