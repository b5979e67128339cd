package com.autonavi.aps.protocol.aps.request.model.fields.cell;

import java.util.ArrayList;
import java.util.List;

/**
 * The cells read through the new telephony API: CDMA (b), GSM (c), LTE (d), NR (e) and WCDMA (f).
 */
public class NewApiCells {
    public List<Object> items = new ArrayList<>();

    /**
     * Any object is accepted. d and f are subclasses of c, so a test for c also matches LTE and
     * WCDMA cells; test d and f first.
     */
    public void add(Object item) { items.add(item); }

    public static class b {
        public boolean main;
        public int mcc;
        public int sid;
        public int nid;
        public int bid;
        public int lon;
        public int lat;
        public int age;
        public byte signal;

        public void a(boolean v) { main = v; }
        public void a(int v) { mcc = v; }
        public void b(int v) { sid = v; }
        public void c(int v) { nid = v; }
        public void d(int v) { bid = v; }
        public void e(int v) { lon = v; }
        public void f(int v) { lat = v; }
        public void g(int v) { age = v; }
        /**
         * A byte passed to a sets signal and an int sets mcc; a plain literal like 5 is an int.
         */
        public void a(byte v) { signal = v; }
    }

    /**
     * GSM: area is the LAC, code the BSIC, channel the ARFCN, extra the timing advance.
     */
    public static class c {
        /**
         * Shared by d and f, which add no fields, so a change here changes LTE and WCDMA cells
         * too.
         */
        public boolean main;
        public int mcc;
        public int mnc;
        public int area;
        public int cellId;
        public int age;
        public byte signal;
        public int code;
        public int channel;
        public int extra;

        public void a(boolean v) { main = v; }
        public void a(int v) { mcc = v; }
        public void b(int v) { mnc = v; }
        public void c(int v) { area = v; }
        public void d(int v) { cellId = v; }
        public void e(int v) { age = v; }
        public void a(byte v) { signal = v; }
        public void f(int v) { code = v; }
        public void g(int v) { channel = v; }
        public void h(int v) { extra = v; }
    }

    /**
     * LTE: area is the TAC, code the PCI, channel the EARFCN, extra the packed signal.
     */
    public static class d extends c {
    }

    public static class e {
        public boolean main;
        public int mcc;
        public int mnc;
        public int tac;
        public long nci;
        public int age;
        public byte signal;
        public int pci;
        public int channel;
        public int extra;

        public void a(boolean v) { main = v; }
        public void a(int v) { mcc = v; }
        public void b(int v) { mnc = v; }
        public void c(int v) { tac = v; }
        public void d(int v) { age = v; }
        /**
         * An int passed to a sets mcc; nci needs a long argument, such as 5L, and a byte one sets
         * signal.
         */
        public void a(long v) { nci = v; }
        public void a(byte v) { signal = v; }
        public void e(int v) { pci = v; }
        public void f(int v) { channel = v; }
        public void g(int v) { extra = v; }
    }

    /**
     * WCDMA: area is the LAC, code the PSC, channel the UARFCN.
     */
    public static class f extends c {
    }
}
