package com.amap.location.cache;

import com.amap.location.buffer.LocationBufferBuilder;
import com.amap.location.collection.CollectConfig;
import com.amap.location.collection.sample.CollectSample;
import com.amap.location.collection.sample.CollectThresholds;
import com.amap.location.location.util.LocationUtils;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;

import java.util.List;

/**
 * AmapLocation fusion which combines cell and wifi with gps location
 *
 */
public class LocationFusion {

    /**
     * Elapsed-realtime stamp of the last accepted or refreshed location. It is written here but
     * not read in this class.
     */
    private long lastTime;

    // gps location
    private AmapLocation lastLocation;
    /**
     * Reused buffer that each report copies into, so one instance is shared across calls and is
     * not safe to use from several threads at once.
     */
    private AmapLocation gpsLocation = new AmapLocation("gps", 0, -999);

    private CellWifiCache cellWifiCache;
    private WifiListFilter wifiFilter;
    private LocationBufferBuilder locator;

    private static Object lock = new Object();
    private static volatile LocationFusion instance;

    // sample count when hot grid using
    private int skipCount;

    /**
     * Double-checked lazy singleton. The volatile field makes sure other threads see a fully built
     * instance.
     */
    public static LocationFusion getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocationFusion();
                }
            }
        }
        return instance;
    }

    private LocationFusion() {
        cellWifiCache = new CellWifiCache();
        wifiFilter = new WifiListFilter();
        locator = new LocationBufferBuilder();
    }

    /**
     * if the sample should be uploaded to server
     *
     * @return true-report, false-not report
     */
    private boolean shouldReport() {
        try {
            CollectConfig.HotGridConfig gridConfig = null;
            if (gridConfig.getSampleRatio() > 0) {
                if (skipCount + 1 >= 1 / gridConfig.getSampleRatio()) {
                    skipCount = 0;
                    return true;
                } else {
                    skipCount++;
                    return false;
                }
            } else {
                return true;
            }
        } catch (Throwable e) {
            ALLog.e("fpscl", e);
        }
        return true;
    }

    /**
     * Builds a sample from the cell and wifi data of the request
     *
     * @param request  location with its cell and wifi data
     * @return the sample, or null if nothing should be reported
     */
    public CollectSample locate(LocateRequest request) {
        if (request == null) {
            return null;
        }

        CollectSample sample = null;

        long dtNow = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        long rtNow = AmapContext.getPlatformStatus().getElapsedRealtime();

        // Only fixes at least minDistance away from the last stored one are processed. The
        // first fix is always processed.
        if (lastLocation == null
                || request.location.distanceTo(lastLocation) >= CollectThresholds.minDistance) {
            CellWifiCache.CacheResult cacheResult
                    = cellWifiCache.query(request.location, request.isMoving, request.cellType, request.provider, request.cells);

            List<AmapWifi> wifis = wifiFilter.filter(request.location, request.wifis, request.wifiScanned, request.wifiTime, dtNow);

            // With no cell-cache result and no fresh wifi list there is nothing to send. The
            // position is still stored so the distance gate moves on.
            if (cacheResult == null && wifis == null) {
                // refresh cache
                lastLocation = request.location;
                lastTime = rtNow;
                return null;
            }

            LocationUtils.copyLocation(gpsLocation, request.location, dtNow);
            // A wifiSpeed of zero or less turns this check off.
            if (CollectThresholds.wifiSpeed > 0
                    && gpsLocation.getSpeed() > CollectThresholds.wifiSpeed) {
                // donot combine wifi when moving fast
                if (wifis != null && wifis.size() > 0) {
                    // This clears the list that the filter returns, which is the filter's own
                    // reused output list.
                    wifis.clear();
                }
            }

            // A sample needs at least one wifi, either from the cell cache or from the fresh scan.
            // Cells alone never produce a sample.
            if ((cacheResult != null && cacheResult.wifis != null && cacheResult.wifis.size() > 0)
                    || (wifis != null && wifis.size() > 0)) {
                if (shouldReport()) {
                    byte[] data = locator.build(gpsLocation, cacheResult, request.sensorTime, wifis);
                    sample = new CollectSample(0, data);
                }
            }

            // refresh cache
            lastLocation = request.location;
            lastTime = rtNow;
        }

        return sample;
    }

    public static class LocateRequest {
        public AmapLocation location;
        public boolean isMoving;
        public String provider;
        public byte cellType;
        public List<AmapCell> cells;
        public List<AmapWifi> wifis;
        public boolean wifiScanned;
        public long sensorTime;
        public long wifiTime;
    }
}
