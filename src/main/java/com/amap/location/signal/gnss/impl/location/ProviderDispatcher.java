/*
 * Keeps the app listeners for one provider, gps or passive, and registers a single internal
 * listener with SignalEngine on their behalf. On each change, onListenChanged merges their demands
 * into the smallest minTime and minDistance plus a combined mock filter. It re-registers only when
 * that merged request or the start state requires it, and unregisters once no listeners remain.
 * Engine events fan out through callback with action codes that LocationListenerWrapper decodes.
 * For gps only, cloud settings may add helpers that reset the request when GNSS is switched back
 * on or when fixes stop arriving in foreground.
 */
package com.amap.location.signal.gnss.impl.location;

import com.amap.location.signal.engine.SignalEngine;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.app.MessageCenterListener;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.uptunnel.UpTunnel;

import org.json.JSONObject;

import java.util.Set;

public class ProviderDispatcher extends Dispatcher {

  private String logTag = "locmgr";
  private String provider;
  /**
   * The merged request last sent to the engine; MAX_VALUE is the value held while nothing is
   * registered.
   */
  private long minTime = Long.MAX_VALUE;
  private double minDistance = Double.MAX_VALUE;
  private StringBuffer logBuilder = new StringBuffer();

  private GnssModeListener modeListener;
  private RetryWatchdog retryWatchdog;

  /**
   * Records the phone's dim state at the last successful start. While it is true, every
   * onListenChanged call with listeners re-registers.
   */
  private boolean locationDimmed;

  private AmapLocationListener locationListener = new AmapLocationListener(
      "GnssLocationManager") {
    @Override
    public void onLocationChanged(AmapLocation location) {
      // Every fix is forwarded as action 1 and also stamped on the watchdog, which keeps the
      // watchdog from resetting the request.
      callback(1, location);
      if (retryWatchdog != null) {
        retryWatchdog.onFix();
      }
    }

    @Override
    public void onStatusChanged(String provider, int status) {
      callback(2, status, 0, provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
      callback(3, provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
      callback(4, provider);
    }
  };

  public ProviderDispatcher(String provider) {
    this.provider = provider;
    // The tag becomes the provider plus the suffix, for example "gpslocmgr".
    logTag = provider + logTag;

    if ("gps".equals(this.provider)) {
      try {
        // The cloud key gnssReset enables the mode helper, and a positive gllt value becomes the
        // watchdog timeout, compared against elapsed-realtime differences. If an exception occurs,
        // any helper created before it is kept and the other stays null.
        if (AmapCloudManager.getInstance().getCloud("gnssReset", false) == true) {
          modeListener = new GnssModeListener();
        }
        long gltInterval = AmapCloudManager.getInstance().getCloud("gllt", 0);
        if (gltInterval > 0) {
          retryWatchdog = new RetryWatchdog(gltInterval);
        }
      } catch (Exception e) {
        ALLog.d(e);
      }
    }
  }

  public ListenerWrapper<AmapLocationListener> createListenerWrapper(AmapLocationListener listener, AmapLooper looper) {
    return new LocationListenerWrapper(listener, looper);
  }

  @Override
  public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
    // Wraps each listener in a LocationListenerWrapper, which applies that listener's own throttle
    // and filter. The cast requires an AmapLocationListener.
    return createListenerWrapper((AmapLocationListener) listener, looper);
  }

  private void removeLocationUpdates() {
    if ("gps".equals(this.provider)) {
      SignalEngine.getInstance().removeGnssUpdates(locationListener);
    } else {
      SignalEngine.getInstance().removePassiveUpdates(locationListener);
    }
  }

  private void logRequestInfo() {
    try {
      // The shared buffer is cleared first so each log line holds one snapshot: the merged limits,
      // the started flag, the count, then each listener's name, identity, limits and filter flag.
      logBuilder.setLength(0);
      logBuilder.append(provider + " req info ").append(minTime).append(",")
          .append(minDistance).append(",").append(mHasStart).append(",")
          .append(getSize()).append("[");
      Set<AmapLocationListener> listeners = getListeners();
      for (AmapLocationListener listener : listeners) {
        if (listener != null) {
          logBuilder.append(listener.getName()).append(",")
              .append(listener.toString()).append(",").append(listener.getMinTime())
              .append(",").append(listener.getMinDistance()).append(",")
              .append(listener.isFilterMock()).append("*");
        }
      }
      logBuilder.append("]");
      ALLog.i(logTag, logBuilder.toString());
    } catch (Exception e) {
      ALLog.d(e);
    }
  }

  @Override
  public synchronized void onListenChanged() {
    logRequestInfo();

    if (getSize() > 0) {
      // A restart is needed if nothing is registered yet or the phone was dim at the last start.
      // It is also needed, as checked below, when the merged limits change.
      boolean bNeedRestart = !mHasStart || locationDimmed;
      long _minTime = Long.MAX_VALUE;
      double _minDistance = Double.MAX_VALUE;
      boolean bFilterMock = false;

      Set<AmapLocationListener> listeners = getListeners();
      for (AmapLocationListener listener : listeners) {
        // For example, listeners asking (1000 ms, 10 m) and (5000 ms, 0 m) merge to 1000 ms and 0
        // m. A single filtering listener turns filtering on for the shared request.
        _minTime = Math.min(_minTime, listener.getMinTime());
        _minDistance = Math.min(_minDistance, listener.getMinDistance());
        bFilterMock |= listener.isFilterMock();
      }
      if (minTime != _minTime || minDistance != _minDistance) {
        bNeedRestart = true;
        minTime = _minTime;
        minDistance = _minDistance;
      }
      locationListener.setFilterMock(bFilterMock);
      locationListener.setMinDistance(minDistance);
      locationListener.setMinTime(minTime);

      if (bNeedRestart) {
        // The old registration is removed before the new one, so the new limits replace it rather
        // than add to it.
        if (mHasStart) {
          removeLocationUpdates();
        }
        if ("gps".equals(this.provider)) {
          mHasStart = SignalEngine.getInstance().requestGnssUpdates(locationListener,
              AmapContext.getWorkLooper());
        } else {
          mHasStart = SignalEngine.getInstance().requestPassiveUpdates(
              locationListener, AmapContext.getWorkLooper());
        }
        // Both helpers start only after a successful registration; startListening ignores repeat
        // calls.
        if (modeListener != null && mHasStart) {
          modeListener.startListening();
        }
        if (retryWatchdog != null && mHasStart) {
          MessageCenter.addStatListener(retryWatchdog);
        }
        // A failed start returns the merged limits to their idle values. mHasStart stays false, so
        // the next call tries again.
        if (!mHasStart) {
          minTime = Long.MAX_VALUE;
          minDistance = Double.MAX_VALUE;
        } else {
          locationDimmed = AmapContext.getSignalManager().getPhoneStat().isLocationDim();
        }
      }
    } else if (getSize() == 0 && mHasStart) {
      // With the last listener gone, the state is cleared, the request is unregistered and both
      // helpers are stopped.
      mHasStart = false;
      minTime = Long.MAX_VALUE;
      minDistance = Double.MAX_VALUE;
      removeLocationUpdates();
      if (modeListener != null) {
        modeListener.stopListening();
      }
      if (retryWatchdog != null) {
        MessageCenter.removeStatListener(retryWatchdog);
      }
    }

    // Runs on every call, whether or not anything was registered or removed.
    SignalEngine.getInstance().onListenChanged();
  }

  public boolean isStarted() {
    return mHasStart;
  }

  public void resetGnss() {
    // Resets only a started gps request, and only while GNSS is enabled; the passive dispatcher
    // never resets.
    if (mHasStart && AmapContext.getSignalManager().getGnss().isGnssEnable()) {
      if ("gps".equals(this.provider)) {
        SignalEngine.getInstance().resetGnssRequest();
      }
    }
  }

  // Resets the GNSS request once GNSS is re-enabled after having been switched off.
  private class GnssModeListener implements PhoneStatListener {
    /**
     * Set while GNSS is off during a started request, so the next mode change that finds it on
     * again triggers a reset.
     */
    private boolean pendingRestart = false;
    private boolean listening;

    @Override
    public long getAction() {
      return 1L;
    }

    @Override
    public void onChange(long state, JSONObject params) {
      if (state == 1L) {
        if (!mHasStart) {
          return;
        }
        if (!AmapContext.getSignalManager().getGnss().isGnssEnable()) {
          pendingRestart = true;
          return;
        }
        if (pendingRestart) {
          resetGnss();
          ALLog.i(logTag, "location mode change request: " + "gps".equals(provider));
        }
      }
    }

    public void startListening() {
      if (listening) {
        return;
      }
      // Starting while GNSS is already off arms the reset for when it comes back.
      pendingRestart = !AmapContext.getSignalManager().getGnss().isGnssEnable();
      AmapContext.getSignalManager().getPhoneStat()
          .addStatusListener(this, AmapContext.getWorkLooper());
      listening = true;
    }

    public void stopListening() {
      if (!listening) {
        return;
      }
      pendingRestart = false;
      AmapContext.getSignalManager().getPhoneStat().removeStatusListener(this);
      listening = false;
    }
  }

  // Resets the GNSS request in foreground when no fix arrived within the configured timeout.
  private class RetryWatchdog implements MessageCenterListener {
    private long timeoutMillis = 0;

    public RetryWatchdog(long timeout) {
      this.timeoutMillis = timeout;
    }

    private long lastRetryTime = 0;
    private long lastFixTime = 0;

    /**
     * A fix within 2000 ms of the last watchdog reset increments an UpTunnel counter.
     */
    public void onFix() {
      lastFixTime = AmapContext.getPlatformStatus().getElapsedRealtime();
      if (lastFixTime - lastRetryTime < 2000) {
        UpTunnel.addCount(100770);
      }
    }

    @Override
    public long getAction() {
      return 1L;
    }

    @Override
    public void onChange(int type) {
      switch (type) {
        case 1:
          if (MessageCenter.onForeground() == false) {
            return;
          }
          // Example: with a timeout of 30000, a last fix at 100000 and an event at 131000, the gap
          // is 31000, so the request is reset. lastFixTime starts at 0, so before any fix the gap
          // is the whole elapsed realtime.
          if (AmapContext.getPlatformStatus().getElapsedRealtime() - lastFixTime >= timeoutMillis) {
            resetGnss();
            UpTunnel.addCount(100769);
            lastRetryTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            ALLog.i(logTag, "gnss lose retryStart");
          }
          break;
        default:
          break;
      }
    }
  }
}
