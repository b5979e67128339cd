/*
 * Exposes a single flag whose isEnabled check always returns true.
 */
package com.amap.location.device;

public class Flags {
  private static Boolean cachedValue;

  public static boolean isEnabled() {
          return true;
   }
}
