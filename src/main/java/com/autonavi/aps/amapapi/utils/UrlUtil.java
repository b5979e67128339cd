/*
 * Rewrites request URLs aimed at a fixed set of legacy hosts and paths into a versioned form.
 * isNeedTransform screens a URL by substring. urlTransform parses the URL and replaces a
 * recognised host with one chosen by getHost from DynamicHostManager and the device region. It
 * then maps a recognised path to its /v5 counterpart and ends with buildQuery appending the app
 * key.
 */
package com.autonavi.aps.amapapi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.welbelio.AppInfoUtil;
import com.welbelio.DynamicHostManager;
import com.welbelio.HostConfig;
import com.welbelio.LocationRegionUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtil {
    /**
     * Legacy hosts and paths; urlTransform replaces a host or path only when it equals one of
     * these exactly.
     */
    public static final String AMAP_HOST_APS_AMAP_COM = "aps.amap.com";
    public static final String AMAP_HOST_ALOC_OFFLINE_AMAP_COM = "aloc-offline.amap.com";
    public static final String AMAP_HOST_CGICOL_AMAP_COM = "cgicol.amap.com";
    public static final String AMAP_HOST_ALOC_MODELDATA_AMAP_COM = "aloc-modeldata.amap.com";
    public static final String AMAP_HOST_ALOC_CONTROL_PLUS_AMAP_COM = "aloc-control-plus.amap.com";
    public static final String AMAP_PATH_APS_R = "/APS/r";
    public static final String AMAP_PATH_LOADOFFLINEDATA_REPEATDATA = "/LoadOfflineData/repeatData";
    public static final String AMAP_PATH_DATAPIPELINE_UPLOADDATA = "/dataPipeline/uploadData";
    public static final String AMAP_PATH_MODEL_GET = "/model/get";
    public static final String AMAP_PATH_COLLECTION_COLLECTDATA = "/collection/collectData";
    public static final String AMAP_PATH_ALOC_UPDATABLE= "/aloc/updatable";
    /**
     * Replacement paths, each paired by name with the legacy path of the same suffix above.
     */
    public static final String OPEN_PATH_MOBILE_BINARY = "/v5/mobile/binary";
    public static final String OPEN_PATH_LOADOFFLINEDATA_REPEATDATA = "/v5/LoadOfflineData/repeatData";
    public static final String OPEN_PATH_DATAPIPELINE_UPLOADDATA = "/v5/dataPipeline/uploadData";
    public static final String OPEN_PATH_MODEL_GET = "/v5/model/get";
    public static final String OPEN_PATH_COLLECTION_COLLECTDATA = "/v5/collection/collectData";
    public static final String OPEN_PATH_ALOC_UPDATABLE = "/v5/aloc/updatable";
    public static final String OPEN_HOST_OUTOFCN_SERVER = "abroad.apilocate.amap.com";
    public static final String OPEN_HOST_REL_V4 = "apilocate.amap.com";
    public static final String OPEN_HOST_REL_V6 = "dualstack-a.apilocate.amap.com";
    public static final String OPEN_HOST_PRE = "apilocate-pre-test.amap.com";

    /**
     * Values for the type argument; any int other than TYPE_IPV6 falls through to the default
     * host.
     */
    public static final int TYPE_IPV4 = 0;
    public static final int TYPE_IPV6= 1;

    /**
     * Starts from host ID 43 and overrides it with ID 40 when abroad or ID 44 for TYPE_IPV6; the
     * host is looked up on every call.
     */
    public static String getHost(Context context, int type) {
        DynamicHostManager dynamicHostManager = DynamicHostManager.getInstance(context);
        String host = dynamicHostManager.getHost(43);
        int hostMode = HostConfig.hostMode;
        // The region check wins over type, so an abroad device gets ID 40 even when TYPE_IPV6 is
        // asked for.
        if (LocationRegionUtil.isAbroad(context, false)) {
            host = dynamicHostManager.getHost(40);
        } else if (type == TYPE_IPV6) {
            host = dynamicHostManager.getHost(44);
        }
        return host;
    }

    public static String urlTransform(Context context, int type, String originalUrl) {
        StringBuilder result = new StringBuilder();
        try {
            URL url = new URL(originalUrl);
            String host = url.getHost();
            String path = url.getPath();
            String query = url.getQuery();
            String protocol = url.getProtocol();

            // Only protocol, host, path and query are rebuilt, so any port or fragment in
            // originalUrl does not reach the result.
            result.append(protocol).append("://");
            if (TextUtils.equals(AMAP_HOST_APS_AMAP_COM, host)
                    || TextUtils.equals(AMAP_HOST_ALOC_OFFLINE_AMAP_COM, host)
                    || TextUtils.equals(AMAP_HOST_CGICOL_AMAP_COM, host)
                    || TextUtils.equals(AMAP_HOST_ALOC_MODELDATA_AMAP_COM, host)
                    || TextUtils.equals(AMAP_HOST_ALOC_CONTROL_PLUS_AMAP_COM, host)) {
                host = getHost(context, type);
            }
            result.append(host);
            // Exact comparison, unlike the substring test in isNeedTransform, so a URL can pass
            // that test yet keep its original path here.
            if (TextUtils.equals(AMAP_PATH_APS_R, path)) {
                path = OPEN_PATH_MOBILE_BINARY;
            } else if (TextUtils.equals(AMAP_PATH_LOADOFFLINEDATA_REPEATDATA, path)) {
                path = OPEN_PATH_LOADOFFLINEDATA_REPEATDATA;
            } else if (TextUtils.equals(AMAP_PATH_DATAPIPELINE_UPLOADDATA, path)) {
                path = OPEN_PATH_DATAPIPELINE_UPLOADDATA;
            } else if (TextUtils.equals(AMAP_PATH_MODEL_GET, path)) {
                path = OPEN_PATH_MODEL_GET;
            } else if (TextUtils.equals(AMAP_PATH_COLLECTION_COLLECTDATA, path)) {
                path = OPEN_PATH_COLLECTION_COLLECTDATA;
            } else if (TextUtils.equals(AMAP_PATH_ALOC_UPDATABLE, path)) {
                path = OPEN_PATH_ALOC_UPDATABLE;
            }
            result.append(path);
            result.append(buildQuery(context, query));
        } catch (MalformedURLException e) {
            // Wrapped as unchecked, so callers get no compile-time prompt to handle a bad URL.
            throw new RuntimeException(e);
        }
        return result.toString();
    }

    /**
     * True when any legacy path appears anywhere in the string, including inside the query; null
     * or empty gives false.
     */
    public static boolean isNeedTransform(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains(AMAP_PATH_APS_R)
                || url.contains(AMAP_PATH_LOADOFFLINEDATA_REPEATDATA)
                || url.contains(AMAP_PATH_DATAPIPELINE_UPLOADDATA)
                || url.contains(AMAP_PATH_MODEL_GET)
                || url.contains(AMAP_PATH_COLLECTION_COLLECTDATA)
                || url.contains(AMAP_PATH_ALOC_UPDATABLE);
    }

    /**
     * A null or empty query still yields a leading "?&key=K"; otherwise "a=1" becomes
     * "?a=1&key=K". The key is appended without encoding.
     */
    private static String buildQuery(Context context, String query) {
        if (!TextUtils.isEmpty(query)) {
            return "?" + query + "&key=" + AppInfoUtil.getKey(context);
        } else {
            return "?&key=" + AppInfoUtil.getKey(context);
        }
    }
}
