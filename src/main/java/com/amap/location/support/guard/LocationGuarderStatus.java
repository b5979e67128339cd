/*
 * Immutable-by-convention record of one guarder snapshot: time, location type, GNSS error reason,
 * satellite summary, permission bits and device bits, with JSON round-tripping through fixed keys.
 * The constants are grouped by hundreds so that range checks elsewhere can classify codes, and the
 * permission and device constants are powers of two so that they combine into one int. toJson
 * writes exactly the six keys that fromJson reads back.
 */
package com.amap.location.support.guard;

import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

public class LocationGuarderStatus {

    /**
     * The six key constants are shared by toJson and fromJson; renaming one breaks reading JSON
     * written earlier.
     */
    public static final String KEY_TIME = "time";

    public static final String KEY_TYPE = "type";

    public static final String KEY_GNSSERROR = "gnssError";

    public static final String KEY_SATELLITE = "satellite";

    public static final String KEY_AUTH = "auth";

    public static final String KEY_DEV = "dev";

    // 最后一次返回定位类型
    public static final int TYPE_NONE = -1;

    /**
     * Type hundreds form groups: 1xx dual system, 2xx single system or converged GNSS, 3xx indoor,
     * 4xx network. The producer's range test depends on this order.
     */
    public static final int TYPE_UNKNOW = 0;

    public static final int TYPE_BEIDOU_HD = 100; // 北斗双系统
    public static final int TYPE_GNSS_HD = 101; // 双系统

    public static final int TYPE_BEIDOU_SD = 200; // 北斗单系统
    public static final int TYPE_GNSS_SD = 201; // 单系统
    public static final int TYPE_GNSS_BUILDING = 202; // 收敛到楼精度
    public static final int TYPE_GNSS_COMMUNITY = 203; // 收敛到小区精度
    public static final int TYPE_GNSS_DISTRICT = 204; // 收敛到区精度

    public static final int TYPE_INDOOR = 300; // 指(厂商)室内定位

    public static final int TYPE_NETWORK_BUILDING = 400; // 基站收敛(在楼精度)
    public static final int TYPE_NETWORK_COMMUNITY = 401; // 基站收敛(在小区精度)
    public static final int TYPE_NETWORK_DISTRICT = 402; // 基站收敛(在区精度)

    // 定位中断原因码

    public static final int GNSS_ERROR_NONE = 1; // 有GNSS定位

    /**
     * Error codes are grouped by hundreds: -1xx permission, -2xx switch, -3xx environment, -4xx
     * interference, -5xx internal. 1 means GNSS is available and 0 means no reason was found.
     */
    public static final int GNSS_ERROR_UNKNOW = 0;

    // self process 自处理错误

    public static final int GNSS_ERROR_PER_LAKE = -100;            // 定位权限缺失

    public static final int GNSS_ERROR_PER_COARSE = -101;          // 精准定位权限缺失

    // from parameters 依赖受控参数

    public static final int GNSS_ERROR_DEV_SWITCH = -200;           // 定位开关设置项

    // exclude environment 排除环境角度

    public static final int GNSS_ERROR_WEAK_ENV_OVERHEAD = -300;    // 环境弱, 高架下
    public static final int GNSS_ERROR_WEAK_ENV_TUNNEL = -301;      // 环境弱, 隧道中
    public static final int GNSS_ERROR_WEAK_ENV_LINK = -302;        // 环境弱, 不满足路网信任
    public static final int GNSS_ERROR_WEAK_ENV_UNDERPARK = -303;   // 环境弱, 停车场内
    public static final int GNSS_ERROR_WEAK_ENV_INDOOR = -304;      // 环境弱, 室内环境

    // exclude disturbance 排除干扰源

    public static final int GNSS_ERROR_WEAK_DISTURB_AREA = -400;    // 干扰源-干扰区域内
    public static final int GNSS_ERROR_WEAK_DISTURB_METAL = -401;   // 干扰源-设备中间金属

    // exclude system exception 排除内部异常角度

    public static final int GNSS_ERROR_WEAK_SYSTEM_EXCEPTION = -500;    // 其他内部异常

    // gnss device data 设备GNSS卫星状态

    public static final int SATELLITE_NULL = 0; // 设备对自己卫星状态未知

    /**
     * The counts in these comments match the thresholds in the producer's satellite classifier;
     * change both together.
     */
    public static final int SATELLITE_NONE = 1; // 没有卫星(cn0 > 0 count = 0)

    public static final int SATELLITE_PHANTOM = 2; // 伪卫星(cn0 > 0 count < 4)

    public static final int SATELLITE_WEAK = 3; // 弱卫星(cn0 > 0 count >= 4 cn0 > 20 count < 4)

    public static final int SATELLITE_STRONG = 4; // 强卫星(cn0 > 0 count >= 4 cn0 > 20 count >= 4)

    public static final int SATELLITE_FIX = 5; // 可定位卫星

    public static final int SATELLITE_BEIDOU_FIX = 6; // 北斗可定位卫星

    // permission 设备状态 权限值

    // 1 LBS定位权
    public static final int AUTH_LOCATION = 1;

    // 2 精确定位
    public static final int AUTH_LOCATION_FINE = 2;

    // 4 前台定位权限
    public static final int AUTH_LOCATION_FOREGROUND = 4;

    // 8 蓝牙权限
    public static final int AUTH_BLUETOOTH = 8;

    // 16 phone 读取手机状态权限
    public static final int AUTH_PHONE = 16;

    // 32 储存权限
    public static final int AUTH_STORAGE = 32;

    // device status 设备状态 开关位

    // 1 定位开关
    public static final int DEV_LOCATION = 1;

    // 2 WIFI
    public static final int DEV_WIFI = 2;

    // 4 蓝牙
    public static final int DEV_BLUETOOTH = 4;

    // 8 飞行模式
    public static final int DEV_AIRMODE = 8;

    // 16 WIFI是否在使用
    public static final int DEV_CONNECTED_WIFI = 16;

    // 32 移动网络是否在使用
    public static final int DEV_CONNECTED_MOBILE = 32;

    // 64 安全省电模式
    public static final int DEV_POWER_MODE_SAFE = 64;

    // 128 屏幕状态
    public static final int DEV_LOCK = 128;

    // 256 是否位于前台
    public static final int DEV_FOREGROUND = 256;

    // 512 Carplay 已连接
    public static final int DEV_CARPLAY_CONNECTED = 512;

    // 1024 Hicar 已连接
    public static final int DEV_HICAR_CONNECTED = 1024;

    /**
     * Public mutable fields, written only by the constructor in the shown code.
     */
    public long timeUtcMs;
    public int typeCode;
    public int gnssErrorCode;
    public int satelliteCode;
    public int authCode;
    public int devCode;

    public LocationGuarderStatus(long timeUtcMs, int typeCode, int gnssErrorCode, int satelliteCode,
                                 int authCode, int devCode) {
        this.timeUtcMs = timeUtcMs;
        this.typeCode = typeCode;
        this.gnssErrorCode = gnssErrorCode;
        this.satelliteCode = satelliteCode;
        this.authCode = authCode;
        this.devCode = devCode;
    }

    /**
     * Returns null for a null object or when any of the six keys is missing or not numeric, since
     * the get calls throw and the exception is caught.
     */
    public static LocationGuarderStatus fromJson(JSONObject json) {
        try {
            if (json != null) {
                long time = json.getLong(KEY_TIME);
                int type = json.getInt(KEY_TYPE);
                int gnssError = json.getInt(KEY_GNSSERROR);
                int satellite = json.getInt(KEY_SATELLITE);
                int auth = json.getInt(KEY_AUTH);
                int dev = json.getInt(KEY_DEV);
                return new LocationGuarderStatus(time, type, gnssError, satellite, auth, dev);
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        return null;
    }

    /**
     * Joins the five codes with dashes and omits the time. For example, type 201, error 1,
     * satellite 5, auth 35 and dev 1+2+16+128+256 give "201-1-5-35-403".
     */
    public String toSimpleString() {
        return typeCode + "-" + gnssErrorCode + "-" + satelliteCode + "-" + authCode + "-" + devCode;
    }

    /**
     * Currently identical to toSimpleString.
     */
    public String toDetailString() {
        return toSimpleString();
    }

    /**
     * A put failure is logged and a partially filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put(KEY_TIME, timeUtcMs);
            result.put(KEY_TYPE, typeCode);
            result.put(KEY_GNSSERROR, gnssErrorCode);
            result.put(KEY_SATELLITE, satelliteCode);
            result.put(KEY_AUTH, authCode);
            result.put(KEY_DEV, devCode);
        } catch (Exception e) {
            ALLog.d(e);
        }
        return result;
    }

}
