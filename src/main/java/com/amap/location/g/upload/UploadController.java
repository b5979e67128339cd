/*
 * Runs an upload loop on one looper thread: each check asks the policy whether and how much to
 * upload, hands a taken batch to an executor, and reacts to the result posted back to the looper.
 * Checks are CHECK_UPLOAD messages. A failed gate, failure or timeout schedules the next check
 * after the policy's retry delay plus interval, while a success checks again at once. Only one
 * UploadTask is in flight, held in currentTask, and results from any other task are ignored. The
 * read-write lock guards the handler reference, which stop clears under the write lock before the
 * policy is closed on the looper.
 */
package com.amap.location.g.upload;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 上传管理类
 */
public class UploadController {

    /**
     * Lifecycle: 0 new, 1 started, 2 stopped; start acts only in state 0, so a stopped controller
     * cannot restart.
     */
    private int state = 0;

    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private AmapHandler handler;

    private UploadPolicy policy;
    private UploadTask currentTask;

    /**
     * Elapsed-realtime of the last batch taken, used to hold back uploads smaller than the
     * threshold.
     */
    private long lastUploadMillis;
    private boolean paused;

    /**
     * Failures and ack timeouts since the last CHECK_UPLOAD with arg1 1; once it reaches a
     * positive getMaxRetries, postNextCheck stops scheduling.
     */
    private int uploadCount;

    private Executor executor;
    /**
     * 0 means no executor yet, 1 means the policy supplied it and it is left running, 2 means it
     * was created here and is shut down in release.
     */
    private int executorOwnership = 0;

    public void start(UploadPolicy policy, AmapLooper looper) {
        if (null == policy || null == looper) {
            throw new RuntimeException("params not be null!");
        }
        try {
            ALLog.i("UploadController", "init, mapkey:" + HeaderConfig.getMapkey());
            lock.writeLock().lock();
            if (state == 0) {
                this.policy = policy;
                this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, new OnHandleMessage() {
                    @Override
                    public void handleMessage(int what, int arg1, int arg2, Object object) {
                        try {
                            dispatchMessage(what, arg1, arg2, object);
                        } catch (Exception e) {
                            // An exception from any handler step still schedules a later check, so
                            // the loop keeps going.
                            postNextCheck();
                            return;
                        }
                    }
                });
                if (AmapContext.getHandlerThreadManager().getMyLooperObject() ==
                        looper.getAndroidLooperObject()) {
                    this.policy.prepare();
                } else {
                    handler.sendMessage(Message.ON_POLICY_PREPARE);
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
                // Drops pending checks and timeouts; the RELEASE posted next is not affected, and
                // release then runs on the looper.
                handler.removeCallbacksAndMessages(null);
                if (AmapContext.getHandlerThreadManager().getMyLooperObject()
                        == handler.getLooper().getAndroidLooperObject()) {
                    release();
                } else {
                    handler.sendMessage(Message.RELEASE);
                }
                this.handler = null;
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void pause() {
        // scheduleUpload returns early while this is set, so results that arrive while paused do
        // not start another upload.
        this.paused = true;
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            handler.removeMessages(Message.CHECK_UPLOAD);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void resume() {
        this.paused = false;
        // Checks 20 ms later; the arg1 of 1 set by scheduleUploadDelayed resets uploadCount, which
        // reopens the retry budget.
        scheduleUploadDelayed(20);
    }

    public void scheduleUploadDelayed(long delay) {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            // Replaces any pending check so that only one is queued.
            handler.removeMessages(Message.CHECK_UPLOAD);
            handler.sendMessageDelayed(Message.CHECK_UPLOAD, 1, 0, null, delay);
        } finally {
            lock.readLock().unlock();
        }
    }

    private boolean dispatchMessage(int what, int arg1, int arg2, Object object) {
        switch (what) {
            case Message.ON_POLICY_PREPARE:
                policy.prepare();
                return true;
            case Message.CHECK_UPLOAD:
                if (arg1 == 1) {
                    uploadCount = 0;
                }
                scheduleUpload();
                return true;
            case Message.UPLOAD_ACK:
                // 等待上传结果超时
                policy.recordUpload(currentTask.networkType, currentTask.payload);
                // Cancelling makes run drop any late result from this task, and clearing
                // currentTask lets the next check start another upload.
                currentTask.cancel();
                currentTask = null;
                uploadCount++;
                policy.setNetworkState(-1);
                postNextCheck();
                return true;
            case Message.UPLOAD_OK:
                UploadTask uploadTask = (UploadTask) object;
                // A result from a task that already timed out or was replaced no longer matches
                // currentTask and is ignored.
                if (object != currentTask) {
                    return true;
                }
                currentTask = null;
                try {
                    lock.readLock().lock();
                    if (handler != null) {
                        // The result arrived in time, so the pending timeout is cancelled.
                        handler.removeMessages(Message.UPLOAD_ACK);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                policy.recordUpload(uploadTask.networkType, uploadTask.payload);
                policy.markUploaded(uploadTask.payload);
                policy.setNetworkState(1);
                // After a success the next batch is checked at once rather than after the retry
                // delay.
                scheduleUpload();
                return true;
            case Message.UPLOAD_FAIL:
                if (object != currentTask) {
                    return true;
                }
                policy.recordUpload(currentTask.networkType, currentTask.payload);
                currentTask = null;
                try {
                    lock.readLock().lock();
                    if (handler != null) {
                        handler.removeMessages(Message.UPLOAD_ACK);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                // Counts toward getMaxRetries, as a timeout does; a success does not reset the
                // count.
                uploadCount++;
                policy.setNetworkState(0);
                postNextCheck();
                return true;
            case Message.RELEASE:
                release();
                return true;
            case Message.GET_LIMIT:
                ALLog.i("UploadController", "collection upload limit：" + arg1 + "," + arg2);
                if (object != currentTask) {
                    return true;
                }
                // Unlike the other outcomes, this one calls no recordUpload; the task is just
                // dropped and its timeout cancelled.
                currentTask = null;
                try {
                    lock.readLock().lock();
                    if (handler != null) {
                        handler.removeMessages(Message.UPLOAD_ACK);
                    }
                } finally {
                    lock.readLock().unlock();
                }
                // arg1 carries the code -1 sent by deliverResult; the next check waits out the
                // throttle delay plus one second.
                if (arg1 == -1) {
                    scheduleUploadDelayed(arg2 + 1000);
                }
                return true;
            default:
                return true;
        }
    }

    private void release() {
        policy.close();
        if (currentTask != null) {
            currentTask.cancel();
        }
        // Only an executor created by obtainExecutor is shut down; one supplied by the policy
        // stays running.
        if (executorOwnership == 2) {
            ((ExecutorService) executor).shutdown();
        }
        executor = null;
        policy = null;
        currentTask = null;
    }

    // 检查是否可以上传特定长度的数据
    private void scheduleUpload() {
        // Only one upload is in flight at a time; its result message triggers the next check.
        if (currentTask != null) {
            return;
        }
        if (paused) {
            return;
        }
        if (policy.shouldSkipUpload()) {
            postNextCheck();
            return;
        }
        if (policy.requiresScreenOn() && !AmapContext.getSignalManager().getPhoneStat().isScreenOn()) {
            postNextCheck();
            return;
        }
        int coarseType = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
        // A coarse type of 0 skips this round.
        if (coarseType == 0) {
            postNextCheck();
            return;
        }
        if (!policy.canUpload(coarseType)) {
            postNextCheck();
            return;
        }
        long networkMax = policy.getMaxBytes(coarseType);
        if (networkMax <= 0) {
            postNextCheck();
            return;
        }
        long bytes = policy.getQueueBytes();
        if (bytes <= 0) {
            postNextCheck();
            return;
        }
        long maxBytes = policy.getMaxTimeMillis(coarseType);
        // The threshold is the smaller of getMaxTimeMillis and getMaxBytes for this network type,
        // and it also caps takeBatch.
        long thresholdBytes = Math.min(maxBytes, networkMax);
        // 大小不超过阀值，仍在等待时间内，则不上传
        if (bytes < thresholdBytes) {
            // Example: threshold 1000, queue 400, last batch taken 2000 ms ago and retry delay
            // 5000 ms, so this round waits; a queue of 1000 or more uploads regardless of time.
            long elapsed = AmapContext.getPlatformStatus().getElapsedRealtime() - lastUploadMillis;
            if (elapsed < policy.getRetryDelayMillis()) {
                postNextCheck();
                return;
            }
        }

        Object payload = policy.takeBatch(thresholdBytes);
        if (payload == null) {
            postNextCheck();
            return;
        }
        // Recorded even if the network change below rolls the batch back, so the waiting time also
        // counts from that attempt.
        lastUploadMillis = AmapContext.getPlatformStatus().getElapsedRealtime();
        int cur = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
        // The type may change while the policy builds the batch; in that case rollback is called
        // instead of uploading on a different network.
        if (coarseType != cur) {
            // 网络已切换
            policy.rollback();
            postNextCheck();
            return;
        }
        // 开始上传
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            currentTask = new UploadTask(this, policy, payload, coarseType);
            obtainExecutor().execute(currentTask);
            // Starts the ack timeout; if no result arrives within getAckTimeout, UPLOAD_ACK
            // cancels the task.
            handler.sendEmptyMessageDelayed(Message.UPLOAD_ACK, policy.getAckTimeout());
        } catch (Throwable e) {

        } finally {
            lock.readLock().unlock();
        }
    }

    private Executor obtainExecutor() {
        if (this.executor != null) {
            return this.executor;
        }
        Executor executor = policy.getExecutor();
        if (executor != null) {
            executorOwnership = 1;
            this.executor = executor;
            return executor;
        }
        // Default executor: one thread named UploadController with a queue of at most 1024 waiting
        // tasks.
        ThreadPoolExecutor defaultExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1024), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "UploadController");
            }
        });
        this.executor = defaultExecutor;
        executorOwnership = 2;
        return defaultExecutor;
    }

    private void postNextCheck() {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            // Example: with getMaxRetries 3 and uploadCount 3, automatic checks stop until
            // scheduleUploadDelayed or resume resets the count; zero or a negative value means no
            // cap.
            if (policy.getMaxRetries() > 0 && uploadCount >= policy.getMaxRetries()) {
                return;
            }
            // A check already queued, such as one from scheduleUploadDelayed with its own delay,
            // is kept rather than doubled.
            if (handler.hasMessages(Message.CHECK_UPLOAD)) {
                return;
            }
            handler.sendMessageDelayed(Message.CHECK_UPLOAD, 0, 0, null,
                    policy.getRetryDelayMillis() + policy.getIntervalMillis());
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Runs on the executor thread and only posts messages, so all state changes happen on the
     * looper; a null result or a code other than 1, 0 and -1 posts nothing and leaves the task to
     * its timeout.
     */
    private void deliverResult(UploadTask task, UploadResult result) {
        try {
            lock.readLock().lock();
            if (handler == null) {
                return;
            }
            if (result == null) {
                return;
            }
            int rc = result.code;
            if (rc == UploadResult.OK.code) {
                handler.sendMessage(Message.UPLOAD_OK, task);
            } else if (rc == UploadResult.RETRY.code) {
                handler.sendMessage(Message.UPLOAD_FAIL, task);
            } else if (rc == -1) {
                long delayMillis = result.delayMillis;
                // Example: a delay of 5,000,000 ms is capped to 3,600,000, which also fits in the
                // int message argument.
                int delay = delayMillis > 3_600_000 ? 3_600_000 : (int) delayMillis;
                handler.sendMessage(Message.GET_LIMIT, rc, delay, task);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Runs one upload on the executor. The weak references keep a queued task from holding the
     * controller and policy reachable, and if either is gone the task ends silently.
     */
    static class UploadTask implements Runnable {

        final int networkType;
        WeakReference<UploadController> controllerRef;
        WeakReference<UploadPolicy> policyRef;
        Object payload;
        /**
         * Volatile because the looper thread sets it while the executor thread reads it.
         */
        volatile boolean cancelled;

        UploadTask(UploadController controller, UploadPolicy policy,
                   Object payload, int networkType) {
            this.controllerRef = new WeakReference<>(controller);
            this.policyRef = new WeakReference<>(policy);
            this.payload = payload;
            this.networkType = networkType;
        }

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            UploadController controller = controllerRef.get();
            UploadPolicy policy = policyRef.get();
            if (controller == null || policy == null) {
                return;
            }
            // 网络已切换
            int cur = AmapContext.getSignalManager().getTelephony().getNetworkCoarseType();
            // If the current coarse type is lower than the one the batch was taken for, the task
            // reports RETRY without calling upload.
            if (cur < networkType) {
                controller.deliverResult(this, UploadResult.RETRY);
                return;
            }
            // An exception from upload is logged and treated as RETRY.
            UploadResult result = UploadResult.RETRY;
            try {
                result = policy.upload(payload);
            } catch (Throwable e) {
                ALLog.e("UploadController", e);
            }
            // A task cancelled during upload, by timeout or release, delivers nothing.
            if (cancelled) {
                return;
            }
            controller.deliverResult(this, result);
        }
    }

    private static class Message {

        private final static int ON_POLICY_PREPARE = 105;

        private final static int CHECK_UPLOAD = 101;

        // 等待上传结果超时
        private final static int UPLOAD_ACK = 102;

        private final static int UPLOAD_OK = 103;

        private final static int UPLOAD_FAIL = 104;

        private final static int RELEASE = 106;

        private final static int GET_LIMIT = 107;

    }

    public interface UploadPolicy {

        void prepare();

        void close();

        boolean shouldSkipUpload();

        boolean canUpload(int networkType);

        boolean requiresScreenOn();

        long getMaxBytes(int networkType);

        long getMaxTimeMillis(int networkType);

        long getQueueBytes();

        Object takeBatch(long maxBytes);

        void markUploaded(Object payload);

        void rollback();

        void recordUpload(int networkType, Object payload);

        // 最大失败重试次数
        int getMaxRetries();

        // 网络错误重试间隔
        long getRetryDelayMillis();

        // 单次上传间隔
        long getIntervalMillis();

        // 等待上传结果的超时时间
        int getAckTimeout();

        void setNetworkState(int state);

        /**
         * 上传的executor，不指定时使用默认的
         */
        Executor getExecutor();

        UploadResult upload(Object payload);
    }
}
