/*
 * Runs the GNSS fallback controller over a started GnssAlgoManager. The cloud config turns on the
 * RTK filter, and the recording doubles from GnssTestEnv feed in the fixes and measurements. The
 * test checks the codes that handleLocation returns: 3 before the fence and its model are in, 1
 * for a blocked fix inside the fence, and 2 for a fix outside it.
 */
package com.amap.location.gnss;

import static org.junit.Assert.assertEquals;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GnssFallbackControllerTest {

    @Test
    public void theLoadedTreeModelDecidesThatFixesInItsFenceAreBlocked() throws Exception {
        // The "gnssrtk" cloud section turns on filtering, which the controller's fence checks
        // depend on.
        GnssTestEnv.start("{\"gnssrtk\":{\"filter\":true,\"reqt\":1}}");
        GnssAlgoManager manager = new GnssAlgoManager();
        manager.init(true);
        // start is called again on each round until the manager has registered a measurement
        // listener with the device GNSS double.
        GnssTestEnv.await(() -> {
            manager.start();
            return GnssTestEnv.listener(AmapGnssMeasurementListener.class) != null;
        });
        GnssFallbackController controller = new GnssFallbackController(GnssTestEnv.mainLooper, manager);

        // The fence comes from the file endpoint, then its model "m1"; until both are in, fixes pass.
        GnssTestEnv.await(() -> controller.handleLocation(GnssTestEnv.fix(39.91, 116.40)) == 3);
        // Strong C/N0 against the AGC reads as obstructed on the fence's alphas: the model says 1;
        // meanwhile the model's rotation-vector sampling window is open.
        AmapLocation[] fix = new AmapLocation[1];
        GnssTestEnv.await(() -> {
            fix[0] = GnssTestEnv.fix(39.91, 116.40);
            manager.onLocation(fix[0]);
            GnssTestEnv.listener(AmapGnssMeasurementListener.class).onGnssMeasurementsReceived(
                    GnssTestEnv.measurements(45, 1, 5, 9, 12), GnssTestEnv.clock());
            return controller.handleLocation(fix[0]) == 1
                    && GnssTestEnv.listener(AmapSensorEventListener.class) != null;
        });

        // The blocked fix is marked with subtype 772.
        assertEquals(772, fix[0].getSubType());
        // The id of the matched fence goes up as text in block type 100772.
        assertEquals("p-bj-1", GnssTestEnv.text(100772));
        // Slot 2 of the first 100212 block holds the model's answer, 1.
        assertEquals(1, GnssTestEnv.blocks(100212).get(0).getInt(2));
        // 39.95 lies outside the fence, so the answer is 2.
        assertEquals(2, controller.handleLocation(GnssTestEnv.fix(39.95, 116.40)));
        manager.release();
        // release must unregister both the measurement listener and the sensor listener.
        GnssTestEnv.await(() -> GnssTestEnv.listener(AmapGnssMeasurementListener.class) == null
                && GnssTestEnv.listener(AmapSensorEventListener.class) == null);
    }
}
