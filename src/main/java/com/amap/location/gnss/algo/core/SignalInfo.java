/*
 * Maps one measurement's constellation type, carrier frequency, signal type and satellite id to a
 * satellite label such as G5, a two-character code, a carrier frequency in Hz and the receiver
 * time reduced to that constellation's frame. All the work happens in the constructor. resolveCode
 * sets the label and timeOffsetNanos, and each per-constellation resolver returns the code plus a
 * default frequency when no carrier is reported. An unusable combination yields code "null", which
 * GnssConverter uses to drop the measurement.
 */
package com.amap.location.gnss.algo.core;

import java.util.concurrent.TimeUnit;

public class SignalInfo {
    private static final long DAY_NANOS = TimeUnit.DAYS.toNanos(1L);
    private static final long WEEK_NANOS = TimeUnit.DAYS.toNanos(7L);
    private static final int[] prnOffsets = new int[]{1, -4, 5, 6, 1, -4, 5, 6, -2, -7, 0, -1, -2, -7, 0, -1, 4, -3, 3, 2, 4, -3, 3, 2};
    /**
     * Stays "null", with label left null, when the satellite id is not positive or the
     * constellation type is outside 1 to 7.
     */
    private String code = "null";
    private float frequency = 0.0F;
    private String label;
    private long timeOffsetNanos = 0L;

    public SignalInfo(int constellationType, float carrierFrequencyHz, String signalType, int satelliteId, long adjustedTimeNanos) {
        code = resolveCode(constellationType, carrierFrequencyHz, signalType, satelliteId, adjustedTimeNanos);
        // Runs after resolveCode, so a reported carrier of at least 1 MHz in magnitude replaces
        // any frequency a resolver set; below that, the resolver's default or 0 stays.
        if (Math.abs(((double) carrierFrequencyHz - 0.0D)) >= 1000000.0D) {
            frequency = carrierFrequencyHz;
        }

    }

    /**
     * Rounds toward negative infinity by lowering the quotient when the signs differ and the
     * division is inexact, so floorDiv(-7, 2) is -4, not -3.
     */
    public static long floorDiv(long dividend, long divisor) {
        long quotient = dividend / divisor;
        if ((dividend ^ divisor) < 0L && quotient * divisor != dividend) {
            --quotient;
        }
        return quotient;
    }

    /**
     * With a positive divisor the result lies in [0, divisor), so floorMod(-1, WEEK_NANOS) is
     * WEEK_NANOS - 1.
     */
    public static long floorMod(long dividend, long divisor) {
        return dividend - floorDiv(dividend, divisor) * divisor;
    }

    public String getCode() {
        return code;
    }

    public float getFrequency() {
        return frequency;
    }

    public String getLabel() {
        return label;
    }

    public long getTimeOffsetNanos() {
        return timeOffsetNanos;
    }

    /**
     * Sets label and timeOffsetNanos as side effects before handing the code choice to the
     * constellation's resolver.
     */
    public String resolveCode(int constellationType, float carrierFrequencyHz, String signalType, int satelliteId, long adjustedTimeNanos) {
        if (satelliteId <= 0) {
            return "null";
        } else {
            switch (constellationType) {
                case 1:
                    label = "G" + satelliteId;
                    timeOffsetNanos = floorMod(adjustedTimeNanos, WEEK_NANOS);
                    return resolveGpsCode(carrierFrequencyHz, signalType, satelliteId);
                case 2:
                    // Ids of 120 and above are shifted down by 100, so 133 becomes S33.
                    if (satelliteId >= 120) {
                        satelliteId -= 100;
                    }
                    label = "S" + satelliteId;
                    timeOffsetNanos = floorMod(adjustedTimeNanos, WEEK_NANOS);
                    return resolveSbasCode(carrierFrequencyHz, signalType, satelliteId);
                case 3:
                    label = "R" + satelliteId;
                    // Type 3 time is reduced within a day and then shifted by a fixed 10782 s, so
                    // the offset can exceed one day; buildObservation wraps this type on a
                    // half-day window.
                    timeOffsetNanos = floorMod(adjustedTimeNanos, DAY_NANOS) + TimeUnit.SECONDS.toNanos(10782L);
                    return resolveGlonassCode(carrierFrequencyHz, signalType, satelliteId);
                case 4:
                    // Ids of 193 and above are shifted down by 192, so 193 becomes J1.
                    if (satelliteId >= 193) {
                        satelliteId -= 192;
                    }
                    label = "J" + satelliteId;
                    timeOffsetNanos = floorMod(adjustedTimeNanos, WEEK_NANOS);
                    return resolveQzssCode(carrierFrequencyHz, signalType, satelliteId);
                case 5:
                    label = "C" + satelliteId;
                    // Type 5 subtracts a fixed 14 s from the week remainder, so the offset is
                    // negative during the first 14 s of the week.
                    timeOffsetNanos = floorMod(adjustedTimeNanos, WEEK_NANOS) - TimeUnit.SECONDS.toNanos(14L);
                    return resolveBeidouCode(carrierFrequencyHz, signalType, satelliteId);
                case 6:
                    label = "E" + satelliteId;
                    timeOffsetNanos = floorMod(adjustedTimeNanos, WEEK_NANOS);
                    return resolveGalileoCode(carrierFrequencyHz, signalType, satelliteId);
                case 7:
                    label = "I" + satelliteId;
                    timeOffsetNanos = floorMod(adjustedTimeNanos, WEEK_NANOS);
                    return resolveIrnssCode(carrierFrequencyHz, signalType, satelliteId);
                default:
                    return "null";
            }
        }
    }

    /**
     * Each resolver matches a carrier to a nominal value within 1 MHz. A carrier near zero counts
     * as unreported and receives a default frequency. Here signal type "Q" gives 5Q on the 1176.45
     * MHz band, and anything else gives 5I.
     */
    public String resolveGpsCode(float carrierFrequencyHz, String signalType, int satelliteId) {
        if (Math.abs(carrierFrequencyHz - 1575420000.0F) < 1000000.0F) {
            return "1C";
        } else if (Math.abs(carrierFrequencyHz - 1176450000.0F) < 1000000.0F) {
            return "Q".equals(signalType) ? "5Q" : "5I";
        } else if (Math.abs(carrierFrequencyHz - 0.0F) < 1000000.0F) {
            frequency = 1575420000.0F;
            return "1C";
        } else {
            return "null";
        }
    }

    public String resolveGlonassCode(float carrierFrequencyHz, String signalType, int satelliteId) {
        // Truncating to whole MHz accepts carriers from 1598 MHz up to just under 1606 MHz.
        int carrierMhz = (int) (carrierFrequencyHz / 1000000.0D);
        if (1598 <= carrierMhz && carrierMhz <= 1605) {
            if (satelliteId <= 24) {
                // Ids 1 to 24 index prnOffsets at id - 1, so id 1 gives 1602000000 + 562500 * 1 =
                // 1602562500 Hz. The constructor then replaces this with the reported carrier,
                // which is at least 1 MHz on this branch.
                frequency = 1602000000.0F + 562500.0F * (float) prnOffsets[satelliteId - 1];
            } else {
                frequency = 0.0F;
            }
            return "1C";
        } else if (Math.abs(carrierFrequencyHz - 0.0F) < 1000000.0F) {
            frequency = 1575420000.0F;
            return "1C";
        } else {
            return "null";
        }
    }

    public String resolveGalileoCode(float carrierFrequencyHz, String signalType, int satelliteId) {
        if (Math.abs(carrierFrequencyHz - 1575420000.0F) < 1000000.0F) {
            // Only signal type "A" gives 1A on this band; every other type gives 1C.
            return "A".equals(signalType) ? "1A" : "1C";
        } else if (Math.abs(carrierFrequencyHz - 1207140000.0F) < 1000000.0F) {
            return "7X";
        } else if (Math.abs(carrierFrequencyHz - 1176450000.0F) < 1000000.0F) {
            return "Q".equals(signalType) ? "5Q" : "5I";
        } else if (Math.abs(carrierFrequencyHz - 0.0F) < 1000000.0F) {
            frequency = 1575420000.0F;
            return "1C";
        } else {
            return "null";
        }
    }

    public String resolveQzssCode(float carrierFrequencyHz, String signalType, int satelliteId) {
        if (Math.abs(carrierFrequencyHz - 1575420000.0F) < 1000000.0F) {
            return "1C";
        } else if (Math.abs(carrierFrequencyHz - 1176450000.0F) < 1000000.0F) {
            return "Q".equals(signalType) ? "5Q" : "5I";
        } else if (Math.abs(carrierFrequencyHz - 0.0F) < 1000000.0F) {
            frequency = 1575420000.0F;
            return "1C";
        } else {
            return "null";
        }
    }

    public String resolveSbasCode(float carrierFrequencyHz, String signalType, int satelliteId) {
        if (Math.abs(carrierFrequencyHz - 1575420000.0F) < 1000000.0F) {
            return "1C";
        } else if (Math.abs(carrierFrequencyHz - 0.0F) < 1000000.0F) {
            frequency = 1575420000.0F;
            return "1C";
        } else {
            return "null";
        }
    }

    /**
     * Unlike the other resolvers, the no-carrier default is 1561098000 Hz with code 2I.
     */
    public String resolveBeidouCode(float carrierFrequencyHz, String signalType, int satelliteId) {
        if (Math.abs(carrierFrequencyHz - 1575420000.0F) < 1000000.0F) {
            return "1D";
        } else if (Math.abs(carrierFrequencyHz - 1561098000.0F) < 1000000.0F) {
            return "2I";
        } else if (Math.abs(carrierFrequencyHz - 1176450000.0F) < 1000000.0F) {
            return "5D";
        } else if (Math.abs(carrierFrequencyHz - 0.0F) < 1000000.0F) {
            frequency = 1561098000.0F;
            return "2I";
        } else {
            return "null";
        }
    }

    /**
     * Only the 1176450000 Hz band is recognised, and that frequency is assumed when no carrier is
     * reported.
     */
    public String resolveIrnssCode(float carrierFrequencyHz, String signalType, int satelliteId) {
        if (Math.abs(carrierFrequencyHz - 1176450000.0F) < 1000000.0F) {
            return "5C";
        } else if (Math.abs(carrierFrequencyHz - 0.0F) < 1000000.0F) {
            frequency = 1176450000.0F;
            return "5C";
        } else {
            return "null";
        }
    }
}
