/*
 * Gives the uptunnel module one database wrapper per process, built on a helper from the shared
 * context. The helper creates the count, event, key_log, log and data_block tables when the
 * database is created or upgraded. Every read and write is passed to that helper. When the helper
 * reports a missing table, the wrapper logs it, re-runs table creation at most three times per
 * instance (counted across all operations) and returns a neutral value. It does not repeat the
 * operation.
 */
package com.amap.location.uptunnel.db;

import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.uptunnel.db.schema.TableSchema;

import java.util.List;

public class DbProvider {
    private IDbHelper dbHelper;
    /**
     * Counts recreation attempts across every operation; once it reaches three, missing-table
     * errors are only logged.
     */
    private int retryCount;

    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile DbProvider instance;
    private static Object lockObject = new Object();

    /**
     * If the constructor throws, the error is logged and null is returned; the next call tries to
     * build the instance again.
     */
    public static DbProvider getInstance() {
        try {
            if (instance == null) {
                synchronized (lockObject) {
                    if (instance == null) {
                        instance = new DbProvider();
                    }
                }
            }
        } catch (Throwable e) {
            ALLog.e("DBProvider", "uptunnel database error:", e);
        }
        return instance;
    }

    private DbProvider() {
        initDbHelper();
    }

    protected void initDbHelper() {
        // The file name is the process name plus "_uptunnel.db", so each process keeps its own
        // database; version 2 decides between onCreate and onUpgrade.
        dbHelper = AmapContext.getDbManager().getDbHelper(HeaderConfig.getProcessName() + "_uptunnel.db", 2);
        dbHelper.initDb(new OnInitDbListener() {
            @Override
            public void onCreate() {
                createTables();
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                // An upgrade only re-runs the create-if-not-exists statements, so missing tables
                // are added but existing tables keep their old columns.
                createTables();
            }

            @Override
            public void onDowngrade(int oldVersion, int newVersion) {
            }
        });
    }

    /**
     * Synchronized so that concurrent retries do not interleave. An exception from one statement
     * skips the tables after it, and a later retry can still create them.
     */
    private synchronized void createTables() {
        try {
            IDbHelper tempDbHelper = dbHelper;
            if (tempDbHelper == null) {
                return;
            }

            // Unlike the TableSchema tables, count stores value as an integer and has no size
            // column.
            tempDbHelper.createTable("create table if not exists count (ID integer PRIMARY KEY AUTOINCREMENT NOT NULL, type integer, value integer, time long)");

            dbHelper.createTable(TableSchema.buildCreateTableSql("event"));
            dbHelper.createTable(TableSchema.buildCreateTableSql("key_log"));
            dbHelper.createTable(TableSchema.buildCreateTableSql("log"));

            dbHelper.createTable(TableSchema.buildCreateTableSql("data_block"));
        } catch (Exception e) {
            ALLog.e("DBProvider", "create uptunnel table error:", e);
        }
    }

    // Recreates the tables after a missing-table error, at most three times
    private void retryCreateTables() {
        if (retryCount < 3) {
            retryCount++;
            createTables();
        }
    }

    /**
     * Only a missing-table error is caught, and the call is not repeated after the tables are
     * recreated. In that case this returns 0, the same as for an empty table. Other exceptions
     * reach the caller.
     */
    public long getTotalCount(String table) {
        try {
            return dbHelper.getTotalCount(table);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }

        return 0;
    }

    /**
     * Returns null when the table was missing, so callers must check the cursor before using it.
     */
    public IAmapCursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String orderBy) {
        try {
            return dbHelper.query(table, columns, selection, selectionArgs, groupBy, orderBy);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }

        return null;
    }

    public int update(String table, AmapContentValues values, String whereClause, String[] whereArgs) {
        try {
            return dbHelper.update(table, values, whereClause, whereArgs);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }

        return 0;
    }

    public long insert(String table, AmapContentValues values) {
        try {
            return dbHelper.insert(table, values);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }

        return 0;
    }


    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return dbHelper.delete(table, whereClause, whereArgs);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }

        return 0;
    }

    /**
     * On a missing table the whole list is dropped after logging, and nothing tells the caller.
     */
    public <T> void insertList(String table, List<T> records) {
        try {
            dbHelper.insert(table, records);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }
    }

    public IAmapCursor rawQuery(String table, String selection, String[] parameters) {
        try {
            return dbHelper.rawQuery(table, selection, parameters);
        } catch (TableNotExistException e) {
            ALLog.e("DBProvider", e.getMessage(), e);
            retryCreateTables();
        }

        return null;
    }

    /**
     * Unlike the other operations, no exception is caught here, so a missing table does not
     * trigger recreation.
     */
    public void execSql(String sql) {
        dbHelper.execSQL(sql);
    }
}
