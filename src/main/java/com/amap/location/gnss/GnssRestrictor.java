/*
 * Singleton that checks each location against pairs of rectangle fences, one for the location
 * itself and one for a recent network fix, and answers 1, 2 or 3. init reads the "restrictor"
 * cloud config and, only when its enable flag is true, builds a FenceLoader whose parseFence fills
 * the parallel lists gpsFences and netFences from a JSON array of Base64 rectangles. checkFence
 * feeds each location to the loader, then scans the gps fences in order. For a containing fence it
 * returns 1 when a network fix under 30 s old lies in the paired net fence, returns 3 when no
 * fresh network fix exists, and otherwise moves on. When the scan ends without returning, network
 * updates are removed and 2 is returned.
 */
package com.amap.location.gnss;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.fence.FenceLoader;
import com.amap.location.support.fence.RectangleFence;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocationListener;
import com.amap.location.support.security.Base64;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONObject;

public class GnssRestrictor {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile GnssRestrictor instance;
    private static Object lock = new Object();

    private AmapLooper looper;

    private FenceLoader fenceLoader;
    /**
     * Written by parseFence and read by checkFence; volatile so the reading thread sees the
     * change.
     */
    private volatile boolean ready = false;
    /**
     * Set only from cloud config in init; while false, checkFence returns 2 at once.
     */
    private boolean enabled;

    /**
     * Index i in gpsFences pairs with index i in netFences; parseFence adds to both together so
     * the pairs stay aligned.
     */
    private List<GnssFence> gpsFences = new ArrayList<>();
    private List<GnssFence> netFences = new ArrayList<>();
    private final ReentrantReadWriteLock fenceLock = new ReentrantReadWriteLock();
    private String fenceUrl = "https://fence-service.example/gnss-2fence";

    /**
     * Latest fix that passed isCorrect; its time uses elapsed realtime, the same clock checkFence
     * compares against.
     */
    private AmapLocation networkLocation = null;
    private long networkLocationTime;
    private boolean networkRequested;
    private NetworkLocationListener networkListener = new NetworkLocationListener(8) {
        @Override
        public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
            if (location != null && location.isCorrect()) {
                networkLocation = location;
                networkLocationTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            }
        }
    };

    public static GnssRestrictor getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new GnssRestrictor();
                }
            }
        }
        return instance;
    }

    private GnssRestrictor() {

    }

    private void removeNetworkUpdates() {
        if (networkRequested) {
            AmapContext.getNetworkLocator().removeUpdates(networkListener);
            ALLog.i("gnssres", "removeUpdatesGnssRestrictor");
        }
        // Cleared even when nothing was registered, so the next in-fence hit in checkFence
        // requests updates again.
        networkRequested = false;
    }

    public void init(AmapLooper looper, boolean enable) {
        if (!enable) {
            return;
        }
        try {
            JSONObject conf = AmapCloudManager.getInstance().getCloud("restrictor", new JSONObject());
            // If reading the config throws, the exception is logged and the setup below still runs
            // with the current enabled value.
            enabled = conf.optBoolean("enable", false);
            if (!enabled) {
                ALLog.i("110153", "cloud enable is close");
                return;
            }

            // The default URL is kept unless the config supplies a "url" key.
            this.fenceUrl = conf.optString("url", this.fenceUrl);
        } catch (Exception e) {
            ALLog.d(e);
        }
        this.looper = looper;
        this.networkListener.setInterval(20000);
        this.networkListener.setOnlayOnline(false);

        String dirPath = FileUtils.getInnerStoragePath() + "/fences/restrictor";
        // Reset before the new loader exists so checkFence returns 2 until parseFence loads
        // fences.
        this.ready = false;
        this.fenceLoader = new FenceLoader("GnssRestrictor", dirPath, looper) {
            @Override
            public void parseFence(File file, AmapLocation location) {
                if (file == null) {
                    UpTunnel.reportEvent(110153, "file is null".getBytes());
                    return;
                }
                String content = FileUtils.readString(file);
                if (TextUtils.isEmpty(content)) {
                    ALLog.i("110153", "file read is null");
                    return;
                }
                try {
                    JSONArray arr = new JSONArray(content);
                    for (int i = 0; i < arr.length(); i++) {
                        try {
                            JSONObject gnssObj = (JSONObject) arr.get(i);
                            // Each element holds Base64 strings under "gps" and "net" plus an
                            // "md5id"; if the net rectangle fails to parse, the md5Id assignment
                            // throws and the catch skips the element before either add, keeping
                            // the lists paired.
                            GnssFence gpsFence = GnssFence.parse(gnssObj.optString("gps", null));
                            GnssFence netFence = GnssFence.parse(gnssObj.optString("net", null));
                            netFence.md5Id = gnssObj.optString("md5id", "");
                            if (gpsFence == null) continue;
                            gpsFences.add(gpsFence);
                            netFences.add(netFence);
                        } catch (Exception e) {
                            ALLog.d(e);
                        }
                    }
                    // Both lists must be non-empty and the same length before checkFence may use
                    // them.
                    if (gpsFences.size() > 0 && gpsFences.size() == netFences.size()) {
                        ready = true;
                    }
                    ALLog.i("110153",
                            "is ready: " + ready + "," + gpsFences.size() + "," + HeaderConfig.getAdCode());
                } catch (Exception e) {
                    ALLog.d(e);
                }

            }

            @Override
            public String getUrl() {
                return fenceUrl;
            }

            @Override
            public boolean isCityFence() {
                return true;
            }
        };
    }

    public int checkFence(AmapLocation location) {
        if (!enabled) {
            return 2;
        }

        // The loader sees every location, even before fences are ready, so it can act on each new
        // position.
        if (fenceLoader != null) {
            fenceLoader.onLocationChanged(location);
        }
        if (!ready || location == null) {
            return 2;
        }
        try {
            fenceLock.readLock().lock();
            for (int i = 0; i < gpsFences.size(); i++) {
                boolean isIn = gpsFences.get(i).isIn(location.getLatitude(), location.getLongitude());
                // 位于 gps 围栏内
                if (isIn) {
                    // 网络定标是否可用
                    if (networkLocation != null && AmapContext.getPlatformStatus().getElapsedRealtime() -
                            networkLocationTime < 30000) {
                        // The size check protects the paired lookup; on a match the net fence's
                        // md5Id is reported under 100771 before returning 1.
                        if (netFences.size() > i && netFences.get(i).isIn(
                                networkLocation.getLatitude(), networkLocation.getLongitude())) {
                            UpTunnel.reportBlockData(100771, netFences.get(i).md5Id.getBytes());
                            return 1;
                        }
                    } else {
                        // 尝试发起网络定标
                        if (!networkRequested) {
                            networkRequested = true;
                            ALLog.i("gnssres", "gps in fence request network");
                            AmapContext.getNetworkLocator().requestLocationUpdates(networkListener, false, looper);
                            return 3;
                        } else {
                            ALLog.i("gnssres", "network unavailable:" + (AmapContext.getPlatformStatus().getElapsedRealtime() - networkLocationTime) / 1000);
                            return 3;
                        }
                    }

                    // Reached when a fresh network fix lies outside this pair's net fence, so the
                    // next gps fence is tried.
                    continue;
                }
            }

        } finally {
            fenceLock.readLock().unlock();
        }

        // No gps fence produced 1 or 3, so the network listener is released before returning 2.
        removeNetworkUpdates();
        return 2;
    }


    static class GnssFence extends RectangleFence {
        public String md5Id = "";

        public GnssFence(double top, double bottom, double left, double right) {
            super(top, bottom, left, right);
        }

        /**
         * The decoded text is comma-separated as top, left, bottom, right, reordered for the
         * constructor; "30.1,120.0,30.0,120.2" gives top 30.1, left 120.0, bottom 30.0, right
         * 120.2. Fewer than four fields or a number that fails to parse yields null, and fields
         * past the fourth are ignored.
         */
        private static GnssFence parse(String content) {
            if (TextUtils.isEmpty(content)) {
                return null;
            }
            try {
                byte[] bytes = Base64.decode(content, 2);
                content = new String(bytes);

                String[] fenceStrings = content.split(",");
                if (fenceStrings.length < 4) {
                    return null;
                }

                double top = Double.parseDouble(fenceStrings[0].trim());
                double left = Double.parseDouble(fenceStrings[1].trim());
                double bottom = Double.parseDouble(fenceStrings[2].trim());
                double right = Double.parseDouble(fenceStrings[3].trim());
                return new GnssFence(top, bottom, left, right);
            } catch (Exception e) {
                ALLog.d(e);
            }
            return null;
        }
    }
}
