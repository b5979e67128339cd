/*
 * Checks GnssRestrictor's fence test against the city's fences loaded from the file endpoint. A
 * fix inside a fence is blocked only once a network fix has come in, and a fix outside the fences
 * passes.
 */
package com.amap.location.gnss;

import static org.junit.Assert.assertEquals;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.nl.NetworkLocationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GnssRestrictorTest {

    @Test
    public void aFixInsideAFenceWhoseNetworkFixAgreesIsBlockedAndOneOutsidePasses() throws Exception {
        GnssTestEnv.start("{\"restrictor\":{\"enable\":true}}");
        GnssRestrictor restrictor = GnssRestrictor.getInstance();
        // Started on the library's main looper, with the restrictor switched on by the cloud
        // config above.
        restrictor.init(GnssTestEnv.mainLooper, true);
        AmapLocation inside = GnssTestEnv.fix(39.91, 116.40);

        // The city's fences come from the file endpoint; without a network fix the answer is 3.
        GnssTestEnv.await(() -> restrictor.checkFence(inside) == 3);
        // About 0.015° north and 0.01° west of the inside fix, roughly 1.9 km away, with an
        // accuracy of 30.
        AmapLocationNetwork network = new AmapLocationNetwork();
        network.setLatitude(39.925);
        network.setLongitude(116.39);
        network.setAccuracy(30);
        // Delivered through the listener the restrictor registered with the network locator
        // double.
        GnssTestEnv.listener(NetworkLocationListener.class).onLocationChanged(network, null);

        // With the network fix in, the fix inside the fence is blocked (1).
        assertEquals(1, restrictor.checkFence(inside));
        // Block type 100771 carries the id of the matched fence.
        assertEquals("r-bj-1", GnssTestEnv.text(100771));
        // 39.95 lies outside the fences, so the answer is 2.
        assertEquals(2, restrictor.checkFence(GnssTestEnv.fix(39.95, 116.40)));
    }
}
