/*
 * Keeps process-wide GNSS blocking state as a main state (in, out or pre block; out by default)
 * plus a sub-reason that is meaningful only while in block. The setters store both values. When
 * the caller asks for it and the pair changed, they notify the listener held by
 * RemoteProcessHelper with the type "block". getSubBlockState reports NOT_BLOCK whenever the main
 * state is not in block, so readers never see a stale reason.
 */
package com.amap.location.support.gnssblockstate;

import com.amap.location.support.fusion.IStatusListener;
import com.amap.location.support.fusion.RemoteProcessHelper;

public class GnssBlockState {
    /**
     * 子状态解释：
     * -1 [默认值] 在非blocking状态下重置为-1， 在blocking状态下如果不能判断子类型也为-1
     * 1 授权模块，伪信号blocking
     * 2 区域模块引起的blocking
     * 3 GNSS运行状态引起的blocking
     * 4 室内上报引起的blocking
     * 5 室内浮标引起的blocking
     */

    public static final int STATE_IN_BLOCK = 1;
    public static final int STATE_OUT_BLOCK = 2;
    public static final int STATE_PRE_BLOCK = 3;

    public static final int NOT_BLOCK = -1; // 当前没有检测到干扰或者不能判断是干扰

    public static final int BLOCK_BY_FORGERY = 1; // 授权模块检测 伪信号引起的打桩

    public static final int BLOCK_BY_GNSS_RESTRICTOR = 2; // 区域模块引起的打桩

    public static final int BLOCK_BY_GNSS_AS = 3; // GNSS运行状态引起的打桩

    public static final int BLOCK_BY_INDOOR_REPORT = 4; // 室内上报引起的打桩

    public static final int BLOCK_BY_INDOOR_FLOAT = 5; // 室内浮标引起的打桩

    private static volatile int sGnssBlockSubState = NOT_BLOCK; // 默认值

    private static volatile int sGnssBlockState = STATE_OUT_BLOCK; //默认值，没有被拦截

    /**
     * Sets the main state with no sub-reason, so the stored sub-state is NOT_BLOCK.
     */
    public static void setGnssBlockState(int state, boolean js) {
        setGnssBlockState(state, NOT_BLOCK, js);
    }

    public static void setGnssBlockState(int state, int subState, boolean js) {
        // Compares the caller's raw subState with the stored one before either field is
        // overwritten.
        boolean changed = sGnssBlockState != state || sGnssBlockSubState != subState;
        sGnssBlockState = state;
        // Outside block the sub-reason is forced to NOT_BLOCK. For example,
        // setGnssBlockState(STATE_OUT_BLOCK, 2, true) stores -1 as the sub-state.
        sGnssBlockSubState = state == STATE_IN_BLOCK ? subState : NOT_BLOCK;
        // With js false, or with an unchanged pair, the fields update silently and no listener is
        // called.
        if (js && changed) {
            IStatusListener listener = RemoteProcessHelper.getStatusListener();
            if (listener != null) {
                listener.onStatusChanged("block", state, subState, null);
            }
        }
    }

    public static int getGnssBlockState() {
        return sGnssBlockState;
    }

    public static int getSubBlockState() {
        return sGnssBlockState == STATE_IN_BLOCK ? sGnssBlockSubState : NOT_BLOCK;
    }

}
