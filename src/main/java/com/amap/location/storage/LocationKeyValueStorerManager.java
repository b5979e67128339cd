/*
 * Factory that returns a new SharedPreferences-backed storer for each call, keyed by the given
 * name.
 */
package com.amap.location.storage;

import com.amap.location.support.storage.IKeyValueStorerManager;
import com.amap.location.support.storage.KeyValueStorer;

public class LocationKeyValueStorerManager implements IKeyValueStorerManager {

  @Override
  public KeyValueStorer create(String name) {
    return new SharedPreferencesKeyValueStorer(name);
  }

}
