/*
 * Holds the ordered column names ID, type, time and value as one shared array.
 */
package com.amap.location.uptunnel.db.schema;

public class LogColumns {
    public static final String[] COLUMNS = new String[]{"ID", "type", "time", "value"};
}
