/*
 * Fans GNSS measurement batches out from the SignalEngine to registered listeners, each listener
 * getting them through a GnssMeasurementWrapper on its own looper. The engine callback is
 * registered only while at least one listener exists, and onListenChanged switches it on and off.
 * Incoming batches are throttled by a cloud-configured minimum interval. The last accepted batch
 * is kept so getRecentValues can serve it to pollers for five seconds.
 */
package com.amap.location.signal.gnss.measurement;

import com.amap.location.signal.engine.SignalEngine;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;

import java.util.List;

public class GnssMeasurementDispatcher extends Dispatcher implements AmapGnssMeasurementListener {

    /**
     * Minimum gap between forwarded batches. It is refreshed from the cloud setting at each
     * registration, and zero or a negative value turns throttling off.
     */
    private long minIntervalMs = 500;

    private long lastTimestamp;
    /**
     * Slot 0 holds the measurement list and slot 1 the clock of the last accepted batch.
     */
    private Object[] lastValues = new Object[2];

    public ListenerWrapper<AmapGnssMeasurementListener> createWrapper(AmapGnssMeasurementListener listener, AmapLooper looper) {
        return new GnssMeasurementWrapper(listener, looper);
    }

    @Override
    public void onListenChanged() {
        if (getSize() > 0 && !mHasStart) {
            // Read before registering so the first batch already uses the configured interval.
            minIntervalMs = AmapCloudManager.getInstance().getCloud("maxrgminter", 500);
            // If registration fails, mHasStart stays false, so the next listener change tries
            // again.
            mHasStart = SignalEngine.getInstance().registerGnssMeasurementsCallback(this, AmapContext.getWorkLooper());
        } else if (getSize() == 0 && mHasStart) {
            mHasStart = false;
            SignalEngine.getInstance().unregisterGnssMeasurementsCallback(this);
        }
    }

    @Override
    public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> list, AmapGnssClock gnssClock) {
        long currentTs = AmapContext.getPlatformStatus().getElapsedRealtime();
        // With 500 ms, a batch at 1300 after one accepted at 1000 is dropped and one at 1600
        // passes. A lastTimestamp of 0 lets the first batch through.
        if (minIntervalMs > 0 && lastTimestamp > 0 && currentTs - lastTimestamp < minIntervalMs) {
            return;
        }
        lastValues[0] = list;
        lastValues[1] = gnssClock;
        lastTimestamp = currentTs;

        // A fresh array goes to listeners, so later writes into lastValues do not touch what is
        // already queued.
        Object[] objects = new Object[2];
        objects[0] = list;
        objects[1] = gnssClock;

        callback(1, objects);

    }

    @Override
    public void onStatusChanged(int status) {
        callback(2, status, 0, null);
    }

    // 5s内有值返回
    public Object[] getRecentValues() {
        // Before any batch, lastTimestamp is 0. The array returned is the field itself, and the
        // next accepted batch overwrites its slots.
        if (AmapContext.getPlatformStatus().getElapsedRealtime() - lastTimestamp > 5 * 1000) {
            return null;
        } else {
            return lastValues;
        }
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
        return createWrapper((AmapGnssMeasurementListener) listener, looper);
    }
}
