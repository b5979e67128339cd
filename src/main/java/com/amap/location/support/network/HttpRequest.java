/*
 * Carries one HTTP call's URL, headers, body and options for INetwork, and builds the two product
 * headers from HeaderConfig values.
 */
package com.amap.location.support.network;

import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.security.Base64;
import com.amap.location.support.util.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 联网请求所需的数据结构
 *
 */
public class HttpRequest {
    public String url;//请求的url
    public Map<String, String> headers = new HashMap<String, String>();//请求头
    public boolean returnBytes = true;//返回是否是byte[]
    public int retryTimes = 3;
    public byte[] body;//post请求体
    public int timeout = 10000;//网络超时时间
    public WeakReference<Object> requestImpl;//网络请求的实例，在request中进行持有
    public final static String sHeaderProductTypeKey = "aps_c_src";
    public final static String sHeaderProductInfoKey = "aps_c_key";

    /**
     * 业务产品类型
     */
    public static String getHeaderProductType() {
        // The product id with an "lc_" prefix, which addProductHeader encodes into the aps_c_src
        // header.
        return "lc_" + HeaderConfig.getProductId();
    }

    /**
     * 产品版本及进程名信息
     */
    public static String getHeaderProductInfo() {
        // Product version and process name joined by '*', which addProductHeader encodes into the
        // aps_c_key header.
        return HeaderConfig.getProductVersion() + "*" + HeaderConfig.getProcessName();
    }

    /**
     * 添加产品信息header头
     */
    public void addProductHeader() {
        headers.put(sHeaderProductTypeKey, Base64.encodeToString(getHeaderProductType().getBytes(), 2));
        headers.put(sHeaderProductInfoKey, Base64.encodeToString(getHeaderProductInfo().getBytes(), 2));
    }

    public void addHeader(String name, String value) {
        // An empty name or value leaves headers untouched, so an existing entry under that name is
        // kept rather than replaced or removed.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        headers.put(name, value);

    }
}
