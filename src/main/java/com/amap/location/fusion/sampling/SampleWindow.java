/*
 * Turns irregular six-value samples into one average per 40,000,000-unit window, treating the
 * signal as linear between consecutive samples. addSample appends pooled Sample objects, resets on
 * gaps over 200,000,000 and caps the history near 500 entries. Whenever the newest sample passes
 * windowEnd, it calls emitWindow for [windowEnd − 40,000,000, windowEnd] and advances one window.
 * emitWindow integrates each segment's overlap with the window, reports the time-weighted mean and
 * trims samples no longer needed.
 */
package com.amap.location.fusion.sampling;

import java.util.LinkedList;
import java.util.Queue;

public class SampleWindow {

    private LinkedList<Sample> samples = new LinkedList<Sample>();
    SamplePool pool = new SamplePool();
    private long windowEnd = -1;

    /**
     * The same array is reused for every window, so the listener gets this array each time.
     */
    float accumulator[] = new float[6];

    private OutputListener listener;

    public SampleWindow(OutputListener listener) {
        this.listener = listener;
    }

    // Averages the linearly interpolated samples over [windowStart, windowEnd]
    private void emitWindow(long windowStart, long windowEnd) {
        long totalWeight = 0;
        for (int i = 0; i < 6; i++) {
            accumulator[i] = 0.0f;
        }
        int index = 1;
        int end = -1;
        while (index < samples.size()) {
            Sample prev = samples.get(index - 1);
            Sample curr = samples.get(index);
            long deltaT = curr.timestamp - prev.timestamp;
            if (deltaT > 0 && curr.timestamp > windowStart && prev.timestamp < windowEnd) {
                long segStart = Math.max(prev.timestamp, windowStart);
                long segEnd = Math.min(curr.timestamp, windowEnd);
                long duration = segEnd - segStart;
                totalWeight += duration;

                for (int i = 0; i < 6; i++) {
                    float deltaV = curr.values[i] - prev.values[i];
                    float slope = deltaV / deltaT;
                    // A linear segment's midpoint value times its length is the exact integral
                    // over the clipped part. For prev (0, 0) and curr (40,000,000, 4) in window
                    // [0, 40,000,000], the area is 2 × 40,000,000, and dividing by totalWeight
                    // gives a mean of 2.
                    double midTime = segStart + duration * 0.5 - prev.timestamp;
                    double valueAtMid = prev.values[i] + slope * midTime;
                    double weightedArea = valueAtMid * duration;
                    accumulator[i] += weightedArea;
                }
                end = index;

            }
            index++;
        }

        // A window with no overlapping segment emits nothing, but addSample still advances to the
        // next window.
        if (listener != null && totalWeight != 0) {
            for (int i = 0; i < 6; i++) {
                accumulator[i] /= totalWeight;
            }
            listener.onWindowReady(windowEnd, accumulator);
        }

        // Removes the first end − 1 samples, so the list starts at the earlier sample of the last
        // overlapping segment, which may reach into the next window. Nothing is removed when
        // nothing overlapped (end = −1) or when end is 1.
        for (int i = 0; i < end - 1; i++) {
            if (samples.size() > 0) {
                pool.recycle(samples.removeFirst());
            }
        }
    }


    private void alignWindowEnd(long timestamp) {
        if (timestamp % 40000000L == 0) {
            this.windowEnd = timestamp + 40000000L;
        } else {
            this.windowEnd = (long) Math.ceil(timestamp / 40000000.0) * 40000000L;
        }
    }


    public void reset() {
        samples.clear();
        windowEnd = -1;
    }

    public void addSample(long timestamp, float[] values) {
        if (samples.size() > 0 && timestamp - samples.getLast().timestamp > 200000000L) {
            // Cleared samples are not returned to the pool, and the next sample restarts grid
            // alignment.
            reset();
        }

        if (samples.size() > 500) {
            samples.removeFirst();
            // If the new oldest sample lies past windowEnd, the grid is realigned to it.
            if (samples.getFirst().timestamp > windowEnd) {
                alignWindowEnd(samples.getFirst().timestamp);
            }
        }

        Sample sample = pool.obtain();
        sample.set(timestamp, values);
        samples.add(sample);

        if (windowEnd < 0) {
            alignWindowEnd(timestamp);
        }

        // Emit windows as long as the last received sample is beyond the window end
        while (samples.size() >= 2 && samples.getLast().timestamp > windowEnd) {
            long start = windowEnd - 40000000L;
            long end = windowEnd;
            emitWindow(start, end);
            windowEnd += 40000000L;
        }
    }

    interface OutputListener {
        void onWindowReady(long timestamp, float[] average);
    }

    static class Sample {
        long timestamp;
        float[] values = new float[6];

        public void set(long timestamp, float[] values) {
            this.timestamp = timestamp;
            if (values.length <= this.values.length) {
                System.arraycopy(values, 0, this.values, 0, values.length);
            }
        }
    }

    static class SamplePool {
        /**
         * Starts with ten preallocated samples and keeps at most ten; obtain allocates a new one
         * when the pool is empty, and recycle drops any beyond ten.
         */
        private Queue<Sample> pool = new LinkedList<Sample>();

        public SamplePool() {
            float[] dummyValues = new float[6];
            for (int i = 0; i < 10; i++) {
                Sample s = new Sample();
                s.set(0L, dummyValues);
                recycle(s);
            }
        }

        public Sample obtain() {
            Sample sample = pool.poll();
            if (sample == null) {
                sample = new Sample();
            }
            return sample;
        }

        public void recycle(Sample sample) {
            if (sample != null && pool.size() < 10) {
                pool.offer(sample);
            }
        }
    }

}
