/*
 * Answers cell and network queries by forwarding them to the CellService singleton, and fans out
 * the service's cell events to registered listeners. It subscribes itself to the service only
 * while it has at least one listener, tracked by mHasStart. Each service callback becomes a
 * dispatcher message whose subtype picks the listener method in CellListenerWrapper.
 */
package com.amap.location.signal.cell;

import com.amap.location.signal.impl.CellService;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.cell.AmapCellListener;
import com.amap.location.support.signal.cell.ITelephonyManager;

import java.util.List;

public class CellManager extends Dispatcher implements
    AmapCellListener, ITelephonyManager {

  @Override
  public List<AmapCell> getCellList() {
    return CellService.getInstance().getCellList();
  }

  @Override
  public boolean addCellStatusListener(AmapCellListener listener, AmapLooper workLooper) {
    return addListener(listener, workLooper);
  }

  @Override
  public boolean removeCellStatusListener(AmapCellListener listener) {
    return removeListener(listener);
  }

  @Override
  public boolean requestCellUpdate() {
    return CellService.getInstance().requestCellUpdate();
  }

  @Override
  public int getNetworkType() {
    return CellService.getInstance().getNetworkType();
  }

  @Override
  public int getNetworkCoarseType() {
    return CellService.getInstance().getNetworkCoarseType();
  }

  @Override
  public int getNetworkFineType() {
    return CellService.getInstance().getNetworkFineType();
  }

  @Override
  public boolean isBadNetwork() {
    return CellService.getInstance().isBadNetwork();
  }

  @Override
  public String getNetworkOperator() {
    return CellService.getInstance().getNetworkOperator();
  }

  @Override
  public void onCellInfoChanged(List<AmapCell> cells) {
    // Subtype 1; the wrapper skips a null list.
    callback(1, cells);
  }

  public ListenerWrapper<AmapCellListener> createListenInstance(AmapCellListener listener,
                                                                AmapLooper workLooper) {
    return new CellListenerWrapper(listener, workLooper);
  }

  @Override
  public void onListenChanged() {
    // The flag prevents double subscription as listeners come and go; if the add returns false,
    // mHasStart stays false and the next listener change tries again.
    if (getSize() > 0 && !mHasStart) {
      mHasStart = CellService.getInstance().addCellStatusListener(this, AmapContext.getWorkLooper());
    } else if (getSize() == 0 && mHasStart) {
      mHasStart = false;
      CellService.getInstance().removeCellStatusListener(this);
    }
  }

  @Override
  public void onSignalStrengthsChanged(int wcdmaDbm, int cdmaDbm, int lteRsrp) {
    // Packed in this order because CellListenerWrapper reads indices 0, 1 and 2 back into the same
    // parameters.
    callback(2,
        new int[]{wcdmaDbm, cdmaDbm, lteRsrp});
  }

  @Override
  public void onDataConnectionStateChanged() {
    callback(3, null);
  }

  @Override
  public ListenerWrapper newListenInstance(Object listener, AmapLooper looper) {
    return createListenInstance((AmapCellListener) listener, looper);
  }
}
