/*
 * Helpers for the network gateway. They pull the host, or the host plus path, out of URL strings.
 * They also wrap one key-value store, created lazily, whose name depends on whether the current
 * process is the main one.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.storage.IKeyValueStorerManager;
import com.amap.location.support.storage.KeyValueStorer;

import java.net.URL;
import java.util.Set;

public class Utils {
    private static final String SP_KEY_PREFIX = "GATEWAY_STRATEGY_";
    private static KeyValueStorer sSp = null;

    /**
     * A string that is not a parseable URL is logged and gives an empty string.
     */
    public static String getUrlHost(String url) {
        try {
            URL u = new URL(url);
            return u.getHost();
        } catch (Exception e) {
            ALLog.d(e);
        }
        return "";
    }

    public static String getUrlKey(String url) {
        try {
            URL u = new URL(url);
            return u.getHost() + u.getPath();
        } catch (Exception e) {
            ALLog.d(e);
        }
        return "";
    }

    /**
     * The store is created on first use and then cached. The main process and other processes open
     * stores under different names, so their entries stay apart.
     */
    private static KeyValueStorer getKeyValueStorer() {
        if (sSp == null) {
            IKeyValueStorerManager storerManager = AmapContext.getKeyValueStorerManager();
            String spName = MessageCenter.isMainProcess() ? "sp_gateway_setting_main" : "sp_gateway_setting";
            sSp = storerManager.create(spName);
        }
        return sSp;
    }

    public static void saveString(String key, String value) {
        getKeyValueStorer().putString(key, value);
        getKeyValueStorer().save();
    }

    public static void removeString(String key) {
        getKeyValueStorer().remove(key);
    }

    public static String getString(String key, String defaultValue) {
        return getKeyValueStorer().getString(key, defaultValue);
    }

    public static Set<String> getAllKey() {
        return getKeyValueStorer().getAll().keySet();
    }
}
