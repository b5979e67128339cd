/*
 * Looks up the cloud config key "list_<base>_<type>", checks that its "t" field equals the
 * requested type, builds an IcecreamInfo from it, and instantiates that plugin's main class as T.
 * Any mismatch or failure yields null.
 */
package com.amap.location.support.icecream;

import com.amap.location.support.cloud.PluginCloudManager;
import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

public class PluginClassLoader<T> {
    private final static String TAG = "PluginLoader";
    private String mBaseName;

    public PluginClassLoader(String base) {
        mBaseName = base;
    }

    private T loadPluginLocator(IcecreamInfo info) {
        try {
            Class<?> lClass = IcecreamUtils.loadIceCreamMainClass(info);
            if (lClass == null) {
                ALLog.s(TAG, "loader class fail:" + info.name);
                return null;
            }
            // newInstance needs an accessible no-arg constructor. The cast to T is unchecked, so a
            // wrong type surfaces only where the caller uses the result.
            T instance = (T) lClass.newInstance();
            if (instance == null) {
                return null;
            }
            ALLog.s(TAG, "loader class " + instance.getClass().getName());
            return instance;
        } catch (Throwable ex) {
            ALLog.e(TAG, ex);
        }
        return null;
    }

    public T getPluginLoader(String type) {
        try {
            JSONObject cloud = PluginCloudManager.getInstance().getCloud("list_" + mBaseName + "_" + type, new JSONObject());
            String platType = cloud.optString("t", "");
            // A missing "t" defaults to "", so the lookup fails unless type itself is "".
            if (!platType.equals(type)) {
                // 类型不匹配，返回null
                return null;
            }
            return loadPluginLocator(IcecreamInfo.buildIcecream(cloud));
        } catch (Throwable ex) {
            ALLog.e(TAG, ex);
        }
        return null;
    }
}
