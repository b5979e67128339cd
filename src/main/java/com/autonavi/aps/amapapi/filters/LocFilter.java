package com.autonavi.aps.amapapi.filters;

import com.amap.api.location.AMapLocation;

/**
 * Shake filter of the client's fixes: a fix that lies farther from the last kept one than a phone
 * moves in the time between (more than 40 m/s beyond both accuracies) is taken for a jump, and the
 * kept fix is handed back in its place with the new fix's time. A second jump in a row is taken
 * as a real move.
 */
public class LocFilter {
    private static final float MAX_SPEED = 40f;
    private AMapLocation kept;
    private boolean held;

    @SuppressWarnings("unchecked")
    public <T extends AMapLocation> T filterGPSShake(T loc) {
        // held lets only one fix in a row be replaced: the next jump clears it and is kept as a
        // real move.
        if (kept != null && !held && isJump(kept, loc)) {
            held = true;
            T back = (T) kept.clone();
            back.setTime(loc.getTime());
            return back;
        }
        held = false;
        kept = loc;
        return loc;
    }

    public void reset() {
        kept = null;
        held = false;
    }

    private static boolean isJump(AMapLocation from, AMapLocation to) {
        // At least 1 s, so fixes with equal or swapped times still allow 40 m. Example: 3 s apart
        // allows 120 m beyond both accuracies.
        long ms = Math.max(1000, Math.abs(to.getTime() - from.getTime()));
        return from.distanceTo(to) - from.getAccuracy() - to.getAccuracy() > MAX_SPEED * ms / 1000f;
    }
}
