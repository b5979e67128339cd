/*
 * Stand-in for the library's native security/positioning library (NativeCore, loaded from a .so in the
 * real product). Pure Java. The encodings are real and reversible (xxt, xxtAos, ce/cd, encMac of a MAC,
 * saos); the offline solves (gcl, gwl) compute plain positions from the stored entries; the other
 * positioning algorithms (RTK, IOD, 3DMA, PCD) are not rebuilt: they throw UnsupportedOperationException,
 * which NativeAbilityImpl turns into its "not available" value.
 */
package com.autonavi.jni.location.security;

import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

public final class NativeCore {

    private static final int COORD_MASK = 0x5A3C96E1;
    private static final byte[] XXT_KEY = "nativecore-xxt".getBytes(StandardCharsets.UTF_8);

    private NativeCore() {
    }

    /** A coordinate in degrees to its encoded form (millionths of a degree, masked), as text. */
    public static String ce(double lonLat, int primeTimes) {
        return String.valueOf(((int) Math.round(lonLat * 1e6)) ^ COORD_MASK);
    }

    /** Undoes ce: the coordinate in millionths of a degree. */
    public static int cd(int value) {
        return value ^ COORD_MASK;
    }

    /** Signature of the arguments: upper-case hex SHA-256 of "value&key&decoy". */
    public static String saos(String value, String key, String decoy) {
        return hex(sha256((value + "&" + key + "&" + decoy).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * A MAC ("aa:bb:cc:dd:ee:ff", separators optional) to its 48-bit number; any other key (a cell's
     * "mcc:mnc:area:cell") to the first 8 bytes of its SHA-256.
     */
    public static long encMac(String mac) {
        if (!mac.matches("\\p{XDigit}{2}([:-]?\\p{XDigit}{2}){5}")) {
            return ByteBuffer.wrap(sha256(mac.getBytes(StandardCharsets.UTF_8))).getLong();
        }
        return Long.parseLong(mac.replace(":", "").replace("-", ""), 16);
    }

    /** Mode 1 encodes, mode -1 decodes (the same bytes come back). */
    public static byte[] xxt(byte[] data, int mode) {
        return xxt(data, XXT_KEY, mode);
    }

    /** xxt keyed with key: flag 1 gives Base64 of the encoded UTF-8 text, -1 undoes that. */
    public static String xxtAos(String data, String key, int flag) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        if (flag == 1) {
            return Base64.getEncoder().encodeToString(xxt(data.getBytes(StandardCharsets.UTF_8), k, 1));
        }
        return new String(xxt(Base64.getDecoder().decode(data), k, -1), StandardCharsets.UTF_8);
    }

    /**
     * Each byte is added to a key stream derived from the key and the previous cipher byte; decoding
     * subtracts it again.
     */
    private static byte[] xxt(byte[] data, byte[] key, int mode) {
        if (mode != 1 && mode != -1) {
            throw new IllegalArgumentException("mode " + mode);
        }
        byte[] digest = sha256(key);
        byte[] out = new byte[data.length];
        int prev = 0;
        for (int i = 0; i < data.length; i++) {
            int k = digest[i % digest.length] + prev + i;
            out[i] = (byte) (mode == 1 ? data[i] + k : data[i] - k);
            prev = mode == 1 ? out[i] : data[i];
        }
        return out;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static UnsupportedOperationException notAvailable() {
        return new UnsupportedOperationException("native algorithm not available");
    }

    /**
     * Offline Wi-Fi fix, "lng,lat,acc", from a frame of count entries "lng,lat,acc,rssi" joined by '|'
     * (coordinates encoded as ce gives them). With a predicted point ("lng,lat" in degrees, accuracy
     * predictAcc) access points farther from it than both accuracies are left out. At least
     * max(1, minCount) must remain; they give a signal-weighted mean, its accuracy the weighted mean
     * of theirs. Otherwise null.
     */
    public static String gwl(String frame, int count, int minCount, String predict, int predictAcc) {
        double[] p = null;
        if (predict != null) {
            String[] s = predict.split(",");
            p = new double[]{Double.parseDouble(s[0]), Double.parseDouble(s[1])};
        }
        double sum = 0, lng = 0, lat = 0, acc = 0;
        int used = 0;
        for (String entry : frame.split("\\|")) {
            String[] f = entry.split(",");
            double x = cd(Integer.parseInt(f[0])) / 1e6;
            double y = cd(Integer.parseInt(f[1])) / 1e6;
            int a = Integer.parseInt(f[2]);
            if (p != null && distance(p[0], p[1], x, y) > predictAcc + a) {
                continue;
            }
            double w = Math.max(1, 100 + Integer.parseInt(f[3]));
            sum += w;
            lng += w * x;
            lat += w * y;
            acc += w * a;
            used++;
        }
        if (used == 0 || used < minCount) {
            return null;
        }
        return lng / sum + "," + lat / sum + "," + Math.round(acc / sum);
    }

    /** Metres between two points in degrees (equirectangular). */
    private static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dx = (lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)) * 111320;
        double dy = (lat2 - lat1) * 110540;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Offline cell fix, "lng,lat,acc": the stored position (encoded as ce gives it) in degrees. */
    public static String gcl(int lng, int lat, int acc) {
        return cd(lng) / 1e6 + "," + cd(lat) / 1e6 + "," + acc;
    }

    public static int rtkNativeInit() {
        throw notAvailable();
    }

    public static void rtkNativeUnInit() {
        throw notAvailable();
    }

    public static int initState() {
        throw notAvailable();
    }

    public static int setupRTKnav(String configPath) {
        throw notAvailable();
    }

    public static int rtknchip(GnssObservation observation, long timestamp, double[] refPt, double[] insPt,
                               int[] gdop, double[] outRmse, RtkSolM rtkSolM, LinkInfo linkInfo) {
        throw notAvailable();
    }

    public static int sendChipGps(long localTime, long utcTime, double lat, double lon, double height,
                                  float speed, float bearing, float accuracy) {
        throw notAvailable();
    }

    public static void sendChipGps(long timestamp, double latitude, double longitude, float accuracy,
                                   List<String> address) {
        throw notAvailable();
    }

    public static int sendGnssStatus(List<AmapSatellite> list, long timestamp) {
        throw notAvailable();
    }

    /** NativeAbilityImpl does not guard the PCD calls: no map loads, and every query answers -1. */
    public static int getPcd(int sysType) {
        return -1;
    }

    public static void initPcd(String[] mapPaths) {
    }

    public static int initIod(String mapPath, double[] initialPosition) {
        throw notAvailable();
    }

    public static void getIod(List<AmapSatellite> satellites, long timestamp, int[] iodResult, boolean inScene) {
        throw notAvailable();
    }

    public static void getIodByRgm(List<AmapGnssMeasurement> measurements, AmapGnssClock clock, long timestamp,
                                   double alt, double speed, double fltSgocAlpr, int[] iodResult, boolean inScene) {
        throw notAvailable();
    }

    public static void inset_iod_2_hmm(long iod, int times, int state) {
        throw notAvailable();
    }

    public static int init3DMA(String mapPath) {
        throw notAvailable();
    }

    public static void destroy3DMA() {
        throw notAvailable();
    }

    public static int get3DMA(GnssObservation observation, long timestamp, int[] iodResult, double[] kFold) {
        throw notAvailable();
    }

    public static int get3DMA1(GnssObservation observation, long timestamp, List<AmapSatellite> satellites,
                               long satellitesStamp, AmapLocation location, long locStamp, int[] data,
                               double[] faults) {
        throw notAvailable();
    }
}
