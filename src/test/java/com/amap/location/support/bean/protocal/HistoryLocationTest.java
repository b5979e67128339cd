/*
 * Tests HistoryLocation's conversion from a GPS AmapLocation, which keeps longitude and latitude
 * as integers of degrees × 10^7, and its text form: toString output parsed back by
 * makeLocationByText gives an equal object with the same time and the same text, while malformed
 * text gives null.
 */
package com.amap.location.support.bean.protocal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amap.location.support.bean.location.AmapLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryLocationTest {

    @Test
    public void textFormReadsBackWhatToStringWrites() {
        AmapLocation gps = new AmapLocation("gps", 1, 0);
        gps.setLongitude(116.3974123);
        gps.setLatitude(39.9087246);
        gps.setAccuracy(12.4f);
        gps.setLocationUtcTime(1700000000123L);
        HistoryLocation h = HistoryLocation.makeLocationByGpsLocation(gps);
        // 116.3974123 × 10^7 = 1163974123, and 39.9087246 × 10^7 = 399087246 on the next line.
        assertEquals(1163974123, h.lon);
        assertEquals(399087246, h.lat);

        HistoryLocation back = HistoryLocation.makeLocationByText(h.toString());
        // Equality alone is not taken as proof of a full round trip, so time and the re-rendered
        // text are compared as well.
        assertEquals(h, back);
        assertEquals(h.time, back.time);
        assertEquals(h.toString(), back.toString());
    }

    @Test
    public void unreadableTextGivesNull() {
        // One input has only three comma-separated fields; the other has seven but starts with a
        // non-number.
        assertNull(HistoryLocation.makeLocationByText("1,2,3"));
        assertNull(HistoryLocation.makeLocationByText("a,2,3,1,1,0,5"));
    }
}
