package com.amap.location.tunnel.upload.channel;

import com.amap.location.g.config.AltConfig;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.tunnel2.TunnelState;

import java.util.ArrayList;

/**
 * One byte channel of the tunnel: reports wait in memory for the config's window or batch size,
 * then go to the channel's table, from where the upload controller sends them.
 */
public class ByteSink extends TableSink<AltConfig> {

    @Override
    public void start(TunnelState state, AltConfig config, int type, AmapLooper looper) {
        // Overridden to make start public outside the package.
        super.start(state, config, type, looper);
    }

    @Override
    long getLimit(AltConfig config) {
        // The batch size is both the flush limit of the queue and the bytes of one request.
        return config.getBatchSize();
    }

    @Override
    void store(TablePolicy policy, ArrayList<TablePolicy.Row> items) {
        policy.store(items);
    }

    public void send(int eventId, byte[] data) {
        // data must not be null: a null payload is taken as a count row.
        queue.add(new TablePolicy.Row(eventId, data));
    }

    public void flush() {
        queue.flush();
    }
}
