/*
 * Checks that, with the soft solver switched on by the config string, a batch of raw GNSS
 * measurements becomes a location delivered through the input's callback. The test initialises the
 * manager and keeps requesting the algorithm until a measurement listener is registered. It then
 * feeds a GNSS fix and pushes measurement batches until a result arrives. Finally it inspects the
 * recorded native solver call and the logged report block, releases the manager and waits for the
 * listener to go away.
 */
package com.amap.location.gnss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.location.gnss.algo.GnssAlgoInput;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.SatObservation;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SoftAgnssTest {

    @Test
    public void theSoftSolverTurnsAMeasurementBatchIntoAFix() throws Exception {
        // The config turns the soft solver on at log level 1, which the report checks at the end
        // depend on.
        GnssTestEnv.start("{\"gnsssoft\":{\"soft\":true,\"slogl\":1}}");
        GnssAlgoManager manager = new GnssAlgoManager();
        manager.init(true);
        List<AmapLocation> results = new CopyOnWriteArrayList<>();
        GnssAlgoInput input = new GnssAlgoInput();
        // A copy-on-write list lets the callback add results while the await loops below read the
        // list.
        input.setLocationCallback((type, location) -> results.add(location));
        // The request is repeated on each poll until a measurement listener shows up, so
        // registration may complete after requestAlgo returns.
        GnssTestEnv.await(() -> {
            manager.requestAlgo(1, input);
            return GnssTestEnv.listener(AmapGnssMeasurementListener.class) != null;
        });
        AmapLocation gnss = GnssTestEnv.fix(39.91, 116.40);
        // The fix is given before any measurements; the report later checks that the solve carried
        // it.
        manager.onLocation(gnss);

        // The same batch is resent on each poll until the callback has produced at least one
        // location.
        GnssTestEnv.await(() -> {
            GnssTestEnv.listener(AmapGnssMeasurementListener.class).onGnssMeasurementsReceived(
                    GnssTestEnv.measurements(35, 1, 5, 9, 12, 20, 28), GnssTestEnv.clock());
            return !results.isEmpty();
        });

        AmapLocation soft = results.get(0);
        assertEquals(1, soft.getOptAttrInt("softGnssType", 0));
        assertEquals(5, soft.getOptAttrInt("satunms", 0));
        // The solver got the pseudoranges of the batch: 70 ms plus svid ms of travel at light speed.
        Object[] solve = (Object[]) GnssTestEnv.nativeCalls.stream()
                .filter(c -> c[0].equals("rtknchip")).findFirst().get()[1];
        // satId is a one-character prefix followed by the svid; for svid 5 the expected
        // pseudorange is 75 ms × 0.299792458 m/ns ≈ 22,484,434.35 m.
        for (SatObservation sat : ((GnssObservation) solve[0]).satObservations) {
            int svid = Integer.parseInt(sat.satId.substring(1));
            assertEquals((70 + svid) * 1e6 * 0.299792458, sat.pseudorange, 1e-3);
        }
        // Log level 1 reports a good solve without its raw events, with the GNSS fix it started from.
        GnssTestEnv.Flat report = GnssTestEnv.blocks(100541).get(0);
        assertEquals(5, report.getShort(5));
        assertTrue(report.has(2));
        assertEquals(0, report.length(10));
        // Releasing unregisters the measurement listener, possibly later, so the test waits for it
        // to be gone.
        manager.release();
        GnssTestEnv.await(() -> GnssTestEnv.listener(AmapGnssMeasurementListener.class) == null);
    }
}
