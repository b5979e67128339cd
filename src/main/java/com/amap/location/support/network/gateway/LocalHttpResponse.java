/*
 * A synthetic response that LocalGateway returns when it blocks a request locally, without any
 * network call. reason names the rule that matched, and arg1 holds the wait in milliseconds.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.network.HttpResponse;

import java.util.HashMap;

/**
 * 本地网关Response
 */

public class LocalHttpResponse extends HttpResponse {

    /**
     * 时间限流
     */
    public final static int REASON_LIMIT_BY_TIME = 1;

    /**
     * 频率限流
     */
    public final static int REASON_LIMIT_BY_INTERVAL = 2;

    /**
     * 命中策略类型
     *
     * @see #REASON_LIMIT_BY_TIME
     * @see #REASON_LIMIT_BY_INTERVAL
     */
    public int reason;

    /**
     * 异常参数1
     */
    public long arg1;

    /**
     * 异常参数2
     */
    public long arg2;

    /**
     * 自定义对象
     */
    public Object object;

    public LocalHttpResponse(int reason) {
        this.reason = reason;
        this.statusCode = -1;
        this.errorCode = -1;
        // A non-null, empty header map means getHeader returns null for any key instead of reading
        // a missing map.
        this.headers = new HashMap<>();
    }

}
