/*
 * Runs an HTTP GET on a background thread through the network layer in AmapContext, reads the body
 * as text, and reports the outcome to a ResultCallback. The outcome is a result code, the HTTP
 * status, the text and any error. One instance is created lazily and shared.
 */
package com.amap.location.gnss.report;

import com.amap.location.support.AmapContext;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.ThreadUtils;

import java.io.InputStream;

public class NetworkFetcher {

  /**
   * Uses double-checked locking: the volatile instance field lets later callers skip the lock once
   * creation is visible.
   */
  public static NetworkFetcher getInstance() {
    if (instance == null) {
      synchronized (lock) {
        if (instance == null) {
          instance = new NetworkFetcher();
        }
      }
    }
    return instance;
  }

  private NetworkFetcher() {

  }

  public void fetch(final HttpRequest request,
      final ResultCallback callback) {
    // Returns at once; the request and the callback both run on a ThreadUtils worker thread.
    ThreadUtils.execute(new Runnable() {
      @Override
      public void run() {
        // The status stays 0 and the text stays empty unless a response arrives and its body is
        // read.
        int code = 0;
        InputStream input = null;
        String text = "";
        Throwable err = null;
        int resultCode;

        try {
          // Cancellation is checked once, before the request; a cancel during the request does not
          // stop it.
          if (callback.isCancelled()) {
            // 请求已取消
            resultCode = 3;
          } else {
            // The body is read from response.stream below, not from a byte array.
            request.returnBytes = false;
            HttpResponse response = AmapContext.getNetwork().get(request);
            if (response == null) {
              // 请求未返回
              resultCode = 4;
            } else {
              code = response.statusCode;
              // Any status of 400 or above is a failure; for example, 404 gives result code 6,
              // status 404 and empty text. Lower statuses go on to read the stream.
              if (code >= 400) {
                // 请求失败
                resultCode = 6;
              } else {
                input = response.stream;
                if (input == null) {
                  // 请求错误
                  resultCode = 5;
                } else {
                  text = IOUtils.readString(input);
                  resultCode = 1;
                }
              }
            }
          }
        } catch (Throwable t) {
          // Any throwable, including one raised while reading the body, gives code 7 and keeps
          // whatever status was already seen.
          err = t;
          resultCode = 7;
        }
        // The stream is closed before the callback runs, so onResult receives only the text
        // already read.
        IOUtils.closeQuietly(input);
        callback.onResult(resultCode, code, text, err);
      }
    });
  }

  /**
   * Subclassed by callers to receive the result; the volatile flag is written on one thread and
   * read on the worker thread.
   */
  public abstract static class ResultCallback {

    private volatile boolean cancelled = false;

    private boolean isCancelled() {
      return cancelled;
    }

    /**
     * 当请求返回结果时回调
     * @param resultCode 结果类型：1成功，3已取消，4未返回，5无数据流，6请求失败，7异常
     * @param code 网络返回码
     * @param result 结果
     * @param throwable 异常
     */
    public abstract void onResult(int resultCode, int code, String result, Throwable throwable);
  }

  /**
   * Guards the one-time creation in getInstance.
   */
  private static Object lock = new Object();
  private static volatile NetworkFetcher instance = null;

  private Object instanceLock = new Object();
}
