/*
 * Builds a cell fingerprint snapshot and offers small device-state queries. buildFps stamps the
 * elapsed time and the operator, then filters and normalises the given cells. It picks a main cell
 * and fills in a missing mcc/mnc on it. It then sorts the cells by cell ID and passes them to the
 * age estimator. The input cell objects are changed in place (signal strength, codes, timestamps),
 * so callers share those edits with the returned fps.
 */
package com.amap.location.networklocator.utils;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.fpsage.AgeEstimatorManager;
import com.amap.location.support.util.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FpsHelper {
    public static boolean isAirplaneMode() {
        return AmapContext.getSignalManager().getPhoneStat().isAirplaneModeOn();
    }

    /**
     * Wi-Fi counts as available when it is enabled or when scanning stays possible while it is
     * off.
     */
    public static boolean isWifiAvailable() {
        return AmapContext.getSignalManager().getWifi().isWifiEnabled() ||
                AmapContext.getSignalManager().getWifi().isScanAlwaysAvailable();
    }

    public static boolean isScreenOn() {
        return AmapContext.getSignalManager().getPhoneStat().isScreenOn();
    }

    /**
     * A single comparator is shared by all calls because it holds no state.
     */
    private static CellIdComparator cellComparator = new CellIdComparator();

    public static AmapFps buildFps(List<AmapCell> cells, AmapFps oldFps) {
        AmapFps fps = new AmapFps();
        fps.cellUpdateSystemTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        String carrier = AmapContext.getSignalManager().getTelephony().getNetworkOperator();
        if (!TextUtils.isEmpty(carrier)) {
            fps.networkOperator = carrier;
        }

        if (null != cells) {
            for (AmapCell amapCell : cells) {
                if (amapCell == null) {
                    continue;
                }
                // Valid legacy-API cells are kept as they are. All other cells (new-API or invalid
                // legacy) go through the per-type checks below.
                if (!amapCell.newApi && amapCell.valid()) {
                    // A reading of 99 is replaced by the previous main cell's value, but only when
                    // that cell is also legacy-API and has a reading other than 99.
                    if (amapCell.signalStrength == 99 && oldFps != null) {
                        AmapCell oldCell = oldFps.mainCell;
                        if (oldCell != null && !oldCell.newApi && oldCell.signalStrength != 99) {
                            amapCell.signalStrength = oldCell.signalStrength;
                        }
                    }
                } else {
                    if (amapCell instanceof AmapCellGsm) {
                        AmapCellGsm cellGsm = (AmapCellGsm) amapCell;
                        // An invalid GSM cell is still kept when its bsic is in range.
                        // Out-of-range values are then clamped, e.g. bsic -1 becomes 32767, so the
                        // short cast cannot wrap.
                        if (!cellGsm.valid() && !isValidCode(cellGsm.bsic)) {
                            continue;
                        }
                        int bsic = cellGsm.bsic;
                        if (bsic < 0 || bsic > 32767) {
                            bsic = 32767;
                        }
                        cellGsm.bsic = (short)bsic;
                    } else if (amapCell instanceof AmapCellCdma) {
                        if (!amapCell.valid()) {
                            continue;
                        }
                    } else if (amapCell instanceof AmapCellWcdma) {
                        AmapCellWcdma cellWcdma = (AmapCellWcdma) amapCell;
                        if (!cellWcdma.valid() && !isValidCode(cellWcdma.psc)) {
                            continue;
                        }
                        int psc = cellWcdma.psc;
                        if (psc < 0 || psc > 32767) {
                            psc = 32767;
                        }
                        cellWcdma.psc = (short) psc;
                        // A cell kept only because of its psc gets lastUpdateUtcMills -1, marking
                        // its timestamp as unusable. The LTE branch does the same with pci.
                        if (!cellWcdma.valid()) {
                            cellWcdma.lastUpdateUtcMills = -1;
                        }
                    } else if (amapCell instanceof AmapCellLte) {
                        AmapCellLte cellLte = (AmapCellLte) amapCell;
                        if (!cellLte.valid() && !isValidCode(cellLte.pci)) {
                            continue;
                        }
                        int pci = cellLte.pci;
                        if (pci < 0 || pci > 32767) {
                            pci = 32767;
                        }
                        cellLte.pci = (short) pci;
                        if (!cellLte.valid()) {
                            cellLte.lastUpdateUtcMills = -1;
                        }
                    } else if (amapCell instanceof AmapCellNr) {
                        // NR keeps the same keep-if-valid-or-in-range rule, but its pci is not
                        // clamped or cast.
                        AmapCellNr cellNr = (AmapCellNr) amapCell;
                        if (!cellNr.valid() && !isValidCode(cellNr.pci)) {
                            continue;
                        }
                    } else {
                        // Cells of any other type from the new-API path are dropped.
                        continue;
                    }
                }
                fps.cells.add(amapCell);
            }
        }

        // 选取主基站：旧接口的主基站优先，否则按制式优先级（NR 最高）
        int lastPriority = 0;
        // Only cells flagged main are candidates. A legacy one wins as soon as it is reached, even
        // if new-API cells were chosen earlier. Among new-API cells the highest priority wins and
        // ties keep the earlier cell, e.g. main LTE (3) then main GSM (4) gives GSM.
        for (AmapCell cell : fps.cells) {
            if (!cell.main) {
                continue;
            }

            if (!cell.newApi) {
                fps.mainCell = cell;
                break;
            }

            if (cell instanceof AmapCellCdma) {
                if (lastPriority < 1) {
                    lastPriority = 1;
                    fps.mainCell = cell;
                }
            }

            if (cell instanceof AmapCellWcdma) {
                if (lastPriority < 2) {
                    lastPriority = 2;
                    fps.mainCell = cell;
                }
            }

            if (cell instanceof AmapCellLte) {
                if (lastPriority < 3) {
                    lastPriority = 3;
                    fps.mainCell = cell;
                }
            }

            if (cell instanceof AmapCellGsm) {
                if (lastPriority < 4) {
                    lastPriority = 4;
                    fps.mainCell = cell;
                }
            }

            if (cell instanceof AmapCellNr) {
                if (lastPriority < 5) {
                    lastPriority = 5;
                    fps.mainCell = cell;
                }
            }
        }

        // 主基站缺少 mcc/mnc 时，从新接口中相同的基站补全
        if (fps.mainCell != null && fps.mainCell.getMccInt() == AmapCell.INVALID_MCC_MNC &&
                fps.mainCell.getMncInt() == AmapCell.INVALID_MCC_MNC && !fps.mainCell.newApi &&
                !(fps.mainCell instanceof AmapCellCdma)) {
            // Only the first new-API, non-CDMA cell with the same area and cell ID is used. Its
            // values are copied even if they are also invalid.
            for (AmapCell cell : fps.cells) {
                if (!cell.newApi || cell instanceof AmapCellCdma) continue;

                if (cell.getAreaID() == fps.mainCell.getAreaID() &&
                        cell.getCellID() == fps.mainCell.getCellID()) {
                    fps.mainCell.setMccInt(cell.getMccInt());
                    fps.mainCell.setMncInt(cell.getMncInt());
                    break;
                }
            }
        }

        // Sorting happens after main-cell selection, which only holds a reference, so the choice
        // is unaffected. Collections.sort is stable, so equal cell IDs keep their filtered order.
        Collections.sort(fps.cells, cellComparator);
        AgeEstimatorManager.getInstance().updateCell(fps.cells);
        return fps;
    }

    private static class CellIdComparator implements Comparator {
        @Override
        public int compare(Object obj, Object obj2) {
            return compareCellId((AmapCell) obj, (AmapCell) obj2);
        }

        /**
         * Explicit comparisons are used instead of subtraction, so large or negative IDs cannot
         * overflow the result.
         */
        public int compareCellId(AmapCell cell, AmapCell cell2) {
            if (cell.getCellID() < cell2.getCellID()) {
                return -1;
            }
            if (cell.getCellID() == cell2.getCellID()) {
                return 0;
            }
            return 1;
        }
    }

    /**
     * Returns true when a main cell exists or there are at least two Wi-Fi entries. Otherwise it
     * needs exactly one Wi-Fi entry and a main Wi-Fi with a positive mac that differs from it;
     * e.g. wifis [X] with main Y, where Y>0 and Y≠X, gives true. The wifis list must not be null.
     */
    public static boolean needsFallback(AmapFps fps) {
        if (fps.mainCell != null || fps.wifis.size() >= 2) {
            return true;
        }
        if (fps.mainWifi == null || fps.mainWifi.mac <= 0 || fps.wifis.size() != 1) {
            return false;
        }
        return fps.mainWifi.mac != fps.wifis.get(0).mac;
    }

    /**
     * The range 0 to 32767 is exactly what fits in a short, matching the clamps in buildFps.
     */
    public static boolean isValidCode(int code) {
        return code >= 0 && code <= 32767;
    }
}
