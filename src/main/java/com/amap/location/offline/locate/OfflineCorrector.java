/*
 * Checks stored offline positions against a reference network location supplied by the caller.
 * correctRecords tests the cell record first, then each Wi-Fi stat of the scan. A position farther
 * from the reference than the sum of both accuracies counts as an outlier: the cell record is
 * removed from ApDatabase, the stat is passed to saveStat, and both kinds are reported through
 * UpTunnel. Every position passes through shiftLocation first, so it matches the configured
 * coordinate type. saveCell and saveWifi forward to ApDatabase for OfflineLocator's persist step.
 */
package com.amap.location.offline.locate;

import com.amap.location.offline2.OfflineConfig;
import com.amap.location.cell.LocationNetworkFormatter;
import com.amap.location.e.a.cache.ApCache;
import com.amap.location.e.a.cache.ApLocation;
import com.amap.location.e.a.cache.ApStat;
import com.amap.location.offline2.locate.db.ApDatabase;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.ArrayList;
import java.util.List;

class OfflineCorrector {
    public static void saveCell(ApLocation record) {
        ApDatabase.getInstance().saveLocation(record);
    }

    public static void saveWifi(ApCache cache) {
        ApDatabase.getInstance().saveCache(cache);
    }

    public static void correctRecords(OfflineConfig config, ApLocation location,
                                      ApCache cache, AmapLocationNetwork network, String path) {
        // Without a reference that reports isCorrect(), nothing is compared: neither the cell
        // record nor any Wi-Fi stat.
        if (network == null || !network.isCorrect()) {
            return;
        }

        // Only enabled records with quality above 60 are checked, so a quality of exactly 60 is
        // skipped.
        if (location.enabled && location.quality > 60) {
            // Any exception here is swallowed, so the Wi-Fi pass below still runs.
            try {
                // Native values are scaled down by 1e6, so 116300000 becomes 116.3.
                double lng = AmapContext.getNativeAbility().cd(location.type) / 1e6;
                double lat = AmapContext.getNativeAbility().cd(location.level) / 1e6;

                AmapLocationNetwork po = new AmapLocationNetwork();
                po.setLongitude(lng);
                po.setLatitude(lat);
                po.setAccuracy(location.count);

                // A null result skips the comparison. This happens with coordinate type 4 when no
                // usable converter exists.
                po = shiftLocation(config, po);
                if (po != null) {
                    // Drop the outlier record and report it
                    double o = network.distanceTo(po);
                    // The threshold adds both radii. Reference accuracy 30 and record count 50
                    // give 80, so a distance of 100 removes the record and 70 keeps it.
                    if (o > network.getAccuracy() + location.count) {
                        ApDatabase.getInstance().removeLocation(location);

                        StringBuilder info = new StringBuilder();
                        info.append(path).append(",");
                        info.append(LocationNetworkFormatter.formatNetwork(network)).append(",");
                        info.append(o).append(",");
                        info.append(location.toString());

                        UpTunnel.reportBlockData(100038, ("cellCorrect: " + info.toString()).getBytes());
                    }
                }
            } catch (Exception e) {
            }
        }

        // These are parallel lists: offsets.get(i) is the distance measured for
        // correctedStats.get(i).
        List<ApStat> correctedStats = new ArrayList<ApStat>();
        List<Double> offsets  = new ArrayList<Double>();

        for (ApStat stat : cache.entries.values()) {
            if (stat.stable && stat.score > 60) {
                try {
                    double lng = AmapContext.getNativeAbility().cd(stat.weight) / 1e6;
                    double lat = AmapContext.getNativeAbility().cd(stat.rssi) / 1e6;

                    AmapLocationNetwork po = new AmapLocationNetwork();
                    po.setLongitude(lng);
                    po.setLatitude(lat);
                    po.setAccuracy(stat.accuracy);

                    po = shiftLocation(config, po);
                    if (po == null) {
                        continue;
                    }

                    double o = network.distanceTo(po);
                    if (o > network.getAccuracy() + stat.accuracy) {
                        // The same combined-radius rule as for the cell record applies, using the
                        // stat's own accuracy; a failure on one stat skips only that stat.
                        ApDatabase.getInstance().saveStat(stat);

                        offsets.add(o);
                        correctedStats.add(stat);
                    }
                } catch (Exception e) {
                }
            }
        }

        // One report covers all outlier stats. It holds the path and the formatted network, then a
        // bracketed distance,stat pair for each stat, each followed by a comma. Nothing is sent
        // when no stat qualified.
        if (correctedStats.size() > 0) {
            StringBuilder info = new StringBuilder();
            info.append(path).append(",");
            info.append(LocationNetworkFormatter.formatNetwork(network)).append(",");

            for (int i = 0; i < correctedStats.size(); i++) {
                info.append("[");
                info.append(offsets.get(i)).append(",");
                info.append(correctedStats.get(i).toString());
                info.append("],");
            }

            UpTunnel.reportBlockData(100038, ("wifiCorrect: " + info.toString()).getBytes());
        }
    }

    /**
     * Returns the position unchanged unless the config's coordinate type is 4, in which case it
     * must go through config.converter. Null input yields null.
     */
    private static AmapLocationNetwork shiftLocation(OfflineConfig config, AmapLocationNetwork wgs84) {
        if (wgs84 == null) {
            return wgs84;
        }

        // coordinate type 4 needs conversion; without a converter there is no usable position
        if (config.coordType == 4) {
            if (config.converter == null) {
                return null;
            }
            // The converter gets latitude first and longitude second, and must return at least two
            // values in that order, or the position is dropped.
            double[] tmp = new double[2];
            tmp[0] = wgs84.getLatitude();
            tmp[1] = wgs84.getLongitude();
            tmp = config.converter.convert(tmp);

            if (tmp != null && tmp.length >= 2) {
                // Only latitude and longitude are carried over; callers compare using their own
                // accuracy values instead.
                AmapLocationNetwork network = new AmapLocationNetwork();
                network.setLatitude(tmp[0]);
                network.setLongitude(tmp[1]);
                return network;
            } else {
                return null;
            }
        }

        return wgs84;
    }
}
