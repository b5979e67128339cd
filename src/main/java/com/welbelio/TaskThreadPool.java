/*
 * Runs PoolTask work on a ThreadPoolExecutor supplied by subclasses, skipping tasks already
 * pending and logging each step with timing and pool statistics. submit wraps the caller's task in
 * a TimedTask, attaches the shared listener, hands the wrapper to the executor and records the
 * returned Future under the caller's original task. The listener stamps start and finish times and
 * removes the original task's entry on finish or cancel, cancelling its Future in the cancel case.
 * The futures map is the shared state that contains, removeFromQueue and submit read and change.
 */
package com.welbelio;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * description: 任务线程池，记录任务状态日志
 */
public abstract class TaskThreadPool {

    /**
     * Prefixes every log line so output from several pools can be told apart; empty until a
     * subclass sets it.
     */
    protected String poolName = "";

    /**
     * 记录打印状态信息
     *
     * @param message 日志消息
     */
    private void logStatus(String message) {
        // Does nothing until a subclass assigns executor; pending is the size of futures, meaning
        // tasks submitted and not yet removed.
        if (executor != null) {
            Logger.info("AMapThreadPool", "[" + poolName + "] " + message + " | pool=" + executor.getPoolSize() + "/"
                    + executor.getCorePoolSize() + "/" + executor.getMaximumPoolSize() + " | active="
                    + executor.getActiveCount() + " | queue=" + executor.getQueue().size() + " | pending="
                    + futures.size() + " | completed=" + executor.getCompletedTaskCount(), false);
        }
    }

    /**
     * 带时间统计的任务包装类
     */
    private static final class TimedTask extends PoolTask {
        /**
         * The caller's task, which receives the run, cancel and exception calls and is the key
         * used in futures.
         */
        private final PoolTask task;
        private long submitTime;
        private long startTime;
        private long finishTime;

        public TimedTask(PoolTask task) {
            this.task = task;
        }

        @Override
        public final void runTask() {
            task.runTask();
        }

        @Override
        protected final void onTaskCancelled() {
            task.notifyCancelled();
        }

        @Override
        protected final void onTaskException(Throwable exception) {
            task.notifyException(exception);
        }

        public final void markSubmitted() {
            submitTime = System.currentTimeMillis();
        }

        public final void markStarted() {
            startTime = System.currentTimeMillis();
        }

        /**
         * Execute time is measured from markStarted, e.g. started at 1000 ms and finished at 1250
         * ms gives 250 ms; if markStarted never ran, startTime is 0 and the result is the whole
         * current epoch time.
         */
        public final long finishAndGetExecuteTime() {
            finishTime = System.currentTimeMillis();
            return finishTime - startTime;
        }

        public final long getSubmitTime() {
            return submitTime;
        }

        public final long getStartTime() {
            return startTime;
        }

        public final String getTaskName() {
            return task.getClass().getSimpleName();
        }

        final PoolTask getTask() {
            return task;
        }

        @Override
        public final String toString() {
            return task.toString();
        }

        @Override
        public final int hashCode() {
            return task.hashCode();
        }

        /**
         * Equality and hash follow the wrapped task, so a wrapper matches another wrapper of an
         * equal task and, compared this way round, also the bare task.
         */
        @Override
        public final boolean equals(Object obj) {
            if (obj instanceof TimedTask) {
                return task.equals(((TimedTask) obj).task);
            }
            return task.equals(obj);
        }
    }

    protected PoolTask.TaskListener listener = new PoolTask.TaskListener() {

        /**
         * 任务开始执行
         */
        @Override
        public final void onTaskStart(PoolTask task) {
            if (task instanceof TimedTask) {
                TimedTask timedTask = (TimedTask) task;
                // This start time feeds both the wait time and the execute time computed in
                // onTaskFinish.
                timedTask.markStarted();
                Logger.info("AMapThreadPool", "[" + poolName + "] Task started executing | task=" + timedTask.getTaskName(),
                        false);
            } else {
                Logger.info("AMapThreadPool",
                        "[" + poolName + "] Task started executing | task=" + task.getClass().getSimpleName(), false);
            }
        }

        /**
         * 任务执行完成
         */
        @Override
        public final void onTaskFinish(PoolTask task) {
            String taskName;
            try {
                if (task instanceof TimedTask) {
                    TimedTask timedTask = (TimedTask) task;
                    long executeTime = timedTask.finishAndGetExecuteTime();
                    // Wait time is queue delay, e.g. submitted at 1000 ms and started at 1040 ms
                    // gives 40 ms.
                    long waitTime = timedTask.getStartTime() - timedTask.getSubmitTime();
                    taskName = timedTask.getTaskName();
                    Logger.info("AMapThreadPool", "[" + poolName + "] Task finished | task=" + taskName + " | waitTime="
                            + waitTime + "ms | executeTime=" + executeTime + "ms", false);
                } else {
                    taskName = task.getClass().getSimpleName();
                    Logger.info("AMapThreadPool", "[" + poolName + "] Task finished | task=" + taskName, false);
                }
            } finally {
                // futures is keyed by the caller's task, not the wrapper, so the wrapper is
                // unwrapped; running this in finally keeps the entry from lingering if logging
                // throws.
                removeFromQueue(task instanceof TimedTask ? ((TimedTask) task).getTask() : task, false);
            }
            logStatus("Task completed (" + taskName + ")");
        }

        /**
         * 任务被取消
         */
        @Override
        public final void onTaskCancel(PoolTask task) {
            String taskName;
            try {
                taskName = task instanceof TimedTask ? ((TimedTask) task).getTaskName() : task.getClass().getSimpleName();
                Logger.info("AMapThreadPool", "[" + poolName + "] Task cancelled | task=" + taskName, false);
            } finally {
                // Passing true also cancels the Future and drops it from the executor queue.
                removeFromQueue(task instanceof TimedTask ? ((TimedTask) task).getTask() : task, true);
            }
            logStatus("Task cancelled (" + taskName + ")");
        }

    };

    protected ThreadPoolExecutor executor;
    /**
     * Maps each caller task to the Future of its wrapper; duplicate detection relies on the task's
     * equals and hashCode.
     */
    private ConcurrentHashMap<PoolTask, Future<?>> futures = new ConcurrentHashMap<PoolTask, Future<?>>();

    protected synchronized boolean contains(PoolTask task) {
        try {
            return futures.containsKey(task);
        } catch (Throwable e) {
            ErrorReporter2.report(e, "TPool", "contain");
            e.printStackTrace();
            return false;
        }
    }

    protected synchronized void removeFromQueue(PoolTask request, boolean cancelTask) {
        try {
            // A missing key yields null and nothing else happens, so a second removal has no
            // further effect.
            Future<?> f = futures.remove(request);
            if (cancelTask && f != null) {
                f.cancel(true);
                // ThreadPoolExecutor.submit returns a FutureTask, which is Runnable, so the
                // cancelled entry can also be taken out of the executor's queue rather than
                // waiting there for a worker.
                if (executor != null && f instanceof Runnable) {
                    executor.remove((Runnable) f);
                }
            }
        } catch (Throwable e) {
            ErrorReporter2.report(e, "TPool", "removeQueue");
            e.printStackTrace();
        }
    }

    public void submit(PoolTask request) {
        // A task already wrapped is submitted as is; otherwise a new wrapper carries the timing.
        PoolTask timedTask = request instanceof TimedTask ? request : new TimedTask(request);
        String taskName = timedTask instanceof TimedTask ? ((TimedTask) timedTask).getTaskName() : timedTask.getClass().getSimpleName();
        // Lookup uses the caller's task, matching how entries are stored below.
        if (contains(request)) {
            Logger.info("AMapThreadPool", "[" + poolName + "] Task already in queue, skip | task=" + taskName, false);
            return;
        }
        if (executor == null || executor.isShutdown()) {
            Logger.warn("AMapThreadPool", "[" + poolName + "] ThreadPool is null or shutdown, skip | task=" + taskName, false);
            return;
        }

        timedTask.taskListener = listener;
        if (request != timedTask) {
            request.taskListener = listener;
        }
        Future<?> future = null;
        try {
            if (timedTask instanceof TimedTask) {
                ((TimedTask) timedTask).markSubmitted();
            }
            // The wrapper is what runs, so the listener receives it and can read its timestamps.
            future = executor.submit(timedTask);
            Logger.info("AMapThreadPool", "[" + poolName + "] Task submitted | task=" + taskName + " | queue=" + executor.getQueue().size() + " | pending=" + futures.size(), false);
        } catch (RejectedExecutionException e) {
            Logger.warn("AMapThreadPool", "[" + poolName + "] Task rejected | task=" + taskName + " | reason=" + e.getMessage(), false);
            logStatus("Task rejected (" + taskName + ")");
            ErrorReporter2.report(e, "TPool", "addTask");
            return;
        }
        if (future == null)
            return;

        synchronized (this) {

            try {
                // Stored under the original request, so a later submit of an equal task is skipped
                // while this one is pending.
                futures.put(request, future);
            } catch (Throwable e) {
                ErrorReporter2.report(e, "TPool", "addQueue");
                e.printStackTrace();
            }
        }
        // If the task completed before its Future was stored, the finish callback's removal may
        // have run before this put, so the entry is removed here to keep futures from holding a
        // finished task.
        if (future.isDone()) {
            removeFromQueue(request, false);
        }
        logStatus("After task submission (" + taskName + ")");
    }

    public Executor getExecutor() {
        return executor;
    }
}
