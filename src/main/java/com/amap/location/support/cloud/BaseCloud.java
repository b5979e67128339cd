package com.amap.location.support.cloud;

import com.amap.location.support.AmapContext;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.storage.IKeyValueStorerManager;
import com.amap.location.support.storage.KeyValueStorer;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A cloud config kept as one flat JSON object, persisted in the key-value store of the given name so
 * that it survives a restart. Listeners of a section hear of its changes (see IAmapCloudListener).
 */
public abstract class BaseCloud extends Dispatcher<IAmapCloudListener> {

    /** Message of a listener wrapper: the object is the set of changed keys, or the one listener. */
    protected static final int MSG_UPDATED = 1;
    /**
     * Message of a listener wrapper for sections that left the config: the object is the set of
     * removed keys.
     */
    protected static final int MSG_DISABLED = 2;

    private static final String KEY_CLOUD = "cloud";
    private static final String TAG = "cloud";

    private final String mStoreName;
    private KeyValueStorer mStorer;
    private JSONObject mCloud;

    public BaseCloud(String storeName) {
        mStoreName = storeName;
    }

    /** Replaces the whole config, stores it, and tells the listeners of each changed section. */
    public void updateCloud(JSONObject cloud) {
        if (cloud == null) {
            return;
        }
        Set<String> updated = new HashSet<>();
        Set<String> removed = new HashSet<>();
        // The config is read, swapped and stored under the lock. The listeners are called only
        // after it is released.
        synchronized (this) {
            JSONObject old = cloud();
            for (Iterator<String> it = cloud.keys(); it.hasNext(); ) {
                String key = it.next();
                // Values are compared as text, so a section counts as changed only when its
                // serialized form differs. A key new to the config is compared against "null".
                if (!String.valueOf(cloud.opt(key)).equals(String.valueOf(old.opt(key)))) {
                    updated.add(key);
                }
            }
            for (Iterator<String> it = old.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!cloud.has(key)) {
                    removed.add(key);
                }
            }
            // The caller's object itself is kept, so later edits to it show through the getters.
            mCloud = cloud;
            KeyValueStorer storer = storer();
            if (storer != null) {
                storer.putString(KEY_CLOUD, cloud.toString());
                storer.save();
            }
        }
        if (!updated.isEmpty()) {
            callback(MSG_UPDATED, updated);
        }
        if (!removed.isEmpty()) {
            callback(MSG_DISABLED, removed);
        }
    }

    public synchronized JSONObject getCloud(String key, JSONObject def) {
        JSONObject value = cloud().optJSONObject(key);
        return value == null ? def : value;
    }

    public synchronized String getCloud(String key, String def) {
        // A value that is not a string comes back as its text, e.g. 5 as "5".
        return cloud().has(key) ? cloud().optString(key, def) : def;
    }

    public synchronized boolean getCloud(String key, boolean def) {
        // A value that cannot be read as the asked type gives def.
        return cloud().optBoolean(key, def);
    }

    public synchronized int getCloud(String key, int def) {
        return cloud().optInt(key, def);
    }

    public synchronized long getCloud(String key, long def) {
        return cloud().optLong(key, def);
    }

    /** True once a config was received, now or before a restart. */
    protected synchronized boolean hasCloud() {
        // A received but empty config counts as none.
        return cloud().length() > 0;
    }

    @Override
    public synchronized String toString() {
        return mStoreName + ":" + cloud();
    }

    /**
     * Loaded once. Without a storer, or when the stored text does not parse, the config stays an
     * empty object and is not read again.
     */
    private JSONObject cloud() {
        if (mCloud == null) {
            mCloud = new JSONObject();
            KeyValueStorer storer = storer();
            if (storer != null) {
                try {
                    mCloud = new JSONObject(storer.getString(KEY_CLOUD, "{}"));
                } catch (Exception e) {
                    ALLog.e(TAG, e);
                }
            }
        }
        return mCloud;
    }

    /**
     * Stays null while no manager is registered, and is tried again on the next call.
     */
    private KeyValueStorer storer() {
        if (mStorer == null) {
            IKeyValueStorerManager manager = AmapContext.getKeyValueStorerManager();
            if (manager != null) {
                mStorer = manager.create(mStoreName);
            }
        }
        return mStorer;
    }
}
