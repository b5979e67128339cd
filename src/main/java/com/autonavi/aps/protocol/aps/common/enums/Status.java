package com.autonavi.aps.protocol.aps.common.enums;

/**
 * Outcome of a location request, as the server states it in the reply.
 */
public enum Status {
    /**
     * SUCCESS has ordinal 0 and FAILURE 1; reordering changes both.
     */
    SUCCESS, FAILURE
}
