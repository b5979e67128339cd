/*
 * Base class for one check: subclasses supply discern, which answers synchronously, plus
 * startDiscern and stopDiscern hooks for background work. start and stop call those hooks only
 * when the running flag changes state. fillResult stamps a hit with the module's code and
 * discernType.
 */
package com.amap.location.sdk.discern;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.support.app.IModule;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.type.location.Location;

public abstract class DiscernModule implements IModule {
    public AmapLooper looper;

    /**
     * Written into result.code on a hit; the manager treats any non-zero code as a finding.
     */
    public int code;

    public int discernType;

    public boolean running;

    public DiscernModule(AmapLooper looper, int code, int discernType) {
        this.looper = looper;
        this.code = code;
        this.discernType = discernType;
    }

    @Override
    public void init() {

    }

    @Override
    public void release() {

    }

    /**
     * Exceptions from startDiscern are only logged. Because running is set afterwards, a throwing
     * startDiscern leaves it false and the next start tries again.
     */
    @Override
    public void start() {
        try {
            if (!running) {
                startDiscern();
            }
            running = true;
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    /**
     * Likewise, a throwing stopDiscern leaves running true, so a later stop calls the hook again.
     */
    @Override
    public void stop() {
        try {
            if (running) {
                stopDiscern();
            }
            running = false;
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Marks the result as a hit, with confidence and message supplied by the caller; RootDiscern,
     * for example, passes 100 and an empty message.
     */
    public void fillResult(VALocationResult result, int confidence, String msg) {
        result.code = code;
        result.discernType = discernType;
        result.confidence = confidence;
        result.msg = msg;
    }

    public abstract void startDiscern();

    public abstract void stopDiscern();

    public abstract VALocationResult discern(Location location);

    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stop();
            ALLog.i("VALocationDiscern", "duration stop");
        }
    };
}
