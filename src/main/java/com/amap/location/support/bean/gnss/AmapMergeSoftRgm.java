/*
 * Converts one RtkSolM result into a serializable per-satellite summary. Each value is turned into
 * a long by multiplying it by 1E5 and truncating toward zero. The constructor walks rc.satSols for
 * total_sat_nums entries and builds one RgmfSat per entry. prValidNum and prrValidNum count the
 * entries that passed each check. valid reports whether the whole walk finished without an
 * exception.
 */
package com.amap.location.support.bean.gnss;

import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.gnssrtk.RtkSolM;
import com.amap.location.support.security.gnssrtk.SatSol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AmapMergeSoftRgm  implements Serializable{

    private static final long serialVersionUID = 1L;
    private static final double CLIGHT = 299792458;
    private static final int VSAT_SUC = 1;
    private static final String TAG = "SoftRgm";

    public long tickTime;

    public short satNum;

    public short prValidNum;

    public short prrValidNum;

    public List<RgmfSat> rgmfSats = new ArrayList<>();

    /**
     * Stays false after the no-argument constructor, after a null rc, or when the loop throws.
     */
    public boolean valid;


    public AmapMergeSoftRgm() {
    }

    public AmapMergeSoftRgm(RtkSolM rc) {
        // A null source leaves every field at its default, with no satellites.
        if (rc == null) {
            return;
        }
        this.tickTime = rc.ticktime;
        // The cast to short wraps counts above 32767, but the loop still uses the int count.
        this.satNum = (short) rc.total_sat_nums;
        try {
            // If satSols holds fewer than total_sat_nums entries, get throws and the catch marks
            // the result invalid. Any entries and counts already added stay in place.
            for (int i = 0; i < rc.total_sat_nums; i++) {
                RgmfSat rgmfSat = new RgmfSat();
                if (rc.satSols.get(i).vsat[0] == VSAT_SUC) {
                    // Computed only when vsat[0] is 1; otherwise pseudo stays 0. For example,
                    // pseudorange 20000000.0, dvion 5.0, dvtrp 2.5 and dts[0] 1e-6 give
                    // 20000292.292458. Multiplying by 1E5 and truncating gives 2000029229245.
                    rgmfSat.pseudo = Double.valueOf(
                            (rc.satSols.get(i).pseudorange[0] - rc.satSols.get(i).dvion[0] - rc.satSols.get(i).dvtrp[0] + rc.satSols.get(i).dts[0] * CLIGHT)
                                    * 1E5).longValue();
                    prValidNum++;
                }
                if (rc.satSols.get(i).dopplervsat[0] == VSAT_SUC) {
                    // Computed only when dopplervsat[0] is 1, and uses dts[1] rather than dts[0];
                    // otherwise pseudoRate stays 0.
                    rgmfSat.pseudoRate = Double.valueOf((rc.satSols.get(i).pseudorangeRateMetersPerSecond[0]
                            + rc.satSols.get(i).dts[1] * CLIGHT) * 1E5).longValue();
                    prrValidNum++;
                }
                rgmfSat.meaVar = Double.valueOf(rc.satSols.get(i).var[0] * 1E5).longValue();
                rgmfSat.satSys = rc.satSols.get(i).sys;
                // Elements 0 to 2 of rs fill satPos and elements 3 to 5 fill satVel, so rs needs
                // at least six entries.
                rgmfSat.satPos = new SatInfo(getSatInfo(rc.satSols.get(i), 0), getSatInfo(rc.satSols.get(i), 1), getSatInfo(rc.satSols.get(i), 2));
                rgmfSat.satVel = new SatInfo(getSatInfo(rc.satSols.get(i), 3), getSatInfo(rc.satSols.get(i), 4), getSatInfo(rc.satSols.get(i), 5));
                rgmfSats.add(rgmfSat);
            }
            this.valid = true;
        } catch (Exception e) {
            ALLog.e(TAG, e);
            valid = false;
        }
    }

    /**
     * Truncates toward zero; for example, 1.234567 becomes 123456.
     */
    private long getSatInfo(SatSol satSol, int index) {
        return Double.valueOf(satSol.rs[index] * 1E5).longValue();
    }

    @Override
    public String toString() {
        return "AmapMergeSoftRgm{" +
                "tickTime=" + tickTime +
                ", satNum=" + satNum +
                ", prValidNum=" + prValidNum +
                ", prrValidNum=" + prrValidNum +
                ", rgmfSats=" + rgmfSats +
                '}';
    }

    public static class RgmfSat implements Serializable {
        private static final long serialVersionUID = 1L;

        public long pseudo;

        public long pseudoRate;
        public long meaVar;
        public long satSys;
        public SatInfo satPos;
        public SatInfo satVel;

        @Override
        public String toString() {
            return "RgmfSat{" +
                    "pseudo=" + pseudo +
                    ", pseudoRate=" + pseudoRate +
                    ", meaVar=" + meaVar +
                    ", satSys=" + satSys +
                    ", satPos=" + satPos +
                    ", satVel=" + satVel +
                    '}';
        }
    }

    public static class SatInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        public long x;
        public long y;
        public long z;

        public SatInfo() {
        }

        public SatInfo(long x, long y, long z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return "SatInfo{" +
                    "x=" + x +
                    ", y=" + y +
                    ", z=" + z +
                    '}';
        }
    }
}
