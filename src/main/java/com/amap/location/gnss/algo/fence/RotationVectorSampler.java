/*
 * Collects short bursts of game rotation vector samples on its own handler thread. start creates
 * the thread only when GnssAlgoConfig.modelMode is 1 and the sensor exists. started becomes true
 * once the looper is ready, and until then the other public methods do nothing. Each startSampling
 * registers the listener and clears the buffer if no burst is running, then reschedules an
 * automatic stop two seconds later, so repeated calls extend a burst. drainSamples hands over and
 * empties the buffer.
 */
package com.amap.location.gnss.algo.fence;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RotationVectorSampler {

    private boolean started = false;
    private boolean sampling = false;
    /**
     * Cap on buffered samples; later samples are dropped until a drain or a new burst empties the
     * buffer.
     */
    private final int maxSamples = 100;

    private int samplingPeriod = 200 * 1000;
    private List<TimedFloatSample> samples = new ArrayList<>();
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private AmapHandlerThread handlerThread;
    private AmapHandler handler;

    private AmapSensorEventListener sensorListener = new AmapSensorEventListener() {

        @Override
        public void onAccuracyChanged(int sensorType, int accuracy) {

        }

        @Override
        public void onSensorChanged(int sensorType, int accuracy, long timestamp, float[] vector) {

            // 15: game rotation vector sensor
            if (sensorType != 15) {
                return;
            }

            // Samples with fewer than four components are ignored.
            if (vector.length < 4) {
                return;
            }

            lock.readLock().lock();
            try {
                TimedFloatSample sample = new TimedFloatSample(timestamp, vector);
                if (samples.size() < maxSamples) {
                    samples.add(sample);
                }
            } finally {
                lock.readLock().unlock();
            }
        }
    };

    public void start() {
        if (GnssAlgoConfig.modelMode != 1) {
            return;
        }

        // Without the sensor a block-data report is sent and no thread is created, so started
        // stays false.
        if (AmapContext.getSignalManager().getSensor().getDefaultSensor(15) == null) {
            UpTunnel.reportBlockData(100225, "no grv".getBytes());
            return;
        }

        ALLog.i("gnssalgo", "\u6a21\u578b\u52a0\u8f7d\u7c7b\u578b:" + GnssAlgoConfig.modelMode);

        // handler and started are set asynchronously in the looper callback, not before start
        // returns.
        if (handlerThread == null || handler == null) {
            handlerThread = AmapContext.getHandlerThreadManager()
                    .createHandlerThread("GameRotationVectorSensor", 10,
                            new OnLooperPrepared() {
                                @Override
                                public void onAmapLooperPrepared(AmapLooper looper) {
                                    handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
                                    started = true;
                                }
                            });
            handlerThread.start();
        }
    }

    public void startSampling() {

        if (!started) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Registration and clearing happen only when no burst is running, so an ongoing
                // burst keeps the samples it has gathered.
                if (!sampling) {
                    AmapContext.getSignalManager().getSensor().registerListener(sensorListener, 15,
                            samplingPeriod, 0, handler);
                    lock.writeLock().lock();
                    try {
                        samples.clear();
                    } finally {
                        lock.writeLock().unlock();
                    }
                    ALLog.i("gnssalgo", "GameRotationVector start");
                }
                // Removing before reposting keeps at most one pending stop, set 2000 ms after the
                // latest startSampling.
                handler.removeCallbacks(stopTask);
                handler.postDelayed(stopTask, 2 * 1000);
                sampling = true;
            }
        });
    }

    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopSampling();
        }
    };

    public void stopSampling() {

        if (!started) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sampling) {
                    AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener);
                    ALLog.i("gnssalgo", "GameRotationVector stop");
                }
                // Runs on the handler thread, like the start task, so the sampling flag is only
                // changed on that thread outside release.
                sampling = false;
            }
        });

    }

    /**
     * Copies and clears under the write lock, so the caller owns the returned list and each sample
     * is handed out once; returns an empty list before start has finished.
     */
    public List<TimedFloatSample> drainSamples() {
        List<TimedFloatSample> copy = new ArrayList<>();

        if (!started) {
            return copy;
        }

        lock.writeLock().lock();
        try {
            copy.addAll(samples);
            samples.clear();
        } finally {
            lock.writeLock().unlock();
        }

        return copy;
    }

    public void release() {
        try {
            if (handlerThread != null) {
                AmapHandler temp = handler;

                if (temp != null) {
                    // Dropping all pending tasks also discards the queued stopTask, so the
                    // listener is unregistered here directly before the thread quits.
                    temp.removeCallbacksAndMessages(null);
                    if (sampling) {
                        AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener);
                        sampling = false;
                    }
                    handlerThread.quitThread();
                }
            }
        } catch (Exception e) {
            ALLog.e("gnssalgo", e);
        }
    }
}
