/*
 * Tracks whether positions are inside one of a set of candidate rectangles, with hysteresis.
 * getState keeps a current fence and falls back to scanning candidates. getCurrentState counts
 * consecutive samples inside or outside that fence against the enter and exit thresholds and
 * returns one of six states. First enter and first exit are reported through UpTunnel. Exit clears
 * the current fence and counters.
 */
package com.amap.location.support.fence;

import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FenceState {
    private static final String TAG = "fencestate";
    /**
     * Each sample returns one of these; isIn treats only STATE_FIRST_ENTER and STATE_IN as inside.
     */
    public static final int STATE_OUT = 0;
    public static final int STATE_WAIT_ENTER = 1;
    public static final int STATE_FIRST_ENTER = 2;
    public static final int STATE_IN = 3;
    public static final int STATE_WAIT_EXIT = 4;
    public static final int STATE_FIRST_EXIT = 5;

    private final String mName;

    private RectangleFence mCurrentFence;
    /**
     * Copy-on-write, so getState can iterate while updateFenceList replaces the contents.
     */
    private final List<RectangleFence> mCandidateList = new CopyOnWriteArrayList<RectangleFence>();

    /**
     * Consecutive samples inside and outside the current fence; each counter resets to zero when
     * the other kind of sample arrives or on clear.
     */
    private int mEnterFenceTimes = 0;
    private int mExitFenceTimes = 0;

    private int mEnterNum;
    private int mExitNum;

    /**
     * Restores mEnterNum on clear, undoing setEasyEnter.
     */
    private final int mEnterNumConst;

    public FenceState(String name, int enterNum, int exitNum) {
        mName = name;
        mEnterNum = enterNum;
        mExitNum = exitNum;
        mEnterNumConst = enterNum;
    }

    /**
     * Thresholds of 1: the first sample inside returns STATE_FIRST_ENTER, and the first miss after
     * entry returns STATE_FIRST_EXIT.
     */
    public FenceState(String name) {
        mName = name;
        mEnterNum = 1;
        mExitNum = 1;
        mEnterNumConst = 1;
    }

    /**
     * Only lowers the threshold while no fence is current; it lasts until the next clear.
     */
    public void setEasyEnter() {
        if (mCurrentFence == null) {
            mEnterNum = 1;
        }
    }

    public int getEnterNum() {
        return mEnterNum;
    }

    public RectangleFence getCurrentFence() {
        return mCurrentFence;
    }

    /**
     * mCurrentFence is not reset, so a fence dropped from the list is still checked first. A null
     * list makes addAll throw; this is caught and logged, and the list is left empty.
     */
    public void updateFenceList(List<? extends RectangleFence> list) {
        try {
            mCandidateList.clear();
            mCandidateList.addAll(list);
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RectangleFence> getCandidateList() {
        return mCandidateList;
    }

    /**
     * @return 状态为首次进入或已在围栏内时为true
     */
    public boolean isIn(double latitude, double longitude) {
        int state = getState(latitude, longitude);
        return state == STATE_FIRST_ENTER || state == STATE_IN;
    }

    /**
     * 核心调用
     */
    public int getState(double latitude, double longitude) {
        // Counters and the current fence are left untouched when there are no candidates.
        if (mCandidateList.size() == 0) {
            return STATE_OUT;
        }
        //1. 有当前围栏则优先使用当前围栏
        if (mCurrentFence != null) {
            int mCurrentFenceState = getCurrentState(latitude, longitude);
            // STATE_OUT from getCurrentState means it already cleared the current fence, so the
            // scan below starts counting afresh; a waiting exit state returns here without
            // checking other fences.
            if (mCurrentFenceState != STATE_OUT) {
                return mCurrentFenceState;
            }

            for (RectangleFence rectangleFence : mCandidateList) {
                //上次状态在围栏外时，经纬度可能在其它围栏内
                if (rectangleFence.isIn(latitude, longitude)) {
                    mCurrentFence = rectangleFence;
                    // The counters were reset by clear, so the new fence starts at one sample
                    // inside.
                    return getCurrentState(latitude, longitude);
                }
            }

            return STATE_OUT;
        }

        //2. 没有当前围栏则计算当前围栏
        for (RectangleFence rectangleFence : mCandidateList) {
            if (rectangleFence.isIn(latitude, longitude)) {
                mCurrentFence = rectangleFence;
                return getCurrentState(latitude, longitude);
            }
        }

        //3. 不在任何候选围栏之内
        return STATE_OUT;
    }

    /**
     * Example with enterNum 3 and exitNum 2: three inside samples give WAIT_ENTER, WAIT_ENTER,
     * FIRST_ENTER, and later ones give IN. A miss then gives WAIT_EXIT; an inside sample resets
     * the exit count; two misses in a row give FIRST_EXIT.
     */
    public int getCurrentState(double latitude, double longitude) {
        //1. 有当前围栏则使用当前围栏
        if (mCurrentFence != null) {
            if (mCurrentFence.isIn(latitude, longitude)) {
                mExitFenceTimes = 0;
                // The cap stops the count wrapping negative during a very long stay.
                if (mEnterFenceTimes < Integer.MAX_VALUE) {
                    mEnterFenceTimes++;
                }

                if (mEnterFenceTimes > mEnterNum) {
                    return STATE_IN;
                } else if (mEnterFenceTimes == mEnterNum) {
                    //首次进入围栏
                    UpTunnel.reportEvent(110138, new StringBuilder(mName).append(":").append(mCurrentFence).append(" in").toString().getBytes());
                    return STATE_FIRST_ENTER;
                } else {
                    return STATE_WAIT_ENTER;
                }
            }

            mExitFenceTimes++;
            if (mEnterFenceTimes >= mEnterNum) {//进入围栏时退出计数
                if (mExitFenceTimes >= mExitNum) {
                    //首次离开围栏
                    UpTunnel.reportEvent(110138, new StringBuilder(mName).append(" out").toString().getBytes());
                    // Cleared after reporting, so the next sample starts with no current fence.
                    clear();
                    return STATE_FIRST_EXIT;
                } else {
                    return STATE_WAIT_EXIT;
                }
            } else {
                // A miss before the enter threshold is reached drops the fence silently with
                // STATE_OUT, without any exit state.
                clear();
            }
        }

        return STATE_OUT;
    }

    public void clear() {
        mEnterFenceTimes = 0;
        mExitFenceTimes = 0;
        mCurrentFence = null;
        mEnterNum = mEnterNumConst;
    }
}
