/*
 * Wires one channel for its subclasses. start builds a TablePolicy whose limits come from the
 * channel's config and tunnel state. It also builds a BatchQueue that holds reports in memory and
 * hands each flush to the subclass's store. Last, it builds an UploadController that sends from
 * that policy's table on the same looper. pause, resume, onStatusChanged and close all use the
 * uploader that start creates, so start must run first.
 */
package com.amap.location.tunnel.upload.channel;

import com.amap.location.g.config.ConfigBase;
import com.amap.location.g.upload.BatchQueue;
import com.amap.location.g.upload.UploadController;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.tunnel2.TunnelState;

import java.util.ArrayList;

/**
 * What the tunnel's channels share: reports wait in memory for the config's window or limit, then
 * go to the channel's table, from where the upload controller sends them.
 */
abstract class TableSink<C extends ConfigBase> {
    /**
     * Filled by the subclasses' send methods; null until start.
     */
    BatchQueue<TablePolicy.Row> queue;
    private UploadController uploader;

    /** The config's limit of one flush and of one request. */
    abstract long getLimit(C config);

    /** Writes what the queue flushed to the table. */
    abstract void store(TablePolicy policy, ArrayList<TablePolicy.Row> items);

    protected void start(final TunnelState state, final C config, int type, AmapLooper looper) {
        // Each override reads the config, or the tunnel state, on every call rather than once at
        // start.
        final TablePolicy policy = new TablePolicy(type) {
            @Override
            protected boolean isAllowed(int networkType) {
                return config.isAllowed(networkType);
            }

            @Override
            protected long getRequestBytes(int networkType) {
                return getLimit(config);
            }

            @Override
            protected long getGapMillis() {
                return config.getMinInterval();
            }

            @Override
            protected long getTimeoutMillis() {
                return config.getTimeoutMillis();
            }

            @Override
            protected long getStoreBytes() {
                // The table's size limit follows the tunnel status at the time of each store.
                return config.getSizeFor(state.getStatus());
            }

            @Override
            protected long getMaxAge() {
                return config.getMaxAge();
            }
        };
        queue = new BatchQueue<>();
        queue.start(new BatchQueue.BatchListener<TablePolicy.Row>() {
            public void onStart() {
            }

            public void onStop() {
            }

            public long getLimit() {
                return TableSink.this.getLimit(config);
            }

            public long getDelay() {
                return config.getWindowMillis();
            }

            public boolean shouldFlush(long weight) {
                // The weight is ignored: whether a flush goes ahead depends only on the config's
                // switch.
                return config.isEnabled();
            }

            public void flushItems(ArrayList<TablePolicy.Row> items) {
                store(policy, items);
            }
        }, looper);
        uploader = new UploadController();
        uploader.start(policy, looper);
        // Resumed right away, so the channel uploads from start without a separate resume call.
        uploader.resume();
    }

    public void pause() {
        uploader.pause();
    }

    public void resume() {
        uploader.resume();
    }

    public void onStatusChanged(int status) {
        if (status != 0) {
            // A non-zero status asks for an upload at once; status 0 schedules nothing.
            uploader.scheduleUploadDelayed(0);
        }
    }

    public void close() {
        queue.stop();
        uploader.stop();
    }
}
