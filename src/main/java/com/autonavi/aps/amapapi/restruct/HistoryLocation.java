package com.autonavi.aps.amapapi.restruct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A past fix kept by HistoryLocationRecorder; stored as one JSON record (toJson, read back by transformLocation).
 */
public class HistoryLocation {
    public double latitude;
    public double longitude;
    /** metres */
    public float radius;
    /** 1 GPS, 12 network, others as the network engine types them (5, 6, ...) */
    public int locationType;
    /** wall-clock ms */
    public long time;

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            // put throws only for a NaN or infinite number; the keys put before it stay and the
            // rest are dropped.
            json.put("lat", latitude).put("lon", longitude).put("radius", radius).put("type", locationType)
                    .put("time", time);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * Missing keys read as NaN for lat, lon and radius, 0 for type and time. Since NaN == NaN is
     * false, such a record never equals another, not even its own copy.
     */
    public void transformLocation(JSONObject json) {
        latitude = json.optDouble("lat");
        longitude = json.optDouble("lon");
        radius = (float) json.optDouble("radius");
        locationType = json.optInt("type");
        time = json.optLong("time");
    }

    /** Same place, radius and type; the time is left out, so a repeated fix counts as present. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HistoryLocation)) {
            return false;
        }
        HistoryLocation h = (HistoryLocation) o;
        return latitude == h.latitude && longitude == h.longitude && radius == h.radius
                && locationType == h.locationType;
    }

    @Override
    public int hashCode() {
        // Uses only the fields equals compares, so equal records hash alike.
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude) * 17 + Float.hashCode(radius) + locationType;
    }
}
