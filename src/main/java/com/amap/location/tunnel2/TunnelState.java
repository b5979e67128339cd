package com.amap.location.tunnel2;

import com.amap.location.support.AmapContext;
import com.amap.location.tunnel.upload.channel.TablePolicy;
import com.amap.location.uptunnel.db.DbProvider;

/**
 * What the sinks share on the tunnel looper: the link status and the size of each tunnel type's
 * table.
 */
public class TunnelState {

    /**
     * The coarse network type: 0 no network (link down), 1 mobile, 2 Wi-Fi.
     */
    public int getStatus() {
        return AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
    }

    /**
     * Rows stored for a tunnel type (1 count, 2 event, 3 key log, 4 log, 5 data block); -1 for
     * an unknown type.
     */
    public long getCount(int type) {
        DbProvider db = DbProvider.getInstance();
        String table = TablePolicy.tableOf(type);
        // -1 also when DbProvider has no instance yet, so -1 alone can't tell a missing database
        // from an unknown type.
        return db == null || table == null ? -1 : db.getTotalCount(table);
    }
}
