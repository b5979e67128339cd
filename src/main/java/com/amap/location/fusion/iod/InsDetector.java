/*
 * Tags GPS fixes with details from the most recent NMEA GGA sentence, but only while a cloud
 * switch enables it. checkInsResult registers an NmeaCache listener while fix accuracy is above 30
 * and removes it otherwise. While the listener is registered, the matching GGA sets the fix
 * sub-type, satellite count and "hodp" value. It also reports a data block when the GGA position
 * lies at least 100 from the fix. init must run first so the listener and cloud updates have a
 * looper.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.cloud.IAmapCloudListener;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.GeoUtils;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.location.Location;

import org.json.JSONObject;

public class InsDetector {
    /**
     * Keeps only the latest GGA and RMC sentence; matching is by substring, so any talker prefix
     * such as GPGGA or GNGGA is accepted.
     */
    private class NmeaCache implements AmapNmeaListener{
        public String ggaSentence = "";
        public String rmcSentence = "";
        private long ggaTime;
        @Override
        public void onNmeaReceived(long time, String nmeaSentence) {
            if (TextUtils.isEmpty(nmeaSentence)){
                return;
            }
            if (nmeaSentence.contains("GGA")) {
                this.ggaSentence = nmeaSentence;
                // ggaTime is the callback's time, later compared with the fix's UTC time to pair
                // the two.
                ggaTime = time;
            }

            if (nmeaSentence.contains("RMC")) {
                this.rmcSentence = nmeaSentence;
            }
        }

        /**
         * Returns null when no GGA has arrived or it is more than 1000 away from reportTime, e.g.
         * GGA at 5000 and report at 6200. Otherwise it returns the comma-split fields, where index
         * 2/3 is latitude and hemisphere, 4/5 longitude and hemisphere, 6 fix quality, 7
         * satellites and 8 HDOP.
         */
        public String[] getGgaFields(long reportTime){
            if (TextUtils.isEmpty(ggaSentence) || Math.abs(reportTime - ggaTime) > 1000){
                return null;
            }
            return ggaSentence.split(",");
        }
    }

    /**
     * Converts NMEA ddmm.mmmm to decimal degrees: 3113.5 gives deg 31 and min 13.5, so 31 +
     * 13.5/60 = 31.225; an "S" or "W" hemisphere makes it negative.
     */
    private double toDegrees(double nmeaPos, String sign) {
        int deg = ((int) nmeaPos) / 100;
        double min = nmeaPos - (deg * 100.0);
        double dir = deg + (min / 60.0);
        if ("S".equals(sign) || "W".equals(sign)) {
            dir = -dir;
        }
        return dir;
    }

    private AmapLooper looper;

    private NmeaCache nmeaCache = new NmeaCache();
    private boolean listening;
    /**
     * Static and false by default, so every check returns early until the "nmea_gga" cloud config
     * sets "enable".
     */
    private static boolean enabled = false;

    /**
     * Lazily created with double-checked locking; volatile lets other threads see the instance
     * only once it is fully built.
     */
    private static volatile InsDetector instance;
    private static Object lock = new Object();

    private InsDetector() {
    }

    public static InsDetector getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new InsDetector();
                }
            }
        }
        return instance;
    }

    /**
     * The listening flag stops nmeaCache being registered twice; callbacks are delivered on the
     * looper from init.
     */
    private void startListening() {
        if (!listening) {
            AmapContext.getSignalManager().getGnss().addNmeaListener(nmeaCache, looper);
        }
        listening = true;
    }

    private void updateConfig(JSONObject config) {
        if (config != null) {
            // A config without "enable" keeps the current value.
            enabled = config.optBoolean("enable", enabled);
        }
    }

    public void init(AmapLooper looper) {
        this.looper = looper;
        // onDisabled does nothing, so the last "enable" value stays in force.
        AmapCloudManager.getInstance().addListener(new IAmapCloudListener("nmea_gga") {
            @Override
            public void onUpdated() {
                JSONObject config = AmapCloudManager.getInstance().getCloud("nmea_gga", new JSONObject());
                updateConfig(config);
            }

            @Override
            public void onDisabled() {
            }
        }, looper);
    }

    public void checkInsResult(AmapLocation location) {
        if (!enabled || location == null) {
            return;
        }
        if (!"gps".equals(location.getProvider())) {
            return;
        }
        // 华为和荣耀机型跳过检测
        if (ManuUtil.isHuawei() || ManuUtil.isHonor()) {
            return;
        }
        // Coarse fixes turn GGA capture on; a fix of 30 or better unregisters the listener, and
        // the check below then returns without touching the fix.
        if (location.getAccuracy() > 30) {
            startListening();
        } else {
            stopListening();
        }
        if (!listening) {
            return;
        }
        try {
            String[] ggaArr = nmeaCache.getGgaFields(location.getLocationUtcTime());
            // Fewer than 9 fields means index 8 is missing, so the fix is marked as having no
            // usable GGA.
            if (ggaArr == null || ggaArr.length < 9) {
                location.setSubType(Location.SubType.GNSS_NEMA_NO_GGA);
                return;
            }
            // Each field is parsed in its own try, so an empty field, as in a GGA without a fix,
            // skips only that attribute.
            try {
                int gpsPosQual = Integer.parseInt(ggaArr[6]);
                // Per NMEA GGA, quality 6 is dead reckoning and 0 is no fix; any other quality
                // leaves the sub-type unchanged.
                if (gpsPosQual == 6) {
                    location.setSubType(Location.SubType.GNSS_NEMA_INS);
                } else if (gpsPosQual == 0) {
                    location.setSubType(Location.SubType.GNSS_NEMA_INVALID);
                }
            } catch (Exception e) {
            }

            try {
                int max = Integer.parseInt(ggaArr[7]);
                // The GGA satellite count is only a fallback, used when no positive satelliteCount
                // is already set.
                if (location.getOptAttrInt("satelliteCount", 0) <= 0) {
                    location.putOptAttr("satelliteCount", max);
                }
            } catch (Exception e) {
            }

            try {
                location.putOptAttr("hodp", Double.parseDouble(ggaArr[8]));
            } catch (Exception e) {
            }

            // When the GGA position and the fix are at least 100 apart, the location log, GGA, RMC
            // and distance are joined with '#', with the distance at one decimal, e.g.
            // "...#$GPGGA,...#$GPRMC,...#123.4".
            try {
                double ggaLat = Double.parseDouble(ggaArr[2]);
                double ggaLon = Double.parseDouble(ggaArr[4]);
                double lat = toDegrees(ggaLat, ggaArr[3]);
                double lon = toDegrees(ggaLon, ggaArr[5]);
                double dist = GeoUtils.distance(lat, lon, location.getLatitude(), location.getLongitude());
                if (dist >= 100) {
                    StringBuffer b = new StringBuffer();
                    b.append(TextUtils.getLocationLog(location)).append("#");
                    b.append(nmeaCache.ggaSentence).append("#");
                    b.append(nmeaCache.rmcSentence).append("#");
                    b.append(String.format("%.1f", dist));
                    UpTunnel.reportBlockData(100816,b.toString().getBytes());
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        } catch (Exception e) {
            ALLog.e("LocationInsDetector", e);
        }
    }

    /**
     * The flag is cleared even when no listener was registered.
     */
    public void stopListening() {
        if (listening) {
            AmapContext.getSignalManager().getGnss().removeNmeaListener(nmeaCache);
        }
        listening = false;
    }

}
