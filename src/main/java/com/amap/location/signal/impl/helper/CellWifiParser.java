/*
 * Turns Android cell and Wi-Fi scan objects into the library's AmapCell and AmapWifi records. Cell
 * data comes either from the older single CellLocation plus SignalStrength pair, or from a
 * CellInfo list with one entry per visible cell. Each record gets a time on the elapsed-realtime
 * base, and toUtcMillis then turns that time into wall-clock time. The helpers splitMccMnc,
 * convertTimestamp and readHuaweiTac fill in the country and network codes, the cell report time
 * and a missing NR tracking area code. Wi-Fi data comes from a scan list or from the current
 * connection.
 */
package com.amap.location.signal.impl.helper;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthNr;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellCdma;
import com.amap.location.support.bean.cell.AmapCellGsm;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.cell.AmapCellNr;
import com.amap.location.support.bean.cell.AmapCellWcdma;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.ReflectUtils;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CellWifiParser {

  /**
   * Shared array returned for any unusable operator string, so callers must not write into the
   * returned array.
   */
  private static final String[] DEFAULT_MCC_MNC = new String[] {"65535", "65535"};

  /**
   * Builds at most one cell, the serving one, marked registered, and never returns null. The list
   * is empty for other location types or when any step throws, and the error is only logged.
   */
  public static List<AmapCell> fromCellLocation(CellLocation location, SignalStrength signalStrength,
      String mccmnc) {

    List<AmapCell> list = new ArrayList<AmapCell>();
    try {
      // The operator string supplies mcc and mnc here because a CellLocation does not carry them.
      String mcc_mnc[] = splitMccMnc(mccmnc);

      if (location instanceof GsmCellLocation) {
        GsmCellLocation gsmcellLocation = (GsmCellLocation) location;
        AmapCellGsm amapcell = new AmapCellGsm(true, false);

        amapcell.mcc = mcc_mnc[0];
        amapcell.mnc = mcc_mnc[1];
        amapcell.lac = gsmcellLocation.getLac();
        amapcell.cid = gsmcellLocation.getCid();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
          amapcell.psc = gsmcellLocation.getPsc();
        }
        if (signalStrength != null) {
          // A reading of 99 is stored as Integer.MAX_VALUE rather than converted. Any other ASU
          // value goes through asuToDbm, so 20 becomes 20*2-113 = -73.
          int signal = signalStrength.getGsmSignalStrength();
          amapcell.signalStrength =
              (signal == 99 ? Integer.MAX_VALUE : asuToDbm(signal));
        }
        // These cells carry no report time of their own, so they are stamped with the current
        // elapsed realtime.
        amapcell.lastUpdateSystemMills = AmapContext.getPlatformStatus().getElapsedRealtime();
        amapcell.lastUpdateUtcMills = toUtcMillis(amapcell.lastUpdateSystemMills);
        list.add(amapcell);
      } else if (location instanceof CdmaCellLocation) {
        CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
        AmapCellCdma amapCellCdma = new AmapCellCdma(true, false);

        amapCellCdma.mcc = mcc_mnc[0];
        amapCellCdma.mnc = mcc_mnc[1];
        amapCellCdma.latitude = cdmaLocation.getBaseStationLatitude();
        amapCellCdma.longitude = cdmaLocation.getBaseStationLongitude();
        amapCellCdma.sid = cdmaLocation.getSystemId();
        amapCellCdma.nid = cdmaLocation.getNetworkId();
        amapCellCdma.bid = cdmaLocation.getBaseStationId();
        if (signalStrength != null) {
          amapCellCdma.signalStrength = signalStrength.getCdmaDbm();
        }
        amapCellCdma.lastUpdateSystemMills = AmapContext.getPlatformStatus().getElapsedRealtime();
        amapCellCdma.lastUpdateUtcMills = toUtcMillis(amapCellCdma.lastUpdateSystemMills);
        list.add(amapCellCdma);
      }
    } catch (Throwable e) {
      ALLog.w("FPSUtils", "", e);
    }
    return list;
  }

  /**
   * Returns null, not an empty list, when the SDK is below JELLY_BEAN_MR1 or the input is null or
   * empty. If a throw happens partway through, it returns the cells built so far, so callers must
   * handle both null and partial results.
   */
  public static List<AmapCell> fromCellInfoList(List<CellInfo> celllist, String mccmnc) {
    ArrayList<AmapCell> nbs = new ArrayList<AmapCell>();
    try {

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        if (celllist == null) {
          return null;
        }
        int length = celllist.size();
        if (length <= 0) {
          return null;
        }
        // Only CDMA cells use the split operator string. The GSM, WCDMA and LTE branches read mcc
        // and mnc from the cell identity, and the NR branch reads the identity's strings, using
        // "0" when they are empty.
        String[] mcc_mnc = splitMccMnc(mccmnc);

        for (CellInfo location : celllist) {
          AmapCell amapcell = null;
          if (location instanceof CellInfoCdma) {
            CellInfoCdma cellinfocdma = (CellInfoCdma) location;
            CellIdentityCdma ciCdma = cellinfocdma.getCellIdentity();
            // The second constructor argument is true in this method and false in
            // fromCellLocation, which keeps the two sources apart.
            AmapCellCdma cellCdma = new AmapCellCdma(cellinfocdma.isRegistered(), true);
            cellCdma.mcc = mcc_mnc[0];
            cellCdma.mnc = mcc_mnc[1];
            cellCdma.latitude = ciCdma.getLatitude();
            cellCdma.longitude = ciCdma.getLongitude();
            cellCdma.sid = ciCdma.getSystemId();
            cellCdma.nid = ciCdma.getNetworkId();
            cellCdma.bid = ciCdma.getBasestationId();
            cellCdma.signalStrength = cellinfocdma.getCellSignalStrength().getCdmaDbm();
            cellCdma.asuLevel = cellinfocdma.getCellSignalStrength().getAsuLevel();
            nbs.add(cellCdma);
            amapcell = cellCdma;
          } else if (location instanceof CellInfoGsm) {
            CellInfoGsm cellinfogsm = (CellInfoGsm) location;
            CellIdentityGsm cigsm = cellinfogsm.getCellIdentity();
            AmapCellGsm amapcellgsm = new AmapCellGsm(cellinfogsm.isRegistered(), true);
            amapcellgsm.mcc = String.valueOf(cigsm.getMcc());
            amapcellgsm.mnc = String.valueOf(cigsm.getMnc());
            amapcellgsm.lac = cigsm.getLac();
            amapcellgsm.cid = cigsm.getCid();
            amapcellgsm.signalStrength = cellinfogsm.getCellSignalStrength().getDbm();
            amapcellgsm.asuLevel = cellinfogsm.getCellSignalStrength().getAsuLevel();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              amapcellgsm.arfcn = cigsm.getArfcn();
              amapcellgsm.bsic = cigsm.getBsic();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              amapcellgsm.timingAdvance = cellinfogsm.getCellSignalStrength().getTimingAdvance();
            }
            nbs.add(amapcellgsm);
            amapcell = amapcellgsm;
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
              && location instanceof CellInfoWcdma) {
            CellInfoWcdma cellinfowcdma = (CellInfoWcdma) location;
            CellIdentityWcdma ciwcdma = cellinfowcdma.getCellIdentity();
            AmapCellWcdma amapcellwcdma = new AmapCellWcdma(cellinfowcdma.isRegistered(), true);
            amapcellwcdma.mcc = String.valueOf(ciwcdma.getMcc());
            amapcellwcdma.mnc = String.valueOf(ciwcdma.getMnc());
            amapcellwcdma.lac = ciwcdma.getLac();
            amapcellwcdma.cid = ciwcdma.getCid();
            amapcellwcdma.psc = ciwcdma.getPsc();
            amapcellwcdma.signalStrength = cellinfowcdma.getCellSignalStrength().getDbm();
            amapcellwcdma.asuLevel = cellinfowcdma.getCellSignalStrength().getAsuLevel();
            if (Build.VERSION.SDK_INT >= 24) {
              amapcellwcdma.uarfcn = ciwcdma.getUarfcn();
            }
            nbs.add(amapcellwcdma);
            amapcell = amapcellwcdma;
          } else if (location instanceof CellInfoLte) {
            CellInfoLte cellinfolte = (CellInfoLte) location;
            CellIdentityLte cilte = cellinfolte.getCellIdentity();
            AmapCellLte cellLte = new AmapCellLte(cellinfolte.isRegistered());
            cellLte.mcc = String.valueOf(cilte.getMcc());
            cellLte.mnc = String.valueOf(cilte.getMnc());
            cellLte.tac = cilte.getTac();
            cellLte.ci = cilte.getCi();
            cellLte.pci = cilte.getPci();
            cellLte.signalStrength = cellinfolte.getCellSignalStrength().getDbm();
            cellLte.asuLevel = cellinfolte.getCellSignalStrength().getAsuLevel();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              cellLte.earfcn = cilte.getEarfcn();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
              cellLte.timingAdvance = cellinfolte.getCellSignalStrength().getTimingAdvance();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              cellLte.rsrp = cellinfolte.getCellSignalStrength().getRsrp();
              cellLte.rsrq = cellinfolte.getCellSignalStrength().getRsrq();
              cellLte.rssnr = cellinfolte.getCellSignalStrength().getRssnr();
            }

            nbs.add(cellLte);
            amapcell = cellLte;
          } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
              && location instanceof CellInfoNr) {
            CellInfoNr cellinfont = (CellInfoNr) location;
            CellIdentityNr nrci = (CellIdentityNr) cellinfont.getCellIdentity();
            CellSignalStrengthNr nrd = (CellSignalStrengthNr) cellinfont.getCellSignalStrength();
            AmapCellNr cellNr = new AmapCellNr(cellinfont.isRegistered());
            // amapcell is set before the fields are filled. A throw in between is caught outside
            // the loop and ends parsing, so the half-built cell is never added.
            amapcell = cellNr;

            cellNr.mcc =
                TextUtils.isEmpty(nrci.getMccString()) ? "0" : String.valueOf(nrci.getMccString());
            cellNr.mnc =
                TextUtils.isEmpty(nrci.getMncString()) ? "0" : String.valueOf(nrci.getMncString());
            cellNr.tac = nrci.getTac();
            // A tac of Integer.MAX_VALUE means the standard getter gave no value. On Huawei
            // devices a vendor method is tried instead, and its failure leaves the value
            // unchanged.
            if (cellNr.tac == Integer.MAX_VALUE && ManuUtil.isHuawei()) {
              cellNr.tac = readHuaweiTac(nrci);
            }
            cellNr.pci = nrci.getPci();
            cellNr.nci = nrci.getNci();
            cellNr.signalStrength = nrd.getSsRsrp();
            cellNr.asuLevel = nrd.getAsuLevel();
            cellNr.nrarfcn = nrci.getNrarfcn();
            cellNr.ssRsrq = nrd.getSsRsrq();
            cellNr.ssSinr = nrd.getSsSinr();
            nbs.add(cellNr);
          }
          if (amapcell != null) {
            // CellInfo.getTimeStamp is in nanoseconds, so dividing by 1000000 gives milliseconds.
            // The wall-clock time below is built from the converted timeStamp instead.
            amapcell.lastUpdateSystemMills = location.getTimeStamp() / 1000000;
            // From R onward the millisecond getter is used. convertTimestamp then works out which
            // unit and base the value really uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
              amapcell.timeStamp = convertTimestamp(location.getTimestampMillis());
            } else {
              amapcell.timeStamp = convertTimestamp(location.getTimeStamp());
            }
            amapcell.lastUpdateUtcMills = toUtcMillis(amapcell.timeStamp);
          }
        }
        return nbs;
      }
      return null;

    } catch (Throwable e) {
      ALLog.w("FPSUtils", "", e);
    }
    return nbs;
  }

  /**
   * A time on the elapsed-realtime base (ms) as wall-clock time, which the age checks read.
   */
  private static long toUtcMillis(long elapsedMillis) {
    return AmapContext.getPlatformStatus().getCurrentTimeMillis()
        - AmapContext.getPlatformStatus().getElapsedRealtime() + elapsedMillis;
  }

  /**
   * 时间戳转换为系统开机时间
   * 
   * @param timeStamp 基站信息的时间戳
   * @return 系统开机的毫秒数
   */
  private static long convertTimestamp(long timeStamp) {
    // The cell timestamp arrives in an unknown unit and time base, so each branch tests whether
    // the ratio against a clock is within 1% of one; checks against a clock of the same unit use
    // integer division, so they only match when the two values truly agree in scale.
    long elapsedRealtime = AmapContext.getPlatformStatus().getElapsedRealtime();
    long nanoTime = System.nanoTime();
    long deltaTimeMs = 0;
    // A zero timestamp is also screened out here, so the later ratio tests never divide by zero.
    // Zero and the MAX sentinels count as "now".
    if (timeStamp == 0 || timeStamp == Integer.MAX_VALUE || timeStamp == Long.MAX_VALUE) {
      deltaTimeMs = 0;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        && Math.abs(elapsedRealtime / timeStamp - 1) < 0.01) {
      deltaTimeMs = elapsedRealtime - timeStamp;
    } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
        && Math.abs((double) elapsedRealtime / timeStamp * 1000000.0 - 1) < 0.01) {
      deltaTimeMs = (long) (elapsedRealtime - (double) timeStamp / 1000000);
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
        && Math.abs(nanoTime / timeStamp - 1) < 0.01) { // nanoTime nano
      deltaTimeMs = (long) ((nanoTime - timeStamp) / 1000000.0);
    } else if (Math.abs((double) elapsedRealtime / timeStamp * 1000000.0 - 1) < 0.01) { // 纳秒
      deltaTimeMs = (long) (elapsedRealtime - (double) timeStamp / 1000000);
    } else if (Math.abs((double) elapsedRealtime / timeStamp * 1000.0 - 1) < 0.01) { // 微秒
      deltaTimeMs = (long) (elapsedRealtime - (double) timeStamp / 1000);
    } else if (Math.abs(elapsedRealtime / timeStamp - 1) < 0.01) { // 毫秒
      deltaTimeMs = elapsedRealtime - timeStamp;
    } else if (Math.abs(nanoTime / timeStamp - 1) < 0.01) {
      deltaTimeMs = (long) ((nanoTime - timeStamp) / 1000000.0);
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        deltaTimeMs = elapsedRealtime - timeStamp;
      } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
        deltaTimeMs = (long) (elapsedRealtime - (double) timeStamp / 1000000);
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        deltaTimeMs = (long) ((nanoTime - timeStamp) / 1000000.0);
      }
    }
    // A stamp later than now is clamped, so the result is never later than the current elapsed
    // realtime.
    if (deltaTimeMs < 0) {
      deltaTimeMs = 0;
    }
    return elapsedRealtime - deltaTimeMs;// 返回天线发射时间
  }

  /**
   * Splits after the third character, so "46000" becomes "460" and "00". Input that is empty or
   * shorter than four characters gets the shared default pair.
   */
  private static String[] splitMccMnc(String mccmnc) {
    if (TextUtils.isEmpty(mccmnc) || mccmnc.length() < 4) {
      return DEFAULT_MCC_MNC;
    }
    return new String[] {mccmnc.substring(0, 3), mccmnc.substring(3)};
  }

  /**
   * Linear ASU-to-dBm mapping: 0 gives -113 and 31 gives -51.
   */
  public static int asuToDbm(int asu) {
    return asu * 2 - 113;
  }

  /**
   * huawei only
   */
  private static int readHuaweiTac(CellIdentityNr obj) {
    // Integer.MAX_VALUE is the "no value" result. It is returned when the device is not Huawei or
    // when the reflective call throws.
    int tac = Integer.MAX_VALUE;
    if (ManuUtil.isHuawei()) {
      try {
        tac = ReflectUtils.invokeIntMethod(obj, "getHwTac");
      } catch (Exception e) {
        ALLog.d(e);
      }
    }
    return tac;
  }

  /**
   * A null list gives an empty list, and null entries are skipped, so the result is never null.
   */
  public static List<AmapWifi> fromScanResults(List<ScanResult> scanResults) {
    List<AmapWifi> amapWifis = new ArrayList<AmapWifi>();
    if (scanResults != null) {
      for (ScanResult scanResult : scanResults) {
        AmapWifi wifi = fromScanResult(scanResult);
        if (wifi != null) {
          amapWifis.add(wifi);
        }
      }
    }
    return amapWifis;
  }

  private static AmapWifi fromScanResult(ScanResult scanResult) {
    if (scanResult != null) {
      AmapWifi amapWifi = new AmapWifi(false);
      // The BSSID is stored as a number through AmapWifi.macToLong.
      amapWifi.mac = AmapWifi.macToLong(scanResult.BSSID);
      amapWifi.rssi = (short) scanResult.level;
      amapWifi.ssid = scanResult.SSID;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        amapWifi.frequency = scanResult.frequency;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // ScanResult.timestamp is in microseconds since boot, so dividing by 1000 puts it on the
        // elapsed-realtime base in milliseconds.
        amapWifi.timestamp = scanResult.timestamp / 1000;
      } else {
        amapWifi.timestamp = AmapContext.getPlatformStatus().getElapsedRealtime();
      }
      amapWifi.lastUpdateUtcMills = toUtcMillis(amapWifi.timestamp);
      // Age in whole seconds, truncated and cast to short. With elapsed 50,000 and timestamp
      // 47,500 it is 2. A negative age is clamped to 0.
      amapWifi.freshness = (short) ((AmapContext.getPlatformStatus().getElapsedRealtime()
          - amapWifi.timestamp) / 1000);
      if (amapWifi.freshness < 0) {
        amapWifi.freshness = 0;
      }
      return amapWifi;
    }
    return null;
  }

  public static AmapWifi fromWifiInfo(WifiInfo wifiInfo) {
    // A connection whose BSSID converts to 0 gives null instead of a record.
    if (wifiInfo != null && 0 != AmapWifi.macToLong(wifiInfo.getBSSID())) {
      AmapWifi amapWifi = new AmapWifi(true);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        amapWifi.frequency = wifiInfo.getFrequency();
      }
      amapWifi.mac = AmapWifi.macToLong(wifiInfo.getBSSID());
      amapWifi.rssi = wifiInfo.getRssi();
      amapWifi.ssid = wifiInfo.getSSID();
      amapWifi.lastUpdateUtcMills = AmapContext.getPlatformStatus().getCurrentTimeMillis();
      // The timestamp is the current time, so the age below works out to 0 unless the two clock
      // reads are a second or more apart.
      amapWifi.timestamp = AmapContext.getPlatformStatus().getElapsedRealtime();
      amapWifi.freshness = (short) ((AmapContext.getPlatformStatus().getElapsedRealtime()
          - amapWifi.timestamp) / 1000);
      if (amapWifi.freshness < 0) {
        amapWifi.freshness = 0;
      }
      return amapWifi;
    }
    return null;
  }

}
