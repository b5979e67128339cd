/*
 * Registry that maps locator type keys to locator classes. It creates instances on demand, and
 * when a key is unknown it falls back to the plugin loader named "locator", caching the loaded
 * class under that key. Later creates for the key use the cached class and its no-argument
 * constructor.
 */
package com.amap.location.support.location;

import com.amap.location.support.icecream.PluginClassLoader;
import com.amap.location.support.log.ALLog;

import java.util.concurrent.ConcurrentHashMap;

public class LocatorFactory extends ConcurrentHashMap<String, Class<? extends AbstractLocator>> {

    private static final String TAG = "LocatorFactory";

    /**
     * 1.1 高德rtk
     */
    public static final String TYPE_AMAP_RTK = "1";
    /**
     * 2.1 华为室内
     */
    public static final String TYPE_HUAWEI_INDOOR = "2";
    /**
     * 3.1 蓝牙
     */
    public static final String TYPE_AMAP_INDOOR_BLUE = "3";
    /**
     * 4.1 地磁
     */
    public static final String TYPE_AMAP_GEOMAG = "4";
    /**
     * 5.1 wifi室内
     */
    public static final String TYPE_AMAP_INDOOR_WIFI = "5";
    /**
     * 6.1 离线室内融合
     */
    public static final String TYPE_AMAP_INDOOR_FUSION = "6";
    /**
     * 7.1 场景识别
     */
    public static final String TYPE_SCENE_IDENTIFY = "7";
    /**
     * 8.1 兆隆室内
     */
    public static final String TYPE_ZL_INDOOR = "8";
    /**
     * 9.1 huawei hms
     */
    public static final String TYPE_AMAP_HMS = "9";


    /**
     * Created eagerly; the constructor also sets the static plugin loader, so the loader exists
     * once getInstance is usable.
     */
    private static LocatorFactory sInstance = new LocatorFactory();

    private static PluginClassLoader<AbstractLocator> sPluginLoader;

    public static LocatorFactory getInstance() {
        return sInstance;
    }

    private LocatorFactory() {
        sPluginLoader = new PluginClassLoader<>("locator");
    }

    public AbstractLocator create(String key) {
        Class<? extends AbstractLocator> classBak = get(key);
        if (classBak != null) {
            try {
                // Reflection failures are logged and the method falls through to return null, with
                // no retry through the plugin loader.
                return classBak.newInstance();
            } catch (Throwable th) {
                ALLog.e(TAG, th);
            }
        } else {
            AbstractLocator abstractLocator = sPluginLoader.getPluginLoader(key);
            if (abstractLocator != null) {
                // Caches the plugin's class, so later calls build fresh instances by reflection
                // instead of asking the loader again.
                put(key, abstractLocator.getClass());
                return abstractLocator;
            }
        }
        // Null means the key is unregistered and the plugin loader had nothing, or construction
        // failed.
        return null;
    }
}
