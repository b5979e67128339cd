/*
 * Each factory keeps its own atomic counter, so names start at "1" per factory and stay unique
 * across concurrent calls; as daemon threads they do not keep the process alive.
 */
package com.welbelio;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建守护线程，线程名为递增序号
 */
final class DaemonThreadFactory implements ThreadFactory
{
    private final AtomicInteger mInteger = new AtomicInteger();

    DaemonThreadFactory(Object owner)
    {
    }

    @Override
	public final Thread newThread(Runnable r)
    {
        Thread thread = new Thread(r,""+mInteger.incrementAndGet());
        thread.setDaemon(true);//设置为后台线程
        return thread;
    }
}
