/*
 * Judges whether a car is in open space from a rolling history of locations. updateStatus appends
 * each point. When enough history exists and 20 s have passed since the last verdict, it samples
 * four spaced points of the majority kind (subtype 3 or not) and rates their spacing and outward
 * movement. isOpenSpace returns the stored verdict until the next verdict or a reset.
 */
package com.amap.location.support.openspace;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.log.ALLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 开阔地判断接口-车
 */
public class OpenSpaceDetectorForCar implements IOpenSpaceDetector {

    private int mValidTimeInterval = 2 * 60 * 1000;
    private int mSampleTimeInterval = 20 * 1000;
    private int mWindowSize = 4;
    private final LinkedList<AmapLocation> mLocations = new LinkedList<>();
    private boolean mOpenSpace;
    private long mLastUpdateTime = 0;
    private StringBuffer mLogger;

    public OpenSpaceDetectorForCar() {

    }

    @Override
    public synchronized void updateStatus(AmapLocation loc) {

        //与上一个点间隔超过有效时间,清空历史数据
        if (mLocations.size() > 0 && loc.getLocationUtcTime() - mLocations.peekLast().getLocationUtcTime() > mValidTimeInterval) {
            mLocations.clear();
        }

        //最多保留最近的30个点
        if (mLocations.size() >= 30) {
            mLocations.poll();
        }

        mLocations.add(loc);

        // Evaluation runs only when three conditions hold: more than 20 s have passed since the
        // last verdict, more than 10 points are stored, and those points span more than a minute.
        if (loc.getLocationUtcTime() - mLastUpdateTime > mSampleTimeInterval &&
                mLocations.size() > 10 && mLocations.peekLast().getLocationUtcTime() - mLocations.peekFirst().getLocationUtcTime() > 60 * 1000) {

            int gpsSize = 0;
            for (AmapLocation fixDb : mLocations) {
                if (fixDb.getSubType() == 3) {
                    gpsSize++;
                }
            }
            // If more than 60% of points are subtype 3, that kind is selected. For example, 7 of
            // 11 gives 0.64, so only subtype 3 points are sampled.
            boolean tmpGpsFilter = gpsSize / (float) mLocations.size() > 0.6;

            final List<AmapLocation> tmpRssiWindows = new ArrayList<>();
            //采样最近的数据
            for (int i = mLocations.size() - 1; i > 1; i--) {
                if (tmpRssiWindows.size() > 0 && tmpRssiWindows.get(tmpRssiWindows.size() - 1).getLocationUtcTime() - mLocations.get(i).getLocationUtcTime() < mSampleTimeInterval) {
                    continue;
                }
                if ((mLocations.get(i).getSubType() == 3 ? true : false) == tmpGpsFilter) {
                    tmpRssiWindows.add(mLocations.get(i));
                }
                if (tmpRssiWindows.size() >= mWindowSize) {
                    break;
                }
            }

            // With mWindowSize at 4 the window holds at most four points, so evaluation needs
            // exactly four.
            if (tmpRssiWindows.size() > 3) {
                boolean tmpRes = true;

                //计算运动状态
                //判断与之前的差距
                int longDisSize = 0;

                // Steps longer than 200 m count as long. In subtype 3 mode, a step under 30 m
                // zeroes the count and ends the scan. With four points, two long steps out of
                // three are enough for open space (4 / 2 = 2).
                for (int i = 1; i < tmpRssiWindows.size(); i++) {
                    double distance = tmpRssiWindows.get(i).distanceTo(tmpRssiWindows.get(i - 1));
                    if (distance > 200) {
                        longDisSize++;
                    } else {
                        if (tmpRssiWindows.size() > 3 && tmpGpsFilter && distance < 30) {
                            longDisSize = 0;
                            break;
                        }
                    }
                }

                if (longDisSize >= tmpRssiWindows.size() / 2) {
                    tmpRes = true;
                } else if (tmpRssiWindows.size() >= 3) {
                    boolean tmpFlag = true;
                    //判断是否靠的太近
                    for (int i = 1; i < tmpRssiWindows.size(); i++) {
                        if (tmpRssiWindows.get(i).distanceTo(tmpRssiWindows.get(i - 1)) < 50) {
                            tmpFlag = false;
                            break;
                        }
                    }
                    if (tmpFlag) {
                        //判断位置是否持续单调远离第一个点,不单调则不认为是开阔地
                        final double[] tmpDistance = new double[tmpRssiWindows.size() - 1];
                        for (int i = 0; i < tmpDistance.length; ++i) {
                            tmpDistance[i] = tmpRssiWindows.get(i + 1).distanceTo(tmpRssiWindows.get(0));
                        }
                        final double[] tmpIntervalDistance = new double[tmpDistance.length];
                        for (int i = 1; i < tmpIntervalDistance.length; ++i) {
                            tmpIntervalDistance[i] = tmpRssiWindows.get(i + 1).distanceTo(tmpRssiWindows.get(i));
                        }

                        for (int i = 1; i < tmpDistance.length; i++) {
                            if (tmpDistance[i] < tmpDistance[i - 1] || tmpDistance[i] < tmpIntervalDistance[i]) {
                                tmpFlag = false;
                                break;
                            }
                        }
                    }
                    tmpRes = tmpFlag;
                } else {
                    tmpRes = false;
                }

                mOpenSpace = tmpRes;

                // dump
                if (AmapContext.DEBUG) {
                    ALLog.d("osdForCar", "res:" + tmpRes);
                }

                // The evaluation clock advances only when a four-point window was judged. If
                // sampling falls short, the next point tries again.
                mLastUpdateTime = loc.getLocationUtcTime();
            }
        }
    }

    @Override
    public synchronized void reset() {
        mLocations.clear();
        mLastUpdateTime = 0;
        mOpenSpace = false;
    }

    @Override
    public boolean isOpenSpace() {
        return mOpenSpace;
    }

    @Override
    public void setDebugLogger(StringBuffer osdLog) {
        mLogger = osdLog;
    }
}
