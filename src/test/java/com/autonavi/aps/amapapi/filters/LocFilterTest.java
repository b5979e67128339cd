package com.autonavi.aps.amapapi.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.amap.api.location.AMapLocation;
import com.amap.location.support.bean.location.AmapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shake filter the client's processors run over their fixes after the third. */
@RunWith(RobolectricTestRunner.class)
public class LocFilterTest {

    /**
     * Only latitude and time vary between fixes. Longitude and accuracy stay fixed.
     */
    static AMapLocation fix(double lat, long time) {
        AmapLocation loc = new AmapLocation("gps", 0, 0);
        loc.setLatitude(lat);
        loc.setLongitude(121.47);
        loc.setAccuracy(10);
        AMapLocation client = new AMapLocation(loc);
        // The time is set on the client object, which is the one handed to the filter.
        client.setTime(time);
        return client;
    }

    @Test
    public void aJumpGivesTheKeptFixBackOnceAndASecondFixThereIsAMove() {
        LocFilter filter = new LocFilter();
        AMapLocation kept = fix(31.2300, 1000);
        // The first fix has nothing to compare with, so it passes unchanged.
        assertSame(kept, filter.filterGPSShake(kept));
        AMapLocation walked = fix(31.2301, 2000); // 11 m in a second: passes
        assertSame(walked, filter.filterGPSShake(walked));

        AMapLocation jump = fix(31.2400, 3000); // 1.1 km in a second: held back
        AMapLocation back = filter.filterGPSShake(jump);
        // The held-back fix comes back as the kept position, carrying the jump's time.
        assertEquals(31.2301, back.getLatitude(), 1e-9);
        assertEquals(3000, back.getTime());

        AMapLocation again = fix(31.2401, 4000); // the next one there: a real move
        assertSame(again, filter.filterGPSShake(again));
    }
}
