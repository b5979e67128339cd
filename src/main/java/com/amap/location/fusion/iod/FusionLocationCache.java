/*
 * Holds one process-wide in/out strategy and forwards location events to it. getInstance creates
 * the single instance lazily with double-checked locking. start reads the "inout" cloud config,
 * builds IodDiscern2 or IodDiscern from it and initialises it on the given looper. Every
 * forwarding method does nothing until start has installed a strategy.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapLooper;

import org.json.JSONObject;

public class FusionLocationCache {

    /**
     * Volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a partly constructed instance.
     */
    private static volatile FusionLocationCache sInstance;
    private static Object sLock = new Object();

    /**
     * Stays null until start runs with in_out_enable true. Each such call replaces it, and the old
     * strategy is only paused, not otherwise released.
     */
    private InOutStrategy strategy;

    public interface InOutStrategy {
        void init(AmapLooper looper);

        void onLocation(AmapLocation amapLocation);

        void resume();

        void pause();

        void onLocationChecked(AmapLocation amapLocation, boolean result);

        void onLocationReported(AmapLocation amapLocation);

        void setEnabled(boolean enabled);
    }

    private FusionLocationCache() {

    }

    public static FusionLocationCache getInstance() {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new FusionLocationCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * When in_out_enable is false this returns at once and leaves any existing strategy untouched.
     * Otherwise the current strategy is paused before it is replaced. Missing config keys fall
     * back to interval 2000, rgm false, filter_ins true and an empty osd_scene.
     */
    public void start(AmapLooper looper, boolean in_out_enable) {
        if (!in_out_enable) return;
        pause();
        JSONObject inoutconfig = AmapCloudManager.getInstance().getCloud("inout", new JSONObject());
        boolean iod = inoutconfig.optBoolean("iod", false);
        int interval = inoutconfig.optInt("interval", 2000);
        boolean rgm = inoutconfig.optBoolean("rgm", false);
        boolean filter_ins = inoutconfig.optBoolean("filter_ins", true);
        String osdScene = inoutconfig.optString("osd_scene", "");
        // The cloud flag "iod" alone decides between the two strategy classes; both get the same
        // four parameters.
        if (iod) {
            strategy = new IodDiscern2(interval, rgm, filter_ins, osdScene);
        } else {
            strategy = new IodDiscern(interval, rgm, filter_ins, osdScene);
        }
        strategy.init(looper);
    }

    public void onLocation(AmapLocation amapLocation) {
        if (strategy != null) {
            strategy.onLocation(amapLocation);
        }
    }

    public void resume() {
        if (strategy != null) {
            strategy.resume();
        }
    }

    public void pause() {
        if (strategy != null) {
            strategy.pause();
        }
    }

    /**
     * Submitted locations are always passed on with a check result of true.
     */
    public void submitLocation(AmapLocation amapLocation) {
        if (strategy != null) {
            strategy.onLocationChecked(amapLocation, true);
        }
    }

    public void reportLocation(AmapLocation amapLocation) {
        if (strategy != null) {
            strategy.onLocationReported(amapLocation);
        }
    }

    public void setEnabled(boolean enable) {
        if (strategy != null) {
            strategy.setEnabled(enable);
        }
    }

}
