/*
 * Adapts the platform LocationManager to the IGnssManager interface: it registers platform
 * listeners and callbacks, converts platform locations, satellite status, NMEA sentences, raw
 * measurements, clocks and navigation messages into the Amap bean types, and forwards them to the
 * Amap listeners stored by the matching request or register call. Every platform listener object
 * is built during construction, using the GnssStatus and OnNmeaMessageListener APIs on SDK 24 and
 * later and the GpsStatus APIs before that. Each reads the current Amap listener field at callback
 * time, so a new register call changes the receiver without rebuilding the platform object.
 * Request and register methods check location permission, store the listener and then register;
 * remove and unregister methods detach the platform object but leave the stored Amap listener in
 * place. Cloud values read once in the constructor control tick-time alignment, scene-based fix
 * reporting and collection of location extras keys.
 */
package com.amap.location.signal.impl.bluetooth;

import android.Manifest;
import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementRequest;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.amap.location.signal.impl.manu.DefaultDimLocator;
import com.amap.location.signal.impl.manu.HuaweiDimLocator;
import com.amap.location.signal.impl.manu.VivoDimLocator;
import com.amap.location.signal.impl.manu.XiaomiDimLocator;
import com.amap.location.signal.impl.helper.LocationDiagnoser;
import com.amap.location.signal.impl.helper.PermissionChecker;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.signal.impl.helper.ThreadHelper;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapGnssNavigation;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapGnssNavigationListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.ReflectUtils;
import com.amap.location.support.util.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds one Amap listener per data kind, so a second register call for the same kind replaces the
 * first receiver rather than adding another.
 */
public class SystemGnssManager implements IGnssManager {

    private static final String TAG = "sysgnssprd";

    /**
     * Read by systemGpsListener on every callback and reused by resetGnssRequest to re-request
     * updates with the same minimum time and distance.
     */
    private AmapLocationListener gpsListener;
    private AmapLocationListener passiveListener;
    private AmapNmeaListener nmeaListener;
    private AmapSatelliteStatusListener satelliteStatusListener;
    private AmapGnssMeasurementListener gnssMeasurementListener;
    private AmapGnssNavigationListener gnssNavigationListener;
    /**
     * Runs the vendor approximate-location queries and receives the measurement,
     * navigation-message and SDK 24+ NMEA callbacks.
     */
    private Handler workHandler;


    /**
     * Overwritten in the constructor from the cloud; only a cloud value of exactly 1 keeps it
     * true.
     */
    private boolean extrasEnabled = true;
    /**
     * Drift threshold in whole seconds used by convertLocation. It starts at 0, which is also the
     * cloud default; 0 and negatives other than -1 turn alignment off, and -1 forces it on for
     * every fix.
     */
    private long timeAlignThreshold;

    /**
     * True only after requestGnssUpdates succeeds and false again after removeGnssUpdates reaches
     * its end; reported by isOnGnssRequest.
     */
    private boolean gnssRequested = false;

    /**
     * Registered with the GPS provider by requestGnssUpdates; converts each fix, forwards it, and
     * reports counters and diagnostic events.
     */
    private LocationListener systemGpsListener = new LocationListener() {

        // State private to this listener: the time of the last throttled log line and a builder
        // reused for every scene report, cleared with setLength(0) before each use.
        private long lastLogTime = 0;
        private StringBuilder logBuilder = new StringBuilder();

        @Override
        public void onLocationChanged(Location location) {
            // Null fixes and fixes from any provider other than GPS are dropped before anything is
            // counted.
            if (location == null || !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                return;
            }
            // One of two counters is bumped depending on whether this is the main process, and a
            // second pair is bumped only while drive navigation is active.
            if (MessageCenter.isMainProcess()) {
                UpTunnel.addCount(102211);
            } else {
                UpTunnel.addCount(102206);
            }
            if (MessageCenter.onDriveNavi()) {
                if (MessageCenter.isMainProcess()) {
                    UpTunnel.addCount(102311);
                } else {
                    UpTunnel.addCount(102306);
                }
            }

            // Stays null when no GPS listener is stored, so conversion is skipped and the scene
            // report below omits its last three fields.
            AmapLocation amapLocation = null;
            if (gpsListener != null) {
                amapLocation = convertLocation(location);
                gpsListener.onLocationChanged(amapLocation);
                IcecreamHostUtils.sendSignal(1L, new Object[]{amapLocation});
            }
            // A cloud value of "#" matches every scene; otherwise the current scene must appear
            // wrapped in '#', so "#3#7#" matches scenes 3 and 7 but not 37.
            if (!TextUtils.isEmpty(recScene)) {
                if (recScene.equals("#") || recScene.contains("#" + MessageCenter.getScene() + "#")) {
                    logBuilder.setLength(0);
                    logBuilder.append(SystemClock.elapsedRealtime()).append("#");
                    logBuilder.append(System.currentTimeMillis()).append("#");
                    logBuilder.append(location.getTime()).append("#");
                    // Coordinates are sent as integer micro-degrees, for example a longitude of
                    // 116.397128 becomes 116397128.
                    logBuilder.append((int)(location.getLongitude() * 1E6)).append("#");
                    logBuilder.append((int) (location.getLatitude() * 1E6)).append("#");
                    logBuilder.append(location.getAccuracy()).append("#");
                    logBuilder.append(location.getSpeed()).append("#");
                    logBuilder.append(location.getBearing()).append("#");
                    if (amapLocation != null) {
                        logBuilder.append(amapLocation.getType()).append("#");
                        logBuilder.append(amapLocation.getSubType()).append("#");
                        logBuilder.append(amapLocation.getOptAttr("satelliteCount")).append("#");
                    }
                    UpTunnel.reportEvent(110169, logBuilder.toString().getBytes());
                }
            } else if (SystemClock.elapsedRealtime() - lastLogTime >= 10000) {
                ALLog.i(TAG, "rec gps:" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime());
                lastLogTime = SystemClock.elapsedRealtime();
            }
            // Reached for every GPS-provider fix, whether or not a listener is stored or a scene
            // report was sent.
            UpTunnel.reportEvent(110122, null, 20000);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (gpsListener != null) {
                gpsListener.onStatusChanged(provider, status);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (gpsListener != null) {
                gpsListener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (gpsListener != null) {
                gpsListener.onProviderDisabled(provider);
            }
        }
    };


    /**
     * Registered on the passive provider, which can deliver fixes from any source; only fixes
     * whose provider is GPS are passed on, and no counters or events are sent here.
     */
    private LocationListener systemPassiveListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location == null || !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                return;
            }
            if (passiveListener != null) {
                AmapLocation amapLocation = convertLocation(location);
                if (amapLocation != null) {
                    passiveListener.onLocationChanged(amapLocation);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (passiveListener != null) {
                passiveListener.onStatusChanged(provider, status);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (passiveListener != null) {
                passiveListener.onProviderEnabled(provider);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (passiveListener != null) {
                passiveListener.onProviderDisabled(provider);
            }
        }
    };


    /**
     * Reused buffer passed back into getGpsStatus so the platform refills the same object on each
     * legacy status event.
     */
    private GpsStatus gpsStatus;
    private GpsStatus.Listener gpsStatusListener;
    private GnssStatus.Callback gnssStatusCallback;

    private OnNmeaMessageListener nmeaMessageListener;
    private GpsStatus.NmeaListener legacyNmeaListener;

    private GnssMeasurementsEvent.Callback measurementsCallback;
    /**
     * Records that a measurements registration was attempted, so resetGnssRequest knows whether to
     * register again after unregistering.
     */
    private boolean measurementsRegistered;
    private GnssNavigationMessage.Callback navigationCallback;

    private boolean filterGps;
    /**
     * Cloud string compared against the current scene for each GPS fix; empty means no scene
     * reports, only throttled logging.
     */
    private String recScene;

    public SystemGnssManager() {

        // Built on the shared work looper; ThreadHelper.orMainLooper decides which looper is used
        // when none is returned.
        workHandler = new Handler(ThreadHelper.orMainLooper(ThreadHelper.toAndroidLooper(
                AmapContext.getWorkLooper())));

        // Only the first vendor branch whose checks pass posts its query; onListenChanged repeats
        // the same chain, so the two must be kept in step.
        if (ManuUtil.isXiamo() && XiaomiDimLocator.isSupported()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    XiaomiDimLocator.queryLocationState();
                }
            });
        } else if (ManuUtil.isVivo() && VivoDimLocator.isAvailable()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    VivoDimLocator.queryFuzzyPermission();
                }
            });
        } else if (ManuUtil.isHuawei() && HuaweiDimLocator.isAvailable()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    HuaweiDimLocator.refreshApproxLocation();
                }
            });
        } else if (DefaultDimLocator.isFakeHuawei() && DefaultDimLocator.isAvailable()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    DefaultDimLocator.refreshApproxLocation();
                }
            });
        }

        // gnss status
        if (Build.VERSION.SDK_INT >= 24) {
            // On SDK 24 and later the status events map directly onto the notify helpers;
            // satellite lists go through dispatchGnssStatus.
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    notifySatelliteStarted();
                }

                @Override
                public void onStopped() {
                    notifySatelliteStopped();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    notifyFirstFix(ttffMillis);
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    dispatchGnssStatus(status);
                }
            };
        } else {
            // Before SDK 24 the single event code selects the action; first-fix and satellite
            // events must re-read the status object because the event itself carries no data.
            gpsStatusListener = new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int event) {
                    if (event == GpsStatus.GPS_EVENT_STARTED) {
                        notifySatelliteStarted();
                    } else if (event == GpsStatus.GPS_EVENT_STOPPED) {
                        notifySatelliteStopped();
                    } else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
                        try {
                            // A SecurityException is only logged, so gpsStatus keeps its previous
                            // contents (or stays null before any read) and the notification below
                            // may use older data or be skipped.
                            gpsStatus = SystemServices.getLocationManager().getGpsStatus(gpsStatus);
                        } catch (SecurityException e) {
                            ALLog.w(TAG, "", e);
                        }
                        if (null != gpsStatus) {
                            notifyFirstFix(gpsStatus.getTimeToFirstFix());
                        }
                    } else if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                        try {
                            gpsStatus = SystemServices.getLocationManager().getGpsStatus(gpsStatus);
                        } catch (SecurityException e) {
                            ALLog.w(TAG, "", e);
                        }
                        if (null != gpsStatus) {
                            dispatchGpsSatellites(gpsStatus.getSatellites());
                        }
                    }
                }
            };
        }

        // nmea msg listener
        if (Build.VERSION.SDK_INT >= 24) {
            // Both variants funnel into notifyNmea, so the Amap listener sees one callback shape
            // on every SDK level.
            nmeaMessageListener = new OnNmeaMessageListener() {
                @Override
                public void onNmeaMessage(String message, long timestamp) {
                    // The platform passes the sentence first and the timestamp second; notifyNmea
                    // takes them in the reverse order.
                    notifyNmea(timestamp, message);
                }
            };
        } else {
            legacyNmeaListener = new GpsStatus.NmeaListener() {
                @Override
                public void onNmeaReceived(long timestamp, String nmea) {
                    notifyNmea(timestamp, nmea);
                }
            };
        }

        if (Build.VERSION.SDK_INT >= 24) {
            // Created on SDK 24 and later, but registration only happens above SDK 24 (see
            // registerGnssMeasurementsCallback).
            measurementsCallback = new GnssMeasurementsEvent.Callback() {
                @Override
                public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
                    if (event == null || gnssMeasurementListener == null) {
                        return;
                    }
                    // Conversion runs only when a listener is stored; the same converted objects
                    // go to the listener and to IcecreamHostUtils.sendSignal.
                    List<AmapGnssMeasurement> amapMeasurements = convertMeasurements(event.getMeasurements());
                    AmapGnssClock amapClock = convertClock(event.getClock());
                    gnssMeasurementListener.onGnssMeasurementsReceived(amapMeasurements, amapClock);
                    IcecreamHostUtils.sendSignal(8L, new Object[]{amapClock, amapMeasurements});
                }

                @Override
                public void onStatusChanged(int status) {
                    if (gnssMeasurementListener != null) {
                        gnssMeasurementListener.onStatusChanged(status);
                    }
                }
            };
        }

        if (Build.VERSION.SDK_INT >= 24) {
            navigationCallback = new GnssNavigationMessage.Callback() {
                @Override
                public void onGnssNavigationMessageReceived(GnssNavigationMessage event) {
                    if (event == null || gnssNavigationListener == null) {
                        return;
                    }
                    gnssNavigationListener.onGnssNavigationMessageReceived(
                            convertNavigation(event));
                }

                @Override
                public void onStatusChanged(int status) {
                    if (gnssNavigationListener != null) {
                        gnssNavigationListener.onStatusChanged(status);
                    }
                }
            };
        }

        // Cloud values are read once here, so later cloud changes do not reach this instance.
        // recScene defaults to empty and extrasEnabled to true.
        timeAlignThreshold = AmapCloudManager.getInstance().getCloud("timeAlign", timeAlignThreshold);

        // system loc rec scene
        recScene = AmapCloudManager.getInstance().getCloud("sysrecscene", "");

        // 是否收集原始gps extras字段
        extrasEnabled = AmapCloudManager.getInstance().getCloud("locExtras", 1) == 1;
    }

    /**
     * Copies a platform fix into a new AmapLocation and returns it even if a step throws, in which
     * case the fields set before the failure are kept.
     */
    private AmapLocation convertLocation(Location location) {
        AmapLocation amapLocation = new AmapLocation(LocationManager.GPS_PROVIDER, 0, -999);
        try {
            amapLocation.setLatitude(location.getLatitude());
            amapLocation.setLongitude(location.getLongitude());
            amapLocation.setLocationUtcTime(location.getTime());
            if (Build.VERSION.SDK_INT >= 17) {
                amapLocation.setLocationTickTime(location.getElapsedRealtimeNanos());
                // use the platform tick when the fix's tick drifts from it by at least the threshold (seconds)
                long platformTick = AmapContext.getPlatformStatus().getElapsedRealtime();
                // Example: platform tick 100500 ms and fix tick 97000000000 ns (97000 ms) give
                // 3500 ms, which divides to 3 s; with threshold 3 the fix tick becomes
                // 100500000000 ns. With -1 the comparison always passes, because any non-negative
                // result is at least -1.
                if ((timeAlignThreshold > 0 || timeAlignThreshold == -1) &&
                        Math.abs(platformTick - location.getElapsedRealtimeNanos() / 1000000L) / 1000L >= timeAlignThreshold) {
                    amapLocation.setLocationTickTime(platformTick * 1000000L);
                }
                // Always the platform elapsed-realtime value in milliseconds, whether or not the
                // tick was replaced.
                amapLocation.putOptAttr("gnss_first_rec_time", platformTick);
            }
            amapLocation.setAltitude(location.getAltitude());
            amapLocation.setAccuracy(location.getAccuracy());
            // Vendor accuracy overrides replace the platform accuracy only while the vendor helper
            // reports its approximate mode as active or allowed.
            if (ManuUtil.isXiamo() && XiaomiDimLocator.isDimActive()) {
                amapLocation.setAccuracy(XiaomiDimLocator.getAccuracy());
            }
            if (ManuUtil.isVivo() && VivoDimLocator.isFuzzyAllowed()) {
                amapLocation.setAccuracy(VivoDimLocator.parseAccuracy(location.getExtras()));
            }
            amapLocation.setBearing(location.getBearing());
            amapLocation.setSpeed(location.getSpeed());

            if (Build.VERSION.SDK_INT >= 26) {
                amapLocation.setBearingAccuracyDegrees(location.getBearingAccuracyDegrees());
                amapLocation.setSpeedAccuracyMetersPerSecond(location.getSpeedAccuracyMetersPerSecond());
                amapLocation.setVerticalAccuracyMeters(location.getVerticalAccuracyMeters());
            }

            Bundle extras = location.getExtras();
            if (extras != null) {
                try {
                    // The satellite count is narrowed to a byte, so counts above 127 wrap (200
                    // becomes -56); a missing key yields 0.
                    amapLocation.putOptAttr("satelliteCount", (byte)extras.getInt("satellites", 0));
                    if (ManuUtil.isHuawei() || ManuUtil.isHonor()) {
                        // Example: SourceType 128 marks a network-derived fix; 2 (bit 2 set, bit 1
                        // clear) marks the INS subtype; 3 has bit 1 set and keeps the default
                        // subtype; a missing key (-1) has bit 1 set, so it also keeps the default.
                        int sourceType = extras.getInt("SourceType", -1);
                        if (sourceType == 128) {
                            amapLocation.setSubType(AmapLocation.SubType.GNSS_NETWORK_FAKE);
                        } else if ((sourceType & 2) == 2 && (sourceType & 1) != 1) {
                            amapLocation.setSubType(AmapLocation.SubType.GNSS_NEMA_INS);
                        }
                    }
                    // Keys are joined as "oe_key#" with no values, for example
                    // "oe_satellites#oe_SourceType#"; an empty bundle produces an empty string and
                    // nothing is stored.
                    if (extrasEnabled) {
                        StringBuilder keyBuilder = new StringBuilder();
                        for (String key : extras.keySet()) {
                            keyBuilder.append("oe_").append(key).append("#");
                        }
                        String keys = keyBuilder.toString();
                        if (!TextUtils.isEmpty(keys)) {
                            // Capped at 1000 characters, so the last key may be cut mid-name.
                            if (keys.length() > 1000) {
                                keys = keys.substring(0, 1000);
                            }
                            amapLocation.putOptAttr("extrasKeys", keys);
                        }
                    }
                } catch (Exception e) {
                    ALLog.w(TAG, "", e);
                }
            }
            // 1 when LocationDiagnoser flags the fix as mock, otherwise 0.
            amapLocation.setDiagnosisType(
                    LocationDiagnoser.isMockLocation(location) ? 1 : 0);
        } catch (Throwable e) {
            ALLog.w(TAG, "", e);
        }
        return amapLocation;
    }

    private void notifySatelliteStarted() {
        if (satelliteStatusListener != null) {
            satelliteStatusListener.onStarted();
        }
    }

    private void notifySatelliteStopped() {
        if (satelliteStatusListener != null) {
            satelliteStatusListener.onStopped();
        }
    }

    private void notifyFirstFix(int timeToFirstFix) {
        if (satelliteStatusListener != null) {
            satelliteStatusListener.onFirstFix(timeToFirstFix);
        }
    }

    /**
     * The first argument carries the used-in-fix count from both dispatch paths; the host signal
     * is sent only when a satellite listener is stored.
     */
    private void notifySatelliteChanged(int satelliteCount,  float avgCn0,
                                                          List<AmapSatellite> amapSatellites) {
        if (satelliteStatusListener != null) {
            satelliteStatusListener.onSatelliteChanged(satelliteCount, avgCn0, amapSatellites);
            IcecreamHostUtils.sendSignal(16L, new Object[]{satelliteCount, avgCn0, amapSatellites});
        }
    }

    /**
     * Builds one AmapSatellite per entry and notifies once per status update; any exception is
     * logged and that update is dropped.
     */
    private void dispatchGnssStatus(GnssStatus status) {
        try {
            if (Build.VERSION.SDK_INT < 24 || status == null) {
                return;
            }
            int satelliteCount = status.getSatelliteCount();
            // An update with zero satellites produces no callback at all, so listeners keep the
            // previous list.
            if (satelliteCount == 0) {
                return;
            }
            int avgCn0Count = 0;
            float sumCn0 = 0;
            List<AmapSatellite> amapSatellites = new ArrayList<>();
            int usedInFixCount = 0;
            for (int i = 0; i < satelliteCount; i++) {
                boolean hasCarrierFrequencyHZ = false;
                float carrierFrequencyHZ = 0.0f;
                // Carrier frequency exists only from SDK 26; below that every satellite reports no
                // frequency and 0.0.
                if (Build.VERSION.SDK_INT >= 26) {
                    hasCarrierFrequencyHZ = status.hasCarrierFrequencyHz(i);
                    carrierFrequencyHZ = status.getCarrierFrequencyHz(i);
                }
                amapSatellites.add(new AmapSatellite(status.getConstellationType(i), status.getSvid(i), status.getCn0DbHz(i),
                        status.usedInFix(i), status.getElevationDegrees(i), status.getAzimuthDegrees(i),
                        status.hasEphemerisData(i), status.hasAlmanacData(i),
                        hasCarrierFrequencyHZ, carrierFrequencyHZ));
                if (status.usedInFix(i)) {
                    usedInFixCount++;
                }
                // The average uses only satellites with positive C/N0. Example: 30, 40 and 0 dB-Hz
                // give sum 70 over 2 satellites, so 35; if all are 0 the average stays 0.
                if (status.getCn0DbHz(i) > 0) {
                    avgCn0Count++;
                    sumCn0 += status.getCn0DbHz(i);
                }
            }
            float avgCn0 = 0f;
            if (avgCn0Count != 0) {
                avgCn0 = sumCn0 / avgCn0Count;
            }
            notifySatelliteChanged(usedInFixCount, avgCn0, amapSatellites);
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
    }

    /**
     * Legacy path for SDK below 24; null entries are skipped, and a null iterable produces no
     * callback.
     */
    private void dispatchGpsSatellites(Iterable<GpsSatellite> satellites) {
        if (satellites == null) {
            return;
        }
        try {
            int usedInFixCount = 0;
            int avgCn0Cnt = 0;
            float snrSum = 0F;
            List<AmapSatellite> amapSatellites = new ArrayList<>();

            for (GpsSatellite gpsSatellite : satellites) {
                if (null != gpsSatellite) {
                    // Constellation type is passed as 0 and carrier frequency as absent for every
                    // legacy satellite, since GpsSatellite exposes neither.
                    amapSatellites.add(new AmapSatellite(0, gpsSatellite.getPrn(),
                            gpsSatellite.getSnr(), gpsSatellite.usedInFix(),
                            gpsSatellite.getElevation(), gpsSatellite.getAzimuth(),
                            gpsSatellite.hasEphemeris(), gpsSatellite.hasAlmanac(), false, 0f));
                    if (gpsSatellite.usedInFix()) {
                        usedInFixCount++;
                    }
                    if (gpsSatellite.getSnr() > 0) {
                        avgCn0Cnt++;
                        snrSum += gpsSatellite.getSnr();
                    }
                }
            }
            float avgSnr = 0F;
            if (0 != avgCn0Cnt) {
                avgSnr = snrSum / avgCn0Cnt;
            }

            notifySatelliteChanged(usedInFixCount, avgSnr, amapSatellites);
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
    }

    private void notifyNmea(long timestamp, String nmea) {
        if (nmeaListener != null) {
            nmeaListener.onNmeaReceived(timestamp, nmea);
        }
    }

    /**
     * Returns a new list in event order; on an SDK below 24 or a null collection it is empty, and
     * if a conversion throws the list holds the measurements converted before the failure.
     */
    private List<AmapGnssMeasurement> convertMeasurements(Collection<GnssMeasurement> measurements) {
        List<AmapGnssMeasurement> amapMeasurements = new ArrayList<>();
        try {
            if (Build.VERSION.SDK_INT < 24 || measurements == null) {
                return amapMeasurements;
            }
            for (GnssMeasurement gnssMeasurement : measurements) {
                AmapGnssMeasurement amapGnssMeasurement;
                amapGnssMeasurement = new AmapGnssMeasurement();

                amapGnssMeasurement.describeContents = gnssMeasurement.describeContents();
                // Double.MIN_VALUE is the smallest positive double, not the most negative; fields
                // equal to it are left at the bean's default.
                if (gnssMeasurement.getAccumulatedDeltaRangeMeters() != Double.MIN_VALUE) {
                    amapGnssMeasurement.accumulatedDeltaRangeMeters = gnssMeasurement.getAccumulatedDeltaRangeMeters();
                }
                amapGnssMeasurement.accumulatedDeltaRangeState = gnssMeasurement.getAccumulatedDeltaRangeState();
                if (gnssMeasurement.getAccumulatedDeltaRangeUncertaintyMeters() != Double.MIN_VALUE) {
                    amapGnssMeasurement.accumulatedDeltaRangeUncertaintyMeters = gnssMeasurement.getAccumulatedDeltaRangeUncertaintyMeters();
                }
                // Each optional field is copied only when its has-check passes and the value is
                // not NaN or a MIN_VALUE sentinel, and a flag bit is set so readers can tell a
                // present value from a default: SNR 1, carrier frequency 512, cycles 1024, phase
                // 2048, phase uncertainty 4096, AGC 8192, code type 16384.
                if (Build.VERSION.SDK_INT >= 26 && gnssMeasurement.hasAutomaticGainControlLevelDb() && !Double.isNaN(gnssMeasurement.getAutomaticGainControlLevelDb())) {
                    amapGnssMeasurement.setFlag(8192);
                    amapGnssMeasurement.automaticGainControlLevelDb = gnssMeasurement.getAutomaticGainControlLevelDb();
                }
                if (gnssMeasurement.hasCarrierFrequencyHz() && !Float.isNaN(gnssMeasurement.getCarrierFrequencyHz())) {
                    amapGnssMeasurement.setFlag(512);
                    amapGnssMeasurement.carrierFrequencyHz = gnssMeasurement.getCarrierFrequencyHz();
                }
                if (gnssMeasurement.hasCarrierCycles() && gnssMeasurement.getCarrierCycles() != Long.MIN_VALUE) {
                    amapGnssMeasurement.setFlag(1024);
                    amapGnssMeasurement.carrierCycles = gnssMeasurement.getCarrierCycles();
                }
                if (gnssMeasurement.hasCarrierPhase() && !Double.isNaN(gnssMeasurement.getCarrierPhase())) {
                    amapGnssMeasurement.setFlag(2048);
                    amapGnssMeasurement.carrierPhase = gnssMeasurement.getCarrierPhase();
                }
                if (gnssMeasurement.hasCarrierPhaseUncertainty() && !Double.isNaN(gnssMeasurement.getCarrierPhaseUncertainty())) {
                    amapGnssMeasurement.setFlag(4096);
                    amapGnssMeasurement.carrierPhaseUncertainty = gnssMeasurement.getCarrierPhaseUncertainty();
                }
                if (gnssMeasurement.getCn0DbHz() != Double.MIN_VALUE) {
                    amapGnssMeasurement.cn0DbHz = gnssMeasurement.getCn0DbHz();
                }
                if (Build.VERSION.SDK_INT >= 29 && gnssMeasurement.hasCodeType()) {
                    amapGnssMeasurement.setFlag(16384);
                    // The platform code type "UNKNOWN" is stored as "0"; any other code string is
                    // kept as is.
                    amapGnssMeasurement.codeType = "UNKNOWN".equals(gnssMeasurement.getCodeType()) ? "0" : gnssMeasurement.getCodeType();
                }
                amapGnssMeasurement.constellationType = gnssMeasurement.getConstellationType();
                amapGnssMeasurement.multipathIndicator = gnssMeasurement.getMultipathIndicator();
                if (gnssMeasurement.getPseudorangeRateMetersPerSecond() != Double.MIN_VALUE) {
                    amapGnssMeasurement.pseudorangeRateMetersPerSecond = gnssMeasurement.getPseudorangeRateMetersPerSecond();
                }
                if (gnssMeasurement.getPseudorangeRateUncertaintyMetersPerSecond() != Double.MIN_VALUE) {
                    amapGnssMeasurement.pseudorangeRateUncertaintyMetersPerSecond = gnssMeasurement.getPseudorangeRateUncertaintyMetersPerSecond();
                }
                amapGnssMeasurement.receivedSvTimeNanos = gnssMeasurement.getReceivedSvTimeNanos();
                amapGnssMeasurement.receivedSvTimeUncertaintyNanos = gnssMeasurement.getReceivedSvTimeUncertaintyNanos();
                if (gnssMeasurement.hasSnrInDb() && !Double.isNaN(gnssMeasurement.getSnrInDb())) {
                    amapGnssMeasurement.setFlag(1);
                    amapGnssMeasurement.snrInDb = gnssMeasurement.getSnrInDb();
                }
                amapGnssMeasurement.state = gnssMeasurement.getState();
                amapGnssMeasurement.svid = gnssMeasurement.getSvid();
                amapGnssMeasurement.timeOffsetNanos = gnssMeasurement.getTimeOffsetNanos();
                amapMeasurements.add(amapGnssMeasurement);
            }
        } catch (Throwable e) {
            ALLog.w(TAG, "", e);
        }
        return amapMeasurements;
    }

    /**
     * Always returns a bean; for a null clock or SDK below 24 it is left at its defaults with no
     * flags set.
     */
    private AmapGnssClock convertClock(GnssClock clock) {
        AmapGnssClock amapGnssClock = new AmapGnssClock();
        try {
            if (Build.VERSION.SDK_INT >= 24 && clock != null) {
                amapGnssClock.describeContents = clock.describeContents();
                // Optional clock fields use the same flag scheme as measurements: leap second 1,
                // time uncertainty 2, full bias 4, bias 8, bias uncertainty 16, drift 32, drift
                // uncertainty 64, elapsed realtime 128, elapsed realtime uncertainty 256.
                if (clock.hasBiasNanos() && !Double.isNaN(clock.getBiasNanos())) {
                    amapGnssClock.setFlag(8);
                    amapGnssClock.biasNanos = clock.getBiasNanos();
                }
                if (clock.hasBiasUncertaintyNanos() && !Double.isNaN(clock.getBiasUncertaintyNanos())) {
                    amapGnssClock.setFlag(16);
                    amapGnssClock.biasUncertaintyNanos = clock.getBiasUncertaintyNanos();
                }
                if (clock.hasDriftNanosPerSecond() && !Double.isNaN(clock.getDriftNanosPerSecond())) {
                    amapGnssClock.setFlag(32);
                    amapGnssClock.driftNanosPerSecond = clock.getDriftNanosPerSecond();
                }
                if (clock.hasDriftUncertaintyNanosPerSecond() && !Double.isNaN(clock.getDriftUncertaintyNanosPerSecond())) {
                    amapGnssClock.setFlag(64);
                    amapGnssClock.driftUncertaintyNanosPerSecond = clock.getDriftUncertaintyNanosPerSecond();
                }
                if (Build.VERSION.SDK_INT >= 29 && clock.hasElapsedRealtimeUncertaintyNanos() && !Double.isNaN(clock.getElapsedRealtimeUncertaintyNanos())) {
                    amapGnssClock.setFlag(256);
                    amapGnssClock.elapsedRealtimeUncertaintyNanos = clock.getElapsedRealtimeUncertaintyNanos();
                }
                if (Build.VERSION.SDK_INT >= 29 && clock.hasElapsedRealtimeNanos()) {
                    amapGnssClock.setFlag(128);
                    amapGnssClock.elapsedRealtimeNanos = clock.getElapsedRealtimeNanos();
                }
                if (clock.hasFullBiasNanos() && clock.getFullBiasNanos() != Long.MIN_VALUE) {
                    amapGnssClock.setFlag(4);
                    amapGnssClock.fullBiasNanos = clock.getFullBiasNanos();
                }
                // Discontinuity count and time in nanoseconds are copied without a flag because
                // the platform always provides them.
                amapGnssClock.hardwareClockDiscontinuityCount = clock.getHardwareClockDiscontinuityCount();
                if (clock.hasLeapSecond() && clock.getLeapSecond() != Integer.MIN_VALUE) {
                    amapGnssClock.setFlag(1);
                    amapGnssClock.leapSecond = clock.getLeapSecond();
                }
                amapGnssClock.timeNanos = clock.getTimeNanos();
                if (clock.hasTimeUncertaintyNanos() && !Double.isNaN(clock.getTimeUncertaintyNanos())) {
                    amapGnssClock.setFlag(2);
                    amapGnssClock.timeUncertaintyNanos = clock.getTimeUncertaintyNanos();
                }
            }
        } catch (Throwable e) {
            ALLog.w(TAG, "", e);
        }
        return amapGnssClock;
    }

    /**
     * Returns a default bean on SDK below 24 or for a null message; otherwise copies the data
     * array reference and the ids, status, svid and type.
     */
    private AmapGnssNavigation convertNavigation(GnssNavigationMessage message) {
        AmapGnssNavigation amapNavigation = new AmapGnssNavigation();
        try {
            if (Build.VERSION.SDK_INT < 24 || message == null) {
                return amapNavigation;
            }
            amapNavigation.data = message.getData();
            amapNavigation.messageId = message.getMessageId();
            amapNavigation.status = message.getStatus();
            amapNavigation.submessageId = message.getSubmessageId();
            amapNavigation.svid = message.getSvid();
            amapNavigation.type = message.getType();
        } catch (Throwable e) {
            ALLog.w(TAG, "", e);
        }
        return amapNavigation;
    }


    /**
     * Either fine or coarse permission is enough here, unlike the satellite, measurement,
     * navigation and NMEA paths, which require fine permission.
     */
    @Override
    public boolean requestGnssUpdates(AmapLocationListener gpsListener, AmapLooper looper) {
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !PermissionChecker.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ALLog.w(TAG, "requestGnssUpdates: no loc permission");
            return false;
        }

        // Stored before the platform call, so a failed request still leaves this listener as the
        // receiver and as the one resetGnssRequest will re-request for.
        this.gpsListener = gpsListener;

        try {
            // Updates arrive on the given looper after conversion by ThreadHelper; the minimum
            // distance is narrowed to float for the platform API.
            SystemServices.getLocationManager().requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    gpsListener.getMinTime(),
                    (float) gpsListener.getMinDistance(),
                    systemGpsListener, ThreadHelper.orMainLooper(ThreadHelper.toAndroidLooper(looper)));
            UpTunnel.reportEvent(110143, ("system gps request:" +
                    gpsListener.getMinTime() + "," + gpsListener.getMinDistance()).getBytes());
            gnssRequested = true;
            return true;
        } catch (Exception e) {
            ALLog.w(TAG, "system gps request error", e);
            return false;
        }
    }

    /**
     * The platform listener is removed first; the argument is used only to build the report text,
     * so a null argument throws after removal, the method returns false and gnssRequested stays
     * true.
     */
    @Override
    public boolean removeGnssUpdates(AmapLocationListener gpsListener) {
        try {
            SystemServices.getLocationManager().removeUpdates(systemGpsListener);
            UpTunnel.reportEvent(110143, ("system gps remove:" +
                    gpsListener.getMinTime() + "," + gpsListener.getMinDistance()).getBytes());
            gnssRequested = false;
            return true;
        } catch (Exception e) {
            ALLog.w(TAG, "system gps remove error", e);
            return false;
        }
    }

    /**
     * Identity hash of the platform GPS listener, which is assigned once per instance, so the
     * value is stable for the life of this manager.
     */
    @Override
    public int getGnssUpdatesSystemListenerIdentityHashCode() {
        return System.identityHashCode(systemGpsListener);
    }

    /**
     * Formatted as the listener's runtime class name, '@', then the decimal identity hash, so it
     * matches the value from the method above.
     */
    @Override
    public String getGnssUpdatesSystemListenerId() {
        return systemGpsListener.getClass().getName() + "@" + System.identityHashCode(systemGpsListener);
    }

    /**
     * Same permission rule and storage order as requestGnssUpdates, but registers the passive
     * provider and does not touch gnssRequested.
     */
    @Override
    public boolean requestPassiveUpdates(AmapLocationListener passiveListener, AmapLooper looper) {
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !PermissionChecker.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ALLog.w(TAG, "requestPassiveUpdates: no loc permission");
            return false;
        }

        this.passiveListener = passiveListener;

        try {
            SystemServices.getLocationManager().requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER,
                    passiveListener.getMinTime(),
                    (float) passiveListener.getMinDistance(),
                    systemPassiveListener, ThreadHelper.orMainLooper(ThreadHelper.toAndroidLooper(looper)));
            UpTunnel.reportEvent(110144, "1".getBytes());
            return true;
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
        return false;
    }

    /**
     * The argument is not used; the single stored passive listener is detached from the platform.
     */
    @Override
    public boolean removePassiveUpdates(AmapLocationListener gpsListener) {
        try {
            SystemServices.getLocationManager().removeUpdates(systemPassiveListener);
            UpTunnel.reportEvent(110144, "2".getBytes());
            return true;
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
        return false;
    }

    /**
     * The listener is stored before registration; on SDK 24+ the result is the platform's own
     * boolean, below 24 it comes from addGpsStatusListener.
     */
    @Override
    public boolean registerSatelliteStatusCallback(
            AmapSatelliteStatusListener listener, AmapLooper looper) {
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ALLog.w(TAG, "registerSatelliteStatusCallback: no loc permission");
            return false;
        }
        this.satelliteStatusListener = listener;
        try {
            boolean callbackStatus = false;
            if (Build.VERSION.SDK_INT >= 24) {
                if (gnssStatusCallback != null) {
                    // A new Handler on the work looper is created for each registration, so status
                    // callbacks run on that thread, not on the passed looper.
                    callbackStatus = SystemServices.getLocationManager().
                            registerGnssStatusCallback(gnssStatusCallback, new Handler(ThreadHelper.orMainLooper(ThreadHelper.toAndroidLooper(AmapContext.getWorkLooper()))));
                }
            } else {
                if (gpsStatusListener != null) {
                    callbackStatus = SystemServices.getLocationManager().
                            addGpsStatusListener(gpsStatusListener);
                }
            }
            return callbackStatus;
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
        return false;
    }

    /**
     * Always returns true, including when unregistering throws or nothing was registered.
     */
    @Override
    public boolean unregisterSatelliteStatusCallback(AmapSatelliteStatusListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                if (gnssStatusCallback != null) {
                    SystemServices.getLocationManager().unregisterGnssStatusCallback(gnssStatusCallback);
                }
            } else {
                if (gpsStatusListener != null) {
                    SystemServices.getLocationManager().removeGpsStatusListener(gpsStatusListener);
                }
            }
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
        return true;
    }

    /**
     * Returns null rather than an empty list, so callers must null-check.
     */
    @Override
    public List<AmapSatellite> getAmapSatellites() {
        return null;
    }

    /**
     * Needs fine permission and an SDK above 24; the listener is stored even when registration is
     * then skipped or fails.
     */
    @Override
    public boolean registerGnssMeasurementsCallback(
            AmapGnssMeasurementListener listener, AmapLooper looper) {
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ALLog.w(TAG, "registerGnssMeasurementsCallback: no loc permission");
            return false;
        }
        this.gnssMeasurementListener = listener;
        if (Build.VERSION.SDK_INT > 24) {
            if (measurementsCallback != null) {
                try {
                    // On SDK 31+ with the cloud switch on, registration asks for full tracking and
                    // delivers on ThreadHelper's executor instead of workHandler; the flag is set
                    // whatever the platform returns.
                    if (Build.VERSION.SDK_INT >= 31 && AmapCloudManager.getInstance().getCloud("gnss_full_tracking", false)) {
                        GnssMeasurementRequest.Builder builder = new GnssMeasurementRequest.Builder().setFullTracking(true);
                        boolean result = SystemServices.getLocationManager().
                                registerGnssMeasurementsCallback(builder.build(),
                                        ThreadHelper.getExecutor(), measurementsCallback);
                        measurementsRegistered = true;
                        ALLog.i(TAG, "request rgm full");
                        return result;
                    }
                } catch (Exception e) {
                    ALLog.w(TAG, "", e);
                    // A failure in the full-tracking path returns false without trying the plain
                    // registration below.
                    return false;
                }
                try {
                    // The flag is set before the call, so it stays true even if registration
                    // throws or returns false, and resetGnssRequest will try again.
                    measurementsRegistered = true;
                    boolean result = SystemServices.getLocationManager().
                            registerGnssMeasurementsCallback(measurementsCallback, workHandler);
                    ALLog.i(TAG, "request rgm");
                    return result;
                } catch (Exception e) {
                    ALLog.w(TAG, "", e);
                }
            }
        }
        return false;
    }

    /**
     * Clears the flag first, then unregisters when possible; always returns true.
     */
    @Override
    public boolean unregisterGnssMeasurementsCallback(AmapGnssMeasurementListener listener) {
        measurementsRegistered = false;
        if (Build.VERSION.SDK_INT > 24) {
            if (measurementsCallback != null) {
                try {
                    SystemServices.getLocationManager().
                            unregisterGnssMeasurementsCallback(measurementsCallback);
                    ALLog.i(TAG, "remove rgm");
                    return true;
                } catch (Exception e) {
                    ALLog.w(TAG, "", e);
                }
            }
        }
        return true;
    }

    /**
     * Returns null, not an empty array.
     */
    @Override
    public Object[] getAmapMeasurements() {
        return null;
    }

    /**
     * Delivers on workHandler; the passed looper is not used. Returns false below SDK 25 or when
     * the platform call throws.
     */
    @Override
    public boolean registerGnssNavigationMessageCallback(
            AmapGnssNavigationListener listener, AmapLooper looper) {
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ALLog.w(TAG, "registerGnssNavigationMessageCallback: no loc permission");
            return false;
        }
        this.gnssNavigationListener = listener;
        if (Build.VERSION.SDK_INT > 24) {
            if (navigationCallback != null) {
                try {
                    return SystemServices.getLocationManager().
                            registerGnssNavigationMessageCallback(navigationCallback, workHandler);
                } catch (Exception e) {
                    ALLog.w(TAG, "", e);
                }
            }
        }
        return false;
    }

    /**
     * Always returns true whether or not anything was unregistered.
     */
    @Override
    public boolean unregisterGnssNavigationMessageCallback(AmapGnssNavigationListener listener) {
        if (Build.VERSION.SDK_INT > 24) {
            if (navigationCallback != null) {
                try {
                    SystemServices.getLocationManager().
                            unregisterGnssNavigationMessageCallback(navigationCallback);
                } catch (Exception e) {
                    ALLog.w(TAG, "", e);
                }
            }
        }
        return true;
    }

    /**
     * The listener is stored before registration; the looper argument is not used, since SDK 24+
     * delivery goes through workHandler.
     */
    @Override
    public boolean addNmeaListener(AmapNmeaListener listener, AmapLooper looper) {
        if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            ALLog.w(TAG, "addNmeaListener: no loc permission");
            return false;
        }
        this.nmeaListener = listener;
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                if (nmeaMessageListener != null) {
                    return SystemServices.getLocationManager().
                            addNmeaListener(nmeaMessageListener, workHandler);
                }
            } else {
                if (legacyNmeaListener != null) {
                    // Before SDK 24 the platform method is called by name through reflection, and
                    // success is assumed unless it throws.
                    ReflectUtils.invokeMethod(SystemServices.getLocationManager(), "addNmeaListener", legacyNmeaListener);
                    return true;
                }
            }
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
        return false;
    }

    /**
     * Always returns true; errors during removal are only logged.
     */
    @Override
    public boolean removeNmeaListener(AmapNmeaListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= 24) {
                if (nmeaMessageListener != null) {
                    SystemServices.getLocationManager().removeNmeaListener(nmeaMessageListener);
                }
            } else {
                if (legacyNmeaListener != null) {
                    ReflectUtils.invokeMethod(SystemServices.getLocationManager(), "removeNmeaListener", legacyNmeaListener);
                }
            }
        } catch (Exception e) {
            ALLog.w(TAG, "", e);
        }
        return true;
    }

    /**
     * Returns an empty array for any time.
     */
    @Override
    public String[] getGGA(long elapsedMillis) {
        return new String[0];
    }

    /**
     * Reflects only the last request or removal that completed in this instance, not whether the
     * platform is delivering fixes.
     */
    @Override
    public boolean isOnGnssRequest() {
        return gnssRequested;
    }

    /**
     * Returns false if the provider check throws, the same result as a disabled provider.
     */
    @Override
    public boolean isGnssEnable() {
        try {
            LocationManager locationManager = SystemServices.getLocationManager();
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            ALLog.d(e);
        }
        return false;
    }

    /**
     * Same pattern as isGnssEnable but for the network provider.
     */
    @Override
    public boolean isNetworkLocationBySystemEnable() {
        try {
            LocationManager locationManager = SystemServices.getLocationManager();
            return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            ALLog.d(e);
        }
        return false;
    }

    /**
     * Re-runs the vendor approximate-location query on workHandler, using the same first-match
     * chain as the constructor.
     */
    @Override
    public void onListenChanged() {
        if (ManuUtil.isXiamo() && XiaomiDimLocator.isSupported()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    XiaomiDimLocator.queryLocationState();
                }
            });
        } else if (ManuUtil.isVivo() && VivoDimLocator.isAvailable()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    VivoDimLocator.queryFuzzyPermission();
                }
            });
        } else if (ManuUtil.isHuawei() && HuaweiDimLocator.isAvailable()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    HuaweiDimLocator.refreshApproxLocation();
                }
            });
        } else if (DefaultDimLocator.isFakeHuawei() && DefaultDimLocator.isAvailable()) {
            workHandler.post(new Runnable() {
                @Override
                public void run() {
                    DefaultDimLocator.refreshApproxLocation();
                }
            });
        }

    }

    /**
     * Returns 0 for any pair of arguments.
     */
    @Override
    public int getCn0Count(int dstA, int dstB) {
        return 0;
    }

    @Override
    public void setFilterGps(boolean filterGps) {
        this.filterGps = filterGps;
        ALLog.d(TAG, "filter gps:" + this.filterGps);
    }

    /**
     * Restarts GPS updates and, when it was active, measurement delivery. Satellite status, NMEA,
     * navigation and passive registrations are left as they are.
     */
    @Override
    public void resetGnssRequest() {
        removeGnssUpdates(gpsListener);
        // Must be read before unregisterGnssMeasurementsCallback, which clears the flag; reading
        // it afterwards would always give false and skip re-registration.
        boolean rgm = measurementsRegistered;
        unregisterGnssMeasurementsCallback(gnssMeasurementListener);
        if (gpsListener != null) {
            // Re-requests on the shared work looper, not on the looper passed to the original
            // request.
            requestGnssUpdates(gpsListener, AmapContext.getWorkLooper());
        }
        if (rgm && gnssMeasurementListener != null) {
            registerGnssMeasurementsCallback(gnssMeasurementListener, AmapContext.getWorkLooper());
        }

    }
}
