/*
 * Keeps a bounded, oldest-first list of recent GPS and network fixes, persisted per process to an
 * encoded text file. The constructor reloads the file and starts a self-rescheduling save task on
 * the given handler. The add methods mark the list dirty, the task writes it at most once per
 * minute, and flush and stop force a write. getHistoryLocations checks the current cell and Wi-Fi
 * scan and returns recent points only when that scan is small enough.
 */
package com.amap.location.networklocator.history;

import com.amap.location.networklocator.LocationConstants;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.protocal.HistoryLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.SecurityUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * 历史定位信息模块
 */
public class HistoryLocationStore {

    /**
     * Ordered oldest first: new points are appended, and trimming removes from the head.
     */
    private LinkedList<HistoryLocation> history = new LinkedList<HistoryLocation>();

    private File file;
    private AmapHandler handler;
    private boolean stopped = false;
    /**
     * Set by the add methods and cleared only after saveTask writes, so an unchanged history is
     * not rewritten.
     */
    private boolean dirty;

    /**
     * 构造函数
     *
     * @param handler the handler used for periodic saving
     */
    public HistoryLocationStore(AmapHandler handler) {
        this.handler = handler;
        try {
            file = new File(FileUtils.getInnerStoragePath(), "hisloc_" + HeaderConfig.getProcessName());
        } catch (Throwable e) {
            ALLog.d(e);
        }
        restoreHistory();
        if (this.handler != null) {
            // Removing first keeps a single pending save even if the handler already holds one.
            this.handler.removeCallbacks(saveTask);
            this.handler.postDelayed(saveTask, 60000);
        }
    }

    /**
     * check the given data is usable for history
     *
     * @param fps the data to check
     * @return true if it's usable, false otherwise
     */
    private boolean isFpsUsable(AmapFps fps) {
        if (fps == null) {
            return false;
        }

        // check cell
        HashSet<String> keys = new HashSet<String>();
        // Distinct keys are counted, so a cell reported twice counts once. Null or invalid cells
        // are skipped.
        for (AmapCell cell : fps.cells) {
            if (cell != null && cell.valid()) {
                keys.add(cell.getKeyWithDifferentApi());
            }
        }

        // Rejects scans with maxCellCount or more distinct cells. With a limit of 10, for example,
        // 10 cells fail and 9 pass.
        if (keys.size() >= LocationConstants.maxCellCount) { // too many stations
            keys.clear();
            return false;
        }
        keys.clear();

        // check wifi
        if (fps.mainWifi != null) {
            // Concatenating with "" gives a string key, so a repeated MAC counts once.
            keys.add(fps.mainWifi.mac + "");
        }
        if (fps.wifis != null) {
            for (AmapWifi wifi : fps.wifis) {
                if (wifi != null) {
                    keys.add(wifi.mac + "");
                }
            }
        }

        if (keys.size() >= LocationConstants.maxWifiCount) { // too many ap
            keys.clear();
            return false;
        }
        keys.clear();
        return true;
    }

    /**
     * Runs every 60 seconds while not stopped, writes only when dirty, then posts itself again.
     * Once stopped it neither writes nor reschedules.
     */
    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            if (!stopped) {
                if (dirty) {
                    saveHistory();
                    dirty = false;
                }
                if (handler != null) {
                    handler.postDelayed(saveTask, 60000);
                }
            }
        }
    };

    private void restoreHistory() {
        StringBuilder log = new StringBuilder();
        log.append("restore from：\n");
        List<String> lines = FileUtils.readLines(file);
        for (String line : lines) {
            // Lines that decode to null, or whose text does not parse, are skipped. Every decoded
            // line is logged.
            String text = SecurityUtils.simpleTextDecode(line);
            if (text != null) {
                log.append(text).append("\n");
                HistoryLocation location = HistoryLocation.makeLocationByText(text);
                if (location != null) {
                    history.add(location);
                }
            }
        }
        ALLog.i("nlhisloc", log.toString());
    }

    private void saveHistory() {
        StringBuilder sb = new StringBuilder();
        for (HistoryLocation location : history) {
            String text = location.toString();
            sb.append(SecurityUtils.simpleTextEncode(text) + "\n");
        }
        String s = sb.toString();
        // An empty history produces no text, so nothing is written and the earlier file content
        // stays on disk.
        if (!TextUtils.isEmpty(s)) {
            FileUtils.writeToFile(s, file, false);
        }
    }

    /**
     * Cancels the pending save and runs it now. The run posts a fresh 60-second save unless the
     * store is stopped.
     */
    public void flush() {
        if (handler != null) {
            handler.removeCallbacks(saveTask);
        }
        saveTask.run();
    }

    public void stop() {
        // Running while still unstopped lets the task write and repost itself. The following
        // removeCallbacks cancels that repost before the list is cleared.
        saveTask.run();
        if (handler != null) {
            handler.removeCallbacks(saveTask);
        }
        history.clear();
        stopped = true;
    }

    public void addGpsLocation(AmapLocation location) {
        HistoryLocation newLocation = HistoryLocation.makeLocationByGpsLocation(location);
        if (newLocation == null) {
            return;
        }

        int gpsCount = 0;
        HistoryLocation firstGpsLocation = null;
        HistoryLocation lastGpsLocation = null;
        for (HistoryLocation h : history) {
            if (h.locType == 1) {
                gpsCount++;
                if (firstGpsLocation == null) {
                    firstGpsLocation = h;
                }
                lastGpsLocation = h;
            }
        }

        // 不超过一定时间、距离
        if (lastGpsLocation != null
                && newLocation.time - lastGpsLocation.time < LocationConstants.minGpsIntervalSeconds * 1000L
                && newLocation.distanceTo(lastGpsLocation) < LocationConstants.minGpsDistance) {
            // The point is dropped only when it is both within minGpsIntervalSeconds of the newest
            // GPS point and closer than minGpsDistance to it. A far point that arrives soon after
            // is still kept.
            return;
        }

        // 控制gps点数量，超出时移除最旧的gps点
        if (gpsCount >= LocationConstants.maxGpsCount) {
            // Evicts the oldest GPS point and leaves network points alone, keeping GPS entries
            // within maxGpsCount.
            history.remove(firstGpsLocation);
        }

        // 控制总点数，只保留最新的
        if (history.size() >= LocationConstants.maxHistorySize) {
            // If the GPS eviction above already freed a slot this does nothing. Otherwise the
            // oldest entry of any type is removed.
            history.removeFirst();
        }

        history.add(newLocation);
        dirty = true;
    }

    public void addNetworkLocation(AmapLocationNetwork location) {
        HistoryLocation newLocation = HistoryLocation.makeLocationByNetworkLocation(location);
        if (newLocation == null) {
            return;
        }

        // An empty history never accepts network points, so only a GPS fix or the restored file
        // can start the list.
        if (history.size() > 0) {
            if (newLocation.locType == 2) { // 网络定位与历史的最后一个点比较，只有定位点发生了变化才添加到缓存列表
                HistoryLocation historyLocation = history.getLast();
                // Uses exact comparison, so a fix that moves by any amount or changes its radius
                // is stored.
                if (historyLocation.lon == newLocation.lon && historyLocation.lat == newLocation.lat
                        && historyLocation.radius == newLocation.radius) {
                    return; // 历史点一样，忽略
                }

                if (history.size() >= LocationConstants.maxHistorySize) {
                    history.removeFirst();
                }
            } else {
                if (history.contains(newLocation)) {
                    return; // 历史存在其中，忽略
                }

                if (history.size() >= LocationConstants.maxHistorySize) {
                    history.removeFirst();
                }
            }

            history.add(newLocation);
            dirty = true;
        }
    }

    /**
     * Returns null when the scan is unusable, but an empty list when the scan is usable and no
     * entry qualifies.
     */
    public List<HistoryLocation> getHistoryLocations(AmapFps fps) {
        if (isFpsUsable(fps)) {
            // 保留指定时间内的定位结果
            long now = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            // State 2 means GNSS is not blocked, so the phone has its own fixes and stored GPS points are left out.
            boolean canUsePhoneGnss = (GnssBlockState.getGnssBlockState() == 2);
            ArrayList<HistoryLocation> results = new ArrayList<HistoryLocation>();
            for (HistoryLocation location : history) {
                // 手机GNSS可用时不返回gps点
                boolean isGnss = (canUsePhoneGnss && location.locType == 1);
                // Keeps only entries younger than historyValidSeconds. With a 600-second window,
                // for example, a point stored 700 seconds ago is left out.
                if (!isGnss && now - location.time < LocationConstants.historyValidSeconds * 1000L) {
                    results.add(location);
                }
            }
            return results;
        }
        return null;
    }
}
