/*
 * Holds column-name/value pairs for database writes in a HashMap, with one typed put per accepted
 * value type plus putNull. Equality and hash come straight from the map.
 */
package com.amap.location.support.db;

import java.util.HashMap;

/**
 * 数据库操作使用的键值对参数
 */
public final class AmapContentValues {
    public HashMap<String, Object> mValues = new HashMap<String, Object>(8);

    /**
     * Values are compared with their own equals, so two instances holding equal-content byte
     * arrays are still unequal because arrays compare by identity.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof AmapContentValues)) {
            return false;
        }
        return mValues.equals(((AmapContentValues) obj).mValues);
    }

    public int hashCode() {
        return mValues.hashCode();
    }

    public void put(String key, String value) {
        mValues.put(key, value);
    }
    
    public void putAll(AmapContentValues other) {
        mValues.putAll(other.mValues);
    }

    public void put(String key, Byte value) {
        mValues.put(key, value);
    }

    public void put(String key, Short value) {
        mValues.put(key, value);
    }

    public void put(String key, Integer value) {
        mValues.put(key, value);
    }

    public void put(String key, Long value) {
        mValues.put(key, value);
    }

    public void put(String key, Float value) {
        mValues.put(key, value);
    }

    public void put(String key, Double value) {
        mValues.put(key, value);
    }

    public void put(String key, Boolean value) {
        mValues.put(key, value);
    }

    public void put(String key, byte[] value) {
        mValues.put(key, value);
    }

    /**
     * The key is stored with a null value, so containsKey returns true while get returns null.
     */
    public void putNull(String key) {
        mValues.put(key, null);
    }

    public int size() {
        return mValues.size();
    }

    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    public void remove(String key) {
        mValues.remove(key);
    }

    public void clear() {
        mValues.clear();
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    /**
     * Returns null both for a missing key and for a key set by putNull; use containsKey to tell
     * them apart.
     */
    public Object get(String key) {
        return mValues.get(key);
    }
}
