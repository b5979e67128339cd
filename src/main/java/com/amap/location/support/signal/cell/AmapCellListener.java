/*
 * Callback for cell changes: the new cell list, GSM, CDMA and EVDO signal strengths as three ints,
 * and a bare data-connection-state notice.
 */
package com.amap.location.support.signal.cell;

import com.amap.location.support.bean.cell.AmapCell;

import java.util.List;

public interface AmapCellListener {
    void onCellInfoChanged(List<AmapCell> cells);
    void onSignalStrengthsChanged(int gsm, int cdma, int evdo);
    void onDataConnectionStateChanged();
}
