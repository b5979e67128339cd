/*
 * Names the CL table's columns and creates the table through an IDbHelper.
 */
package com.amap.location.e.a.db;

import com.amap.location.support.db.IDbHelper;

public class ClTable {
    public static String idColumn = "id";
    public static String originIdColumn = "originid";
    public static String frequencyColumn = "frequency";
    public static String timeColumn = "time";

    /**
     * Same layout as the AP table except that originid is stored as TEXT; IF NOT EXISTS leaves an
     * existing table untouched, and frequency and time default to 0.
     */
    private static final String createSql = "CREATE TABLE IF NOT EXISTS CL ( " +
            idColumn + " LONG PRIMARY KEY, " +
            originIdColumn + " TEXT, " +
            frequencyColumn + " INTEGER DEFAULT 0, " +
            timeColumn + " LONG DEFAULT 0);";

    public static void createClTable(IDbHelper db) {
        db.createTable(createSql);
    }
}
