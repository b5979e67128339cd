/*
 * Defines the LCL table. CREATE TABLE IF NOT EXISTS makes repeated calls leave an existing table
 * and its rows as they are.
 */
package com.amap.location.cache.db;

import com.amap.location.support.db.IDbHelper;

public class LocationTableSchema {

	public static void createTable(IDbHelper dbHelper) {
		String sb = "CREATE TABLE IF NOT EXISTS LCL ( " +
				"id LONG PRIMARY KEY, " +
				"main INTEGER, " +
				"lat INTEGER, " +
				"lng INTEGER, " +
				"acc INTEGER, " +
				"conf INTEGER, " +
				"nb VARCHAR, " +
				"timestamp LONG, " +
				"frequency INTEGER DEFAULT 0);";
		dbHelper.createTable(sb);
	}
}
