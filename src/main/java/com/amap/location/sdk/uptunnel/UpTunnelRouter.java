/*
 * Routes all upload-tunnel reports to TunnelManager and sets up its channels once, in the
 * constructor of a singleton built when the class loads. The constructor reads cloud section "l"
 * and stored switches to build the channel configs, fills TunnelSlots, initialises TunnelManager
 * and loads the peak-time settings. Report calls map onto TunnelManager send methods, with
 * optional per-event throttling. The key-log and trace channels are kept so their Wi-Fi upload
 * switches can be changed later.
 */
package com.amap.location.sdk.uptunnel;

import com.amap.location.device.Flags;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.storage.KeyValueStorer;
import com.amap.location.support.uptunnel.IUpTunnel;
import com.amap.location.support.util.PeakTimesHelper;
import com.amap.location.support.util.ThreadUtils;
import com.amap.location.tunnel.TunnelManager;
import com.amap.location.tunnel.TunnelSlots;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpTunnelRouter implements IUpTunnel {
    /**
     * Built with isForeign true, so the constructor always takes its foreign-only branches.
     */
    private static final UpTunnelRouter instance = new UpTunnelRouter(true);
    private volatile KeyValueStorer storer;
    /**
     * Kept so the Wi-Fi switch can still be updated after TunnelManager has been initialised with
     * these channels.
     */
    private final ChannelConfig keyLogUploader;
    private final ChannelConfig traceUploader;

    public int[][] peakTimes;
    private int peakRandomTime;

    public static UpTunnelRouter getInstance() {
        return instance;
    }

    /**
     * Last accepted report time for each event id; only shouldReport uses it.
     */
    private final HashMap<Integer, Long> lastReportTimes = new HashMap<Integer, Long>();

    private UpTunnelRouter(boolean isForeign) {
        JSONObject cloudConfig = AmapCloudManager.getInstance().getCloud("l", new JSONObject());

        // 初始化发送配置
        TunnelSlots slots = new TunnelSlots();

        slots.settings = new UpTunnelSettings(null);

        JSONObject uploadDataJson = new JSONObject();
        try {
            uploadDataJson.put("enableUploadWifi", true);
            uploadDataJson.put("enableUploadMobile", cloudConfig.optBoolean("eeum", false));
            // Foreign builds take the size cap from "emss" (default 4,000,000); other builds use a
            // fixed 500,000.
            uploadDataJson.put("maxSizeInDB", isForeign ? cloudConfig.optLong("emss", 4_000_000L) : 500_000L);
        } catch (Throwable ignore) {
        }
        slots.uploadData = new ChannelConfig(uploadDataJson);

        JSONObject cacheDataJson = new JSONObject();
        try {
            cacheDataJson.put("enableUploadWifi", true);
            cacheDataJson.put("enableUploadMobile", cloudConfig.optBoolean("beum", false));
            cacheDataJson.put("maxSizeInDB", cloudConfig.optLong("bmss", 10_000_000L));
            cacheDataJson.put("bufferSize", 1000);
            cacheDataJson.put("blockCount", 1);
            cacheDataJson.put("storePeriod", 20_000);
            cacheDataJson.put("sizeOfPerRequestWifi", 100_000);
            cacheDataJson.put("uploadTimeout", 300_000);
        } catch (Throwable ignore) {
        }
        // The cache channel exists only in foreign builds; otherwise the slot is null.
        slots.cacheData = isForeign ? new ChannelConfig(cacheDataJson) : null;

        // keylog upload
        JSONObject keyLogJson = new JSONObject();
        try {
            keyLogJson.put("enableUploadWifi", getStorer().getBoolean("is_key_log_switch", false));
            keyLogJson.put("enableUploadMobile", false);
            // 30 * 60 * 1000 = 1,800,000; the trace channel below uses 3,600,000, with a retention
            // of 3,600,000 * 120 = 432,000,000.
            keyLogJson.put("timeGapOfAutoUpload", 30 * 60 * 1000);
            keyLogJson.put("maxSizeInDB", isForeign ? 2_500_000 : 1_000_000);
        } catch (Throwable ignore) {
        }
        keyLogUploader = new ChannelConfig(keyLogJson);
        slots.pendingData = keyLogUploader;

        JSONObject cacheLogJson = new JSONObject();
        try {
            cacheLogJson.put("enableUploadWifi", getStorer().getBoolean("is_trace_open", false));
            cacheLogJson.put("enableUploadMobile", false);
            cacheLogJson.put("maxSizeInDB", isForeign ? 6_000_000 : 2_500_000);
            cacheLogJson.put("timeGapOfAutoUpload", 60 * 60 * 1000);
            cacheLogJson.put("validityTimeInDB", 60 * 60 * 1000 * 120);
        } catch (Throwable ignore) {
        }
        traceUploader = new ChannelConfig(cacheLogJson);
        slots.statsData = traceUploader;

        // The stored switches are read again on a worker thread, where updateTraceSwitch can also
        // force tracing on. This runs asynchronously, so it may finish before or after
        // TunnelManager.init below.
        if (Flags.isEnabled()) {
            loadUploadSwitches();
        }

        TunnelManager.init(slots);

        peakTimes = PeakTimesHelper.getPeakTimesFromSp("uptunnel_peaktime_key");
        peakRandomTime = PeakTimesHelper.getDelayRandomTimeFromSp("uptunnel_randomtime_key");
    }

    /**
     * Example with minGap 5000: last report at 10000, call at 12000 gives 2000 < 5000, so it is
     * skipped and 10000 stays stored. A call at 15000 gives exactly 5000, is accepted and stores
     * 15000. A minGap of 0 or less always reports and records nothing.
     */
    private boolean shouldReport(int eventId, int minGap) {
        if (minGap <= 0) {
            return true;
        }

        long currentClockTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        Long lastReportTime = lastReportTimes.get(eventId);
        if (lastReportTime != null && (currentClockTime - lastReportTime < minGap)) {
            return false;
        } else {
            lastReportTimes.put(eventId, currentClockTime);
            return true;
        }
    }

    private void updateTraceSwitch(boolean state) {
        // A false switch is forced to true while the stored feedbackTime is inside the window
        // below; a missing feedbackTime reads as 0, which does not trigger this.
        if (!state) {
            long feedbackTime = GlobalStorageSync.getLong("feedbackTime", 0);
            if (System.currentTimeMillis() - feedbackTime < 259_200_000L) {
                // in 3 days
                state = true;
            }
        }

        if (traceUploader != null) {
            // The update carries only enableUploadWifi.
            JSONObject json = new JSONObject();
            try {
                json.put("enableUploadWifi", state);
            } catch (JSONException ignore) {
            }
            traceUploader.update(json);
        }
    }

    private void updateKeyLogSwitch(boolean state) {
        if (keyLogUploader != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("enableUploadWifi", state);
            } catch (JSONException ignore) {
            }
            keyLogUploader.update(json);
        }
    }

    private void loadUploadSwitches() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception, for example from storage, is swallowed, and the switches stay
                    // as built.
                    updateTraceSwitch(getStorer().getBoolean("is_trace_open", false));
                    updateKeyLogSwitch(getStorer().getBoolean("is_key_log_switch", false));
                } catch (Exception ignore) {
                }
            }
        });
    }

    /**
     * Opens storage "SP_TRACE_CLOUD" on first use; the constructor calls this before
     * loadUploadSwitches does.
     */
    private KeyValueStorer getStorer() {
        if (storer == null) {
            storer = AmapContext.getKeyValueStorerManager().create("SP_TRACE_CLOUD");
        }

        return storer;
    }

    @Override
    public void addCount(int eventId) {
        TunnelManager.release(eventId);
    }

    @Override
    public void reportEvent(int eventId, byte[] data) {
        TunnelManager.send(eventId, data);
    }

    @Override
    public void reportEvent(int eventId, byte[] data, int minGap) {
        if (shouldReport(eventId, minGap)) {
            TunnelManager.send(eventId, data);
        }
    }

    @Override
    public void reportEvent(int eventId, byte[] data, String desc) {
        // desc is not passed on, so this behaves like the two-argument form; reportBlockData
        // ignores testTag the same way.
        TunnelManager.send(eventId, data);
    }

    @Override
    public void reportEvent(final int eventId, final byte[] data, String desc, int minGap) {
        // Same throttling as the three-argument form; desc is not passed on.
        if (shouldReport(eventId, minGap)) {
            TunnelManager.send(eventId, data);
        }
    }

    @Override
    public void reportBlockData(int eventId, byte[] blockData) {
        TunnelManager.sendBytes(eventId, blockData);
    }

    @Override
    public void reportBlockData(int eventId, byte[] blockData, String testTag) {
        TunnelManager.sendBytes(eventId, blockData);
    }

    @Override
    public void reportLog(int eventId, String detail) {
        TunnelManager.sendString(eventId, detail);
    }

    @Override
    public void execCMD(JSONObject jsonObject) {
        TunnelManager.handleCommand(jsonObject);
    }

    @Override
    public long getTableSize(int eventId) {
        return TunnelManager.getLatency(eventId);
    }

    /**
     * Uploads the key log now, as a tunnel command for type 3 does.
     */
    @Override
    public void uploadLogCmd() {
        try {
            // Builds {"commandType":1,"cmdBody":{"tunnelType":3}} and runs it through execCMD.
            execCMD(new JSONObject().put("commandType", 1).put("cmdBody", new JSONObject().put("tunnelType", 3)));
        } catch (JSONException ignore) {
        }
    }

    /**
     * startUpload and stopUpload resume and pause TunnelManager; the four synchronized methods
     * share the router's monitor.
     */
    public synchronized void startUpload() {
        TunnelManager.resume();
    }

    public synchronized void stopUpload() {
        TunnelManager.pause();
    }

    public synchronized long getDelayRandomTime() {
        // The random delay is derived from the value loaded from storage at construction.
        return PeakTimesHelper.getDelayRadomTime(peakRandomTime);
    }

    public synchronized boolean isInPeakTime() {
        // Compares the current time with the peak windows loaded at construction; peakTimes is
        // public and callers can replace it.
        return PeakTimesHelper.hitPeakTimes(AmapContext.getPlatformStatus().getCurrentTimeMillis(), peakTimes);
    }
}
