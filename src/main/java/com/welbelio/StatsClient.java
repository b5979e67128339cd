package com.welbelio;

import android.content.Context;

import com.amap.location.support.uptunnel.UpTunnel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The statistics client of one SdkConfig: keeps the client layer's log entries in a LimitedBuffer; once it is full,
 * the batch (LogBatchProcessor, in a ReportPayload) goes to the library's up-tunnel log channel.
 */
public final class StatsClient {
    /** The up-tunnel log type of the client layer's batches. */
    static final int LOG_TYPE = 110200;
    /**
     * Guarded by the class lock of getInstance. Entries are only added, so each distinct config
     * keeps its client.
     */
    private static final List<StatsClient> clients = new ArrayList<StatsClient>();
    private final SdkConfig config;
    private final LimitedBuffer buffer = new LimitedBuffer();
    private volatile Context context;
    private volatile boolean exceptionOn;

    private StatsClient(SdkConfig config) {
        this.config = config;
    }

    /** One client for each config (SdkConfig.equals). */
    public static synchronized StatsClient getInstance(SdkConfig config) {
        for (StatsClient client : clients) {
            if (client.config.equals(config)) {
                return client;
            }
        }
        StatsClient client = new StatsClient(config);
        clients.add(client);
        return client;
    }

    /** Saves the config on the pool and takes the context the batches are reported with. */
    public void init(Context context) {
        // The application context is kept instead of the caller's, so a long-lived client does not
        // hold an activity.
        this.context = context.getApplicationContext();
        ThreadPool.getInstance().submit(new SaveConfigTask(new ErrorReporter2(context), config, true));
    }

    /** The log switches; an error entry is kept only while the exception switch is on. */
    public void setConfig(boolean exception, boolean gnss, boolean wifi, boolean imu, Object extra) {
        exceptionOn = exception;
    }

    public void report(LogEntry entry) {
        // Error entries are dropped before they reach the buffer while the exception switch is
        // off.
        if (entry.isError() && !exceptionOn) {
            return;
        }
        synchronized (buffer) {
            // A full buffer is flushed only after init has set the context; the new entry is added
            // after the flush, so it starts the next batch.
            if (buffer.isFull(entry.getContent()) && context != null) {
                LogBatchProcessor batch = new LogBatchProcessor(null);
                for (LogEntry item : buffer.getItems()) {
                    batch.onData(EncodingUtil.toBytes(item.getContent()));
                }
                try {
                    String details = "[" + new String(batch.process(), StandardCharsets.UTF_8) + "]";
                    byte[] payload = new ReportPayload(context, config, details).buildPayload();
                    UpTunnel.reportLog(LOG_TYPE, "{" + new String(payload, StandardCharsets.UTF_8) + "}");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The buffer is cleared even when the report threw, so a failed batch is not sent
                // again.
                buffer.clear();
            }
            buffer.add(entry);
        }
    }
}
