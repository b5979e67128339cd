/*
 * Declares what a SQLite database helper must supply: its name, its version, and its create and
 * upgrade steps.
 */
package com.welbelio;

import android.database.sqlite.SQLiteDatabase;

public interface DbHelperCallback {
    String getDBName();

    int getVersion();

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
