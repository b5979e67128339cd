/*
 * Contract for a network locator. Listeners register for continuous updates, or for a single fix
 * delivered on a given looper, and the latest network result can be read back.
 */
package com.amap.location.support.nl;

import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapLooper;

import java.util.Map;

public interface INetworkLocator {

    void requestLocationUpdates(NetworkLocationListener listener, boolean networkLocationEnabled, AmapLooper looper);

    void removeUpdates(NetworkLocationListener listener);

    void requestLocationOnce(NetworkLocationListener listener, AmapLooper looper, Map<String, String> paramMap);

    AmapLocationNetwork getLastAmapLocationNetwork();
}
