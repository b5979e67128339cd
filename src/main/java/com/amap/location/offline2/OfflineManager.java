/*
 * Process-wide entry point for offline positioning. init records the config and settings once,
 * then builds and starts a fresh OfflineLocator. locate, locateAsync and reportCorrection all
 * require isReady() and forward to that engine; locate also adds UpTunnel counters and copies
 * address fields from a recent earlier result. Every method that touches the engine is
 * synchronized on the instance, so only one locate or lifecycle call runs at a time. After
 * destroy, isReady() stays false until init is called again.
 */
package com.amap.location.offline2;

import com.amap.location.offline.locate.OfflineLocator;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.uptunnel.UpTunnel;

public class OfflineManager {

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    private static volatile OfflineManager instance; // 单例实例
    private OfflineConfig config;
    private OfflineSettingsDelegate settings;
    private OfflineLocator engine;

    // 懒汉式单例（双重检查锁定）
    public static OfflineManager getInstance() {
        if (instance == null) {     // 减少同步开销
            synchronized (OfflineManager.class) {
                if (instance == null) {
                    instance = new OfflineManager();
                }
            }
        }
        return instance;
    }

    // 私有构造函数
    private OfflineManager() {
    }

    private void initEngine() {
        engine = new OfflineLocator(config, settings);
        engine.start();
    }

    /**
     * Config and settings are set only while unset, so a second init keeps the first values. A
     * null config becomes a default OfflineConfig, and settings are always wrapped, so a null
     * argument falls back to the delegate's defaults.
     */
    public synchronized void init(OfflineConfig config, OfflineSettings settings) {
        if (this.config == null) {
            if (config != null) {
                this.config = config;
            } else {
                this.config = new OfflineConfig();
            }
        }

        if (this.settings == null) {
            this.settings = new OfflineSettingsDelegate();
            if (settings != null) {
                this.settings.delegate = settings;
            }
        }
        // A new engine is created on every init; any previous one is stopped first.
        if (engine != null) {
            engine.stop();
        }
        initEngine();
    }

    public synchronized void destroy() {
        this.config = null;
        this.settings = null;
        if (engine != null) {
            engine.stop();
            engine = null;
        }
    }

    public synchronized void suspend() {
        if (engine != null) {
            engine.pause();
        }
    }

    public synchronized void resume() {
        if (engine != null) {
            engine.resume();
        }
    }

    public synchronized boolean isReady() {
        // Both the config's enabled flag and the settings' isEnabled() must hold. After destroy
        // both are null, so this returns false.
        return (config != null && config.enabled) && (settings != null && settings.isEnabled());
    }

    public synchronized AmapLocationNetwork locate(AmapFps fps, boolean strict, AmapLocationNetwork preResult) {
        // Non-strict calls pass 0, which OfflineLocator treats as non-strict when filtering.
        int minWifiCount = strict && settings != null
                ? settings.getMinWifiCount()
                : 0;
        if (strict) {
            UpTunnel.addCount(100033);
            UpTunnel.addCount(100081);
        } else {
            UpTunnel.addCount(100034);
            UpTunnel.addCount(100082);
        }
        AmapLocationNetwork result = locateInternal(fps, minWifiCount, false);
        if (result != null && result.isCorrect()) {
            if (strict) {
                UpTunnel.addCount(100083);
            } else {
                UpTunnel.addCount(100084);
            }
        } else {
            if (strict) {
                UpTunnel.addCount(100085);
            } else {
                UpTunnel.addCount(100086);
            }
        }

        // Address details are copied from preResult into the new result. A null result or a null
        // preResult leaves things as they are.
        copyLocation(result, preResult);
        return result;
    }

    protected synchronized AmapLocationNetwork locateInternal(AmapFps fps, int minWifiCount, boolean reportOnly) {
        if (!isReady()) return null;
        if (engine == null) {
            initEngine();
        }
        return engine.locate(fps, minWifiCount, reportOnly);
    }

    public synchronized void locateAsync(AmapFps fps) {
        // reportOnly true maps to cacheOnly in OfflineLocator, so the scan is recorded and
        // persisted but no position is resolved.
        locateInternal(fps, 0, true);
    }

    public synchronized void reportCorrection(AmapFps fps, AmapLocationNetwork result, String path) {
        if (!isReady()) return;
        if (engine == null) {
            initEngine();
        } else {
            engine.reportCorrection(fps, result, path);
        }
    }

    public void copyLocation(AmapLocationNetwork newLocation, AmapLocationNetwork oldLocation) {
        if (oldLocation != null && newLocation != null) {
            long lastOfflineInterval = AmapContext.getPlatformStatus().getCurrentTimeMillis() - oldLocation.getLocationUtcTime();
            // Only a preResult at most 60000 ms old is used: one taken 45 s ago has its fields
            // copied, one from 70 s ago does not. If a setter throws, the fields copied before it
            // are kept.
            if (lastOfflineInterval <= 60000) {
                try {
                    newLocation.setRdesc(oldLocation.getRdesc());
                    newLocation.setCitycode(oldLocation.getCitycode());
                    newLocation.setDesc(oldLocation.getDesc());
                    newLocation.setAdcode(oldLocation.getAdcode());
                    newLocation.setCountry(oldLocation.getCountry());
                    newLocation.setProvince(oldLocation.getProvince());
                    newLocation.setCity(oldLocation.getCity());
                    newLocation.setDistrict(oldLocation.getDistrict());
                    newLocation.setRoad(oldLocation.getRoad());
                    newLocation.setStreet(oldLocation.getStreet());
                    newLocation.setNumber(oldLocation.getNumber());
                    newLocation.setPoiid(oldLocation.getPoiid());
                    newLocation.setAoiname(oldLocation.getAoiname());
                } catch (Exception e) {
                }
            }
        }
    }

    public float getAccuracyThreshold() {
        return settings.getConfidenceThreshold();
    }

    public int getConfidenceThreshold() {
        return settings.getMaxCacheSize();
    }

    public int getMaxRecords() {
        return settings.getCacheExpireSeconds();
    }

    public int getCacheExpireSeconds() {
        return settings.getMaxWifiCount();
    }

}
