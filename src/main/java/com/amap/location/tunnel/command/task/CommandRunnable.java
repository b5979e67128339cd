package com.amap.location.tunnel.command.task;

import com.amap.location.g.upload.UploadResult;
import com.amap.location.support.log.ALLog;
import com.amap.location.tunnel.command.TunnelCommand;
import com.amap.location.tunnel.upload.channel.TablePolicy;
import com.amap.location.tunnel2.TunnelState;

/**
 * Uploads everything stored for the command's tunnel type at once, batch after batch, whatever
 * the channel's own upload switches say. Stops at the first batch that is not accepted; its rows
 * stay for the next try.
 */
public class CommandRunnable implements Runnable {
    private final TunnelState state;
    private final TunnelCommand command;

    public CommandRunnable(TunnelState state, TunnelCommand command) {
        this.state = state;
        this.command = command;
    }

    @Override
    public void run() {
        TablePolicy policy = new TablePolicy(command.getTunnelType());
        try {
            // The status is read again each round, so setting it to 0 stops the loop after the
            // current batch.
            while (state.getStatus() != 0) {
                // The status is passed where a network type is expected. The base policy gives
                // 100_000 bytes whatever it is.
                Object batch = policy.takeBatch(policy.getMaxBytes(state.getStatus()));
                // Rows of a batch that was not accepted are not deleted, so the next run sends
                // them again.
                if (batch == null || policy.upload(batch).code != UploadResult.OK.code) {
                    return;
                }
                // Rows are deleted only after the server accepted them.
                policy.markUploaded(batch);
            }
        } catch (Throwable e) {
            ALLog.e("UpTunnel", e);
        }
    }
}
