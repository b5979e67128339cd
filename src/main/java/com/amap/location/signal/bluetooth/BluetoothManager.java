/*
 * Fans out bluetooth and iBeacon results from the BluetoothService singleton to registered
 * listeners, and forwards queries and scan start/stop straight to that service. Ordinary listeners
 * are held by this dispatcher, which subscribes itself to the service under the OR of their type
 * masks and subscribes again when that mask changes. iBeacon listeners go through a nested
 * dispatcher that keeps one service subscription at the shortest requested interval. A
 * phone-status listener, registered while iBeacon scanning runs, renews that subscription when the
 * bluetooth mode changes.
 */
package com.amap.location.signal.bluetooth;

import com.amap.location.signal.impl.BluetoothService;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.bluetooth.AmapBluetoothListener;
import com.amap.location.support.signal.bluetooth.AmapIBeaconListener;
import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.signal.status.PhoneStatListener;

import java.util.List;

import org.json.JSONObject;

public class BluetoothManager extends Dispatcher implements
    AmapBluetoothListener, IBluetoothManager {

  /**
   * Mask from the previous onListenChanged, compared with the new one to decide whether the
   * service subscription must be renewed.
   */
  private int lastBluetoothType = 0;
  /**
   * OR of all current listeners' type masks, which is also what getBluetoothType reports for the
   * manager itself.
   */
  private int bluetoothType = 0;
  private final IBeaconDispatcher iBeaconDispatcher = new IBeaconDispatcher();
  private final BluetoothModeListener modeListener = new BluetoothModeListener();

  public boolean addBluetoothChangedListener(AmapBluetoothListener listener,
      AmapLooper looper) {
    return addListener(listener, looper);
  }

  public boolean removeBluetoothChangedListener(AmapBluetoothListener listener) {
    return removeListener(listener);
  }

  public boolean startScan(int type) {
    return BluetoothService.getInstance().startScan(type);
  }

  public boolean stopScan(int type) {
    return BluetoothService.getInstance().stopScan(type);
  }

  public List<AmapBluetooth> getBondBluetooth() {
    return BluetoothService.getInstance().getBondBluetooth();
  }

  public boolean isBluetoothEnable() {
    return BluetoothService.getInstance().isBluetoothEnable();
  }

  public boolean isBluetoothOn() {
    return BluetoothService.getInstance().isBluetoothOn();
  }

  public boolean hasBluetoothPermission() {
    return BluetoothService.getInstance().hasBluetoothPermission();
  }

  public boolean isSupportBle() {
    return BluetoothService.getInstance().isSupportBle();
  }

  public boolean requestIBeaconUpdate(AmapIBeaconListener listener, AmapLooper looper) {
    return iBeaconDispatcher.addBeaconListener(listener, looper);
  }

  public boolean removeIBeaconUpdate(AmapIBeaconListener listener) {
    return iBeaconDispatcher.removeBeaconListener(listener);
  }

  public List<AmapBluetooth> getIBeaconNow(int maxCount) {
    return BluetoothService.getInstance().getIBeaconNow(maxCount);
  }

  public List<AmapBluetooth> getClassicBluetoothNow(int maxCount) {
    return BluetoothService.getInstance().getClassicBluetoothNow(maxCount);
  }

  public ListenerWrapper<AmapBluetoothListener> createListenInstance(AmapBluetoothListener listener,
                                                                     AmapLooper workLooper) {
    return new BluetoothListenerWrapper(listener, workLooper);
  }

  @Override
  public void onListenChanged() {
    bluetoothType = combineListenerTypes();
    // Subscribes when the mask is nonzero and either nothing is active or the mask changed; for
    // example, listeners of types 1 and 2 give mask 3, and removing the type-2 listener changes it
    // to 1 and triggers a new add.
    if (bluetoothType > 0 && (!mHasStart || bluetoothType != lastBluetoothType)) {
      mHasStart = BluetoothService.getInstance()
          .addBluetoothChangedListener(this, AmapContext.getWorkLooper());
    } else if (bluetoothType == 0) {
      mHasStart = false;
      BluetoothService.getInstance().removeBluetoothChangedListener(this);
    }

    lastBluetoothType = bluetoothType;

    iBeaconDispatcher.onListenChanged();
  }

  @Override
  public void onBluetoothChanged(int type, List<AmapBluetooth> bluetooths) {
    // Subtype 1 is the case BluetoothListenerWrapper.handleMessage handles, with the type passed
    // as arg1 for its mask check.
    callback(1, type, 0, bluetooths);
  }

  public int getBluetoothType() {
    return bluetoothType;
  }

  @Override
  public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
    return createListenInstance((AmapBluetoothListener) listener, looper);
  }

  private int combineListenerTypes() {
    int combineType = 0;
    for (Object listener : getListeners()) {
      combineType |= ((AmapBluetoothListener) listener).getBluetoothType();
    }
    return combineType;
  }

  private class IBeaconDispatcher extends Dispatcher {

    private long interval;
    private boolean started;

    /**
     * Reports the shared interval and type 2 to the service, and re-dispatches what it receives to
     * every iBeacon wrapper, each of which then applies its own listener's interval.
     */
    private AmapIBeaconListener beaconListener = new AmapIBeaconListener() {
      @Override
      public long getInterval() {
        return interval;
      }

      @Override
      public void onBluetoothChanged(int type, List<AmapBluetooth> bluetooths) {
        callback(1, type, 0, bluetooths);
      }

      @Override
      public int getBluetoothType() {
        return 2;
      }
    };

    private IBeaconDispatcher() {
      interval = Long.MAX_VALUE;
      started = false;
    }

    /**
     * With checkChange true, it subscribes again only when not started or when the minimum
     * interval changed, and registers or unregisters the mode listener. With false, it forces the
     * request or removal and leaves the mode listener alone.
     */
    private void updateScan(boolean checkChange) {
      if (getSize() > 0) {
        long interval = Long.MAX_VALUE;
        for (Object listener : getListeners()) {
          // The service is asked for the fastest rate any listener wants: intervals 1000 and 5000
          // give 1000, and the slower listener is thinned out by its wrapper.
          interval = Math.min(interval, ((AmapIBeaconListener) listener).getInterval());
        }

        if (!checkChange || !started || interval != this.interval) {
          this.interval = interval;
          // The old subscription is removed first, so a changed interval is applied by a fresh
          // request and not on top of the earlier one.
          BluetoothService.getInstance().removeIBeaconUpdate(beaconListener);
          started = BluetoothService.getInstance()
              .requestIBeaconUpdate(beaconListener, AmapContext.getWorkLooper());
          if (checkChange) {
            modeListener.register();
          }
        }
      } else {
        if (!checkChange || started) {
          BluetoothService.getInstance().removeIBeaconUpdate(beaconListener);
          this.interval = Long.MAX_VALUE;
          if (checkChange) {
            modeListener.unregister();
          }
        }

        // Cleared even when nothing was removed, so the next listener always leads to a new
        // request.
        this.started = false;
      }
    }

    public boolean addBeaconListener(AmapIBeaconListener listener,
        AmapLooper looper) {
      return addListener(listener, looper);
    }

    public boolean removeBeaconListener(AmapIBeaconListener listener) {
      return removeListener(listener);
    }

    public ListenerWrapper<AmapIBeaconListener> createListenInstance(AmapIBeaconListener listener,
                                                                     AmapLooper workLooper) {
      return new IBeaconListenerWrapper(listener, workLooper);
    }

    @Override
    public void onListenChanged() {
      updateScan(true);
    }

    @Override
    public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
      return createListenInstance((AmapIBeaconListener) listener, looper);
    }
  }

  /**
   * Watches phone-status action 256 and forces the iBeacon subscription to be renewed on each such
   * change. The registered flag keeps add and remove from running twice.
   */
  private class BluetoothModeListener implements PhoneStatListener {

    private boolean registered;

    private BluetoothModeListener() {
    }

    public void register() {
      if (registered) {
        return;
      }

      AmapContext.getSignalManager().getPhoneStat()
          .addStatusListener(this, AmapContext.getWorkLooper());
      registered = true;
    }

    public void unregister() {
      if (!registered) {
        return;
      }

      AmapContext.getSignalManager().getPhoneStat()
          .removeStatusListener(this);
      registered = false;
    }

    @Override
    public long getAction() {
      return 256L;
    }

    @Override
    public void onChange(long type, JSONObject payload) {
      if (type != 256L) {
        return;
      }
      ALLog.i("bluemgr", "bluetooth mode change");
      // Passing false requests the scan again even though the interval is unchanged, and keeps
      // this listener registered.
      iBeaconDispatcher.updateScan(false);
    }
  }
}
