/*
 * Stand-in for the network location server: POST /APS/r (STANDARD, the codec of ApsProtocolClientUtil) and
 * POST /aloc_wanxiang_rest/app-default/std (WANXIANG, protobuf). It looks the received access points and cells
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

    /** The computed answer: position, result type (5 Wi-Fi, 6 cell) and the place of the strongest match. */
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
                answer.type = 5;
            } else if ((answer = locate(scan.cells, data.getJSONArray("cells"), "key", 120)) != null) {
                answer.type = 6;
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
            reply.resultInfo.desc = answer.type == 5 ? "wifi" : "cell";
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
