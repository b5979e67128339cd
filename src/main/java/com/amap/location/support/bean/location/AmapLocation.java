/*
 * Adds construction-time timestamps from the platform status to Location, plus static checks on a
 * location and distance and bearing helpers that pass both points' coordinates to GeoUtils. A null
 * argument gives false or 0 instead of throwing.
 */
package com.amap.location.support.bean.location;

import com.amap.location.support.AmapContext;
import com.amap.location.support.common.IPlatformStatus;
import com.amap.location.support.util.GeoUtils;
import com.amap.location.type.location.Location;

import java.io.Serializable;

public class AmapLocation extends Location implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Sentinel for a coordinate that was never set or was rejected; -9999999 is outside both the
	 * latitude and longitude ranges.
	 */
	public static final double INIT_INVALID_COORDINATE = -9999999; 
	
	public AmapLocation(String provider, int type, int subType)
	{
		super(provider, type, subType);
		// With no platform status registered, both timestamps keep whatever the base constructor
		// set.
		IPlatformStatus platformStatus = AmapContext.getPlatformStatus();
		if(platformStatus != null)
		{
			mLocationUtcTime = platformStatus.getCurrentTimeMillis();
			// The tick time is the elapsed-realtime reading times 1,000,000, so a reading of 5 is
			// stored as 5000000.
			mLocationTickTime = platformStatus.getElapsedRealtime() * 1000000L;
		}
	}
	
	public AmapLocation(AmapLocation other)
	{
		super(other);
	}
	
	/**
	 * 这个不能作为判断定位是否成功的标准，可以作为服务器判断是否执行了定位计算的标准
	 */
	public static boolean isLocationCorrect(AmapLocation location){
		
		if(location == null){
			return false;
		}
		
		boolean res = true;
		try{
			double log = location.getLongitude();
			double lat = location.getLatitude();
			if(log == INIT_INVALID_COORDINATE && lat == INIT_INVALID_COORDINATE){
				res = false;
			}else if(log > 180 || lat > 90 || log < -180 || lat < -90){
				res = false;
			}else if(Double.isNaN(lat) )
			{
				res = false;
			}else if(Double.isNaN(log) )
			{
				res = false;
			}
		}catch(Throwable e){
			res = false;
		}
		
		return res;
	}
	
	public static boolean isMainChannelLocation(AmapLocation location){
		if (location == null) {
			return false;
		}

		// Only network, indoor and gps qualify, and a gps fix of type RTK or RTK_FRONT_FUSION is
		// excluded: gps with a plain type gives true, gps with RTK gives false.
		if ("network".equals(location.getProvider()) ||
				"indoor".equals(location.getProvider()) ||
				"gps".equals(location.getProvider())) {
			if ("gps".equals(location.getProvider()) && (location.getType() == Type.RTK || location.getType() == Type.RTK_FRONT_FUSION)) {
				return false;
			}else{
				return true;
			}
		} else {
			return false;
		}
	}
	
	  /**
     * 两个位置之间的距离
     * 
     * @param dest
     *                另一经纬度
     * @return 地球加权距离
     */
    public double distanceTo(AmapLocation dest) {
        double distance = 0;

        // A null destination returns 0, the same as two identical points.
        if (dest != null) {
            distance = GeoUtils.distance(this.mLatitude, this.mLongitude, 
            		dest.mLatitude, dest.mLongitude);
        }

        return distance;
    }
    
    /**
     * 这个点相对于目标点的方位角
     * 
     * @param dest
     *                目标点
     * @return 方位角值
     */
    public double bearingTo(AmapLocation dest) {
        double degree = 0;

        // A null target returns 0.
        if (dest != null) {
            degree = GeoUtils.bearing(mLatitude, mLongitude, dest.mLatitude, dest.mLongitude);
        }

        return degree;
    }
}
