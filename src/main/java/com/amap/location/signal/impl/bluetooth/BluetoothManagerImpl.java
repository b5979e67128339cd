/*
 * Runs two kinds of Bluetooth scanning and hands the results to listeners. Classic discovery
 * registers a broadcast receiver, collects classic and dual-mode devices into devicesByMac on the
 * work handler, and reports them when discovery finishes. Low-energy scanning sends each
 * ScanResult to the inner callback's own looper thread. There, results are grouped per address,
 * aged out, and summarised for the iBeacon listener at most about once per second. A scan is
 * refused while the other kind is active. isReady must pass before adapter is used, because
 * isBluetoothOn is what fills adapter lazily.
 */
package com.amap.location.signal.impl.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.amap.location.signal.impl.helper.BeaconUtils;
import com.amap.location.signal.impl.helper.PermissionChecker;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.bean.bluetooth.AmapBluetoothBLE;
import com.amap.location.support.bean.bluetooth.AmapBluetoothIBeacon;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.bluetooth.AmapBluetoothListener;
import com.amap.location.support.signal.bluetooth.AmapIBeaconListener;
import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.util.MacUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class BluetoothManagerImpl implements IBluetoothManager {

    private BluetoothAdapter adapter;

    private BluetoothLeScanner leScanner;

    private AmapBluetoothListener listener;

    private AmapIBeaconListener iBeaconListener;

    private IntentFilter filter;

    private boolean receiverRegistered;

    private boolean scanning;

    private boolean iBeaconScanning;

    private IBeaconScanCallback iBeaconCallback;

    private List<AmapBluetooth> bondedList;

    /**
     * Classic devices found by the current discovery, keyed by MacUtils.macToLong of the address.
     * startDiscovery empties it, so it only ever holds one run's results. A device reported twice
     * updates its existing entry.
     */
    private Map<Long, AmapBluetooth> devicesByMac;

    private AmapHandler workHandler;

    /**
     * Chooses how getIBeaconNow summarises readings. "mix" (the default) uses latestIBeacons, and
     * any other value configured under "ble_str" uses averageIBeacons.
     */
    private String bleMode = "mix";

    public BluetoothManagerImpl() {
        this.iBeaconCallback = new IBeaconScanCallback();
        this.bondedList = new CopyOnWriteArrayList<>();
        this.devicesByMac = new ConcurrentHashMap<>();
        // A missing "indoorconfig" entry yields an empty object, so optString falls back to the
        // current default "mix".
        JSONObject config = AmapCloudManager.getInstance().getCloud("indoorconfig", new JSONObject());
        bleMode = config.optString("ble_str", bleMode);
        // Covers the three discovery broadcasts onDiscoveryIntent reacts to: found devices, and
        // the start and end of discovery.
        filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        workHandler = AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(), null);
    }

    /**
     * The stored map is cleared before discovery starts, so listeners never receive devices left
     * over from an earlier run. The receiver is registered before startDiscovery so that the first
     * ACTION_FOUND broadcasts are not lost. Any exception leaves scanning false and returns false.
     */
    private synchronized boolean startDiscovery() {
        try {
            if (!isReady()) {
                return false;
            }
            devicesByMac.clear();
            setReceiverRegistered(true);
            adapter.startDiscovery();
            scanning = true;
            return true;
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
        return false;
    }

    private synchronized boolean stopDiscovery() {
        try {
            // Unregistering and clearing scanning come before the readiness check. That way a
            // later startScan is not blocked even when permission or the adapter has since gone,
            // which makes this method return false.
            setReceiverRegistered(false);
            scanning = false;
            if (!isReady()) {
                return false;
            }
            adapter.cancelDiscovery();
            return true;
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
        return false;
    }

    /**
     * The checks run in this order: scan permission, fine location, then adapter enabled.
     * isBluetoothOn comes last and also creates adapter on first use, so a true result means
     * adapter is non-null.
     */
    private boolean isReady() {
        if (!hasScanPermission()) {
            ALLog.i("sysblueprd", "no scan permission");
            return false;
        }
        if (!hasLocationPermission()) {
            ALLog.i("sysblueprd", "no loc permission");
            return false;
        }
        if (!isBluetoothOn()) {
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    private boolean hasScanPermission() {
        // Android 12 and later need only BLUETOOTH_SCAN. Earlier releases need both BLUETOOTH and
        // BLUETOOTH_ADMIN.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionChecker.checkPermission(android.Manifest.permission.BLUETOOTH_SCAN)) {
                return false;
            }
        } else {
            if (!PermissionChecker.checkPermission(android.Manifest.permission.BLUETOOTH)) {
                return false;
            }

            if (!PermissionChecker.checkPermission(android.Manifest.permission.BLUETOOTH_ADMIN)) {
                return false;
            }
        }

        return true;
    }

    @SuppressLint("NewApi")
    private boolean hasConnectPermission() {

        // Below Android 12 there is no runtime connect permission, so this is always true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionChecker.checkPermission(android.Manifest.permission.BLUETOOTH_CONNECT)) {
                return false;
            }
        }

        return true;
    }

    private boolean hasLocationPermission() {
        return PermissionChecker.checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
    }


    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, final Intent intent) {
            onDiscoveryIntent(intent);
        }
    };

    /**
     * The broadcast is only forwarded to the work looper, so the device and map handling below
     * runs there and not on the receiver's thread. If workHandler is null the intent is silently
     * dropped.
     */
    private synchronized void onDiscoveryIntent(final Intent intent) {
        AmapHandler workHandler = this.workHandler;
        if (workHandler != null)
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Objects.equals(intent.getAction(), BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                            // The end of discovery goes through stopScan. That unregisters the
                            // receiver, clears scanning and pushes the collected devices to the
                            // listener.
                            stopScan(1);
                            return;
                        }
                        if (!Objects.equals(intent.getAction(), BluetoothDevice.ACTION_FOUND)) {
                            return;
                        }

                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (device == null) {
                            return;
                        }

                        if (!hasConnectPermission()) {
                            return;
                        }

                        int type = device.getType();
                        // Only classic and dual-mode devices are kept, because low-energy devices
                        // are covered by the iBeacon scan.
                        if (type != BluetoothDevice.DEVICE_TYPE_CLASSIC && type != BluetoothDevice.DEVICE_TYPE_DUAL) {
                            // 1 经典模式蓝牙
                            // 2 BLE  BluetoothDevice.DEVICE_TYPE_LE
                            // 3 双模蓝牙
                            return;
                        }

                        // 127 is used when the broadcast carries no RSSI. Because it is non-zero,
                        // fillDevice stores 127 in the record.
                        short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 127);
                        String mac = device.getAddress();
                        if (!TextUtils.isEmpty(mac)) {
                            long mac_long = MacUtils.macToLong(mac);
                            AmapBluetooth bt = devicesByMac.get(mac_long);
                            if (bt == null) {
                                bt = new AmapBluetooth();
                            }
                            fillDevice(device, bt, rssi, null, null);
                            devicesByMac.put(mac_long, bt);
                        }
                    } catch (Exception e) {
                        ALLog.e("sysblueprd", e);
                    }
                }
            });
    }

    /**
     * Fires only when a listener exists and at least one device was found, so an empty discovery
     * produces no callback. The listener gets a copy of the map values, so later discoveries
     * clearing the map do not change the list it holds.
     */
    private synchronized void notifyBluetoothChanged() {
        if (listener != null && devicesByMac.size() > 0) {
            Collection<AmapBluetooth> values = devicesByMac.values();
            List<AmapBluetooth> bluetoothList = new ArrayList<>(values);
            try {
                listener.onBluetoothChanged(1, bluetoothList);
                IcecreamHostUtils.sendSignal(32, 1, bluetoothList);
            } catch (Exception e) {
                ALLog.e("sysblueprd", e);
            }
        }
    }

    /**
     * receiverRegistered keeps register and unregister paired. Unregistering a receiver that is
     * not registered throws IllegalArgumentException, and registering it twice would deliver each
     * broadcast twice. Android 13 (API 33) and later are given RECEIVER_NOT_EXPORTED.
     */
    private void setReceiverRegistered(boolean enable) {
        try {
            if (enable) {
                if (!receiverRegistered) {
                    if (Build.VERSION.SDK_INT >= 33) {
                        ((Context) AmapContext.getContext()).registerReceiver(discoveryReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        ((Context) AmapContext.getContext()).registerReceiver(discoveryReceiver, filter);
                    }
                    receiverRegistered = true;
                }
            } else {
                if (receiverRegistered) {
                    ((Context) AmapContext.getContext()).unregisterReceiver(discoveryReceiver);
                    receiverRegistered = false;
                }
            }
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
    }

    /**
     * Receives low-energy scan results and keeps a short history per device address. From that
     * history it builds iBeacon lists and answers classic-device queries from devicesByMac.
     * running gates every entry point, and handler belongs to the scan looper thread.
     */
    class IBeaconScanCallback extends ScanCallback {

        /**
         * Wall-clock time of the last iBeacon notification. record uses it to limit notifications,
         * and restartTask uses it to detect a stalled scan.
         */
        private long lastNotifyTime = 0;

        private long lastCleanTime = 0;

        /**
         * Readings per device address in arrival order, so index 0 is the oldest kept and the last
         * index is the newest. record removes entries older than 5 s.
         */
        private Map<String, List<ScanResult>> scanResults = new ConcurrentHashMap<>();

        private HandlerThread scanThread;

        Handler handler;

        volatile boolean running = false;

        private synchronized void start() {
            if (running) {
                return;
            }
            running = true;
            // scan results are recorded on this thread, which also drives the periodic restart
            scanThread = new ScanLooperThread(this, "IBeaconScanCallback");
            scanThread.start();
        }

        /**
         * removeCallbacksAndMessages(null) also drops any pending restartTask and queued results
         * before the looper quits. Nulling handler makes onScanResult discard later results.
         */
        private synchronized void stop() {
            if (!running) {
                return;
            }
            running = false;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler.getLooper().quit();
                handler = null;
            }
        }

        /**
         * Re-posts itself every 10 s while running. When no notification has gone out for more
         * than 5 s, it stops and restarts the low-energy scan with the same low-latency settings,
         * provided the adapter is still usable.
         */
        Runnable restartTask = new Runnable() {
            @Override
            public void run() {
                try {
                    if (running) {
                        if (System.currentTimeMillis() - lastNotifyTime > 5000) {
                            if (leScanner != null && isReady() && isSupportBle()) {
                                leScanner.stopScan(iBeaconCallback);
                                leScanner.startScan(null, new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), iBeaconCallback);
                                iBeaconScanning = true;
                            }
                        }

                        if (handler != null) {
                            handler.postDelayed(this, 10000);
                        }
                    }
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        };

        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            if (!running) {
                return;
            }

            try {
                // The handler is read into a local once, so a concurrent stop() nulling the field
                // cannot cause a NullPointerException between the check and the send.
                Handler handler = this.handler;
                if (handler == null || !handler.getLooper().getThread().isAlive()) {

                    return;
                }

                // The result is only queued here. Its processing happens on the scan looper
                // thread.
                handler.obtainMessage(1, result).sendToTarget();
            } catch (Exception e) {
                ALLog.d(e);
            }

        }

        /**
         * Does three things per result: appends it to the address's list, notifies the iBeacon
         * listener, and prunes old readings. The null-result path still notifies and prunes.
         */
        void record(ScanResult result) {
            try {
                long current = System.currentTimeMillis();

                // record
                if (result != null) {
                    if (result.getDevice() != null && !TextUtils.isEmpty(result.getDevice().getAddress())) {
                        List<ScanResult> list = scanResults.get(result.getDevice().getAddress());
                        if (list == null) {
                            // A synchronized list is used because the query methods iterate these
                            // lists while readings are being recorded.
                            list = Collections.synchronizedList(new ArrayList<ScanResult>());
                        }
                        list.add(result);
                        scanResults.put(result.getDevice().getAddress(), list);
                    }
                }

                // notify
                AmapBluetoothListener l = iBeaconListener;
                if (l != null) {
                    // Notification is throttled to once per more than 1000 ms of wall-clock time,
                    // and it summarises only the last second via getIBeaconNow(1000). The listener
                    // is called even when the list is empty.
                    if (current - lastNotifyTime > 1000) {
                        List<AmapBluetooth> bts = getIBeaconNow(1000);
                        l.onBluetoothChanged(2, bts);
                        IcecreamHostUtils.sendSignal(32, 10, bts);
                        lastNotifyTime = current;
                    }
                }

                //  clean
                if (current - lastCleanTime > 6 * 1000) {
                    HashSet<String> clonedKeys = new HashSet<>(scanResults.keySet());
                    long systemNano = SystemClock.elapsedRealtimeNanos();
                    for (String mac : clonedKeys) {
                        List<ScanResult> list = scanResults.get(mac);

                        if (list != null) {
                            ArrayList<ScanResult> resultArrayList = new ArrayList<>(list);
                            for (ScanResult s : resultArrayList) {
                                if (systemNano - s.getTimestampNanos() > 5000000000L) {
                                    list.remove(s);
                                }
                            }

                            resultArrayList.clear();
                            if (list.size() == 0) {
                                scanResults.remove(mac);
                            }
                        }

                    }
                    clonedKeys.clear();
                    lastCleanTime = current;
                }

            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        /**
         * For each address, averages the RSSI of readings younger than duration ms, but takes
         * every other field from the oldest kept reading. For example, readings of -60, -63 and
         * -65 give 188/3 = 62.67 in magnitude, which Math.round turns into -63. Addresses with no
         * reading in the window, or whose first record is not an iBeacon frame, are skipped.
         */
        public List<AmapBluetooth> averageIBeacons(int duration) {
            long systemNano = SystemClock.elapsedRealtimeNanos();
            ArrayList<AmapBluetooth> iBeaconList = new ArrayList<>();

            try {
                Set<String> tmp = scanResults.keySet();
                for (String mac : tmp) {
                    List<ScanResult> list = scanResults.get(mac);
                    if (list != null && list.size() > 0) {
                        // calculate average rssi
                        int rssiSum = 0;
                        int rssiCounter = 0;
                        for (ScanResult s : list) {
                            if (systemNano - s.getTimestampNanos() < duration * 1000000L) {
                                rssiSum += s.getRssi();
                                rssiCounter++;
                            }
                        }

                        if (rssiCounter > 0) {
                            // using the first record for other info
                            float avgFlt = rssiSum * 1f / rssiCounter;
                            int avgRssi = Math.round(avgFlt);
                            ScanResult nearest = list.get(0);

                            AmapBluetooth b = toBluetooth(nearest, avgRssi);
                            if (b instanceof AmapBluetoothIBeacon) {
                                iBeaconList.add(b);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ALLog.e("sysblueprd", e);
            }
            return iBeaconList;
        }

        /**
         * Starts from each address's newest reading and skips the address if that reading is older
         * than duration ms. When the newest reading is older than 1 s, it is converted with its
         * own RSSI. Otherwise every reading from the last second is averaged, and the newest of
         * them supplies the other fields. For example, with duration 3000, a newest reading 2 s
         * old is used alone, while one 0.4 s old is averaged with any others under 1 s.
         */
        public List<AmapBluetooth> latestIBeacons(int duration) {
            long systemNano = SystemClock.elapsedRealtimeNanos();
            ArrayList<AmapBluetooth> iBeaconList = new ArrayList<>();
            try {
                Set<String> tmp = scanResults.keySet();
                for (String mac : tmp) {
                    List<ScanResult> list = scanResults.get(mac);
                    if (list != null && list.size() > 0) {
                        // use last one
                        ScanResult s = list.get(list.size() - 1);
                        if ((systemNano - s.getTimestampNanos()) > duration * 1000000L) {
                            // timeout
                            continue;
                        }

                        AmapBluetooth b = null;
                        if ((systemNano - s.getTimestampNanos()) > 1000 * 1000000L) {
                            b = toBluetooth(s);
                            if (!(b instanceof AmapBluetoothIBeacon)) {
                                continue;
                            }
                        } else {
                            // calculate average rssi
                            int rssiSum = 0;
                            int rssiCounter = 0;
                            ScanResult nearest = null;
                            for (int i = list.size() - 1; i >= 0; i--) {
                                s = list.get(i);
                                if (systemNano - s.getTimestampNanos() <= 1000 * 1000000L) {
                                    if (nearest == null) {
                                        nearest = s;
                                    }
                                    rssiSum += s.getRssi();
                                    rssiCounter++;
                                }
                            }

                            if (rssiCounter > 0) {
                                // using nearest one for other info
                                float avgFlt = rssiSum * 1f / rssiCounter;
                                int avgRssi = Math.round(avgFlt);

                                b = toBluetooth(nearest, avgRssi);
                                if (!(b instanceof AmapBluetoothIBeacon)) {
                                    continue;
                                }

                            } else {
                                continue;
                            }
                        }
                        iBeaconList.add(b);
                    }
                }
            } catch (Exception e) {
            }
            // Any exception ends the scan quietly and returns whatever was collected so far.
            return iBeaconList;
        }

        /**
         * Works in milliseconds. systemTickTime holds elapsed-realtime ms, so a device seen 4000
         * ms ago is included when duration is 5000 and left out when it is 4000. The returned
         * entries are the live map objects, not copies.
         */
        public List<AmapBluetooth> classicRecent(int duration) {
            long systemNano = SystemClock.elapsedRealtime();
            ArrayList<AmapBluetooth> iBeaconList = new ArrayList<>();

            Collection<AmapBluetooth> bluetoothList = devicesByMac.values();
            for (AmapBluetooth s : bluetoothList) {
                long ms = systemNano - s.systemTickTime;

                if (duration > ms) {
                    iBeaconList.add(s);
                }
            }
            return iBeaconList;
        }
    }

    /**
     * Only one listener is kept, and a new call replaces it. The looper argument is not used.
     */
    @Override
    public boolean addBluetoothChangedListener(AmapBluetoothListener listener, AmapLooper looper) {
        this.listener = listener;
        return true;
    }

    /**
     * Only unregisters the discovery receiver. The listener field is neither cleared nor compared
     * with the argument.
     */
    @Override
    public boolean removeBluetoothChangedListener(AmapBluetoothListener listener) {
        try {
            setReceiverRegistered(false);
            return true;
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
        return false;
    }

    @Override
    public synchronized boolean startScan(int type) {

        ALLog.i("sysblueprd", "startScan:" + type + "," + scanning + "," + iBeaconScanning);

        // Only type 1 (classic discovery) is handled here. A scan already running counts as
        // success, and an active iBeacon scan makes the call fail.
        if (type != 1) {
            return false;
        }

        if (scanning) {
            return true;
        }

        if (iBeaconScanning) {
            return false;
        }

        try {
            // The bonded list is refreshed before discovery so that fillDevice can mark found
            // devices as bonded by matching their mac value.
            bondedList.clear();
            List<AmapBluetooth> tmp = getBondBluetooth();
            if (tmp != null && tmp.size() > 0) {
                bondedList.addAll(tmp);
            }
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }

        return startDiscovery();
    }

    @Override
    public boolean stopScan(int type) {
        ALLog.i("sysblueprd", "stopScan:" + type + "," + scanning);

        if (type != 1) {
            return false;
        }

        if (!scanning) {
            return true;
        }

        // The listener is notified even when stopDiscovery returns false, so devices found before
        // permission or the adapter went away are still delivered.
        boolean ret = stopDiscovery();
        notifyBluetoothChanged();
        return ret;
    }

    @Override
    public synchronized List<AmapBluetooth> getBondBluetooth() {
        // Returns null only when both the readiness check and the connect check fail. Note that
        // adapter is non-null only if isReady has passed at least once before.
        if (!isReady() && !hasConnectPermission()) {
            return null;
        }
        try {
            ConcurrentHashMap<Long, AmapBluetooth> devices = new ConcurrentHashMap<>();
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice d : bondedDevices) {
                    AmapBluetooth bt = new AmapBluetooth();
                    // RSSI 0 is passed, so fillDevice leaves rssi at the new object's default. The
                    // map keyed by mac removes duplicate addresses.
                    fillDevice(d, bt, 0, null, null);
                    bt.bonded = true;
                    devices.put(bt.mac, bt);
                }
            }
            return new ArrayList<>(devices.values());
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
        return null;
    }

    @Override
    public boolean isBluetoothEnable() {
        return isReady();
    }

    /**
     * Lazily fills the shared adapter field, which every later adapter call relies on. Any
     * Throwable, such as a missing adapter, gives false.
     */
    @Override
    public boolean isBluetoothOn() {
        try {
            if (adapter == null) {
                adapter = BluetoothAdapter.getDefaultAdapter();
            }

            if (adapter == null) {
                return false;
            }

            return adapter.isEnabled() ? true : false;
        } catch (Throwable e) {
        }

        return false;
    }

    @Override
    public boolean hasBluetoothPermission() {
        return hasScanPermission();
    }

    @Override
    public boolean isSupportBle() {
        try {
            return SystemServices.getPackageManager2().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
        return false;
    }

    /**
     * The callback's thread is started before the platform scan, so onScanResult can hand results
     * off as soon as the thread's handler exists. Results that arrive earlier are dropped. The
     * looper argument is not used.
     */
    @Override
    public boolean requestIBeaconUpdate(AmapIBeaconListener listener, AmapLooper looper) {
        try {
            ALLog.i("sysblueprd", "req ibeacon");
            if (!isReady() || !isSupportBle()) {
                ALLog.i("sysblueprd", "iBeacon not ready");
                return false;
            }

            this.iBeaconListener = listener;
            if (leScanner == null) {
                leScanner = adapter.getBluetoothLeScanner();
            }

            if (leScanner != null) {
                iBeaconCallback.start();
                leScanner.startScan(null, new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), iBeaconCallback);
                iBeaconScanning = true;
                return true;
            }
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
        return false;
    }


    @Override
    public boolean removeIBeaconUpdate(AmapIBeaconListener listener) {
        try {
            ALLog.i("sysblueprd", "remove ibeacon");
            // Flags, the callback thread and the listener are reset even when the adapter is not
            // ready. The return value only reports whether the scan could also be stopped.
            boolean ready = isReady() && isSupportBle();
            if (!ready) {
                ALLog.i("sysblueprd", "iBeacon not ready");
            }

            if (leScanner != null && ready) {
                leScanner.stopScan(iBeaconCallback);
            }
            iBeaconScanning = false;
            iBeaconCallback.stop();
            iBeaconListener = null;
            return ready;
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
        return false;
    }

    @Override
    public List<AmapBluetooth> getIBeaconNow(int duration) {

        if (bleMode.equals("mix")) {
            return iBeaconCallback.latestIBeacons(duration);
        }

        return iBeaconCallback.averageIBeacons(duration);
    }

    @Override
    public List<AmapBluetooth> getClassicBluetoothNow(int duration) {
        return iBeaconCallback.classicRecent(duration);
    }

    /**
     * A null result gives RSSI 0, but the two-argument version then throws on getScanRecord,
     * catches the exception and returns null.
     */
    private AmapBluetooth toBluetooth(ScanResult result) {
        return toBluetooth(result, result == null ? 0 : result.getRssi());
    }

    private AmapBluetooth toBluetooth(ScanResult result, int rssi) {
        try {
            ScanRecord scanRecord = result.getScanRecord();
            BluetoothDevice d = result.getDevice();
            byte[] ibeaconBytes = BeaconUtils.extractIBeaconData(scanRecord);
            AmapBluetooth b;
            // The result type depends only on whether BeaconUtils finds iBeacon data in the
            // advertisement. The query methods keep only AmapBluetoothIBeacon results.
            if (ibeaconBytes == null) {
                b = new AmapBluetoothBLE();
            } else {
                b = new AmapBluetoothIBeacon();
                // will fill soon
            }
            fillDevice(d, b, rssi, result, ibeaconBytes);
            return b;
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
        return null;
    }

    /**
     * Fills b in place, and each subclass gets its own branch. An RSSI of 0 never overwrites the
     * existing value, and a failure is logged, leaving b partly filled.
     */
    private void fillDevice(BluetoothDevice d, AmapBluetooth b, int rssi, ScanResult result, byte[] ibeaconBytes) {
        if (d == null || b == null) {
            return;
        }

        try {
            // A 5,000,000,000 ns scan timestamp becomes 5000 ms. Without a scan result, the
            // current elapsed-realtime ms is used, which is the clock classicRecent compares
            // against.
            b.systemTickTime = (result != null && result.getTimestampNanos() != 0) ? result.getTimestampNanos() / 1000000 : SystemClock.elapsedRealtime();
            if (rssi != 0) {
                b.rssi = rssi;
            }
            b.mac = MacUtils.macToLong(d.getAddress());
            if (b instanceof AmapBluetoothIBeacon) {
                b.type = 10;

                if (result != null && result.getScanRecord() != null && !TextUtils.isEmpty(result.getScanRecord().getDeviceName())) {
                    b.name = result.getScanRecord().getDeviceName();
                }

                if (ibeaconBytes != null) {
                    ((AmapBluetoothIBeacon) b).uuid = BeaconUtils.bytesToUuid(ibeaconBytes);
                    ((AmapBluetoothIBeacon) b).major = BeaconUtils.getMajor(ibeaconBytes);
                    ((AmapBluetoothIBeacon) b).minor = BeaconUtils.getMinor(ibeaconBytes);
                    ((AmapBluetoothIBeacon) b).txPower = BeaconUtils.getTxPower(ibeaconBytes);
                }

                // The distance is estimated only when both txPower and RSSI lie in -127..126.
                // Otherwise the method returns early and distance stays unset.
                if (isValidRssi(((AmapBluetoothIBeacon) b).txPower) &&
                        isValidRssi(b.rssi)) {
                    ((AmapBluetoothIBeacon) b).distance =
                            BeaconUtils.estimateDistance(((AmapBluetoothIBeacon) b).txPower,
                                    b.rssi);
                } else {
                    return;
                }
            } else if (b instanceof AmapBluetoothBLE) {
                if (result != null) {
                    if (b.rssi == 0) {
                        b.rssi = result.getRssi();
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ((AmapBluetoothBLE) b).txPower = result.getTxPower();
                    }

                    if (result.getScanRecord() != null) {
                        ((AmapBluetoothBLE) b).bytes = result.getScanRecord().getBytes();
                    }
                }
            } else {
                // Below Android 12 the legacy BLUETOOTH permission is needed to read the name and
                // class. From Android 12 on, hasConnectPermission covers this instead.
                boolean permissionFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        || PermissionChecker.checkPermission(android.Manifest.permission.BLUETOOTH);
                if (permissionFlag && hasConnectPermission()) {
                    int type = d.getType();
                    b.name = d.getName();
                    b.type = type;
                    BluetoothClass clazz = d.getBluetoothClass();
                    if (clazz != null) {
                        b.mainDeviceType = clazz.getMajorDeviceClass();
                        b.subDeviceType = clazz.getDeviceClass();
                    }

                    b.connected = isDeviceConnected(d);

                    // bondedList is a CopyOnWriteArrayList, so it can be iterated on the work
                    // thread while startScan replaces its contents.
                    for (AmapBluetooth i : bondedList) {
                        if (b.mac == i.mac) {
                            b.bonded = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ALLog.e("sysblueprd", e);
        }
    }

    /**
     * Accepts -127..126, so the 127 placeholder used for a missing discovery RSSI counts as
     * invalid.
     */
    private boolean isValidRssi(int r) {
        return r >= -127 && r <= 126;
    }

    /**
     * Calls BluetoothDevice's non-public isConnected through reflection. A missing method, a
     * blocked call or a non-Boolean result all give false.
     */
    private boolean isDeviceConnected(BluetoothDevice d) {
        boolean result = false;
        try {
            Method m = BluetoothDevice.class.getDeclaredMethod("isConnected");
            if (m != null) {
                m.setAccessible(true);
                Object r = m.invoke(d);
                if (r instanceof Boolean) {
                    result = (boolean) r;
                }
            }
        } catch (Exception e) {
            ALLog.w("sysblueprd", e);
        }
        return result;
    }

}
