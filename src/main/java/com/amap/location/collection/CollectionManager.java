/*
 * Runs the collection pipeline on its own handler thread. start() creates the thread; once the
 * looper is ready it builds the uploader and message handler, loads the hot-area cloud settings
 * and starts the GNSS collector unless screen state or a silent switch holds it back. Each fix
 * reaches onLocation through sampleListener, which may refresh the shared sample ratio and send a
 * fused sample. If nothing was sent and tracking is on, the fix goes to a GnssTracker whose
 * samples are compressed, encoded and uploaded. Message 1 tears everything down and quits the
 * thread.
 */
package com.amap.location.collection;

import com.amap.location.cache.GnssTracker;
import com.amap.location.cache.LocationFusion;
import com.amap.location.cache.LocationFusion.LocateRequest;
import com.amap.location.signal.collect.GnssCollector;
import com.amap.location.collection.sample.CollectSample;
import com.amap.location.collection.sample.CollectThresholds;
import com.amap.location.hotarea.HotAreaManager;
import com.amap.location.signal.cache.SignalCollector;
import com.amap.location.collection.upload.SampleUploader;
import com.amap.location.location.util.PayloadEncoder;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.GZipUtils;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.location.LocationMatch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CollectionManager {

    private CollectConfig config;
    private HotAreaManager stayDetector;
    private GnssCollector loopCollector;
    private GnssTracker locationBuffer;
    private SampleUploader sampleUploader;
    /**
     * volatile because it is written on the looper thread but read by requestSend,
     * pollLatestSample and pushSample on callers' threads.
     */
    private volatile AmapHandler handler;
    private AmapHandlerThread handlerThread;
    private AmapLooper looper;

    /**
     * Set when requestSend runs before the handler exists, and consumed under lock once the looper
     * is ready, so the shutdown request is not lost.
     */
    private boolean pendingStart = false;
    private final Object lock = new Object();

    public CollectionManager(CollectConfig config) {
        this.config = config;
    }

    /**
     * Forwards fixes to onLocation and satellite updates to the tracker, which exists only after
     * the track path has handled its first fix.
     */
    private GnssCollector.GnssListener sampleListener = new GnssCollector.GnssListener() {

        @Override
        public void onLocation(AmapLocation location, LocateRequest locateRequest) {
            CollectionManager.this.onLocation(location, locateRequest);
        }

        @Override
        public void onSatellites(int usedSat, float gPGSV, List<AmapSatellite> satellites) {
            if (locationBuffer != null) {
                locationBuffer.updateSatellites(usedSat, gPGSV, satellites);
            }
        }
    };

    private PhoneStatListener phoneStatListener = new PhoneStatListener() {

        @Override
        public long getAction() {
            // Action code this listener subscribes to; onChange ignores any other action.
            return 32L;
        }

        @Override
        public void onChange(long action, JSONObject values) {
            if (action != getAction()) return;
            // With collecting on, screen on starts collection and screen off stops it; with
            // collecting off, screen changes do nothing.
            if (AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
                if (config.getCollecting()) {
                    startCollect();
                }
            } else if (config.getCollecting()) {
                stopCollect();
            }
        }
    };

    /**
     * Reads the hot_area block of cloud module "c" into the static HotGridConfig fields. A missing
     * block changes nothing, and with enable false only the flag is cleared. Any parse failure is
     * logged and ends the load, leaving the fields written so far in place.
     */
    private void loadCloudConfig() {
        try {
            JSONObject module = AmapCloudManager.getInstance().getCloud("c", new JSONObject());
            JSONObject conf = module.optJSONObject("hot_area");
            if (conf == null) return;

            boolean enable = conf.optBoolean("enable", false);
            CollectConfig.HotGridConfig.setHotGridEnabled(enable);
            if (enable) {
                CollectConfig.HotGridConfig.setUrlPrefix(conf.optString("url_prefix",
                        "https://hotgrid.example/collect-hot-grid"));

                String sceneDistStr = conf.optString("scene_dist", "");
                if (!TextUtils.isEmpty(sceneDistStr)) {
                    String[] scene = sceneDistStr.split(";");
                    CollectConfig.HotGridConfig.parseSceneDist(scene);
                }

                // Every road class 0..10 first gets sceneDist[0], so road_dist only lists
                // overrides. For example, "3,40;5,15" gives classes 3 and 5 distances of 40 and
                // 15, and the rest get sceneDist[0]. The map is stored only when road_dist is
                // non-empty.
                Map<Integer, Integer> m = new HashMap<>();
                for (int i = 0; i <= 10; ++i) {
                    m.put(i, CollectConfig.HotGridConfig.getSceneDist()[0]);
                }
                String roadDistStr = conf.optString("road_dist", "");
                if (!TextUtils.isEmpty(roadDistStr)) {
                    String[] roads = roadDistStr.split(";");
                    if (roads.length > 0) {
                        for (String s : roads) {
                            String[] rc = s.split(",");
                            // Entries without exactly one comma are skipped; a non-numeric part
                            // throws and ends the whole load.
                            if (rc.length == 2) {
                                int road = Integer.parseInt(rc[0]);
                                int dist = Integer.parseInt(rc[1]);
                                m.put(road, dist);
                            }
                        }
                    }
                    CollectConfig.HotGridConfig.setRoadClassMap(m);
                }

                CollectConfig.HotGridConfig.setModelTimeout(conf.optInt("model_timeout", 168));
            }
        } catch (Exception e) {
            ALLog.e("CollectionManager", e);
        }
    }

    /**
     * Collection is needed if either fps or track is on; otherwise start() returns without
     * creating a thread.
     */
    private boolean isCollectionNeeded() {
        ALLog.i("CollectionManager", "fps open:" + config.getHotGridConfig().getFpsOpen() + " track open:" + config.getByteSwitchConfig().getTrackSwitch());
        return config.getHotGridConfig().getFpsOpen() || config.getByteSwitchConfig().getTrackSwitch();
    }

    private void startCollect() {
        if (sampleListener == null) return;
        try {
            // The collector is created on the first start and reused by later starts and resume,
            // keeping the looper it got at creation.
            if (loopCollector == null) {
                loopCollector = new GnssCollector(config.getHotGridConfig(), sampleListener, looper);
            }
            loopCollector.start();
        } catch (Throwable e) {
            ALLog.e("CollectionManager", e);
        }
    }

    /**
     * Stops the sub-collectors before the collector itself, then clears cached signals; it does
     * nothing if no collector was ever created.
     */
    private void stopCollect() {
        try {
            if (sampleListener == null || loopCollector == null) return;
            loopCollector.stopSubCollectors();
            loopCollector.stop();
            SignalCollector.clear();
        } catch (Throwable e) {
            ALLog.e("CollectionManager", e);
        }
    }

    /**
     * The fused-sample path needs fps open. The tracker path runs only when tracking is on and the
     * fused path sent nothing, so one fix leads to at most one upload here. Errors are logged and
     * swallowed so the callback thread keeps running.
     */
    private void onLocation(AmapLocation location, LocateRequest locateRequest) {
        try {
            boolean sent = false;
            if (config.getHotGridConfig().getFpsOpen()) {
                if (CollectConfig.HotGridConfig.getHotGridEnabled()) {
                    updateRoadDist(location);
                }
                // With filterCollect on, a fix is dropped if it is null, has zero accuracy, or has
                // a latitude or longitude within 1e-7 of zero. It is also dropped if its accuracy
                // is above 30 while speed, altitude and bearing are all zero. Without the filter
                // even a null fix goes ahead, since sendSample uses only locateRequest.
                if (CollectThresholds.filterCollect) {
                    // skip fixes that look stale or invalid
                    if (location != null && !((location.getAccuracy() > 30 &&
                            location.getSpeed() == 0 &&
                            location.getAltitude() == 0 &&
                            location.getBearing() == 0) ||
                            Math.abs(location.getLatitude()) < 1e-7 ||
                            Math.abs(location.getLongitude()) < 1e-7 ||
                            location.getAccuracy() == 0)) {
                        sent = sendSample(locateRequest);
                    }
                } else {
                    sent = sendSample(locateRequest);
                }
            }

            if (config.getByteSwitchConfig().getTrackSwitch() && !sent) {
                if (locationBuffer == null) {
                    // Built lazily on the first tracked fix and kept afterwards, which is also
                    // when onSatellites starts reaching it.
                    locationBuffer = new GnssTracker(config.getByteSwitchConfig());
                }
                CollectSample s = locationBuffer.process(location);
                if (s != null && sampleUploader != null) {
                    // The raw data is gzipped and then encoded with the package name before
                    // upload, the same as in sendSample.
                    s.setPayload(PayloadEncoder.encode(HeaderConfig.getPackageName(), GZipUtils.compress(s.getRawData())));
                    sampleUploader.upload(s);
                }
            }
        } catch (Throwable e) {
            ALLog.e("CollectionManager", e);
        }
    }

    /**
     * Sets the shared sample ratio to minDistance divided by a distance picked by scene. Inside a
     * hot area it uses the map entry for the last matched road class, or else sceneDist[1];
     * outside it uses sceneDist[3] when iod is 2 and sceneDist[2] otherwise. With minDistance 10
     * and the default distances outside a hot area, iod 2 gives 10/20 = 0.5 and any other iod
     * gives 10/10 = 1.0.
     */
    private void updateRoadDist(AmapLocation location) {
        if (location == null) return;
        try {
            int iod = MessageCenter.getIod();
            LocationMatch locationMatch = MessageCenter.getLastLocationMatch();
            // Used when there is no last match; this key is not among the default keys 0..10, so
            // it falls back to sceneDist[1] unless road_dist lists -10.
            byte roadClass = -10;
            if (locationMatch != null) {
                roadClass = locationMatch.getRoadClass();
            }
            boolean insideHotArea = false;
            // stayDetector exists only if hot grid was enabled when the looper started; without
            // it, every fix counts as outside a hot area.
            if (stayDetector != null) {
                insideHotArea = stayDetector.isInHotArea(location);
            }
            double val;
            if (insideHotArea) {
                Map<Integer, Integer> m = CollectConfig.HotGridConfig.getRoadClassMap();
                if (m == null || !m.containsKey((int) roadClass)) {
                    val = CollectThresholds.minDistance * 1.0 / CollectConfig.HotGridConfig.getSceneDist()[1];
                } else {
                    val = CollectThresholds.minDistance * 1.0 / m.get((int) roadClass);
                }
            } else if (iod == 2) {
                val = CollectThresholds.minDistance * 1.0 / CollectConfig.HotGridConfig.getSceneDist()[3];
            } else {
                val = CollectThresholds.minDistance * 1.0 / CollectConfig.HotGridConfig.getSceneDist()[2];
            }
            CollectConfig.HotGridConfig.setSampleRatio(val);
        } catch (Throwable e) {
            ALLog.e("CollectionManager", e);
        }
    }

    /**
     * Asks the fusion singleton for a sample. A null sample or a missing uploader returns false,
     * which lets the tracker path run instead. After an upload it bumps usage counters, plus one
     * more when the app is not in the foreground.
     */
    private boolean sendSample(LocateRequest locateRequest) throws Exception {
        CollectSample s = LocationFusion.getInstance().locate(locateRequest);
        if (s == null || sampleUploader == null) {
            return false;
        }
        s.setPayload(PayloadEncoder.encode(HeaderConfig.getPackageName(), GZipUtils.compress(s.getRawData())));
        sampleUploader.upload(s);

        if (HeaderConfig.getProductId() == 8) {
            CloudSdkUtils.addCount("fps_collect");
        }
        UpTunnel.addCount(100755);
        if (!MessageCenter.onForeground()) {
            UpTunnel.addCount(100756);
        }
        return true;
    }

    /**
     * Returns without creating a thread when neither fps nor track is on. The rest runs on the new
     * looper thread in this order: uploader, handler (flushing any pending request), cloud config,
     * hot-area detector, then collection.
     */
    public void start() {
        if (!isCollectionNeeded()) return;
        handlerThread = AmapContext.getHandlerThreadManager().createHandlerThread("collection", 0, new OnLooperPrepared() {
            @Override
            public void onAmapLooperPrepared(AmapLooper amapLooper) {
                try {
                    looper = amapLooper;
                    if (sampleUploader == null) {
                        sampleUploader = new SampleUploader(looper, config);
                    }
                    sampleUploader.start();
                    // Handler creation and the pendingStart check share lock with requestSend, so
                    // a request is either sent there or picked up here.
                    synchronized (lock) {
                        handler = AmapContext.getHandlerThreadManager().createHandler(looper, new CollectionMessageHandler());
                        if (pendingStart) {
                            pendingStart = false;
                            handler.sendMessage(1);
                        }
                    }

                    // Cloud config is loaded before the detector check so hotGridEnabled reflects
                    // the latest cloud value.
                    loadCloudConfig();
                    if (CollectConfig.HotGridConfig.getHotGridEnabled()) {
                        stayDetector = new HotAreaManager(looper);
                    }

                    // With collecting on, the screen listener is registered before the screen
                    // check, so a later screen-on event can start collection even if the screen is
                    // off now.
                    if (config.getCollecting()) {
                        AmapContext.getSignalManager().getPhoneStat().addStatusListener(phoneStatListener, looper);
                        if (!AmapContext.getSignalManager().getPhoneStat().isScreenOn()) return;
                    }

                    // A stored silent switch suppresses only this initial start; with collecting
                    // on, the screen listener can still start collection later.
                    if (GlobalStorageSync.getBoolean("sp_silent_switch", false)) return;
                    startCollect();
                } catch (Throwable e) {
                    ALLog.e("CollectionManager", e);
                }
            }
        });
        handlerThread.start();
    }

    /**
     * Queues message 1, which shuts this manager down; the proxy calls it before replacing the
     * manager.
     */
    void requestSend() {
        synchronized (lock) {
            if (handler != null) {
                handler.sendMessage(1);
            } else {
                pendingStart = true;
            }
        }
    }

    /**
     * Returns null until the looper has created the handler and the uploader.
     */
    CollectSample pollLatestSample() {
        if (handler != null && sampleUploader != null) {
            return sampleUploader.pollSample();
        }
        return null;
    }

    /**
     * A null sample is ignored, and so is any sample pushed before the handler and uploader exist.
     */
    void pushSample(boolean isTracker, CollectSample collectSample) {
        if (collectSample == null) return;
        if (handler != null && sampleUploader != null) {
            sampleUploader.addSample(isTracker, collectSample);
        }
    }

    /**
     * Unlike start(), this does not check isCollectionNeeded, screen state or the silent switch.
     */
    public void resume() {
        startCollect();
        if (sampleUploader != null) {
            sampleUploader.resume();
        }
    }

    public void pause() {
        stopCollect();
        if (sampleUploader != null) {
            sampleUploader.pause();
        }
    }

    class CollectionMessageHandler implements OnHandleMessage {
        final CollectionManager owner;

        CollectionMessageHandler() {
            owner = CollectionManager.this;
        }

        @Override
        public void handleMessage(int what, int arg1, int arg2, Object obj) {
            // Message 1 is the shutdown. The screen listener, collector and queued messages go
            // first, then the uploader stops, and the thread quit is posted last so it runs after
            // this message returns.
            if (what == 1) {
                AmapContext.getSignalManager().getPhoneStat().removeStatusListener(owner.phoneStatListener);
                owner.stopCollect();
                // Clearing the queue here drops anything still pending, including repeats of this
                // message, before the quit is posted.
                owner.handler.removeCallbacksAndMessages(null);
                if (sampleUploader != null) {
                    sampleUploader.stop();
                }
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            owner.handlerThread.quitThread();
                        } catch (Throwable e) {
                            ALLog.e("CollectionManager", e);
                        }
                    }
                });
            }
        }
    }
}
