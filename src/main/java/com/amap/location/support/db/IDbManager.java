package com.amap.location.support.db;

/**
 * Hands out an IDbHelper for a given database name and version.
 */
public interface IDbManager {

    /**
     * 获取dbHelper
     * @param dbName   数据库名
     * @param version  数据库版本号
     * @return dbHelper
     */
    IDbHelper getDbHelper(String dbName, int version);

}
