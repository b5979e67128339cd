/*
 * Contract for a network locating consumer: start, collect each request with its network result
 * and sensor snapshot, and supply timeout, sample and retry counts.
 */
package com.amap.location.networklocator;

import com.amap.location.protocol.LocationRequest;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;

public interface NetworkLocatorCallback {
    void start();
    void collect(LocationRequest request, AmapLocationNetwork result, AmapFps fps);
    long getTimeout();
    int getSampleCount();
    int getRetryCount();
}
