/*
 * Arbitrates between locators of different priorities on a single handler thread. A
 * higher-priority result suppresses lower ones for mTimeoutMs, and each report re-arms a timeout
 * task that clears that state and calls onTimeoutReport. After pauseFilter, a lower-priority
 * result within 4×mTimeoutMs is held for 2 seconds and then filtered again. A higher result
 * arriving in that window cancels the held one.
 */
package com.amap.location.support.location;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.log.ALLog;

public abstract class AbstractPriorityLocationFilter {

    private static final String TAG = "prilocfilter";

    private int mLastReportPriority = 0;
    private long mLastReportTime = 0;
    private long mTimeoutMs = 0;
    private boolean mNeedWaitHighPriorityLocation;
    private AmapHandler mAmapHandler;

    public AbstractPriorityLocationFilter(long timeoutMs, AmapLooper amapLooper) {
        mTimeoutMs = timeoutMs;
        mAmapHandler = AmapContext.getHandlerThreadManager().createHandler(amapLooper, new OnHandleMessage() {

            @Override
            public void handleMessage(int what, int arg1, int arg2, Object obj) {
                // what 1 is a location handed over from another thread; what 2 is a held
                // lower-priority location whose wait has ended.
                if (what == 1 && obj != null) {
                    doFilterSync((AmapLocation) obj);
                } else if (what == 2 && obj != null) {
                    // Clearing the wait flag first means the re-run either drops the location or
                    // reports it, and never holds it again.
                    mNeedWaitHighPriorityLocation = false;
                    ALLog.i(TAG, "delay loc report");
                    doFilterSync((AmapLocation) obj);
                }
            }
        });
    }

    private Runnable mTimeoutTask = new Runnable() {

        @Override
        public void run() {
            // Resetting priority and time to zero lets the next location of any priority through.
            mLastReportPriority = 0;
            mLastReportTime = 0;
            mNeedWaitHighPriorityLocation = false;
            onTimeoutReport();
        }
    };

    private void doFilterSync(AmapLocation amapLocation) {
        long currentTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        // Example with mTimeoutMs 1000: after priority 3 is reported at t=0, a priority 1 location
        // at t=500 is dropped, while one at t=1500 passes this check.
        if (amapLocation.getPriority() < mLastReportPriority && currentTime - mLastReportTime < mTimeoutMs) {
            return;
        }
        // Reached only by locations that were not dropped, so a newer candidate replaces any held
        // one.
        mAmapHandler.removeMessages(2);

        if (mNeedWaitHighPriorityLocation && amapLocation.getPriority() < mLastReportPriority
                && currentTime - mLastReportTime < mTimeoutMs * 4) {
            ALLog.i(TAG, amapLocation.getPriority() + " loc wait 1sec");
            // Held at most once per pause; the delayed message carries the location back through
            // what 2.
            mAmapHandler.sendMessageDelayed(2, 0, 0,
                    amapLocation, (long) 2000);
            return;
        }

        mLastReportPriority = amapLocation.getPriority();
        mLastReportTime = currentTime;

        mNeedWaitHighPriorityLocation = false;

        // Every report pushes the timeout back, so onTimeoutReport fires only after mTimeoutMs
        // with no report.
        mAmapHandler.removeCallbacks(mTimeoutTask);
        mAmapHandler.postDelayed(mTimeoutTask, mTimeoutMs);

        onLocationReport(amapLocation);
    }

    public void doFilter(AmapLocation amapLocation) {
        // Runs inline when already on the handler's looper, keeping the order of reports;
        // otherwise it posts so that all state is touched on one thread.
        if (AmapContext.getHandlerThreadManager().getMyAmapLooper() == mAmapHandler.getLooper()) {
            doFilterSync(amapLocation);
        } else {
            mAmapHandler.sendMessage(1, amapLocation);
        }
    }

    public int getLastReportPriority() {
        return mLastReportPriority;
    }

    public void pauseFilter() {
        mNeedWaitHighPriorityLocation = true;
    }

    public abstract void onLocationReport(AmapLocation amapLocation);

    public abstract void onSubLocationReport(AmapLocation amapLocation);

    public abstract void onTimeoutReport();
}
