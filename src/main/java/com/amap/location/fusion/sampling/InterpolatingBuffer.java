/*
 * Resamples an irregular stream of six-value samples onto a grid spaced 40,000,000 timestamp units
 * apart, using linear interpolation. Each sample fills the before snapshot if it is earlier than
 * the next grid point, or the after snapshot otherwise. Once both snapshots are set, every grid
 * point up to the after timestamp is interpolated and reported, and the after snapshot becomes the
 * new before.
 */
package com.amap.location.fusion.sampling;

public class InterpolatingBuffer {
    private final Snapshot before;
    private final Snapshot after;
    private long nextBoundary = -1;

    /**
     * The same array is reused for every frame, so a listener must copy it to keep the values.
     */
    float result[] = new float[6];

    private final FrameListener listener;

    /**
     * 构造函数，初始化快照对。
     *
     * @param listener 结果监听器
     */
    public InterpolatingBuffer(FrameListener listener) {
        this.listener = listener;
        this.before = new Snapshot();
        this.after = new Snapshot();
    }

    /**
     * Picks the first grid point strictly after the timestamp: 100,000,000 gives 120,000,000, and
     * 80,000,000, already on the grid, also gives 120,000,000.
     */
    private void alignNextBoundary(long timestamp) {
        if (timestamp % 40000000L == 0) {
            this.nextBoundary = timestamp + 40000000L;
        } else {
            this.nextBoundary = (long) Math.ceil(timestamp / 40000000.0) * 40000000L;
        }
    }

    public void addSample(long timestamp, float[] values) {
        if (nextBoundary < 0) {
            alignNextBoundary(timestamp);

        }

        if (timestamp < nextBoundary) {
            before.set(timestamp, values);
        } else {
            after.set(timestamp, values);
        }

        // 前后快照间隔过大时，丢弃旧快照并重新对齐边界
        if (after.timestamp > 0 && before.timestamp > 0 && after.timestamp - before.timestamp > 200000000) {
            before.copyFrom(after);
            after.copyFrom(null);

            alignNextBoundary(timestamp);
        }

        // 仅当前后快照都存在时才进行插值计算
        if (after.timestamp > 0 && before.timestamp > 0) {
            final long segmentDuration = after.timestamp - before.timestamp;

            while (nextBoundary <= after.timestamp) {
                for (int i = 0; i < 6; i++) {
                    // With before at 100,000,000 and value 0, after at 140,000,000 and value 4,
                    // boundary 120,000,000 gives fraction 0.5 and value 2.
                    float fraction = (float) ((double) (nextBoundary - before.timestamp) / segmentDuration);
                    result[i] = before.values[i] + (after.values[i] - before.values[i]) * fraction;

                }
                if (listener != null) {
                    listener.onFrame(nextBoundary, result);
                }
                nextBoundary += 40000000L;
            }
            before.copyFrom(after);
            after.copyFrom(null);
        }
    }

    interface FrameListener {
        void onFrame(long timestamp, float[] values);
    }

    static class Snapshot {
        long timestamp;
        float[] values = new float[6];

        public void set(long timestamp, float[] values) {
            this.timestamp = timestamp;
            // Inputs longer than six values are not copied, but the timestamp is still updated.
            if (values.length <= this.values.length) {
                System.arraycopy(values, 0, this.values, 0, values.length);
            }
        }

        public void copyFrom(Snapshot other) {
            if (other != null) {
                this.set(other.timestamp, other.values);
            } else {
                // A zero timestamp marks the snapshot as empty for the checks in addSample.
                this.timestamp = 0;
            }
        }
    }


}
