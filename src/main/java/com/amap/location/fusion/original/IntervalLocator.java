/*
 * Base for FusionLocationFilter's locators. It adds a stored interval (default 1000) to
 * AbstractLocator, along with hooks for fused results, timeouts, foreground and indoor mode, and
 * pausing.
 */
package com.amap.location.fusion.original;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.location.AbstractLocator;

public abstract class IntervalLocator extends AbstractLocator {
    private long interval = 1000;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public abstract void onLocation(AmapLocation location);

    public abstract void onTimeout();

    public abstract void setForeground(boolean foreground);

    public abstract void setIndoorMode(boolean indoorMode);

    public abstract void pause();

}
