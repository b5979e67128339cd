/*
 * Runs Wi-Fi scanning on a handler: message 0 starts, 1 stops and 2 scans. Start registers the
 * Wi-Fi and phone-status listeners, scans and reads the connection. Stop unregisters them, clears
 * cached results and drops queued messages. Successful results replace the cached list under
 * resultsLock and go to SignalCollector. When scanning is enabled, each result queues the next
 * scan message 2 after scanIntervalMs. The read-write lock guards message traffic: start and the
 * message-clearing step take the write lock, while stop and the scan posts and removals take the
 * read lock. GnssCollector reads results through takeSnapshot.
 */
package com.amap.location.signal.collect;

import com.amap.location.collection.CollectConfig;
import com.amap.location.signal.cache.SignalCollector;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.fpsage.AgeEstimatorManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.signal.wifi.AmapWifiListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class WifiScanner {
    private final Object resultsLock = new Object();
    /**
     * Replaced as a whole with each successful scan, and cleared on stop. Always accessed under
     * resultsLock.
     */
    private List<AmapWifi> wifiList = new ArrayList<AmapWifi>();
    /**
     * Wall-clock milliseconds of the last successful result. 0 means no results since construction
     * or the last stop.
     */
    private long lastScanTime = 0L;
    private boolean scanEnabled;
    /**
     * Taken from config's getMaxRecords and used as the delay in ms before the next scan message.
     */
    private int scanIntervalMs;

    /**
     * Holds -1 while there is no connection info.
     */
    private long connectedMac = -1L;

    public WifiScanner(CollectConfig.HotGridConfig config, AmapLooper looper) {
        // When false, startScan does nothing and results do not schedule further scans. Listeners
        // still register and results are still stored.
        this.scanEnabled = config.getTrackOpen();
        this.scanIntervalMs = config.getMaxRecords();
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, new WifiHandler());
        this.lock = new ReentrantReadWriteLock();
    }

    AmapHandler handler;

    private final class WifiHandler implements OnHandleMessage {

        @Override
        public void handleMessage(int msg, int arg1, int arg2, Object object) {
            switch (msg) {
                case 0:
                    try {
                        registerListeners();
                        startScan();
                        updateConnectionInfo();
                    } catch (Throwable e) {
                        ALLog.e("WifiScanner", e);
                    }
                    break;
                case 1:
                    try {
                        unregisterListeners();
                        // The write lock keeps read-locked posts and removals of scan messages
                        // from running while all pending messages are cleared.
                        lock.writeLock().lock();
                        try {
                            handler.removeCallbacksAndMessages(null);
                        } finally {
                            lock.writeLock().unlock();
                        }
                    } catch (Throwable e) {
                        ALLog.e("WifiScanner", e);
                    }
                    break;
                case 2:
                    try {
                        startScan();
                    } catch (Throwable e) {
                        ALLog.e("WifiScanner", e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private PhoneStatListener phoneStatListener = new PhoneStatListener() {
        @Override
        public void onChange(long status, JSONObject extra) {
            if (status == getAction()) {
                // Posting moves the connection update onto the scanner's looper, where the message
                // handling also calls it.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        updateConnectionInfo();
                    }
                });
            }
        }

        @Override
        public long getAction() {
            return 16L;
        }
    };

    private AmapWifiListener wifiListener = new AmapWifiListener() {
        @Override
        public void onWifiInfoChanged(final List<AmapWifi> wifis, boolean success) {
            try {
                // A failed scan keeps the previous list and timestamp but still schedules the next
                // scan.
                if (success) {
                    synchronized (resultsLock) {
                        AgeEstimatorManager.getInstance().updateWifi(wifis);
                        lastScanTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                        wifiList.clear();
                        wifiList.addAll(wifis);
                        // Passes the field itself, not a copy, while resultsLock is held.
                        SignalCollector.updateWifis(wifiList);
                    }
                }
                if (!scanEnabled) {
                    return;
                }
                lock.readLock().lock();
                try {
                    // Removing first keeps at most one scan queued. Example: with an interval of
                    // 10000, a result at time t queues the next scan at t+10000.
                    handler.removeMessages(2);
                    handler.sendEmptyMessageDelayed(2, scanIntervalMs);
                } finally {
                    lock.readLock().unlock();
                }
            } catch (Throwable e) {
                ALLog.e("WifiScanner", e);
            }
        }
    };

    private void startScan() {
        if (!scanEnabled) {
            return;
        }
        // Skips silently when Wi-Fi is off. An exception from the scan request is logged instead
        // of propagated.
        if (!AmapContext.getSignalManager().getWifi().isWifiEnabled()) {
            return;
        }
        try {
            AmapContext.getSignalManager().getWifi().startScan();
        } catch (Exception e) {
            ALLog.e("WifiScanner", e);
        }
    }

    final void updateConnectionInfo() {
        // With no connection, connectedMac becomes -1 and the null is still passed to the age
        // estimator.
        AmapWifi wifi = AmapContext.getSignalManager().getWifi().getConnectionInfo();
        if (wifi != null) {
            connectedMac = wifi.mac;
        } else {
            connectedMac = -1;
        }
        AgeEstimatorManager.getInstance().updateWifi(wifi);
    }

    private void registerListeners() {
        AmapContext.getSignalManager().getWifi().addWifiChangedListener(wifiListener, handler.getLooper());
        AmapContext.getSignalManager().getPhoneStat().addStatusListener(phoneStatListener, handler.getLooper());
    }

    private void unregisterListeners() {
        synchronized (resultsLock) {
            // Cached results are cleared before the listeners are removed, so a later snapshot
            // sees an empty list with time 0.
            lastScanTime = 0L;
            if (wifiList != null) {
                wifiList.clear();
            }
        }
        AmapContext.getSignalManager().getPhoneStat().removeStatusListener(phoneStatListener);
        AmapContext.getSignalManager().getWifi().removeWifiChangedListener(wifiListener);
    }


    void start() {
        // Posting the start message under the write lock excludes concurrent read-locked message
        // traffic.
        lock.writeLock().lock();
        try {
            handler.sendMessage(0);
        } finally {
            lock.writeLock().unlock();
        }
    }

    void stop() {
        lock.readLock().lock();
        try {
            handler.sendMessage(1);
        } finally {
            lock.readLock().unlock();
        }
    }

    void requestScan() {
        lock.readLock().lock();
        try {
            // If a scan is already queued, nothing is added, so repeated satellite recoveries do
            // not stack scan messages.
            if (!handler.hasMessages(2)) {
                handler.sendMessage(2);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    void cancelScan() {
        lock.readLock().lock();
        try {
            // Removes only a queued scan. A result arriving later queues one again when scanning
            // is enabled.
            handler.removeMessages(2);
        } finally {
            lock.readLock().unlock();
        }
    }

    long getConnectedMac() {
        return connectedMac;
    }

    /**
     * True if Wi-Fi is on or scanning is available with Wi-Fi off. This says nothing about whether
     * any results are cached.
     */
    boolean isWifiAvailable() {
        return AmapContext.getSignalManager().getWifi().isWifiEnabled()
                || AmapContext.getSignalManager().getWifi().isScanAlwaysAvailable();
    }

    /**
     * The copy is made under resultsLock, so the caller's list is not changed by later scan
     * results. With no results, the list is empty and scanTime is 0.
     */
    WifiSnapshot takeSnapshot() {
        WifiSnapshot snapshot = new WifiSnapshot();
        synchronized (resultsLock) {
            if (wifiList == null) {
                return snapshot;
            }
            snapshot.wifis.addAll(wifiList);
            snapshot.scanTime = lastScanTime;
            return snapshot;
        }
    }

    private ReentrantReadWriteLock lock;

    /**
     * Value passed from takeSnapshot to GnssCollector: a copied result list and its wall-clock
     * scan time.
     */
    static class WifiSnapshot {
        List<AmapWifi> wifis = new ArrayList<>();
        long scanTime;
    }
}
