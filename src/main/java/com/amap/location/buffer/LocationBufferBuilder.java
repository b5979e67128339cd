/*
 * Serializes a location fix together with cached cell and Wi‑Fi scans into one FlatBuffers
 * Fingerprint byte array. build resets the shared builder and then encodes the location, the cell
 * section (current cells plus stale cells with ages) and the Wi‑Fi list. FlatBuffers needs every
 * child object written before the table that points to it. Before encoding, cell ages and Wi‑Fi
 * freshness are overwritten with values from SignalCollector. LTE and NR signal fields are
 * bit-packed into one int when a cloud switch is on; when it is off, only the ASU level is
 * written.
 */
package com.amap.location.buffer;

import com.amap.location.cache.CellWifiCache;
import com.amap.location.collection.flatbuf.table.CdmaCell;
import com.amap.location.collection.flatbuf.table.CellInfo;
import com.amap.location.collection.flatbuf.table.CellRecord;
import com.amap.location.collection.flatbuf.table.Fingerprint;
import com.amap.location.collection.flatbuf.table.GsmCell;
import com.amap.location.collection.flatbuf.table.LocationRecord;
import com.amap.location.collection.flatbuf.table.LteCell;
import com.amap.location.collection.flatbuf.table.NrCell;
import com.amap.location.collection.flatbuf.table.StaleCdmaCell;
import com.amap.location.collection.flatbuf.table.StaleCell;
import com.amap.location.collection.flatbuf.table.StaleGsmCell;
import com.amap.location.collection.flatbuf.table.StaleNrCell;
import com.amap.location.collection.flatbuf.table.WcdmaCell;
import com.amap.location.collection.flatbuf.table.WifiList;
import com.amap.location.collection.flatbuf.table.WifiRecord;
import com.amap.location.signal.cache.SignalCollector;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.log.ALLog;

import java.util.List;

/**
 * #############################################
 * 输出二进制
 * #############################################
 */
public class LocationBufferBuilder extends FlatBuilderBase {

    /**
     * Cached value of the "newapicol" cloud switch, with false passed as its fallback. It is read
     * on the first pack call and kept for the life of the process; null means it has not been read
     * yet.
     */
    private static Boolean newApiEnabled = null;

    public LocationBufferBuilder() {
        // 2048 bytes is only the starting size; FlatBufferBuilder grows its buffer when a build
        // needs more.
        super(2048);
    }

    /**
     * Longitude and latitude are stored as integer micro-degrees, so 116.397428 becomes 116397428.
     * Altitude, accuracy and speed are truncated toward zero. The satellite count comes from an
     * optional attribute that defaults to 0. The UTC time fills both time fields.
     */
    private int encodeLocation(AmapLocation location) {
        long time = location.getLocationUtcTime();

        return LocationRecord.createLocation(builder, location.getLocationUtcTime(), time
                , (int) (location.getLongitude() * 1E6), (int) (location.getLatitude() * 1E6)
                , (int) location.getAltitude(), (int) location.getAccuracy()
                , (int) location.getSpeed(), (short) location.getBearing()
                , (byte) location.getOptAttrInt("satelliteCount", 0));
    }

    /**
     * Returns the CellInfo offset, or -1 as soon as a current cell matches none of the five types;
     * build then leaves the whole cell section out.
     */
    private int encodeCells(CellWifiCache.CacheResult cacheResult) {
        // This must run before the loop because each CellRecord reads inputCell.age.
        fillCellAges(cacheResult.cells);

        int cellSize = cacheResult.cells.size();
        int[] cells = new int[cellSize];
        for (int i = 0; i < cellSize; i++) {
            AmapCell inputCell = cacheResult.cells.get(i);
            // Type codes for current cells are GSM 1, CDMA 2, LTE 3, WCDMA 4 and NR 5; a
            // dataOffset of -1 marks an unmatched type.
            int cellType = 0;
            int dataOffset = -1;
            if (inputCell instanceof AmapCellGsm) {
                cellType = 1;
                AmapCellGsm gsm = (AmapCellGsm) inputCell;
                // Cells not from the new API use the legacy form, which omits MCC/MNC, ARFCN, BSIC
                // and the other newer fields.
                if (!gsm.newApi) {
                    dataOffset = GsmCell.createLegacyGsmCell(builder, gsm.lac, gsm.cid, gsm.signalStrength, gsm.psc);
                } else {
                    dataOffset = GsmCell.createGsmCell(builder, gsm.getMccInt(), gsm.getMncInt(), gsm.lac, gsm.cid,
                            gsm.signalStrength, gsm.arfcn, gsm.bsic, gsm.asuLevel, gsm.psc, gsm.timingAdvance);
                }
            } else if (inputCell instanceof AmapCellLte) {
                cellType = 3;
                AmapCellLte lte = (AmapCellLte) inputCell;
                dataOffset = LteCell.createLteCell(builder, lte.getMccInt(), lte.getMncInt(), lte.tac, lte.ci, lte.pci,
                        lte.signalStrength, lte.earfcn, packCellSignal4(lte.rsrp, lte.rsrq, lte.rssnr, lte.asuLevel), lte.timingAdvance);
            } else if (inputCell instanceof AmapCellCdma) {
                cellType = 2;
                AmapCellCdma cdma = (AmapCellCdma) inputCell;
                if (!cdma.newApi) {
                    dataOffset = CdmaCell.createLegacyCdmaCell(builder, cdma.sid, cdma.nid, cdma.bid, cdma.latitude, cdma.longitude, cdma.signalStrength);
                } else {
                    dataOffset = CdmaCell.createCdmaCell(builder, cdma.sid, cdma.nid, cdma.bid, cdma.latitude, cdma.longitude, cdma.signalStrength, cdma.asuLevel);
                }
            } else if (inputCell instanceof AmapCellWcdma) {
                cellType = 4;
                AmapCellWcdma wcdma = (AmapCellWcdma) inputCell;
                dataOffset = WcdmaCell.createWcdmaCell(builder, wcdma.getMccInt(), wcdma.getMncInt(), wcdma.lac, wcdma.cid, wcdma.psc, wcdma.signalStrength, wcdma.uarfcn, wcdma.asuLevel);
            } else if (inputCell instanceof AmapCellNr) {
                cellType = 5;
                AmapCellNr nr = (AmapCellNr) inputCell;
                dataOffset = NrCell.createNrCell(builder, nr.getMccInt(), nr.getMncInt(), nr.tac, nr.pci, nr.nci, nr.signalStrength,
                        packCellSignal3(nr.signalStrength, nr.ssSinr, nr.asuLevel), nr.nrarfcn);
            }

            if (dataOffset == -1) {
                return -1;
            }

            // The age is narrowed to a short and the two flags to single bytes.
            cells[i] = CellRecord.createCellRecord(builder, (byte) (inputCell.main ? 1 : 0), (byte) (inputCell.newApi ? 1 : 0)
                    , (short) inputCell.age, (byte) cellType, dataOffset);
        }

        // The id string and the cells vector are written here because no object may be created
        // while the CellInfo table is open.
        int idOffset = builder.createString(cacheResult.id);
        int cellVectorOffset = CellInfo.createCellsVector(builder, cells);

        int staleSize = cacheResult.staleCells.size();
        int[] staleOffsets = new int[staleSize];
        for (int i = 0; i < staleSize; i++) {
            AmapCell modelBuilding = cacheResult.staleCells.get(i);
            // A stale cell's age is the number of seconds since its last update.
            long age = (AmapContext.getPlatformStatus().getCurrentTimeMillis() - modelBuilding.lastUpdateUtcMills) / 1000;
            // The age is clamped to 32767 when it is negative or too large, so 40000 seconds is
            // stored as 32767.
            if (age > Short.MAX_VALUE || age < 0) {
                age = Short.MAX_VALUE;
            }
            // Stale type codes differ from the current ones. GSM, LTE (tac, ci) and WCDMA all
            // share the GSM shape with code 1, CDMA uses 2 and NR uses 3. An unmatched type still
            // writes a StaleCell with type 0 and data offset 0.
            int cellType = 0;
            int dataOffset = 0;
            if (modelBuilding instanceof AmapCellGsm) {
                cellType = 1;
                AmapCellGsm gsm = (AmapCellGsm) modelBuilding;
                dataOffset = StaleGsmCell.createStaleGsmCell(builder, (byte) cellType, gsm.lac, gsm.cid, (short) age);
            } else if (modelBuilding instanceof AmapCellLte) {
                cellType = 1;
                AmapCellLte lte = (AmapCellLte) modelBuilding;
                dataOffset = StaleGsmCell.createStaleGsmCell(builder, (byte) cellType, lte.tac, lte.ci, (short) age);
            } else if (modelBuilding instanceof AmapCellCdma) {
                cellType = 2;
                AmapCellCdma cdma = (AmapCellCdma) modelBuilding;
                dataOffset = StaleCdmaCell.createStaleCdmaCell(builder, (byte) cellType, cdma.sid, cdma.nid, cdma.bid, (short) age);
            } else if (modelBuilding instanceof AmapCellWcdma) {
                cellType = 1;
                AmapCellWcdma wcdma = (AmapCellWcdma) modelBuilding;
                dataOffset = StaleGsmCell.createStaleGsmCell(builder, (byte) cellType, wcdma.lac, wcdma.cid, (short) age);
            } else if (modelBuilding instanceof AmapCellNr) {
                cellType = 3;
                AmapCellNr nr = (AmapCellNr) modelBuilding;
                dataOffset = StaleNrCell.createStaleNrCell(builder, (byte) cellType, nr.tac, nr.nci, (short) age);
            }
            staleOffsets[i] = StaleCell.createStaleCell(builder, (byte) cellType, dataOffset);
        }

        int staleVectorOffset = CellInfo.createStaleCellsVector(builder, staleOffsets);

        // This bundles the id, the cache version, the current-cell vector and the stale-cell
        // vector into one table.
        return CellInfo.createCellInfo(builder, idOffset, cacheResult.version, cellVectorOffset, staleVectorOffset);
    }

    /**
     * Returns the WifiList offset, or -1 when the list is empty. Freshness is refreshed before
     * that check.
     */
    private int encodeWifis(long connectedWifi, List<AmapWifi> wifis) {
        fillWifiFreshness(wifis);

        int wifiCount = wifis.size();
        if (wifiCount <= 0) {
            return -1;
        }

        int[] wifisPointers = new int[wifiCount];
        for (int i = 0; i < wifiCount; i++) {
            AmapWifi inputWifi = wifis.get(i);
            // Each SSID string is written before its WifiRecord, since strings cannot be created
            // inside an open table.
            int ssidOffset = builder.createString(inputWifi.ssid);
            // A connectedWifi value of -1 means no connection, so no record is flagged even if a
            // MAC happened to equal -1.
            boolean connected = (inputWifi.mac == connectedWifi && connectedWifi != -1);
            // RSSI and frequency are narrowed to shorts.
            int dataOffset = WifiRecord.createWifiRecord(builder, connected, inputWifi.mac, (short) inputWifi.rssi, ssidOffset, inputWifi.freshness, (short) inputWifi.frequency);
            wifisPointers[i] = dataOffset;
        }

        int wifiVectorOffset = WifiList.createWifisVector(builder, wifisPointers);
        return WifiList.createWifiList(builder, wifiVectorOffset);
    }

    /**
     * Replaces each cell's age with SignalCollector.getCellStrength, keyed by (lac, cid) for GSM
     * and WCDMA, (tac, ci) for LTE, (nid, bid) for CDMA and (tac, nci) for NR. A cell of any other
     * type keeps its age.
     */
    private void fillCellAges(List<AmapCell> cells) {
        if (cells == null || cells.size() == 0) {
            return;
        }

        for (AmapCell cell : cells) {
            if (cell instanceof AmapCellGsm) {
                AmapCellGsm cellGsm = (AmapCellGsm) cell;
                cell.age = SignalCollector.getCellStrength(SignalCollector.packCellKey(cellGsm.lac, cellGsm.cid));
            } else if (cell instanceof AmapCellLte) {
                AmapCellLte lte = (AmapCellLte) cell;
                cell.age = SignalCollector.getCellStrength(SignalCollector.packCellKey(lte.tac, lte.ci));
            } else if (cell instanceof AmapCellWcdma) {
                AmapCellWcdma wcdma = (AmapCellWcdma) cell;
                cell.age = SignalCollector.getCellStrength(SignalCollector.packCellKey(wcdma.lac, wcdma.cid));
            } else if (cell instanceof AmapCellCdma) {
                AmapCellCdma cdma = (AmapCellCdma) cell;
                cell.age = SignalCollector.getCellStrength(SignalCollector.packCellKey(cdma.nid, cdma.bid));
            } else if (cell instanceof AmapCellNr) {
                AmapCellNr nr = (AmapCellNr) cell;
                // nci is cast to int, so only its low 32 bits go into the key.
                cell.age = SignalCollector.getCellStrength(SignalCollector.packCellKey(nr.tac, (int) nr.nci));
            }
        }
    }

    /**
     * Sets freshness from SignalCollector by MAC. It expects a non-null list, and build checks for
     * that before calling.
     */
    private void fillWifiFreshness(List<AmapWifi> wifis) {
        for (AmapWifi wifi : wifis) {
            wifi.freshness = SignalCollector.getWifiStrength(wifi.mac);
        }
    }

    /**
     * Each field is clamped to one step beyond its valid range and then offset so it fits in a
     * byte: rsrp 1..100, rsrq 1..50, rsnr 1..73 and asu 1..102. The fields are packed high to low
     * as rsrp, rsrq, rsnr, asu. For example, rsrp -100, rsrq -10, rsnr 5 and asu 30 give bytes 42,
     * 36, 37, 32, which is 0x2A242520.
     */
    private static int packCellSignal4(int rsrp, int rsrq, int rsnr, int asu) {
        if (newApiEnabled == null) {
            newApiEnabled = AmapCloudManager.getInstance().getCloud("newapicol", false);
        }
        // With the switch off, the raw asu is returned unpacked, so the same field carries a
        // different encoding.
        if (!newApiEnabled) {
            return asu;
        }

        if (rsrp < -140) {
            rsrp = -141;
        } else if (rsrp > -43) {
            rsrp = -42;
        }
        rsrp += 142;
        if (rsrq < -44) {
            rsrq = -45;
        } else if (rsrq > 3) {
            rsrq = 4;
        }
        rsrq += 46;
        if (rsnr < -30) {
            rsnr = -31;
        } else if (rsnr > 40) {
            rsnr = 41;
        }
        rsnr += 32;
        if (asu < 0) {
            asu = -1;
        } else if (asu > 99) {
            asu = 100;
        }
        asu += 2;
        return rsrp << 24 | rsrq << 16 | rsnr << 8 | asu;
    }

    /**
     * Three bytes are packed, high to low: ss+142, ssSinr+25, asu+2. Example: ss -90, ssSinr -12,
     * asu 40 gives bytes 52, 13, 42. The same cached switch applies here.
     */
    private static int packCellSignal3(int ss, int ssSinr, int asu) {
        if (newApiEnabled == null) {
            newApiEnabled = AmapCloudManager.getInstance().getCloud("newapicol", false);
        }
        if (!newApiEnabled) {
            return asu;
        }

        // After clamping and offsetting, ss spans 1..100, ssSinr spans 1..126 (from -24..101 plus
        // 25) and asu spans 1..100.
        if (ss < -140) {
            ss = -141;
        } else if (ss > -43) {
            ss = -42;
        }
        ss += 142;
        if (ssSinr < -23) {
            ssSinr = -24;
        } else if (ssSinr > 100) {
            ssSinr = 101;
        }
        ssSinr += 25;
        if (asu < 0) {
            asu = -1;
        } else if (asu > 97) {
            asu = 98;
        }
        asu += 2;
        return ss << 16 | ssSinr << 8 | asu;
    }

    /**
     * The location is required: if it is null, encoding throws and the result is null. Cells are
     * included only when cacheResult has cells and they all encode; Wi‑Fi is included only when
     * the list is non-empty. Any Throwable is logged and null is returned.
     */
    public byte[] build(AmapLocation location, CellWifiCache.CacheResult cacheResult, long connectedWifi, List<AmapWifi> wifis) {
        super.reset();

        byte[] output = null;
        try {
            int locOffset = encodeLocation(location);

            int cellOffset = -1;
            if (cacheResult != null && cacheResult.cells != null && cacheResult.cells.size() > 0) {
                cellOffset = encodeCells(cacheResult);
            }

            int wifiOffset = -1;
            if (wifis != null && wifis.size() > 0) {
                wifiOffset = encodeWifis(connectedWifi, wifis);
            }

            // The Fingerprint table is opened only after every child object exists, because
            // FlatBuffers forbids creating objects inside an open table.
            Fingerprint.startFingerprint(builder);
            Fingerprint.addLocation(builder, locOffset);
            // Real offsets are positive, so the -1 markers and skipped sections are never added.
            if (cellOffset > 0) {
                Fingerprint.addCell(builder, cellOffset);
            }
            if (wifiOffset > 0) {
                Fingerprint.addWifi(builder, wifiOffset);
            }
            int offset = Fingerprint.endFingerprint(builder);

            builder.finish(offset);
            // sizedByteArray copies the finished bytes out, so the result is not affected by the
            // next reset of the shared buffer.
            output = builder.sizedByteArray();
        } catch (Throwable ex) {
            ALLog.e("fpsbld", ex);
        }

        return output;
    }
}
