/*
 * Picks one serving cell from a fingerprint and turns it into a colon-separated key string. It
 * also wraps MAC encoding through the platform's native ability. getBestCellKey keeps main,
 * new-API cells that are recent enough and pass per-technology range checks, sorts them with the
 * shared comparator and formats the first one. The comparator and its helpers normalizeSignal and
 * getCellTypeCode hold no state, so one comparator instance serves every caller. Both MAC helpers
 * return -1 when the native call throws.
 */
package com.amap.location.cell;

import com.amap.location.offline2.OfflineManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CellKeyBuilder {
    private static CellComparator comparator = new CellComparator();
    /**
     * Returns "" in four cases: a null fingerprint, no cell surviving the filters, or the chosen
     * cell failing the final check. Otherwise it returns "sid:nid:bid" for a CDMA cell or
     * "mcc:mnc:area:cell" for the other types.
     */
    public static String getBestCellKey(AmapFps amapFps) {
        if (amapFps == null) {
            return "";
        }
        AmapCell target = null;
        List<AmapCell> candidates = new ArrayList<>();
        List<AmapCell> cells = amapFps.cells;
        for (AmapCell cell : cells) {
            if (!cell.main || !cell.newApi) {
                continue;
            }
            //过滤掉过旧的基站
            if ((int) ((AmapContext.getPlatformStatus().getCurrentTimeMillis() - cell.lastUpdateUtcMills) / 1000L) >= OfflineManager.getInstance().getMaxRecords()){
                continue;
            }
            //过滤cell中错误的数值
            if (!isCellValid(cell)) {
                continue;
            }
            candidates.add(cell);
        }
        if (candidates.size() > 0) {
            // After sorting, index 0 is the newest cell, with ties going to the stronger signal
            // and then to the higher type code.
            Collections.sort(candidates, comparator);
            target = candidates.get(0);
        }
        String cellKey = "";
        if(target != null) {
            // A CDMA cell reaches this point only after valid() passed in isCellValid, so this
            // repeats that result. Its key is built from sid, nid and bid instead of mcc and mnc.
            if(target instanceof AmapCellCdma && target.valid()) {
                AmapCellCdma cellCdma = (AmapCellCdma)target;
                cellKey = cellCdma.sid + ":" + cellCdma.nid + ":" + cellCdma.bid;
            }else if(isCellValid(target)) {
                cellKey = target.getMccInt() + ":" + target.getMncInt() + ":" + target.getAreaID() + ":" + target.getCellID();
            }
        }
        return cellKey;
    }

    /**
     * Null is invalid. LTE, NR, WCDMA and GSM cells are checked against id ranges, and every other
     * type, CDMA included, falls back to its own valid(). Lower bounds are inclusive and upper
     * bounds exclusive, except NR tac, whose 16777215 is allowed. Example: GSM cid 300 passes
     * (256..65535), but LTE ci 300 fails because it is below 1048576.
     */
    private static boolean isCellValid(AmapCell amapCell) {
        if  (amapCell == null) {
            return false;
        }
        if (amapCell instanceof AmapCellLte) {
            AmapCellLte amapCellLte = (AmapCellLte)amapCell;
            if (amapCellLte.tac < 1 || amapCellLte.tac >= 65535) {
                return false;
            }
            if (amapCellLte.ci < 1048576 || amapCellLte.ci >= 268435456) {
                return false;
            }
        } else if (amapCell instanceof AmapCellNr) {
            AmapCellNr amapCellNr = (AmapCellNr)amapCell;
            if (amapCellNr.tac < 65536 || amapCellNr.tac > 16777215) {
                return false;
            }
            // Long literals are needed because both bounds exceed Integer.MAX_VALUE.
            if (amapCellNr.nci < 2147483648L || amapCellNr.nci >= 68719476736L) {
                return false;
            }
        } else if (amapCell instanceof AmapCellWcdma) {
            AmapCellWcdma amapCellWcdma = (AmapCellWcdma)amapCell;
            if (amapCellWcdma.lac < 1 || amapCellWcdma.lac >= 65535) {
                return false;
            }
            if (amapCellWcdma.cid < 65536 || amapCellWcdma.cid >= 268435456) {
                return false;
            }
        } else if (amapCell instanceof AmapCellGsm) {
            AmapCellGsm amapCellGsm = (AmapCellGsm)amapCell;
            if (amapCellGsm.lac < 1 || amapCellGsm.lac >= 65535) {
                return false;
            }
            if (amapCellGsm.cid < 256 || amapCellGsm.cid >= 65536) {
                return false;
            }
        } else {
            return amapCell.valid();
        }
        return true;
    }

    /**
     * Mapping 99 to -999 makes that reading sort below any real signal instead of above it, so -80
     * beats 99.
     */
    private static int normalizeSignal(int signal) {
        return signal == 99 ? -999 : signal;
    }

    /**
     * Tie-break rank for the comparator, where the higher code sorts first: NR 5, LTE 4, WCDMA 3,
     * GSM 2, CDMA 1, anything else 0.
     */
    private static int getCellTypeCode(AmapCell amapCell) {
        if (amapCell instanceof AmapCellWcdma) {
            return 3;
        } else if (amapCell instanceof AmapCellLte) {
            return 4;
        } else if (amapCell instanceof AmapCellCdma) {
            return 1;
        } else if (amapCell instanceof AmapCellGsm) {
            return 2;
        } else if (amapCell instanceof AmapCellNr) {
            return 5;
        } else {
            return 0;
        }
    }

    // Newest first, then strongest signal, then higher cell type code
    private static class CellComparator implements Comparator<AmapCell> {
        @Override
        public int compare(AmapCell o1, AmapCell o2) {
            return compareCells(o1, o2);
        }

        public int compareCells(AmapCell cell1, AmapCell cell2) {
            // Every step compares cell2 before cell1 so larger values come first. A cell updated
            // at 2000 ms sorts ahead of one updated at 1000 ms.
            int result = Long.compare(cell2.lastUpdateUtcMills, cell1.lastUpdateUtcMills);
            if (result == 0) {
                result = Integer.compare(
                        CellKeyBuilder.normalizeSignal(cell2.signalStrength),
                        CellKeyBuilder.normalizeSignal(cell1.signalStrength));
            }
            if (result == 0) {
                result = Integer.compare(
                        CellKeyBuilder.getCellTypeCode(cell2),
                        CellKeyBuilder.getCellTypeCode(cell1));
            }
            return result;
        }
    }

    /**
     * Returns -1 for a null or empty string or when the native call throws; otherwise it returns
     * whatever encMac gives.
     */
    public static long encodeMac(String macStr){
        long result = -1L;
        if(!TextUtils.isEmpty(macStr)) {
            try {
                result = AmapContext.getNativeAbility().encMac(macStr);
            } catch (Throwable throwable) {
                ALLog.d(throwable);
            }
        }
        return result;
    }

    /**
     * There is no empty check here. longToMac runs outside the try, so only a throw from encMac
     * becomes -1.
     */
    public static long encodeMacFromLong(long mac){
        String macStr = AmapWifi.longToMac(mac);
        long out = -1L;
        try {
            out = AmapContext.getNativeAbility().encMac(macStr);
        } catch (Throwable throwable) {
            ALLog.d(throwable);
        }
        return out;
    }
}
