/*
 * Rectangular fence decoded from a Base64, comma-separated record holding a name, a type, latitude
 * and longitude bounds, a two-value range and an optional enabled flag. parse returns null for
 * empty input, for fewer than eight fields, or for any decode or number error.
 */
package com.amap.location.gnss.algo.fence;

import com.amap.location.support.fence.RectangleFence;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.Base64;
import com.amap.location.support.util.TextUtils;

public class GnssFence extends RectangleFence {

    public double[] range;

    public int type;

    public String name;

    /**
     * Stays empty unless the caller sets it after parsing.
     */
    public String md5Id = "";

    public boolean enabled = false;

    private GnssFence(String name, int type, double minLat, double minLon, double maxLat,
                      double maxLon, double[] range, int enabled) {
        super(minLat, minLon, maxLat, maxLon);
        this.name = name;
        this.type = type;
        this.range = range;
        this.enabled = enabled == 1;
    }

    public static GnssFence parse(String rawFence)  {
        if (TextUtils.isEmpty(rawFence)) {
            return null;
        }

        try {
            byte[] decode = Base64.decode(rawFence, 2);
            String[] items = new String(decode).split(",");

            // Record order is name, type, minLat, maxLat, minLon, maxLon, range[0], range[1], then
            // an optional enabled flag; the constructor takes the bounds as minLat, minLon,
            // maxLat, maxLon.
            if (items.length < 8) {
                return null;
            }

            String name = items[0].trim();
            int type = Integer.parseInt(items[1].trim());
            double minLat = Double.parseDouble(items[2].trim());
            double maxLat = Double.parseDouble(items[3].trim());
            double minLon = Double.parseDouble(items[4].trim());
            double maxLon = Double.parseDouble(items[5].trim());

            // Both starting values are always overwritten by fields 6 and 7.
            double[] range = {-0.75, 30};
            range[0] = Double.parseDouble(items[6].trim());
            range[1] = Double.parseDouble(items[7].trim());

            // A missing ninth field leaves the fence disabled, and only the value 1 enables it.
            int enabled = 0;
            if (items.length >= 9) {
                enabled = Integer.parseInt(items[8].trim());
            }

            return new GnssFence(name, type, minLat, minLon, maxLat, maxLon, range, enabled);

        } catch (Exception e) {
            ALLog.e("gnssalgo", "getLocationFenceFromString" + e.toString());
        }

        return null;
    }
}
