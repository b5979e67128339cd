/*
 * Turns network location results from a LocationDispatcher into AMapLocation fixes and posts them
 * to a Handler as message 1, but only in Battery_Saving mode. startLocation registers the
 * dispatcher with the ErrorReporter hub, whose listener adapter forwards each result to
 * onNetworkLocation; stopLocation unregisters it and resets per-session counters.
 * onNetworkLocation validates, offsets, filters and records each fix. It then either sends the fix
 * or parks it in locationCache until reverse-geocode data arrives through restoreState. The last
 * good fix and the latest geocoded location are static, so all instances share them.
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

public class NetLocationProvider implements LocationService2 {
	
    /**
     * Last fix that passed Utils.locCorrect, written by onNetworkLocation; because it is static, a
     * new instance's startLocation can deliver a fix that another instance produced within the
     * last 5000 ms.
     */
    static AMapLocation lastLocation = null;
    
    
    /**
     * Utils.getTimeBoot reading taken when lastLocation was stored, so comparisons use the boot
     * clock rather than wall time.
     */
    static long lastLocationTime = 0;
    
    /**
     * Held while lastLocationTime and lastLocation are written together in onNetworkLocation.
     */
    static Object lastLocationLock=new Object();
    /**
     * 上次持久化缓存时间
     */
    static long lastSavedTime = 0;

    
    /**
     * Used for preference reads and for coordinate offsetting.
     */
    private Context context = null;
    /**
     * 当前卫星数
     */
    private int satelliteCount = 0;
    /**
     * 有效定位次数，达到3次后才进行滤波
     */
    private int validFixCount = 0;
    /**
     * 定位请求
     */
    private LocationDispatcher locationRequester ;

    /**
     * GPS位置滤波对象
     */
    LocFilter locFilter = null;

    /**
     * Receives message 1 with delivered fixes and message 27 with reverse-geocode requests; when
     * null, neither is posted.
     */
    Handler handler = null;

    /**
     * 定位参数
     */
    AMapLocationClientOption clientOption = null;


    /**
     * Hub that the LocationDispatcher is added to on start and removed from on stop.
     */
    private final ErrorReporter sdkHub;
    /**
     * 逆地理最大距离，单位米
     */
    int maxGeoDistance = 240;
    /**
     * 是否可以逆地理的最小距离
     * 单位米
     */
    int minGeoDistance = 80;

    /**
     * 上一次的位置
     */
    AMapLocation previousLocation = null;

    /**
     * 逆地理缓存锁
     */
    Object geoLock = new Object();

    /**
     * Latest location carrying reverse-geocode data, shared by all instances. restoreState sets
     * it, setOption clears it when the geo language changes, and it is read under geoLock.
     */
    private static volatile AMapLocation cachedGeoLocation;

    /**
     * Language last seen by setOption; a change discards cachedGeoLocation so addresses in the old
     * language are not reused.
     */
    AMapLocationClientOption.GeoLanguage geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT;

    /**
     * Holds fixes waiting for an address. It is filled when Logger.shouldNotify rejects a fix,
     * drained by handleCachedLocation, and cleared whenever a ready fix is sent or a session
     * starts or stops.
     */
    private LocationCache locationCache = new LocationCache();
    /**
     * Guards writes to previousLocation.
     */
    Object cacheLock = new Object();

    /**
     * Counts consecutive mocked results while mock locations are disabled; any non-mocked result
     * and stopLocation reset it.
     */
    int mockCount = 0;
   


	public NetLocationProvider(Context context, Handler handler,ErrorReporter sdkHub) {

		this.context = context;
		this.handler = handler;
		this.sdkHub = sdkHub;
		
		// One filter per instance; stopLocation resets it so smoothing does not carry over into
		// the next session.
		this.locFilter = new LocFilter();
		
	}
	

    /**
     * Posts the fix as message 1, placed both in the Bundle under "loc" and in obj, only in
     * Battery_Saving mode; in other modes the fix is dropped here. clientOption must already be
     * set.
     */
    private void sendLocationMessage(
		AMapLocation loc) {
    	if(loc.getErrorCode() == 15 && !AMapLocationClientOption.AMapLocationMode.Battery_Saving.equals(clientOption.getLocationMode())) //模拟位置错误且非省电模式时不上报
			 return;
		if (clientOption.getLocationMode().equals(AMapLocationClientOption.AMapLocationMode.Battery_Saving) && handler != null) {
			Message locmess = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putParcelable("loc", loc);
			locmess.setData(bundle);
			locmess.obj = loc;
			locmess.what = 1;
			handler.sendMessage(locmess);
		}
	}

    /**
     * 在分发位置之前，首先查看是否需要偏移
     */
    private void applyOffset(AMapLocation location) {
        // Offsetting needs a point inside China per CoreUtil.isChina and the option's offset flag.
        // Otherwise, or when offsetting throws, the fix is labelled WGS84 with offset false.
        try {
            if (CoreUtil.isChina(location.getLatitude(), location.getLongitude()) && clientOption.isOffset()) {
                // Latitude and longitude are overwritten on the passed object, so the caller
                // continues with the GCJ02 coordinates.
                DPoint offsetPoint = OffsetUtil.offset(context, new DPoint(location.getLatitude(), location.getLongitude()));
                location.setLatitude(offsetPoint.getLatitude());
                location.setLongitude(offsetPoint.getLongitude());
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
     * Delivers a fix parked in locationCache once reverse-geocode data arrives. The address is
     * copied under geoLock. The fix is sent only if it is now ready and locationCache.remove
     * accepts this entry.
     */
    private void handleCachedLocation(AMapLocation receivedLoc) {
        // Works on whatever locationCache.getLatest returns; a null entry means no fix is waiting
        // for an address.
        LocationCache.CacheEntry entry = locationCache.getLatest();
        if (entry == null) {
            return;
        }

        AMapLocation entryLocation = entry.getLocation();
        // Uses the same lock as the other applyReverseGeo and cachedGeoLocation accesses.
        synchronized(geoLock) {
            applyReverseGeo(entryLocation, receivedLoc);
        }

        // Readiness is rechecked with the adCode just copied in; if the geocode was too far away,
        // the entry stays parked.
        if (Logger.shouldNotify(clientOption.isOnceLocation(), clientOption.isNeedAddress(),
                entryLocation.getErrorCode(), entryLocation.getAdCode())) {
            
            if (locationCache.remove(entry)) {
            	sendLocationMessage(entryLocation);
            }
        }
    }

    
    /**
     * 根据缓存的逆地理信息补全位置的地址
     * @param location 新的位置信息
     * @param cachedLocation 缓存中逆地理信息
     */
    private void applyReverseGeo(AMapLocation location, AMapLocation cachedLocation) {
		// Does nothing when there is no geocode or the option asks for no address; the fix's
		// existing reversegeo flag is then left unchanged.
		if(cachedLocation != null && clientOption.isNeedAddress()) {
			// With maxGeoDistance 240, a geocode 150 m away is copied onto the fix, while one 300
			// m away only clears the reversegeo flag.
			if(Utils.dist(location, cachedLocation) < maxGeoDistance) {
				CoreUtil.transformAddress(location, cachedLocation);
				location.setReversegeo(true);
			} else {
				location.setReversegeo(false);
			}
		}
	}
    
    /**
     * 检查最后一次的位置信息，5秒内的有效位置直接使用
     */
    private void checkLastLocation() {
        // Boot-clock window: with lastLocationTime at 100000 and now at 104000, the 4000 ms gap
        // passes; at 106000 it fails and the method does nothing.
        if (Utils.getTimeBoot() - lastLocationTime <= 5000
                    && Utils.locCorrect(lastLocation)) {
        
            // A mocked cached fix is reused only when the option enables mock locations.
            if (clientOption.isMockEnable() || !lastLocation.isMock()) {
                String adCode = lastLocation.getAdCode();
                long locTime = Utils.getTimeBoot();
                // Uses the same readiness test as onNetworkLocation, so the replayed fix is either
                // sent at once or parked for an address like a fresh result.
                boolean isReady = Logger.shouldNotify(
                        clientOption.isOnceLocation(), clientOption.isNeedAddress(),
                        lastLocation.getErrorCode(), adCode
                );
                
                if (isReady) {
                    //清除可能的定位缓存点
                    locationCache.clear();
                    sendLocationMessage(lastLocation);
                } else {
                	//需要等待逆地理
                    locationCache.put(lastLocation); 
                }
                
            } 
        }
    }

    /**
     * Only the "lbs" provider, compared ignoring case, zeroes the satellite count; other provider
     * names are ignored.
     */
    static void handleProviderDisabled(NetLocationProvider netlocation, String provider) {
        try {
            if ("lbs".equalsIgnoreCase(provider)) {
                netlocation.satelliteCount = 0;
            }
        } catch (Throwable e) {
            
        }
    }

    /**
     * Only status 0 changes state.
     */
    static void handleStatusChanged(NetLocationProvider netlocation, String provider, int status, Bundle extras) {
        if (status == 0) {
            try {
                // 设备丢失
                netlocation.satelliteCount = 0;
            } catch (Throwable e) {

            }
        }
    }
    
    /**
     * Bridges dispatcher callbacks to the owning provider through static helpers; once detach
     * clears owner, every callback does nothing.
     */
    static class LocationListenerAdapter extends ExtendedLocationListener {
        
        private NetLocationProvider owner;//包含的对象引用
        
        LocationListenerAdapter(NetLocationProvider owner) {
            this.owner = owner;
        }
      
        
        /**
         * 停止监听时赋空，释放引用
         */
        void detach() {
            owner = null;
        }

        /**
         * Fixes arrive through onLocationResult instead; this callback does nothing.
         */
        @Override
        public void onLocationChanged(AmapLocation receivedLoc) {
        
        }

        @Override
        public void onStatusChanged(String provider, int status) {
            try {
                // owner is read once into a local, so a concurrent detach cannot null it between
                // the check and the call.
                NetLocationProvider current = this.owner;
                if (current != null) {
                    NetLocationProvider.handleStatusChanged(current, provider, status, null);
                }
            } catch (Throwable e) {

            }
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            try {
                NetLocationProvider current = this.owner;
                if (current != null) {
                    NetLocationProvider.handleProviderDisabled(current, provider);
                }
            } catch (Throwable e) {
                
            }
        }

        @Override
        public void onLocationResult(AmapLocation location, long timeCost,
                                     String errorInf, String nb) {
            // Same single read of owner as in onStatusChanged.
            NetLocationProvider test=this.owner;
            if(test!=null){
            	NetLocationProvider.onNetworkLocation(test, location, timeCost, errorInf, nb);
            }
            
        }

    }
	

	/**
	 * 进行结果转换，以及确定把什么样的结果传递给用户
	 * @param receivedLoc	当前定位结果
	 */
	static void onNetworkLocation(NetLocationProvider netlocation,AmapLocation receivedLoc,long timeCost, String errorInf, String nb){
		// Every new result cancels pending messages with what 25 before it is processed.
		if (netlocation.handler != null) {
            netlocation.handler.removeMessages(25);
        }

        // A null result has no effect beyond that cancellation.
        if(receivedLoc != null) {
            AMapLocationServer serverLoc;
            try {
                // The network-specific constructor is used only when an address is requested;
                // otherwise the generic one is used.
                if (receivedLoc instanceof AmapLocationNetwork && netlocation.clientOption.isNeedAddress()) {
                    serverLoc = new AMapLocationServer((AmapLocationNetwork)receivedLoc);
                } else {
                    serverLoc = new AMapLocationServer(receivedLoc);
                }

                // reversegeo here reflects only whether the server already supplied an adCode;
                // cached geocoding may set it later.
                if (TextUtils.isEmpty(serverLoc.getAdCode())) {
                    serverLoc.setReversegeo(false);
                } else {
                    serverLoc.setReversegeo(true);
                }
                serverLoc.setLocationType(receivedLoc);
                serverLoc.setAMapErrorCode(errorInf, (int) timeCost);
             
                // A server-provided detail string nb takes priority; otherwise a detail is derived
                // from the error code.
                if (!TextUtils.isEmpty(nb)) {
                    serverLoc.setLocationDetail(nb);
                } else {
                    serverLoc.setLocationDetail(Utils.getLocDetail(serverLoc.getErrorCode()));
                }
                
                // Any non-zero diagnosis type marks the fix as mocked with trusted level 4. With
                // mock disabled, the first four consecutive mocked results are dropped as
                // mockCount climbs from 0 to 4. From the fifth on, each produces an error-15 fix.
                // With mock enabled, the fix continues as mocked.
                if(receivedLoc.getDiagnosisType() != 0){
            		serverLoc.setMock(true);
            		serverLoc.setTrustedLevel(4);
                    if (!netlocation.clientOption.isMockEnable()) {
                        if (netlocation.mockCount > 3) {
                            //如果累计次数超过3，则返回错误
                        	ReportUtil.reportLocError(null, 2152);
                            // Coordinates, altitude, speed, accuracy, bearing and extras are
                            // zeroed, so the error result carries no mocked position.
                            serverLoc.setErrorCode(15);
                            serverLoc.setLocationDetail("GpsLocation has been mocked!#1501");
                            serverLoc.setLatitude(0);
                            serverLoc.setLongitude(0);
                            serverLoc.setAltitude(0);       
                            serverLoc.setSpeed(0);
                            serverLoc.setAccuracy(0);
                            serverLoc.setBearing(0);
                            serverLoc.setExtras(null);
                            netlocation.sendLocationMessage(serverLoc);
                            return;
                        }
                		//未超过3次，递增
                		netlocation.mockCount++;
                		return;
                	}
                            
                } else {
                	// Only a non-mocked result resets the counter, so it tracks consecutive mocked
                	// results.
                	netlocation.mockCount = 0;//重置
                }
                
                //增加加速度等信息
                SensorDataManager mSensorDataMgr = SensorDataManager.getInstance();
                // With sensors enabled, altitude, bearing and speed are overwritten from
                // SensorDataManager; speed takes the average acceleration value as it is.
                if(netlocation.clientOption.isSensorEnable() && mSensorDataMgr != null) {

                    serverLoc.setAltitude(mSensorDataMgr.altitude);
                    serverLoc.setBearing(mSensorDataMgr.getHeading());
                    serverLoc.setSpeed((float) mSensorDataMgr.getAverageAcceleration());

                }
                // The count comes from GnssSatelliteDispatcher and replaces whatever the status
                // callbacks last set.
                int satellites = GnssSatelliteDispatcher.getInstance().getSatelliteCount();
                netlocation.satelliteCount =satellites;
                // GPS卫星数量
                serverLoc.setSatellites(satellites);
                // Offsetting runs before filtering, caching and the geocode distance checks, so
                // all of them see the final coordinates.
                netlocation.applyOffset(serverLoc);
                
                try {
                	//当前gps状态信息
                    if(netlocation.satelliteCount >= 4) {
                        // Four or more satellites give status 1, one to three give 0, and none
                        // gives -1; for example, 2 satellites yield 0.
                        serverLoc.setGpsAccuracyStatus(1);
                    } else {
                        if(netlocation.satelliteCount == 0) {
                            serverLoc.setGpsAccuracyStatus(-1);
                        } else {
                            serverLoc.setGpsAccuracyStatus(0);
                        }
                    }
                } catch(Throwable e) {
                    
                }

                try {
                	//纠正gps时间
                    if(Utils.locCorrect(serverLoc) && AuthUtil.isNeedCheckGpsTime()) {
                        // Correction runs only for a valid fix when AuthUtil enables the check;
                        // the allowed year offset also comes from AuthUtil.
                        long gpsTime = serverLoc.getTime();
                        long sysTime = System.currentTimeMillis();
                        
                        //根据后台配置调整差日期范围
                        long newGpsTime = DateUtil.getCorrectedGpsTime(
                            gpsTime, sysTime, AuthUtil.getCheckGPSTimeOffsetYear());
                        // A changed time is written back, and the original gps and system times
                        // are reported.
                        if (newGpsTime != gpsTime) {
                            //更新GPS数据时间
                            serverLoc.setTime(newGpsTime);
                            //上报GPS信息存在异常
                            ReportUtil.reportCheckGPSTime(gpsTime, sysTime);
                        }
                    }
                    //根据条件更新gps数据
                    if(Utils.locCorrect(serverLoc) && netlocation.validFixCount >= 3) {
                        //纠正精度和速度错误
                        if(serverLoc.getAccuracy() < 0f || serverLoc.getAccuracy() == Float.MAX_VALUE) {
                            // Reached only once validFixCount is 3 or more, so the first three
                            // valid fixes pass unfiltered and the fourth is the first to be
                            // smoothed. Negative or Float.MAX_VALUE accuracy and speed are zeroed
                            // first.
                            serverLoc.setAccuracy(0f);
                        }
                        if(serverLoc.getSpeed() < 0f || serverLoc.getSpeed() == Float.MAX_VALUE) {
                            serverLoc.setSpeed(0f);
                        }
                        
                        // filterGPSShake's return value replaces serverLoc, so later steps use the
                        // filtered result.
                        serverLoc = netlocation.locFilter.filterGPSShake(serverLoc);
                    }
                    
                    
                    //保存上一次的定位结果，用于校验
                    if(Utils.locCorrect(serverLoc)) {
                        Utils.getTimeBoot();
						// The stored fix has already been offset and filtered, so
						// checkLastLocation replays the processed result.
						synchronized (lastLocationLock) {
							lastLocationTime = Utils.getTimeBoot();
							lastLocation=serverLoc.clone();
						}
                        // Counts fixes that passed locCorrect after processing; this count drives
                        // the filter threshold above.
                        netlocation.validFixCount++;
                    }
                    
                    //需要地址且没有逆地理信息时，请求逆地理并尝试使用缓存
                    if(netlocation.clientOption.isNeedAddress() && TextUtils.isEmpty(serverLoc.getAdCode())) {
                    	// sendLocationUpdate throttles the geocode request. The shared geocode is
                    	// applied right away if it is close enough, so the fix may already count
                    	// as ready below.
                    	netlocation.sendLocationUpdate(serverLoc);
                    	synchronized (netlocation.geoLock) {
                            netlocation.applyReverseGeo(serverLoc, cachedGeoLocation);
                        }
                    }
                    
                } catch(Throwable e) {
                    // A failure here drops the result without notifying anyone.
                    CoreUtil.reportError(e, "NetLocation", "onLocationChanged");
                    return;
                } 
                
                
                try {
                    //保存上一次的位置
                    if(Utils.locCorrect(serverLoc)) {
                        if(netlocation.previousLocation != null) {
                            long gpsTime = receivedLoc.getLocationUtcTime();
                            long newGpsTime = netlocation.previousLocation.getTime();
                            long deltaTime = gpsTime - newGpsTime;
                            double dist = Utils.dist(netlocation.previousLocation, serverLoc);
                        }
                        synchronized(netlocation.cacheLock) {
                            // Written under cacheLock and cleared by stopLocation.
                            netlocation.previousLocation = serverLoc.clone();
                        }
                    }
                    

                } catch(Throwable e) {
                    CoreUtil.reportError(e,"NetLocation","onLocationChangedLast");
                }
                
                try {
                    // If Logger.shouldNotify says not ready, the result is parked for
                    // handleCachedLocation. Otherwise older pending entries are cleared and this
                    // result is sent.
                    if (!Logger.shouldNotify(netlocation.clientOption.isOnceLocation(),
                            netlocation.clientOption.isNeedAddress(),
                            serverLoc.getErrorCode(),
                            serverLoc.getAdCode())) {
                        netlocation.locationCache.put(serverLoc);
                    } else {
                        netlocation.locationCache.clear();
                        netlocation.sendLocationMessage(serverLoc);
                    }
                } catch(Throwable e) {
                    CoreUtil.reportError(e, "NetLocation", "onLocationChanged");
                }
                
                
            } catch (Throwable e) {
                // Failures in steps outside the inner try blocks end here, and the result is
                // dropped.
                CoreUtil.reportError(e, "NetLocation", "onLocationChanged");
            }
        }
	}
	
    /**
     * 设置配置属性
     */
    @Override
    public void setOption(final AMapLocationClientOption option) {
        // A null option is replaced with a default, so clientOption is never null after this
        // method.
        clientOption = option;
        if (clientOption == null) {
            clientOption = new AMapLocationClientOption();
        }
        // Outside Battery_Saving, pending messages with what 25 are cancelled.
        if (clientOption.getLocationMode() != AMapLocationClientOption.AMapLocationMode.Battery_Saving && handler != null) {
            handler.removeMessages(
                25);
        }
        // A language change clears the geocode cache shared by all instances.
        if(this.geoLanguage != clientOption.getGeoLanguage()) {
            synchronized(geoLock) {
                cachedGeoLocation = null;
            }
        }
        this.geoLanguage = clientOption.getGeoLanguage();
    }


    
    private LocationListenerAdapter listener = null;
    
    @Override
    public void startLocation(final AMapLocationClientOption option) {
        // Replaces any option from setOption; unlike setOption, it neither clears
        // cachedGeoLocation nor updates geoLanguage.
        clientOption = option;
        if (clientOption == null) {
            clientOption = new AMapLocationClientOption();
        }
        // Fixes parked in a previous session are discarded before the possible immediate replay
        // below.
        locationCache.clear();

        try{
            // Keeps the current value when the "lagt" preference is missing; a read failure is
            // ignored.
            lastSavedTime = SPUtil.getPrefsLong(context, "pref", "lagt", lastSavedTime);
        } catch(Throwable e) {

        }

        try {
            // Runs before the dispatcher is registered, so a good fix from the last 5000 ms is
            // delivered or parked immediately.
            checkLastLocation();
            
            if (listener == null) {
                listener = new LocationListenerAdapter(this);
            }
            // The dispatcher is built only while none exists; a second startLocation before
            // stopLocation keeps the earlier settings and only adds the dispatcher to the hub
            // again.
            if (this.locationRequester == null) {
                this.locationRequester = new LocationDispatcher();
                locationRequester.setRetryCount(1);
                locationRequester.setListener(listener);
                locationRequester.setDistanceFilter(clientOption.getDeviceModeDistanceFilter());
                // Protocol is 1 for HTTPS and 0 otherwise; on the line after, mode is 2 for an
                // English geo language and 1 otherwise.
                locationRequester.setLocationProtocol(clientOption.getLocationProtocol().equals(AMapLocationClientOption.AMapLocationProtocol.HTTPS) ? 1 : 0);
                locationRequester.setMinUpdateInterval(clientOption.getInterval());
                locationRequester.setLocationMode(clientOption.getGeoLanguage().equals(AMapLocationClientOption.GeoLanguage.EN) ? 2 : 1);
                locationRequester.setNeedAddress(true);
                locationRequester.setOnceLocation(clientOption.isSensorEnable());
                locationRequester.setLocationCacheEnabled(clientOption.isNeedAddress());
                locationRequester.setInterval(clientOption.getHttpTimeOut());
            }
            // Registration happens on every call, even when the dispatcher already existed.
            sdkHub.addRequester(locationRequester);
        } catch (Throwable th) {
            DebugUtils.writeCat("NetLocation | "+ "requestLocationUpdates error: "+th.getMessage());
            CoreUtil.reportError(th, "NetLocation", "requestLocationUpdates part2");
        }
       

    }

 

    @Override
    public void stopLocation() {
        // Parked fixes are dropped before the dispatcher is torn down.
        locationCache.clear();
        try {
            // Both must exist. detach makes late dispatcher callbacks do nothing, and nulling them
            // lets the next startLocation build fresh ones from its option.
            if(listener != null && locationRequester != null) {
            	
                sdkHub.removeRequester(locationRequester);
                listener.detach();
                listener = null;
                locationRequester = null;
            } 
        } catch(Throwable e) {
        }
        try {
            if (handler != null) {
                handler.removeMessages(25);
            }
        } catch (Throwable e) {
            
        }
        // Per-session state is reset, so the next start again skips filtering for three fixes and
        // counts mock results from zero; the static lastLocation and cachedGeoLocation are kept.
        this.satelliteCount = 0;
        this.validFixCount = 0;
        this.mockCount = 0;
        locFilter.reset();
        previousLocation = null;
        // Resets the reference time for the geocode request throttle.
        lastTime = 0;
    }
    
    /**
     * Boot time of the last reverse-geocoding request (message 27).
     */
    long lastTime = 0;

    /**
     * Requests reverse geocoding by posting message 27 with the fix's coordinates, offset flag,
     * accuracy, time and location type; an invalid fix or a null handler sends nothing.
     */
    void sendLocationUpdate(AMapLocation loc) {
        if(!Utils.locCorrect(loc)) {
            return;
        }
        long curTime = 0;
        if(handler != null) {
            curTime = Utils.getTimeBoot();
            // Intervals up to 8000 ms never throttle. For a 30000 ms interval, a new request needs
            // more than 22000 ms since lastTime, so at 20000 ms it is skipped.
            if(clientOption.getInterval() <= 8000 || curTime - lastTime > clientOption.getInterval() - 8000) {
            	 Bundle bundle = new Bundle();
                 bundle.putDouble("lat", loc.getLatitude()); //纬度
                 bundle.putDouble("lon", loc.getLongitude());//经度
                 bundle.putBoolean("isOffset", loc.isOffset()); //是否偏移
                 bundle.putFloat("radius", loc.getAccuracy());
                 bundle.putLong("time", loc.getTime());
                 bundle.putInt("locationType", loc.getLocationType());
                 Message locmess = Message.obtain();
                 locmess.setData(bundle);
                 locmess.what = 27;
                synchronized(geoLock) {
                    // 如果缓存中未有逆地理信息，或者位置距离缓存中实际距离超过指定距离，则强制进行一次更新
                    if(cachedGeoLocation == null || Utils.dist(loc, cachedGeoLocation) > minGeoDistance) {
                        // With minGeoDistance 80, a fix 50 m from the cached geocode sends nothing
                        // and lastTime keeps its old value, so the time gate stays open.
                        handler.sendMessage(locmess);
                        lastTime = curTime;
                    }
                }
            }
        }
    }

    /**
     * 恢复逆地理距离参数，以及缓存的逆地理位置
     * @param bundle
     */
    @Override
    public void restoreState(Bundle bundle) {
        // Delivers a geocoding result; the distance thresholds keep their current values when
        // their keys are absent.
        if(bundle != null) {
            try {
                // The class loader is set before getParcelable so the AMapLocation parcel can be
                // unmarshalled.
                bundle.setClassLoader(AMapLocation.class.getClassLoader());
                maxGeoDistance = bundle.getInt("I_MAX_GEO_DIS", maxGeoDistance);
                minGeoDistance = bundle.getInt("I_MIN_GEO_DIS", minGeoDistance);
                AMapLocation cachedLocation = bundle.getParcelable("loc");
                // With no "loc" entry, getParcelable returns null and getAdCode throws. The catch
                // below reports it, and the distances already read stay in place. An empty adCode
                // leaves the cache untouched.
                if(!TextUtils.isEmpty(cachedLocation.getAdCode())) {
                    synchronized(geoLock) {
                        // Stored before handleCachedLocation, so later fixes in onNetworkLocation
                        // can also reuse this geocode.
                        cachedGeoLocation = cachedLocation;
                    }
                    // 立即检查一次
                    handleCachedLocation(cachedLocation);
                }
            } catch(Throwable t) {
                CoreUtil.reportError(t,"NetLocation","setLastGeoLocation");

            }
        }
    }

}
