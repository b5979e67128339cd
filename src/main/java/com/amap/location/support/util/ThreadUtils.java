/*
 * Runs tasks on a shared pool of threads that log uncaught exceptions, or inline on the calling
 * thread when the product id is 8 and replay mode is single-thread.
 */
package com.amap.location.support.util;

import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {
  private static final String TAG = "locationThread";
  private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
  private static final int CORE_POOL_SIZE = 1;
  /**
   * With the unbounded queue given to the pool, tasks beyond the one core thread wait in the queue
   * rather than starting more threads, so pooled tasks run one at a time in submission order.
   */
  private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
  private static final long KEEP_ALIVE = 3L;
  private static final ThreadFactory threadFactory = new ThreadFactory() {
    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(r, "LocationThreadPool");
      // All pool threads share the name "LocationThreadPool"; the handler logs that name with the
      // throwable.
      t.setUncaughtExceptionHandler(new UncaughtExceptionHandler());
      return t;
    }
  };

  private static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread t, Throwable e) {
      ALLog.e(TAG, t.getName() + "线程发生异常", e);
    }
  }

  /**
   * 自己来管理的线程池
   */
  public static final Executor customerExecutor = new ThreadPoolExecutor(
      CORE_POOL_SIZE,
      MAXIMUM_POOL_SIZE,
      KEEP_ALIVE,
      TimeUnit.SECONDS,
      new LinkedBlockingDeque<Runnable>(),
      threadFactory);

  /**
   * 线程池任务
   */
  public static void execute(final Runnable runnable) {
    if (HeaderConfig.getProductId() == 8
        && CloudSdkUtils.getReplayMode() == CloudSdkUtils.ReplayMode.SINGLE_THREAD) {
      // Runs on the caller's thread and blocks it; any exception reaches the caller, not the
      // pool's handler.
      runnable.run();
    } else {
      customerExecutor.execute(runnable);
    }
  }
}
