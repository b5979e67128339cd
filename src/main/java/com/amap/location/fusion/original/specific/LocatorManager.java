/*
 * Process-wide cache that maps a locator code to one AbstractLocator, created through
 * LocatorFactory the first time a code is requested.
 */
package com.amap.location.fusion.original.specific;

import com.amap.location.support.location.AbstractLocator;
import com.amap.location.support.location.LocatorFactory;

import java.util.concurrent.ConcurrentHashMap;

public class LocatorManager extends ConcurrentHashMap<String, AbstractLocator> {

  private static LocatorManager sInstance = new LocatorManager();

  public static LocatorManager getInstance() {
    return sInstance;
  }

  private LocatorManager() {

  }

  public AbstractLocator getOrCreate(String code) {
    AbstractLocator locator = get(code);
    if (locator == null) {
      // A null from the factory is not stored, so an unknown code goes back to the factory on
      // every call.
      locator = LocatorFactory.getInstance().create(code);
      if (locator != null) {
        put(code, locator);
      }
    }
    return locator;
  }
}
