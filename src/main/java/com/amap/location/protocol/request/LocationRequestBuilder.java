/*
 * Assembles one protobuf LocationDataMessage for a network location request from a signal snapshot
 * (AmapFps) and cached state: the last GPS fix, recent locations, server context bytes, header
 * settings and the newest GNSS fix. buildRequest calls the private builders in a fixed order and
 * attaches each part. Shared static state is read along the way, and NetworkLocatorParam is
 * drained as it is read, so each build consumes the network info gathered since the previous one.
 * Throughout, coordinates become integer microdegrees, ages become whole seconds, and signals
 * outside the signed-byte range are replaced with fixed defaults.
 */
package com.amap.location.protocol.request;

import android.os.SystemClock;

import com.amap.location.protocol.aos.RecentLocCache;
import com.amap.location.protocol.config.ProtocolConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.bean.bluetooth.AmapBluetoothIBeacon;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.protocal.HistoryLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.util.NetTypeUtil;
import com.amap.location.support.util.TextUtils;
import com.amap.location.type.location.Location;
import com.google.protobuf.ByteString;
import com.welbelio.BaseInfo;
import com.welbelio.CdmaCellInfo;
import com.welbelio.CellInfo2;
import com.welbelio.ClientInfo;
import com.welbelio.ContentInfo;
import com.welbelio.LocationDataMessage;
import com.welbelio.TrackPoint;
import com.welbelio.TraceInfo;
import com.welbelio.WifiInfo2;
import com.welbelio.BeaconDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds a LocationDataMessage from an AmapFps snapshot and the cached
 * location state.
 */
public class LocationRequestBuilder {

    /**
     * fps must be non-null, because its fields such as networkOperator are read directly. Lists
     * that come back empty are not attached, so the message then has no entries for that kind of
     * signal. The content part is built once per call, and building it clears NetworkLocatorParam
     * as a side effect.
     */
    public static LocationDataMessage buildRequest(AmapFps fps,
                                                   byte[] natureCells,
                                                   List<HistoryLocation> historyLocations,
                                                   String extra,
                                                   String apsAuth,
                                                   boolean isWifiConnect,
                                                   boolean ignoreWifi,
                                                   boolean needPayload,
                                                   int stateMode) {

        LocationDataMessage.Builder builder = LocationDataMessage.newBuilder();
        builder.setBaseInfo(buildBaseInfo(isWifiConnect, ignoreWifi));

        List<CellInfo2> cells = buildCells(fps);
        if (!cells.isEmpty()) {
            builder.addAllCell(cells);
        }

        List<WifiInfo2> wifis = buildWifis(fps);
        if (!wifis.isEmpty()) {
            builder.addAllWifi(wifis);
        }

        List<BeaconDevice> beacons = buildBluetooths(fps);
        if (!beacons.isEmpty()) {
            builder.addAllBluetooth(beacons);
        }

        builder.setContent(buildLocationHistory(fps, historyLocations, natureCells, needPayload, stateMode));
        builder.setClientInfo(buildAppInfo(extra, apsAuth, fps.networkOperator));
        builder.setTrace(buildGnssLocation());

        // Two clocks are stamped: ltt is monotonic elapsed realtime, which ignores wall-clock
        // changes, and utcTick is wall-clock milliseconds taken after every part has been built.
        long currentMs = System.currentTimeMillis();
        builder.setLtt(SystemClock.elapsedRealtime());
        builder.setUtcTick(currentMs);

        return builder.build();
    }

    /**
     * Fills the header part: network type, response-control flags, credentials from HeaderConfig,
     * and the last GPS fix when one passes isLocationCorrect. If no fix passes, the position
     * fields stay at the builder defaults.
     */
    private static BaseInfo buildBaseInfo(boolean isWifiConnected, boolean ignoreWifi) {
        BaseInfo.Builder builder = BaseInfo.newBuilder();
        builder.setInfType(NetTypeUtil.getCoarseType());
        builder.setGpsMock(0);
        builder.setGpsType(0);

        // Bit value 2 is set unless wifi is ignored, and bit value 1 is set when wifi is
        // connected. For example, ignoreWifi=false with a connection gives 3, and ignoreWifi=true
        // without one gives 0.
        int flags = 0;
        flags |= (ignoreWifi ? 0 : 2);
        flags |= (isWifiConnected ? 1 : 0);
        builder.setRespCtrlCode(flags);
        builder.setNetType(NetTypeUtil.getApsNetType());

        builder.setLicense(nullToEmpty(HeaderConfig.getLicense()));
        builder.setKey(nullToEmpty(HeaderConfig.getAppKey()));
        builder.setSrc(nullToEmpty(ProtocolConfig.apsHost));
        builder.setAdiu(nullToEmpty(HeaderConfig.getAdiu()));

        AmapLocation loc = RecentLocCache.getInstance().getLastGpsLoc();
        if (AmapLocation.isLocationCorrect(loc)) {
            // Degrees are scaled to microdegrees and truncated toward zero, so 116.3971289 becomes
            // 116397128.
            builder.setLon((long) (loc.getLongitude() * 1e6));
            builder.setLat((long) (loc.getLatitude() * 1e6));
            // Accuracy, speed, bearing and altitude are cast to int, which drops their fractions.
            builder.setPrecision((int) loc.getAccuracy());
            builder.setSpeed((int) loc.getSpeed());
            builder.setDirection((int) loc.getBearing());
            builder.setAltitude((int) loc.getAltitude());
        }

        return builder.build();
    }

    /**
     * Integer.MAX_VALUE marks an unknown mcc, mnc or lac, and each of these is sent as 0xffff
     * (65535). A signal outside -128..127 becomes 99. The bsic slot is clamped to 0..65535, while
     * cid, timing advance and arfcn are sent as given. Callers put psc (WCDMA) or pci (LTE/NR)
     * into the bsic slot.
     */
    private static void fillCellInfo(CellInfo2.Builder builder,
                                     int mcc, int mnc, long cid, int lac,
                                     int rssi, int age, int timingAdvance,
                                     int bsic, int arfcn) {
        builder.setMcc(mcc == Integer.MAX_VALUE ? 0xffff : mcc);
        builder.setMnc(mnc == Integer.MAX_VALUE ? 0xffff : mnc);
        builder.setCid(cid);
        builder.setLac(lac == Integer.MAX_VALUE ? 0xffff : lac);
        builder.setSignal(valueOrDefault(rssi, 99));
        builder.setAge(age);
        builder.setTimingAdvance(timingAdvance);
        builder.setBsic(toClampedUint16(bsic));
        builder.setArfcn(arfcn);
    }

    /**
     * Takes a long, so int arguments widen before clamping. For example, -1 gives 0, 70000 gives
     * 65535, and Integer.MAX_VALUE gives 65535.
     */
    private static int toClampedUint16(long value) {
        long clamped = Math.max(0, value);
        clamped = Math.min(0xffff, clamped);
        return (int) clamped;
    }

    /**
     * Maps each current cell to a CellInfo2, keeping list order and duplicates. A null list yields
     * an empty result.
     */
    private static List<CellInfo2> buildCells(AmapFps fps) {
        List<CellInfo2> result = new ArrayList<>();
        if (fps.cells == null) {
            return result;
        }

        long nowMs = System.currentTimeMillis();
        for (AmapCell cell : fps.cells) {
            CellInfo2.Builder builder = CellInfo2.newBuilder();
            // The age is a wall-clock difference truncated to whole seconds, so 12,900 ms gives
            // 12. A timestamp later than now gives a negative age. It is set here so that a cell
            // of an unmatched subclass still carries it, along with flags only.
            int ageSec = (int) ((nowMs - cell.lastUpdateUtcMills) / 1000);
            builder.setAge(ageSec);

            // Radio codes are GSM 1, CDMA 2, LTE 3, WCDMA 4, NR 5, and 0 for any other subclass.
            int radioType = 0;
            if (cell instanceof AmapCellGsm) {
                radioType = 1;
                AmapCellGsm gsm = (AmapCellGsm) cell;
                fillCellInfo(builder, gsm.getMccInt(), gsm.getMncInt(),
                        gsm.cid, gsm.lac, gsm.signalStrength, ageSec,
                        gsm.timingAdvance, gsm.bsic, gsm.arfcn);
            } else if (cell instanceof AmapCellCdma) {
                // CDMA skips fillCellInfo, so mnc, cid and lac stay at their defaults. Its
                // identity travels in the nested CDMA part instead, together with the base-station
                // coordinates reported by the cell.
                radioType = 2;
                AmapCellCdma cdma = (AmapCellCdma) cell;
                builder.setMcc(cdma.getMccInt());
                builder.setSignal(valueOrDefault(cdma.signalStrength, 99));
                builder.setAge(ageSec);
                CdmaCellInfo.Builder cdmaBuilder = CdmaCellInfo.newBuilder();
                cdmaBuilder.setSid(cdma.sid);
                cdmaBuilder.setNid(cdma.nid);
                cdmaBuilder.setBid(cdma.bid);
                cdmaBuilder.setLatitude(cdma.latitude);
                cdmaBuilder.setLongitude(cdma.longitude);
                builder.setCdma(cdmaBuilder.build());
            } else if (cell instanceof AmapCellWcdma) {
                // WCDMA sends a timing advance of 0 and uses uarfcn as the arfcn.
                radioType = 4;
                AmapCellWcdma wcdma = (AmapCellWcdma) cell;
                fillCellInfo(builder, wcdma.getMccInt(), wcdma.getMncInt(),
                        wcdma.cid, wcdma.lac, wcdma.signalStrength, ageSec,
                        0, wcdma.psc, wcdma.uarfcn);
            } else if (cell instanceof AmapCellLte) {
                radioType = 3;
                AmapCellLte lte = (AmapCellLte) cell;
                fillCellInfo(builder, lte.getMccInt(), lte.getMncInt(),
                        lte.ci, lte.tac, lte.signalStrength, ageSec,
                        lte.timingAdvance, lte.pci, lte.earfcn);
            } else if (cell instanceof AmapCellNr) {
                // NR passes Integer.MAX_VALUE as the timing advance, and fillCellInfo forwards it
                // unchanged.
                radioType = 5;
                AmapCellNr nr = (AmapCellNr) cell;
                fillCellInfo(builder, nr.getMccInt(), nr.getMncInt(),
                        nr.nci, nr.tac, nr.signalStrength, ageSec,
                        Integer.MAX_VALUE, nr.pci, nr.nrarfcn);
            }

            byte cellFlags = packCellFlags((byte) radioType,
                    cell.newApi ? 1 : 0,
                    cell.main ? 1 : 0);
            builder.setCellFlags(cellFlags);
            result.add(builder.build());
        }

        return result;
    }

    /**
     * Puts radioType from bit 2 upward, newApi in bit 1 and main in bit 0. For example, LTE (3)
     * with both flags set gives 12|2|1 = 15, and NR (5) with only newApi set gives 22. newApi and
     * main must be 0 or 1, or they spill into the neighbouring bits.
     */
    public static byte packCellFlags(byte radioType, int newApi, int main) {
        byte packed = 0;
        packed = (byte) (packed | (radioType << 2));
        packed = (byte) (packed | (newApi << 1));
        packed = (byte) (packed | main);
        return packed;
    }

    /**
     * Bit 0 is always 1, the first value starts at bit 2 and the second at bit 4. The first value
     * must fit in two bits to stay clear of the second. For example, (1, 4) gives 1|4|64 = 69.
     */
    private static int packTwoFields(int signal, int age) {
        return 1 | (signal << 2) | (age << 4);
    }

    /**
     * Orders strongest RSSI first. Integer.compare avoids the overflow that subtracting the values
     * could cause.
     */
    private static final Comparator<AmapWifi> wifiRssiComparator = new Comparator<AmapWifi>() {
        public int compareRssi(AmapWifi left, AmapWifi right) {
            return Integer.compare(right.rssi, left.rssi);
        }

        @Override
        public int compare(AmapWifi left, AmapWifi right) {
            return compareRssi(left, right);
        }
    };

    /**
     * Orders the newest lastUpdateUtcMills first.
     */
    private static final Comparator<AmapWifi> wifiUpdateTimeComparator = new Comparator<AmapWifi>() {
        public int compareUpdateTime(AmapWifi left, AmapWifi right) {
            return Long.compare(right.lastUpdateUtcMills, left.lastUpdateUtcMills);
        }

        @Override
        public int compare(AmapWifi left, AmapWifi right) {
            return compareUpdateTime(left, right);
        }
    };

    /**
     * The connected access point, when present, is always placed first with its full SSID and a
     * packed metered/standard flag. Up to 25 scanned access points follow, strongest first. An
     * RSSI outside the signed-byte range is sent as -113.
     */
    private static List<WifiInfo2> buildWifis(AmapFps fps) {
        List<WifiInfo2> result = new ArrayList<>();
        long nowMs = System.currentTimeMillis();

        if (fps.mainWifi != null) {
            WifiInfo2.Builder builder = WifiInfo2.newBuilder();
            builder.setMac(fps.mainWifi.mac);
            builder.setRssi(valueOrDefault(fps.mainWifi.rssi, -113));
            builder.setAge((int) ((nowMs - fps.mainWifi.lastUpdateUtcMills) / 1000));
            builder.setFrequency(fps.mainWifi.frequency);
            builder.setSsid(nullToEmpty(fps.mainWifi.ssid));

            // These values are read from the platform signal manager at build time, not from the
            // snapshot.
            boolean isMetered = AmapContext.getSignalManager().getPhoneStat().isActiveNetworkMetered();
            int standard = AmapContext.getSignalManager().getWifi().getWifiStandard();
            builder.setFlags(packTwoFields(isMetered ? 1 : 0, standard));
            result.add(builder.build());
        }

        if (fps.wifis == null || fps.wifis.isEmpty()) {
            return result;
        }

        // The scan list is copied so that sorting does not reorder the caller's list.
        // Collections.sort is stable, so access points with equal RSSI keep their scan order.
        List<AmapWifi> wifiList = new ArrayList<>(fps.wifis);
        Collections.sort(wifiList, wifiRssiComparator);

        // The list is cut to 25 entries, so a scan of 40 sends only the 25 strongest.
        int size = Math.min(25, wifiList.size());
        for (int i = 0; i < size; i++) {
            AmapWifi wifi = wifiList.get(i);
            WifiInfo2.Builder builder = WifiInfo2.newBuilder();
            builder.setMac(wifi.mac);
            builder.setRssi(valueOrDefault(wifi.rssi, -113));
            builder.setAge((int) ((nowMs - wifi.lastUpdateUtcMills) / 1000));
            builder.setFrequency(wifi.frequency);

            // Only the strongest ten access points carry their SSID
            if (i < 10) {
                // With true as the second argument, buildSsid returns the SSID with '*' replaced
                // by '.', or the index as text when the SSID is too long. Entries from index 10 to
                // 24 leave the SSID at its default.
                String ssidValue = buildSsid(wifi.ssid, true, i);
                builder.setSsid(nullToEmpty(ssidValue));
            }
            result.add(builder.build());
        }

        return result;
    }

    /**
     * Orders the strongest Bluetooth RSSI first.
     */
    private static final Comparator<AmapBluetooth> bluetoothRssiComparator = new Comparator<AmapBluetooth>() {
        public int compareRssi(AmapBluetooth left, AmapBluetooth right) {
            return Integer.compare(right.rssi, left.rssi);
        }

        @Override
        public int compare(AmapBluetooth left, AmapBluetooth right) {
            return compareRssi(left, right);
        }
    };

    /**
     * Orders the largest systemTickTime first, which is the most recent sighting.
     */
    private static final Comparator<AmapBluetooth> bluetoothTickComparator = new Comparator<AmapBluetooth>() {
        public int compareTick(AmapBluetooth left, AmapBluetooth right) {
            return Long.compare(right.systemTickTime, left.systemTickTime);
        }

        @Override
        public int compare(AmapBluetooth left, AmapBluetooth right) {
            return compareTick(left, right);
        }
    };

    /**
     * Only the first 50 sorted devices are examined, and non-iBeacon devices are skipped but still
     * count toward those 50. As a result, fewer than 50 beacons can be sent even when more
     * iBeacons were seen.
     */
    private static List<BeaconDevice> buildBluetooths(AmapFps fps) {
        List<BeaconDevice> result = new ArrayList<>();
        if (fps.bluetooths == null || fps.bluetooths.isEmpty()) {
            return result;
        }

        List<AmapBluetooth> beacons = new ArrayList<>(fps.bluetooths);
        // Calling equals on the literal keeps a null mixLocMode from throwing, and null is treated
        // as the non-mix mode.
        boolean isMixLocMode = "mix".equals(ProtocolConfig.mixLocMode);
        if (isMixLocMode) {
            Collections.sort(beacons, bluetoothTickComparator);
        } else {
            Collections.sort(beacons, bluetoothRssiComparator);
        }

        // systemTickTime is subtracted from elapsed realtime. In mix mode the power field
        // therefore carries seconds since the sighting, and otherwise it is 0.
        long nowMs = SystemClock.elapsedRealtime();
        int size = Math.min(50, beacons.size());
        for (int i = 0; i < size; i++) {
            AmapBluetooth bt = beacons.get(i);
            if (!(bt instanceof AmapBluetoothIBeacon)) {
                continue;
            }
            AmapBluetoothIBeacon beacon = (AmapBluetoothIBeacon) bt;

            BeaconDevice.Builder builder = BeaconDevice.newBuilder();
            builder.setMacNum(beacon.mac);

            String uuidStr = beacon.uuid;
            if (uuidStr != null) {
                // The UUID string is sent as its UTF-8 text bytes, not parsed into binary. A null
                // UUID is sent as empty bytes.
                byte[] uuidBytes = uuidStr.getBytes(StandardCharsets.UTF_8);
                builder.setUuid(ByteString.copyFrom(uuidBytes));
            } else {
                builder.setUuid(ByteString.EMPTY);
            }

            builder.setMajor(beacon.major);
            builder.setMinor(beacon.minor);
            // An RSSI outside -128..127 is sent as 127.
            builder.setRssi(valueOrDefault(beacon.rssi, 127));

            int power = 0;
            if (isMixLocMode) {
                power = (int) ((nowMs - beacon.systemTickTime) / 1000);
            }
            builder.setPower(power);

            builder.setName(nullToEmpty(beacon.name));
            builder.setType(beacon.type);
            builder.setConnect(beacon.connected ? 1 : 0);
            builder.setMainDeviceType(beacon.mainDeviceType);
            builder.setSubDeviceType(beacon.subDeviceType);

            result.add(builder.build());
        }

        return result;
    }

    /**
     * Collects context and track history into the content part. Each history block catches its own
     * exceptions, so a failure in one block leaves the others and the rest of the request intact.
     */
    private static ContentInfo buildLocationHistory(AmapFps fps,
                                                    List<HistoryLocation> historyLocations,
                                                    byte[] natureCells,
                                                    boolean needPayload,
                                                    int stateMode) {
        ContentInfo.Builder builder = ContentInfo.newBuilder();

        // The static server context bytes from RequestDataBuilder are copied into the request when
        // they have been set.
        byte[] contextBytes = RequestDataBuilder.contextBytes;
        if (contextBytes != null) {
            ByteString bytes = ByteString.copyFrom(contextBytes);
            builder.setServerContext(bytes);
        }

        // toStringAndClear empties the collected network info, so a second build right after this
        // one sends no client context.
        String netInfo = NetworkLocatorParam.getInstance().toStringAndClear();
        if (!TextUtils.isEmpty(netInfo)) {
            byte[] netInfoBytes = netInfo.getBytes(StandardCharsets.UTF_8);
            ByteString bytes = ByteString.copyFrom(netInfoBytes);
            builder.setClientContext(bytes);
        }

        // The raw cell payload is attached only when it is requested and present.
        if (needPayload && natureCells != null) {
            builder.setUpContent(ByteString.copyFrom(natureCells, 0, natureCells.length));
        }

        if (fps.historyCells != null) {
            try {
                // The history list is built in full before it is added. If building it throws, no
                // history cells are sent at all.
                builder.addAllHistoryCells(buildHistoryCells(fps));
            } catch (Exception ignored) {
            }
        }

        if (historyLocations != null && !historyLocations.isEmpty()) {
            try {
                long nowMs = System.currentTimeMillis();
                // At most 127 history locations are sent. If one of them throws, the entries added
                // before it stay in the message.
                int count = Math.min(127, historyLocations.size());
                for (int i = 0; i < count; i++) {
                    HistoryLocation loc = historyLocations.get(i);
                    TrackPoint.Builder locBuilder = TrackPoint.newBuilder();
                    // The time field is seconds elapsed since each fix, and the three type values
                    // are packed into 16 bits by toClampedUint16Pack.
                    locBuilder.setLon(loc.lon).setLat(loc.lat).setRadius(loc.radius)
                            .setTime((int)((nowMs - loc.time) / 1000L)).setLocType(toClampedUint16Pack(loc.locType, loc.retype, loc.subretype));
                    builder.addHisLocCtx(locBuilder.build());
                }
            } catch (Exception ignored) {
            }
        }

        // Recent locations are chosen by stateMode in the cache and sent in the order the cache
        // returns them, with no count limit applied here.
        List<AmapLocation> recentLocations = RecentLocCache.getInstance().getRecentLocations(stateMode);
        if (recentLocations != null) {
            try {
                long nowMs = System.currentTimeMillis();
                for (Location loc : recentLocations) {
                    TrackPoint.Builder locBuilder = TrackPoint.newBuilder();
                    locBuilder.setLon((int) (loc.getLongitude() * 1e6));
                    locBuilder.setLat((int) (loc.getLatitude() * 1e6));
                    // Accuracy is rounded and clamped to 0..65535, so 12.6 gives 13 and 70000.2
                    // gives 65535.
                    int radius = Math.min(0xffff, Math.max(0, Math.round(loc.getAccuracy())));
                    locBuilder.setRadius(radius);
                    locBuilder.setTime((int) ((nowMs - loc.getLocationUtcTime()) / 1000));
                    builder.addTrackPoints(locBuilder.build());
                }
            } catch (Exception ignored) {
            }
        }

        return builder.build();
    }

    /**
     * Clamps to 0..65535. For example, -3 gives 0 and 80000 gives 65535.
     */
    private static int clampUint16(int value) {
        if (value < 0) value = 0;
        if (value > 0xffff) value = 0xffff;
        return value;
    }

    /**
     * Packs a into bits 13-15 (0..7, otherwise 0), b into bits 6-12 after a shift of +64 (-64..63,
     * otherwise 63), and c into bits 0-5 (0..63, otherwise 0). For example, (2, -1, 5) gives 16384
     * + 63*64 + 5 = 20421. With b=100, the fallback 63 becomes 127 and occupies 8128.
     */
    private static int toClampedUint16Pack(int a, int b, int c) {
        if(a < 0 || a > 7) a = 0;
        if(b < -64 || b > 63) b = 63;
        b += 64;
        if (c < 0 || c > 63) c = 0;
        return ((a << 13) | (b << 6) | c) & 0xffff;
    }

    /**
     * Uses the same per-radio mapping as buildCells, with two differences. The age is measured
     * from lastUpdateSystemMills against the platform's elapsed realtime, not wall-clock time, and
     * no cell flags are set.
     */
    private static List<CellInfo2> buildHistoryCells(AmapFps fps)  {
        List<CellInfo2> result = new ArrayList<>();
        if (fps.historyCells == null || fps.historyCells.isEmpty()) {
            return result;
        }

        long nowTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        for (AmapCell cell : fps.historyCells) {
            CellInfo2.Builder builder = CellInfo2.newBuilder();
            int ageSec = (int) ((nowTime - cell.lastUpdateSystemMills) / 1000);
            builder.setAge(ageSec);

            if (cell instanceof AmapCellGsm) {
                AmapCellGsm gsm = (AmapCellGsm) cell;
                fillCellInfo(builder, gsm.getMccInt(), gsm.getMncInt(),
                        gsm.cid, gsm.lac, gsm.signalStrength, ageSec,
                        gsm.timingAdvance, gsm.bsic, gsm.arfcn);
            } else if (cell instanceof AmapCellCdma) {
                AmapCellCdma cdma = (AmapCellCdma) cell;
                builder.setMcc(cdma.getMccInt());
                builder.setSignal(valueOrDefault(cdma.signalStrength, 99));
                builder.setAge(ageSec);
                CdmaCellInfo.Builder cdmaBuilder = CdmaCellInfo.newBuilder();
                cdmaBuilder.setSid(cdma.sid);
                cdmaBuilder.setNid(cdma.nid);
                cdmaBuilder.setBid(cdma.bid);
                cdmaBuilder.setLatitude(cdma.latitude);
                cdmaBuilder.setLongitude(cdma.longitude);
                builder.setCdma(cdmaBuilder.build());
            } else if (cell instanceof AmapCellWcdma) {
                AmapCellWcdma wcdma = (AmapCellWcdma) cell;
                fillCellInfo(builder, wcdma.getMccInt(), wcdma.getMncInt(),
                        wcdma.cid, wcdma.lac, wcdma.signalStrength, ageSec,
                        0, wcdma.psc, wcdma.uarfcn);
            } else if (cell instanceof AmapCellLte) {
                AmapCellLte lte = (AmapCellLte) cell;
                fillCellInfo(builder, lte.getMccInt(), lte.getMncInt(),
                        lte.ci, lte.tac, lte.signalStrength, ageSec,
                        lte.timingAdvance, lte.pci, lte.earfcn);
            } else if (cell instanceof AmapCellNr) {
                AmapCellNr nr = (AmapCellNr) cell;
                fillCellInfo(builder, nr.getMccInt(), nr.getMncInt(),
                        nr.nci, nr.tac, nr.signalStrength, ageSec,
                        Integer.MAX_VALUE, nr.pci, nr.nrarfcn);
            }

            result.add(builder.build());
        }
        return result;
    }

    private static ClientInfo buildAppInfo(String extra, String apsAuth,
                                           String networkOperator) {
        ClientInfo.Builder builder = ClientInfo.newBuilder();
        builder.setModel(nullToEmpty(HeaderConfig.getDeviceMode()));
        // String concatenation never yields null, so a null version string appears as the text
        // "null" after "android".
        builder.setOs(nullToEmpty("android" + HeaderConfig.getSystemVersionString()));

        String appInfo = "";
        String[] appInfoArr = HeaderConfig.getAppInfo();
        // With info {"A","B","C"}, package p and extra "x", the app name becomes "CA,p*x". If
        // fewer than three entries exist, only "*x" remains. getAppInfo must not return null,
        // because its length is read.
        if (appInfoArr.length >= 3) {
            appInfo = appInfoArr[2] + appInfoArr[0] + ","
                    + HeaderConfig.getPackageName();
        }
        if (!TextUtils.isEmpty(extra)) {
            appInfo += "*" + extra;
        }
        builder.setAppName(nullToEmpty(appInfo));

        builder.setImeiId(nullToEmpty(HeaderConfig.getDiu()));
        builder.setImsi(nullToEmpty(HeaderConfig.getImsi()));

        String deviceMac = HeaderConfig.getDeviceMacString();
        // A null or empty device MAC is replaced by an all-zero placeholder, so the field is never
        // empty.
        if (TextUtils.isEmpty(deviceMac)) {
            deviceMac = "00:00:00:00:00:00";
        }
        builder.setSmac(deviceMac);

        builder.setSdkVer(nullToEmpty(HeaderConfig.getProductVersion()));
        builder.setColVer(nullToEmpty(HeaderConfig.getCollVersion()));
        // The apsAuth argument is sent in the UtdId field.
        builder.setUtdId(nullToEmpty(apsAuth));
        builder.setSn(nullToEmpty(HeaderConfig.getSerialNum()));

        builder.setOaid(nullToEmpty(HeaderConfig.getOaid()));
        builder.setNetworkOperator(nullToEmpty(networkOperator));

        return builder.build();
    }

    /**
     * Sends one GNSS fix only when it is under 20 seconds old by wall clock. Otherwise the
     * TraceInfo has no entries. Each repeated field then holds exactly one value, so all the
     * fields stay aligned by index.
     */
    private static TraceInfo buildGnssLocation() {
        TraceInfo.GpsFixBuilder builder = TraceInfo.newBuilder();

        Location gnssLoc = MessageCenter.getLastLocationGnss();
        if (gnssLoc != null
                && System.currentTimeMillis()
                - gnssLoc.getLocationUtcTime() < 20 * 1000) {
            builder.addLon((int) (gnssLoc.getLongitude() * 1e6));
            builder.addLat((int) (gnssLoc.getLatitude() * 1e6));
            int accuracy = clampUint16(Math.round(gnssLoc.getAccuracy()));
            builder.addPosAcc(accuracy);
            builder.addType(0);
            // Speed and bearing are scaled by 1e6 and truncated, so 2.5 m/s becomes 2,500,000 and
            // a bearing of 359.9 becomes 359,900,000, both within int range.
            builder.addSpeed((int) (gnssLoc.getSpeed() * 1e6));
            builder.addDir((int) (gnssLoc.getBearing() * 1e6));
            builder.addAlt((int) gnssLoc.getAltitude());

            long tickTime = gnssLoc.getLocationTickTime();
            long localTick = gnssLoc.getLocationTickTime();
            if (tickTime <= 0) tickTime = localTick;
            long utcTime = gnssLoc.getLocationUtcTime();
            builder.addSourceTick(tickTime);
            builder.addLocalTick(localTick);
            builder.addUtcTick(utcTime);
            // Only the low 7 bits of the subtype are kept, so 0x85 is sent as 0x05.
            builder.addSubtype(gnssLoc.getSubType() & 0x7F);
            builder.addSpeedAcc(0);
            builder.addDirectionAcc(0);
            builder.addAltAcc(0);
        }

        return builder.build();
    }

    private static String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * Keeps values in the signed-byte range -128..127 and replaces anything else with the default.
     * For example, Integer.MAX_VALUE gives the default and -70 is kept.
     */
    private static int valueOrDefault(int value, int defaultValue) {
        return (value < -128 || value > 127) ? defaultValue : value;
    }

    /**
     * Returns the SSID with '*' replaced by '.', or the index as text when the
     * SSID is not kept or takes 32 or more UTF-8 bytes. An empty SSID gives "".
     */
    private static String buildSsid(String ssid, boolean encodeMd5, int index) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        }
        if (!encodeMd5) {
            return String.valueOf(index);
        }
        ssid = ssid.replace("*", ".");
        try {
            // Replacing '*' with '.' does not change the byte count. Ten three-byte characters (30
            // bytes) are kept as they are, while eleven (33 bytes) fall back to the index.
            if (ssid.getBytes(StandardCharsets.UTF_8).length < 32) {
                return ssid;
            }
            return String.valueOf(index);
        } catch (Exception e) {
            // An encoding failure is logged and falls back to the index, so the request is still
            // built.
            ALLog.w("RequestDataBuilderV59", "SSID encode failed", e);
            return String.valueOf(index);
        }
    }
}
