/*
 * Feeds ShakeFilter network fixes two seconds apart and checks, for each one, which fix it returns
 * and the code it records.
 */
package com.amap.location.fusion.iod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.amap.location.support.bean.location.AmapLocationNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShakeFilterTest {

    /**
     * Seconds become milliseconds, and the accuracy is fixed at 30, so only time and place differ
     * between fixes.
     */
    private static AmapLocationNetwork fix(long seconds, double lat, double lng) {
        AmapLocationNetwork loc = new AmapLocationNetwork();
        loc.setLocationUtcTime(seconds * 1000);
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAccuracy(30);
        return loc;
    }

    @Test
    public void aJumpAwayAndBackIsReplacedByTheStableFixAndAConfirmedMovePasses() {
        ShakeFilter filter = new ShakeFilter();
        AmapLocationNetwork home = fix(0, 39.9, 116.4);
        // The first fix comes back as itself and becomes the stable fix.
        assertSame(home, filter.filter(home));
        // 2 km in 2 s: held back, the stable fix comes back instead
        assertSame(home, filter.filter(fix(2, 39.918, 116.4)));
        // Code 1 marks a held-back fix.
        assertEquals(1, filter.getLastCode());
        AmapLocationNetwork back = fix(4, 39.9001, 116.4);
        assertSame(back, filter.filter(back));
        // A fix about 11 m from the stable one (0.0001° of latitude) passes with code 0.
        assertEquals(0, filter.getLastCode());

        // a second fix near the held one confirms the move
        assertSame(back, filter.filter(fix(6, 39.918, 116.4)));
        AmapLocationNetwork moved = fix(8, 39.9181, 116.4);
        assertSame(moved, filter.filter(moved));
        // Code 2 marks a move that passed after being confirmed.
        assertEquals(2, filter.getLastCode());

        // an old stable fix is not used for replacing
        AmapLocationNetwork later = fix(200, 39.95, 116.4);
        // 0.0319° north of the last fix, about 3.5 km, but 192 s after it, and it comes back as
        // itself.
        assertSame(later, filter.filter(later));
    }
}
