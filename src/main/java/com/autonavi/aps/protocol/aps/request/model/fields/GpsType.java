package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * Kind of GNSS fix carried by a request.
 */
public enum GpsType {
    /**
     * The only constant: a non-null GpsType is always None.
     */
    None
}
