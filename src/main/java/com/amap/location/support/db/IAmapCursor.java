/*
 * Forward-only, column-indexed row reader that can be closed like any Closeable.
 */
package com.amap.location.support.db;

import java.io.Closeable;

public interface IAmapCursor extends Closeable {
    boolean moveToFirst();

    boolean moveToNext();

    int getColumnIndex(String columnName);

    byte[] getBlob(int columnIndex);

    String getString(int columnIndex);

    short getShort(int columnIndex);

    int getInt(int columnIndex);

    long getLong(int columnIndex);

    float getFloat(int columnIndex);

    double getDouble(int columnIndex);

    boolean isAfterLast();

    int getCount();

    /**
     * Redeclared without IOException, so callers need no checked-exception handling.
     */
    void close();
}
