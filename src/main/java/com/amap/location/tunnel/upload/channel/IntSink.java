package com.amap.location.tunnel.upload.channel;

import com.amap.location.g.config.ExtendedConfig;
import com.amap.location.g.upload.BatchQueue;
import com.amap.location.g.upload.UploadController;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.tunnel2.TunnelState;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The count channel: counts are summed per id over the config's window and stored as one row per
 * id in the count table, from where the upload controller sends them.
 */
public class IntSink {
    private BatchQueue<TablePolicy.Row> queue;
    private UploadController uploader;

    public void start(final TunnelState state, final ExtendedConfig config, AmapLooper looper) {
        final TablePolicy policy = new TablePolicy(1) {
            @Override
            protected boolean isAllowed(int networkType) {
                return config.isAllowed(networkType);
            }

            @Override
            protected long getRequestBytes(int networkType) {
                return config.getCountLimit();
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
                return config.getCountLimit();
            }

            public long getDelay() {
                return config.getWindowMillis();
            }

            public boolean shouldFlush(long weight) {
                return config.isEnabled();
            }

            public void flushItems(ArrayList<TablePolicy.Row> items) {
                LinkedHashMap<Integer, TablePolicy.Row> sums = new LinkedHashMap<>();
                for (TablePolicy.Row row : items) {
                    TablePolicy.Row sum = sums.get(row.type);
                    if (sum == null) {
                        sums.put(row.type, row);
                    } else {
                        sum.count++;
                    }
                }
                policy.store(new ArrayList<>(sums.values()));
            }
        }, looper);
        uploader = new UploadController();
        uploader.start(policy, looper);
        uploader.resume();
    }

    public void send(int eventId) {
        queue.add(new TablePolicy.Row(eventId, null));
    }

    public void pause() {
        uploader.pause();
    }

    public void resume() {
        uploader.resume();
    }

    public void onStatusChanged(int status) {
        if (status != 0) {
            uploader.scheduleUploadDelayed(0);
        }
    }

    public void close() {
        queue.stop();
        uploader.stop();
    }
}
