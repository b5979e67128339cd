/*
 * Typed key-value storage with a put and a get for each value type, where each get takes a default
 * value from the caller. Single keys can be removed, all entries read through getAll or cleared,
 * and save is a separate call from the writes.
 */
package com.amap.location.support.storage;

import java.util.Map;

/**
 * senorfusion key value storer like android sharedpreference implemetions
 *
 */
public interface KeyValueStorer {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    float getFloat(String key, float defValue);

    double getDouble(String key, double defValue);

    boolean getBoolean(String key, boolean defValue);

    void remove(String key);

    Map<String,?> getAll();

    void clear();

    void save();
}
