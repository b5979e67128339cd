/*
 * Builds the "&commonparmeter=" query fragment that goes with requests. Device, app and
 * authorization values from HeaderConfig are joined as key=value pairs, the UTF-8 bytes go through
 * the native ability's xxt call with mode 1, and the output is Base64-encoded with flag 2 and then
 * URL-encoded. getCommonParams carries only oaid, while getAllCommonParams carries the full set
 * plus optional caller pairs. On any exception the fragment is still returned, with an empty
 * value, so callers can append it unconditionally.
 */
package com.amap.location.support.network;

import com.amap.location.support.AmapContext;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.security.Base64;

import java.net.URLEncoder;
import java.util.Map;

public class HttpRequestHelper {
    private static final String TAG = "HttpRequestHelper";

    private static void debug_decode(String s) {
    }
    private static final String PRESSURE_TEST_FLAG = "&sourcefrom=loadrunner_test";
    /**
     * The result is "&commonparmeter=" followed by the encoded oaid pair. When the product id is
     * 8, PRESSURE_TEST_FLAG is appended after the encoded part.
     */
    public static String getCommonParams() {
        /** 明文拼接顺序请勿变更 */
        StringBuilder builder = new StringBuilder();
        builder.append("oaid=");
        builder.append(HeaderConfig.getOaid());
        String result = "";
        try {
            String encoded = Base64.encodeToString(
                    AmapContext.getNativeAbility().xxt(builder.toString().getBytes("UTF-8"), 1),
                    2
            );
            // URL-encoding after Base64 keeps characters such as '+', '/' and '=' from being read
            // as query syntax.
            result = URLEncoder.encode(encoded, "UTF-8");
            debug_decode(result);

            /** 压测环境 */
            if (HeaderConfig.getProductId() == 8) {
                // The flag sits outside the encoded payload, so it stays readable as its own query
                // parameter.
                result += PRESSURE_TEST_FLAG;
            }

        } catch (Exception e) {
            // Any failure, including one in the native call, gives an empty value rather than a
            // partial encoding.
            result = "";
        }
        return "&commonparmeter=" + result;
    }

    public static String getAllCommonParams() {
        return getAllCommonParams(null);
    }

    /**
     * Caller pairs follow the fixed fields in the map's iteration order and are appended without
     * escaping. The no-argument overload passes null, which adds nothing.
     */
    public static String getAllCommonParams(Map<String, String> params) {
        /** 明文拼接顺序请勿变更 */
        String result = "";
        try {
            String encoded;
            StringBuilder builder = new StringBuilder();
            //端上信息
            builder.append("model=").append(HeaderConfig.getDeviceMode())
                    .append("&brand=").append(HeaderConfig.getManufacturer())
                    .append("&osinfo=")
                    .append("android" + HeaderConfig.getSystemVersionString())
                    .append("&osVer=").append(HeaderConfig.getSystemVersionInt())
                    .append("&appName=").append(HeaderConfig.getMixAppName())
                    .append("&packageName=").append(HeaderConfig.getPackageName())
                    .append("&diu=").append(HeaderConfig.getDiu())
                    .append("&imsi=").append(HeaderConfig.getImsi())
                    .append("&productVerion=").append(HeaderConfig.getProductVersion())
                    .append("&colVer=").append(HeaderConfig.getCollVersion())
                    .append("&utdid=").append(HeaderConfig.getTid())
                    .append("&adiu=").append(HeaderConfig.getAdiu())
                    .append("&sn=").append(HeaderConfig.getSerialNum())
                    .append("&oaid=").append(HeaderConfig.getOaid());

            //网络运营商信息
            builder.append("&networkOperator=").append(AmapContext.getSignalManager().getTelephony().getNetworkOperator());

            //鉴权关联参数
            builder.append("&src=").append(HeaderConfig.getProductName())
                    .append("&license=").append(HeaderConfig.getLicense())
                    .append("&productId=").append(HeaderConfig.getProductId())
                    .append("&mapkey=").append(HeaderConfig.getMapkey());

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.append("&")
                            .append(entry.getKey())
                            .append("=")
                            .append(entry.getValue());
                }
            }

            // Uses the same chain as getCommonParams: xxt with mode 1, Base64 with flag 2, then
            // URL-encoding.
            encoded = Base64.encodeToString(
                    AmapContext.getNativeAbility().xxt(builder.toString().getBytes("UTF-8"), 1),
                    2
            );

            result = URLEncoder.encode(encoded, "UTF-8");

            /** 压测环境 */
            if (HeaderConfig.getProductId() == 8) {
                result += PRESSURE_TEST_FLAG;
            }

        } catch (Exception e) {
            // The fixed prefix is still returned with an empty value, as in getCommonParams.
            result = "";
        }
        return "&commonparmeter=" + result;
    }

}
