/*
 * Runs download, upload and database-maintenance work on its own handler thread. start() creates
 * that thread and blocks until its handler exists; the looper callback then queues delayed
 * messages that OfflineHandler dispatches. Downloads go through DownloadScheduler, whose callbacks
 * post further work back onto the same handler, and a phone-status listener re-triggers download
 * and upload when action 4 fires. Peak-time windows and a random delay, loaded once at
 * construction, postpone download attempts that fall inside those windows. stop() swaps the
 * handler out under a write lock, while pause() and resume() only toggle the status listener and
 * the paused flag.
 */
package com.amap.location.e.a.offline;

import com.amap.location.offline2.OfflineConfig;
import com.amap.location.offline2.OfflineSettings;
import com.amap.location.offline2.data.db.OfflineDbManager;
import com.amap.location.offline2.task.OfflineTask;
import com.amap.location.offline2.util.OfflineUtils;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.PeakTimesHelper;

import java.util.Arrays;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class OfflineDownloader {

    private OfflineConfig locator;
    private OfflineSettings netProvider;
    private DownloadScheduler scheduler;
    private AmapHandler handler;
    /**
     * Guards the handler field. Senders take the read lock and re-check handler for null, while
     * stop() takes the write lock to set it to null, so these paths post nothing after the swap.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Handshake object: start() waits on it until the looper thread has created handler and called
     * notify.
     */
    private Object waitLock = new Object();

    /**
     * While true, the scheduler callbacks return without posting anything; messages already queued
     * are still processed.
     */
    private boolean paused;

    /**
     * Elapsed-realtime stamp taken when the looper becomes ready; status changes within 10 seconds
     * of it are ignored.
     */
    private long lastRequestTime;
    /**
     * Peak windows and the random delay are read once in the constructor and checked before each
     * download attempt.
     */
    private int[][] peakTimes;
    private int randomDelay;

    /**
     * Example of the time guard: with lastRequestTime at 100000 ms, an action-4 event at 105000 ms
     * is dropped, while one at 112000 ms calls scheduleMessages(0) and queues messages 1 and 5 at
     * once.
     */
    private PhoneStatListener statListener = new PhoneStatListener() {
        @Override
        public long getAction() {
            return 4L;
        }

        @Override
        public void onChange(long action, JSONObject jsonObject) {
            if (action != getAction()) {
                return;
            }

            // 距离启动不足10秒时忽略
            if (AmapContext.getPlatformStatus().getElapsedRealtime() - lastRequestTime < 10 * 1000L) {
                return;
            }

            scheduleMessages(0L);
        }
    };

    public OfflineDownloader(OfflineConfig locator, OfflineSettings netProvider) {
        this.locator = locator;
        this.netProvider = netProvider;

        peakTimes = PeakTimesHelper.getPeakTimesFromSp("offline_peaktime_key");
        randomDelay = PeakTimesHelper.getDelayRandomTimeFromSp("offline_randomtime_key");

        // Logs only when a peak schedule or a nonzero random delay was found.
        if (peakTimes != null || randomDelay != 0) {
            ALLog.i("OfflineDownloader", "offline peaktime:" + Arrays.deepToString(peakTimes) + ",random" + randomDelay);
        }

        // Both callbacks return early while paused and post only through the read-locked handler,
        // so after stop() they do nothing.
        scheduler = new DownloadScheduler(locator, netProvider, new DownloadScheduler.DownloadCallback() {
            @Override
            public void onDownloadNext() {
                if (paused) {
                    return;
                }

                lock.readLock().lock();
                try {
                    if (handler != null) {
                        // Removing message 2 before sending it keeps at most one pending, so
                        // back-to-back onDownloadNext calls collapse into one scheduleDownload
                        // run.
                        handler.removeMessages(2);
                        handler.sendMessage(2);
                    }
                } finally {
                    lock.readLock().unlock();
                }
            }

            @Override
            public void onRequestLimited(long delay) {
                if (paused) {
                    return;
                }

                ALLog.i("OfflineDownloader", "request by limit:" + delay);
                // Pushes both the download attempt (1) and the upload (5) back by the delay the
                // scheduler reports.
                scheduleMessages(delay);
            }
        });
    }

    /**
     * 尝试离线
     */
    private void tryDownload() {
        // Order matters here. An ongoing download or unmet readiness ends the attempt with no
        // retry, while a peak-time hit re-queues message 1 so the attempt repeats later.
        if (scheduler.isDownloading()) {
            return;
        }

        // 判断是否达到离线启动条件
        if (!isReady()) {
            return;
        }

        int networkCoarseType = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
        // The retry delay is the random part plus 10000 ms; for example, a random part of 5000 ms
        // retries after 15000 ms.
        if (PeakTimesHelper.hitPeakTimes(AmapContext.getPlatformStatus().getCurrentTimeMillis(), peakTimes)) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1,
                    PeakTimesHelper.getDelayRadomTime(randomDelay) + 10000L);
            ALLog.i("OfflineDownloader", "Offline 首次下载命中高峰时刻..");
            return;
        }

        // canUseWifi is checked first and leads to download type 0; otherwise canUseMobile leads
        // to type 1. If neither passes, nothing is rescheduled from here.
        if (canUseWifi(networkCoarseType)) {
            scheduler.download((byte) 0, networkCoarseType);
        } else if (canUseMobile(networkCoarseType)) {
            scheduler.download((byte) 1, networkCoarseType);
        }
    }

    /**
     * 尝试离线
     */
    private void scheduleDownload() {
        // Unlike tryDownload, the peak check runs before any other check and re-queues message 2.
        // Only the type-1 path is tried afterwards.
        if (PeakTimesHelper.hitPeakTimes(AmapContext.getPlatformStatus().getCurrentTimeMillis(), peakTimes)) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2,
                    PeakTimesHelper.getDelayRadomTime(randomDelay) + 10000L);
            ALLog.i("OfflineDownloader", "Offline 命中高峰时刻..");
            return;
        }

        int networkCoarseType = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
        if (!scheduler.isDownloading() && isReady() && canUseMobile(networkCoarseType)) {
            scheduler.download((byte) 1, networkCoarseType);
        }
    }

    /**
     * 判断是否满足离线启动的条件
     * @return true表示可以启动，false表示不行
     */
    private boolean isReady() {
        // Both config objects are null-checked before their flags are read, so a missing one
        // counts as not ready instead of throwing.
        return locator != null && locator.enabled
                && netProvider != null && netProvider.isEnabled();
    }

    /**
     * 判断是否能使用WiFi网络
     * @param networkCoarseType 网络类型
     * @return true表示可以，false表示不行
     */
    private boolean canUseWifi(int networkCoarseType) {
        // All three must hold together: the settings flag is set, the coarse type is 2, and
        // OfflineUtils.isWifiLimited() returns false.
        return netProvider.isDebugLogEnabled()
                && networkCoarseType == 2
                && !OfflineUtils.isWifiLimited();
    }

    /**
     * 判断是否能使用移动网络
     * @param networkCoarseType 网络类型
     * @return true表示可以，false表示不行
     */
    private boolean canUseMobile(int networkCoarseType) {
        // Type 2 needs only the cell-count limit. Type 1 also needs the minimum signal level and
        // adds to UpTunnel counter 100052 when allowed. Any other type returns false.
        if (networkCoarseType == 2) {
            return OfflineUtils.withinCellLimit(netProvider.getMaxCellCount());
        } else if (networkCoarseType == 1) {
            boolean canUse = OfflineUtils.withinCellLimit(netProvider.getMaxCellCount())
                    && OfflineUtils.meetsSignalLevel(netProvider.getMinSignalLevel());
            if (canUse) {
                UpTunnel.addCount(100052);
            }
            return canUse;
        }
        return false;
    }

    /**
     * 延迟启动是否离线定时任务
     * @param delay 定时任务的启动间隔时间
     */
    private void scheduleMessages(long delay) {
        // Replaces any pending messages 1 and 5 with ones due after delay, so a delay of 0 makes
        // the download attempt and the upload the next work queued.
        lock.readLock().lock();
        try {
            if (handler != null) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, delay);
                handler.removeMessages(5);
                handler.sendEmptyMessageDelayed(5, delay);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    public void start() {
        // The looper callback runs on the new thread. It assigns handler before notifying, so the
        // wait loop below sees it as non-null.
        AmapContext.getHandlerThreadManager()
                .createHandlerThread("OfflineDownloader", 10, new OnLooperPrepared() {
                    @Override
                    public void onAmapLooperPrepared(AmapLooper looper) {
                        handler = AmapContext.getHandlerThreadManager().createHandler(looper, new OfflineHandler(looper));
                        synchronized (waitLock) {
                            waitLock.notify();
                        }

                        // Recorded before the listener is added, so statListener's 10-second guard
                        // counts from this moment.
                        lastRequestTime = AmapContext.getPlatformStatus().getElapsedRealtime();
                        lock.readLock().lock();
                        try {
                            if (handler != null) {
                                AmapContext.getSignalManager().getPhoneStat().addStatusListener(statListener, handler.getLooper());
                                // Initial schedule: OfflineTask (0) and the download attempt (1)
                                // run after the random delay plus 10 s, maintenance (3) after 15
                                // s, and upload (5) after 60 s.
                                handler.removeMessages(0);
                                handler.sendEmptyMessageDelayed(0, PeakTimesHelper.getDelayRadomTime(randomDelay) + 10000L);
                                handler.removeMessages(5);
                                handler.sendEmptyMessageDelayed(5, 1 * 60 * 1000L);
                                handler.removeMessages(1);
                                handler.sendEmptyMessageDelayed(1, PeakTimesHelper.getDelayRadomTime(randomDelay) + 10000L);
                                handler.removeMessages(3);
                                handler.sendEmptyMessageDelayed(3, 15 * 1000L);
                            }
                        } finally {
                            lock.readLock().unlock();
                        }
                    }
                }).start();
        // Blocks the caller until handler exists. The while loop covers spurious wakeups, and an
        // interrupt is only logged, so waiting continues.
        synchronized (waitLock) {
            while (handler == null) {
                try {
                    waitLock.wait();
                } catch (InterruptedException e) {
                    ALLog.d(e);
                }
            }
        }
    }

    public void stop() {
        // Taking the write lock waits for any read-locked sender already in progress; later
        // senders see null and skip posting.
        lock.writeLock().lock();
        AmapHandler currHandler;
        try {
            currHandler = handler;
            handler = null;
        } finally {
            lock.writeLock().unlock();
        }

        // Pending work is dropped first, then message 4 removes the listener and quits the looper
        // on its own thread. Calling stop() before start() does nothing.
        if (currHandler != null) {
            currHandler.removeCallbacksAndMessages(null);
            currHandler.sendMessage(4);
        }
    }

    public void pause() {
        // Message 7 removes the listener on the handler thread. Without a handler only the flag
        // changes, and a repeated pause is ignored.
        if (!paused) {
            AmapHandler currHandler = handler;
            if (currHandler != null) {
                currHandler.sendMessage(7);
            }
            paused = true;
        }
    }

    public void resume() {
        // Message 6 re-registers the listener on the handler thread. resume() without an earlier
        // pause does nothing.
        if (paused) {
            AmapHandler currHandler = handler;
            if (currHandler != null) {
                currHandler.sendMessage(6);
            }
            paused = false;
        }
    }

    private final class OfflineHandler implements OnHandleMessage {

        private AmapLooper looper;

        public OfflineHandler(AmapLooper looper) {
            this.looper = looper;
        }

        @Override
        public void handleMessage(int msg, int arg1, int arg2, Object obj) {
            switch (msg) {
                case 0:
                    try {
                        if (isReady()) {
                            OfflineTask.getInstance().execute();
                        }
                    } catch (Throwable t) {
                        ALLog.e("OfflineDownloader", t);
                    }
                    break;
                case 1:
                    try {
                        tryDownload();
                    } catch (Throwable t) {
                        ALLog.e("OfflineDownloader", t);
                    }
                    break;
                case 2:
                    try {
                        scheduleDownload();
                    } catch (Throwable t) {
                        ALLog.e("OfflineDownloader", t);
                    }
                    break;
                case 3:
                    try {
                        if (isReady()) {
                            // The cache is cleared only when uploads are enabled and the timeout
                            // has passed, while maintain and compact run on every ready pass.
                            if (netProvider.isUploadEnabled() && OfflineUtils.isExpired(netProvider.getCacheTimeout())) {
                                OfflineDbManager.getInstance().clearCache();
                            }
                            OfflineDbManager.getInstance().maintain();
                            OfflineDbManager.getInstance().compact();
                        }
                    } catch (Throwable e) {
                        ALLog.e("OfflineDownloader", e);
                    }
                    break;
                case 4:
                    try {
                        AmapContext.getSignalManager().getPhoneStat().removeStatusListener(statListener);
                        // Quitting the looper ends this handler thread, so no later message is
                        // handled.
                        if (looper != null) {
                            looper.quit();
                        }
                    } catch (Throwable t) {
                        ALLog.e("OfflineDownloader", t);
                    }
                    break;
                case 5:
                    try {
                        if (OfflineUtils.canUpload() && isReady()) {
                            OfflineDbManager.getInstance().upload();
                        }
                    } catch (Throwable e) {
                        ALLog.e("OfflineDownloader", e);
                    }
                    break;
                case 6:
                    try {
                        // handler may already be null after stop(); in that case the listener is
                        // not re-added.
                        if (handler != null) {
                            AmapContext.getSignalManager().getPhoneStat().addStatusListener(statListener, handler.getLooper());
                        }
                    } catch (Throwable t) {
                        ALLog.e("OfflineDownloader", t);
                    }
                    break;
                case 7:
                    try {
                        AmapContext.getSignalManager().getPhoneStat().removeStatusListener(statListener);
                    } catch (Throwable t) {
                        ALLog.e("OfflineDownloader", t);
                    }
                    break;
                default:

                    break;
            }
        }
    }
}
