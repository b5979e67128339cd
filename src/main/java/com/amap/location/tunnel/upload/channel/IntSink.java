package com.amap.location.tunnel.upload.channel;

import com.amap.location.g.config.ExtendedConfig;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.tunnel2.TunnelState;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The count channel: counts are summed per id over the config's window and stored as one row per
 * id in the count table, from where the upload controller sends them.
 */
public class IntSink extends TableSink<ExtendedConfig> {

    public void start(TunnelState state, ExtendedConfig config, AmapLooper looper) {
        // Type 1 is the count table, where each row is weighed as 16 bytes.
        start(state, config, 1, looper);
    }

    @Override
    long getLimit(ExtendedConfig config) {
        return config.getCountLimit();
    }

    @Override
    void store(TablePolicy policy, ArrayList<TablePolicy.Row> items) {
        // LinkedHashMap keeps ids in order of their first report.
        LinkedHashMap<Integer, TablePolicy.Row> sums = new LinkedHashMap<>();
        for (TablePolicy.Row row : items) {
            TablePolicy.Row sum = sums.get(row.type);
            if (sum == null) {
                // The first row of an id holds the sum and keeps its time, the earliest. Reports
                // 7, 7, 3, 7 store 7 with count 3 and 3 with count 1.
                sums.put(row.type, row);
            } else {
                sum.count++;
            }
        }
        policy.store(new ArrayList<>(sums.values()));
    }

    public void send(int eventId) {
        // Each count weighs 1, so the queue limit counts reports.
        queue.add(new TablePolicy.Row(eventId, null));
    }
}
