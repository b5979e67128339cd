/*
 * Turns raw fixes from a LocationDispatcher into AMapLocation results and posts them to the
 * Handler. Each fix is checked for mocking, gets sensor and satellite data, is offset to GCJ02
 * inside China, has its GPS time corrected and is filtered for shake, then gets any cached
 * reverse-geocode address. startLocation registers the dispatcher, whose FusionCallback forwards
 * into handleLocationUpdate. Fixes that Logger.shouldNotify rejects wait in locationCache until
 * loadAndProcessLocation supplies an address. The last valid fix sits in static fields under
 * cacheLock so a restart within 5 seconds can reuse it, while lastGeoLocation is shared under
 * geoLock.
 */
package com.welbelio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.DPoint;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.autonavi.aps.amapapi.filters.LocFilter;
import com.autonavi.aps.amapapi.model.AMapLocationServer;
import com.autonavi.aps.amapapi.utils.AuthUtil;
import com.autonavi.aps.amapapi.utils.CoreUtil;
import com.autonavi.aps.amapapi.utils.DateUtil;
import com.autonavi.aps.amapapi.utils.DebugUtils;
import com.autonavi.aps.amapapi.utils.OffsetUtil;
import com.autonavi.aps.amapapi.utils.ReportUtil;
import com.autonavi.aps.amapapi.utils.SPUtil;
import com.autonavi.aps.amapapi.utils.Utils;

public class FusionLocation implements LocationEngine
{
	private Context context;
	LocFilter filter = null;
	/**
	 * Metres: a cached address is copied only onto fixes closer than maxGeoDistance, and a fix
	 * must be farther than minGeoDistance from lastGeoLocation to post message 24;
	 * restoreLastLocation can replace both from a Bundle.
	 */
	int maxGeoDistance = 240, minGeoDistance = 80;
	AMapLocation previousLocation = null;
	AMapLocationClientOption clientOption;
	Object geoLock = new Object();
	private LocationCache locationCache = new LocationCache();
	Handler handler;
	private LocationDispatcher locator;
	private int locationCount = 0;
	private ErrorReporter locationManager;
	Object lastLocationLock = new Object();
	AMapLocationClientOption.GeoLanguage geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT;
	private int satellites = 0;
	FusionCallback listener = null;
	
	/**
	 * These static fields are shared by every instance, so reuseCachedLocation can replay a fix
	 * recorded by an earlier instance.
	 */
	static long lastLocationTime = 0;
	static AMapLocation lastLocation;
	static Object cacheLock = new Object();
	static long lastSavedTime = 0;
	long lastReportTime = 0;
	public static volatile AMapLocation lastGeoLocation;
	/**
	 * Counts consecutive mocked fixes dropped while mocking is disallowed; a non-mocked fix resets
	 * it to 0.
	 */
	int mockCount = 0;

	public FusionLocation(Context context, Handler handler, ErrorReporter locationManager) {
		this.context = context;
		this.handler = handler;
		this.locationManager = locationManager;
		filter = new LocFilter();
	}
	
	/**
	 * 判断定位结果是否有效并发送定位结果给到Handler
	 * 
	 * @param location 定位结果
	 */
	private void notifyLocation(AMapLocation location) {
		// 模拟定位错误仅在高精度模式下回调
		if (location.getErrorCode() == 15
				&& !AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
						.equals(clientOption.getLocationMode())) {

			return;
		}

		// Both branches post message 23 with the location, but only the second refreshes
		// lastReportTime, the timestamp reportLocation uses for throttling.
		if (clientOption.getLocationMode().equals(
				AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
				&& clientOption.getDeviceModeDistanceFilter() > 0
		) {
			if(handler != null) {
				Message msg = Message.obtain();
				msg.obj = location;
				msg.what = 23;
				handler.sendMessage(msg);
			}
		} else {
			lastReportTime = Utils.getTimeBoot();
			if(handler != null) {
				Message msg = Message.obtain();
				msg.obj = location;
				msg.what = 23;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 国内定位点偏移为GCJ02坐标
	 */
	private void applyOffset(AMapLocation location) {
		// If the offset call throws, the location falls back to the WGS84 label with offset false.
		try {
			if (CoreUtil.isChina(location.getLatitude(), location.getLongitude()) && clientOption.isOffset()) {
				DPoint dPoint = OffsetUtil.offset(context, new DPoint(location.getLatitude(), location.getLongitude()));
				location.setLatitude(dPoint.getLatitude());
				location.setLongitude(dPoint.getLongitude());
				location.setOffset(clientOption.isOffset());
				location.setCoordType("GCJ02");
			} else {
				location.setOffset(false);
				location.setCoordType("WGS84");
			}
		} catch (Throwable e) {
			location.setOffset(false);
			location.setCoordType("WGS84");
		}
	}
	
	/**
	 * 从Bundle恢复最后一次逆地理定位结果
	 * 
	 * @param read 是否直接调用定位结果回调
	 */
	private void restoreLastLocation(Bundle savedInstanceState, boolean read) {
		if (savedInstanceState != null) {
			try {
				savedInstanceState.setClassLoader(AMapLocation.class
						.getClassLoader());
				maxGeoDistance = savedInstanceState
						.getInt("I_MAX_GEO_DIS", maxGeoDistance);
				minGeoDistance = savedInstanceState
						.getInt("I_MIN_GEO_DIS", minGeoDistance);
				AMapLocation location = savedInstanceState
						.getParcelable("loc");
				// A restored location without an adCode is ignored, so lastGeoLocation only ever
				// holds a result that has an address.
				if (TextUtils.isEmpty(location.getAdCode())) {
					return;
				}
				synchronized (geoLock) {
					lastGeoLocation = location;
				}
				// With read false the address is only stored for later fixes; with read true it is
				// also applied at once to the newest pending cached fix.
				if (!read) {
					return;
				}
				processLocation(location);
			} catch (Throwable e) {
				CoreUtil.reportError(e, "FusionLocation", "setLastGeoLocation");
			}
		}
	}

	/**
	 * 用逆地理结果填充缓存的定位并下发
	 */
	private void processLocation(AMapLocation locGCLocation) {
		LocationCache.CacheEntry cacheEntry = locationCache.getLatest();
		if (cacheEntry == null) {
			return;
		}
		AMapLocation cacheLocation = cacheEntry.getLocation();
		synchronized (geoLock) {
			updateReverseGeo(cacheLocation, locGCLocation);
		}

		if (Logger.shouldNotify(clientOption.isOnceLocation(),
				clientOption.isNeedAddress(), cacheLocation.getErrorCode(),
				cacheLocation.getAdCode())) {
			// Posting only when remove succeeds keeps an entry from being sent twice if a later
			// fix has already cleared the cache.
			if (locationCache.remove(cacheEntry)) {
				notifyLocation(cacheLocation);
			}
		}
	}

	/**
	 * 用最后知道的合法反地址信息填充定位
	 */
	private void updateReverseGeo(AMapLocation location, AMapLocation reGeoLoc) {
		if (reGeoLoc != null) {
			if (clientOption.isNeedAddress()) {
				// With the default maxGeoDistance of 240, a geocode point 100 m away copies its
				// address and sets reversegeo true; at 300 m only reversegeo false is set and the
				// address fields stay as they were.
				if (Utils.dist(location, reGeoLoc) < maxGeoDistance) {
					CoreUtil.transformAddress(location, reGeoLoc);
					location.setReversegeo(true);
				} else {
					location.setReversegeo(false);
				}
			}
		}
	}

	/**
	 * 重用上次的定位
	 */
	private void reuseCachedLocation() {
		// Example: with lastLocationTime at 10000 ms of boot time, a start at 14000 gives 4000 and
		// reuses the fix, while a start at 16000 gives 6000 and skips it.
		long intervalFromUpdate = Utils.getTimeBoot() - lastLocationTime;
		// 大于5秒的不需要上次的定位结果
		if (intervalFromUpdate > 5000 || !Utils.locCorrect(lastLocation)) {
			return;
		}
		if (!clientOption.isMockEnable() && lastLocation.isMock()) {
			return;
		}
		
		Utils.getTimeBoot();
		if (Logger.shouldNotify(clientOption.isOnceLocation(),
				clientOption.isNeedAddress(), lastLocation.getErrorCode(),
				lastLocation.getAdCode())) {
			// The cache is cleared before posting so no older pending fix is delivered after this
			// one.
			locationCache.clear();
			notifyLocation(lastLocation);
		} else {
			// 缓存定位结果
			locationCache.put(lastLocation);
		}
	}

	@Override
	public void startLocation(AMapLocationClientOption options) {
		this.clientOption = options;
		// Null options become defaults before any other code reads clientOption.
		if (options == null) {
			this.clientOption = new AMapLocationClientOption();
		}
		locationCache.clear();
		try {
			// Failing to read the saved timestamp is ignored and keeps the current static value.
			lastSavedTime = SPUtil.getPrefsLong(context, "pref",
					"lagt", lastSavedTime);
		} catch (Throwable e) {
		}

		try {
			// 复用5秒内的上次定位结果
			reuseCachedLocation();
			Utils.getTimeBoot();
			if (listener == null) {
				listener = new FusionCallback(this);
			}
			// The dispatcher is built only when none exists, so its settings come from the first
			// options after a stop; updateOption does not reconfigure it.
			if (locator == null) {
				locator = new LocationDispatcher();
				locator.setRetryCount(4);
				locator.setListener(listener);
				locator.setDistanceFilter(clientOption
						.getDeviceModeDistanceFilter());
				locator.setLocationProtocol(clientOption.getLocationProtocol()
						.equals(
								AMapLocationClientOption.AMapLocationProtocol.HTTPS) ? 1
						: 0);
				locator.setMinUpdateInterval(clientOption.getInterval());
				locator.setLocationMode(clientOption.getGeoLanguage()
						.equals(AMapLocationClientOption.GeoLanguage.EN) ? 2
						: 1);
				locator.setNeedAddress(true);
				locator.setOnceLocation(clientOption.isSensorEnable());
				locator.setLocationCacheEnabled(clientOption.isNeedAddress());
				locator.setInterval(clientOption.getHttpTimeOut());
			}
			
			locationManager.requestLocationUpdates(locator);
		} catch (SecurityException e) {
			DebugUtils.writeCat("FusionLocation | no location permission");
			ReportUtil.reportLocError(null, 2121);
		} catch (Throwable e) {
			DebugUtils.writeCat("FusionLocation | requestLocationUpdates error: " + e.getMessage());
			CoreUtil.reportError(e, "FusionLocation",
					"requestLocationUpdates part2");
		}
		
	}

	@Override
	public void updateOption(AMapLocationClientOption clientOption) {
		if (clientOption == null) {
			clientOption = new AMapLocationClientOption();
		}
		this.clientOption = clientOption;
		// Pending message 26 is dropped when leaving high-accuracy mode.
		if (clientOption.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Hight_Accuracy) {
			if (handler != null) {
				handler.removeMessages(26);
			}
		}
		
		// A change of geo language discards the cached address so text in the old language is not
		// copied onto new fixes.
		if (geoLanguage != this.clientOption.getGeoLanguage()) {
			synchronized (geoLock) {
				lastGeoLocation = null;
			}
		}
		geoLanguage = this.clientOption.getGeoLanguage();
	}
	
	@Override
	public void stopLocation() {
		locationCache.clear();
		try {
			// detach nulls the callback's owner, so callbacks that arrive after unregistering do
			// nothing.
			if (listener != null && locator != null) {
				locationManager.removeLocationUpdates(locator);
				listener.detach();
				listener = null;
				locator = null;
			}
		} catch (Throwable e) {
		}
		try{
			if(handler != null) {
				handler.removeMessages(26);
			}
		} catch(Throwable e) {}

		// Resetting the counters means the next start again skips shake filtering for its first
		// three valid fixes and restarts mock counting.
		satellites = 0;
		lastReportTime = 0;
		this.locationCount = 0;
		mockCount = 0;
		filter.reset();
		previousLocation = null;
	}
	
	/**
	 * 上报定位数据
	 * @param location 定位结果
	 */
	void reportLocation(AMapLocation location) {
		if (!Utils.locCorrect(location)) {
			return;
		}
		if (handler != null) {
			long curTime = Utils.getTimeBoot();
			// Example: with a 30000 ms interval and lastReportTime at 100000, a fix at 115000
			// (15000 < 22000) is skipped and one at 123000 is sent; intervals of 8000 or less
			// always pass.
			if(clientOption.getInterval() <= 8000
					|| curTime - lastReportTime > clientOption.getInterval() - 8000) {
				Bundle bundle = new Bundle();
				bundle.putDouble("lat", location.getLatitude());
				bundle.putDouble("lon", location.getLongitude());
				bundle.putBoolean("isOffset", location.isOffset());
				bundle.putFloat("radius", location.getAccuracy());
				bundle.putLong("time", location.getTime());
				bundle.putInt("locationType", location.getLocationType());
				// 同步给主线程数据
				Message locMsg = Message.obtain();
				locMsg.setData(bundle);
				locMsg.what = 24;
				// Message 24 goes out when no address is cached yet, or when the fix has moved
				// more than minGeoDistance (default 80 m) from it.
				synchronized (geoLock) {
					if (lastGeoLocation == null) {
						handler.sendMessage(locMsg);
					} else if (Utils.dist(location, lastGeoLocation) > minGeoDistance) {
						handler.sendMessage(locMsg);
					}
				}
			}
		}
	}

	@Override
	public void loadLastLocation(Bundle savedInstanceState) {
		restoreLastLocation(savedInstanceState, false);
	}

	@Override
	public void loadAndProcessLocation(Bundle savedInstanceState) {
		restoreLastLocation(savedInstanceState, true);
	}

	/**
	 * 监听定位结果变化的回调实现接口
	 */
	static class FusionCallback extends ExtendedLocationListener
	{

		/**
		 * Holds its FusionLocation until detach; every callback copies owner into a local first,
		 * so a concurrent detach cannot null it between the check and the call.
		 */
		FusionCallback(FusionLocation location) {
			this.owner = location;
		}

		private FusionLocation owner;
		void detach() {
			this.owner = null;
		}

		@Override
		public void onLocationResult(AmapLocation location, long errorCode,
				String errorInfo, String extras) {
			final FusionLocation target = owner;
			if(target != null) {
				handleLocationUpdate(target, location, errorCode, errorInfo, extras);
			}
		}

		@Override
		public void onLocationChanged(AmapLocation location) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status) {
			try {
				final FusionLocation target = owner;
				if(target != null) {
					resetOnStatusChanged(target, provider, status, null);
				}
			} catch (Throwable ignored) {}
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			try {
				final FusionLocation target = owner;
				if(target != null) {
					resetOnProviderDisabled(target, provider);
				}
			} catch (Throwable ignored) {}
		}
		
	}
	
	/**
	 * Runs the full per-fix pipeline for one callback; every step works on the same aMapLocation,
	 * and any exception is reported rather than thrown back to the dispatcher.
	 */
	static void handleLocationUpdate(final FusionLocation target,
			AmapLocation location, long errorCode, String errorInfo,
			String locationDetail)
	{
		// Message 26 is removed on every callback, even when the location is null.
		if(target.handler != null) {
			target.handler.removeMessages(26);
		}
		if (location == null) {
			return;
		}
		try {
			AMapLocation aMapLocation = null;
			boolean isServerLocation = location instanceof AmapLocationNetwork;
			// Network results become AMapLocationServer, keeping address data only when an address
			// is required; reversegeo then follows whether an adCode is present.
			if (isServerLocation) {
				if (target.clientOption.isNeedAddress()){
					aMapLocation = new AMapLocationServer(
							(AmapLocationNetwork) location);
				} else {
					aMapLocation = new AMapLocationServer(
							location);
				}
				
				if(TextUtils.isEmpty(((AMapLocationServer)aMapLocation).getAdCode())){
					((AMapLocationServer)aMapLocation).setReversegeo(false);
				}else{
					((AMapLocationServer)aMapLocation).setReversegeo(true);
				}
			} else {
				aMapLocation = new AMapLocation(
						location);
			}
			aMapLocation.setLocationType(location);
			aMapLocation.setAMapErrorCode(errorInfo, (int) errorCode);
			if (!TextUtils.isEmpty(locationDetail)) {
				aMapLocation.setLocationDetail(locationDetail);
			} else {
				aMapLocation.setLocationDetail(Utils.getLocDetail(aMapLocation
						.getErrorCode()));
			}
			// 诊断为模拟定位时标记mock；不允许模拟定位时，前几次直接丢弃，之后下发模拟定位错误
			if (location.getDiagnosisType() != 0) {
				aMapLocation.setMock(true);
				aMapLocation
						.setTrustedLevel(4);
				if (!target.clientOption.isMockEnable()) {
					if (target.mockCount <= 3) {
						target.mockCount++;
						return;
					}
					ReportUtil
							.reportLocError(
									null,
									2152);
					aMapLocation
							.setErrorCode(15);
					aMapLocation
							.setLocationDetail("GpsLocation has been mocked!#1501");
					aMapLocation.setLatitude(0);
					aMapLocation.setLongitude(0);
					aMapLocation.setAltitude(0);
					aMapLocation.setSpeed(0);
					aMapLocation.setAccuracy(0);
					aMapLocation.setBearing(0);
					aMapLocation.setExtras(null);
					target.notifyLocation(aMapLocation);
					return;
				}
			} else {
				target.mockCount = 0;
			}

			SensorDataManager dataProvider = SensorDataManager.getInstance();
			// Sensor values fill in only fields that are exactly 0, so real GPS readings are never
			// overwritten.
			if (target.clientOption.isSensorEnable() && dataProvider != null) {
				// 如果gps给的高度信息是0,给一个较合理的推算高度
				if (aMapLocation.getAltitude() == 0) {
					aMapLocation.setAltitude(dataProvider
							.altitude);
				}

				if (aMapLocation.getBearing() == 0) {
					aMapLocation.setBearing(dataProvider.getHeading());
				}

				if (aMapLocation.getSpeed() == 0) {
					aMapLocation
							.setSpeed((float) dataProvider.getAverageAcceleration());
				}
			}

			target.satellites = GnssSatelliteDispatcher.getInstance()
					.getSatelliteCount();
			aMapLocation.setSatellites(target.satellites);

			// 国内定位点坐标偏移
			target.applyOffset(aMapLocation);
			try {
				// Four or more satellites give status 1, none gives -1, and one to three give 0.
				if (target.satellites >= 4) {
					aMapLocation.setGpsAccuracyStatus(1);
				} else if (target.satellites == 0) {
					aMapLocation.setGpsAccuracyStatus(-1);
				} else {
					aMapLocation.setGpsAccuracyStatus(0);
				}
			} catch (Throwable e) {
			}
			
			// 校正异常的GPS时间
			if (Utils.locCorrect(aMapLocation)
					&& AuthUtil.isNeedCheckGpsTime()) {
				long prevTime = aMapLocation.getTime();
				long localTime = System.currentTimeMillis();
				long correctedTime = DateUtil.getCorrectedGpsTime(
						prevTime, localTime, 
						AuthUtil.getCheckGPSTimeOffsetYear());
				if (correctedTime != prevTime) {
					aMapLocation.setTime(correctedTime);
					// 上报GPS时间异常
					ReportUtil.reportCheckGPSTime(
							prevTime, localTime);
				}
			}

			// 前三次定位不做抖动过滤
			if (Utils.locCorrect(aMapLocation) && target.locationCount >= 3) {
				// 如果定位非法或为最大float则置为0
				if (aMapLocation.getAccuracy() < 0
						|| aMapLocation.getAccuracy() == Float.MAX_VALUE) {
					aMapLocation.setAccuracy(0);
				}
				if (aMapLocation.getSpeed() < 0
						|| aMapLocation.getSpeed() == Float.MAX_VALUE) {
					aMapLocation.setSpeed(0);
				}
				// 过滤GPS抖动
				aMapLocation = target.filter.filterGPSShake(aMapLocation);
			}

			// 缓存最新的有效定位
			if (Utils.locCorrect(aMapLocation)) {
				Utils.getTimeBoot();
				// A clone is stored so later changes to this fix do not alter what
				// reuseCachedLocation replays.
				synchronized (cacheLock) {
					lastLocationTime = Utils.getTimeBoot();
					lastLocation = aMapLocation.clone();
				}
				target.locationCount++;
			}

			// A fix that needs an address but has none triggers a geocode request through
			// reportLocation and borrows the cached address if it lies within maxGeoDistance.
			if (target.clientOption.isNeedAddress() && TextUtils.isEmpty(aMapLocation.getAdCode())) {
				target.reportLocation(aMapLocation);
				// 将上次逆地址信息填充到结果
				synchronized (target.geoLock) {
					target.updateReverseGeo(aMapLocation, lastGeoLocation);
				}
			}

			try {
				// 保存最新的定位信息
				if (Utils.locCorrect(aMapLocation)) {
					if (target.previousLocation != null) {

						long timeSinceLastSaved = location
								.getLocationUtcTime()
								- target.previousLocation.getTime();

						float distance = Utils.dist(
								target.previousLocation, aMapLocation);

					}
					// previousLocation is replaced only by valid fixes and is cloned under
					// lastLocationLock.
					synchronized (target.lastLocationLock) {
						target.previousLocation = aMapLocation.clone();
					}
				}
			} catch (Throwable e) {
				CoreUtil.reportError(e, "FusionLocation",
						"onLocationChangedLast");
			}
			
			// A fix not yet fit to deliver, such as one still waiting for its address, is held in
			// the cache; a deliverable fix clears the cache first so no stale pending fix follows
			// it.
			if (!Logger.shouldNotify(target.clientOption.isOnceLocation(),
					target.clientOption.isNeedAddress(), aMapLocation.getErrorCode(),
					aMapLocation.getAdCode())) {
				// 缓存定位结果
				target.locationCache.put(aMapLocation);
			} else {
				target.locationCache.clear();
				// 定位结果符合要求，直接下发
				target.notifyLocation(aMapLocation);

			}

		} catch (Throwable e) {
			CoreUtil.reportError(e, "FusionLocation",
					"onLocationChanged");
		}

	}
	
	/**
	 * Status 0 clears the satellite count, so the next fix reports GPS accuracy status -1.
	 */
	static void resetOnStatusChanged(final FusionLocation target, String provider, int status,
			Bundle extras) {
		try {
			if (status == 0) {
				target.satellites = 0;
			}
		} catch (Throwable e) {
		}
	}
	// LocationProvider.OUT_OF_SERVICE 超出服务区域 0
	// LocationProvider.TEMPORARILY_UNAVAILABLE 临时停止服务 1
	// LocationProvider.AVAILABLE 可用 2
	
	// 定位提供者关闭时触发
	static void resetOnProviderDisabled(final FusionLocation target, String provider) {
		try {
			if ("fused"
					.equalsIgnoreCase(provider)) {
				target.satellites = 0;
			}
		} catch (Throwable e) {
		}
	}

}
