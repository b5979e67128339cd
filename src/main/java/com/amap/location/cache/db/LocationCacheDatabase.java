/*
 * Keeps a single shared cache of position records in table LCL, one row per numeric id, in a
 * database file opened through the platform helper. queryRecords reads rows for a comma-separated
 * id list, filters them by confidence and then bumps their use counts. markExisting sets the
 * stored flag on map entries whose ids already have rows, and saveRecords uses that flag to update
 * those rows in place and insert the rest. deleteExpired and deleteOverflow prune old rows. Any
 * operation that hits a missing table calls retryCreateTable, which shares retryCount across all
 * callers.
 */
package com.amap.location.cache.db;

import com.amap.location.offline.OfflineConfig;
import com.amap.location.cache.model.LocationRecord;
import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.db.IDbHelper;
import com.amap.location.support.db.OnInitDbListener;
import com.amap.location.support.db.TableNotExistException;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 位置缓存数据库
 */
public class LocationCacheDatabase {

	/**
	 * The order fixes the cursor indexes read in queryRecords (0 id, 1 main, ... 7 timestamp), so
	 * reordering it breaks those reads.
	 */
	private static final String[] COLUMNS = new String[]{
			"id",
			"main",
			"lat",
			"lng",
			"acc",
			"conf",
			"nb",
			"timestamp",
			"frequency"
	};

	private static final String TAG = "MiniOfflineDatabase";
	/**
	 * volatile is needed for the double-checked locking in getInstance, so other threads never see
	 * a half-built instance.
	 */
	private static volatile LocationCacheDatabase instance;
	private IDbHelper dbHelper;

	/**
	 * 位置缓存数据库
	 */
	public static LocationCacheDatabase getInstance() {
		if (instance == null) {
			synchronized (LocationCacheDatabase.class) {
				if (instance == null) {
					instance = new LocationCacheDatabase();
				}
			}
		}
		return instance;
	}

	private LocationCacheDatabase() {
		dbHelper = AmapContext.getDbManager().getDbHelper("lowLocation.db", 2);
		// Create and upgrade both run CREATE TABLE IF NOT EXISTS, so an existing table keeps its
		// rows and columns; downgrade does nothing.
		dbHelper.initDb(new OnInitDbListener() {
			@Override
			public void onCreate() {
				createTable();
			}

			@Override
			public void onUpgrade(int oldVersion, int newVersion) {
				createTable();
			}

			@Override
			public void onDowngrade(int oldVersion, int newVersion) {
			}
		});

	}

	private void createTable() {
		try {
			// Exceptions are only logged, so neither construction nor a retry fails because of a
			// table creation error.
			IDbHelper dbHelper0 = dbHelper;
			if (dbHelper0 != null) {
				LocationTableSchema.createTable(dbHelper0);
			}
		} catch (Exception e) {
			ALLog.w(TAG, ALLog.getStackTraceString(e));
		}
	}

	/**
	 * 插入一行，表不存在时插入失败，尝试重建表
	 */
	private void insertRow(String tableName, AmapContentValues values, boolean ignoreConflict) {
		// Only TableNotExistException leads to a table rebuild; other exceptions go up to the
		// caller, and saveRecords catches them.
		if (ignoreConflict) {
			try {
				dbHelper.insertWithOnConflict(tableName, null, values, 4);
				return;
			} catch (TableNotExistException e) {
			}
		} else {
			try {
				dbHelper.insertWithOnConflict(tableName, null, values, 5);
				return;
			} catch (TableNotExistException e) {
			}
		}
		// After a rebuild the row is not inserted again, so that record is skipped for this call.
		retryCreateTable();
	}

	/**
	 * 更新使用次数
	 */
	private void updateFrequency(String ids) {
		// A null or empty id list skips the update entirely.
		if (TextUtils.isEmpty(ids)) {
			return;
		}
		lock.readLock().lock();
		try {
			// Timestamps are kept in seconds, the same unit as LocationRecord.timestamp and the
			// threshold in deleteExpired.
			long timeSec = AmapContext.getPlatformStatus().getCurrentTimeMillis() / 1000;
			//更新使用次数
			String sql = "update LCL set frequency = frequency + 1 , timestamp = " + timeSec
					+ " where id in (" + ids + ")";
			// ids is placed as is inside IN (...), so it must be comma-separated numbers, for
			// example "101,202". Each matching row gets frequency + 1 and a fresh timestamp, which
			// also delays its expiry.
			dbHelper.execSQL(sql);
		} catch (Throwable e) {
			ALLog.w(TAG, ALLog.getStackTraceString(e));
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Never reset, so once three rebuilds have run, later missing-table errors are only absorbed.
	 */
	private int retryCount;
	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * 重新创建表，最多重试3次
	 */
	private void retryCreateTable() {
		// retryCount values 0, 1 and 2 each lead to a createTable call; at 3 nothing happens.
		if (retryCount < 3) {
			retryCount++;
			createTable();
		}
	}

	private AmapContentValues fillValues(AmapContentValues values, LocationRecord record) {
		// The values object is cleared because saveRecords reuses one instance for every insert.
		// frequency is not set, so the column default of 0 applies.
		values.clear();
		values.put("id", record.id);
		values.put("main", record.main ? 1 : 0);
		values.put("lat", record.lat);
		values.put("lng", record.lng);
		values.put("acc", record.accuracy);
		values.put("conf", record.confidence);
		values.put("nb", record.neighbors);
		values.put("timestamp", record.timestamp);
		return values;
	}

	/**
	 * 查询
	 *
	 * @param cellIds  查询ID 字符串
	 * @param neighbor wifi和小区集合，会和记录中的邻居id做匹配
	 */
	public List<LocationRecord> queryRecords(final String cellIds, final List<Long> neighbor, final int effectivityBack) {
		List<LocationRecord> list = new ArrayList<>();
		IAmapCursor cursor = null;
		try {
			dbHelper.beginTransaction();
			cursor = dbHelper.query("LCL", COLUMNS,
					"id IN (" + cellIds + ")", null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					long id = cursor.getLong(0);
					boolean main = cursor.getInt(1) == 1;
					int lat = cursor.getInt(2);
					int lng = cursor.getInt(3);
					int accuracy = cursor.getInt(4);
					// Main rows always count as confidence 100, whatever conf holds.
					int confidence = main ? 100 : cursor.getInt(5);
					String neighborInDB = cursor.getString(6);
					long currTimeSec = cursor.getLong(7);
					// A weaker row is raised to 100 when the decimal text of any caller neighbor
					// occurs in nb. Matching is by substring: for nb "12345,678", neighbor 678
					// matches, and so does 234.
					if (confidence < 100 && neighbor != null && neighbor.size() > 0 && !TextUtils.isEmpty(neighborInDB)) {
						//根据id匹配一下
						boolean flag = false;
						for (final Long m : neighbor) {
							if (neighborInDB.contains(String.valueOf(m))) {
								//匹配到邻居
								flag = true;
								break;
							}
						}
						if (flag) {
							confidence = 100;
						}
					}

					// Example with effectivityBack 80: a conf 60 row with no neighbor match is
					// dropped, and the same row with a match (now 100) is kept.
					if (confidence >= effectivityBack) {
						// Records are built with stored true, so passing them back to saveRecords
						// updates their rows instead of inserting new ones.
						list.add(new LocationRecord(main, true, id, lat, lng, accuracy, confidence, neighborInDB, currTimeSec));
					}

					cursor.moveToNext();
				}
			}
			dbHelper.setTransactionSuccessful();
		} catch (TableNotExistException ex) {
			//表不存在，重建表
			retryCreateTable();
		} catch (Throwable e) {
			ALLog.w(TAG, ALLog.getStackTraceString(e));
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.endTransaction();
			} catch (Throwable e) {
				ALLog.d(e);
			}
		}
		// This runs after the transaction even if the query failed. It bumps every id in cellIds,
		// including rows that the confidence filter dropped.
		updateFrequency(cellIds);
		return list;
	}

	/**
	 * 批量查询缓存数据库
	 */
	public void markExisting(final String ids, final Map<Long, LocationRecord> map) {
		IAmapCursor cursor = null;
		try {
			dbHelper.beginTransaction();
			cursor = dbHelper.query("LCL", COLUMNS,
					"id IN (" + ids + ")", null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					long key = cursor.getLong(0);
					// Rows with no map entry are ignored. Map entries with no row keep their
					// current stored value; it is never reset to false.
					LocationRecord record = map.get(key);
					if (record != null) {
						record.stored = true;
					}
					cursor.moveToNext();
				}
			}
			dbHelper.setTransactionSuccessful();
		} catch (TableNotExistException ex) {
			//表不存在，重建表
			retryCreateTable();
		} catch (Throwable e) {
			ALLog.w(TAG, ALLog.getStackTraceString(e));
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.endTransaction();
			} catch (Throwable e) {
				ALLog.d(e);
			}
		}
	}

	/**
	 * 存储
	 */
	public void saveRecords(Map<Long, LocationRecord> map) {
		if (map == null || map.size() <= 0) {
			return;
		}
		AmapContext.getPlatformStatus().getElapsedRealtime();
		Iterator<Map.Entry<Long, LocationRecord>> iterator = map.entrySet().iterator();
		AmapContentValues values = new AmapContentValues();
		// The read lock is held for the whole transaction and released only after endTransaction.
		lock.readLock().lock();
		try {
			dbHelper.beginTransaction();
			while (iterator.hasNext()) {
				LocationRecord record = iterator.next().getValue();
				if (record == null) {
					continue;
				}
				// stored decides between update and insert; markExisting or queryRecords must have
				// set it beforehand.
				if (record.stored) {
					//已在缓存中，更新记录
					String builder = "update LCL set " +
							"main =  " + (record.main ? 1 : 0) +
							" , lat =  " + record.lat +
							" , lng =  " + record.lng +
							" , acc =  " + record.accuracy +
							" , conf =  " + record.confidence +
							" , timestamp =  " + record.timestamp +
							" , frequency = frequency +" + 1 +
							" where id = " + record.id +
							" and conf <= " + record.confidence;
					// The row changes only when its stored conf is not above the new value: stored
					// 70 with new 60 leaves the row, its frequency included, untouched. nb is
					// never updated here.
					dbHelper.execSQL(builder);
				} else {
					fillValues(values, record);
					insertRow("LCL", values, true);
				}
			}
			// Reached only if every record was written. An exception skips it and goes to the
			// catch block.
			dbHelper.setTransactionSuccessful();
		} catch (Throwable e) {
			ALLog.w(TAG, ALLog.getStackTraceString(e));
		} finally {
			try {
				dbHelper.endTransaction();
			} catch (Throwable e) {
				ALLog.d(e);
			}
			lock.readLock().unlock();
		}
	}

	/**
	 * 数据清理
	 */
	public void deleteOverflow() {
		IAmapCursor overClean = null;
		try {
			dbHelper.beginTransaction();
			// Rows are sorted newest first, then most used. LIMIT N, -1 skips the first N rows and
			// returns the rest, so with N = 1000 and 1200 rows the 200 oldest, least-used ids are
			// deleted.
			overClean = dbHelper.query("LCL", new String[]{"id"},
					null, null, "timestamp DESC,frequency DESC LIMIT "
							+ OfflineConfig.cacheCleanupIntervalMillis + ", -1", null);
			if (overClean != null && overClean.moveToFirst()) {
				while (!overClean.isAfterLast()) {
					long id = overClean.getLong(0);
					dbHelper.delete("LCL", "id=?",
							new String[]{String.valueOf(id)});
					overClean.moveToNext();
				}
			}
			dbHelper.setTransactionSuccessful();
		} catch (TableNotExistException ex) {
			//表不存在，重建表
			retryCreateTable();
		} catch (Throwable e) {
			ALLog.w(TAG, ALLog.getStackTraceString(e));
		} finally {
			try {
				if (overClean != null) {
					overClean.close();
				}
				dbHelper.endTransaction();
			} catch (Throwable e) {
				ALLog.w(TAG, ALLog.getStackTraceString(e));
			}
		}
	}

	/**
	 * 清理过期数据
	 */
	public void deleteExpired() {
		try {
			dbHelper.beginTransaction();
			// The threshold is the current time in seconds minus cacheExpireTime. Rows with a
			// timestamp strictly below it are removed.
			long expireSec = AmapContext.getPlatformStatus().getCurrentTimeMillis() / 1000 - OfflineConfig.cacheExpireTime;
			// Example: now = 1,000,000 s and cacheExpireTime = 86,400 removes the rows with
			// timestamp below 913,600, so cacheExpireTime must be in seconds.
			dbHelper.delete("LCL", "timestamp<?",
					new String[]{String.valueOf(expireSec)});
			dbHelper.setTransactionSuccessful();
		} catch (TableNotExistException ex) {
			//表不存在，重建表
			retryCreateTable();
		} catch (Throwable e) {
			ALLog.w(TAG, ALLog.getStackTraceString(e));
		} finally {
			try {
				dbHelper.endTransaction();
			} catch (Throwable e) {
				ALLog.d(e);
			}
		}
	}
}
