/*
 * Passively listens for GNSS fixes and satellite status and turns each acceptable fix into a
 * LocateRequest for the GnssListener. The first accepted fix starts the Wi-Fi and cell scanners.
 * Each accepted fix re-arms a 30-second timeout that stops them again if no further fix comes.
 * Each request bundles the fix with a Wi-Fi snapshot, the cell list and telephony network data.
 * Satellite counts steer Wi-Fi scanning: dropping below 4 cancels queued scans, and recovering
 * requests one. start and stop register and unregister the two listeners under a lock, and the
 * running flag gates fix handling.
 */
package com.amap.location.signal.collect;

import com.amap.location.collection.CollectConfig;
import com.amap.location.cache.LocationFusion.LocateRequest;
import com.amap.location.location.util.LocationUtils;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.type.location.Location;

import java.util.List;

public class GnssCollector {

    private final Object lock = new Object();
    private boolean running;

    /**
     * True while the sub-scanners are running. startSubCollectors and stopSubCollectors use it so
     * each scanner is started or stopped once per cycle.
     */
    private boolean fixObtained = false;
    /**
     * Starts false, so a first count of 4 or more triggers nothing. Only changes between states
     * act on Wi-Fi scanning.
     */
    private boolean lowSatelliteCount;
    private AmapLooper looper;
    private AmapHandler handler;
    private GnssListener listener;
    private WifiScanner wifiScanner;
    private CellScanner cellScanner;

    /**
     * Both scanners share the given looper with this collector's handler, which runs the timeout.
     */
    public GnssCollector(CollectConfig.HotGridConfig config, GnssListener listener, AmapLooper looper) {
        this.looper = looper;
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        this.listener = listener;
        wifiScanner = new WifiScanner(config, looper);
        cellScanner = new CellScanner(config, looper);
    }

    private AmapLocationListener locationListener = new AmapLocationListener("collection") {

        @Override
        public void onLocationChanged(AmapLocation location) {
            // Unlike isValidGpsLocation, this check requires exactly "gps" in lower case.
            if (location == null || !"gps".equals(location.getProvider())) {
                return;
            }
            // Cleared by stop, so fixes delivered after stop are ignored.
            if (!running) {
                return;
            }
            // GNSS 被遮挡、子类型为 768 或 isLocationDim 时不收集
            boolean blocked = GnssBlockState.getGnssBlockState() == 1;
            boolean locationDim = AmapContext.getSignalManager().getPhoneStat().isLocationDim();
            if (blocked || location.getSubType() == Location.SubType.GNSS_NETWORK_FAKE || locationDim) {
                return;
            }
            try {
                if (LocationUtils.isValidGpsLocation(location)) {
                    if (handler != null) {
                        // Example: fixes at 0 s and 20 s move the timeout to 50 s. The scanners
                        // stop then unless another fix arrives first.
                        handler.removeCallbacks(timeoutRunnable);
                        handler.postDelayed(timeoutRunnable, 30 * 1000);
                    }
                    // On the first fix the Wi-Fi start is only posted as a handler message. The
                    // snapshot taken just after therefore holds no results from this start.
                    startSubCollectors();
                    if (listener != null) {
                        WifiScanner.WifiSnapshot wifiSnapshot = wifiScanner.takeSnapshot();
                        LocateRequest request = new LocateRequest();
                        request.location = location;
                        request.wifis = wifiSnapshot.wifis;
                        request.sensorTime = wifiScanner.getConnectedMac();
                        request.wifiScanned = wifiScanner.isWifiAvailable();
                        request.wifiTime = wifiSnapshot.scanTime;
                        request.cellType = (byte) AmapContext.getSignalManager().getTelephony().getNetworkType();
                        request.provider = AmapContext.getSignalManager().getTelephony().getNetworkOperator();
                        request.cells = cellScanner.getCells();
                        request.isMoving = cellScanner.isAirplaneMode();
                        listener.onLocation(location, request);
                    }
                }
            } catch (Throwable e) {
                ALLog.e("SignalWrapper", e);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    // 注意：如果某段时间没拿到gps点，wifi和cell应该是停掉的；
    private void startSubCollectors() {
        // Repeated fixes while already running leave the scanners alone and only keep the flag
        // set.
        if (!fixObtained) {
            wifiScanner.start();
            cellScanner.start();
        }
        fixObtained = true;
    }

    private AmapSatelliteStatusListener satelliteListener = new AmapSatelliteStatusListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onSatelliteChanged(int satelliteCount, float avgSnr, List<AmapSatellite> satellites) {
            // The Wi-Fi scan state is updated before the count is forwarded to the listener.
            updateSatelliteCount(satelliteCount);
            if (listener != null) {
                listener.onSatellites(satelliteCount, avgSnr, satellites);
            }
        }

        @Override
        public void onStopped() {

        }

        @Override
        public void onFirstFix(int ttff) {
        }


    };

    /**
     * Runs on the handler looper 30 seconds after the last accepted fix. Clearing fixObtained
     * means the next fix restarts the scanners.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopSubCollectors();
        }
    };

    private void updateSatelliteCount(int satelliteCount) {
        // Example: counts 5, 3, 3, 6 cancel scans at the first 3, do nothing at the second 3, and
        // request a scan at 6.
        boolean newState = satelliteCount < 4;
        if (lowSatelliteCount != newState) {
            lowSatelliteCount = newState;
            if (lowSatelliteCount) {
                wifiScanner.cancelScan();
            } else {
                wifiScanner.requestScan();
            }
        }
    }

    public void start() {
        synchronized (lock) {
            // running is set before registration, so it stays true even if registration throws.
            // Mock filtering is enabled before the passive request is made.
            running = true;
            try {
                // 被动监听gps定位，过滤模拟位置
                locationListener.setFilterMock(true);
                AmapContext.getSignalManager().getGnss().requestPassiveUpdates(locationListener, looper);
                AmapContext.getSignalManager().getGnss().registerSatelliteStatusCallback(satelliteListener, looper);
            } catch (Throwable e) {
                ALLog.e("SignalWrapper", e);
            }
        }
    }

    /**
     * Unregisters the listeners and cancels the pending timeout. Shutting down the scanners is
     * left to stopSubCollectors.
     */
    public void stop() {
        synchronized (lock) {
            running = false;
            try {
                AmapContext.getSignalManager().getGnss().unregisterSatelliteStatusCallback(satelliteListener);
                AmapContext.getSignalManager().getGnss().removePassiveUpdates(locationListener);
                if (handler != null) {
                    handler.removeCallbacks(timeoutRunnable);
                }
            } catch (SecurityException e) {
                ALLog.d(e);
            } catch (Throwable e) {
                ALLog.e("SignalWrapper", e);
            }
        }
    }

    /**
     * Both callbacks run on the looper given to the constructor.
     */
    public interface GnssListener {
        void onLocation(AmapLocation gps, LocateRequest request);

        void onSatellites(int count, float avgSnr, List<AmapSatellite> satellites);
    }

    /**
     * After the first call clears fixObtained, further calls do nothing until a new fix restarts
     * the scanners.
     */
    public void stopSubCollectors() {
        if (fixObtained) {
            cellScanner.stop();
            wifiScanner.stop();
        }
        fixObtained = false;
    }
}
