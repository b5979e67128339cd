/*
 * Implements the storage interface on Android SQLite. An OpenHelper opens the database, and most
 * operations first check that it is open, then send any failure through handleError, which logs
 * it. The only exception the methods declare is TableNotExistException, raised for a "no such
 * table" error. initDb has to run first, because database stays null until then and most earlier
 * calls return -1 or null or do nothing. Bulk inserts use reflection to map annotated model fields
 * onto one prepared statement inside a single transaction.
 */
package com.amap.location.db.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.amap.location.device.ContextHolder;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.db.annotation.Column;
import com.amap.location.support.log.ALLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 移动库封装实现
 * 操作异常统一托管到此类
 */
public class SqliteDbHelper implements IDbHelper {

    /**
     * Null until initDb opens the database, or until an OpenHelper callback hands over the
     * database being created or upgraded; most methods skip their work while it is null or not
     * open.
     */
    private SQLiteDatabase database;
    private OpenHelper openHelper;
    /**
     * Set on the first SQLiteFullException so that a full disk is logged once; nothing in this
     * class clears it. volatile makes a value set on one thread visible to others.
     */
    private volatile boolean diskFull = false;

    /**
     * Only builds the OpenHelper; nothing is opened until initDb.
     */
    public SqliteDbHelper(String dbName, final int version) {
        openHelper = new OpenHelper(this, dbName, version);
    }

    /**
     * Binds each declared field of item to the statement at its Column index, then runs one
     * insert. Every declared field needs Column: a field without it makes the annotation lookup
     * throw, and that row is logged and skipped while the batch goes on. Fields whose type is not
     * listed below are not bound.
     */
    private <T> void insertRow(SQLiteStatement statement, T item) {
        if (item == null) {
            return;
        }
        try {
            Field[] fields = item.getClass().getDeclaredFields();
            for (Field field : fields) {
                // Needed so private fields of the model can be read.
                field.setAccessible(true);
                // SQLiteStatement positions start at 1 and the placeholders follow columnsOf's
                // ascending index order, so indexes should run 1, 2, 3 to line up.
                int column = field.getAnnotation(Column.class).index();
                Object value = field.get(item);
                // The switch uses the declared type's simple name, so a boxed type and its
                // primitive form share a case.
                switch (field.getType().getSimpleName()) {
                    case "byte[]":
                    case "Byte[]":
                        statement.bindBlob(column, (byte[]) value);
                        break;
                    case "Boolean":
                    case "boolean":
                        // Booleans are stored as 1 or 0.
                        statement.bindLong(column, ((boolean) value) ? 1 : 0);
                        break;
                    case "Byte":
                    case "byte":
                    case "Integer":
                    case "int":
                    case "Long":
                    case "long":
                    case "Short":
                    case "short":
                        // Integral values reach a long through their decimal text; for example, a
                        // Short 7 becomes "7" and then 7L.
                        statement.bindLong(column, Long.parseLong(value.toString()));
                        break;
                    case "Double":
                    case "double":
                    case "Float":
                    case "float":
                        statement.bindDouble(column, Double.parseDouble(value.toString()));
                        break;
                    case "String":
                        statement.bindString(column, (String) value);
                        break;
                    default:
                        break;
                }
            }
            // The same compiled statement serves every row, and each call binds the listed fields
            // again before it inserts.
            statement.executeInsert();
        } catch (Exception e) {
            ALLog.w("LocationDbHelper", e);
        }
    }

    /**
     * 从本地库模型构造字段与索引的关系
     *
     * @param clazz 模型类型
     * @return 字段与索引的关系
     */
    private TreeMap<Integer, String> columnsOf(Class clazz) {
        // TreeMap keeps the columns sorted by index, and that order fixes the column order in the
        // generated SQL.
        TreeMap<Integer, String> result = new TreeMap<>();
        boolean annotated = false;
        try {
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                Column column = field.getAnnotation(Column.class);
                // Fields without Column are left out of the SQL here, while insertRow expects
                // every field to carry it.
                if (column != null) {
                    result.put(column.index(), column.name());
                    annotated = true;
                }
            }
            if (!annotated) {
                ALLog.w("LocationDbHelper", "批量插入数据需要使用Column注解");
            }
        } catch (Exception e) {
            ALLog.w("LocationDbHelper", e);
        }
        return result;
    }

    /**
     * Builds one insert with a placeholder per column, in index order; for example, {1:"lat",
     * 2:"lng"} on table t gives "insert into t(lat,lng) values (?,?)". The deleteCharAt calls
     * remove the trailing commas. With an empty map the second call throws, the exception is
     * logged, and the incomplete text is returned.
     */
    private String buildInsertSql(String table, TreeMap<Integer, String> columns) {
        StringBuffer sql = new StringBuffer();
        try {
            StringBuffer values = new StringBuffer();
            sql.append("insert into ").append(table).append("(");
            for (String column : columns.values()) {
                sql.append(column).append(",");
                values.append("?,");
            }
            sql.deleteCharAt(sql.length() - 1);
            values.deleteCharAt(values.length() - 1);
            sql.append(") values (").append(values).append(")");
        } catch (Exception e) {
            ALLog.w("LocationDbHelper", e);
        }
        return sql.toString();
    }

    /**
     * Converts the map inside AmapContentValues into Android ContentValues. It first reaches the
     * non-public HashMap constructor of ContentValues by reflection. If that fails, it rebuilds
     * the object entry by entry and drops null values and values of unlisted types. If the rebuild
     * also throws, the partly filled object is returned.
     */
    private ContentValues toContentValues(AmapContentValues values) {
        ContentValues cv = null;
        try {
            Constructor<ContentValues> constructor =
                    ContentValues.class.getDeclaredConstructor(HashMap.class);
            constructor.setAccessible(true);
            cv = constructor.newInstance(values.mValues);
        } catch (Exception e) {
            ALLog.w("LocationDbHelper", e);
            try {
                cv = new ContentValues();
                for (String key : values.mValues.keySet()) {
                    if (values.mValues.get(key) == null) {
                        continue;
                    }
                    // The switch uses the runtime class name, so only boxed types, String and
                    // byte[] are kept.
                    switch (values.mValues.get(key).getClass().getSimpleName()) {
                        case "byte[]":
                            cv.put(key, (byte[]) values.mValues.get(key));
                            break;
                        case "Boolean":
                            cv.put(key, (Boolean) values.mValues.get(key));
                            break;
                        case "Byte":
                            cv.put(key, (Byte) values.mValues.get(key));
                            break;
                        case "Double":
                            cv.put(key, (Double) values.mValues.get(key));
                            break;
                        case "Float":
                            cv.put(key, (Float) values.mValues.get(key));
                            break;
                        case "Integer":
                            cv.put(key, (Integer) values.mValues.get(key));
                            break;
                        case "Long":
                            cv.put(key, (Long) values.mValues.get(key));
                            break;
                        case "Short":
                            cv.put(key, (Short) values.mValues.get(key));
                            break;
                        case "String":
                            cv.put(key, (String) values.mValues.get(key));
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception ex) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(ex));
            }
        }
        return cv;
    }

    /**
     * Logs the stack trace of a fresh Exception so the log shows which caller ran while the
     * database was missing or closed.
     */
    private boolean isDatabaseReady() {
        try {
            if (database == null) {
                ALLog.w("LocationDbHelper",
                        ALLog.getStackTraceString(new Exception("database is null")));
                return false;
            }

            if (!database.isOpen()) {
                ALLog.w("LocationDbHelper",
                        ALLog.getStackTraceString(new Exception("database not open")));
                return false;
            }
            return true;
        } catch (Exception e) {
            // 这里不打印堆栈
        }
        return false;
    }

    /**
     * Sorts a failed operation into three cases. A full disk is logged only the first time. A
     * SQLiteException whose message contains "no such table" is logged and rethrown as
     * TableNotExistException naming table. Anything else is logged. Callers that do not declare
     * the exception catch and discard it, so for them only the log remains.
     */
    private void handleError(Exception e, String table) throws TableNotExistException {
        if (e instanceof SQLiteFullException) {
            if (!diskFull) {
                diskFull = true;
                ALLog.w("LocationDbHelper", e);
            }
        } else if (e instanceof SQLiteException && e.getMessage().contains("no such table")) {
            ALLog.w("LocationDbHelper", e);
            throw new TableNotExistException(table);
        } else {
            ALLog.w("LocationDbHelper", e);
        }
    }

    /**
     * The listener is set before getWritableDatabase because that call may run onCreate, onUpgrade
     * or onDowngrade, and each of these calls the listener. An open failure is only logged, and if
     * no callback handed over a database the field stays null.
     */
    @Override
    public void initDb(OnInitDbListener listener) {
        try {
            openHelper.setListener(listener);
            database = openHelper.getWritableDatabase();
        } catch (Exception e) {
            ALLog.w("LocationDbHelper", "数据库打开失败", e);
        }
    }

    /**
     * Lets OpenHelper callbacks hand over the database so the listener can run SQL through this
     * helper before getWritableDatabase returns.
     */
    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Begin, mark-successful and end are separate calls that the caller must pair; each one is
     * skipped, with a log, when the database is not ready.
     */
    @Override
    public void beginTransaction() {
        try {
            if (isDatabaseReady()) {
                database.beginTransaction();
            }
        } catch (Exception e) {
            ALLog.w("LocationDbHelper", e);
        }
    }

    @Override
    public void setTransactionSuccessful() {
        try {
            if (isDatabaseReady()) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            ALLog.w("LocationDbHelper", e);
        }
    }

    @Override
    public void endTransaction() {
        try {
            if (isDatabaseReady()) {
                database.endTransaction();
            }
        } catch (Exception e) {
            ALLog.w("LocationDbHelper", e);
        }
    }

    /**
     * createSql runs as given; errors go through handleError with no table name, and any rethrow
     * is discarded.
     */
    @Override
    public void createTable(String createSql) {
        try {
            if (isDatabaseReady()) {
                database.execSQL(createSql);
            }
        } catch (Exception e) {
            try {
                handleError(e, null);
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * IF EXISTS means dropping an absent table succeeds; tableName is joined into the SQL text as
     * is.
     */
    @Override
    public void dropTable(String tableName) {
        try {
            if (isDatabaseReady()) {
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        } catch (Exception e) {
            try {
                handleError(e, tableName);
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. -1 is
     * also returned when the database is not ready or an error was handled.
     */
    @Override
    public long insert(String table, AmapContentValues values) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return database.insert(table, null, toContentValues(values));
            }
        } catch (Exception e) {
            handleError(e, table);
        }
        return -1;
    }

    /**
     * conflictAlgorithm takes the CONFLICT_ constants of SQLiteDatabase; return values are as for
     * insert.
     */
    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, AmapContentValues values,
            int conflictAlgorithm) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return database.insertWithOnConflict(table, nullColumnHack,
                        toContentValues(values), conflictAlgorithm);
            }
        } catch (Exception e) {
            handleError(e, table);
        }
        return -1;
    }

    /**
     * Writes every item inside one transaction using one statement built from the first item's
     * class, so all items must share that class's fields. Unlike the other operations it does not
     * check readiness: with a null database the exception thrown inside the try reaches
     * handleError, and the finally block skips endTransaction. Rows that fail inside insertRow are
     * only logged, and the transaction is still marked successful for the rest.
     */
    @Override
    public <T> void insert(String table, List<T> items) throws TableNotExistException {
        if(items == null || items.size() == 0){
            return;
        }
        try {
            String sql = buildInsertSql(table, columnsOf(items.get(0).getClass()));
            database.beginTransaction();
            SQLiteStatement statement = database.compileStatement(sql);
            for (T item : items) {
                insertRow(statement, item);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            handleError(e, table);
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    ALLog.w("LocationDbHelper", e);
                }
            }
        }
    }

    /**
     * Returns the number of rows changed, or -1 when the update was skipped or failed.
     */
    @Override
    public int update(String table, AmapContentValues values, String whereClause,
            String[] whereArgs) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                return database.update(table, toContentValues(values), whereClause,
                        whereArgs);
            }
        } catch (Exception e) {
            handleError(e, table);
        }
        return -1;
    }

    /**
     * Unlike the other data methods, delete does not declare TableNotExistException: a missing
     * table is only logged and -1 is returned.
     */
    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            if (isDatabaseReady()) {
                return database.delete(table, whereClause, whereArgs);
            }
        } catch (Exception e) {
            try {
                handleError(e, table);
            } catch (Exception ex) {
                // ignore
            }
        }
        return -1;
    }

    /**
     * groupBy and having are passed as null. The caller owns the returned proxy and must close it.
     * Null means the database was not ready or a non-table error was logged.
     */
    @Override
    public IAmapCursor query(String table, String[] columns, String selection,
            String[] selectionArgs, String orderBy, String limit) throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                Cursor cursor = database.query(table, columns, selection, selectionArgs,
                        null, null, orderBy, limit);
                return new CursorProxy(cursor);
            }
        } catch (Exception e) {
            handleError(e, table);
        }
        return null;
    }

    /**
     * table is used only to name the missing table in TableNotExistException; the statement itself
     * comes from sql.
     */
    @Override
    public IAmapCursor rawQuery(String table, String sql, String[] selectionArgs)
            throws TableNotExistException {
        try {
            if (isDatabaseReady()) {
                Cursor cursor = database.rawQuery(sql, selectionArgs);
                return new CursorProxy(cursor);
            }
        } catch (Exception e) {
            handleError(e, table);
        }
        return null;
    }

    /**
     * Both execSQL forms run without returning a result, and any TableNotExistException from
     * handleError is discarded.
     */
    @Override
    public void execSQL(String sql) {
        try {
            if (isDatabaseReady()) {
                database.execSQL(sql);
            }
        } catch (Exception e) {
            try {
                handleError(e, null);
            } catch (TableNotExistException ex) {
                // ignore
            }
        }
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        try {
            if (isDatabaseReady()) {
                database.execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            try {
                handleError(e, null);
            } catch (TableNotExistException ex) {
                // ignore
            }
        }
    }

    /**
     * count(*) always yields exactly one row, so the first row's column 0 holds the total; for
     * example, 42 for a table with 42 rows. The finally block closes the cursor on both the return
     * path and the error path; -1 means the database was not ready or the count failed.
     */
    @Override
    public long getTotalCount(String table) throws TableNotExistException {
        Cursor c = null;
        try {
            if (isDatabaseReady()) {
                String sql = "select count(*) from " + table;
                c = database.rawQuery(sql, null);
                c.moveToFirst();
                return c.getLong(0);
            }
        } catch (Exception e) {
            handleError(e, table);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Closes the database through the SQLiteOpenHelper; database still refers to it, so later
     * calls find it not open and skip their work.
     */
    @Override
    public void close() {
        try {
            if (openHelper != null) {
                openHelper.close();
            }
        } catch (Exception e) {
            ALLog.w("LocationDbHelper", e);
        }
    }

    /**
     * Opens the database with the context from ContextHolder and the default cursor factory. Each
     * lifecycle callback first hands the database to owner, so the listener can run SQL through
     * SqliteDbHelper, and then forwards the event to the listener. Exceptions are logged, so a
     * failing listener does not stop the open.
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        public SqliteDbHelper owner;

        /**
         * Must be set before the database is opened; initDb does this before calling
         * getWritableDatabase.
         */
        private OnInitDbListener listener;

        public OpenHelper(SqliteDbHelper dbHelper, String dbName, final int version) {
            super(ContextHolder.getContext(), dbName, null, version);
            owner = dbHelper;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                owner.setDatabase(db);
                listener.onCreate();
            } catch (Exception e) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(e));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                owner.setDatabase(db);
                listener.onUpgrade(oldVersion, newVersion);
            } catch (Exception e) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(e));
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                owner.setDatabase(db);
                listener.onDowngrade(oldVersion, newVersion);
            } catch (Exception e) {
                ALLog.w("LocationDbHelper", ALLog.getStackTraceString(e));
            }
        }

        public void setListener(OnInitDbListener listener) {
            this.listener = listener;
        }
    }
}
