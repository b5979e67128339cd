/*
 * Collects the device's recent positions in insertion order; add appends without any check, so
 * duplicates and nulls are kept.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.context;

import com.autonavi.aps.protocol.aps.response.model.vo.fields.Retype;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent locations of the device.
 */
public class TrackPoints {
    public List<a> items = new ArrayList<>();

    public void add(a item) { items.add(item); }

    public static class a {
        public double lon;
        public double lat;
        public short accuracy;
        public Retype retype;
        public short age;

        /**
         * Setters are picked by argument type: an int argument widens to double and sets lon, so
         * accuracy and age need short arguments.
         */
        public void a(double v) { lon = v; }
        public void b(double v) { lat = v; }
        public void a(short v) { accuracy = v; }
        public void a(Retype v) { retype = v; }
        public void b(short v) { age = v; }
    }
}
