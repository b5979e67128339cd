/*
 * Checked exception whose message names the missing table.
 */
package com.amap.location.support.db;

public class TableNotExistException extends Exception {

    public TableNotExistException(String tableName) {
        super("table " + tableName + " not exist!");
    }

}
