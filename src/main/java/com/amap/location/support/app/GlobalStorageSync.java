/*
 * Persists typed key-value settings in one store that is created on first use and then reused by
 * every call. The main process gets a store named with a "_main" suffix and other processes get
 * the plain name, so the processes never share a file. Each put writes the value and then saves.
 * Each get returns the caller's default when anything throws, and every failure, including a
 * failure to create the store, is only logged.
 */
package com.amap.location.support.app;

import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.storage.IKeyValueStorerManager;
import com.amap.location.support.storage.KeyValueStorer;

/**
 * 定位云端配置存储，主进程与其他进程使用不同的存储文件
 *
 */
public class GlobalStorageSync {

    /**
     * Base store name; the main process appends "_main" to it.
     */
    private static final String SP_CLOUD_CONFIG = "sp_switch_cloud";
    private static KeyValueStorer mSp = null;

    /**
     * Picks the file from MessageCenter.isMainProcess() at the first call only, so setMainProcess
     * must run before any access; a later change of the flag keeps the file already chosen. If
     * create returns null, mSp stays null and the next call tries again.
     */
    private static KeyValueStorer getKeyValueStorer() {
        if (mSp == null) {
            IKeyValueStorerManager keyValueStorerManager = AmapContext.getKeyValueStorerManager();
            mSp = keyValueStorerManager.create(MessageCenter.isMainProcess() ? SP_CLOUD_CONFIG + "_main" : SP_CLOUD_CONFIG);
        }
        return mSp;
    }

    public static void putString(String key, String value) {
        try {
            getKeyValueStorer().putString(key, value);
            // save is called after every single put, so callers need no separate commit step.
            getKeyValueStorer().save();
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    public static String getString(String key, String defaultValue) {
        try {
            // Any exception, including one thrown while creating the store, falls through to the
            // catch and yields defaultValue.
            return getKeyValueStorer().getString(key, defaultValue);
        } catch (Exception e) {
            ALLog.d(e);
            return defaultValue;
        }
    }

    public static void putInt(String key, int value) {
        try {
            getKeyValueStorer().putInt(key, value);
            getKeyValueStorer().save();
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    public static int getInt(String key, int defaultValue) {
        try {
            return getKeyValueStorer().getInt(key, defaultValue);
        } catch (Exception e) {
            ALLog.d(e);
            return defaultValue;
        }
    }

    public static void putDouble(String key, double d) {
        try {
            getKeyValueStorer().putDouble(key, d);
            getKeyValueStorer().save();
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    public static double getDouble(String key, double defaultValue) {
        try {
            return getKeyValueStorer().getDouble(key, defaultValue);
        } catch (Exception e) {
            ALLog.d(e);
            return defaultValue;
        }
    }

    public static void putFloat(String key, float value) {
        try {
            getKeyValueStorer().putFloat(key, value);
            getKeyValueStorer().save();
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    public static float getFloat(String key, float defaultValue) {
        try {
            return getKeyValueStorer().getFloat(key, defaultValue);
        } catch (Exception e) {
            ALLog.d(e);
            return defaultValue;
        }
    }

    public static void putLong(String key, long value) {
        try {
            getKeyValueStorer().putLong(key, value);
            getKeyValueStorer().save();
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    public static long getLong(String key, long defaultValue) {
        try {
            return getKeyValueStorer().getLong(key, defaultValue);
        } catch (Exception e) {
            ALLog.d(e);
            return defaultValue;
        }
    }

    public static void putBoolean(String key, boolean value) {
        try {
            getKeyValueStorer().putBoolean(key, value);
            getKeyValueStorer().save();
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    /**
     * The parameter named value serves as the default: it is passed to the store and returned if
     * reading throws.
     */
    public static boolean getBoolean(String key, boolean value) {
        try {
            return getKeyValueStorer().getBoolean(key, value);
        } catch (Exception e) {
            ALLog.d(e);
            return value;
        }
    }

    public static void remove(String key) {
        try {
            getKeyValueStorer().remove(key);
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

}
