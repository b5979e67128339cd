/*
 * Collects past fixes in insertion order. Each item holds an age, a position, an integer radius
 * and a three-part type, all set through overloaded setters.
 */
package com.autonavi.aps.protocol.aps.request.model.fields;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored history locations of the device.
 */
public class HisLocCtxs {
    public List<a> items = new ArrayList<>();

    public void add(a item) { items.add(item); }

    public static class a {
        public int age;
        public double lon;
        public double lat;
        public int radius;
        public a_2 type;

        /**
         * The setters are picked by type: a(int) sets age and b(int) radius; a(double) sets lon
         * and b(double) lat.
         */
        public void a(int v) { age = v; }
        public void a(double v) { lon = v; }
        public void b(double v) { lat = v; }
        public void b(int v) { radius = v; }
        public void a(a_2 v) { type = v; }

        public static class a_2 {
            public int locType;
            public int retype;
            public int subretype;

            /**
             * Leaves locType, retype and subretype at zero.
             */
            public a_2() {
            }

            public a_2(int locType, int retype, int subretype) {
                this.locType = locType;
                this.retype = retype;
                this.subretype = subretype;
            }
        }
    }
}
