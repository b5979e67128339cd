package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * A point of interest near the position.
 */
public class PoiInfo {
    /**
     * Null when unset; getName returns it as held.
     */
    public String name;

    public String getName() { return name; }
}
