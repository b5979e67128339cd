package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Encoding the reply is asked for.
 */
public enum FormatType {
    /**
     * The only constant, so any request that sets a format asks for PB.
     */
    PB
}
