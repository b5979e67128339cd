/*
 * Reports whether a Location came from a mock provider by calling isFromMockProvider reflectively,
 * returning false for null input.
 */
package com.amap.location.signal.impl.helper;

import android.location.Location;

import com.amap.location.support.log.ALLog;

import java.lang.reflect.Method;

public class LocationDiagnoser {

    private static long lastCheckTime = 0;
    private static Method isFromMockProviderMethod;

    public static boolean isMockLocation(Location location) {
        if (location == null) {
            return false;
        }

        boolean isMockLocation = false;
        try {
            // looked up reflectively once and cached
            if (isFromMockProviderMethod == null) {
                isFromMockProviderMethod =
                        Location.class.getMethod("isFromMockProvider");
            }

            if (isFromMockProviderMethod != null) {
                // The Boolean result is unboxed here; a failed lookup or invocation is logged and
                // the method returns false.
                isMockLocation = (Boolean) isFromMockProviderMethod.invoke(location);
            }
            return isMockLocation;
        } catch (Exception e) {
            ALLog.d(e);
        }

        return false;
    }
}
