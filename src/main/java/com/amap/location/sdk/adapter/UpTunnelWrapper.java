/*
 * Forwards every IUpTunnel call to the UpTunnelRouter singleton. After forwarding, each of the
 * four reportEvent forms also writes an "upwrap" log line of the form eventId@payload. Counts,
 * block data, logs, commands and size queries are forwarded without logging.
 */
package com.amap.location.sdk.adapter;

import com.amap.location.sdk.uptunnel.UpTunnelRouter;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.IUpTunnel;

import org.json.JSONObject;

public class UpTunnelWrapper implements IUpTunnel {

    private final IUpTunnel delegate;

    public UpTunnelWrapper() {
        this.delegate = UpTunnelRouter.getInstance();
    }

    /**
     * Decodes the bytes with the platform default charset, and null or empty data gives "null".
     * For example, eventId 7 with the bytes of "ab" gives "7@ab", and any exception while building
     * gives "7@null".
     */
    private String describeEvent(int eventId, byte[] data) {
        try {
            String str = "null";
            if (data != null && data.length > 0) {
                str = new String(data);
            }
            return eventId + "@" + str;
        } catch (Exception e) {
            return eventId + "@null";
        }
    }

    @Override
    public void addCount(int eventId) {
        delegate.addCount(eventId);
    }

    @Override
    public void reportEvent(int eventId, byte[] data) {
        delegate.reportEvent(eventId, data);
        ALLog.s("upwrap", describeEvent(eventId, data));
    }

    /**
     * The router treats this third argument as the minimum gap between reports of the same event,
     * so an event it throttles is still logged here.
     */
    @Override
    public void reportEvent(int eventId, byte[] data, int type) {
        delegate.reportEvent(eventId, data, type);
        ALLog.s("upwrap", describeEvent(eventId, data));
    }

    @Override
    public void reportEvent(int eventId, byte[] data, String desc) {
        delegate.reportEvent(eventId, data, desc);
        ALLog.s("upwrap", describeEvent(eventId, data));
    }

    @Override
    public void reportEvent(int eventId, byte[] data, String desc, int type) {
        delegate.reportEvent(eventId, data, desc, type);
        ALLog.s("upwrap", describeEvent(eventId, data));
    }

    @Override
    public void reportBlockData(int eventId, byte[] blockData) {
        delegate.reportBlockData(eventId, blockData);
    }

    @Override
    public void reportBlockData(int eventId, byte[] blockData, String testTag) {
        delegate.reportBlockData(eventId, blockData, testTag);
    }

    @Override
    public void reportLog(int eventId, String detail) {
        delegate.reportLog(eventId, detail);
    }

    @Override
    public void execCMD(JSONObject jsonObject) {
        delegate.execCMD(jsonObject);
    }

    @Override
    public long getTableSize(int eventId) {
        return delegate.getTableSize(eventId);
    }

    @Override
    public void uploadLogCmd() {
        delegate.uploadLogCmd();
    }
}
