package com.amap.location.support.storage;

/**
 * manage KeyValueStorer
 *
 */
public interface IKeyValueStorerManager {

    /**
     * create a KeyValueStorer, do not has same name
     * @param name
     * @return
     */
    KeyValueStorer create(String name);
}
