/*
 * A lazily created single pool for the client layer; the synchronized getInstance gives every
 * caller, even concurrent first callers, the same instance.
 */
package com.welbelio;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The client layer's task pool: daemon threads over a DequeBlockingQueue (newest task first).
 */
public final class ThreadPool extends TaskThreadPool {

    private static ThreadPool instance;

    public static synchronized ThreadPool getInstance() {
        if (instance == null) {
            instance = new ThreadPool();
        }
        return instance;
    }

    private ThreadPool() {
        poolName = "ThreadPool";
        // Two core threads grow to at most four, and an idle thread ends after 30 s; with
        // allowCoreThreadTimeOut the core threads end too, so an idle pool keeps no threads.
        executor = new ThreadPoolExecutor(2, 4, 30, TimeUnit.SECONDS, new DequeBlockingQueue<Runnable>(),
                new DaemonThreadFactory(this));
        executor.allowCoreThreadTimeOut(true);
    }
}
