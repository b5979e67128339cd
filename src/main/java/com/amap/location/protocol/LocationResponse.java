/*
 * Decodes an HTTP location response body into a single AmapLocationNetwork. The constructor picks
 * one of two wire formats from the global protocol version type: PbResponse protobuf for
 * "WANXIANG", otherwise the APS codec. It then runs the matching converter. Both converters copy
 * result type, address, first location, indoor data, semantics, parking info and control fields
 * into the same bean. Both also overwrite the shared static RequestDataBuilder.contextBytes when
 * the server returns context bytes, so later requests built by RequestDataBuilder see the latest
 * value. getLocation returns null whenever decoding or conversion fails.
 */
package com.amap.location.protocol;

import com.amap.location.protocol.request.RequestDataBuilder;
import com.amap.location.protocol.request.ApsProtocolClientUtil;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.TextUtils;
import com.autonavi.aps.protocol.aps.common.enums.Status;
import com.autonavi.aps.protocol.aps.response.model.bean.ApsResponse;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.AddressInfo;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.Semantics;
import com.google.protobuf.ByteString;
import com.welbelio.ControlConfig;
import com.welbelio.PbAddress;
import com.welbelio.PbIndoor;
import com.welbelio.PbLocation;
import com.welbelio.PbResponse;
import com.welbelio.PbResult;
import com.welbelio.SemanticsItem;

import java.util.List;

public class LocationResponse {

    private AmapLocationNetwork location;

    public LocationResponse(HttpResponse response) {
        try {
            // The second argument is passed as true for every response read here.
            byte[] responseBody =
                    response.getResponseBodyBytesFromStream(response.stream, true);
            // An empty or null body leaves location null, which ResponseCallback reports as error
            // -98.
            if (responseBody != null && responseBody.length > 0) {
                // The format is chosen per response from global header config, so it must match
                // what the request was encoded with.
                if (HeaderConfig.getProtocolVersionType().equals("WANXIANG")) {
                    PbResponse responseProto = PbResponse.parseFrom(responseBody);
                    location = convertPbResponse(responseProto);
                } else {
                    ApsResponse apsResponse = ApsProtocolClientUtil.getInstance().decodeApsResponseToBean(responseBody);
                    location = convertApsResponse(apsResponse);
                }
            } else {
                ALLog.w("LocationResponseV59", "response is null");
            }
        } catch (Exception e) {
            // Any parse or conversion exception is logged and swallowed, leaving location null
            // instead of propagating.
            ALLog.e("LocationResponseV59", "Failed to parse PB response", e);
        }
    }

    /**
     * Returns null when the APS status is anything other than SUCCESS. Otherwise it builds a bean
     * in which the string fields are set only when non-empty, so the bean's own defaults stay in
     * place for absent values.
     */
    private static AmapLocationNetwork convertApsResponse(ApsResponse apsResponse) {
        // 判断是否有服务器异常
        if (null != apsResponse && apsResponse.getStatus() != Status.SUCCESS) {
            return null;
        }
        AmapLocationNetwork locationNetWork = new AmapLocationNetwork();
        // 定位类型
        if (null != apsResponse.getResultInfo()) {
            // Concatenating with "" turns the numeric type into a string, e.g. type 5 becomes "5".
            locationNetWork.setRetype(apsResponse.getResultInfo().getType() + "");
        }
        // Retype stays empty only when there is no result info. This is logged but not treated as
        // a failure.
        if (TextUtils.isEmpty(locationNetWork.getRetype())) {
            ALLog.w("LocationResponseV59", "get retype is null:" + TextUtils.getLocationLog(locationNetWork));
        }
        if (null != apsResponse.getResultInfo()) {
            locationNetWork.setRdesc(apsResponse.getResultInfo().getDesc() + "");
        }

        // 文字地址处理
        AddressInfo address = apsResponse.getAddress();
        if (null != address) {
            if (!TextUtils.isEmpty(address.getAdcode())) {
                locationNetWork.setAdcode(address.getAdcode());
            }

            if (!TextUtils.isEmpty(address.getCitycode())) {
                locationNetWork.setCitycode(address.getCitycode());
            }

            if (!TextUtils.isEmpty(address.getCountry())) {
                locationNetWork.setCountry(address.getCountry());
            }

            if (!TextUtils.isEmpty(address.getProvince())) {
                locationNetWork.setProvince(address.getProvince());
            }

            if (!TextUtils.isEmpty(address.getCity())) {
                locationNetWork.setCity(address.getCity());
            }

            if (!TextUtils.isEmpty(address.getDistrict())) {
                locationNetWork.setDistrict(address.getDistrict());
            }

            if (null != address.getRoad() && !TextUtils.isEmpty(address.getRoad().getName())) {
                locationNetWork.setRoad(address.getRoad().getName());
            }

            if (!TextUtils.isEmpty(address.getStreet())) {
                locationNetWork.setStreet(address.getStreet());
            }

            if (!TextUtils.isEmpty(address.getNumber())) {
                locationNetWork.setNumber(address.getNumber());
            }

            if (!TextUtils.isEmpty(address.getAoiname())) {
                locationNetWork.setAoiname(address.getAoiname());
            }

            // Only the first POI's name is kept. Later POIs are ignored.
            if (null != address.getPois() && address.getPois().size() > 0
                    && !TextUtils.isEmpty(apsResponse.getAddress().getPois().get(0).getName())) {
                locationNetWork.setPoiname(apsResponse.getAddress().getPois().get(0).getName());
            }

            if (!TextUtils.isEmpty(address.getDesc())) {
                locationNetWork.setDesc(address.getDesc());
            }
        }

        // Location处理
        if (null != apsResponse.getLocations() && apsResponse.getLocations().size() > 0) {
            // Each coordinate is read in its own try, so a failure on one still lets the others be
            // copied. A failed value is replaced by a fixed fallback and the bean is flagged as an
            // error.
            try {
                locationNetWork.setAccuracy(apsResponse.getLocations().get(0).getAccuracy());
            } catch (Exception e) {
                locationNetWork.setAccuracy(3891f);
                locationNetWork.setError(true);
            }

            try {
                locationNetWork.setLongitude(apsResponse.getLocations().get(0).getLongitude());
            } catch (Exception e) {
                locationNetWork.setLongitude(-9.999999E6);
                locationNetWork.setError(true);
            }

            try {
                locationNetWork.setLatitude(apsResponse.getLocations().get(0).getLatitude());
            } catch (Exception e) {
                locationNetWork.setLatitude(-9.999999E6);
                locationNetWork.setError(true);
            }
        }

        // 楼层
        if (!TextUtils.isEmpty(apsResponse.getPoiid())) {
            locationNetWork.setPoiid(apsResponse.getPoiid());
        }

        if (!TextUtils.isEmpty(apsResponse.getFloor())) {
            try {
                // Floors are strings like "3F" or "-1F". Stripping every "F" gives 3 or -1. Values
                // such as "B1" fail to parse, and the floor is then left unset.
                locationNetWork.setFloor(Integer.parseInt(apsResponse.getFloor().replace("F", "")));
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        if (apsResponse.getContextBytes() != null) {
            // This is shared static state: each successful response with context bytes replaces
            // the value for all later requests.
            RequestDataBuilder.contextBytes = apsResponse.getContextBytes();
        }

        if (!TextUtils.isEmpty(apsResponse.getMainCell())) {
            locationNetWork.setMainCell(apsResponse.getMainCell());
        }

        // 停车场信息
        byte[] parkInfo = apsResponse.getParkInfo();
        if (null != parkInfo) {
            locationNetWork.putOptAttr("parkInfo", parkInfo);
        }

        // semantics
        List<Semantics> semantics = apsResponse.getSemantics();
        if (null != semantics) {
            // The semantics list is stored as a JSON array string, built by SemanticsJson.
            String semanticsStr = SemanticsJson.toJsonArray(semantics);
            if (!TextUtils.isEmpty(semanticsStr)) {
                locationNetWork.setSemantics(semanticsStr);
            }
        }

        // coordinate
        locationNetWork.setCoord(apsResponse.isCoordFlag() ? "0" : "1");

        // serverError
        locationNetWork.setServerError(apsResponse.isServerError() ? 1 : 0);

        // scenarioConfidence
        locationNetWork.setScenarioConfidence(apsResponse.getScenarioConfidence());

        // resubtype
        locationNetWork.setResubtype(apsResponse.getResubtype() + "");

        // controlType
        if (null != apsResponse.getControlType()) {
            // After this, coord becomes "0" when coordFlag is set and "1" otherwise, serverError
            // becomes 1 or 0, and the UTC time is the device clock at parse time rather than a
            // server timestamp.
            locationNetWork.setControlType(apsResponse.getControlType());
        }

        // time
        locationNetWork.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());

        return locationNetWork;
    }

    /**
     * Accepts only response code 1; any other code is logged and yields null. Unlike the APS path,
     * address fields are copied unconditionally here, empty values included.
     */
    private static AmapLocationNetwork convertPbResponse(PbResponse pbResponse) {
        if (pbResponse.getCode() != 1) {
            ALLog.e("LocationResponseV59", "Failed to code" + pbResponse.getCode());
            return null;
        }
        AmapLocationNetwork locationNetwork = new AmapLocationNetwork();
        PbResult result = pbResponse.getResult();
        if (result != null) {
            // String.valueOf turns the numeric result fields into strings, e.g. retype 5 becomes
            // "5".
            locationNetwork.setRetype(String.valueOf(result.getRetype()));
            locationNetwork.setRdesc(String.valueOf(result.getRdesc()));
            locationNetwork.setResubtype(String.valueOf(result.getResubtype()));
            locationNetwork.setCoord(String.valueOf(result.getCoord()));
            locationNetwork.setScenarioConfidence(result.getScenarioConfidence());
            ByteString cxd = result.getContextBytes();
            // Empty context bytes are ignored, so the previously stored shared value survives a
            // response that returns none.
            if (cxd != null && cxd.size() != 0) {
                RequestDataBuilder.contextBytes = cxd.toByteArray();
            }
            if (!TextUtils.isEmpty(result.getMainCell())) {
                locationNetwork.setMainCell(result.getMainCell());
            }
        }
        // 位置
        if (pbResponse.getLocationCount() > 0) {
            PbLocation location = pbResponse.getLocation(0);
            try {
                // Coordinates arrive as integers scaled by one million, e.g. 116397128 becomes
                // 116.397128.
                locationNetwork.setLongitude(location.getLongitude() / 1e6d);
                locationNetwork.setLatitude(location.getLatitude() / 1e6d);
                locationNetwork.setAccuracy(location.getAccuracy());
                // The raw speed is divided by 100 and then by 3.6, e.g. 3600 gives 36 and then
                // 10.0.
                locationNetwork.setSpeed(location.getSpeed() / 100.0f / 3.6f);
                locationNetwork.setBearing(location.getBearing());
                locationNetwork.setAltitude(location.getAltitude());
            } catch (Exception e) {
                ALLog.w("LocationResponseV59", "Parse location error", e);
                locationNetwork.setAccuracy(3891f);
                locationNetwork.setError(true);
            }
        }
        // 地址
        PbAddress address = pbResponse.getAddress();
        if (address != null) {
            locationNetwork.setAdcode(address.getAdcode());
            locationNetwork.setCitycode(address.getCitycode());
            locationNetwork.setCountry(address.getCountry());
            locationNetwork.setProvince(address.getProvince());
            locationNetwork.setCity(address.getCity());
            locationNetwork.setDistrict(address.getDistrict());
            locationNetwork.setRoad(address.getRoad());
            locationNetwork.setStreet(address.getStreet());
            locationNetwork.setNumber(address.getNumber());
            locationNetwork.setAoiname(address.getAoiname());
            locationNetwork.setDesc(address.getDesc());
            if (address.getPoiCount() > 0) {
                // Only the first POI's name is kept, as on the APS path.
                locationNetwork.setPoiname(address.getPoi(0).getName());
            }
        }
        // 室内定位
        PbIndoor indoor = pbResponse.getIndoor();
        if (indoor != null) {
            if (!TextUtils.isEmpty(indoor.getPoiid())) {
                locationNetwork.setPoiid(indoor.getPoiid());
            }
            if (!TextUtils.isEmpty(indoor.getFloor())) {
                try {
                    // The floor is parsed the same way as on the APS path: "2F" becomes 2, and a
                    // non-numeric value is logged and skipped.
                    locationNetwork.setFloor(Integer.parseInt(indoor.getFloor().replace("F", "")));
                } catch (NumberFormatException e) {
                    ALLog.d("LocationResponseV59", "Invalid floor: " + e);
                }
            }
        }
        // 控制字段
        ControlConfig config = pbResponse.getControlConfig();
        if (config != null) {
            // Coord is written again here and overrides the value copied from the result above.
            // The control config therefore wins when both are present.
            locationNetwork.setCoord(config.getRealLnglat() ? "0" : "1");
            if (!TextUtils.isEmpty(config.getControlType())) {
                locationNetwork.setControlType(config.getControlType());
            }
        }
        // 语义化标识
        List<SemanticsItem> semantics = pbResponse.getSemanticsList();
        if (semantics != null && !semantics.isEmpty()) {
            // The JSON is built by LocationSemanticsJson, which produces the same key layout as
            // SemanticsJson does for the APS types.
            String semanticsStr = LocationSemanticsJson.toJsonArray(semantics);
            if (!TextUtils.isEmpty(semanticsStr)) {
                locationNetwork.setSemantics(semanticsStr);
            }
        }
        // 停车场
        ByteString parkInfo = pbResponse.getParkInfo();
        if (parkInfo != null && parkInfo.size() != 0) {
            // Parking info is stored as raw bytes under the "parkInfo" optional attribute, the
            // same key the APS path uses.
            locationNetwork.putOptAttr("parkInfo", pbResponse.getParkInfo().toByteArray());
        }

        // time
        locationNetwork.setLocationUtcTime(AmapContext.getPlatformStatus().getCurrentTimeMillis());

        // serverError
        locationNetwork.setServerError(0);

        // On this path serverError is always 0, and the UTC time is the device clock at conversion
        // time.
        return locationNetwork;
    }

    public AmapLocationNetwork getLocation() {
        return location;
    }
}
