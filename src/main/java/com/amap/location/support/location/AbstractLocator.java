/*
 * Base class for pluggable locators that guards start and stop so the subclass hooks run once per
 * transition, forwards results to one callback, and decides whether a result should be dropped. A
 * result is dropped when the locator's iod or scene settings do not match the current values held
 * by MessageCenter. The log line written on each check is throttled.
 */
package com.amap.location.support.location;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.IModule;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.util.TextUtils;

public abstract class AbstractLocator implements IModule {

    private static final String TAG = "AbstractLocator";
    private static final int LOG_INTERVAL = 5 * 1000;

    private int mPriority;
    public AbstractLocationCallback mCallback;
    private boolean mStart = false;
    private int iod;
    private String scene;


    public void setPriority(int i) {
        mPriority = i;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setCallback(AbstractLocationCallback abstractLocationCallback) {
        this.mCallback = abstractLocationCallback;
    }

    public int getIod() {
        return iod;
    }

    public void setIod(int iod) {
        this.iod = iod;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public abstract void startLocation();

    public abstract void stopLocation();

    @Override
    public void start() {
        // Repeated start calls do not restart the subclass; only the first call after a stop
        // reaches startLocation.
        if (!mStart) {
            startLocation();
        }
        mStart = true;
    }

    @Override
    public void stop() {
        // Stopping a locator that was never started is a no-op apart from keeping the flag false.
        if (mStart) {
            stopLocation();
        }
        mStart = false;
    }

    public boolean hasStart() {
        return mStart;
    }

    public void report(AmapLocation amapLocation) {
        AmapLocationListener listener = mCallback;
        if (listener != null) {
            listener.onLocationChanged(amapLocation);
        }
    }

    public boolean needFilterBySceneAndIod() {
        // Runs the same check with no location, so the throttled log prints an empty location
        // summary.
        return filter(null);
    }

    /**
     * 如果定位模块设置了场景，但是与当前场景不匹配，则过滤
     */
    public boolean needFilterByScene() {
        // A scene string holding "_0_" matches every scene; otherwise the current scene must
        // appear wrapped in underscores, e.g. scene "_3_5_" is kept when the current scene is 5
        // and dropped when it is 4.
        return !scene.contains("_0_") && !scene.contains("_" + MessageCenter.getScene() + "_");
    }

    /**
     * 如果定位模块设置了iod『等级，』但是与当前iod不匹配，则过滤
     */
    public boolean needFilterByIod() {
        // An iod of -2 matches any current iod; any other value must equal it exactly.
        return getIod() != -2 && getIod() != MessageCenter.getIod();
    }

    private int mLastFilterType = 0;
    private long mLastLogReportTime = 0;

    public boolean filter(AmapLocation amapLocation) {
        int filterType = 0;

        if (needFilterByIod()) {
            filterType = 1;
        } else if (needFilterByScene()) {
            filterType = 2;
        }

        long currentTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        // Logs whenever the filter outcome changes, and otherwise at most once per 5 seconds of
        // elapsed realtime.
        if (mLastFilterType != filterType || currentTime - mLastLogReportTime > LOG_INTERVAL) {
            mLastLogReportTime = currentTime;
            ALLog.s(TAG, "get loc:" + TextUtils.getSimpleLocationLog(amapLocation, String.valueOf(filterType)));
        }
        mLastFilterType = filterType;

        return filterType != 0;
    }
}
