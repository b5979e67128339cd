/*
 * Runs a single Runnable on a given looper after a delay, with at most one pending run at a time.
 * Each call is forwarded to a handler-backed scheduler that owns the task.
 */
package com.amap.location.networklocator.utils;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;

public class DelayedRunner {

    /**
     * The scheduler is created in the constructor and never replaced, so every call acts on the
     * same handler and task.
     */
    private RunnableScheduler scheduler;

    public DelayedRunner(AmapLooper looper, Runnable runnable) {
        scheduler = new HandlerDelayedRunner(looper, runnable);
    }

    public void schedule(long delayMillis) {
        scheduler.schedule(delayMillis);
    }

    public void cancel() {
        scheduler.cancel();
    }

    public void stop() {
        scheduler.stop();
    }

    private static class HandlerDelayedRunner extends RunnableScheduler {

        private AmapHandler handler;

        protected HandlerDelayedRunner(AmapLooper looper, Runnable runnable) {
            super(runnable);
            handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        }

        /**
         * Removing the pending callback before posting means repeated calls reset the timer: only
         * the latest call's delay counts, and the task runs once.
         */
        @Override
        void schedule(long delayMillis) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, delayMillis);
        }

        @Override
        void cancel() {
            handler.removeCallbacks(task);
        }

        /**
         * Here stop does the same as cancel; neither prevents a later schedule call from posting
         * again.
         */
        @Override
        void stop() {
            handler.removeCallbacks(task);
        }
    }

    private static abstract class RunnableScheduler {

        protected Runnable task;

        protected RunnableScheduler(Runnable task) {
            this.task = task;
        }

        abstract void schedule(long delayMillis);

        abstract void cancel();

        abstract void stop();
    }
}
