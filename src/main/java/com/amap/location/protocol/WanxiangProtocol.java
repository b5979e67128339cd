/*
 * Builds the URL and body for a location request to the Wanxiang service. The URL tail matches
 * ApsProtocol, but the host ignores the canary, local and overseas cases. The body comes from
 * LocationRequestBuilder instead of the APS message classes.
 */
package com.amap.location.protocol;

import com.amap.location.protocol.config.ProtocolConfig;
import com.amap.location.protocol.request.LocationRequestBuilder;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.network.HttpRequestHelper;
import com.welbelio.LocationDataMessage;

/**
 * 万象服务的定位请求协议
 */
public class WanxiangProtocol extends BaseProtocol {
    /**
     * Read once when the instance is created, so later changes to ProtocolConfig.wanxiangUrl do
     * not affect this instance.
     */
    private String wanxiangUrl = ProtocolConfig.wanxiangUrl;

    @Override
    protected String buildUrl(LocationRequest request, boolean canary, boolean local) {
        StringBuilder url = new StringBuilder();
        // The version is fixed at "5.9" rather than taken from the request.
        url.append(wanxiangUrl + "5.9");

        url.append("&rt=pb");
        url.append(HttpRequestHelper.getCommonParams());
        url.append("&csid=").append(request.getRequestId());
        if (request.isReverseGeoEnabled()) {
            url.append("&language=").append(HeaderConfig.getLanguage());
        }
        return url.toString();
    }

    @Override
    protected byte[] buildRequestBody(LocationRequest request) throws Exception {
        boolean isFusion = request.isFusionEnabled();
        boolean enableAddr = request.isReverseGeoEnabled();
        boolean enableCache = request.isCacheEnabled();
        LocationDataMessage reqMsg = LocationRequestBuilder.buildRequest(request.getFps(), request.getBody(),
                request.getHistoryLocations(), request.getSessionToken(), ProtocolConfig.locateOverseaHost,
                isFusion, enableAddr, enableCache, request.getRetryCount());
        // A null message from the builder becomes an exception, so callers never get an empty
        // body.
        if (reqMsg != null) {
            return reqMsg.toByteArray();
        }
        throw new IllegalStateException("Failed to build ApsReqMsg");
    }
}
