/*
 * Unpacks cell dispatch messages by subtype and calls the matching method of one AmapCellListener:
 * 1 carries a cell list, 2 an int array of signal strengths, and 3 has no payload.
 */
package com.amap.location.signal.cell;

import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.cell.AmapCellListener;

import java.util.List;

public class CellListenerWrapper extends ListenerWrapper<AmapCellListener> {

  public CellListenerWrapper(AmapCellListener listener, AmapLooper looper) {
    super(listener, looper);
  }

  @Override
  public void handleMessage(int subType, int arg1, int arg2, Object obj) {
    switch (subType) {
      case 1:
        if (obj != null) {
          getListener().onCellInfoChanged((List<AmapCell>)obj);
        }
        break;
      case 2:
        if (obj == null) {
          break;
        }
        int[] s = (int[])obj;
        // Arrays shorter than three are ignored. The indices follow
        // CellManager.onSignalStrengthsChanged, which packs WCDMA dBm, CDMA dBm and LTE RSRP in
        // that order.
        if (s.length >= 3) {
          getListener().onSignalStrengthsChanged(s[0], s[1], s[2]);
        }
        break;
      case 3:
        getListener().onDataConnectionStateChanged();
        break;
    }
  }
}
