/*
 * Builds the create-if-not-exists statement for the event, key_log, log and data_block tables. The
 * order of COLUMNS fixes each column's type: ID is an autoincrement key, type is integer, value is
 * blob, time is long and size is integer.
 */
package com.amap.location.uptunnel.db.schema;

public class TableSchema {

	public static final String[] COLUMNS = new String[]{"ID", "type", "value", "time", "size"};

	public static String buildCreateTableSql(String tableName) {
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ")
				.append(tableName)
				.append(" (")
				.append(COLUMNS[0]).append(" integer PRIMARY KEY AUTOINCREMENT NOT NULL, ")
				.append(COLUMNS[1]).append(" integer, ")
				.append(COLUMNS[2]).append(" blob, ")
				.append(COLUMNS[3]).append(" long, ")
				.append(COLUMNS[4]).append(" integer);");
		return sb.toString();
	}
}
