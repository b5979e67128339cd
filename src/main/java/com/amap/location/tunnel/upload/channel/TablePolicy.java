package com.amap.location.tunnel.upload.channel;

import com.amap.location.g.upload.BatchQueue;
import com.amap.location.g.upload.UploadController;
import com.amap.location.g.upload.UploadResult;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.uptunnel.db.DbProvider;
import com.amap.location.uptunnel.flatbuf.CountRecordBuilder;
import com.amap.location.uptunnel.flatbuf.DataBlockBuilder;
import com.amap.location.uptunnel.flatbuf.LogBatchBuilder;
import com.amap.location.uptunnel.net.UpNetHelper;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The upload policy of one tunnel type: rows wait in that type's table of DbProvider, a batch is
 * the oldest rows up to the size limit as one LogBatch flatbuffer (counts as CountRecords in the
 * header, the other types as DataBlocks in the payload, the tunnel type as the flag), and the rows
 * are deleted once the server accepted the batch. The config getters are overridden by the sinks;
 * the defaults serve the command path, which uploads whatever the switches say.
 */
public class TablePolicy implements UploadController.UploadPolicy {

    /** The path is UrlUtil.AMAP_PATH_DATAPIPELINE_UPLOADDATA; the host is a placeholder (see README). */
    private static final String URL = "https://uptunnel.example/dataPipeline/uploadData";

    /**
     * Indexed by tunnel type. 0 and any type past the end have no table (null).
     */
    private static final String[] TABLES = {null, "count", "event", "key_log", "log", "data_block"};

    private final int type;
    private final String table;
    /** Rows of the count table have no size column; each is weighed as its three numbers. */
    private final String size;

    public TablePolicy(int type) {
        this.type = type;
        this.table = tableOf(type);
        // For counts the literal 16 stands in SQL where the size column would: sum(16) adds 16 per
        // row.
        this.size = type == 1 ? "16" : "size";
    }

    public static String tableOf(int type) {
        return type > 0 && type < TABLES.length ? TABLES[type] : null;
    }

    protected boolean isAllowed(int networkType) {
        return true;
    }

    /** Bytes of rows in one upload. */
    protected long getRequestBytes(int networkType) {
        // Defaults for the command path. The sinks override them from their config.
        return 100_000;
    }

    /** Least time between two uploads that are smaller than a full request. */
    protected long getGapMillis() {
        return 0;
    }

    protected long getTimeoutMillis() {
        return 30_000;
    }

    /** Bytes kept in the table at most, 0 for no limit. */
    protected long getStoreBytes() {
        return 0;
    }

    /** Age of the oldest row kept, 0 for no limit. */
    protected long getMaxAge() {
        return 0;
    }

    /** Writes the rows, then drops what is past the age and size limits, oldest first. */
    void store(List<Row> rows) {
        // Without a database the rows are dropped.
        DbProvider db = DbProvider.getInstance();
        if (db == null) {
            return;
        }
        for (Row row : rows) {
            AmapContentValues values = new AmapContentValues();
            values.put("type", row.type);
            values.put("time", row.time);
            // A count row keeps its count in value and has no size.
            if (row.data == null) {
                values.put("value", row.count);
            } else {
                values.put("value", row.data);
                values.put("size", row.data.length);
            }
            db.insert(table, values);
        }
        if (getMaxAge() > 0) {
            // With maxAge 86_400_000, rows older than a day go.
            db.delete(table, "time < ?", new String[]{String.valueOf(System.currentTimeMillis() - getMaxAge())});
        }
        // Bytes over the limit: 250_000 stored against a limit of 200_000 gives 50_000 to drop.
        long over = getStoreBytes() > 0 ? getQueueBytes() - getStoreBytes() : 0;
        IAmapCursor c = over > 0 ? db.rawQuery(table, "select ID, " + size + " from " + table + " order by ID", null) : null;
        if (c == null) {
            return;
        }
        try {
            // Oldest rows are weighed until the excess is covered, then everything up to that row
            // goes in one delete. With over 50_000 and rows of 30_000 and 30_000, both go.
            for (boolean more = c.moveToFirst(); more && over > 0; more = c.moveToNext()) {
                over -= c.getLong(1);
                if (over <= 0) {
                    db.delete(table, "ID <= ?", new String[]{String.valueOf(c.getLong(0))});
                }
            }
        } finally {
            c.close();
        }
    }

    @Override
    public long getQueueBytes() {
        DbProvider db = DbProvider.getInstance();
        IAmapCursor c = db == null ? null : db.rawQuery(table, "select sum(" + size + ") from " + table, null);
        if (c == null) {
            return 0;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    @Override
    public Object takeBatch(long maxBytes) {
        DbProvider db = DbProvider.getInstance();
        IAmapCursor c = db == null ? null
                : db.rawQuery(table, "select ID, type, value, time, " + size + " from " + table + " order by ID", null);
        if (c == null) {
            return null;
        }
        FlatBufferBuilder builder = new FlatBufferBuilder();
        // Sized for every row. Only the first n slots are used.
        int[] records = new int[c.getCount()];
        int n = 0;
        long bytes = 0;
        long lastId = 0;
        try {
            // The first row is always taken, even past maxBytes, so one large row cannot block the
            // table. After it, rows stop before the one that would pass the limit. maxBytes
            // 100_000 with rows of 60_000, 30_000 and 20_000 takes the first two.
            for (boolean more = c.moveToFirst(); more && (n == 0 || bytes + c.getLong(4) <= maxBytes); more = c.moveToNext()) {
                bytes += c.getLong(4);
                // The rows taken are a prefix in ID order, so "ID <= lastId" in markUploaded
                // deletes exactly them.
                lastId = c.getLong(0);
                // The records and vectors are built before startBatch, since a flatbuffer table
                // cannot be started while a child is still being built.
                records[n++] = type == 1
                        ? CountRecordBuilder.createRecord(builder, c.getInt(1), c.getInt(2), c.getLong(3))
                        : DataBlockBuilder.createRecord(builder, c.getInt(1),
                        DataBlockBuilder.createValueVector(builder, c.getBlob(2)), c.getLong(3));
            }
        } finally {
            c.close();
        }
        if (n == 0) {
            return null;
        }
        // Copied to length n because the vector is built from the whole array.
        int[] taken = new int[n];
        System.arraycopy(records, 0, taken, 0, n);
        int vector = type == 1 ? LogBatchBuilder.createIdsVector(builder, taken) : LogBatchBuilder.createItemsVector(builder, taken);
        LogBatchBuilder.startBatch(builder);
        if (type == 1) {
            LogBatchBuilder.addHeader(builder, vector);
        } else {
            LogBatchBuilder.addPayload(builder, vector);
        }
        // The flag carries the tunnel type, so counts and other data can be told apart.
        LogBatchBuilder.addFlag(builder, (byte) type);
        LogBatchBuilder.finish(builder, LogBatchBuilder.endBatch(builder));
        return new Batch(builder.sizedByteArray(), lastId);
    }

    @Override
    public UploadResult upload(Object payload) {
        // The timeout is cast to int for the request.
        return UpNetHelper.upload(URL, ((Batch) payload).bytes, (int) getTimeoutMillis());
    }

    /**
     * Called once the server accepted the batch: its rows are done with.
     */
    @Override
    public void markUploaded(Object payload) {
        DbProvider db = DbProvider.getInstance();
        if (db != null) {
            db.delete(table, "ID <= ?", new String[]{String.valueOf(((Batch) payload).lastId)});
        }
    }

    @Override
    public boolean canUpload(int networkType) {
        return isAllowed(networkType);
    }

    @Override
    public long getMaxBytes(int networkType) {
        return getRequestBytes(networkType);
    }

    @Override
    public long getMaxTimeMillis(int networkType) {
        return getRequestBytes(networkType);
    }

    @Override
    public long getRetryDelayMillis() {
        return getGapMillis();
    }

    @Override
    public int getAckTimeout() {
        // Twice the request timeout: 30_000 gives 60_000.
        return (int) getTimeoutMillis() * 2;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean shouldSkipUpload() {
        return false;
    }

    @Override
    public boolean requiresScreenOn() {
        return false;
    }

    /** The rows of a batch that was not sent stay in the table, so nothing is put back. */
    @Override
    public void rollback() {
    }

    @Override
    public void recordUpload(int networkType, Object payload) {
    }

    @Override
    public int getMaxRetries() {
        // No retries: rows that failed stay in the table for a later upload.
        return 0;
    }

    @Override
    public long getIntervalMillis() {
        return 0;
    }

    @Override
    public void setNetworkState(int state) {
    }

    @Override
    public Executor getExecutor() {
        return null;
    }

    /** One report on its way to the table: a count (data null) or a payload. */
    public static class Row implements BatchQueue.Batchable {
        final int type;
        final byte[] data;
        /**
         * The time of the report itself, not of its storing.
         */
        final long time = System.currentTimeMillis();
        int count = 1;

        Row(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public long getWeight() {
            // The queue limit is compared against the sum of these weights.
            return data == null ? 1 : data.length;
        }
    }

    private static class Batch {
        final byte[] bytes;
        final long lastId;

        Batch(byte[] bytes, long lastId) {
            this.bytes = bytes;
            this.lastId = lastId;
        }
    }
}
