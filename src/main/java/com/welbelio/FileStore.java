/*
 * Builds the table's columns from SdkConfig's annotated fields by reflection, then writes each
 * config taken from ConfigStore as a row that replaces any earlier row with the same a1; the
 * database is closed even when a step throws.
 */
package com.welbelio;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * The SDK configs' database file: flush writes the configs ConfigStore holds into the table SdkConfig names
 * (DbTable), a column per DbField (type 2 an integer, else text), one row per package (column a1).
 */
final class FileStore {
    static final String DB_NAME = "sdkconfig.db";

    static void flush(Context context) throws IllegalAccessException {
        String table = SdkConfig.class.getAnnotation(DbTable.class).tableName();
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        try {
            StringBuilder columns = new StringBuilder();
            for (Field field : SdkConfig.class.getDeclaredFields()) {
                DbField column = field.getAnnotation(DbField.class);
                if (column != null) {
                    columns.append(columns.length() == 0 ? "" : ",").append(column.fieldName())
                            .append(column.fieldType() == 2 ? " INTEGER" : " TEXT");
                }
            }
            // An existing table keeps its columns as they are; this statement only creates the
            // table when it is absent.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
            for (SdkConfig config : ConfigStore.take()) {
                ContentValues row = new ContentValues();
                for (Field field : SdkConfig.class.getDeclaredFields()) {
                    DbField column = field.getAnnotation(DbField.class);
                    if (column != null) {
                        // The fields may be private; without this, field.get throws
                        // IllegalAccessException, which flush passes on.
                        field.setAccessible(true);
                        Object value = field.get(config);
                        if (value instanceof Integer) {
                            row.put(column.fieldName(), (Integer) value);
                        } else {
                            // Every annotated field that is not an Integer must hold a String or
                            // null, or this cast throws.
                            row.put(column.fieldName(), (String) value);
                        }
                    }
                }
                // Deleting and then inserting makes a1 the row key: flushing a config whose a1 is
                // already stored replaces that row instead of adding a second.
                db.delete(table, "a1=?", new String[]{row.getAsString("a1")});
                db.insert(table, null, row);
            }
        } finally {
            db.close();
        }
    }
}
