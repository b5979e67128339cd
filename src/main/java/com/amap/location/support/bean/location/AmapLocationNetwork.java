/*
 * Holds one network location result: the base position plus reverse-geocoded address parts, server
 * status codes and the cache source of the result. The coordinate, speed, retype and cens setters
 * normalise values or derive other fields as they store, so the order of setter calls decides the
 * final state. toJSONSimpleObject and toJSONObject write each field under its own field name with
 * the version tag v10. getLocationFromJson reads those keys back through the setters and rejects
 * any other version. getMainCellLocation builds a secondary location from the main-cell string,
 * and isCorrect and getLocType classify a result.
 */
package com.amap.location.support.bean.location;

import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.Base64;
import com.amap.location.support.util.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 网络定位结果类
 * 
 */
public class AmapLocationNetwork extends AmapLocation implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Written by toJSONSimpleObject and required exactly by getLocationFromJson, so changing it
	 * makes stored objects from the old tag unreadable.
	 */
	private static final String VERSION = "v10";

	//网络定位返回类型
	public static final int LOC_TYPE_INT_UNKNOW = 0;			//无效
	public static final int LOC_TYPE_INT_NEW = 1;					//新定位
	public static final int LOC_TYPE_INT_LAST = 2;					//上一次定位
	public static final int LOC_TYPE_INT_CACHE = 3;				//内存缓存
	public static final int LOC_TYPE_INT_OFFLINE = 4;				//离线文件定位
	public static final int LOC_TYPE_INT_MINI_OFFLINE = 5; 	//离线Mini定位
	
	public static final String TYPE_NEW = "new";
	public static final String TYPE_CACHE = "mem";
	public static final String TYPE_OFFLINE_WIFI = "wifioff";
	public static final String TYPE_OFFLINE_WIFI_V3 = "wifioffv3";
	public static final String TYPE_OFFLINE_CELL = "file";
	public static final String TYPE_MINI_OFFLINE_CELL = "mini";

	public static final int COORD_UNKNOWN = -1;
	public static final int COORD_WGS84 = 0;
	public static final int COORD_GD = 1;
		
	public static final String RESULT_TYPE_STANDARD = "-5";
	public static final String RESULT_TYPE_SKYHOOK = "-4";
	public static final String RESULT_TYPE_CAS_INDOOR = "-3";
	public static final String RESULT_TYPE_GOOGLE = "-2";
	public static final String RESULT_TYPE_AMAP_INDOOR = "-1";
	public static final String RESULT_TYPE_GPS = "0";
	public static final String RESULT_TYPE_WIFI_ONLY = "1";
	public static final String RESULT_TYPE_NEW_WIFI_ONLY = "14";
	public static final String RESULT_TYPE_FUSED = "2";
	public static final String RESULT_TYPE_NEW_FUSED = "24";
	public static final String RESULT_TYPE_CELL_ONLY = "3";
	public static final String RESULT_TYPE_CELL_WITH_NEIGHBORS = "4";
	public static final String RESULT_TYPE_SELF_LAT_LON = "5";
	@Deprecated
	public static final String RESULT_TYPE_NO_LONGER_USED = "6";
	public static final String RESULT_TYPE_FAIL = "8";
	public static final String RESULT_TYPE_CELL_WITHIN_SAME_ADDRESS = "9";
	public static final String RESULT_TYPE_OFFLINE = "10";
	public static final String RESULT_TYPE_FAKE_GPS = "11";
	public static final String RESULT_TYPE_FILTERED_GPS = "12";
	public static final String RESULT_TYPE_SOFT_GPS = "13";

	/**
	 * Server error code that isServerParseRequestError tests for.
	 */
	private static final int SERVER_PARSE_REQUEST_ERROR = 1;
	
	/**
	 * Defaults to new, so a fresh instance reports LOC_TYPE_INT_NEW from getLocType.
	 */
	private String mCacheType = TYPE_NEW;
	private String mRetype = "";
	private String mRdesc = "";
	private String mCitycode = "";
	private String mDesc = "";
	private String mAdcode = "";
	private String mCountry = "";
	private String mProvince = "";
	private String mCity = "";
	private String mDistrict = "";
	private String mRoad = "";
	private String mStreet = "";
	private String mNumber = "";
	private String mAoiname = "";
	private String mPoiname = "";
	/**
	 * Unlike the other text fields this starts as null, and setCens only replaces it with a
	 * non-empty value.
	 */
	private String mCens = null;
	private boolean mIsError = false;
	private int mCoord = COORD_UNKNOWN;
	private String mMainCell = "";
	private float mOptimizedAccuracy = 0;
	
	//服务器的context字段
	public static String sCxtFromServer;
	//服务器返回的context
	private byte[] mServerFilterContext = null;
	private int mServerError;
	private boolean mIsLast;
	private String mServerTraceId;

	private String mControlType = "";	
	private int mScenarioConfidence = -1;
	private String mResubtype = "";	
	private boolean mFilterOther = false;

	/**
	 * Fixes provider network and type NETWORK; the base constructor also stamps the current times.
	 */
	public AmapLocationNetwork(){

		super("network", Type.NETWORK, SubType.NULL);
	}

	/**
	 * Assigns fields directly instead of calling the setters, so no rounding, subtype parsing or
	 * cens parsing runs again. The filter-context array is shared by reference with the source
	 * object.
	 */
	public AmapLocationNetwork(AmapLocationNetwork other){
		super(other);

		this.mCacheType = other.mCacheType;
		this.mRetype = other.mRetype;
		this.mRdesc = other.mRdesc;
		this.mCitycode = other.mCitycode;
		this.mDesc = other.mDesc;
		this.mAdcode = other.mAdcode;
		this.mCountry = other.mCountry;
		this.mProvince = other.mProvince;
		this.mCity = other.mCity;
		this.mDistrict = other.mDistrict;
		this.mRoad = other.mRoad;
		this.mStreet = other.mStreet;
		this.mNumber = other.mNumber;
		this.mAoiname = other.mAoiname;
		this.mPoiname = other.mPoiname;
		this.mCens = other.mCens;
		this.mIsError = other.mIsError;
		this.mCoord = other.mCoord;
		this.mMainCell = other.mMainCell;
		this.mOptimizedAccuracy = other.mOptimizedAccuracy;
		this.mServerFilterContext = other.mServerFilterContext;

		this.mServerError = other.mServerError;

		this.mScenarioConfidence = other.mScenarioConfidence;
		this.mResubtype = other.mResubtype;

		this.mIsLast = other.mIsLast;

		this.mServerTraceId = other.mServerTraceId;
		this.mFilterOther = other.mFilterOther;
		this.mControlType = other.mControlType;
	}

	/**
	 * Returns null for null input, a version other than v10, or any exception thrown while
	 * reading. Missing keys fall back to the defaults given here.
	 */
	public static AmapLocationNetwork getLocationFromJson(JSONObject jSONObect){
		AmapLocationNetwork location = null;
		if(null == jSONObect) return location;
		try {
			if(!VERSION.equals(jSONObect.optString("version","")))return location;
			location = new AmapLocationNetwork();
			
			// The provider must be set before setCoord near the end, because setCoord checks it.
			location.setProvider(jSONObect.optString("mProvider", "network"));
			location.setType(jSONObect.optInt("mType", Type.NETWORK));
			// setRetype below overwrites this subtype whenever the retype string parses as an
			// integer.
			location.setSubType(jSONObect.optInt("mSubType", SubType.NULL));
			location.setLocationUtcTime(jSONObect.optLong("mLocationUtcTime", 0));
			location.setLocationTickTime(jSONObect.optLong("mLocationTickTime", 0));
			// These setters round to six decimals and turn out-of-range values into the sentinel
			// while setting the error flag. setError further down then overwrites that flag with
			// the stored value.
			location.setLatitude(jSONObect.optDouble("mLatitude", 0));
			location.setLongitude(jSONObect.optDouble("mLongitude", 0));
			location.setAltitude(jSONObect.optDouble("mAltitude", 0));
			location.setSpeed((float)jSONObect.optDouble("mSpeed", 0));
			location.setBearing((float)jSONObect.optDouble("mBearing", 0));
			location.setAccuracy((float)jSONObect.optDouble("mAccuracy", 0));
			location.setPoiid(jSONObect.optString("mPoiid", ""));
			location.setFloor(jSONObect.optInt("mFloor", 0));
			location.setFloorName(jSONObect.optString("mFloorName", ""));
			location.setSource(jSONObect.optString("mSource", ""));
			location.setDiagnosisType(jSONObect.optInt("mDiagnosisType", 0));
			location.setSemantics(jSONObect.optString("mSemantics", ""));
			location.setSpeedKmh(jSONObect.optBoolean("mSpeedKmh", false));
			location.setCoorCanUseInMap(jSONObect.optBoolean("mCoorCanUseInMap", false));
			// Defaults to an empty string, not new, so a JSON object without this key gives
			// LOC_TYPE_INT_UNKNOW from getLocType.
			location.setCacheType(jSONObect.optString("mCacheType", ""));
			location.setRetype(jSONObect.optString("mRetype", ""));
			location.setRdesc(jSONObect.optString("mRdesc", ""));
			location.setCitycode(jSONObect.optString("mCitycode", ""));
			location.setDesc(jSONObect.optString("mDesc", ""));
			location.setAdcode(jSONObect.optString("mAdcode", ""));
			location.setCountry(jSONObect.optString("mCountry", ""));
			location.setProvince(jSONObect.optString("mProvince", ""));
			location.setCity(jSONObect.optString("mCity", ""));
			location.setDistrict(jSONObect.optString("mDistrict", ""));
			location.setRoad(jSONObect.optString("mRoad", ""));
			location.setStreet(jSONObect.optString("mStreet", ""));
			location.setNumber(jSONObect.optString("mNumber", ""));
			location.setAoiname(jSONObect.optString("mAoiname", ""));
			location.setPoiname(jSONObect.optString("mPoiname", ""));
			// Runs after the position setters, so a non-empty cens string replaces the latitude,
			// longitude and accuracy read above. A malformed one throws, and the whole result
			// becomes null.
			location.setCens(jSONObect.optString("mCens", ""));
			location.setError(jSONObect.optBoolean("mIsError", false));
			// The coordinate system was written as an int, so it comes back as text such as 1, and
			// setCoord turns that back into COORD_GD.
			location.setCoord(jSONObect.optString("mCoord",""));
			location.setMainCell(jSONObect.optString("mMainCell", ""));
			location.setOptimizedAccuracy((float)jSONObect.optDouble("mOptimizedAccuracy", 0));
			location.setServerError(jSONObect.optInt("mServerError", 0));
			location.setScenarioConfidence(jSONObect.optInt("mScenarioConfidence", 0));
			location.setResubtype(jSONObect.optString("mResubtype", ""));
			location.setLast(jSONObect.optBoolean("mIsLast", false));
			location.setServerTraceId(jSONObect.optString("mServerTraceId",""));
			location.setFilterOther(jSONObect.optBoolean("mFilterOther", false));
			location.setControlType(jSONObect.optString("mControlType", ""));
		} catch (Exception e) {
			location = null;
		}
		return location;
	}

	public String getCacheType() {
		return mCacheType;
	}

	public String getRetype() {
		return mRetype;
	}

	public String getRdesc() {
		return mRdesc;
	}

	public String getCitycode() {
		return mCitycode;
	}

	public String getDesc() {
		return mDesc;
	}

	public String getAdcode() {
		return mAdcode;
	}

	public String getCountry() {
		return mCountry;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}

	public String getRoad() {
		return mRoad;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getNumber() {
		return mNumber;
	}

	public String getAoiname() {
		return mAoiname;
	}

	public String getPoiname() {
		return mPoiname;
	}

	public String getCens() {
		return mCens;
	}

	public boolean isError() {
		return mIsError;
	}

	public int getCoord() {
		return mCoord;
	}

	public String getMainCell() {
		return mMainCell;
	}

	public float getOptimizedAccuracy() {
		return mOptimizedAccuracy;
	}

	public byte[] getServerFilterContext() {
		return mServerFilterContext;
	}

	public int getServerError() {
		return mServerError;
	}
	
	public boolean isServerParseRequestError(){
		return mServerError == SERVER_PARSE_REQUEST_ERROR;
	}

	public int getScenarioConfidence() {
		return mScenarioConfidence;
	}

	public String getResubtype() {
		return mResubtype;
	}

	public boolean isLast() {
		return mIsLast;
	}
	
	public String getServerTraceId() {
		return mServerTraceId;
	}
	
	public boolean isFilterOther() {
		return mFilterOther;
	}

	public String getControlType() {
		return mControlType;
	}

	/**
	 * The main-cell string must be exactly longitude,latitude,accuracy: 116.39,39.91,550 gives a
	 * location at those coordinates with accuracy 550. The address fields, time, cache type and
	 * coordinate system are copied from this result.
	 */
	public AmapLocationNetwork getMainCellLocation(){
	    
		String mainCell = getMainCell();
		if(TextUtils.isEmpty(mainCell)){
			return null;
		}
		// 格式：经度,纬度,精度
		String[] arr = mainCell.split(",");
		if(arr.length != 3){
			return null;
		}
		AmapLocationNetwork network = new AmapLocationNetwork();
		network.setProvider(getProvider());
		network.setLongitude(arr[0]);
		network.setLatitude(arr[1]);
		// A non-numeric part throws NumberFormatException out of this method; it is not caught
		// here.
		network.setAccuracy(Float.parseFloat(arr[2]));
		network.setCitycode(getCitycode());
		network.setAdcode(getAdcode());
		network.setCountry(getCountry());
		network.setProvince(getProvince());
		network.setCity(getCity());
		network.setDistrict(getDistrict());
		network.setLocationUtcTime(getLocationUtcTime());
		network.setCacheType(getCacheType());
		network.setCoord(String.valueOf(getCoord()));
		// The new object has an empty retype, so only the coordinate range decides this. An
		// out-of-range value was already turned into the sentinel, which is below -180, so such a
		// cell returns null.
		if(!network.isCorrect())
		  return null;
		return network;
	}

	@Override
	public void setLongitude(double longitude) {
		if (longitude <= 180 && longitude >= -180)
		{
			// Rounds to six decimals: 116.4073963 becomes 116.407396. NaN fails both comparisons
			// and takes the else branch.
			this.mLongitude = Math.round(longitude * 1000000) / 1000000d;
		} else
		{
			this.mLongitude = AmapLocation.INIT_INVALID_COORDINATE;
			mIsError = true;
		}
	}

	/**
	 * Throws on null or non-numeric text.
	 */
	public void setLongitude(String longitude) {
		setLongitude(Double.parseDouble(longitude));
	}

	@Override
	public void setLatitude(double latitude) {
		if (latitude <= 90 && latitude >= -90)
		{
			this.mLatitude = Math.round(latitude * 1000000) / 1000000d;
		} else
		{
			this.mLatitude = AmapLocation.INIT_INVALID_COORDINATE;
			mIsError = true;
		}
	}

	public void setLatitude(String latitude) {
		setLatitude(Double.parseDouble(latitude));
	}

	public void setCacheType(String mCacheType) {
		this.mCacheType = mCacheType;
	}
	
	@Override
	public void setSpeed(float speed) {
		// Speeds above 100 are stored as 0: 120 becomes 0 and 35.5 stays 35.5.
		if (speed > 100)
		{
			this.mSpeed = 0;
		} else {
			this.mSpeed = speed * 10 / 10;
		}
	}

	@Override
	public void setBearing(float bearing) {
		this.mBearing = bearing * 10 / 10;
	}

	public void setRetype(String mRetype) {
		this.mRetype = mRetype;
		// A numeric retype such as 24 also becomes the subtype. Non-numeric or null text leaves
		// the subtype unchanged, because the parse exception is ignored.
		try {
			setSubType(Integer.parseInt(mRetype));
		}catch (Exception e) {
		}
	}

	public void setRdesc(String mRdesc) {
		this.mRdesc = mRdesc;
	}

	public void setCitycode(String mCitycode) {
		this.mCitycode = mCitycode;
	}

	public void setDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public void setAdcode(String mAdcode) {
		this.mAdcode = mAdcode;
	}

	public void setCountry(String mCountry) {
		this.mCountry = mCountry;
	}

	public void setProvince(String mProvince) {
		this.mProvince = mProvince;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public void setDistrict(String mDistrict) {
		this.mDistrict = mDistrict;
	}

	public void setRoad(String mRoad) {
		this.mRoad = mRoad;
	}

	public void setStreet(String mStreet) {
		this.mStreet = mStreet;
	}

	public void setNumber(String mNumber) {
		this.mNumber = mNumber;
	}
	
	public void setAoiname(String mAoiname) {
		this.mAoiname = mAoiname;
	}

	public void setPoiname(String mPoiname) {
		this.mPoiname = mPoiname;
	}

	public void setCens(String mCens) {
		// Null or empty input returns early, leaving the position and the stored cens untouched.
		if (TextUtils.isEmpty(mCens)){
			return;
		}
		// 取第一个非空的"经度,纬度,精度"项作为位置
		String[] arr = mCens.split("\\*");
		// Only the first non-empty item is used: for *116.4,39.9,30*116.5,40.0,50 the position
		// becomes 116.4, 39.9 with accuracy 30. The item needs three parts and an integer
		// accuracy; otherwise the exception propagates before mCens is stored.
		for (String cen: arr) {
			if (TextUtils.isEmpty(cen)) {
				continue;
			}
			String[] locArr = cen.split(",");
			setLongitude(Double.parseDouble(locArr[0]));
			setLatitude(Double.parseDouble(locArr[1]));
			setAccuracy(Integer.parseInt(locArr[2]));
			break;
		}
		this.mCens = mCens;
	}

	public void setError(boolean mIsError) {
		this.mIsError = mIsError;
	}

	public void setCoord(int mCoord) {
		this.mCoord = mCoord;
	}

	public void setCoord(String coordInfo) {
		// Any non-empty value on a gps provider means WGS84, so gps with 1 still gives
		// COORD_WGS84. On other providers 0 gives WGS84, 1 gives GD, and anything else gives
		// COORD_UNKNOWN.
		if (!TextUtils.isEmpty(coordInfo) && (mProvider.equals("gps") || coordInfo.equals("0"))) {
			this.mCoord = COORD_WGS84;
		}else if(!TextUtils.isEmpty(coordInfo) && coordInfo.equals("1")) {
			this.mCoord = COORD_GD;
		}
		else {
			this.mCoord = COORD_UNKNOWN;
		}
	}

	public void setMainCell(String mMainCell) {
		this.mMainCell = mMainCell;
	}

	public void setOptimizedAccuracy(float mOptimizedAccuracy) {
		this.mOptimizedAccuracy = mOptimizedAccuracy;
	}

	public void setServerFilterContext(byte[] mServerFilterContext) {
		this.mServerFilterContext = mServerFilterContext;
	}

	public void setServerError(int mServerError) {
		this.mServerError = mServerError;
	}

	public void setScenarioConfidence(int mScenarioConfidence) {
		this.mScenarioConfidence = mScenarioConfidence;
	}

	public void setResubtype(String mResubtype) {
		this.mResubtype = mResubtype;
	}

	public void setLast(boolean mIsLast) {
		this.mIsLast = mIsLast;
	}

	public void setServerTraceId(String mServerTraceId) {
		this.mServerTraceId = mServerTraceId;
	}

	public void setFilterOther(boolean mFilterOther) {
		this.mFilterOther = mFilterOther;
	}

	public void setControlType(String mControlType) {
		this.mControlType = mControlType;
	}

	public void setServerFilterContext(String serverPs)
	{
		try
		{
			// Empty input keeps the previous context. If decoding throws, the exception is logged
			// and the previous value is kept, because the assignment never happens.
			if (!TextUtils.isEmpty(serverPs))
			{
				this.mServerFilterContext = Base64.decode(serverPs, 0);
			}
		} catch (Exception e)
		{
			ALLog.d(e);
		}
	}
	
	public boolean hasAltitude() {
		// Strict greater-than, so 0 and negative altitudes count as absent.
		return mAltitude > 0;
	}

	/**
	 * 检测是否有水平精度
	 * 
	 * @return true表示有水平精度，false表示没有水平精度
	 */
	public boolean hasAccuracy() {
		return mAccuracy > 0;
	}

	/**
	 * 检测是否有角度
	 * 
	 * @return true表示有角度，false表示没有角度
	 */
	public boolean hasBearing() {
		// A bearing of exactly 0 counts as having no bearing.
		return mBearing > 0;
	}

	/**
	 * 检测是否有速度
	 * 
	 * @return true表示有速度，false表示没有速度
	 */
	public boolean hasSpeed() {
		return mSpeed > 0;
	}

	public boolean isCorrect(){
		boolean res = true;
		// Retype 8, 5 or 6 marks the result unusable whatever its coordinates.
		if(getRetype().equals(RESULT_TYPE_FAIL) || getRetype().equals(RESULT_TYPE_SELF_LAT_LON) ||
				getRetype().equals(RESULT_TYPE_NO_LONGER_USED)){
			return false;
		}

		double log = getLongitude();
		double lat = getLatitude();
		float acc = getAccuracy();
		// The sentinel longitude is below -180, so a coordinate rejected by a setter also fails
		// the range part of this test.
		if((log == INIT_INVALID_COORDINATE && lat == INIT_INVALID_COORDINATE 
				&& acc == 0) || 
				(log > 180) || (lat > 90) ||
				(log < -180) || (lat < -90)){
			res = false;
		}
		return res;
	}

	public int getLocType(){
		int res = LOC_TYPE_INT_UNKNOW ;
		// The last-location flag takes precedence over the cache type. Among cache types, file and
		// wifioff map to offline, while wifioffv3 matches no branch and gives LOC_TYPE_INT_UNKNOW.
		if(isLast())
		{
			res = LOC_TYPE_INT_LAST ;
		}else if(TYPE_NEW.equals(getCacheType()))
		{
			res = LOC_TYPE_INT_NEW ;
		}else if(TYPE_CACHE.equals(getCacheType())){
			res = LOC_TYPE_INT_CACHE ;
		}else if(TYPE_OFFLINE_CELL.equals(getCacheType()) || TYPE_OFFLINE_WIFI.equals(getCacheType())){
			res = LOC_TYPE_INT_OFFLINE ;
		}else if(TYPE_MINI_OFFLINE_CELL.equals(getCacheType())){
			res = LOC_TYPE_INT_MINI_OFFLINE ;
		}
		return res;
	}

	public boolean isHDBluetoothLocation(){
		// True only for retype -1 together with resubtype 8.
		return RESULT_TYPE_AMAP_INDOOR.equals(mRetype) && "8".equals(mResubtype);
	}
	
	/**
	 * Writes only the fields needed to restore a position; getLocationFromJson fills the rest with
	 * its defaults. If a put throws, for example on a NaN coordinate, the later keys are skipped
	 * and the partial object is still returned.
	 */
	public JSONObject toJSONSimpleObject() {
		JSONObject jSONObjecte = new JSONObject();
		try {
			jSONObjecte.put("version",VERSION);
			jSONObjecte.put("mProvider",mProvider);
			jSONObjecte.put("mType",mType);
			jSONObjecte.put("mSubType",mSubType);
			jSONObjecte.put("mLocationUtcTime",mLocationUtcTime);
			jSONObjecte.put("mLocationTickTime",mLocationTickTime);
			jSONObjecte.put("mLatitude",mLatitude);
			jSONObjecte.put("mLongitude",mLongitude);
			jSONObjecte.put("mAccuracy",mAccuracy);
			jSONObjecte.put("mCacheType",mCacheType);
		}catch (Exception e) {
		}
		return jSONObjecte;
	}
	
	/**
	 * Keys mirror field names and must match those read in getLocationFromJson, so a new field has
	 * to be added in both places. A null mCens is put as null, which leaves that key absent.
	 */
	public JSONObject toJSONObject() {
		JSONObject jSONObjecte = toJSONSimpleObject();
		try {
			jSONObjecte.put("mAltitude",mAltitude);
			jSONObjecte.put("mSpeed",mSpeed);
			jSONObjecte.put("mBearing",mBearing);
			jSONObjecte.put("mPoiid",mPoiid);
			jSONObjecte.put("mFloor",mFloor);
			jSONObjecte.put("mFloorName",mFloorName);
			jSONObjecte.put("mSource",mSource);
			jSONObjecte.put("mDiagnosisType",mDiagnosisType);
			jSONObjecte.put("mSemantics",mSemantics);
			jSONObjecte.put("mSpeedKmh",mSpeedKmh);
			jSONObjecte.put("mCoorCanUseInMap",mCoorCanUseInMap);
			jSONObjecte.put("mRetype",mRetype);
			jSONObjecte.put("mRdesc",mRdesc);
			jSONObjecte.put("mCitycode",mCitycode);
			jSONObjecte.put("mDesc",mDesc);
			jSONObjecte.put("mAdcode",mAdcode);
			jSONObjecte.put("mCountry",mCountry);
			jSONObjecte.put("mProvince",mProvince);
			jSONObjecte.put("mCity",mCity);
			jSONObjecte.put("mDistrict",mDistrict);
			jSONObjecte.put("mRoad",mRoad);
			jSONObjecte.put("mStreet",mStreet);
			jSONObjecte.put("mNumber",mNumber);
			jSONObjecte.put("mAoiname",mAoiname);
			jSONObjecte.put("mPoiname",mPoiname);
			jSONObjecte.put("mCens",mCens);
			jSONObjecte.put("mIsError",mIsError);
			jSONObjecte.put("mCoord",mCoord);
			jSONObjecte.put("mMainCell",mMainCell);
			jSONObjecte.put("mOptimizedAccuracy",mOptimizedAccuracy);
			jSONObjecte.put("mServerError",mServerError);
			jSONObjecte.put("mScenarioConfidence",mScenarioConfidence);
			jSONObjecte.put("mResubtype",mResubtype);
			jSONObjecte.put("mIsLast",mIsLast);
			jSONObjecte.put("mServerTraceId",mServerTraceId);
			jSONObjecte.put("mFilterOther",mFilterOther);
			jSONObjecte.put("mControlType",mControlType);
		}catch (Exception e) {
		}
		return jSONObjecte;
	}
}
