/*
 * Drives a GnssSession through the device GNSS listeners that GnssTestEnv records, and decodes the
 * reported tunnel blocks (Base64, gzip, FlatBuffers) to check that each one still names the
 * satellites it came from.
 */
package com.amap.location.gnss;

import static org.junit.Assert.assertEquals;

import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GnssSessionTest {

    @Test
    public void batchesGoUpAsBlocksThatDecodeBackToTheirSatellites() throws Exception {
        // Collect mode 2 in the cloud config, under which the session reports both satellite
        // status and measurements.
        GnssTestEnv.start("{\"gnss_signal_collect_mode\":2}");
        GnssSession session = new GnssSession(GnssTestEnv.mainLooper);

        List<AmapSatellite> satellites = Arrays.asList(
                new AmapSatellite(1, 3, 38f, true, 45f, 120f, true, true, true, 1575420000f),
                new AmapSatellite(1, 17, 24f, false, 20f, 250f, true, true, true, 1575420000f));
        // Two satellites, svids 3 and 17, go in through the status listener the session
        // registered.
        GnssTestEnv.listener(AmapSatelliteStatusListener.class).onSatelliteChanged(2, 31f, satellites);
        GnssTestEnv.listener(AmapGnssMeasurementListener.class)
                .onGnssMeasurementsReceived(GnssTestEnv.measurements(30, 1, 5, 9, 12), GnssTestEnv.clock());

        // Type 100712 holds the satellites: slot 2 is their vector, and slot 1 of each element is
        // the svid.
        GnssTestEnv.Flat sats = GnssTestEnv.blocks(100712).get(0);
        assertEquals(2, sats.length(2));
        assertEquals(3, sats.element(2, 0).getInt(1));
        assertEquals(17, sats.element(2, 1).getInt(1));
        // Type 100713 holds the measurement batch, one element for each of svids 5, 9 and 12, and
        // slot 18 of the third element reads 12.
        GnssTestEnv.Flat batch = GnssTestEnv.blocks(100713).get(0);
        assertEquals(3, batch.length(2));
        assertEquals(12, batch.element(2, 2).getInt(18));

        // destroy ends the session so that its listeners do not carry over into later tests.
        session.destroy();
    }
}
