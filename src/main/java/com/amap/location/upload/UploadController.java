/*
 * Runs a repeating upload loop on a handler thread: message 101 calls tryCollect, which checks the
 * pause flag, the callback's gates, the screen and the network, takes a batch and starts a
 * CollectTask on a worker thread with a 102 timeout queued. The worker reports through
 * onCollectResult, which only posts 103, 104 or 107 back to the handler, so currentTask and
 * failCount are changed on the looper thread alone. At most one task is in flight, and messages
 * carrying a task that is no longer current are dropped. start creates the handler and stop
 * discards it under the write lock; every other use of the handler holds the read lock and checks
 * for null.
 */
package com.amap.location.upload;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UploadController {

    private static final String TAG = "UploadController";

    /**
     * Called on the handler's looper thread, except upload, which CollectTask runs on a
     * ThreadUtils worker.
     */
    public interface UploadCallback {

        void init();

        /**
         * Receives 1 after a success, 0 after a failure and -1 after a timeout.
         */
        void requireGatherer(int result);

        boolean canCollect(int networkType);

        /**
         * A result of zero or less skips the round and records one UpTunnel count for the
         * controller's lifetime.
         */
        long getAvailable(int networkType);

        /**
         * Called when the in-flight batch ends by success, failure, limit or timeout, with the
         * network type and batch used at send time.
         */
        void releaseData(int networkType, Object data);

        long getPending();

        Object takeBatch(long maxSize);

        /**
         * An exception thrown here is logged and reported as FAILURE.
         */
        CollectResult upload(Object batch);

        /**
         * Called only after a success, following releaseData.
         */
        void markUploaded(Object batch);

        /**
         * Number of failures after which scheduleNextCollect stops queueing 101; zero or less
         * means no limit.
         */
        int getLimit();

        long getMaxSize(int networkType);

        /**
         * Spacing required before a partial batch is sent, and the base of the reschedule delay.
         */
        long getIntervalMs();

        int getTimeoutMs();

        /**
         * Called when the coarse network type changes between taking a batch and sending it;
         * nothing is sent that round.
         */
        void reset();

        boolean requiresScreenOff();

        long getRetryDelay();

        boolean isBlocked();
    }

    private UploadCallback callback;
    /**
     * Elapsed-realtime of the last batch taken; starts at 0, so the first partial batch is not
     * held back by the interval.
     */
    private long lastCollectTime;
    private boolean paused;
    /**
     * Counts failures and timeouts; only a 101 with arg1 1 clears it, which only
     * scheduleCollectDelayed sends, so a success leaves it unchanged.
     */
    private int failCount;
    /**
     * 0 before start, 1 running, 2 stopped; start acts only in state 0, so a stopped controller
     * cannot be started again.
     */
    private int state = 0;
    private boolean reachSendLimit;
    private boolean limitLogged; // 只上报一次

    /**
     * The write lock covers start and stop replacing the handler; the read lock lets other methods
     * use the handler without it becoming null underneath them.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private AmapHandler handler;

    /**
     * Runs on the looper thread; codes are 105 init, 101 collect, 102 timeout, 103 success, 104
     * failure, 107 limit and 106 release.
     */
    private boolean dispatchMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case 105:
                callback.init();
                break;
            case 101:
                if (arg1 == 1) {
                    failCount = 0;
                }
                tryCollect();
                break;
            case 102:
                // 上传超时
                callback.releaseData(currentTask.networkType, currentTask.data);
                // Cancelling makes run return without calling onCollectResult once upload
                // finishes, and any result message already posted fails the currentTask check.
                currentTask.cancel();
                currentTask = null;
                failCount++;
                callback.requireGatherer(-1);
                scheduleNextCollect();
                break;
            case 103:
                ALLog.i(TAG, "collection upload success");
                CollectTask successTask = (CollectTask) obj;
                // Drops a late result from a task that timed out or was replaced.
                if (obj != currentTask) {
                    return true;
                }
                currentTask = null;
                try {
                    lock.readLock().lock();
                    if (handler != null) {
                        // Removes the pending timeout so it cannot fire against the next task.
                        handler.removeMessages(102);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                callback.releaseData(successTask.networkType, successTask.data);
                callback.markUploaded(successTask.data);
                callback.requireGatherer(1);
                // A success starts the next attempt at once rather than after the interval, so a
                // backlog drains back to back while the gates allow.
                tryCollect();
                break;
            case 104:
                ALLog.i(TAG, "collection upload fail");
                CollectTask failTask = currentTask;
                if (obj != failTask) {
                    return true;
                }
                callback.releaseData(failTask.networkType, failTask.data);
                currentTask = null;
                try {
                    lock.readLock().lock();
                    if (handler != null) {
                        handler.removeMessages(102);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                failCount++;
                callback.requireGatherer(0);
                // After a failure, once failCount reaches getLimit no further 101 is queued and
                // collection stays stopped until resume.
                scheduleNextCollect();
                break;
            case 107:
                ALLog.i(TAG, "collection upload limit：" + arg1 + "," + arg2);
                if (obj != currentTask) {
                    return true;
                }
                callback.releaseData(currentTask.networkType, currentTask.data);
                currentTask = null;
                try {
                    lock.readLock().lock();
                    if (handler != null) {
                        handler.removeMessages(102);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                // The wait is arg2 plus one second. arg2 is capped at one hour in onCollectResult,
                // so for example a server delay of 5000 ms gives a retry after 6000 ms.
                long limitInterval = 1000;
                int limitCode = arg1;
                if (limitCode == -1) {
                    // Going through scheduleCollectDelayed replaces any queued 101 and sends arg1
                    // 1, so failCount is cleared when it fires.
                    scheduleCollectDelayed(limitInterval + arg2);
                }
                break;
            case 106:
                release();
                break;
        }
        return true;
    }

    /**
     * Runs on the looper thread, directly from stop or through 106, so it does not race with
     * dispatchMessage reading callback.
     */
    private void release() {
        if (currentTask != null) {
            currentTask.cancel();
        }
        callback = null;
        currentTask = null;
    }

    /**
     * The only in-flight upload; while it is non-null tryCollect returns at once.
     */
    private CollectTask currentTask;

    /**
     * Each gate that fails reschedules through scheduleNextCollect, except an in-flight task or
     * paused, which return without scheduling because the task's result or resume restarts the
     * loop.
     */
    private void tryCollect() {
        if (currentTask != null) {
            return;
        }

        if (paused) {
            return;
        }

        if (callback.isBlocked()) {
            scheduleNextCollect();
            return;
        }

        // Skips the round while the screen is on when the callback requires it to be off.
        if (callback.requiresScreenOff() && !AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
            scheduleNextCollect();
            return;
        }

        //当前网络类别
        int networkType = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
        if (0 == networkType) {
            scheduleNextCollect();
            return;
        }

        if (!callback.canCollect(networkType)) {
            scheduleNextCollect();
            return;
        }

        // 本次最大可采集数据条数
        long maxAvailableSize = callback.getAvailable(networkType);
        if (maxAvailableSize <= 0) {
            scheduleNextCollect();
            if (!limitLogged) {
                limitLogged = true;
                UpTunnel.addCount(100803);
            }
            return;
        }

        // 待采集数据条数
        long collectCount = callback.getPending();
        if (collectCount <= 0) {
            scheduleNextCollect();
            return;
        }

        // Example: getMaxSize 500 and available 300 give collectSize 300; with 120 pending the
        // partial batch waits until getIntervalMs has passed since lastCollectTime, while 300 or
        // more pending are sent at once.
        long collectSize = Math.min(callback.getMaxSize(networkType), maxAvailableSize);
        if (collectCount < collectSize) {
            long now = AmapContext.getPlatformStatus().getElapsedRealtime();
            long wait = now - lastCollectTime;
            // 当前时间和上次采集时间差小于间隔时间
            if (wait < callback.getIntervalMs()) {
                scheduleNextCollect();
                return;
            }
        }

        Object batch = callback.takeBatch(collectSize);
        if (batch == null) {
            scheduleNextCollect();
            return;
        }
        // Set before the network recheck, so a round dropped by a network change still restarts
        // the interval.
        lastCollectTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        int networkTypeOnSend = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
        if (networkType != networkTypeOnSend) {
            callback.reset();
            scheduleNextCollect();
            return;
        }
        try {
            lock.readLock().lock();
            if (handler != null) {
                ALLog.i(TAG, "begin collect:" + collectSize);
                currentTask = new CollectTask(this, callback, batch, networkType);
                ThreadUtils.execute(currentTask);
                // tryCollect runs on the looper thread, so the task's result message is handled
                // only after this returns, and the 102 it removes is already queued.
                handler.sendEmptyMessageDelayed(102, callback.getTimeoutMs());
            }
        } catch (Throwable e) {
            ALLog.e(TAG, e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Example: an interval of 30000 ms and a retry delay of 5000 ms queue a 101 in 35000 ms; an
     * already queued 101 keeps its earlier time.
     */
    private void scheduleNextCollect() {
        try {
            lock.readLock().lock();
            if (handler != null) {
                if (callback.getLimit() > 0 && failCount >= callback.getLimit()) { //大于配置设置的最大重试次数，停止采集
                    return;
                }
                if (!handler.hasMessages(101)) {
                    handler.sendMessageDelayed(101, 0, 0, null, callback.getIntervalMs() + callback.getRetryDelay());
                }
                if (!reachSendLimit) {
                    if (callback.getLimit() > 0 && failCount >= callback.getLimit()) {
                        reachSendLimit = true;
                        UpTunnel.addCount(100804);
                    }
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Called on the worker thread and only posts messages; a null result or a code other than 1, 0
     * or -1 posts nothing, leaving the task current until its 102 fires.
     */
    private void onCollectResult(CollectTask task, CollectResult ret) {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            if (ret != null) {
                if (ret.code == 1) {
                    handler.sendMessage(103, task);
                } else if (ret.code == 0) {
                    handler.sendMessage(104, task);
                } else if (ret.code == -1) {
                    long delay = 60 * 60 * 1000;
                    long send = ret.delayMillis > delay ? delay : ret.delayMillis;
                    // The one-hour cap of 3600000 ms keeps the value within int range for arg2.
                    int sendV = (int) send;
                    int retCode = ret.code;
                    handler.sendMessage(107, retCode, sendV, task);
                }
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Does not queue the first 101, so collection begins only when resume is called.
     */
    public void start(final UploadCallback callback, AmapLooper looper) {
        if (callback == null || looper == null) {
            throw new RuntimeException("params not be null!");
        }
        try {
            lock.writeLock().lock();
            if (state == 0) {
                this.callback = callback;
                handler = AmapContext.getHandlerThreadManager()
                        .createHandler(looper, new OnHandleMessage() {
                            @Override
                            public void handleMessage(int what, int arg1, int arg2, Object obj) {
                                try {
                                    dispatchMessage(what, arg1, arg2, obj);
                                } catch (Exception e) {
                                    // 需要保证每次心跳调度
                                    scheduleNextCollect();
                                }
                            }
                        });

                // init runs inline when already on the target looper, otherwise it is posted as
                // 105 so it runs on that looper.
                if (AmapContext.getHandlerThreadManager().getMyLooperObject() == looper.getAndroidLooperObject()) {
                    this.callback.init();
                } else {
                    handler.sendMessage(105);
                }
                state = 1;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void stop() {
        try {
            lock.writeLock().lock();
            if (state == 1) {
                state = 2;
                // Drops the queued timeout, pending 101 and any result messages; the 106 sent
                // below is queued after this, so it survives.
                handler.removeCallbacksAndMessages(null);
                if (AmapContext.getHandlerThreadManager().getMyLooperObject() == handler.getLooper().getAndroidLooperObject()) {
                    release();
                } else {
                    handler.sendMessage(106);
                }
                handler = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Forces a 101 after 20 ms with arg1 1, which also clears failCount; this restarts collection
     * after start, after pause and after the failure limit.
     */
    public void resume() {
        paused = false;
        scheduleCollectDelayed(20);
    }

    /**
     * An upload already in flight still finishes, but its follow-up stops at the paused check in
     * tryCollect.
     */
    public void pause() {
        paused = true;
        try {
            lock.readLock().lock();
            if (handler != null) {
                handler.removeMessages(101);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Unlike scheduleNextCollect, replaces any queued 101 and ignores the failure limit.
     */
    void scheduleCollectDelayed(long delay) {
        try {
            lock.readLock().lock();
            if (handler != null) {
                handler.removeMessages(101);
                handler.sendMessageDelayed(101, 1, 0, null, delay);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    static class CollectTask implements Runnable {

        /**
         * If the controller or callback has been garbage collected, run exits without uploading or
         * reporting.
         */
        WeakReference<UploadCallback> callbackRef;
        WeakReference<UploadController> controllerRef;
        /**
         * Set on the looper thread and read on the worker, so it is volatile.
         */
        volatile boolean cancelled;
        Object data;
        final int networkType;

        CollectTask(UploadController controller, UploadCallback callback, Object data, int networkType) {
            this.controllerRef = new WeakReference<>(controller);
            this.callbackRef = new WeakReference<>(callback);
            this.data = data;
            this.networkType = networkType;
        }

        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            UploadController controller = controllerRef.get();
            UploadCallback callback = callbackRef.get();
            if (controller == null || callback == null) {
                return;
            }
            int networkNow = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
            // A coarse type lower than the one at send time reports failure without calling
            // upload.
            if (networkNow < networkType) {
                controller.onCollectResult(this, CollectResult.FAILURE);
                return;
            }

            // Stays FAILURE when upload throws, so the failure path still runs.
            CollectResult result = CollectResult.FAILURE;
            try {
                result = callback.upload(data);
            } catch (Throwable e) {
                ALLog.e("UploadController", e);
            }
            // Drops the result if a timeout or stop cancelled the task while upload was running.
            if (cancelled) {
                return;
            }
            controller.onCollectResult(this, result);
        }
    }
}
