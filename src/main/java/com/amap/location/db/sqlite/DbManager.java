/*
 * Hands out one SqliteDbHelper per database name, cached in a static map shared by every DbManager
 * instance. A later request for a cached name returns the existing helper and ignores its version
 * argument.
 */
package com.amap.location.db.sqlite;

import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.IDbManager;

import java.util.HashMap;
import java.util.Map;

public class DbManager implements IDbManager {

    private static Map<String, IDbHelper> helpers = new HashMap<String, IDbHelper>();

    @Override
    public IDbHelper getDbHelper(String dbName, int version) {
        if (helpers.containsKey(dbName)) {
            return helpers.get(dbName);
        } else {
            IDbHelper helper = new SqliteDbHelper(dbName, version);
            helpers.put(dbName, helper);
            return helper;
        }
    }
}
