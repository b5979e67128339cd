/*
 * Judges open space for riding from a short list of points. A point is kept only if it lies more
 * than a minimum distance from the previous kept point. After each update, the detector looks for
 * any run of four consecutive kept points that starts within the last ten minutes and keeps moving
 * away from its first point.
 */
package com.amap.location.support.openspace;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.log.ALLog;

import java.util.LinkedList;

public class OpenSpaceDetectorForRide implements IOpenSpaceDetector {

    private final LinkedList<AmapLocation> mLocations = new LinkedList<>();
    private int mSize = 10;
    private int mMinDistance = 76;

    private boolean mOpenSpace;
    private boolean mFirstStart;
    private StringBuffer mLogger;


    public OpenSpaceDetectorForRide() {
    }

    @Override
    public synchronized void updateStatus(AmapLocation loc) {

        // List size and minimum distance are read from cloud settings once, on the first update.
        // The defaults are 10 and 76.
        if (!mFirstStart) {
            mSize = AmapCloudManager.getInstance().getCloud("osdsize", mSize);
            mMinDistance = AmapCloudManager.getInstance().getCloud("osdmindis", mMinDistance);
            mFirstStart = true;
        }
        // Trimming happens before the add and only above mSize, so the list can hold mSize + 1
        // points (11 by default).
        if (mLocations.size() > mSize) {
            mLocations.poll();
        }

        AmapLocation last = mLocations.peekLast();

        if (last == null || loc.distanceTo(last) > mMinDistance) {
            mLocations.add(loc);
        }

        long invalidTime = AmapContext.getPlatformStatus().getCurrentTimeMillis() - 10 * 60 * 1000;
        if (mLocations.size() > 3) {
            boolean tmpRes = false;
            // For points a, b, c, d: c must be farther from a than both steps a-b and b-c. d must
            // be farther from a than c is, and farther from a than its own step from c.
            for (int i = 0; i < mLocations.size() - 3; ++i) {
                if (mLocations.get(i).getLocationUtcTime() >= invalidTime) {
                    final double dis1 = mLocations.get(i + 3).distanceTo(mLocations.get(i + 2));
                    final double dis2 = mLocations.get(i + 3).distanceTo(mLocations.get(i));
                    final double dis3 = mLocations.get(i + 2).distanceTo(mLocations.get(i + 1));
                    final double dis4 = mLocations.get(i + 1).distanceTo(mLocations.get(i));
                    final double dis5 = mLocations.get(i + 2).distanceTo(mLocations.get(i));

                    if (dis5 > dis4 && dis5 > dis3 && dis2 > dis5 && dis2 > dis1) {
                        tmpRes = true;
                        break;
                    }
                }
            }
            mOpenSpace = tmpRes;
        } else {
            mOpenSpace = false;
        }

        if (AmapContext.DEBUG) {
            ALLog.d("osdForRide", "res:" + mOpenSpace);
        }
    }

    @Override
    public synchronized void reset() {
        mOpenSpace = false;
        mLocations.clear();
    }

    @Override
    public boolean isOpenSpace() {
        return mOpenSpace;
    }

    @Override
    public void setDebugLogger(StringBuffer log) {
        mLogger = log;
    }
}
