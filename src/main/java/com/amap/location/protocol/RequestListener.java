/*
 * Called by ResponseCallback with the request, or null, before its response is handled.
 */
package com.amap.location.protocol;

public interface RequestListener {
    void onRequest(LocationRequest request);
}
