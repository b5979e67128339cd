/*
 * Keeps, per signal key, the last seen strength, the time that strength last changed, and the time
 * the key was last seen, and writes that change time back onto each incoming signal through
 * setUpdateTime. Subclasses supply the key, strength, change test, time field and pruning limits,
 * while this class owns the map and its persistence. The constructor restores the map from an
 * encoded file, and update fills it and sets mNeedUpdate. After start, a handler callback runs
 * every 60 s, prunes by age and count, and rewrites the file only when something changed; stop
 * forces one final flush.
 */
package com.amap.location.support.fpsage;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.SecurityUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AgeEstimator<T> {

    /**
     * Flush period in milliseconds: 60 s between disk writes.
     */
    private static final int UPDATE_INTERVAL = 60 * 1000;
    private AmapHandler mHandler;
    private boolean mStart = false;

    public String mTag;

    /**
     * Maps the getKey string to its SignalAge; the same map is read by the update methods, the
     * flush and the restore.
     */
    Map<String, SignalAge> mHistoricalList;

    public abstract String getKey(T signal);

    abstract int getSignal(T signal);

    abstract boolean strengthChange(T signal, int signalStrength);

    abstract long getUpdateTime(T signal);

    abstract void setUpdateTime(T signal, long time, boolean used);

    abstract long getDelLimitTime();

    abstract int getDelLimitSize();

    abstract void setInWifiFence(boolean inWifiFence);

    abstract boolean isInWifiFence();

    /**
     * Set when an entry is added or its strength changes, and cleared once the periodic callback
     * has written the file, so quiet periods cause no writes.
     */
    private boolean mNeedUpdate;

    private File mFile;

    private Runnable mUpdateToDiskRunnable = new Runnable() {
        @Override
        public void run() {
            // The callback re-posts itself only while mStart is true. When stop runs it directly,
            // mStart is still true, so one more callback is queued; that one finds mStart false
            // and ends the chain.
            if (mStart) {
                if (mNeedUpdate) {
                    updateToDisk();
                    mNeedUpdate = false;
                }

                if (mHandler != null) {
                    mHandler.postDelayed(mUpdateToDiskRunnable, UPDATE_INTERVAL);
                }
            }
        }
    };

    public AgeEstimator(String tag, AmapHandler handler) {
        mHistoricalList = new ConcurrentHashMap<String, SignalAge>();
        mHandler = handler;
        if (TextUtils.isEmpty(tag)) {
            tag = "unknow";
        }
        mTag = tag;
        try {
            // The file name joins the tag and the process name, so each process and estimator type
            // gets its own file. If this throws, mFile stays null.
            mFile = new File(FileUtils.getInnerStoragePath(), mTag + "_" + HeaderConfig.getProcessName());
        } catch (Throwable t) {
            ALLog.d(t);
        }

        // The restore runs inside the constructor, so saved entries are already in the map before
        // the first update.
        initFromDisk();
    }

    /**
     * For a new key, the signal is stamped with the current time and the stored change time is
     * read back after stamping, so it includes any subclass adjustment. For a known key, only a
     * detected change moves the change time; otherwise the signal gets the stored time with
     * used=false.
     */
    private void update(T signal, long timeMills) {
        if (signal == null || getUpdateTime(signal) < 0) {
            return;
        }

        String mac = getKey(signal);
        SignalAge signalAgeEvent = mHistoricalList.get(mac);
        if (signalAgeEvent == null) {
            setUpdateTime(signal, timeMills, true);
            mHistoricalList.put(mac, new SignalAge(getSignal(signal), getUpdateTime(signal), timeMills));
            mNeedUpdate = true;
        } else {
            // The last-seen time is refreshed on every sighting whether or not the strength
            // changed, which is what age pruning and size ordering use.
            signalAgeEvent.updateTimeMills = timeMills;
            if (strengthChange(signal, signalAgeEvent.signalStrength)) {
                setUpdateTime(signal, timeMills, true);
                signalAgeEvent.signalStrength = getSignal(signal);
                signalAgeEvent.lastUpdateTimeMills = getUpdateTime(signal);
                mNeedUpdate = true;
            } else {
                // With no change, the signal reports the time of its last recorded change rather
                // than now.
                setUpdateTime(signal, signalAgeEvent.lastUpdateTimeMills, false);
            }
        }
    }

    private void initFromDisk() {
        StringBuilder sb = new StringBuilder();
        sb.append("restore from：\n");
        List<String> fromDisk = FileUtils.readLines(mFile);
        for (String line : fromDisk) {
            try {
                // Lines that decode to null are skipped. A parse error is logged and skips only
                // that line, so the remaining lines still load.
                String text = SecurityUtils.simpleTextDecode(line);
                if (text == null) {
                    continue;
                }

                sb.append(text).append("\n");
                // The fields are key, strength, change time and an optional last-seen time, in the
                // order updateToDisk writes them.
                String[] values = text.split(",");
                if (values.length < 3) {
                    continue;
                }
                // Three-field lines have no last-seen value, so they take the current time and
                // count as just seen, which keeps them from age pruning at the next flush.
                long updateTimeMills
                        = values.length >= 4 ? Long.parseLong(values[3]) : AmapContext.getPlatformStatus().getCurrentTimeMillis();
                mHistoricalList.put(values[0], new SignalAge(Integer.parseInt(values[1]),
                        Long.parseLong(values[2]), updateTimeMills));
            } catch (Exception e) {
                ALLog.e(mTag, e);
            }
        }
        ALLog.i(mTag, sb.toString());
    }

    /**
     * Synchronized with the public update methods, so pruning and serializing never interleave
     * with an update on the same instance.
     */
    private synchronized void updateToDisk() {
        try {
            // Pruning happens only when a positive size limit is set; with no size limit the whole
            // map is written as is.
            if (getDelLimitSize() > 0) {
                if (getDelLimitTime() > 0) {
                    long currentTime = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                    Iterator<Map.Entry<String, SignalAge>> iterator = mHistoricalList.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, SignalAge> entry = iterator.next();
                        SignalAge signalAge = mHistoricalList.get(entry.getKey());
                        // For example, with a 60,000 ms limit, an entry last seen 90 s ago is
                        // removed.
                        if (currentTime - signalAge.updateTimeMills > getDelLimitTime()) {
                            iterator.remove();
                        }
                    }
                }

                int afterClear = mHistoricalList.size();
                if (afterClear > getDelLimitSize()) {
                    try {
                        final List<String> keys = new ArrayList<String>(mHistoricalList.keySet());
                        // 按扫描时间从大到小排序
                        Collections.sort(keys, new Comparator<String>() {
                            @Override
                            public int compare(String keyFirst, String keySecond) {
                                return Long.compare(mHistoricalList.get(keySecond).updateTimeMills,
                                        mHistoricalList.get(keyFirst).updateTimeMills);
                            }
                        });
                        // After the newest-first sort, everything past the limit is dropped. With
                        // a limit of 100 and 130 entries, the 30 least recently seen are removed
                        // and the log reports 30.
                        for (int i = getDelLimitSize(); i < keys.size(); i++) {
                            mHistoricalList.remove(keys.get(i));
                        }
                        ALLog.i(mTag, "del estimator surpass num:" + (afterClear - mHistoricalList.size()));
                    } catch (Exception e) {
                        ALLog.e(mTag, e);
                    }
                }
            }

            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, SignalAge> entry : mHistoricalList.entrySet()) {
                String temp = entry.getKey() + "," + entry.getValue().signalStrength + "," +
                        entry.getValue().lastUpdateTimeMills + "," + entry.getValue().updateTimeMills;
                sb.append(SecurityUtils.simpleTextEncode(temp) + "\n");
            }

            String toFile = sb.toString();
            // An empty map writes nothing, so the previous file contents remain on disk.
            if (!TextUtils.isEmpty(toFile)) {
                FileUtils.writeToFile(sb.toString(), mFile, false);
            }
        } catch (Exception e) {
            ALLog.e(mTag, e);
        }
    }

    /**
     * Calling start again is a no-op for scheduling. removeCallbacks before posting keeps at most
     * one pending flush.
     */
    public void start() {
        if (!mStart) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mUpdateToDiskRunnable);
                mHandler.postDelayed(mUpdateToDiskRunnable, UPDATE_INTERVAL);
            }
            ALLog.i(mTag, "start");
        }
        mStart = true;
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mUpdateToDiskRunnable);
        }
        // Flushes immediately, on the caller's thread, and writes any pending change before
        // stopping.
        mUpdateToDiskRunnable.run();
        mStart = false;
        ALLog.i(mTag, "stop");
    }

    public synchronized void update(T signal) {
        long timeStamp = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        update(signal, timeStamp);
    }

    /**
     * Every signal in the list is stamped with the same timestamp.
     */
    public synchronized void update(List<T> signalList) {
        long timeStamp = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        if (signalList == null) {
            return;
        }
        for (T signal : signalList) {
            update(signal, timeStamp);
        }

        //说明有增量的，需要更新
        if (mHistoricalList.size() >= signalList.size()) {
            mNeedUpdate = true;
        }
        //数量超过两倍或未限制数量时，重置
        int mapSize = mHistoricalList.size();
        // With a cell limit of 100, a map of 201 entries is cleared and rebuilt from this list
        // alone. A limit of zero or less resets the map on every list update, without logging.
        if (mapSize > getDelLimitSize() * 2 || getDelLimitSize() <= 0) {
            mHistoricalList.clear();
            for (T signal : signalList) {
                // The rebuilt entries use the change time that the loop above has already stamped
                // on each signal.
                mHistoricalList.put(getKey(signal), new SignalAge(getSignal(signal), getUpdateTime(signal), timeStamp));
            }
            if (getDelLimitSize() > 0) {
                ALLog.w(mTag, "estimator reset:" + mapSize);
            }
        }
    }

    // 保存wifi/cell信号强度和更新时间戳
    class SignalAge {
        /**
         * Last recorded strength, compared by strengthChange.
         */
        int signalStrength;
        /**
         * The time the strength last changed, as stamped onto the signal.
         */
        long lastUpdateTimeMills;
        /**
         * The last time the key was seen; it drives age pruning and size ordering.
         */
        long updateTimeMills;

        public SignalAge(int signalStrength, long lastUpdateTimeMills, long timeStamp) {
            this.signalStrength = signalStrength;
            this.lastUpdateTimeMills = lastUpdateTimeMills;
            this.updateTimeMills = timeStamp;
        }
    }
}
