/*
 * Builds one location request from device header values and a radio snapshot: serving and
 * neighbour cells, Wi-Fi access points, iBeacon devices, recent track points, history cells and
 * history locations. buildRequest is the only entry point and runs three try blocks in order: a
 * failure while setting header fields aborts the build, a failure on the MAC field is only logged,
 * and a failure in the third block skips every later field but keeps those already set. Every fill
 * helper except fillGpsFields catches its own exceptions, caps its list to a fixed size and turns
 * timestamps into ages in whole seconds. The Wi-Fi and Bluetooth helpers sort the snapshot's own
 * lists in place, so the caller's AmapFps is reordered and, in age mode, trimmed. Static state is
 * shared by all calls: four comparators, the externally assigned contextBytes, and a cloud switch
 * cached after its first read.
 */
package com.amap.location.protocol.request;

import android.os.SystemClock;

import com.amap.location.protocol.aos.RecentLocCache;
import com.amap.location.protocol.config.ProtocolConfig;
import com.amap.location.support.AmapContext;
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
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.bean.protocal.HistoryLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.nl.NetworkLocatorParam;
import com.amap.location.support.util.NetTypeUtil;
import com.amap.location.support.util.TextUtils;
import com.autonavi.aps.protocol.aps.request.model.fields.GpsMocking;
import com.autonavi.aps.protocol.aps.request.model.fields.GpsType;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxs;
import com.autonavi.aps.protocol.aps.request.model.fields.InfType;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.Bluetooths;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.HistoryCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NewApiCells;
import com.autonavi.aps.protocol.aps.request.model.fields.context.TrackPoints;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.NbWifis;
import com.autonavi.aps.protocol.aps.response.model.vo.fields.Retype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RequestDataBuilder {
    /**
     * Read on every build: when non-null it is wrapped in a context.b field and attached, when
     * null the request gets an explicit null. Nothing in this class assigns it, so its value comes
     * from outside.
     */
    public static byte[] contextBytes = null;

    /**
     * The four comparators hold no state, so one instance of each is shared by all calls; all of
     * them order descending, newest or strongest first.
     */
    private static WifiRssiComparator wifiRssiComparator = new WifiRssiComparator();

    private static WifiTimeComparator wifiTimeComparator = new WifiTimeComparator();

    private static BluetoothTimeComparator bluetoothTimeComparator = new BluetoothTimeComparator();

    private static BluetoothRssiComparator bluetoothRssiComparator = new BluetoothRssiComparator();

    /**
     * Null means not read yet. The first call to packLteSignal or packNrSignal reads the
     * "newapicol" cloud switch, defaulting to false, and keeps the result for the rest of the
     * class's life, because nothing here resets it.
     */
    private static Boolean newApiCloudEnabled = null;

    /**
     * needWifi and needCells only go into the fields.b flag object, and needBluetooth only decides
     * whether buildingData is attached; fillWifis, fillCells and fillBluetooths run in every case.
     * requestType selects which recent locations become track points.
     */
    public static void buildRequest(com.autonavi.aps.protocol.aps.request.model.a.a req, AmapFps fps, byte[] buildingData, List<HistoryLocation> historyLocs, String des, String slot, String callbackID, boolean needWifi, boolean needCells, boolean needBluetooth, int requestType, int speed) {
        try {
            // Any exception in this block is logged and the method returns at once, leaving req
            // with only the fields set so far.
            com.autonavi.aps.protocol.aps.request.model.fields.b sdkVer = new com.autonavi.aps.protocol.aps.request.model.fields.b();
            sdkVer.a(needWifi);
            sdkVer.b(needCells);
            sdkVer.c(false);
            sdkVer.d(false);
            req.a(sdkVer);
            req.a(ProtocolConfig.apsHost);
            req.b(ProtocolConfig.apsTestHost);
            req.c(ProtocolConfig.apsOverseaHost);
            req.d(null);
            req.e(HeaderConfig.getDeviceMode());
            req.f("android" + HeaderConfig.getSystemVersionString());
            req.g(null);
            String[] appInfo = HeaderConfig.getAppInfo();
            String apsAppName = "";
            // appInfo needs at least three entries, otherwise the name stays empty. For appInfo
            // {"A","B","C"} and package "p" the name is entry 2, entry 0, a comma and the package:
            // "CA,p".
            if (appInfo.length >= 3) {
                apsAppName = appInfo[2] + appInfo[0] + "," + HeaderConfig.getPackageName();
            }
            // des is appended after a "*" even when the name is empty. Continuing the example, des
            // "x" gives "CA,p*x", and with a short appInfo it gives "*x".
            if (!TextUtils.isEmpty(des)) {
                apsAppName = apsAppName + "*" + des;
            }
            req.h(apsAppName);
            req.i(HeaderConfig.getDiu());
            req.j(HeaderConfig.getImsi());
        } catch (Exception e) {
            ALLog.e("RequestDataBuilder", e);
            return;
        }
        // A separate try block, so a failure reading or wrapping the MAC is only logged and the
        // rest of the build still runs.
        try {
            String strDevMac = HeaderConfig.getDeviceMacString();
            // A missing or empty MAC is replaced by a fixed all-zero address, so the field is set
            // on every build that gets this far.
            if (TextUtils.isEmpty(strDevMac)) {
                strDevMac = "00:00:00:00:00:00";
            }
            com.autonavi.aps.protocol.aps.request.model.fields.wifi.a aUserMac = new com.autonavi.aps.protocol.aps.request.model.fields.wifi.a();
            aUserMac.a(strDevMac);
            req.a(aUserMac);
        } catch (Exception e2) {
            ALLog.e("RequestDataBuilder", e2);
        }
        // One try block covers all remaining steps, so order matters: an exception here skips
        // everything after it. fillGpsFields has no try of its own, and fillBluetooths checks its
        // list sizes before its try, so a failure there loses the fills, context, building data,
        // history cells, serial number, history locations and OAID that follow.
        try {
            req.l(HeaderConfig.getProductVersion());
            req.m(HeaderConfig.getCollVersion());
            req.n(slot);
            req.k(HeaderConfig.getAdiu());
            req.r(NetTypeUtil.getApsNetType());
            // The coarse network type is narrowed to a byte before InfType.fromByte maps it.
            req.a(InfType.fromByte((byte) NetTypeUtil.getCoarseType()));
            fillGpsFields(req);
            fillCells(req, fps);
            fillWifis(req, fps);
            fillBluetooths(req, fps);
            fillTrackPoints(req, RecentLocCache.getInstance().getRecentLocations(requestType));
            req.s(null);
            // The context.b object is always created but attached only when contextBytes is
            // non-null.
            com.autonavi.aps.protocol.aps.request.model.fields.context.b contextValue = new com.autonavi.aps.protocol.aps.request.model.fields.context.b();
            if (contextBytes != null) {
                contextValue.a(contextBytes);
                req.a(contextValue);
            } else {
                req.a((com.autonavi.aps.protocol.aps.request.model.fields.context.b) null);
            }
            com.autonavi.aps.protocol.aps.request.model.fields.context.c netLocField = new com.autonavi.aps.protocol.aps.request.model.fields.context.c();
            // The parameter string is fetched once per build; when non-empty it is sent as bytes
            // in the platform default charset, otherwise the field is set to null.
            String netLocParam = NetworkLocatorParam.getInstance().toStringAndClear();
            if (!TextUtils.isEmpty(netLocParam)) {
                netLocField.a(netLocParam.getBytes());
                req.a(netLocField);
            } else {
                req.a((com.autonavi.aps.protocol.aps.request.model.fields.context.c) null);
            }
            // buildingData is attached only when needBluetooth is true; otherwise the field is set
            // to null.
            if (needBluetooth) {
                req.a(buildingData);
            } else {
                req.a((byte[]) null);
            }
            fillHistoryCells(req, fps);
            req.o(HeaderConfig.getSerialNum());
            fillHistoryLocations(req, historyLocs);
            req.p(HeaderConfig.getOaid());
        } catch (Exception e3) {
            ALLog.e("RequestDataBuilder", e3);
        }
    }

    /**
     * GpsType.None is set on every call, before the fix is checked. The other GPS fields are set
     * only when the last cached GPS fix passes isLocationCorrect, so a request without a valid fix
     * carries only that type.
     */
    private static void fillGpsFields(com.autonavi.aps.protocol.aps.request.model.a.a req) {
        req.a(GpsType.None);
        AmapLocation gpsLoc = RecentLocCache.getInstance().getLastGpsLoc();
        if (AmapLocation.isLocationCorrect(gpsLoc)) {
            req.a(GpsMocking.fromByte((byte) gpsLoc.getDiagnosisType()));
            // Longitude and latitude are rounded to five decimals: 116.3974289 becomes
            // 11639742.89, rounds to 11639743 and is divided back to 116.39743.
            req.a(((double) Math.round(gpsLoc.getLongitude() * 100000.0d)) / 100000.0d);
            req.b(((double) Math.round(gpsLoc.getLatitude() * 100000.0d)) / 100000.0d);
            // Accuracy, speed, bearing and altitude are rounded to whole units and narrowed to
            // short; altitude goes through int first because rounding a double yields a long.
            req.a((short) Math.round(gpsLoc.getAccuracy()));
            req.b((short) Math.round(gpsLoc.getSpeed()));
            req.c((short) Math.round(gpsLoc.getBearing()));
            req.d((short) ((int) Math.round(gpsLoc.getAltitude())));
        }
    }

    /**
     * Runs only when the Bluetooth scan time is positive and the list is non-empty. The list is
     * sorted in place in fps: newest first in "mix" mode, strongest first otherwise.
     */
    private static void fillBluetooths(com.autonavi.aps.protocol.aps.request.model.a.a req, AmapFps fps) {
        if (fps.bluetoothUpdateSystemTime > 0 && fps.bluetooths.size() > 0) {
            try {
                List<AmapBluetooth> blues = fps.bluetooths;
                if (ProtocolConfig.mixLocMode.equals("mix")) {
                    Collections.sort(blues, bluetoothTimeComparator);
                } else {
                    Collections.sort(blues, bluetoothRssiComparator);
                }
                // Only the first 50 sorted devices are examined. Devices that are not
                // AmapBluetoothIBeacon are skipped but still use up a slot, so fewer than 50 may
                // be sent, and an empty Bluetooths list is attached when none of them is a beacon.
                int sendCount = Math.min(50, blues.size());
                if (sendCount > 0) {
                    long timeNow = SystemClock.elapsedRealtime();
                    Bluetooths sendBlues = new Bluetooths();
                    for (int i = 0; i < sendCount; i++) {
                        AmapBluetooth bluetooth = blues.get(i);
                        if (bluetooth instanceof AmapBluetoothIBeacon) {
                            AmapBluetoothIBeacon iBeacon = (AmapBluetoothIBeacon) bluetooth;
                            Bluetooths.a item = new Bluetooths.a();
                            item.a(iBeacon.uuid);
                            item.a(iBeacon.major);
                            item.b(iBeacon.minor);
                            // RSSI outside the byte range is replaced by 127, not clamped to the
                            // nearest edge.
                            item.a(toClampedByte(iBeacon.rssi, 127));
                            if (ProtocolConfig.mixLocMode.equals("mix")) {
                                // The age is elapsedRealtime minus systemTickTime, so
                                // systemTickTime must be on the elapsed-realtime clock. Outside
                                // "mix" mode the age is always 0.
                                item.c((int) ((timeNow - iBeacon.systemTickTime) / 1000));
                            } else {
                                item.c(0);
                            }
                            item.b(iBeacon.name);
                            item.d(iBeacon.type);
                            item.e(iBeacon.connected ? 1 : 0);
                            item.f(iBeacon.mainDeviceType);
                            item.g(iBeacon.subDeviceType);
                            // A failure converting the MAC is logged at debug level and only
                            // leaves the MAC unset for this beacon; the beacon is still added.
                            try {
                                item.a(new com.autonavi.aps.protocol.aps.request.model.fields.wifi.a(AmapWifi.longToMac(iBeacon.mac)));
                            } catch (Exception e) {
                                ALLog.d(e);
                            }
                            sendBlues.add(item);
                        }
                    }
                    req.a(sendBlues);
                }
            } catch (Exception e2) {
                ALLog.e("RequestDataBuilder", e2);
            }
        }
    }

    /**
     * "age" mode sorts newest first and allows 50 networks; any other mode sorts strongest first
     * and allows 25. All ages come from one clock snapshot taken here, so they are consistent with
     * each other.
     */
    private static void fillWifis(com.autonavi.aps.protocol.aps.request.model.a.a req, AmapFps fps) {
        try {
            boolean sortByTime = ProtocolConfig.rssiLocMode.equals("age");
            int wifiCount = sortByTime ? 50 : 25;
            long timeSnapshot = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            long macLong = 0;
            if (fps.mainWifi != null) {
                macLong = fps.mainWifi.mac;
            }
            // The connected network is sent only when mainWifi exists and its MAC is non-zero. Its
            // age is in whole seconds from the UTC timestamp, and RSSI outside the byte range
            // becomes -113.
            if (macLong != 0) {
                com.autonavi.aps.protocol.aps.request.model.fields.wifi.b connecteWifi = new com.autonavi.aps.protocol.aps.request.model.fields.wifi.b();
                com.autonavi.aps.protocol.aps.request.model.fields.wifi.a aMac = new com.autonavi.aps.protocol.aps.request.model.fields.wifi.a();
                aMac.a(AmapWifi.longToMac(macLong));
                connecteWifi.a(aMac);
                connecteWifi.a(toClampedByte(fps.mainWifi.rssi, -113));
                connecteWifi.a(fps.mainWifi.ssid);
                connecteWifi.a((int) ((timeSnapshot - fps.mainWifi.lastUpdateUtcMills) / 1000));
                connecteWifi.a(AmapContext.getSignalManager().getPhoneStat().isActiveNetworkMetered());
                int wifiStandard = AmapContext.getSignalManager().getWifi().getWifiStandard();
                connecteWifi.a((short) wifiStandard);
                req.a(connecteWifi);
            }
            if (fps.wifis.size() > 0) {
                List<AmapWifi> wifis = fps.wifis;
                // fps.wifis is sorted in place, so the caller sees the new order after this call.
                if (sortByTime) {
                    Collections.sort(wifis, wifiTimeComparator);
                    // After the newest-first sort, element 0 is the youngest entry, so this is the
                    // smallest age in the list.
                    int minAgeSecond = (int) ((timeSnapshot - wifis.get(0).lastUpdateUtcMills) / 1000);
                    // Trimming runs only when the list exceeds the cap; a shorter list is sent in
                    // its newest-first order.
                    if (wifis.size() > wifiCount) {
                        // Group wifis by age in seconds, youngest group first
                        TreeMap<Integer, List<AmapWifi>> ageWifis = new TreeMap<>(new Comparator() {
                            public int compareIntegers(Integer object1, Integer object2) {
                                return Integer.compare(object1, object2);
                            }

                            @Override
                            public int compare(Object obj, Object obj2) {
                                return compareIntegers((Integer) obj, (Integer) obj2);
                            }
                        });
                        for (AmapWifi amapWifi : wifis) {
                            int agesecond = (int) ((timeSnapshot - amapWifi.lastUpdateUtcMills) / 1000);
                            // Only networks within maxRetryCount seconds of the youngest are kept.
                            // With a minimum age of 2 and maxRetryCount 3, ages 2 to 5 are kept
                            // and 6 is dropped. Networks with the same whole-second age share one
                            // bucket.
                            if (agesecond - minAgeSecond <= ProtocolConfig.maxRetryCount) {
                                List<AmapWifi> wifiList = ageWifis.get(agesecond);
                                if (wifiList == null) {
                                    wifiList = new ArrayList<>();
                                }
                                wifiList.add(amapWifi);
                                ageWifis.put(agesecond, wifiList);
                            }
                        }
                        List<AmapWifi> tempWifis = new ArrayList<>();
                        // Whole buckets are taken in age order while they fit. The first bucket
                        // that does not fit is sorted by RSSI and sampled to fill the remaining
                        // slots, and the loop stops. With a cap of 50 and buckets of 30 and 40,
                        // all 30 are taken, then 20 of the 40 at indexes 0, 2, 4 up to 38.
                        for (Map.Entry<Integer, List<AmapWifi>> entry : ageWifis.entrySet()) {
                            List<AmapWifi> rssiWifis = entry.getValue();
                            if (rssiWifis.size() <= wifiCount - tempWifis.size()) {
                                tempWifis.addAll(entry.getValue());
                            } else {
                                Collections.sort(rssiWifis, wifiRssiComparator);
                                List<AmapWifi> evenlyWifis = sampleEvenly(rssiWifis, wifiCount - tempWifis.size());
                                // The remaining room can be zero when earlier buckets filled the
                                // cap exactly; sampleEvenly then returns an empty list.
                                if (evenlyWifis.size() > 0) {
                                    tempWifis.addAll(evenlyWifis);
                                }
                                break;
                            }
                        }
                        // The caller's list is replaced by the selection, which can be shorter
                        // than the cap when the age window dropped many entries.
                        wifis.clear();
                        wifis.addAll(tempWifis);
                    }
                } else {
                    Collections.sort(wifis, wifiRssiComparator);
                }
                int sendCount = Math.min(wifiCount, wifis.size());
                if (sendCount > 0) {
                    NbWifis nbWifis = new NbWifis();
                    for (int i = 0; i < sendCount; i++) {
                        AmapWifi sendWifi = wifis.get(i);
                        // Null entries are skipped but still use up one of the sendCount slots.
                        if (sendWifi != null) {
                            NbWifis.a one = new NbWifis.a();
                            one.a(new com.autonavi.aps.protocol.aps.request.model.fields.wifi.a(AmapWifi.longToMac(sendWifi.mac)));
                            one.a((int) ((timeSnapshot - sendWifi.lastUpdateUtcMills) / 1000));
                            one.a((short) sendWifi.frequency);
                            one.a(toClampedByte(sendWifi.rssi, -113));
                            // In RSSI mode every network carries an SSID; in age mode only the
                            // first 10 do.
                            if (!sortByTime || i < 10) {
                                one.a(sanitizeSsid(sendWifi.ssid, true, i));
                            }
                            nbWifis.add(one);
                        }
                    }
                    // This age uses the elapsed-realtime clock against wifiUpdateSystemTime, while
                    // the per-network ages above use UTC timestamps.
                    nbWifis.setMacsAge((int) ((AmapContext.getPlatformStatus().getElapsedRealtime() - fps.wifiUpdateSystemTime) / 1000));
                    req.a(nbWifis);
                }
            }
        } catch (Exception e) {
            ALLog.e("RequestDataBuilder", e);
        }
    }

    // Picks sampleSize entries spread evenly across the list
    private static List<AmapWifi> sampleEvenly(List<AmapWifi> sortedWifis, int sampleSize) {
        ArrayList<AmapWifi> result = new ArrayList<>();
        try {
            int wifiCount = sortedWifis.size();
            // When the list already fits, the same list object is returned, not a copy.
            if (wifiCount <= sampleSize) {
                return sortedWifis;
            }
            // Here step is greater than 1 and each index is floor(i * step), so indexes rise
            // strictly and stay below the size. For 7 entries and 3 samples the step is 2.333 and
            // indexes 0, 2 and 4 are picked. A sampleSize of 0 gives an infinite step, the loop
            // does not run, and the result is empty.
            double step = ((double) wifiCount) * 1.0d / ((double) sampleSize);
            for (int i = 0; i < sampleSize; i++) {
                int index = (int) (((double) i) * step);
                if (index >= wifiCount) {
                    break;
                }
                result.add(sortedWifis.get(index));
            }
        } catch (Exception e) {
            ALLog.e("RequestDataBuilder", e);
        }
        return result;
    }

    /**
     * The first 127 cells are taken in list order, with no sorting. A negative lastUpdateUtcMills
     * gives an age of 0; otherwise the age is whole seconds against one clock snapshot.
     */
    private static void fillCells(com.autonavi.aps.protocol.aps.request.model.a.a req, AmapFps fps) {
        try {
            long timeSnapshot = AmapContext.getPlatformStatus().getCurrentTimeMillis();
            if (!TextUtils.isEmpty(fps.networkOperator)) {
                req.q(fps.networkOperator);
            }
            int sendCount = Math.min(127, fps.cells.size());
            if (sendCount > 0) {
                NewApiCells newApiCells = new NewApiCells();
                for (int i = 0; i < sendCount; i++) {
                    AmapCell cell = fps.cells.get(i);
                    int ageSecond = 0;
                    if (cell.lastUpdateUtcMills >= 0) {
                        ageSecond = (int) ((timeSnapshot - cell.lastUpdateUtcMills) / 1000);
                    }
                    if (cell instanceof AmapCellGsm) {
                        AmapCellGsm cellGsm = (AmapCellGsm) cell;
                        // GSM and CDMA cells use their newApi flag to choose between a NewApiCells
                        // entry and a legacy field set directly on req, once per legacy cell.
                        if (cellGsm.newApi) {
                            NewApiCells.c newCellgsm = new NewApiCells.c();
                            newCellgsm.a(cellGsm.main);
                            newCellgsm.e(ageSecond);
                            newCellgsm.d(cellGsm.cid);
                            newCellgsm.c(cellGsm.lac);
                            newCellgsm.a(cellGsm.getMccInt());
                            newCellgsm.b(cellGsm.getMncInt());
                            // Signal strength outside the byte range becomes 99 for every cell
                            // type.
                            newCellgsm.a(toClampedByte(cellGsm.signalStrength, 99));
                            newCellgsm.f(cellGsm.bsic);
                            newCellgsm.g(cellGsm.arfcn);
                            newCellgsm.h(cellGsm.timingAdvance);
                            newApiCells.add(newCellgsm);
                        } else {
                            com.autonavi.aps.protocol.aps.request.model.fields.cell.b oldCellgsm = new com.autonavi.aps.protocol.aps.request.model.fields.cell.b();
                            oldCellgsm.a(cellGsm.getMccInt());
                            oldCellgsm.b(cellGsm.getMncInt());
                            oldCellgsm.c(cellGsm.lac);
                            oldCellgsm.d(cellGsm.cid);
                            oldCellgsm.a(toClampedByte(cellGsm.signalStrength, 99));
                            oldCellgsm.e(ageSecond);
                            req.a(oldCellgsm);
                        }
                    } else if (cell instanceof AmapCellCdma) {
                        AmapCellCdma cellCdma = (AmapCellCdma) cell;
                        if (cellCdma.newApi) {
                            NewApiCells.b newCellCdma = new NewApiCells.b();
                            newCellCdma.a(cellCdma.main);
                            newCellCdma.a(cellCdma.getMccInt());
                            newCellCdma.b(cellCdma.sid);
                            newCellCdma.c(cellCdma.nid);
                            newCellCdma.d(cellCdma.bid);
                            newCellCdma.g(ageSecond);
                            newCellCdma.a(toClampedByte(cellCdma.signalStrength, 99));
                            newCellCdma.f(cellCdma.latitude);
                            newCellCdma.e(cellCdma.longitude);
                            newApiCells.add(newCellCdma);
                        } else {
                            com.autonavi.aps.protocol.aps.request.model.fields.cell.a oldCellCdma = new com.autonavi.aps.protocol.aps.request.model.fields.cell.a();
                            oldCellCdma.d(cellCdma.bid);
                            oldCellCdma.f(cellCdma.latitude);
                            oldCellCdma.e(cellCdma.longitude);
                            oldCellCdma.a(cellCdma.getMccInt());
                            oldCellCdma.c(cellCdma.nid);
                            oldCellCdma.b(cellCdma.sid);
                            oldCellCdma.a(toClampedByte(cellCdma.signalStrength, 99));
                            oldCellCdma.g(ageSecond);
                            req.a(oldCellCdma);
                        }
                    } else if (cell instanceof AmapCellWcdma) {
                        AmapCellWcdma cellWcdma = (AmapCellWcdma) cell;
                        NewApiCells.f newCellWcdma = new NewApiCells.f();
                        newCellWcdma.a(cellWcdma.main);
                        newCellWcdma.a(cellWcdma.getMccInt());
                        newCellWcdma.b(cellWcdma.getMncInt());
                        newCellWcdma.c(cellWcdma.lac);
                        newCellWcdma.d(cellWcdma.cid);
                        newCellWcdma.e(ageSecond);
                        newCellWcdma.a(toClampedByte(cellWcdma.signalStrength, 99));
                        newCellWcdma.f(cellWcdma.psc);
                        newCellWcdma.g(cellWcdma.uarfcn);
                        newApiCells.add(newCellWcdma);
                    } else if (cell instanceof AmapCellLte) {
                        AmapCellLte cellLte = (AmapCellLte) cell;
                        NewApiCells.d newCellLte = new NewApiCells.d();
                        newCellLte.a(cellLte.main);
                        newCellLte.a(cellLte.getMccInt());
                        newCellLte.b(cellLte.getMncInt());
                        newCellLte.c(cellLte.tac);
                        newCellLte.d(cellLte.ci);
                        newCellLte.e(ageSecond);
                        newCellLte.a(toClampedByte(cellLte.signalStrength, 99));
                        newCellLte.f(cellLte.pci);
                        newCellLte.g(cellLte.earfcn);
                        // The extra LTE value is the packed signal word, or the raw timing advance
                        // when the cloud switch is off.
                        newCellLte.h(packLteSignal(cellLte.rsrp, cellLte.rsrq, cellLte.rssnr, cellLte.asuLevel, cellLte.timingAdvance));
                        newApiCells.add(newCellLte);
                    } else if (cell instanceof AmapCellNr) {
                        AmapCellNr cellNr = (AmapCellNr) cell;
                        NewApiCells.e newCellNr = new NewApiCells.e();
                        newCellNr.a(cellNr.main);
                        newCellNr.a(cellNr.getMccInt());
                        newCellNr.b(cellNr.getMncInt());
                        newCellNr.d(ageSecond);
                        newCellNr.c(cellNr.tac);
                        newCellNr.a(cellNr.nci);
                        newCellNr.a(toClampedByte(cellNr.signalStrength, 99));
                        newCellNr.e(cellNr.pci);
                        newCellNr.f(cellNr.nrarfcn);
                        // NR passes its signalStrength as the RSRP input and Integer.MAX_VALUE as
                        // the value returned when the cloud switch is off.
                        newCellNr.g(packNrSignal(cellNr.signalStrength, cellNr.ssSinr, cellNr.asuLevel, Integer.MAX_VALUE));
                        newApiCells.add(newCellNr);
                    }
                }
                // Attached even when it stays empty, for example when every cell took the legacy
                // path.
                req.a(newApiCells);
            }
        } catch (Exception e) {
            ALLog.e("RequestDataBuilder", e);
        }
    }

    // Packs the clamped signal values into one int, one byte each; returns TA when the cloud switch is off
    private static int packLteSignal(int rsrp, int rsrq, int rssnr, int asu, int TA) {
        if (newApiCloudEnabled == null) {
            newApiCloudEnabled = AmapCloudManager.getInstance().getCloud("newapicol", false);
        }
        if (!newApiCloudEnabled.booleanValue()) {
            return TA;
        }
        // Each value is clamped to one step beyond its range and then offset to a positive byte:
        // rsrp -141..-42 becomes 1..100, rsrq -45..4 becomes 1..50, rssnr -31..41 becomes 1..73,
        // and asu -1..100 becomes 1..102.
        if (rsrp < -140) {
            rsrp = -141;
        } else if (rsrp > -43) {
            rsrp = -42;
        }
        int rsrp2 = 142 + rsrp;
        if (rsrq < -44) {
            rsrq = -45;
        } else if (rsrq > 3) {
            rsrq = 4;
        }
        int rsrq2 = 46 + rsrq;
        if (rssnr < -30) {
            rssnr = -31;
        } else if (rssnr > 40) {
            rssnr = 41;
        }
        int rssnr2 = 32 + rssnr;
        if (asu < 0) {
            asu = -1;
        } else if (asu > 99) {
            asu = 100;
        }
        // rsrp goes in the top byte, rsrq in the next byte, rssnr in the next and asu in the low
        // byte. For -100, -10, 10 and 40 the bytes are 42, 36, 42 and 42, giving 0x2A242A2A. The
        // top byte is at most 100, so the result is never negative.
        return (rsrp2 << 24) | (rssnr2 << 8) | (rsrq2 << 16) | (asu + 2);
    }

    // Packs the clamped signal values into one int, one byte each; returns TA when the cloud switch is off
    private static int packNrSignal(int ssRsrp, int ssSinr, int asu, int TA) {
        if (newApiCloudEnabled == null) {
            newApiCloudEnabled = AmapCloudManager.getInstance().getCloud("newapicol", false);
        }
        if (!newApiCloudEnabled.booleanValue()) {
            return TA;
        }
        // ssRsrp -141..-42 becomes 1..100, ssSinr -24..101 becomes 1..126, and asu -1..98 becomes
        // 1..100. Only the lower three bytes are used: for -90, 20 and 50 the result is 0x342D34.
        if (ssRsrp < -140) {
            ssRsrp = -141;
        } else if (ssRsrp > -43) {
            ssRsrp = -42;
        }
        int ssRsrp2 = 142 + ssRsrp;
        if (ssSinr < -23) {
            ssSinr = -24;
        } else if (ssSinr > 100) {
            ssSinr = 101;
        }
        int ssSinr2 = 25 + ssSinr;
        if (asu < 0) {
            asu = -1;
        } else if (asu > 97) {
            asu = 98;
        }
        return (ssRsrp2 << 16) | (ssSinr2 << 8) | (asu + 2);
    }

    /**
     * Up to 127 history cells in list order. Ages here use the elapsed-realtime clock against
     * lastUpdateSystemMills, unlike fillCells, which uses UTC timestamps. Each entry is passed
     * false before its identifiers, and cells of other subclasses are skipped.
     */
    private static void fillHistoryCells(com.autonavi.aps.protocol.aps.request.model.a.a req, AmapFps fps) {
        try {
            List<AmapCell> historyCells = fps.historyCells;
            int sendCount = Math.min(127, historyCells.size());
            if (sendCount > 0) {
                HistoryCells cells = new HistoryCells();
                for (int i = 0; i < sendCount; i++) {
                    AmapCell cell = historyCells.get(i);
                    int ageSecond = (int) ((AmapContext.getPlatformStatus().getElapsedRealtime() - cell.lastUpdateSystemMills) / 1000);
                    if (cell instanceof AmapCellGsm) {
                        AmapCellGsm cellGsm = (AmapCellGsm) cell;
                        HistoryCells.b newest = new HistoryCells.b();
                        newest.a(false);
                        newest.a(cellGsm.lac);
                        newest.b(cellGsm.cid);
                        newest.c(ageSecond);
                        cells.add(newest);
                    } else if (cell instanceof AmapCellCdma) {
                        AmapCellCdma cellCdma = (AmapCellCdma) cell;
                        HistoryCells.a newest2 = new HistoryCells.a();
                        newest2.a(false);
                        newest2.a(cellCdma.sid);
                        newest2.b(cellCdma.nid);
                        newest2.c(cellCdma.bid);
                        newest2.d(ageSecond);
                        cells.add(newest2);
                    } else if (cell instanceof AmapCellWcdma) {
                        AmapCellWcdma cellWcdma = (AmapCellWcdma) cell;
                        // The WCDMA and LTE entries are HistoryCells.e and HistoryCells.c objects
                        // held through HistoryCells.b variables, so they use b's setters for area,
                        // cell id and age.
                        HistoryCells.b newest3 = new HistoryCells.e();
                        newest3.a(false);
                        newest3.a(cellWcdma.lac);
                        newest3.b(cellWcdma.cid);
                        newest3.c(ageSecond);
                        cells.add(newest3);
                    } else if (cell instanceof AmapCellLte) {
                        AmapCellLte cellLte = (AmapCellLte) cell;
                        HistoryCells.b newest4 = new HistoryCells.c();
                        newest4.a(false);
                        newest4.a(cellLte.tac);
                        newest4.b(cellLte.ci);
                        newest4.c(ageSecond);
                        cells.add(newest4);
                    } else if (cell instanceof AmapCellNr) {
                        AmapCellNr cellNr = (AmapCellNr) cell;
                        HistoryCells.d newest5 = new HistoryCells.d();
                        newest5.a(false);
                        newest5.a(cellNr.tac);
                        newest5.a(cellNr.nci);
                        newest5.b(ageSecond);
                        cells.add(newest5);
                    }
                }
                req.a(cells);
            }
        } catch (Exception e) {
            ALLog.e("RequestDataBuilder", e);
        }
    }

    /**
     * A null list is skipped. Up to 127 points are sent, and a point that is not an
     * AmapLocationNetwork gets retype "100".
     */
    private static void fillTrackPoints(com.autonavi.aps.protocol.aps.request.model.a.a req, List<AmapLocation> trackPoints) {
        if (trackPoints != null) {
            try {
                long timeNow = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                int sendCount = Math.min(127, trackPoints.size());
                if (sendCount > 0) {
                    TrackPoints sendPoints = new TrackPoints();
                    for (int i = 0; i < sendCount; i++) {
                        AmapLocation point = trackPoints.get(i);
                        TrackPoints.a one = new TrackPoints.a();
                        one.a(point.getLongitude());
                        one.b(point.getLatitude());
                        // Accuracy and age are clamped to 0..65535 before the short cast, so
                        // values above 32767 are stored as the same 16 unsigned bits: 40000 is
                        // stored as -25536. An age from a future timestamp becomes 0.
                        one.a((short) clampUnsigned16(Math.round(point.getAccuracy())));
                        String retype = "100";
                        if (point instanceof AmapLocationNetwork) {
                            retype = ((AmapLocationNetwork) point).getRetype();
                        }
                        one.a(Retype.fromString(retype));
                        one.b((short) clampUnsigned16((int) ((timeNow - point.getLocationUtcTime()) / 1000)));
                        sendPoints.add(one);
                    }
                    req.a(sendPoints);
                }
            } catch (Exception e) {
                ALLog.e("RequestDataBuilder", e);
            }
        }
    }

    /**
     * A null or empty list is skipped, and up to 127 entries are sent. The age is whole seconds
     * between the current time and point.time.
     */
    private static void fillHistoryLocations(com.autonavi.aps.protocol.aps.request.model.a.a req, List<HistoryLocation> historyLocs) {
        if (historyLocs != null) {
            try {
                if (historyLocs.size() > 0) {
                    long timeNow = AmapContext.getPlatformStatus().getCurrentTimeMillis();
                    int sendCount = Math.min(127, historyLocs.size());
                    HisLocCtxs sendLocs = new HisLocCtxs();
                    for (int i = 0; i < sendCount; i++) {
                        HisLocCtxs.a clientLoc = new HisLocCtxs.a();
                        HistoryLocation point = historyLocs.get(i);
                        clientLoc.a((int) ((timeNow - point.time) / 1000));
                        // Coordinates are stored as integers scaled by 1e7 and sent in degrees
                        // rounded to five decimals: 1163974289 becomes 116.3974289 and then
                        // 116.39743.
                        clientLoc.a(((double) Math.round((((double) point.lon) / 1.0E7d) * 100000.0d)) / 100000.0d);
                        clientLoc.b(((double) Math.round((((double) point.lat) / 1.0E7d) * 100000.0d)) / 100000.0d);
                        clientLoc.b(point.radius);
                        clientLoc.a(new HisLocCtxs.a.a_2(point.locType, point.retype, point.subretype));
                        sendLocs.add(clientLoc);
                    }
                    req.a(sendLocs);
                }
            } catch (Exception e) {
                ALLog.e("RequestDataBuilder", e);
            }
        }
    }

    /**
     * This is not clamping to the nearest edge: any value outside -128..127 is replaced by the
     * caller's maxLimit. Callers pass 127 for Bluetooth, -113 for Wi-Fi and 99 for cells, so 200
     * in a Wi-Fi RSSI is sent as -113. In-range values are kept unchanged.
     */
    private static byte toClampedByte(int value, int maxLimit) {
        if (value > 127 || value < -128) {
            value = maxLimit;
        }
        return (byte) value;
    }

    private static int clampUnsigned16(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 65535) {
            return 65535;
        }
        return value;
    }

    /**
     * An empty SSID gives "". When enabled, '*' is replaced by '.', and the index as a string is
     * returned instead when the result is 32 or more UTF-8 bytes or encoding fails. When disabled,
     * the index is returned. "my*net" becomes "my.net", and a 32-byte name at index 3 becomes "3".
     * The only caller always passes true.
     */
    private static String sanitizeSsid(String ssid, boolean enabled, int index) {
        if (!TextUtils.isEmpty(ssid)) {
            if (enabled) {
                String ssidSanit = ssid.replace("*", ".");
                try {
                    if (ssidSanit.getBytes("UTF-8").length >= 32) {
                        return String.valueOf(index);
                    }
                    return ssidSanit;
                } catch (Exception e) {
                    // fall back to the index
                }
            }
            return String.valueOf(index);
        }
        return "";
    }

    /**
     * Newest first by lastUpdateUtcMills. Long.compare avoids the overflow that subtracting two
     * timestamps could cause.
     */
    private static class WifiTimeComparator implements Comparator<AmapWifi> {
        @Override
        public int compare(AmapWifi amapWifi, AmapWifi amapWifi2) {
            return compareWifiByTime(amapWifi, amapWifi2);
        }

        private WifiTimeComparator() {
        }

        public int compareWifiByTime(AmapWifi o1, AmapWifi o2) {
            return Long.compare(o2.lastUpdateUtcMills, o1.lastUpdateUtcMills);
        }
    }

    /**
     * Strongest first: a larger RSSI, such as -40 over -70, sorts earlier.
     */
    private static class WifiRssiComparator implements Comparator<AmapWifi> {
        @Override
        public int compare(AmapWifi amapWifi, AmapWifi amapWifi2) {
            return compareWifiByRssi(amapWifi, amapWifi2);
        }

        private WifiRssiComparator() {
        }

        public int compareWifiByRssi(AmapWifi o1, AmapWifi o2) {
            return Integer.compare(o2.rssi, o1.rssi);
        }
    }


    /**
     * Newest first by systemTickTime, the same clock fillBluetooths uses for ages.
     */
    private static class BluetoothTimeComparator implements Comparator<AmapBluetooth> {
        @Override
        public int compare(AmapBluetooth amapBluetooth, AmapBluetooth amapBluetooth2) {
            return compareBluetoothByTime(amapBluetooth, amapBluetooth2);
        }

        private BluetoothTimeComparator() {
        }

        public int compareBluetoothByTime(AmapBluetooth o1, AmapBluetooth o2) {
            return Long.compare(o2.systemTickTime, o1.systemTickTime);
        }
    }

    /**
     * Strongest Bluetooth RSSI first, the order used outside "mix" mode.
     */
    private static class BluetoothRssiComparator implements Comparator<AmapBluetooth> {
        @Override
        public int compare(AmapBluetooth amapBluetooth, AmapBluetooth amapBluetooth2) {
            return compareBluetoothByRssi(amapBluetooth, amapBluetooth2);
        }

        private BluetoothRssiComparator() {
        }

        public int compareBluetoothByRssi(AmapBluetooth o1, AmapBluetooth o2) {
            return Integer.compare(o2.rssi, o1.rssi);
        }
    }
}
