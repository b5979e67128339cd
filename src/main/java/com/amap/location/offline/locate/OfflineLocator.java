/*
 * Runs one offline positioning pass per fingerprint and keeps the local store in step with what
 * was seen. locate loads the cell record for the best cell key and builds and saves a Wi-Fi cache
 * from the recent strongest networks. It then optionally resolves a position through
 * OfflineLocationResolver, logs and reports the attempt, persists the record and cache, and
 * filters the result for strict callers. reportCorrection rebuilds the same two records and hands
 * them to OfflineCorrector. start and stop manage the downloader and, when
 * HeaderConfig.getProductId() returns 8, a handler thread that does the persisting.
 */
package com.amap.location.offline.locate;

import com.amap.location.offline2.OfflineConfig;
import com.amap.location.offline2.OfflineManager;
import com.amap.location.offline2.OfflineSettings;
import com.amap.location.cell.CellKeyBuilder;
import com.amap.location.cell.LocationNetworkFormatter;
import com.amap.location.e.a.cache.ApCache;
import com.amap.location.e.a.cache.ApLocation;
import com.amap.location.e.a.cache.ApStat;
import com.amap.location.offline2.locate.db.ApDatabase;
import com.amap.location.e.a.offline.OfflineDownloader;
import com.amap.location.offline2.upload.ApUploader;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OfflineLocator {

    private OfflineConfig config;
    private OfflineSettings settings;
    private OfflineDownloader dispatcher;

    private WifiRssiComparator comparator = new WifiRssiComparator();

    /**
     * Counts persist calls since the last flush. It is updated on the handler thread when one is
     * in use, otherwise on the caller's thread.
     */
    private int saveCount = 0;

    /**
     * Orders Wi-Fis by descending rssi, so -40 sorts before -70 and the strongest come first.
     */
    private static class WifiRssiComparator implements Comparator<AmapWifi> {
        @Override
        public int compare(AmapWifi o1, AmapWifi o2) {
            return ((Integer)o2.rssi).compareTo(o1.rssi);
        }
    }

    public OfflineLocator(OfflineConfig c, OfflineSettings s) {
        config = c;
        settings = s;
        dispatcher = new OfflineDownloader(c, s);
    }

    private AmapHandlerThread handlerThread;
    private AmapHandler handler;

    public void start() {
        dispatcher.start();
        // The handler is assigned only once the looper is prepared on the new thread. Early locate
        // calls may therefore see it null and persist inline.
        if (HeaderConfig.getProductId() == 8) {
            handlerThread = AmapContext.getHandlerThreadManager().createHandlerThread("offlineTrainLocatioin", 10, new OnLooperPrepared() {
                @Override
                public void onAmapLooperPrepared(AmapLooper looper) {
                    handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
                }
            });
            handlerThread.start();
        }
    }

    public void stop() {
        dispatcher.stop();
        if (HeaderConfig.getProductId() == 8) {
            if (handler != null) {
                // Pending persist tasks are dropped, not run, when stopping.
                handler.removeCallbacksAndMessages( null )  ;
                handler = null;
            }
            if ( handlerThread != null ) {
                handlerThread.quitThread();
            }
        }
    }

    public void pause() {
        dispatcher.pause();
    }

    public void resume() {
        dispatcher.resume();
    }

    private ApLocation loadRecord(AmapFps fps) {
        // Both the best cell key string and its encoded long are passed to the database lookup.
        String key = CellKeyBuilder.getBestCellKey(fps);long keyE = CellKeyBuilder.encodeMac(key);

        return ApDatabase.getInstance().loadLocation(key, keyE);
    }

    private ApCache buildRecord(AmapFps fps) {
        ApCache apCache = new ApCache();

        String wifiScan = encodeWifis(fps, apCache);

        // The cache is saved with its comma-joined key string on every build, including builds
        // made for reportCorrection.
        ApDatabase.getInstance().saveCache(wifiScan, apCache);

        return apCache;
    }

    private void persistRecord(ApLocation apLocation, ApCache apCache) {
        OfflineCorrector.saveCell(apLocation);
        OfflineCorrector.saveWifi(apCache);
        //上传基站数据
        ApUploader.getInstance().upload(apLocation);

        // The flush runs on the 21st save and the counter then restarts, so ApDatabase is flushed
        // once per 21 persisted pairs.
        saveCount += 1;
        if (saveCount > 20) {
            ApDatabase.getInstance().flush();
            saveCount = 0;
        }
    }

    private String encodeWifis(AmapFps fps, ApCache apCache) {
        boolean isFirst = true;
        StringBuilder builder = new StringBuilder();

        if (fps.wifis.size() > 0) {
            List<AmapWifi> tmpAmapWifis = new ArrayList<AmapWifi>();
            for (AmapWifi amapWifi : fps.wifis) {
                if (amapWifi == null) {
                    continue;
                }
                // Wi-Fis whose age in whole seconds is below the limit from
                // OfflineManager.getCacheExpireSeconds() are kept. Integer division truncates, so
                // 59999 ms counts as 59.
                long interval = AmapContext.getPlatformStatus().getCurrentTimeMillis() - amapWifi.lastUpdateUtcMills;
                if ((int) (interval / 1000) < OfflineManager.getInstance().getCacheExpireSeconds()) {
                    tmpAmapWifis.add(amapWifi);
                }
            }
            Collections.sort(tmpAmapWifis, comparator);
            // At most 30 of the strongest survive. version records that count before null or
            // unencodable entries are skipped, so it can exceed the number of entries.
            int size = Math.min(tmpAmapWifis.size(), 30);
            apCache.version = size;
            for (int i = 0; i < size; i++) {
                AmapWifi wifi = tmpAmapWifis.get(i);
                if (wifi == null) {
                    continue;
                }

                long key = CellKeyBuilder.encodeMacFromLong(wifi.mac);
                // A key of -1 marks a MAC that could not be encoded; it is left out of both the
                // string and the map.
                if (key == -1L) {
                    continue;
                }

                if (isFirst) {
                    isFirst = false;
                } else {
                    builder.append(',');
                }
                // Keys are comma-joined with no trailing comma, for example "11,22,33".
                builder.append(key);

                ApStat stat = new ApStat();
                stat.lastSeen = key;
                stat.firstSeen = wifi.mac;
                stat.hits = wifi.rssi;
                // Entries are keyed by encoded MAC, so a repeated MAC keeps only its later stat.
                apCache.entries.put(key, stat);
            }
        }

        return builder.toString();
    }

    /**
     * Strict mode comes from minWifiCount > 0. In that mode a cell-only "file" result is
     * discarded, so only Wi-Fi results get through.
     */
    private AmapLocationNetwork filterResult(boolean strict, AmapLocationNetwork result) {
        if (result == null) return null;

        if (strict && "file".equals(result.getCacheType())) {
            UpTunnel.addCount(100507);
            return null;
        }

        if (strict) UpTunnel.addCount(100035);
        else UpTunnel.addCount(100036);

        return result;
    }

    private String formatLog(AmapFps fps, AmapLocationNetwork result, ApCache apCache,
                             ApLocation apLocation, int minWifiCount, boolean cacheOnly) {
        // Fields are separated by ';' in this order: time, minWifiCount, cacheOnly, braces holding
        // only main new-API cells, the formatted result, the Wi-Fi entries and the cell record.
        // Any failure yields an empty string.
        try {
            StringBuilder sb = new StringBuilder();

            sb.append(AmapContext.getPlatformStatus().getCurrentTimeMillis()).append(";");
            sb.append(minWifiCount).append(";");
            sb.append(cacheOnly).append(";");

            sb.append("{");
            for (AmapCell cell : fps.cells) {
                if (cell.newApi && cell.main)
                    sb.append(cell.toString());
            }
            sb.append("};");

            sb.append(LocationNetworkFormatter.formatNetwork(result)).append(";");
            sb.append(apCache.entries.toString()).append(";");

            sb.append(apLocation.toString());

            return sb.toString();
        } catch (Exception e) {
            ALLog.d(e);
            return "";
        }
    }

    public AmapLocationNetwork locate(AmapFps fps, int minWifiCount, boolean cacheOnly) {
        try {
            final ApLocation apLocation = loadRecord(fps);

            final ApCache apCache = buildRecord(fps);

            AmapLocationNetwork result = null;

            // With cacheOnly set, the records are still built, logged and persisted, but no
            // position is resolved and null comes back.
            if (!cacheOnly) {
                result = OfflineLocationResolver.resolveNetwork(apLocation, apCache, minWifiCount);
            }

            String msg = "locoff:" + formatLog(fps, result, apCache, apLocation, minWifiCount, cacheOnly);
            ALLog.i("offcore", msg);
            if (settings.isReportEnabled())
                UpTunnel.reportBlockData(100524, msg.getBytes());

            // Persisting goes to the handler thread when it exists; otherwise it runs on the
            // caller's thread.
            if (HeaderConfig.getProductId() == 8) {
                AmapHandler amapHandler = handler;
                if (amapHandler != null) {
                    amapHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            persistRecord(apLocation, apCache);
                        }
                    });
                }else {
                    persistRecord(apLocation, apCache);
                }
            }else {
                persistRecord(apLocation, apCache);
            }

            return filterResult(minWifiCount > 0, result);

        } catch (Throwable ex) {
            // Any failure, including one from the database, is logged and yields null instead of
            // propagating.
            ALLog.e("offcore", ex);
            return null;
        }
    }

    public void reportCorrection(final AmapFps fps, final AmapLocationNetwork result, final String path) {
        if (result == null || settings == null) {
            return;
        }

        // Reference results coarser than settings.getMaxAccuracy() are ignored. With the
        // OfflineSettingsDelegate default of 1000, an accuracy of 1200 is skipped.
        if (result.getAccuracy() > settings.getMaxAccuracy()) {
            return;
        }

        final ApLocation apLocation = loadRecord(fps);
        final ApCache apCache = buildRecord(fps);
        OfflineCorrector.correctRecords(config, apLocation, apCache, result, path);
    }
}
