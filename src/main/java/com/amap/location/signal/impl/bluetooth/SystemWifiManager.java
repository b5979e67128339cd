/*
 * Adapts the platform Wi-Fi service to IWifiManager, turning scan results, connection info and
 * DHCP data into the library's own beans and turning most failures into a log entry plus a null,
 * false or unknown result instead of an exception. Scan results reach callers two ways: by polling
 * getScanResults, or by registering a listener, after which scanReceiver fetches results on a
 * worker thread and pushes them to it. The listener field is shared between addWifiChangedListener
 * and the receiver, so add must run before any results can be delivered, and remove unregisters
 * the receiver.
 */
package com.amap.location.signal.impl.bluetooth;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.amap.location.signal.impl.helper.CellWifiParser;
import com.amap.location.signal.impl.helper.PermissionChecker;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.signal.impl.helper.ThreadHelper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.wifi.AmapDhcpInfo;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.wifi.AmapWifiListener;
import com.amap.location.support.signal.wifi.IWifiManager;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemWifiManager implements IWifiManager {

    /**
     * Set by addWifiChangedListener and read by the receiver's worker task; only one listener is
     * held, so a later add replaces an earlier one.
     */
    AmapWifiListener listener;

    @Override
    public List<AmapWifi> getScanResults() {

        // Without fine location permission this returns an empty list, while an exception below
        // returns null, so callers can see two different empty outcomes.
        if (!PermissionChecker.checkPermission("android.permission.ACCESS_FINE_LOCATION")) {
            ALLog.i("syswifiprd", "getScanResults: no loc permission", true);
            return new ArrayList<>();
        }

        try {
            // The timestamps split the elapsed time between the system call and the conversion.
            long startTime = System.currentTimeMillis();
            List<ScanResult> scanResults = SystemServices.getWifiManager().getScanResults();
            long endTime1 = System.currentTimeMillis();

            List<AmapWifi> wifis = CellWifiParser.fromScanResults(scanResults);
            long endTime2 = System.currentTimeMillis();

            // Records one of two counters depending on whether the system call took over 300 ms,
            // then one of two more depending on whether conversion took over 100 ms; for example
            // 350 ms and 20 ms record 110161 and 110164.
            UpTunnel.addCount(endTime1 - startTime > 300 ? 110161 : 110162);
            UpTunnel.addCount(endTime2 - endTime1 > 100 ? 110163 : 110164);
            return wifis;
        } catch (Exception e) {
            ALLog.w("syswifiprd", "", e);
        }
        return null;
    }

    @Override
    public AmapWifi getConnectionInfo() {
        try {
            // Conversion of the system WifiInfo is left to the parser; any exception is logged and
            // gives null.
            return CellWifiParser.fromWifiInfo(SystemServices.getWifiManager().getConnectionInfo());
        } catch (Exception e) {
            ALLog.w("syswifiprd", "", e);
        }
        return null;
    }

    @Override
    public String getConnectionMacAddress() {
        return null;
    }

    @Override
    public boolean startScan() {
        // Scanning is gated on the permission to change Wi-Fi state; without it no scan is
        // requested and false is returned.
        if (!PermissionChecker.checkPermission("android.permission.CHANGE_WIFI_STATE")) {
            ALLog.i("syswifiprd", "startScan: no loc permission", true);
            return false;
        }

        try {
            // Returns the platform's answer on whether the request was accepted; the results
            // arrive later through the broadcast handled by scanReceiver.
            return SystemServices.getWifiManager().startScan();
        } catch (Exception e) {
            ALLog.w("syswifiprd", "", e);
        }
        return false;
    }

    @Override
    public boolean addWifiChangedListener(AmapWifiListener listener, AmapLooper looper) {
        // Stored before registration so the receiver has a target when the first broadcast
        // arrives; it stays stored even if registration then fails.
        this.listener = listener;
        try {
            // From API 34 the receiver is registered with an explicit exported flag; older levels
            // use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                ((Context) AmapContext.getContext()).registerReceiver(scanReceiver, new IntentFilter(
                        WifiManager.SCAN_RESULTS_AVAILABLE_ACTION), Context.RECEIVER_EXPORTED);
            } else {
                ((Context) AmapContext.getContext()).registerReceiver(scanReceiver, new IntentFilter(
                        WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            }
            // Throwable is caught so that any registration failure becomes a logged false rather
            // than propagating.
            return true;
        } catch (Throwable e) {
            ALLog.w("syswifiprd", "", e);
        }
        return false;
    }

    @Override
    public boolean removeWifiChangedListener(AmapWifiListener listener) {
        // Unregistering a receiver that is not registered throws; that is logged and the method
        // still reports true.
        try {
            ((Context) AmapContext.getContext()).unregisterReceiver(scanReceiver);
        } catch (Throwable e) {
            ALLog.w("syswifiprd", "", e);
        }
        return true;
    }

    @Override
    public boolean isWifiEnabled() {
        try {
            return SystemServices.getWifiManager().isWifiEnabled();
        } catch (Exception e) {
            ALLog.w("syswifiprd", "", e);
        }
        return false;
    }

    @Override
    public boolean enableWifiAlwaysScan() {
        // Only API levels above 17 go on to the reflective Settings.Global calls; lower levels
        // return false at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }

        try {
            ContentResolver contentResolver = ((Context) AmapContext.getContext()).getContentResolver();
            String key = "wifi_scan_always_enabled";
            // getInt without a default throws when the key is absent, which ends in the catch and
            // returns false; a nonzero value means always-scan is already on and also returns
            // false, so true means this call switched it on.
            if ((Integer) ReflectUtils.invokeStaticMethod("android.provider.Settings$Global",
                    "getInt", new Object[]{contentResolver, key},
                    new Class[]{ContentResolver.class, String.class}) != 0) {
                return false;
            }

            // Writes 1 and returns true only when putInt reports success.
            if ((Boolean) ReflectUtils.invokeStaticMethod("android.provider.Settings$Global",
                    "putInt", new Object[]{contentResolver, key, 1},
                    new Class[]{ContentResolver.class, String.class, int.class})) {
                return true;
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        return false;
    }

    @Override
    public boolean isScanAlwaysAvailable() {
        // isScanAlwaysAvailable exists only from API 18, so earlier levels return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                return SystemServices.getWifiManager().isScanAlwaysAvailable();
            } catch (Exception e) {
                ALLog.w("syswifiprd", "", e);
            }
        }
        return false;
    }

    @Override
    public AmapDhcpInfo getDhcpInfo() {
        try {
            // Only SecurityException is caught here; other exceptions reach the caller.
            DhcpInfo dhcpInfo = SystemServices.getWifiManager().getDhcpInfo();
            if (dhcpInfo == null) {
                return null;
            }

            // Each field is copied unchanged, keeping the platform's packed integer form for the
            // addresses.
            AmapDhcpInfo amapDhcpInfo = new AmapDhcpInfo();
            amapDhcpInfo.ipAddress = dhcpInfo.ipAddress;
            amapDhcpInfo.gateway = dhcpInfo.gateway;
            amapDhcpInfo.netmask = dhcpInfo.netmask;
            amapDhcpInfo.dns1 = dhcpInfo.dns1;
            amapDhcpInfo.dns2 = dhcpInfo.dns2;
            amapDhcpInfo.serverAddress = dhcpInfo.serverAddress;
            amapDhcpInfo.leaseDuration = dhcpInfo.leaseDuration;
            return amapDhcpInfo;
        } catch (SecurityException e) {
            ALLog.w("syswifiprd", "", e);
        }
        return null;
    }

    @Override
    public int getWifiStandard() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                // Return "unknown" if the SDK value is less than Build.VERSION_CODES.R
                return ScanResult.WIFI_STANDARD_UNKNOWN;
            }

            // Reports the standard of the current connection, not of any scan result; a null
            // WifiInfo or any exception gives WIFI_STANDARD_UNKNOWN.
            WifiInfo wifiInfo = SystemServices.getWifiManager().getConnectionInfo();
            if (null == wifiInfo) {
                return ScanResult.WIFI_STANDARD_UNKNOWN;
            }

            return wifiInfo.getWifiStandard();
        } catch (Exception e) {
            ALLog.w("syswifiprd", "", e);
        }
        return ScanResult.WIFI_STANDARD_UNKNOWN;
    }

    /**
     * Handles scan-completed broadcasts; the null and action checks drop anything else delivered
     * to it.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                return;
            }

            final boolean resultsUpdated;
            // The flag defaults to true both when extras are missing and when the extra is absent,
            // so only an explicit false marks a scan whose results were not refreshed.
            if (intent.getExtras() != null) {
                resultsUpdated =
                        intent.getExtras().getBoolean(WifiManager.EXTRA_RESULTS_UPDATED, true);
            } else {
                resultsUpdated = true;
            }

            // Results are fetched on the helper executor rather than in onReceive, which runs on
            // the main thread; getScanResults re-checks the permission there.
            ThreadHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    List<AmapWifi> scanResults = getScanResults();
                    // Null and empty results are both dropped, so the listener is only called with
                    // at least one network.
                    if (scanResults != null && scanResults.size() > 0) {
                        if (listener != null) {
                            listener.onWifiInfoChanged(scanResults, resultsUpdated);
                            // The same list and flag are also passed on through sendSignal with
                            // signal id 4.
                            IcecreamHostUtils.sendSignal(4L,
                                    new Object[]{scanResults, resultsUpdated});
                        }
                    }
                }
            });
        }
    };
}
