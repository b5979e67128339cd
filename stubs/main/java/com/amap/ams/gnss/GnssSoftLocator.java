// Stand-in for the soft-RTK engine of an outside plugin (com.amap.ams.gnss.GnssSoftLocator), which
// is not available here. It lets SoftRtkLocator create, start, stop and release it, and answers
// "no RTK fix": it never reports a location or a status.
package com.amap.ams.gnss;

import com.amap.location.support.location.AbstractLocator;

public class GnssSoftLocator extends AbstractLocator {
    private boolean running;

    @Override
    public void init() {
    }

    @Override
    public void startLocation() {
        running = true;
    }

    @Override
    public void stopLocation() {
        running = false;
    }

    @Override
    public void release() {
        stopLocation();
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
