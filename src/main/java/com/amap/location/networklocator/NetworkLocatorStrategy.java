/*
 * Declares the state a network locator strategy reports: flags, status, timing, size limits, scale
 * and debug mode. It has one setter, setEnabled, and implies no call order.
 */
package com.amap.location.networklocator;

public interface NetworkLocatorStrategy {

    boolean isEnabled();
    boolean isRunning();
    boolean isActive();
    int getLevel();
    int getStatus();

    boolean isConnected();
    boolean isReady();
    boolean isVisible();
    boolean isStale();

    long getStartTime();
    long getEndTime();
    long getElapsedTime();
    long getLastUpdate();
    long getMaxWait();

    int getMaxSize();
    int getMinSize();
    double getScale();

    boolean isDebug();

    void setEnabled(boolean enable);
    boolean isCached();

    boolean isPaused();
    boolean isEmpty();
}
