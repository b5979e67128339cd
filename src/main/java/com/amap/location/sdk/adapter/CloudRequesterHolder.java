/*
 * Keeps one process-wide LocationCloudRequester: the first startRequester call creates and starts
 * it, and later calls are ignored, whatever their arguments; restart and stop act only once it
 * exists.
 */
package com.amap.location.sdk.adapter;

import com.amap.location.support.cloud.LocationCloudRequester;
import com.amap.location.support.handler.AmapLooper;

/**
 * 云控请求服务
 */

public class CloudRequesterHolder {
    private static volatile LocationCloudRequester requester = null;

    public static void startRequester(final boolean isForeign, final AmapLooper looper) {
        if (null == requester) {
            requester = new LocationCloudRequester(isForeign, looper);
            requester.start();
        }
    }

    public static void restartRequester() {
        if (requester != null) {
            requester.start();
        }
    }

    public static void stopRequester() {
        if (requester != null) {
            requester.stop();
        }
    }
}
