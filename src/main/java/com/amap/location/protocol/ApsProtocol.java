/*
 * Builds the HTTP URL and encoded body for an APS location request. buildUrl picks the host from
 * the main cell's country and the canary/local flags, then adds the shared query parameters.
 * buildRequestBody sets a header, then builds a message whose version and format options both come
 * from the request's version string. It then fills the message from the request's fingerprint and
 * data and encodes it.
 */
package com.amap.location.protocol;

import com.amap.location.protocol.config.ProtocolConfig;
import com.amap.location.protocol.request.ApsProtocolClientUtil;
import com.amap.location.protocol.request.RequestDataBuilder;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.network.HttpRequestHelper;
import com.amap.location.support.util.GeoUtils;
import com.autonavi.aps.protocol.aps.common.enums.Version;
import com.autonavi.aps.protocol.aps.request.model.a.a;
import com.autonavi.aps.protocol.aps.request.model.message.a.a_2;
import com.autonavi.aps.protocol.aps.request.model.message.a.b;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.FormatType;

/**
 * APS 定位请求协议
 */
public class ApsProtocol extends BaseProtocol {
    @Override
    protected String buildUrl(LocationRequest request, boolean canary, boolean local) {
        //海外的标志
        boolean isForeign = false;
        // A request without a main cell is treated as domestic.
        AmapCell mainCell = request.getFps().mainCell;
        if (mainCell != null) {
            isForeign = GeoUtils.mccOutOfCN(mainCell.getMccInt());
        }
        StringBuilder url = new StringBuilder();
        if (isForeign && HeaderConfig.getProductId() != 6
                && HeaderConfig.getProductId() != 12) {
            //海外基站请求海外地址（产品 6、12 除外）
            url.append(ProtocolConfig.apsOverseaUrl + request.getVersion());
        } else {
            // Canary takes precedence over local; local only switches the scheme to https.
            if (canary) {
                url.append(ProtocolConfig.apsTestUrl + request.getVersion());
            } else if (local) {
                url.append("https://" + ProtocolConfig.apsUrl + request.getVersion());
            } else {
                url.append("http://" + ProtocolConfig.apsUrl + request.getVersion());
            }
        }

        // The pb response type here matches the PB format set on the body.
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
        // The header is added to the request before encoding, so it is present whichever branch of
        // buildUrl was taken.
        request.addHeader("et", "111");
        boolean isFusion = request.isFusionEnabled();
        boolean enableAddr = request.isReverseGeoEnabled();
        boolean enableCache = request.isCacheEnabled();
        a requestMessage = new a();
        // The same Version value is set on the message and on its format options, keeping the two
        // consistent with the version in the URL.
        Version version = Version.fromString(request.getVersion());
        requestMessage.a(version);
        a_2 options = new a_2();
        options.d(false);
        options.c(true);
        options.b(false);
        options.a(false);
        requestMessage.a(options);
        b formatOptions = new b();
        formatOptions.a(version);
        formatOptions.a(FormatType.PB);
        requestMessage.a(formatOptions);
        // Unlike the other protocol, this builder also receives the ADIU and the request count,
        // and writes into the message passed in rather than returning one.
        RequestDataBuilder.buildRequest(requestMessage, request.getFps(), request.getBody(),
                request.getHistoryLocations(), request.getSessionToken(), ProtocolConfig.locateOverseaHost,
                HeaderConfig.getAdiu(), isFusion, enableAddr, enableCache, request.getRetryCount(), request.getCount());
        return ApsProtocolClientUtil.getInstance().encodeApsRequestProtocol(requestMessage).getBytes();
    }

}
