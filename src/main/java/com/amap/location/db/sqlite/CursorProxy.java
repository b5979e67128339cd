/*
 * Wraps an Android Cursor so that each move, read and count first checks whether the cursor is
 * closed and turns any exception into a logged warning. In both cases a neutral value comes back:
 * false, 0 or null. Callers therefore never get an exception from the cursor itself, and a closed
 * cursor reads the same as an empty one or a failed read.
 */
package com.amap.location.db.sqlite;

import android.database.Cursor;

import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.log.ALLog;

/**
 * 移动库查询结果代理类
 * 查询表不存在异常统一由查询方法处理
 * 其余的异常由各个方法自行处理
 */
public class CursorProxy implements IAmapCursor {
    /**
     * Owned by this proxy: close() closes it, and every other method reads it directly with no
     * copy kept.
     */
    private Cursor cursor;

    public CursorProxy(Cursor cursor) {
        this.cursor = cursor;
    }

    /**
     * A closed cursor returns false here, so a read loop ends as if the result were empty.
     */
    @Override
    public boolean moveToFirst() {
        try {
            if (cursor.isClosed()) {
                return false;
            }
            return cursor.moveToFirst();
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return false;
    }

    /**
     * Returns false at the end of the rows, when the cursor is closed, or on any error, so a loop
     * on this call always ends.
     */
    @Override
    public boolean moveToNext() {
        try {
            if (cursor.isClosed()) {
                return false;
            }
            return cursor.moveToNext();
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return false;
    }

    /**
     * Returns 0 when the cursor is closed or fails, and 0 is a valid column position. Cursor's own
     * -1 for an unknown column name passes through unchanged.
     */
    @Override
    public int getColumnIndex(String columnName) {
        try {
            if (cursor.isClosed()) {
                return 0;
            }
            return cursor.getColumnIndex(columnName);
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return 0;
    }

    /**
     * Null covers a closed cursor, a failed read and a stored SQL NULL alike.
     */
    @Override
    public byte[] getBlob(int columnIndex) {
        try {
            if (cursor.isClosed()) {
                return null;
            }
            return cursor.getBlob(columnIndex);
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return null;
    }

    @Override
    public String getString(int columnIndex) {
        try {
            if (cursor.isClosed()) {
                return null;
            }
            return cursor.getString(columnIndex);
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return null;
    }

    /**
     * Each numeric getter returns 0 for a closed cursor or any exception, so that result cannot be
     * told apart from a stored zero.
     */
    @Override
    public short getShort(int columnIndex) {
        try {
            if (cursor.isClosed()) {
                return 0;
            }
            return cursor.getShort(columnIndex);
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return 0;
    }

    @Override
    public int getInt(int columnIndex) {
        try {
            if (cursor.isClosed()) {
                return 0;
            }
            return cursor.getInt(columnIndex);
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return 0;
    }

    @Override
    public long getLong(int columnIndex) {
        try {
            if (cursor.isClosed()) {
                return 0;
            }
            return cursor.getLong(columnIndex);
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return 0;
    }

    @Override
    public float getFloat(int columnIndex) {
        try {
            if (cursor.isClosed()) {
                return 0;
            }
            return cursor.getFloat(columnIndex);
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return 0;
    }

    @Override
    public double getDouble(int columnIndex) {
        try {
            if (cursor.isClosed()) {
                return 0;
            }
            return cursor.getDouble(columnIndex);
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return 0;
    }

    /**
     * Returns false for a closed cursor, so a loop that waits for this to become true must also
     * stop when moveToNext() returns false.
     */
    @Override
    public boolean isAfterLast() {
        try {
            if (cursor.isClosed()) {
                return false;
            }
            return cursor.isAfterLast();
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return false;
    }

    /**
     * A closed or failing cursor reports 0 rows.
     */
    @Override
    public int getCount() {
        try {
            if (cursor.isClosed()) {
                return 0;
            }
            return cursor.getCount();
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
        return 0;
    }

    /**
     * The isClosed check means calls after the first one do nothing.
     */
    @Override
    public void close() {
        try {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            ALLog.w("CursorProxy", e);
        }
    }
}
