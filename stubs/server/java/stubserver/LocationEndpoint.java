/*
 * Stand-in for the network location server: POST /APS/r (STANDARD, the codec of ApsProtocolClientUtil) and
 * POST /aloc_wanxiang_rest/app-default/std (WANXIANG, protobuf wire format read and written field by field). It looks the received access points and cells
 * up in data/location/places.json and answers the position weighted by signal (access points first, cells when
 * no access point is known), with the place's address when the request asks for one (in the language of the
 * "language" parameter), and its semantics when the client parameters say "semantics:1". A scan it knows
 * nothing of gets the protocol's failure answer. Keeps each decoded request as a Scan under "location".
 */
package stubserver;

import com.amap.location.protocol.request.ApsProtocolClientUtil;
import com.autonavi.aps.protocol.aps.common.enums.Status;
import com.autonavi.aps.protocol.aps.request.model.a.a;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NewApiCells;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.NbWifis;
import com.autonavi.aps.protocol.aps.response.model.bean.ApsResponse;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.AddressInfo;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.LocationInfo;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.PoiInfo;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.ResultInfo;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.Semantics;

import com.google.protobuf.CodedInputStream;
import com.welbelio.BaseInfo;
import com.welbelio.CellInfo2;
import com.welbelio.ContentInfo;
import com.welbelio.LocationDataMessage;
import com.welbelio.PbAddress;
import com.welbelio.PbLocation;
import com.welbelio.PbResponse;
import com.welbelio.PbResult;
import com.welbelio.PoiItem;
import com.welbelio.PoiItem2;
import com.welbelio.SemanticsItem;
import com.welbelio.WifiInfo2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationEndpoint {

    /** What a request carried, as the server reads it. */
    public static final class Scan {
        public final Map<String, Integer> aps = new HashMap<>();
        public final Map<String, Integer> cells = new HashMap<>();
        public final Map<String, String> params = new HashMap<>();
        public boolean address;
        public String language = "";
    }

    /** The computed answer: position, result type (1 Wi-Fi only, 3 cell only) and the place of the strongest match. */
    static final class Answer {
        double lon;
        double lat;
        float acc;
        int type;
        JSONObject place;
    }

    static void install(StubServer s) {
        s.handle("/APS/r", exchange -> {
            a request = ApsProtocolClientUtil.getInstance().decodeApsRequest(StubServer.readBody(exchange));
            Scan scan = new Scan();
            if (request.wifis != null) {
                for (NbWifis.a wifi : request.wifis.items) {
                    scan.aps.put(wifi.mac.mac, (int) wifi.rssi);
                }
            }
            if (request.connectedWifi != null) {
                scan.aps.put(request.connectedWifi.mac.mac, (int) request.connectedWifi.rssi);
            }
            if (request.cells != null) {
                for (Object item : request.cells.items) {
                    if (item instanceof NewApiCells.c) {
                        NewApiCells.c cell = (NewApiCells.c) item;
                        scan.cells.put(cell.mcc + "-" + cell.mnc + "-" + cell.area + "-" + cell.cellId, (int) cell.signal);
                    }
                }
            }
            if (request.gsmCell != null) {
                scan.cells.put(request.gsmCell.mcc + "-" + request.gsmCell.mnc + "-" + request.gsmCell.lac
                        + "-" + request.gsmCell.cid, (int) request.gsmCell.signal);
            }
            scan.address = request.options != null && request.options.address;
            readParams(scan, request.clientParams == null ? null : request.clientParams.bytes,
                    exchange.getRequestURI().getRawQuery());
            s.keep("location", scan);
            StubServer.reply(exchange, 200, ApsProtocolClientUtil.getInstance().encodeApsResponse(standardReply(scan, locate(scan))));
        });
        s.handle("/aloc_wanxiang_rest/app-default/std", exchange -> {
            Scan scan = new Scan();
            byte[] clientParams = null;
            scan.address = true;
            CodedInputStream in = CodedInputStream.newInstance(StubServer.readBody(exchange));
            for (int tag; (tag = in.readTag()) != 0; ) {
                int field = tag >>> 3;
                if (field == LocationDataMessage.WIFI_FIELD_NUMBER || field == LocationDataMessage.CELL_FIELD_NUMBER) {
                    long[] v = new long[6];
                    CodedInputStream item = CodedInputStream.newInstance(in.readByteArray());
                    for (int t; (t = item.readTag()) != 0; ) {
                        if ((t >>> 3) < v.length && (t & 7) == 0) {
                            v[t >>> 3] = item.readInt64();
                        } else {
                            item.skipField(t);
                        }
                    }
                    if (field == LocationDataMessage.WIFI_FIELD_NUMBER) {
                        String hex = String.format("%012x", v[WifiInfo2.MAC_FIELD_NUMBER]);
                        scan.aps.put(hex.replaceAll("(..)(?!$)", "$1:"), (int) v[WifiInfo2.RSSI_FIELD_NUMBER]);
                    } else {
                        scan.cells.put(v[CellInfo2.MCC_FIELD_NUMBER] + "-" + v[CellInfo2.MNC_FIELD_NUMBER] + "-"
                                + v[CellInfo2.LAC_FIELD_NUMBER] + "-" + v[CellInfo2.CID_FIELD_NUMBER], (int) v[CellInfo2.SIGNAL_FIELD_NUMBER]);
                    }
                } else if (field == LocationDataMessage.BASEINFO_FIELD_NUMBER || field == LocationDataMessage.CONTENT_FIELD_NUMBER) {
                    CodedInputStream part = CodedInputStream.newInstance(in.readByteArray());
                    for (int t; (t = part.readTag()) != 0; ) {
                        if (field == LocationDataMessage.BASEINFO_FIELD_NUMBER && t >>> 3 == BaseInfo.RESPCTRLCODE_FIELD_NUMBER) {
                            // Bit 1 set: the request leaves the address out.
                            scan.address = (part.readInt32() & 2) == 0;
                        } else if (field == LocationDataMessage.CONTENT_FIELD_NUMBER && t >>> 3 == ContentInfo.CLIENTCONTEXT_FIELD_NUMBER) {
                            clientParams = part.readByteArray();
                        } else {
                            part.skipField(t);
                        }
                    }
                } else {
                    in.skipField(tag);
                }
            }
            readParams(scan, clientParams, exchange.getRequestURI().getRawQuery());
            s.keep("location", scan);
            StubServer.reply(exchange, 200, wanxiangReply(scan, locate(scan)));
        });
    }

    /** Client parameters ("k1:v1|k2:v2") and the language of the query. */
    static void readParams(Scan scan, byte[] clientParams, String query) {
        if (clientParams != null) {
            for (String pair : new String(clientParams, StandardCharsets.UTF_8).split("\\|")) {
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    scan.params.put(pair.substring(0, colon), pair.substring(colon + 1));
                }
            }
        }
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("language=")) {
                scan.language = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
            }
        }
    }

    /** Weighted mean of the known access points (or, without any, of the known cells); null when none is known. */
    static Answer locate(Scan scan) {
        try {
            JSONObject data = new JSONObject(Files.readString(StubServer.DATA.resolve("location/places.json")));
            Answer answer = locate(scan.aps, data.getJSONArray("aps"), "mac", 100);
            if (answer != null) {
                answer.type = 1;
            } else if ((answer = locate(scan.cells, data.getJSONArray("cells"), "key", 120)) != null) {
                answer.type = 3;
            } else {
                return null;
            }
            answer.place = data.getJSONObject("places").getJSONObject(answer.place.getString("place"));
            return answer;
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each match weighs (offset + signal), at least 1; the strongest match names the place. */
    private static Answer locate(Map<String, Integer> seen, JSONArray known, String key, int offset) throws JSONException {
        Answer answer = new Answer();
        double total = 0;
        double best = 0;
        for (int i = 0; i < known.length(); i++) {
            JSONObject entry = known.getJSONObject(i);
            Integer signal = seen.get(entry.getString(key));
            if (signal == null) {
                continue;
            }
            double weight = Math.max(1, offset + signal);
            answer.lon += weight * entry.getDouble("lon");
            answer.lat += weight * entry.getDouble("lat");
            answer.acc += weight * entry.getDouble("acc");
            total += weight;
            if (weight > best) {
                best = weight;
                answer.place = entry;
            }
        }
        if (total == 0) {
            return null;
        }
        answer.lon /= total;
        answer.lat /= total;
        answer.acc /= total;
        return answer;
    }

    /** The address part of a place, in English when the language asks for it, else in Chinese. */
    static JSONObject address(Scan scan, Answer answer) throws JSONException {
        return answer.place.getJSONObject(scan.language.startsWith("en") ? "en" : "zh");
    }

    private static ApsResponse standardReply(Scan scan, Answer answer) {
        ApsResponse reply = new ApsResponse();
        if (answer == null) {
            reply.status = Status.FAILURE;
            return reply;
        }
        try {
            reply.status = Status.SUCCESS;
            reply.resultInfo = new ResultInfo();
            reply.resultInfo.type = answer.type;
            reply.resultInfo.desc = answer.type == 1 ? "wifi" : "cell";
            LocationInfo location = new LocationInfo();
            location.longitude = answer.lon;
            location.latitude = answer.lat;
            location.accuracy = answer.acc;
            reply.locations = Collections.singletonList(location);
            if (scan.address) {
                JSONObject text = address(scan, answer);
                AddressInfo address = new AddressInfo();
                address.adcode = answer.place.getString("adcode");
                address.citycode = answer.place.getString("citycode");
                address.country = text.getString("country");
                address.province = text.getString("province");
                address.city = text.getString("city");
                address.district = text.getString("district");
                address.road = new PoiInfo();
                address.road.name = text.getString("road");
                address.street = text.getString("street");
                address.number = text.getString("number");
                address.aoiname = text.getString("aoiname");
                PoiInfo poi = new PoiInfo();
                poi.name = text.getString("poi");
                address.pois = Collections.singletonList(poi);
                address.desc = text.getString("desc");
                reply.address = address;
            }
            if ("1".equals(scan.params.get("semantics"))) {
                JSONObject json = answer.place.getJSONObject("semantics");
                Semantics semantics = new Semantics();
                semantics.lon = answer.lon;
                semantics.lat = answer.lat;
                semantics.confidence = json.getInt("confidence");
                semantics.scenes = json.getString("scenes");
                semantics.scode = json.getString("scode");
                semantics.poi = place(new Semantics.Poi(), json.getJSONObject("poi"));
                semantics.poi.floor = json.getJSONObject("poi").getString("floor");
                semantics.building = place(new Semantics.Building(), json.getJSONObject("building"));
                semantics.building.floor = json.getJSONObject("building").getString("floor");
                semantics.area = place(new Semantics.Area(), json.getJSONObject("area"));
                List<Semantics> list = new ArrayList<>();
                list.add(semantics);
                reply.semantics = list;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static byte[] wanxiangReply(Scan scan, Answer answer) throws java.io.IOException {
        if (answer == null) {
            return PbWriter.message(out -> out.writeInt32(PbResponse.CODE_FIELD_NUMBER, 0));
        }
        try {
            JSONObject text = address(scan, answer);
            JSONObject semantics = answer.place.getJSONObject("semantics");
            return PbWriter.message(out -> {
                out.writeInt32(PbResponse.CODE_FIELD_NUMBER, 1);
                out.writeByteArray(PbResponse.RESULT_FIELD_NUMBER, PbWriter.message(r -> {
                    r.writeInt32(PbResult.RETYPE_FIELD_NUMBER, answer.type);
                    r.writeString(PbResult.RDESC_FIELD_NUMBER, answer.type == 1 ? "wifi" : "cell");
                }));
                out.writeByteArray(PbResponse.LOCATION_FIELD_NUMBER, PbWriter.message(l -> {
                    l.writeInt64(PbLocation.LONGITUDE_FIELD_NUMBER, Math.round(answer.lon * 1e6));
                    l.writeInt64(PbLocation.LATITUDE_FIELD_NUMBER, Math.round(answer.lat * 1e6));
                    l.writeFloat(PbLocation.ACCURACY_FIELD_NUMBER, answer.acc);
                }));
                if (scan.address) {
                    out.writeByteArray(PbResponse.ADDRESS_FIELD_NUMBER, PbWriter.message(a -> {
                        a.writeString(PbAddress.ADCODE_FIELD_NUMBER, answer.place.optString("adcode"));
                        a.writeString(PbAddress.CITYCODE_FIELD_NUMBER, answer.place.optString("citycode"));
                        String[] keys = {"country", "province", "city", "district", "road", "street", "number", "aoiname", "desc"};
                        int[] fields = {PbAddress.COUNTRY_FIELD_NUMBER, PbAddress.PROVINCE_FIELD_NUMBER, PbAddress.CITY_FIELD_NUMBER,
                                PbAddress.DISTRICT_FIELD_NUMBER, PbAddress.ROAD_FIELD_NUMBER, PbAddress.STREET_FIELD_NUMBER,
                                PbAddress.NUMBER_FIELD_NUMBER, PbAddress.AOINAME_FIELD_NUMBER, PbAddress.DESC_FIELD_NUMBER};
                        for (int i = 0; i < keys.length; i++) {
                            a.writeString(fields[i], text.optString(keys[i]));
                        }
                        a.writeByteArray(PbAddress.POI_FIELD_NUMBER,
                                PbWriter.message(p -> p.writeString(PoiItem.NAME_FIELD_NUMBER, text.optString("poi"))));
                    }));
                }
                if ("1".equals(scan.params.get("semantics"))) {
                    out.writeByteArray(PbResponse.SEMANTICS_FIELD_NUMBER, PbWriter.message(m -> {
                        m.writeDouble(SemanticsItem.LON_FIELD_NUMBER, answer.lon);
                        m.writeDouble(SemanticsItem.LAT_FIELD_NUMBER, answer.lat);
                        m.writeInt32(SemanticsItem.CONFIDENCE_FIELD_NUMBER, semantics.optInt("confidence"));
                        m.writeString(SemanticsItem.SCENES_FIELD_NUMBER, semantics.optString("scenes"));
                        m.writeByteArray(SemanticsItem.POI_FIELD_NUMBER, pbPlace(semantics.optJSONObject("poi")));
                        m.writeByteArray(SemanticsItem.BUILDING_FIELD_NUMBER, pbPlace(semantics.optJSONObject("building")));
                        m.writeByteArray(SemanticsItem.AREA_FIELD_NUMBER, pbPlace(semantics.optJSONObject("area")));
                        m.writeString(SemanticsItem.SCODE_FIELD_NUMBER, semantics.optString("scode"));
                    }));
                }
            });
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PoiItem2 (a PoiItem with its floor number, field 7). */
    private static byte[] pbPlace(JSONObject json) throws java.io.IOException {
        return PbWriter.message(p -> {
            p.writeString(PoiItem2.ID_FIELD_NUMBER, json.optString("id"));
            p.writeString(PoiItem2.NAME_FIELD_NUMBER, json.optString("name"));
            p.writeDouble(PoiItem2.LON_FIELD_NUMBER, json.optDouble("lon"));
            p.writeDouble(PoiItem2.LAT_FIELD_NUMBER, json.optDouble("lat"));
            p.writeString(PoiItem2.CATEGORYIDS_FIELD_NUMBER, json.optString("categoryIds"));
            p.writeInt32(PoiItem2.EXTCONFIDENCE_FIELD_NUMBER, json.optInt("confidence", 80));
            p.writeInt32(PoiItem2.FLOOR_FIELD_NUMBER, Integer.parseInt(json.optString("floor", "0").replace("F", "")));
        });
    }

    private static <T extends Semantics.Place> T place(T place, JSONObject json) throws JSONException {
        place.id = json.getString("id");
        place.name = json.getString("name");
        place.lon = json.getDouble("lon");
        place.lat = json.getDouble("lat");
        place.categoryIds = json.getString("categoryIds");
        place.extConfidence = json.optInt("confidence", 80);
        return place;
    }
}
