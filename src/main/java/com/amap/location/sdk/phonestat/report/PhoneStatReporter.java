/*
 * Reports phone-status snapshots and hardware identifiers through UpTunnel, doing the work on a
 * Handler bound to the given looper. Construction posts a one-time hardware read: the GNSS model
 * on Android P and later, plus the last "Hardware" line of /proc/cpuinfo. start queues message 1,
 * which registers statusListener with the phone-stat signal and reports an initial snapshot. stop
 * queues message 2, which unregisters the listener and clears pending handler work. Every report
 * first refreshes the shared PhoneState from the signal manager and then serializes it.
 */
package com.amap.location.sdk.phonestat.report;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.location.device.ContextHolder;
import com.amap.location.handler.LooperWrapper;
import com.amap.location.networklocator.utils.FpsHelper;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class PhoneStatReporter {
    private Context context;
    /**
     * A single PhoneState is reused and overwritten by collectState before each report.
     */
    private PhoneState state = new PhoneState();

    private Handler handler = null;

    private PhoneStatListener statusListener = new PhoneStatListener() {
        @Override
        public long getAction() {
            // bit mask of the actions handled in onChange: 1 | 8 | 16 | 128 | 256
            return 409L;
        }

        @Override
        public void onChange(long action, JSONObject data) {
            // Only exact single-bit values trigger a report, so a combined value such as 9 (1 | 8)
            // matches none and is ignored.
            if (action == 1L
                    || action == 16L
                    || action == 256L
                    || action == 8L
                    || action == 128L) {
                reportEvent(action);
            }
        }
    };

    public PhoneStatReporter(Looper looper) {
        context = ContextHolder.getContext();
        initHandler(looper);
    }

    private void initHandler(Looper looper) {
        // Wraps the same looper as the handler and is passed to addStatusListener in the message-1
        // branch.
        AmapLooper amapLooper = new LooperWrapper(looper);
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            AmapContext.getSignalManager().getPhoneStat().addStatusListener(statusListener, amapLooper);
                            // An action of -1 is not among the listener's values, so it separates
                            // the snapshot sent at start from change-driven reports.
                            reportEvent(-1);
                        } catch (Exception e) {
                            ALLog.d(e);
                        }
                        break;
                    case 2:
                        try {
                            AmapContext.getSignalManager().getPhoneStat().removeStatusListener(statusListener);
                            // Passing null removes every pending message and Runnable on this
                            // handler, including a hardware read that has not run yet.
                            removeCallbacksAndMessages(null);
                        } catch (Exception e) {
                            ALLog.d(e);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // This is called after the handler is assigned, because readHardwareInfo returns early
        // while handler is null.
        readHardwareInfo();
    }

    private void collectState() {
        state.setAirplaneMode(AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn() ? 1 : 0);
        state.setGnssEnabled(AmapContext.getSignalManager().getGnss().isGnssEnable() ? 1 : 0);
        state.setNetworkLocation(FpsHelper.isWifiAvailable() ? 1 : 0);
        state.setNetworkType(getNetworkType());

        // Fine location permission is checked first, so an app holding both fine and coarse
        // permission gets level 2. Coarse only gives 1, and neither gives 0.
        int permissionLogLevel = 0;
        if (AmapContext.getSignalManager().getPhoneStat().hasFineLocationPermission()) {
            permissionLogLevel = 2;
        } else if (AmapContext.getSignalManager().getPhoneStat().hasCoarseLocationPermission()) {
            permissionLogLevel = 1;
        }
        state.setPermissionLevel(permissionLogLevel);
        state.setBluetoothEnabled(AmapContext.getSignalManager().getBluetooth().isBluetoothEnable() ? 1 : 0);
        state.setLocationDim(AmapContext.getSignalManager().getPhoneStat().isLocationDim() ? 1 : 0);
    }

    /**
     * Any exception from the signal queries or the upload is caught and logged, so listener
     * callbacks and the start message never throw. For example, action 8 with airplane mode off
     * and fine permission yields "phone status:Phone State,0,2,...,action=8".
     */
    private void reportEvent(long action) {
        try {
            collectState();
            StringBuilder sb = new StringBuilder();
            sb.append("phone status:").append(state.toString()).append(",action=").append(action);
            UpTunnel.reportEvent(110131, sb.toString().getBytes());
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    private int getNetworkType() {
        return AmapContext.getSignalManager().getTelephony().getNetworkFineType();
    }

    private void readHardwareInfo() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //detect gnss
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        String model = SystemServices.getLocationManager().getGnssHardwareModelName();
                        if (!TextUtils.isEmpty(model)) {
                            UpTunnel.reportBlockData(102133, model.getBytes());
                        }
                    }
                    //cpu model
                    List<String> cpuInfo = FileUtils.readLines(new File("/proc/cpuinfo"));
                    // A null read ends the runnable, but the GNSS model has already been reported
                    // by then.
                    if (cpuInfo == null) {
                        return;
                    }
                    // Scans from the end so the last line containing "Hardware" is sent whole,
                    // including its label.
                    for (int i = cpuInfo.size() - 1; i >= 0; --i) {
                        String info = cpuInfo.get(i);
                        if (info.contains("Hardware")) {
                            UpTunnel.reportBlockData(102134, info.getBytes());
                            break;
                        }
                    }
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        });
    }

    public void start() {
        // This only queues message 1, so registration runs later on the looper thread, in order
        // with other queued messages.
        handler.sendEmptyMessage(1);
    }

    public void stop() {
        handler.sendEmptyMessage(2);
    }
}
