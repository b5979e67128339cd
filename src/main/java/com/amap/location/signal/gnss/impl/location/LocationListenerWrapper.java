/*
 * Wraps one AmapLocationListener and turns dispatcher messages into its callbacks. Action codes 1
 * to 4 match the location, status, enabled and disabled events that ProviderDispatcher sends.
 */
package com.amap.location.signal.gnss.impl.location;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapLocationListener;

public class LocationListenerWrapper extends ListenerWrapper<AmapLocationListener> {

  /**
   * Time and location of the last fix actually delivered, used only when the listener asks for
   * throttling.
   */
  private long lastUpdateTime;
  private AmapLocation lastLocation;

  public LocationListenerWrapper(AmapLocationListener listener, AmapLooper looper) {
    super(listener, looper);
  }

  @Override
  public void handleMessage(int action, int arg1, int arg2, Object arg3) {
    switch (action) {
      case 1:
        if (arg3 == null) {
          return;
        }
        AmapLocation location = (AmapLocation) arg3;
        // When filtering is requested, any fix with a positive diagnosis type is dropped before
        // throttling, so it never updates lastLocation.
        if (getListener().isFilterMock()) {
          if (location.getDiagnosisType() > 0) {
            return;
          }
        }
        // Throttling applies only above 1000 ms or 1 m. A fix then passes if it moved farther than
        // minDistance or more than minTime has elapsed. For example, with minTime 5000 and the
        // last delivery at 20000, a fix at 25001 gets through.
        if (getListener().getMinTime() > 1000 || getListener().getMinDistance() > 1) {
          long dt = AmapContext.getPlatformStatus().getElapsedRealtime()
              - lastUpdateTime;
          if (location.distanceTo(lastLocation) > getListener().getMinDistance()
              || dt > getListener().getMinTime()) {
            lastUpdateTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            lastLocation = location;
            getListener().onLocationChanged(location);
          }
        } else {
          getListener().onLocationChanged(location);
        }
        break;
      case 2:
        getListener().onStatusChanged((String) arg3, arg1);
        break;
      case 3:
        getListener().onProviderEnabled((String) arg3);
        break;
      case 4:
        getListener().onProviderDisabled((String) arg3);
        break;
    }
  }
}
