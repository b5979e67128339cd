/*
 * Holds one set of GNSS receiver clock readings as public fields. Each field keeps its default
 * (-1, -9999, Integer.MAX_VALUE or Long.MAX_VALUE) until a producer assigns it. A separate private
 * bit mask records which optional readings are present: the producer calls setFlag with the HAS_*
 * constants, and readers call the matching has* method before relying on a field. The mask and the
 * fields are independent, so assigning a field does not mark it present.
 */
package com.amap.location.support.bean.gnss;

import java.io.Serializable;

public class AmapGnssClock implements Serializable{
    private static final long serialVersionUID = 1L;

    public static final int HAS_NO_FLAGS = 0;
    public static final int HAS_LEAP_SECOND = (1<<0);
    public static final int HAS_TIME_UNCERTAINTY = (1<<1);
    public static final int HAS_FULL_BIAS = (1<<2);
    public static final int HAS_BIAS = (1<<3);
    public static final int HAS_BIAS_UNCERTAINTY = (1<<4);
    public static final int HAS_DRIFT = (1<<5);
    public static final int HAS_DRIFT_UNCERTAINTY = (1<<6);
    public static final int HAS_ELAPSED_REALTIME_NANOS = (1<<7);
    public static final int HAS_ELAPSED_REALTIME_UNCERTAINTY_NANOS = (1<<8);

    private static final int INVALID_VALUE_N9999 = -9999;

    /**
     * Bits are added only by setFlag, and nothing clears them, so a mark lasts for the object's
     * lifetime.
     */
    private int mFlags = HAS_NO_FLAGS;

    public int describeContents = Integer.MAX_VALUE;

    public double biasNanos = INVALID_VALUE_N9999;

    public double biasUncertaintyNanos = -1.0;

    public double driftNanosPerSecond = INVALID_VALUE_N9999;

    public double driftUncertaintyNanosPerSecond = -1.0;

    public long elapsedRealtimeNanos = -1L;

    public double elapsedRealtimeUncertaintyNanos = -1.0;

    public long fullBiasNanos = Long.MAX_VALUE;

    public int hardwareClockDiscontinuityCount = -1;

    public int leapSecond = -1;

    public long timeNanos = -1L;

    public double timeUncertaintyNanos = -1.0;

    /**
     * Returns true only when every bit of flag is set. For example, with mFlags = HAS_BIAS |
     * HAS_DRIFT = 40, HAS_BIAS (8) gives 40 & 8 = 8, which is true, while HAS_FULL_BIAS (4) gives
     * 0, which is false. Passing HAS_NO_FLAGS always returns true.
     */
    private boolean isFlagSet(int flag) {
        return (mFlags &flag) == flag;
    }

    public boolean hasElapsedRealtimeUncertaintyNanos() {
        return isFlagSet(HAS_ELAPSED_REALTIME_UNCERTAINTY_NANOS);
    }

    public boolean hasElapsedRealtimeNanos() {
        return isFlagSet(HAS_ELAPSED_REALTIME_NANOS);
    }

    public boolean hasDriftUncertaintyNanosPerSecond() {
        return isFlagSet(HAS_DRIFT_UNCERTAINTY);
    }

    public boolean hasDriftNanosPerSecond() {
        return isFlagSet(HAS_DRIFT);
    }

    public boolean hasBiasUncertaintyNanos() {
        return isFlagSet(HAS_BIAS_UNCERTAINTY);
    }

    public boolean hasBiasNanos() {
        return isFlagSet(HAS_BIAS);
    }

    public boolean hasFullBiasNanos() {
        return isFlagSet(HAS_FULL_BIAS);
    }

    public boolean hasTimeUncertaintyNanos() {
        return isFlagSet(HAS_TIME_UNCERTAINTY);
    }

    public boolean hasLeapSecond() {
        return isFlagSet(HAS_LEAP_SECOND);
    }

    /**
     * ORs the bits in, so repeated or combined calls are harmless. Setting a bit never changes the
     * related field's value.
     */
    public void setFlag(int flag) {
        this.mFlags |= flag;
    }

    @Override
    public String toString() {
        // Prints every public field but not the flag mask, so the output does not show which
        // values are marked present.
        return "AmapGnssClock{" +
                "describeContents=" + describeContents +
                ", biasNanos=" + biasNanos +
                ", biasUncertaintyNanos=" + biasUncertaintyNanos +
                ", driftNanosPerSecond=" + driftNanosPerSecond +
                ", driftUncertaintyNanosPerSecond=" + driftUncertaintyNanosPerSecond +
                ", elapsedRealtimeNanos=" + elapsedRealtimeNanos +
                ", elapsedRealtimeUncertaintyNanos=" + elapsedRealtimeUncertaintyNanos +
                ", fullBiasNanos=" + fullBiasNanos +
                ", hardwareClockDiscontinuityCount=" + hardwareClockDiscontinuityCount +
                ", leapSecond=" + leapSecond +
                ", timeNanos=" + timeNanos +
                ", timeUncertaintyNanos=" + timeUncertaintyNanos +
                '}';
    }
}
