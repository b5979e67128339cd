/*
 * Turns the cell record and the current Wi-Fi scan cache into one network location through native
 * lookups. resolveNetwork first derives a cell-based result and passes its coordinates as a hint
 * to the Wi-Fi lookup. It then stores both results on the record and the cache, and returns the
 * Wi-Fi result when present, otherwise the cell result, tagged with retype "1". Along the way it
 * bumps UpTunnel counters that show how far each source got.
 */
package com.amap.location.offline.locate;

import com.amap.location.e.a.cache.ApCache;
import com.amap.location.e.a.cache.ApLocation;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

class OfflineLocationResolver {
    static AmapLocationNetwork resolveNetwork(ApLocation location, ApCache cache, int minWifiCount) {
        AmapLocationNetwork fileResult = fileLocation(location);
        AmapLocationNetwork apResult = wifiLocation(fileResult, cache, minWifiCount, location.count);

        // Both results are kept on the inputs even when null, so later users of the record and the
        // cache see what each source produced.
        location.network = fileResult;
        cache.network = apResult;

        AmapLocationNetwork result = null;

        if (apResult != null) {
            result = apResult;
        } else if (fileResult != null) {
            result = fileResult;
        }

        if (!TextUtils.isEmpty(location.name)) {
            UpTunnel.addCount(100501);

            if (location.enabled) {
                UpTunnel.addCount(100503);

                if (location.network != null) {
                    UpTunnel.addCount(100505);
                }
            }
        }

        // cache.version holds how many recent Wi-Fis OfflineLocator.encodeWifis kept (at most 30).
        // cache.count is then split by whether it reaches minWifiCount.
        if (cache.version > 0) {
            UpTunnel.addCount(100502);

            if (cache.count > 0) {
                if (cache.count >= minWifiCount) {
                    UpTunnel.addCount(100504);
                } else {
                    UpTunnel.addCount(100514);
                }

                if (cache.network != null) {
                    UpTunnel.addCount(100506);
                }
            }
        }

        if (result != null) {
            result.setRetype("1");
        }

        return result;
    }

    private static AmapLocationNetwork fileLocation(ApLocation record) {
        // Records that are disabled, or that have quality 60 or lower, give no cell result.
        if (!record.enabled || record.quality <= 60) {
            return null;
        }

        try {
            String postionStr = AmapContext.getNativeAbility().gcl(record.type, record.level, record.count);
            if (postionStr != null) {
                // The native string is read as longitude, latitude and integer accuracy, so
                // "12.5,3.25,40" gives longitude 12.5, latitude 3.25 and accuracy 40. Missing
                // fields or bad numbers throw, are logged and return null.
                String[] parts = postionStr.split(",");
                AmapLocationNetwork location = new AmapLocationNetwork();
                location.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
                // Coordinate type 0 and cache type "file" mark this as the cell-based result,
                // which OfflineLocator.filterResult drops in strict mode.
                location.setCoord(String.valueOf(0));
                location.setCacheType("file");
                location.setLongitude(Double.parseDouble(parts[0]));
                location.setLatitude(Double.parseDouble(parts[1]));
                location.setAccuracy(Integer.parseInt(parts[2]));
                return location;
            } else {
                return null;
            }
        } catch (Throwable ex) {
            ALLog.d(ex);
        }

        return null;
    }

    private static AmapLocationNetwork wifiLocation(AmapLocationNetwork fileResult, ApCache cache, int minWifiCount, int record_count) {
        // An empty scan string means no usable Wi-Fi, so no native call is made.
        if (cache.wifis.length() <= 0) {
            return null;
        }

        String scanFrame = cache.wifis.toString();

        String predict = null;

        // When the cell result exists, its position is sent as a "longitude,latitude" hint;
        // otherwise the hint stays null.
        if (fileResult != null) {
            predict = fileResult.getLongitude() + "," + fileResult.getLatitude();
        }

        try {
            String postionStr = AmapContext.getNativeAbility().gwl(scanFrame, cache.count, minWifiCount, predict, record_count);
            if (postionStr != null) {
                String[] parts = postionStr.split(",");
                AmapLocationNetwork location = new AmapLocationNetwork();
                location.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());
                location.setCoord(String.valueOf(0));
                location.setCacheType("wifioff");
                location.setLongitude(Double.parseDouble(parts[0]));
                location.setLatitude(Double.parseDouble(parts[1]));
                location.setAccuracy(Integer.parseInt(parts[2]));
                return location;
            }
        } catch (Throwable ex) {
            ALLog.d(ex);
        }

        return null;
    }
}
