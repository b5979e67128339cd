/*
 * Gates a set of fence-driven indoor locators behind cloud configuration and feeds them locations.
 * create reads the "specific" cloud entry, registers locator classes and the indoor plugin, and
 * builds the manager only when the entry is enabled. Incoming positions go through
 * dispatchLocation, which updates the CityFenceLoader and checks each per-type FenceHolder's
 * FenceState; entering a fence starts that holder's FenceLocator and leaving stops it. Locator
 * results return through a shared LocationFilter into report. parseFence rebuilds the per-type
 * fence lists under the manager's lock, so access to the holder map is serialized with the
 * synchronized entry points.
 */
package com.amap.location.fusion.original.specific;

import com.amap.location.fusion.iod.FusionLocationCache;
import com.amap.location.fusion.original.IntervalLocator;
import com.amap.location.fusion.original.specific.indoor.BlueIndoorLocator;
import com.amap.location.fusion.original.specific.indoor.FusionIndoorLocator;
import com.amap.location.fusion.original.specific.indoor.WifiIndoorLocator;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.fence.FenceLoader;
import com.amap.location.support.fence.FenceState;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.icecream.PluginClassLoader;
import com.amap.location.support.location.AbstractLocator;
import com.amap.location.support.location.AbstractPriorityLocationFilter;
import com.amap.location.support.location.IPluginLocator;
import com.amap.location.support.location.LocationFilterCallback;
import com.amap.location.support.location.LocatorFactory;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 特殊定位管理
 */
public class SpecificFenceManager extends IntervalLocator {

    private final static String TAG = "SpecificFenceManager";

    /**
     * Sub-directory name under inner storage for downloaded fence files, and also the prefix of
     * each FenceState name, e.g. "specific_3".
     */
    private final static String ASSERT_PATH = "specific";

    /**
     * Default download base, replaced in the constructor when the cloud supplies a non-empty url.
     */
    private String fenceUrl = "http://fence-data.example/specific-fence_v3/";

    /**
     * One holder per fence locatorType. parseFence creates them lazily and never removes them, and
     * access is guarded by this instance's monitor.
     */
    private final Map<Integer, FenceHolder> fenceHolders;

    private final CityFenceLoader fenceLoader;

    /**
     * Every holder shares this filter, so results from all fence locators pass through one
     * priority filter before report.
     */
    private LocationFilter reportFilter;

    /**
     * Volatile because parseFence reads it to rank fences by distance, and that read can happen
     * outside the synchronized entry points.
     */
    private volatile AmapLocation lastLocation;

    /**
     * Wall-clock time of the last parse that finished without an exception, zero until then; the
     * reload checks in onLocation and pause depend on it.
     */
    private long lastLoadTime;

    /**
     * Set by startLocation and cleared by stopLocation; it gates both incoming locations and
     * outgoing reports.
     */
    private boolean running;

    private final AmapLooper looper;

    /**
     * When true, parseFence prefers a local specific_fence.txt over the downloaded file.
     */
    private static boolean useSdcardFence = false;

    /**
     * Static, so the plugin loader is built once and reused across create calls.
     */
    private static PluginClassLoader<IPluginLocator> locatorPlugins;

    /**
     * Returns null when the cloud entry is disabled or any step throws, so callers must
     * null-check. Tokens in the cloud "locator" string enable locator keys: for "_3_5_" the Blue
     * and Wifi locators are registered under "3" and "5", and "2" is removed because "_2_" is
     * absent.
     */
    public static SpecificFenceManager create(AmapLooper looper) {

        // Stays -1 in the log when the plugin is missing or its init fails.
        long plugincost = -1;
        JSONObject cloud = null;
        SpecificFenceManager sdfence = null;
        try {
            cloud = AmapCloudManager.getInstance().getCloud("specific", new JSONObject());
            boolean enable = cloud.optBoolean("enable", false);
            String url = cloud.optString("url", "");
            // Only a base ending in "/" gets a vendor suffix; for example, on a Huawei device "hw"
            // is appended. Honor is checked before Huawei.
            if (!TextUtils.isEmpty(url) && url.endsWith("/")) {
                if (ManuUtil.isHonor()) {
                    url += "honor";
                } else if (ManuUtil.isHuawei()) {
                    url += "hw";
                } else {
                    url += "other";
                }
            }
            boolean city = cloud.optBoolean("city", false);

            if (enable) {
                String locator = cloud.optString("locator", "");
                if (!locator.contains("_2_")) {
                    LocatorFactory.getInstance().remove("2");
                    useSdcardFence = false;
                }
                if (locator.contains("_3_")) {
                    LocatorFactory.getInstance().put("3", BlueIndoorLocator.class);
                }
                if (locator.contains("_5_")) {
                    LocatorFactory.getInstance().put("5", WifiIndoorLocator.class);
                }
                if (locator.contains("_6_")) {
                    LocatorFactory.getInstance().put("6", FusionIndoorLocator.class);
                }

                // Plugin failures are caught separately, so the manager is still created without
                // the indoor plugin.
                try {
                    long start = AmapContext.getPlatformStatus().getElapsedRealtime();
                    if (locatorPlugins == null) {
                        locatorPlugins = new PluginClassLoader<>("locator");
                    }
                    IPluginLocator indoorPlugin = locatorPlugins.getPluginLoader("indoor");
                    if (indoorPlugin != null) {
                        indoorPlugin.init();
                        plugincost = AmapContext.getPlatformStatus().getElapsedRealtime() - start;
                    }
                } catch (Throwable t) {
                    ALLog.e(TAG, t);
                }

                sdfence = new SpecificFenceManager(url, city, looper);
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        ALLog.s(TAG, "init, plugin cost:" + plugincost + ",cloud:" + (cloud == null ? "null" : cloud.toString()) + ", dic:" + HeaderConfig.getDic());
        return sdfence;
    }

    private SpecificFenceManager(String url, boolean city, AmapLooper looper) {
        // The storage dir is the inner storage path plus "specific"; the loader receives both the
        // bare sub-dir name and this full path.
        String assertPath = FileUtils.getInnerStoragePath() + "/" + ASSERT_PATH;
        if (!TextUtils.isEmpty(url)) {
            fenceUrl = url;
        }
        this.looper = looper;

        fenceHolders = new HashMap<>();
        fenceLoader = new CityFenceLoader(ASSERT_PATH, assertPath, looper, city);
        reportFilter = new LocationFilter(looper);
    }

    @Override
    public void init() {
    }

    @Override
    public void release() {
        stop();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Replays the cached location in notice mode when it is under 20 s old. For example, a fix 15
     * 000 ms old is re-dispatched with easy-enter set, so fence entry is evaluated at once instead
     * of waiting for the next fix. Setting running after the replay does not block it, because
     * dispatchLocation does not check running.
     */
    @Override
    public synchronized void startLocation() {
        ALLog.s(TAG, "req spe loc");
        if (lastLocation != null) {
            long now = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            if (now - lastLocation.getLocationUtcTime() < 20 * 1000) {
                dispatchLocation(lastLocation, true);
            }
        }
        running = true;
    }

    /**
     * Clears every holder's fence state and stops its locators, so fence entry is evaluated again
     * after the next start.
     */
    @Override
    public synchronized void stopLocation() {
        ALLog.s(TAG, "remove spe loc");
        running = false;
        for (FenceHolder holder : fenceHolders.values()) {
            holder.fenceState.clear();
            holder.filter.stopLocators();
        }
    }

    /**
     * Ignored while stopped. After dispatch, it forces a fence reload when the last successful
     * parse is more than 10 minutes old; while lastLoadTime is still zero, no forced reload
     * happens here.
     */
    @Override
    public synchronized void onLocation(AmapLocation location) {
        if (!isRunning()) {
            return;
        }
        dispatchLocation(location, false);
        if (lastLoadTime > 0 && AmapContext.getPlatformStatus().getCurrentTimeMillis() - lastLoadTime > 10 * 60 * 1000) {
            ALLog.i(TAG, "force load fence");
            fenceLoader.loadFence();
        }
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void setForeground(boolean foreground) {

    }

    @Override
    public void setIndoorMode(boolean indoor) {
    }

    /**
     * Reloads fences if the last successful parse is over 20 s old, which is always true before
     * the first parse because lastLoadTime is zero. It then stops the locator registered as "2" if
     * that locator reports running while hasStart is false.
     */
    @Override
    public void pause() {
        if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - lastLoadTime > 20 * 1000) {
            ALLog.i(TAG, "foregroud notice load fence");
            fenceLoader.loadFence();
        }
        AbstractLocator amapCache = LocatorManager.getInstance().get("2");
        if (amapCache != null && !amapCache.hasStart() && amapCache.isRunning()) {
            amapCache.stopLocation();
        }
    }

    /**
     * Records the fix and lets the loader see it before evaluating every holder. State 2 is
     * handled as fence entry and 5 as exit. The FusionLocationCache flag is global, so when
     * several holders change state on the same fix, the last one processed in map order decides
     * its value.
     */
    private void dispatchLocation(AmapLocation location, boolean noticemode) {
        if (location == null) {
            return;
        }
        lastLocation = location;
        fenceLoader.onLocationChanged(location);
        for (FenceHolder holder : fenceHolders.values()) {
            if (noticemode) {
                // In notice mode, easy-enter is applied to each holder before its state check.
                holder.fenceState.setEasyEnter();
            }
            int result = holder.fenceState.getState(
                    location.getLatitude(), location.getLongitude());

            if (result == 2) {
                SpecificFence fence = (SpecificFence) holder.fenceState.getCurrentFence();
                // A null current fence on entry is only logged, and no locator is started.
                if (fence != null) {
                    FusionLocationCache.getInstance().setEnabled(true);
                    ALLog.s(TAG, holder.fenceId + " come in fence:" + fence.poiId + "#" + fence.locators);
                    holder.filter.applyFence(fence);
                } else {
                    ALLog.i(TAG, holder.fenceId + " come in fence?");
                }
            }

            if (result == 5) {
                FusionLocationCache.getInstance().setEnabled(false);
                ALLog.s(TAG, holder.fenceId + " come out of fence");
                holder.filter.stopLocators();
            }
        }
    }

    /**
     * Pairs one locatorType with its fence state and the FenceLocator that runs the locators of
     * the fence currently entered.
     */
    private class FenceHolder {

        private final int fenceId;

        private final FenceState fenceState;

        private final FenceLocator filter;

        public FenceHolder(int type) {
            fenceId = type;
            fenceState = new FenceState(ASSERT_PATH + "_" + type, 2, 3);
            // The callback tags results with fenceId and routes them into the shared reportFilter.
            filter = new FenceLocator(fenceState, new LocationFilterCallback(fenceId, reportFilter), looper);
        }
    }

    /**
     * Priority filter built with 3000 and the manager's looper. Only its main report path
     * forwards, and only while the manager is running and the location is non-null.
     */
    private class LocationFilter extends AbstractPriorityLocationFilter {

        public LocationFilter(AmapLooper looper) {
            super(3000L, looper);
        }

        @Override
        public void onLocationReport(AmapLocation location) {
            if (SpecificFenceManager.this.isRunning() && location != null) {
                SpecificFenceManager.this.report(location);
            }
        }

        @Override
        public void onSubLocationReport(AmapLocation location) {
        }

        @Override
        public void onTimeoutReport() {
        }

    }

    /**
     * Supplies the configured url and city flag to FenceLoader and turns a fetched file into
     * per-type fence lists.
     */
    private class CityFenceLoader extends FenceLoader {

        private boolean cityFence;

        public CityFenceLoader(String subDir, String storageDir, AmapLooper looper, boolean city) {
            super(subDir, storageDir, looper);
            cityFence = city;
        }

        @Override
        public String getUrl() {
            return fenceUrl;
        }

        @Override
        public boolean isCityFence() {
            return cityFence;
        }

        /**
         * Reads one JSON fence per line; unparsable lines are skipped and only the first is
         * logged. Each fence gets its distance from lastLocation, not from the location argument,
         * and fences are then grouped by locatorType. Any exception is logged and leaves
         * lastLoadTime unchanged, so the reload checks keep firing.
         */
        @Override
        public void parseFence(File file, AmapLocation location) {
            try {
                File loadFile = file;
                // Fallback order is the relative sdcard path, then external storage, then the
                // downloaded file.
                if (useSdcardFence) {
                    loadFile = new File("sdcard", "specific_fence.txt");
                    if (!loadFile.exists()) {
                        loadFile = new File(FileUtils.getExternalStoragePath(), "specific_fence.txt");
                    }
                    if (!loadFile.exists()) {
                        loadFile = file;
                    }
                }
                List<String> list = FileUtils.readLines(loadFile);
                Map<Integer, List<SpecificFence>> map = new HashMap<>();
                boolean logFlag = true;

                double latitude = lastLocation.getLatitude();
                double longitude = lastLocation.getLongitude();
                for (String line : list) {
                    SpecificFence fence = SpecificFence.fromJson(line);
                    if (fence == null) {
                        if (logFlag) {
                            ALLog.w(TAG, "load error:" + line);
                            logFlag = false;
                        }
                        continue;
                    }

                    fence.updateDistance(latitude, longitude);

                    List<SpecificFence> fences = map.get(fence.locatorType);
                    if (fences == null) {
                        fences = new ArrayList<>();
                        map.put(fence.locatorType, fences);
                    }
                    fences.add(fence);
                }
                // Holder updates run under the manager's lock, so they never interleave with
                // dispatch or stop.
                synchronized (SpecificFenceManager.this) {
                    for (Integer type : map.keySet()) {
                        List<SpecificFence> fences = map.get(type);
                        // Ordering comes from SpecificFence's compareTo, and the first 20 after
                        // sorting are kept; for example, 35 fences of type 3 leave 20 in holder 3.
                        Collections.sort(fences);
                        int size = Math.min(20, fences.size());

                        FenceHolder holder = fenceHolders.get(type);
                        if (holder == null) {
                            holder = new FenceHolder(type);
                            fenceHolders.put(type, holder);
                        }

                        List<SpecificFence> subList = fences.subList(0, size);
                        holder.fenceState.updateFenceList(subList);
                        ALLog.i(TAG, type + " fence load over:" + subList.size());
                    }
                    // A holder whose type is missing from the file gets an empty list instead of
                    // being removed, so it stays in the map.
                    for (Integer key : fenceHolders.keySet()) {
                        if (map.get(key) == null) {
                            fenceHolders.get(key).fenceState.updateFenceList(Collections.emptyList());
                        }
                    }
                }
                // Set only after the whole parse has succeeded.
                lastLoadTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            } catch (Exception e) {
                ALLog.e(TAG, e);
            }

        }
    }
}
