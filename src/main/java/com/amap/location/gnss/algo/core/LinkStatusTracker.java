/*
 * Tracks whether the host's link answer is still current and asks the host for a fresh one as it
 * ages. onLinkUpdate records the answer and its arrival time. isLinkAlive compares a caller's
 * timestamp with that time: it sends a request through the remote status listener once the answer
 * is older than 5000, and drops linkInfo once it is older than 6000. GnssSolver reads the status
 * text and link info before each native solve, and calls isLinkAlive for modes 2 and 3.
 */
package com.amap.location.gnss.algo.core;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.fusion.RemoteProcessHelper;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.util.TextUtils;

import org.json.JSONObject;

public class LinkStatusTracker {
    /**
     * Lazily created singleton; volatile plus the second null check inside the lock keep two
     * threads from building separate instances.
     */
    private static volatile LinkStatusTracker instance;
    private static Object lock = new Object();
    private long lastActivityTime;
    private int timeoutMillis = 6000;
    private String lastStatus;
    private LinkInfo linkInfo;
    private long lastRequestMillis;
    private long lastLinkType;

    public static LinkStatusTracker getInstance() {
        if (LinkStatusTracker.instance == null) {
            synchronized (LinkStatusTracker.lock) {
                if (LinkStatusTracker.instance == null) {
                    LinkStatusTracker.instance = new LinkStatusTracker();
                }
            }
        }
        return LinkStatusTracker.instance;
    }

    private LinkStatusTracker() {
    }

    /**
     * Sends a Links request with linkType and distance, nested as sdkRequestInfo inside a JSON
     * string. It does nothing without a listener and drops any exception.
     */
    private void reportLinkStatus(int linkType, int distance) {
        if (RemoteProcessHelper.getStatusListener() == null) {
            return;
        }
        try {
            JSONObject sdkRequestInfo = new JSONObject();
            sdkRequestInfo.put("requestType", 0);
            long postTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            lastRequestMillis = postTime;
            sdkRequestInfo.put("requestID", String.valueOf(postTime));
            lastLinkType = linkType;
            sdkRequestInfo.put("linkType", linkType);
            sdkRequestInfo.put("ext", String.valueOf(distance));

            JSONObject sdkMessage = new JSONObject();
            sdkMessage.put("sdkRequestInfo", sdkRequestInfo);

            JSONObject yNData = new JSONObject();
            yNData.put("Links", sdkMessage.toString());

            RemoteProcessHelper.getStatusListener().onStatusChanged("CT3", -1, -1, yNData);
        } catch (Exception ignored) {
        }
    }

    public boolean isLinkAlive(long timestamp) {
        // With lastActivityTime at 10 000, a check at 15 500 sends a request and returns true; one
        // at 16 100 sends another, clears linkInfo and returns false. Before any update,
        // lastActivityTime is 0, so the link reads as dead.
        if (timestamp - lastActivityTime > timeoutMillis) {
            reportLinkStatus(-1, GnssAlgoConfig.linkDistance);
            linkInfo = null;
            return false;
        }

        if (timestamp - lastActivityTime > (timeoutMillis - 1000)) {
            reportLinkStatus(-1, GnssAlgoConfig.linkDistance);
        }
        return true;
    }

    /**
     * Takes the host's answer to a "Links" request: its status text and the links near the fix.
     * It keeps the link alive for another timeoutMillis.
     */
    public void onLinkUpdate(String status, LinkInfo info) {
        // Arrival is stamped with platform wall-clock millis, so callers of isLinkAlive must pass
        // times on that same clock.
        lastActivityTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        lastStatus = status;
        linkInfo = info;
    }

    public LinkInfo getLinkInfo() {
        return linkInfo;
    }

    public String getLastStatus() {
        // A null or empty status becomes an empty string.
        return TextUtils.isEmpty(lastStatus) ? "" : lastStatus;
    }

    public long getDeadline() {
        return lastActivityTime + timeoutMillis;
    }
}
