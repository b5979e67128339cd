/*
 * Collects previously seen cells of five technologies in one list of Object, so add accepts any
 * object and a reader must test each element's class. Classes c and e add nothing to b; they carry
 * the same fields and differ only in type.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells seen before the current scan: CDMA (a), GSM (b), LTE (c), NR (d) and WCDMA (e).
 */
public class HistoryCells {
    public List<Object> items = new ArrayList<>();

    public void add(Object item) { items.add(item); }

    public static class a {
        public boolean current;
        public int sid;
        public int nid;
        public int bid;
        public int age;

        public void a(boolean v) { current = v; }
        public void a(int v) { sid = v; }
        public void b(int v) { nid = v; }
        public void c(int v) { bid = v; }
        public void d(int v) { age = v; }
    }

    public static class b {
        public boolean current;
        public int area;
        public int cellId;
        public int age;

        public void a(boolean v) { current = v; }
        public void a(int v) { area = v; }
        public void b(int v) { cellId = v; }
        public void c(int v) { age = v; }
    }

    /**
     * A reader must test for c and e before b, since an instanceof b check also matches both
     * subclasses.
     */
    public static class c extends b {
    }

    /**
     * nci is a long, unlike the int identities of the other classes.
     */
    public static class d {
        public boolean current;
        public int tac;
        public long nci;
        public int age;

        public void a(boolean v) { current = v; }
        public void a(int v) { tac = v; }
        /**
         * An int argument picks a(int): d.a(5) sets tac, while d.a(5L) sets nci.
         */
        public void a(long v) { nci = v; }
        public void b(int v) { age = v; }
    }

    public static class e extends b {
    }
}
