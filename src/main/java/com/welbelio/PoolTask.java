package com.welbelio;

/**
 * A task of the client's thread pool (TaskThreadPool): run() tells the pool's listener when it starts
 * and finishes; cancel() tells it to drop or interrupt the task. The hooks onTaskCancelled and
 * onTaskException are the task's own part.
 */
public abstract class PoolTask implements Runnable {

    /** Set by the pool the task is submitted to. */
    volatile TaskListener taskListener;

    public interface TaskListener {
        void onTaskStart(PoolTask task);

        void onTaskFinish(PoolTask task);

        void onTaskCancel(PoolTask task);
    }

    public abstract void runTask();

    protected void onTaskCancelled() {
    }

    protected void onTaskException(Throwable exception) {
    }

    @Override
    public final void run() {
        // Read once, so start and finish go to the same listener even if the field is set during
        // the run.
        TaskListener listener = taskListener;
        try {
            if (listener != null) {
                listener.onTaskStart(this);
            }
            runTask();
        } catch (Throwable e) {
            // Any Throwable, errors included, goes to the task's own hook and never reaches the
            // pool thread; finish is still reported.
            notifyException(e);
        } finally {
            if (listener != null) {
                listener.onTaskFinish(this);
            }
        }
    }

    /** Its pool drops the task, or interrupts it when it runs; then the task hears of it. */
    public final void cancel() {
        TaskListener listener = taskListener;
        if (listener != null) {
            listener.onTaskCancel(this);
        }
        // The task's hook runs even when no pool has set a listener.
        notifyCancelled();
    }

    final void notifyCancelled() {
        onTaskCancelled();
    }

    final void notifyException(Throwable exception) {
        onTaskException(exception);
    }
}
