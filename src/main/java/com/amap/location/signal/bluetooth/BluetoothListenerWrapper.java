/*
 * Delivers bluetooth scan results to one wrapped AmapBluetoothListener on the looper it was
 * registered with, filtered by bluetooth type mask. Only subtype 1 is handled, and any exception
 * thrown while delivering is logged instead of propagated.
 */
package com.amap.location.signal.bluetooth;

import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.bluetooth.AmapBluetoothListener;

import java.util.List;

public class BluetoothListenerWrapper extends ListenerWrapper<AmapBluetoothListener> {

  public BluetoothListenerWrapper(AmapBluetoothListener listener, AmapLooper looper) {
    super(listener, looper);
  }

  @Override
  public void handleMessage(int subType, int arg1, int arg2, Object obj) {
    switch (subType) {
      case 1:
        try {
          // The listener gets the message only if its type mask contains every bit of arg1: mask 3
          // with arg1 2 passes (3 & 2 = 2), while mask 1 with arg1 2 is skipped (1 & 2 = 0).
          if ((getListener().getBluetoothType() & arg1) == arg1) {
            List<AmapBluetooth> bluetooths = null;
            if (obj instanceof List) {
              bluetooths = (List<AmapBluetooth>)obj;
            }
            getListener().onBluetoothChanged(arg1, bluetooths);
          }
        } catch (Exception e) {
          ALLog.e("BluetoothListenerWrapper", e);
        }
        break;
    }
  }
}
