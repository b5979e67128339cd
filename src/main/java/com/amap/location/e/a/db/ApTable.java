/*
 * Names the AP table's columns and creates the table through an IDbHelper.
 */
package com.amap.location.e.a.db;

import com.amap.location.support.db.IDbHelper;

public class ApTable {
    public static String idColumn = "id";
    public static String originIdColumn = "originid";
    public static String frequencyColumn = "frequency";
    public static String timeColumn = "time";

    /**
     * IF NOT EXISTS leaves an existing table untouched on repeated calls; id is the primary key,
     * so each id holds at most one row, and frequency and time default to 0.
     */
    private static final String createSql = "CREATE TABLE IF NOT EXISTS AP ( " +
            idColumn + " LONG PRIMARY KEY, " +
            originIdColumn + " LONG, " +
            frequencyColumn + " INTEGER DEFAULT 0, " +
            timeColumn + " LONG DEFAULT 0);";

    public static void createApTable(IDbHelper db) {
        db.createTable(createSql);
    }
}
