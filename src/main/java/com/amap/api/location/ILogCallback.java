package com.amap.api.location;

/**
 * A client's receiver of the client layer's log lines (LogManager.addLogCallback).
 */
public interface ILogCallback {

    /** @param time wall-clock ms */
    void onLogCallback(String log, long time);
}
