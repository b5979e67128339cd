/*
 * Implements INativeAbility by forwarding each call to the matching static method on NativeCore.
 * Any Throwable is logged and replaced by a fallback of null, 0 or -1. Calls that feed positions,
 * satellite status or IOD data are serialized on one static lock, while the rest run
 * unsynchronized. getIod and getIodByRgm also pass a control-scene flag, which isInControlScene
 * reads once from cloud config and caches. getPcd and initPcd catch nothing, so their errors reach
 * the caller.
 */
package com.amap.location.nativeability;

import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.INativeAbility;
import com.amap.location.support.security.gnssrtk.GnssObservation;
import com.amap.location.support.security.gnssrtk.LinkInfo;
import com.amap.location.support.security.gnssrtk.RtkSolM;
import com.autonavi.jni.location.security.NativeCore;

import java.util.List;

import org.json.JSONObject;

public class NativeAbilityImpl implements INativeAbility {
    /**
     * Because the lock is static, serialization holds across every instance, not just within one
     * object.
     */
    private static Object lock = new Object();
    private static final String TAG = "a";
    /**
     * Null means the cloud value has not been fetched yet. In the methods shown it is read only
     * while the lock is held.
     */
    private String controlScene;

    /**
     * Fetches "controlscene" from the "inout" cloud config on first use, defaulting to "", then
     * asks MessageCenter whether it matches. If the fetch throws, the field stays null and the
     * next call retries. Any exception makes the result false.
     */
    private boolean isInControlScene() {
        try {
            if (controlScene == null) {
                controlScene = AmapCloudManager.getInstance().getCloud("inout", new JSONObject()).optString("controlscene", "");
            }
            return MessageCenter.matchTargetScene(controlScene);
        } catch (Exception e) {
            ALLog.d(e);
            return false;
        }
    }

    /**
     * Falls back to null when the native call throws.
     */
    @Override
    public String ce(double longitude, int appVersion) {
        try {
            return NativeCore.ce(longitude, appVersion);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return null;
        }
    }

    @Override
    public int cd(int longitude) {
        try {
            return NativeCore.cd(longitude);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return 0;
        }
    }

    @Override
    public String saos(String data, String timestamp, String encodeKey) {
        try {
            return NativeCore.saos(data, timestamp, encodeKey);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return null;
        }
    }

    @Override
    public long encMac(String mac) {
        try {
            return NativeCore.encMac(mac);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return 0;
        }
    }

    @Override
    public byte[] xxt(byte[] bytes, int key) {
        try {
            return NativeCore.xxt(bytes, key);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return null;
        }
    }

    @Override
    public String xxtAos(String data, String encodeKey, int flag) {
        try {
            return NativeCore.xxtAos(data, encodeKey, flag);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return null;
        }
    }

    @Override
    public String gwl(String url, int timeStamp, int cost, String strParam, int chipRev) {
        try {
            return NativeCore.gwl(url, timeStamp, cost, strParam, chipRev);
        }catch (Throwable t) {
            ALLog.e(TAG, t);
            return null;
        }
    }

    @Override
    public String gcl(int mcc, int mnc, int key) {
        try {
            return NativeCore.gcl(mcc, mnc, key);
        }catch (Throwable t) {
            ALLog.e(TAG, t);
            return null;
        }
    }

    @Override
    public int rtkNativeInit() {
        try {
            return NativeCore.rtkNativeInit();
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return 0;
        }
    }

    @Override
    public void rtkNativeUnInit() {
        try {
            NativeCore.rtkNativeUnInit();
        } catch (Throwable t) {
            ALLog.e(TAG, t);
        }
    }

    @Override
    public int initState() {
        try {
            return NativeCore.initState();
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return 0;
        }
    }

    @Override
    public int setupRTKnav(String configPath) {
        try {
            return NativeCore.setupRTKnav(configPath);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return 0;
        }
    }

    @Override
    public int rtknchip(GnssObservation observation, long timestamp, double[] arrayOfDouble1, double[] arrayOfDouble2, int[] arrayOfInt, double[] outRMSE, RtkSolM rtkSolM,LinkInfo linkInfo) {
        try {
            return NativeCore.rtknchip(observation, timestamp, arrayOfDouble1, arrayOfDouble2, arrayOfInt, outRMSE, rtkSolM, linkInfo);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return 0;
        }
    }

    @Override
    public int sendChipGps(long localTime, long utcTime, double lat, double lon, double height, float speed, float bearing, float accuracy) {
        // Starting at -1 means -1 is returned when the native call throws. The lock keeps this
        // call from overlapping the other locked calls.
        int result = -1;
        synchronized (lock) {
            try {
                result = NativeCore.sendChipGps(localTime,utcTime,lat,lon,height,speed,bearing,accuracy);
            } catch (Throwable t) {
                ALLog.e(TAG, t);
            }
        }
        return result;
    }

    @Override
    public void sendChipGps(long timestamp, double latitude, double longitude, float accuracy, List<String> address) {
        try {
            NativeCore.sendChipGps(timestamp, latitude, longitude, accuracy, address);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
        }
    }

    @Override
    public int sendGnssStatus(List<AmapSatellite> list, long timestamp) {
        // Same -1 fallback and lock as the other sendChipGps overload.
        int res = -1;
        synchronized (lock) {
            try {
                res = NativeCore.sendGnssStatus(list, timestamp);
            } catch (Throwable t) {
                ALLog.e(TAG, t);
            }
        }
        return res;
    }

    @Override
    public int getPcd(int offet) {
        return NativeCore.getPcd(offet);
    }

    @Override
    public void initPcd(String[] mapPaths) {
        NativeCore.initPcd(mapPaths);
    }

    @Override
    public int initIod(String mapPath, double[] initialPosition) {
        // Falls back to -1 on failure and runs under the shared lock.
        int result = -1;
        synchronized (lock) {
            try {
                result = NativeCore.initIod(mapPath, initialPosition);
            } catch (Throwable t) {
                ALLog.e(TAG, t);
            }
        }
        return result;
    }

    @Override
    public void getIod(List<AmapSatellite> satellites, long timestamp, int[] iodResult) {
        synchronized (lock) {
            try {
                NativeCore.getIod(satellites, timestamp, iodResult, isInControlScene());
            } catch (Throwable t) {
                ALLog.e(TAG, t);
            }
        }
    }

    @Override
    public void getIodByRgm(List<AmapGnssMeasurement> measurements, AmapGnssClock clock, long timestamp, double alt, double speed, double fltSgocAlpr, int[] iodResult) {
        synchronized (lock) {
            try {
                NativeCore.getIodByRgm(measurements, clock, timestamp, alt, speed, fltSgocAlpr, iodResult, isInControlScene());
            } catch (Throwable t) {
                ALLog.e(TAG, t);
            }
        }
    }

    @Override
    public void inset_iod_2_hmm(long iod, int timesss, int state) {
        synchronized (lock) {
            try {
                NativeCore.inset_iod_2_hmm(iod, timesss, state);
            } catch (Throwable t) {
                ALLog.e(TAG, t);
            }
        }
    }

    @Override
    public int init3DMA(String mapPath) {
        try {
            return NativeCore.init3DMA(mapPath);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return -1;
        }
    }

    @Override
    public void destroy3DMA() {
        try {
            NativeCore.destroy3DMA();
        } catch (Throwable t) {
            ALLog.e(TAG, t);
        }
    }

    @Override
    public int get3DMA(GnssObservation measurement, long timestamp, int[] iodResult, double[] kFold) {
        try {
            return NativeCore.get3DMA(measurement, timestamp, iodResult, kFold);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return 0;
        }
    }

    @Override
    public int get3DMA1(GnssObservation observation,long timestamp, List<AmapSatellite> satellites, long satellitesStamp, AmapLocation location, long locStamp, int[] data, double[] faults) {
        try {
            return NativeCore.get3DMA1(observation, timestamp, satellites, satellitesStamp, location, locStamp, data, faults);
        } catch (Throwable t) {
            ALLog.e(TAG, t);
            return 0;
        }
    }
}
