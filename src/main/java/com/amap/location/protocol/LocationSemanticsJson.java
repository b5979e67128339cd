/*
 * Serializes the protobuf semantics items of a location response into a JSON array string. This
 * output is stored on the location bean. Each item becomes an object with coordinates, confidence,
 * scenes and scode, plus nested poi, building, block and area objects. org.json's put removes a
 * key whose value is null, so a missing or failed nested part leaves its key out instead of
 * writing null.
 */
package com.amap.location.protocol;

import com.welbelio.PoiItem2;
import com.welbelio.PoiItem;
import com.welbelio.SemanticsItem;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationSemanticsJson {
    /**
     * A null list gives "[]". Null entries are skipped, so the array can be shorter than the
     * input.
     */
    public static String toJsonArray(List<SemanticsItem> semanticsList) {
        JSONArray array = new JSONArray();
        if (semanticsList != null) {
            for (SemanticsItem semantics : semanticsList) {
                if (semantics != null) {
                    array.put(toJson(semantics));
                }
            }
        }
        return array.toString();
    }

    /**
     * put throws JSONException for NaN or infinite numbers. When that happens, the fields after
     * the failing one are skipped and the partly filled object is still returned.
     */
    public static JSONObject toJson(SemanticsItem semantics) {
        JSONObject json = new JSONObject();
        try {
            json.put("lon", semantics.getLon());
            json.put("lat", semantics.getLat());
            json.put("confidence", semantics.getConfidence());
            json.put("scenes", semantics.getScenes());
            json.put("poi", poiToJson(semantics.getPoi()));
            json.put("building", buildingToJson(semantics.getBuilding()));
            json.put("block", blockToJson(semantics.getBlock()));
            json.put("area", areaToJson(semantics.getArea()));
            json.put("scode", semantics.getScode());
        } catch (JSONException e) {
            // ignore
        }
        return json;
    }

    /**
     * Poi and building share the PoiItem2 type and include "floor". Block and area use PoiItem and
     * have no floor key.
     */
    private static JSONObject poiToJson(PoiItem2 poi) {
        if (poi == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("floor", poi.getFloor());
            json.put("id", poi.getId());
            json.put("name", poi.getName());
            json.put("lon", poi.getLon());
            json.put("lat", poi.getLat());
            json.put("categoryIds", poi.getCategoryIds());
            json.put("extConfidence", poi.getExtConfidence());
            // A JSONException discards the whole nested object by returning null, so its key is
            // omitted from the parent.
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject buildingToJson(PoiItem2 building) {
        if (building == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("floor", building.getFloor());
            json.put("id", building.getId());
            json.put("name", building.getName());
            json.put("lon", building.getLon());
            json.put("lat", building.getLat());
            json.put("categoryIds", building.getCategoryIds());
            json.put("extConfidence", building.getExtConfidence());
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Writes the same key set as areaToJson: id, name, lon, lat, categoryIds and extConfidence.
     */
    private static JSONObject blockToJson(PoiItem block) {
        if (block == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", block.getId());
            json.put("name", block.getName());
            json.put("lon", block.getLon());
            json.put("lat", block.getLat());
            json.put("categoryIds", block.getCategoryIds());
            json.put("extConfidence", block.getExtConfidence());
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject areaToJson(PoiItem area) {
        if (area == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("id", area.getId());
            json.put("name", area.getName());
            json.put("lon", area.getLon());
            json.put("lat", area.getLat());
            json.put("categoryIds", area.getCategoryIds());
            json.put("extConfidence", area.getExtConfidence());
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}
