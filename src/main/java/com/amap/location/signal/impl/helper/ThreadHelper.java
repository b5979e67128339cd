/*
 * Converts the library's looper wrapper to an Android Looper, falling back to the main looper, and
 * lazily builds one shared single-thread executor.
 */
package com.amap.location.signal.impl.helper;

import android.os.Looper;

import com.amap.location.support.handler.AmapLooper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadHelper {

  private static Object lock = new Object();

  public static android.os.Looper toAndroidLooper(AmapLooper looper) {
    // Returns null unless the wrapped object really is an Android Looper, so callers should pass
    // the result through orMainLooper.
    if (looper != null && looper.getAndroidLooperObject() instanceof Looper) {
      return (Looper)looper.getAndroidLooperObject();
    }
    return null;
  }

  public static Looper orMainLooper(Looper looper) {
    if (looper == null) {
      looper = Looper.getMainLooper();
    }
    return looper;
  }
  private static volatile Executor executor = null;

  public static Executor getExecutor() {
    if (executor == null) {
      synchronized (lock) {
        if (executor == null) {
          // One worker thread with a queue of 2048 tasks. When the queue is full,
          // DiscardOldestPolicy drops the oldest queued task to admit the new one, so work can be
          // silently lost under load.
          executor = new ThreadPoolExecutor(1,1,0,TimeUnit.MILLISECONDS,
          new LinkedBlockingQueue(2048), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
              return new Thread(runnable,"SignalAync");
            }
          },new ThreadPoolExecutor.DiscardOldestPolicy());
        }
      }
    }
    return executor;
  }
}
