/*
 * Runs one data-collection session that is driven by cloud configuration section "c". init decides
 * from the product id whether collection is allowed, then registers a listener. Each cloud update
 * reads the "cs" switch, creates the CollectSession on first need, and forwards the cloud JSON to
 * its uploader. Through the codec installed in ConfigHolder, a session hands out its latest sample
 * as request bytes and later pushes it back with the server's success flag. pause, resume and
 * onCloudConfig do nothing until a session exists.
 */
package com.amap.location.sdk.adapter;

import com.amap.location.collection.CollectConfig;
import com.amap.location.collection.CollectionManagerProxy;
import com.amap.location.collection.sample.CollectSample;
import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.networklocator.config.JsonCodec;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.cloud.IAmapCloudListener;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;

import org.json.JSONObject;

/**
 * For cloud config update
 *
 */
public class CloudConfigController {

    /**
     * Created on first use by getInstance with double-checked locking on lock; volatile so other
     * threads see the finished object.
     */
    private static volatile CloudConfigController instance;
    private static Object lock = new Object();

    class CollectSession {

        CollectConfig config;
        CollectionManagerProxy uploader;
        /**
         * Sample handed out by the last toBytes call; fromJson reports on this one, so toBytes
         * must run before its matching fromJson.
         */
        CollectSample pending;

        public CollectSession() {
            uploader = new CollectionManagerProxy();
            config = buildConfig();
        }

        /**
         * Start-up config: tracking off, caching on, upload off, not collecting; afterwards
         * applyScene changes only the scene.
         */
        private CollectConfig buildConfig() {
            CollectConfig config = new CollectConfig();
            config.getByteSwitchConfig().setTrackSwitch(false);
            config.getStorageConfig().setCacheEnabled(true);
            config.getStorageConfig().setUploadEnabled(false);
            config.setCollecting(false);
            return config;
        }

        class RequestCallback implements JsonCodec {

            @Override
            public byte[] toBytes() {
                if (uploader != null) {
                    pending = uploader.getLatestSample();
                    return pending != null ? pending.getBytes() : null;
                }

                return null;
            }

            @Override
            public void fromJson(JSONObject json) {
                if (json != null) {
                    try {
                        // A missing "suc" reads as 0, so the sample is pushed back as failed; any
                        // non-zero value counts as success.
                        int suc = json.optInt("suc");

                        uploader.pushSample(suc != 0, pending);
                    } catch (Exception e) {
                        ALLog.d(e);
                    }
                }
            }

            @Override
            public String getCacheKey() {
                return CollectionManagerProxy.getVersion();
            }
        }

        public void applyScene(JSONObject cloud) {
            try {
                // A null cloud throws here and is only logged, so the scene stays as it was; a
                // missing key sets scene "0".
                String scene = cloud.optString("loc_scene", "0");
                config.getByteSwitchConfig().setScene(scene);
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        public void flush() {
            if (config != null && uploader != null) {
                uploader.start(config);
            }
        }

        public void submitRequest() {
            ConfigHolder.setCodec(new RequestCallback());
        }

        public void pause() {
            if (uploader != null) {
                uploader.pause();
            }
        }

        public void resume() {
            if (uploader != null) {
                uploader.resume();
            }
        }

        public void forwardCloud(JSONObject cloud) {
            if (uploader != null) {
                uploader.applyCloudConfig(cloud);
            }
        }
    }

    private CollectSession collector;
    /**
     * Set from the product id in init and from the "cs" switch on each cloud update; disabled also
     * blocks session creation.
     */
    private boolean enabled = true;
    private volatile boolean disabled = false;

    private IAmapCloudListener cloudListener = new IAmapCloudListener("c") {

        @Override
        public void onUpdated() {
            // Falls back to an empty object, so the defaults (for example "cs" = 1) apply.
            applyCloudConfig(AmapCloudManager.getInstance().getCloud("c", new JSONObject()));
        }

        @Override
        public void onDisabled() {
        }
    };

    public static CloudConfigController getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new CloudConfigController();
                }
            }
        }
        return instance;
    }

    private CloudConfigController() {
    }

    private void applyCloudConfig(JSONObject cloud) {
        if (cloud != null) {
            try {
                // Only 1, which is also the default, turns collection on; "cs": 0 or 2 both turn
                // it off. Turning it off keeps an existing session and only prevents a new one.
                int collect = cloud.optInt("cs", 1);
                if (collect == 1) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        ensureCollector();

        if (collector != null) {
            collector.forwardCloud(cloud);
        }
    }

    /**
     * Synchronized so that concurrent updates create at most one session. The session is started
     * and its codec installed here once; later restarts happen only through init.
     */
    private synchronized void ensureCollector() {
        if (enabled && collector == null && !disabled) {
            collector = new CollectSession();
            collector.flush();
            collector.submitRequest();
            // add a uptunnel event
            UpTunnel.addCount(100230);
        }
    }

    public static String getSdkVersion() {
        return CollectionManagerProxy.getVersion();
    }

    public void init(AmapLooper looper) {
        disabled = false;
        // Collection is allowed for any product id other than 3; an existing session is restarted
        // and its codec installed again rather than recreated.
        enabled = HeaderConfig.getProductId() != 3;
        if (enabled && collector != null) {
            collector.flush();
            collector.submitRequest();
        }
        // Sessions are created only from cloud updates, so none exists until this listener first
        // fires.
        AmapCloudManager.getInstance().addListener(cloudListener, looper);
    }

    public void pause() {
        if (collector != null) {
            collector.pause();
        }
    }

    public void resume() {
        if (collector != null) {
            collector.resume();
        }
    }

    public void onCloudConfig(JSONObject cloud) {
        if (collector != null) {
            collector.applyScene(cloud);
        }
    }
}
