/*
 * Mutable record for one cached id, holding integer lat/lng, accuracy, confidence, a neighbor id
 * string and a timestamp in seconds. The stored flag decides whether saving updates the row or
 * inserts it.
 */
package com.amap.location.cache.model;

/**
 * 数据记录
 */
public class LocationRecord {

	/**
	 * id
	 */
	public long id;

	/**
	 * 纬度
	 */
	public int lat;

	/**
	 * 经度
	 */
	public int lng;

	/**
	 * 精度
	 */
	public int accuracy;

	/**
	 * 置信度
	 */
	public int confidence;

	/**
	 * 邻居id字符串
	 */
	public String neighbors;

	/**
	 * 时间戳，单位秒
	 */
	public long timestamp;

	/**
	 * 是否主
	 */
	public boolean main;

	/**
	 * 标记数据是否在缓存中
	 */
	public boolean stored;

	/**
	 * 数据记录
	 */
	public LocationRecord(boolean main, boolean stored, long id, int lat, int lng,
						  int accuracy, int confidence, String neighbors, long timestamp) {
		this.stored = stored;
		this.id = id;
		this.lat = lat;
		this.lng = lng;
		this.accuracy = accuracy;
		this.confidence = confidence;
		this.neighbors = neighbors;
		this.timestamp = timestamp;
		this.main = main;
	}

	@Override
	public String toString() {
		// Only stored, lat, lng, confidence and timestamp are printed, joined by '@', for example
		// {true@1@2@80@1000}.
		String builder = "{" +
				stored +
				"@" + lat +
				"@" + lng +
				"@" + confidence +
				"@" + timestamp +
				'}';
		return builder;
	}
}
