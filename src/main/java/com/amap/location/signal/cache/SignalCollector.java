/*
 * Converts platform cell and Wi-Fi scan results into SignalRecords, forwards them to the shared
 * SignalCache and exposes the cache's reads. The update, read and clear methods are synchronized
 * on the class, so they run one at a time through it. Cells are keyed by packing an area code and
 * a cell id into one long, and Wi-Fi entries are keyed by their mac value as given.
 */
package com.amap.location.signal.cache;

import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.ArrayList;
import java.util.List;

/**
 * 信号信息收集类
 *
 */
public class SignalCollector {

    /**
     * 基站详细信息
     *
     */
    public static class CellSample implements SignalRecord {

        private long timestamp;
        private int strength;

        private int areaCode;
        private int cellId;

        CellSample(int areaCode, int cellId, int strength, long timestamp) {
            this.areaCode = areaCode;
            this.cellId = cellId;
            this.strength = strength;
            this.timestamp = timestamp;
        }

        /**
         * The key combines area code and cell id, so the same cell id in two areas stays distinct.
         */
        @Override
        public long getKey() {
            return packCellKey(areaCode, cellId);
        }

        @Override
        public int getStrength() {
            return strength;
        }

        @Override
        public long getTime() {
            return timestamp;
        }

    }

    /**
     * Wifi详细信息
     *
     */
    public static class WifiSample implements SignalRecord {

        private long timestamp;
        private int rssi;

        private long macKey;

        WifiSample(long macKey, int rssi, long timestamp) {
            this.macKey = macKey;
            this.rssi = rssi;
            this.timestamp = timestamp;
        }

        @Override
        public long getKey() {
            return macKey;
        }

        @Override
        public int getStrength() {
            return rssi;
        }

        @Override
        public long getTime() {
            return timestamp;
        }
    }


    public synchronized static void updateCells(List<AmapCell> cells) {
        if (cells == null || cells.isEmpty()) {
            return;
        }
        // Cell types other than the five handled are skipped; if none match, an empty list is
        // passed on and the cache ignores it.
        List<SignalRecord> cellRecord = new ArrayList<SignalRecord>(cells.size());
        for (AmapCell cell : cells) {
            if (cell instanceof AmapCellGsm) {
                AmapCellGsm gsm = (AmapCellGsm) cell;
                CellSample sample = new CellSample(gsm.lac, gsm.cid, gsm.signalStrength, gsm.lastUpdateUtcMills);
                cellRecord.add(sample);
            } else if (cell instanceof AmapCellLte) {
                AmapCellLte lte = (AmapCellLte) cell;
                CellSample sample = new CellSample(lte.tac, lte.ci, lte.signalStrength, lte.lastUpdateUtcMills);
                cellRecord.add(sample);
            } else if (cell instanceof AmapCellWcdma) {
                AmapCellWcdma wcdma = (AmapCellWcdma) cell;
                CellSample sample = new CellSample(wcdma.lac, wcdma.cid, wcdma.signalStrength, wcdma.lastUpdateUtcMills);
                cellRecord.add(sample);
            } else if (cell instanceof AmapCellCdma) {
                AmapCellCdma cdma = (AmapCellCdma) cell;
                // For CDMA the network id and the base station id fill the area and cell slots.
                CellSample sample = new CellSample(cdma.nid, cdma.bid, cdma.signalStrength, cdma.lastUpdateUtcMills);
                cellRecord.add(sample);
            } else if (cell instanceof AmapCellNr) {
                AmapCellNr nr = (AmapCellNr) cell;
                // The NR cell identity is cast to int, so only its low 32 bits reach the key.
                CellSample sample = new CellSample(nr.tac, (int) nr.nci, nr.signalStrength, nr.lastUpdateUtcMills);
                cellRecord.add(sample);
            }
        }
        SignalCache.getInstance().updateCellRecords(cellRecord);
    }

    public synchronized static void updateWifis(List<AmapWifi> wifis) {
        if (wifis == null || wifis.isEmpty()) {
            return;
        }
        List<SignalRecord> wifiRecord = new ArrayList<SignalRecord>(wifis.size());
        for (AmapWifi wifi : wifis) {
            WifiSample sample = new WifiSample(wifi.mac, wifi.rssi, wifi.lastUpdateUtcMills);
            wifiRecord.add(sample);
        }
        SignalCache.getInstance().updateWifiRecords(wifiRecord);
    }

    /**
     * Returns the signed age from the cache, or 0 when the key is unknown; cell keys must be built
     * with packCellKey.
     */
    public synchronized static short getCellStrength(long key) {
        return SignalCache.getInstance().getCellStrength(key);
    }

    public synchronized static short getWifiStrength(long key) {
        return SignalCache.getInstance().getWifiStrength(key);
    }

    /**
     * 打包基站信息关键字
     *
     * @param areaCode AreaCode 基站区域
     * @param cellId   CI 基站标识
     * @return 关键字
     */
    public static long packCellKey(int areaCode, int cellId) {
        // The area code fills the high 32 bits and the cell id the low 32, each masked so
        // negatives don't sign-extend; e.g. area 1 with cell 2 gives 0x0000000100000002, and area
        // 1 with cell -1 gives 0x00000001FFFFFFFF.
        return ((long) areaCode & 0xFFFFFFFFL) << 32 | ((long) cellId & 0xFFFFFFFFL);
    }

    /**
     * Empties only the current cell and Wi-Fi maps, so the next update of each seeds fresh entries
     * marked unchanged.
     */
    public synchronized static void clear() {
        SignalCache.getInstance().clear();
    }

}
