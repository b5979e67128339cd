package com.welbelio;

/**
 * A Wi-Fi part of a SignalRecord, with its on/off state.
 */
public abstract class WifiRecord {

    /**
     * Implementations give the on/off state of this Wi-Fi part.
     */
    protected abstract boolean isEnabled();
}
