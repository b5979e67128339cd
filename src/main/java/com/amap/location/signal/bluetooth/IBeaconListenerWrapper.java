/*
 * Delivers iBeacon results to one AmapIBeaconListener, with the same type-mask check as the
 * bluetooth wrapper, throttled to the listener's own interval.
 */
package com.amap.location.signal.bluetooth;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.bluetooth.AmapIBeaconListener;

import java.util.List;

public class IBeaconListenerWrapper extends ListenerWrapper<AmapIBeaconListener> {

  /**
   * Time of the last delivery; starting at 0 lets the first matching message through.
   */
  private long lastNotifyTime;

  public IBeaconListenerWrapper(AmapIBeaconListener listener, AmapLooper looper) {
    super(listener, looper);
    lastNotifyTime = 0;
  }

  @Override
  public void handleMessage(int subType, int arg1, int arg2, Object obj) {
    switch (subType) {
      case 1:
        if ((getListener().getBluetoothType() & arg1) == arg1) {
          // 判断是否超过间隔
          long now = AmapContext.getPlatformStatus().getCurrentTimeMillis();
          // The gap must be strictly greater, and early messages are dropped rather than deferred:
          // with interval 2000 and the last delivery at 10000, a message at 11500 is discarded and
          // one at 12001 is delivered.
          if (now - lastNotifyTime > getListener().getInterval()) {
            List<AmapBluetooth> bluetooths = null;
            if (obj instanceof List) {
              bluetooths = (List<AmapBluetooth>)obj;
            }
            getListener().onBluetoothChanged(arg1, bluetooths);
            lastNotifyTime = now;
          }
        }
    }
  }
}
