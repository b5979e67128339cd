/*
 * Holds one GNSS measurement for a single satellite signal as public fields. Each field keeps its
 * default (-1, -9999, Long.MAX_VALUE, Double.MAX_VALUE or the string "0") until a producer assigns
 * it. A private bit mask filled by setFlag tells readers, through the has* methods, which optional
 * values are present. The mask is kept apart from the fields, so assigning a field never sets its
 * bit. The mask bits defined here are bit 0 and bits 9 to 14.
 */
package com.amap.location.support.bean.gnss;

import java.io.Serializable;

public class AmapGnssMeasurement implements Serializable{

    private static final long serialVersionUID = 1L;

    public static final int HAS_NO_FLAGS = 0;
    public static final int HAS_SNR = (1<<0);
    public static final int HAS_CARRIER_FREQUENCY = (1<<9);
    public static final int HAS_CARRIER_CYCLES = (1<<10);
    public static final int HAS_CARRIER_PHASE = (1<<11);
    public static final int HAS_CARRIER_PHASE_UNCERTAINTY = (1<<12);
    public static final int HAS_AUTOMATIC_GAIN_CONTROL = (1<<13);
    public static final int HAS_CODE_TYPE = (1<<14);
    /**
     * Has the same value, 1, as HAS_SNR, so handing it to setFlag would mark the SNR as present.
     */
    public static final int ADR_STATE_VALID = (1<<0);
    public static final int MULTIPATH_INDICATOR_UNKNOWN = 0;
    public static final int MULTIPATH_INDICATOR_DETECTED = 1;
    public static final int MULTIPATH_INDICATOR_NOT_DETECTED = 2;
    public static final int STATE_UNKNOWN = 0;

    private static final int INVALID_VALUE_N9999 = -9999;

    /**
     * Only setFlag adds bits, and nothing removes them.
     */
    private int mFlags = HAS_NO_FLAGS;

    public int describeContents = Integer.MAX_VALUE;

    public double accumulatedDeltaRangeMeters = INVALID_VALUE_N9999;

    public int accumulatedDeltaRangeState = STATE_UNKNOWN;

    public double accumulatedDeltaRangeUncertaintyMeters = -1.0;

    public double automaticGainControlLevelDb = INVALID_VALUE_N9999;

    public float carrierFrequencyHz = -1.0f;

    public long carrierCycles = Long.MAX_VALUE;

    public double carrierPhase = Double.MAX_VALUE;

    public double carrierPhaseUncertainty = Double.MAX_VALUE;

    public double cn0DbHz = -1.0;

    /**
     * Starts as the string "0" rather than null, so toString never prints null here unless a
     * producer assigns null.
     */
    public String codeType = "0";

    public int constellationType = -1;

    /**
     * The default of -1 lies outside the MULTIPATH_INDICATOR_* values 0 to 2, so an unassigned
     * indicator differs from MULTIPATH_INDICATOR_UNKNOWN.
     */
    public int multipathIndicator = -1;

    public double pseudorangeRateMetersPerSecond = INVALID_VALUE_N9999;

    public double pseudorangeRateUncertaintyMetersPerSecond = -1.0;

    public long receivedSvTimeNanos = -1L;

    public long receivedSvTimeUncertaintyNanos = -1L;

    public double snrInDb = INVALID_VALUE_N9999;

    public int state = STATE_UNKNOWN;

    public int svid = -1;

    public double timeOffsetNanos = INVALID_VALUE_N9999;

    /**
     * Requires all bits of flag to be set. For example, with mFlags = HAS_SNR | HAS_CODE_TYPE =
     * 16385, hasCodeType tests 16385 & 16384 = 16384 and returns true, while hasCarrierPhase tests
     * bit 2048 and returns false.
     */
    private boolean isFlagSet(int flag) {
        return (mFlags & flag) == flag;
    }

    public boolean hasCarrierFrequencyHz() {
        return isFlagSet(HAS_CARRIER_FREQUENCY);
    }

    public boolean hasCarrierCycles() {
        return isFlagSet(HAS_CARRIER_CYCLES);
    }

    public boolean hasCarrierPhase() {
        return isFlagSet(HAS_CARRIER_PHASE);
    }

    public boolean hasCarrierPhaseUncertainty() {
        return isFlagSet(HAS_CARRIER_PHASE_UNCERTAINTY);
    }

    public boolean hasSnrInDb() {
        return isFlagSet(HAS_SNR);
    }

    public boolean hasAutomaticGainControlLevelDb() {
        return isFlagSet(HAS_AUTOMATIC_GAIN_CONTROL);
    }

    public boolean hasCodeType() {
        return isFlagSet(HAS_CODE_TYPE);
    }

    /**
     * ORs the bits in; there is no way to clear one.
     */
    public void setFlag(int flag) {
        this.mFlags |= flag;
    }

    @Override
    public String toString() {
        // Lists every public field, with codeType in quotes, but leaves out the flag mask.
        return "AmapGnssMeasurement{" +
                "describeContents=" + describeContents +
                ", accumulatedDeltaRangeMeters=" + accumulatedDeltaRangeMeters +
                ", accumulatedDeltaRangeState=" + accumulatedDeltaRangeState +
                ", accumulatedDeltaRangeUncertaintyMeters=" + accumulatedDeltaRangeUncertaintyMeters +
                ", automaticGainControlLevelDb=" + automaticGainControlLevelDb +
                ", carrierFrequencyHz=" + carrierFrequencyHz +
                ", carrierCycles=" + carrierCycles +
                ", carrierPhase=" + carrierPhase +
                ", carrierPhaseUncertainty=" + carrierPhaseUncertainty +
                ", cn0DbHz=" + cn0DbHz +
                ", codeType='" + codeType + '\'' +
                ", constellationType=" + constellationType +
                ", multipathIndicator=" + multipathIndicator +
                ", pseudorangeRateMetersPerSecond=" + pseudorangeRateMetersPerSecond +
                ", pseudorangeRateUncertaintyMetersPerSecond=" + pseudorangeRateUncertaintyMetersPerSecond +
                ", receivedSvTimeNanos=" + receivedSvTimeNanos +
                ", receivedSvTimeUncertaintyNanos=" + receivedSvTimeUncertaintyNanos +
                ", snrInDb=" + snrInDb +
                ", state=" + state +
                ", svid=" + svid +
                ", timeOffsetNanos=" + timeOffsetNanos +
                '}';
    }
}
