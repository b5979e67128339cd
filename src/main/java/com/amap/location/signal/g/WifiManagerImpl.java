/*
 * Fans Wi-Fi scan results out from WifiService to many AmapWifiListener callers and throttles scan
 * requests. Dispatcher stores the listeners added through addWifiChangedListener, and
 * newListenInstance wraps each one in a WifiListenerWrapper. When the listener set changes,
 * onListenChanged attaches this object to WifiService on the work looper, or detaches it.
 * WifiService then calls onWifiInfoChanged, which hands the list to Dispatcher.callback as message
 * type 1. The query methods pass straight through to WifiService.
 */
package com.amap.location.signal.g;

import com.amap.location.signal.SignalConstants;
import com.amap.location.signal.e.WifiService;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapDhcpInfo;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.wifi.AmapWifiListener;
import com.amap.location.support.signal.wifi.IWifiManager;

import java.util.List;

/**
 * Keeps any number of listeners through Dispatcher, but registers itself with WifiService.getInstance() only while at
 * least one listener is present.
 */
public class WifiManagerImpl extends Dispatcher
        implements AmapWifiListener, IWifiManager {

    /**
     * Elapsed-realtime timestamp of the last scan that passed the throttle. It is set before
     * WifiService.startScan runs, so a scan that fails still starts a new wait.
     */
    private long lastScanTime;

    @Override
    public List<AmapWifi> getScanResults() {
        return WifiService.getInstance().getScanResults();
    }

    @Override
    public AmapWifi getConnectionInfo() {
        return WifiService.getInstance().getConnectionInfo();
    }

    @Override
    public String getConnectionMacAddress() {
        return WifiService.getInstance().getConnectionMacAddress();
    }

    @Override
    public boolean startScan() {

        //扫描频率保护
        if (SignalConstants.startTime > 0
                && (AmapContext.getPlatformStatus().getElapsedRealtime()
                - lastScanTime < SignalConstants.startTime)) {
            // The throttle applies only when SignalConstants.startTime is positive. With startTime
            // 10000 and the last scan at elapsed 50000, a call at 55000 sees 5000 < 10000 and is
            // refused without touching WifiService.
            return false;
        }

        lastScanTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        return WifiService.getInstance().startScan();
    }

    @Override
    public boolean addWifiChangedListener(AmapWifiListener listener,
            AmapLooper looper) {
        return addListener(listener, looper);
    }

    @Override
    public boolean removeWifiChangedListener(AmapWifiListener listener) {
        return removeListener(listener);
    }

    @Override
    public boolean isWifiEnabled() {
        return WifiService.getInstance().isWifiEnabled();
    }

    @Override
    public boolean enableWifiAlwaysScan() {
        return WifiService.getInstance().enableWifiAlwaysScan();
    }

    @Override
    public boolean isScanAlwaysAvailable() {
        return WifiService.getInstance().isScanAlwaysAvailable();
    }

    @Override
    public AmapDhcpInfo getDhcpInfo() {
        return WifiService.getInstance().getDhcpInfo();
    }

    @Override
    public int getWifiStandard() {
        return WifiService.getInstance().getWifiStandard();
    }

    public ListenerWrapper<AmapWifiListener> createWrapper(
            AmapWifiListener listener, AmapLooper looper) {
        return new WifiListenerWrapper(listener, looper);
    }

    @Override
    public void onListenChanged() {
        // mHasStart records whether the WifiService registration succeeded. A failed add is
        // therefore retried on the next listener change, and removal is skipped when nothing was
        // registered.
        if (getSize() > 0 && !mHasStart) {
            mHasStart = WifiService.getInstance()
                    .addWifiChangedListener(this, AmapContext.getWorkLooper());
        } else if (getSize() == 0 && mHasStart) {
            // The flag is cleared before the removal call, so it is already false if
            // removeWifiChangedListener throws.
            mHasStart = false;
            WifiService.getInstance().removeWifiChangedListener(this);
        }
    }

    @Override
    public void onWifiInfoChanged(List<AmapWifi> wifis, boolean serialChanged) {
        // serialChanged is packed as 1 or 0 into arg1, matching WifiListenerWrapper's arg1 > 0
        // test.
        callback(1, serialChanged ? 1 : 0, 0,
                wifis);
    }

    @Override
    public ListenerWrapper newListenInstance(Object originListener, AmapLooper mLooper) {
        // Throws ClassCastException if originListener is not an AmapWifiListener.
        return createWrapper((AmapWifiListener)originListener,mLooper);
    }
}
