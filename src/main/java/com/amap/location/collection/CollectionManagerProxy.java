/*
 * Wraps a CollectionManager in synchronized lifecycle flags: start takes effect once per proxy,
 * pause and resume act only when the state changes, and other calls before start are ignored. When
 * cloud config flips the fps or track switch, the current manager is asked to shut down and a
 * fresh one is built on the same config object. startOnResume records that the replacement was
 * built while paused, so the next resume calls start() on it instead of resume().
 */
package com.amap.location.collection;

import com.amap.location.collection.sample.CollectSample;
import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

public class CollectionManagerProxy {
    private CollectConfig config;
    private CollectionManager manager;
    private boolean started;
    private boolean paused;
    private boolean startOnResume;

    public static String getVersion() {
        return "v75";
    }

    public synchronized void start(CollectConfig config) {
        // A null config leaves the proxy unstarted, so a later call can still start it.
        if (started || config == null) return;
        started = true;
        this.config = config;
        this.manager = new CollectionManager(config);
        this.manager.start();
    }

    public synchronized void resume() {
        if (!started) return;
        if (paused) {
            if (startOnResume) {
                startOnResume = false;
                manager.start();
            } else {
                manager.resume();
            }
            paused = false;
            ALLog.i("CollectionManagerProxy", "collection resume");
        }
    }

    public synchronized void pause() {
        if (!started) return;
        if (!paused) {
            manager.pause();
            paused = true;
            ALLog.i("CollectionManagerProxy", "collection pause");
        }
    }

    public synchronized void applyCloudConfig(JSONObject cloudConfig) {
        if (!started) return;
        // Only a change in fps or track triggers a rebuild, since those decide whether start()
        // runs collection at all; other applied values reach the running manager through the
        // shared config and statics.
        boolean fpsBefore = config.getHotGridConfig().getFpsOpen();
        boolean trackBefore = config.getByteSwitchConfig().getTrackSwitch();

        CollectConfigApplier.applyConfig(cloudConfig, config);

        boolean fpsChanged = config.getHotGridConfig().getFpsOpen() != fpsBefore;
        boolean trackChanged = config.getByteSwitchConfig().getTrackSwitch() != trackBefore;
        if (fpsChanged || trackChanged) {
            rebuildManager();
        }
    }

    public synchronized CollectSample getLatestSample() {
        if (!started) return null;
        return manager.pollLatestSample();
    }

    public synchronized void pushSample(boolean isTracker, CollectSample sample) {
        if (!started) return;
        manager.pushSample(isTracker, sample);
    }

    private synchronized void rebuildManager() {
        if (!started) return;
        // The old manager is told to shut down on its own thread before the reference is replaced;
        // if its handler is not ready yet, the request waits in its pendingStart.
        manager.requestSend();
        manager = new CollectionManager(config);
        // A manager built while paused is started by resume.
        startOnResume = paused;
        if (!paused) {
            manager.start();
        }
    }
}
