package com.amap.location.fusion.iod;

import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * Holds back a network fix that jumps away from the last stable one faster than a phone moves, and
 * hands the stable fix back instead. A second fix near the held one confirms the move; a fix back
 * near the stable one ends the shake. getLastCode tells what the last call did: 0 passed, 1 held
 * back, 2 confirmed move.
 */
public class ShakeFilter {
    //更快视为跳点，米/秒
    private static final float MAX_SPEED = 40f;
    //稳定点超过此时长不再用于替换
    private static final long MAX_AGE_MS = 60 * 1000;

    private AmapLocationNetwork stable;
    private AmapLocationNetwork held;
    private int lastCode = 0;

    public AmapLocationNetwork filter(AmapLocationNetwork loc) {
        lastCode = 0;
        // A null fix clears both the stable and the held fix, so the next fix passes.
        if (loc == null || stable == null || !isJump(stable, loc)) {
            record(loc);
            return loc;
        }
        // A second jump that lands near the held fix confirms the move, and that fix becomes the
        // stable one.
        if (held != null && !isJump(held, loc)) {
            lastCode = 2;
            record(loc);
            return loc;
        }
        lastCode = 1;
        // A later jump replaces the held fix, so a confirmed move needs two consecutive fixes
        // close together.
        held = loc;
        return stable;
    }

    public int getLastCode() {
        return lastCode;
    }

    public void record(AmapLocationNetwork loc) {
        stable = loc;
        held = null;
    }

    public void reset() {
        stable = null;
        held = null;
        lastCode = 0;
    }

    private static boolean isJump(AmapLocationNetwork from, AmapLocationNetwork to) {
        long ms = to.getLocationUtcTime() - from.getLocationUtcTime();
        // A fix older than the reference, or more than 60 s after it, never counts as a jump.
        if (ms < 0 || ms > MAX_AGE_MS) {
            return false;
        }
        double dist = GeoDistance.distanceMeters(from.getLongitude(), from.getLatitude(),
                to.getLongitude(), to.getLatitude()) - from.getAccuracy() - to.getAccuracy();
        // Example: fixes 500 m apart with accuracies 30 and 20, taken 5 s apart, give 450 > 200,
        // which is a jump. Under one second the allowance stays 40 m.
        return dist > MAX_SPEED * Math.max(1000, ms) / 1000;
    }
}
