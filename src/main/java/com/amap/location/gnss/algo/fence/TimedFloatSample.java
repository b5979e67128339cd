/*
 * Keeps a copy of the samples with the timestamp scaled by 1e-6 and truncated, so 2 500 000
 * becomes 2.
 */
package com.amap.location.gnss.algo.fence;

public class TimedFloatSample {
    public long timestampSeconds;
    public float[] values;

    public TimedFloatSample(long timestamp, float[] samples) {
        this.timestampSeconds = (long)((double)timestamp * 1.0E-6D);
        this.values = samples.clone();
    }
}
