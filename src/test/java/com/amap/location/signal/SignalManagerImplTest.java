/*
 * Feeds each kind of signal from Robolectric's shadowed system services through SignalManagerImpl,
 * obtained via signals() from SignalTestBase, and checks what the library's listeners receive on
 * the test looper. Wi-Fi scans, cell info and signal strength, GNSS fixes, satellites, NMEA and
 * measurement status, barometer events via SensorProxy, phone status broadcasts and the
 * location-dim check are each covered by one test. Every test registers listeners first, then
 * drives the shadow, then calls settle before asserting. Permissions and the device-info
 * implementation are changed per test; the device-info change is restored in a finally block.
 */
package com.amap.location.signal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.GnssStatus;
import android.location.Location;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;

import com.amap.location.fusion.sampling.SensorProxy;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.cell.AmapCellLte;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.device.IDeviceInfo;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.signal.cell.AmapCellListener;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.amap.location.support.signal.status.PhoneStatListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each signal from the shadowed device through SignalManagerImpl, as the library asks for it. */
@RunWith(RobolectricTestRunner.class)
public class SignalManagerImplTest extends SignalTestBase {

    @Test
    public void wifiScanResultsReachAWifiListenerAsBeans() throws Exception {
        // One scan result: ssid "home", a BSSID, empty capabilities, RSSI -55 and frequency 2412.
        shadowOf(SystemServices.getWifiManager()).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("home", "aa:bb:cc:dd:ee:01", "", -55, 2412)));
        List<AmapWifi> got = new ArrayList<>();
        signals().getWifi().addWifiChangedListener((wifis, scan) -> got.addAll(wifis), looper);
        assertTrue(signals().getWifi().startScan());
        settle(0);
        settle(0);
        assertEquals(1, got.size());
        // The bean holds the MAC as a long, so the expected value goes through the same macToLong
        // conversion.
        assertEquals(AmapWifi.macToLong("aa:bb:cc:dd:ee:01"), got.get(0).mac);
        assertEquals(-55, got.get(0).rssi);
        assertEquals("home", got.get(0).ssid);
        assertEquals(2412, got.get(0).frequency);
    }

    @Test
    public void cellInfoReachesACellListenerAndAnUnknownGsmSignalStaysUnknown() throws Exception {
        List<AmapCell> cells = new ArrayList<>();
        // A one-element array lets the anonymous listener hand back the GSM value it last
        // received.
        int[] gsm = {0};
        signals().getTelephony().addCellStatusListener(cellListener(cells, gsm), looper);
        reportCell();
        // No GSM reading: the platform reports ASU 99, "unknown".
        shadowOf(SystemServices.getTelephonyManager()).setSignalStrength(
                SignalStrengthBuilder.newBuilder().build());
        settle(0);
        // The first reported cell is the registered LTE cell built in reportCell, so it is marked
        // main.
        AmapCellLte cell = (AmapCellLte) cells.get(0);
        assertTrue(cell.main);
        // CellIdentityLte(mcc 460, mnc 0, ci 12345, pci 7, tac 4321): the int mcc comes out as the
        // string "460", and ci and tac keep their values.
        assertEquals("460", cell.mcc);
        assertEquals(12345, cell.ci);
        assertEquals(4321, cell.tac);
        // A GSM reading of ASU 99 is passed on as Integer.MAX_VALUE, not as a number.
        assertEquals(Integer.MAX_VALUE, gsm[0]);
    }

    @Test
    public void retryStartRegistersWhatFailedBefore() throws Exception {
        // The listener is added while fine location is denied; after the grant, only retryStart
        // can register it, and exactly one cell then arrives.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<AmapCell> cells = new ArrayList<>();
        signals().getTelephony().addCellStatusListener(cellListener(cells, new int[1]), looper);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signals().retryStart();
        reportCell();
        settle(0);
        assertEquals(1, cells.size());
    }

    /**
     * Collects every reported cell, and stores only the first (GSM) argument of a signal strength
     * change.
     */
    private static AmapCellListener cellListener(List<AmapCell> cells, int[] gsm) {
        return new AmapCellListener() {
            public void onCellInfoChanged(List<AmapCell> c) { cells.addAll(c); }
            public void onSignalStrengthsChanged(int g, int c, int l) { gsm[0] = g; }
            public void onDataConnectionStateChanged() { }
        };
    }

    private void reportCell() throws InterruptedException {
        settle(0);
        Thread.sleep(600); // registration reports the current cells; the next may follow 500 ms on
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(new CellIdentityLte(460, 0, 12345, 7, 4321)).build();
        shadowOf(SystemServices.getTelephonyManager()).setAllCellInfo(Collections.singletonList(lte));
    }

    @Test
    public void gnssLocationsSatellitesAndNmeaReachTheirListeners() throws Exception {
        IGnssManager gnss = signals().getGnss();
        List<AmapLocation> fixes = new ArrayList<>();
        List<String> got = new ArrayList<>();
        // requestGnssUpdates returns true when the request is accepted; the listener records fixes
        // only.
        assertTrue(gnss.requestGnssUpdates(new AmapLocationListener("test") {
            public void onLocationChanged(AmapLocation l) { fixes.add(l); }
            public void onStatusChanged(String p, int s) { }
            public void onProviderEnabled(String p) { }
            public void onProviderDisabled(String p) { }
        }, looper));
        gnss.registerSatelliteStatusCallback(new AmapSatelliteStatusListener() {
            public void onStarted() { got.add("started"); }
            public void onStopped() { }
            public void onFirstFix(int ms) { }
            public void onSatelliteChanged(int used, float cn0, List<AmapSatellite> s) {
                got.add(used + "/" + s.size() + "/" + cn0);
            }
        }, looper);
        gnss.addNmeaListener((time, nmea) -> got.add(nmea), looper);
        gnss.registerGnssMeasurementsCallback(new AmapGnssMeasurementListener() {
            public void onGnssMeasurementsReceived(List<AmapGnssMeasurement> m, AmapGnssClock c) { }
            public void onStatusChanged(int status) { got.add("rgm " + status); }
        }, looper);

        Location fix = new Location("gps");
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(5);
        shadowOf(SystemServices.getLocationManager()).simulateLocation(fix);
        shadowOf(SystemServices.getLocationManager()).simulateGnssStatusStarted();
        // Two satellites in constellation 1, svids 1 and 2 with C/N0 30 and 40; only the first is
        // used in the fix. Expected summary "1/2/35.0": 1 used, 2 seen, mean C/N0 (30+40)/2 =
        // 35.0.
        shadowOf(SystemServices.getLocationManager()).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(1, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(1, 2, 40, 45, 90, true, true, false, false, 0, false, 0).build());
        String gga = "$GPGGA,120000.00,3954.0,N,11624.0,E,1,08,1.0,50.0,M,0.0,M,,*5C";
        // The NMEA sentence carries timestamp 1000.
        shadowOf(SystemServices.getLocationManager()).simulateNmeaMessage(gga, 1000);
        shadowOf(SystemServices.getLocationManager()).simulateGnssMeasurementsStatus(1);
        settle(0);

        assertEquals(39.9, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(116.4, fixes.get(0).getLongitude(), 1e-9);
        assertEquals(5, fixes.get(0).getAccuracy(), 1e-6);
        // Callbacks arrive in the order the shadow produced them: start, satellite summary, NMEA
        // sentence, measurement status 1.
        assertEquals(List.of("started", "1/2/35.0", gga, "rgm 1"), got);
        // getGGA(1500) returns the sentence stamped 1000 split into fields, the first being
        // "$GPGGA".
        assertEquals("$GPGGA", gnss.getGGA(1500)[0]);
        assertTrue(gnss.isOnGnssRequest());
    }

    @Test
    public void sensorEventsReachAnISensorListenerThroughTheSensorProxy() throws Exception {
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(SystemServices.getSensorManager()).addSensor(barometer);
        List<Float> got = new ArrayList<>();
        SensorProxy proxy = SensorProxy.getInstance();
        // A dynamic proxy stands in for ISensorListener; only onSetPressure is recorded, and its
        // third argument is the pressure value.
        proxy.setListener((ISensorListener) Proxy.newProxyInstance(ISensorListener.class.getClassLoader(),
                new Class<?>[]{ISensorListener.class}, (p, method, args) -> {
                    if (method.getName().equals("onSetPressure")) {
                        got.add((Float) args[2]);
                    }
                    return null;
                }));
        proxy.start();
        // Mode 1 registers the sensor listener off the test thread, so the loop polls for up to 5
        // s until the shadow sees a listener.
        proxy.updateMode(1);
        for (int i = 0; i < 500 && shadowOf(SystemServices.getSensorManager()).getListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        shadowOf(SystemServices.getSensorManager()).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder().setSensor(barometer).setTimestamp(7).setValues(new float[]{1013.25f}).build());
        // Mode 0 unregisters; the poll waits until no listener remains.
        proxy.updateMode(0);
        for (int i = 0; i < 500 && !shadowOf(SystemServices.getSensorManager()).getListeners().isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Sent with no listener registered, so the 900 reading never reaches the proxy and only
        // 1013.25 is recorded.
        shadowOf(SystemServices.getSensorManager()).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder().setSensor(barometer).setTimestamp(8).setValues(new float[]{900f}).build());
        assertEquals(List.of(1013.25f), got);
    }

    @Test
    public void aPhoneStatusChangeReachesTheListenersWhoseMaskCoversIt() throws Exception {
        List<String> got = new ArrayList<>();
        // Masks: "screen" covers 0x20 (32), "net" covers 0x02|0x04 (6).
        signals().getPhoneStat().addStatusListener(status("screen", 0x20, got), looper);
        signals().getPhoneStat().addStatusListener(status("net", 0x04 | 0x02, got), looper);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent("android.intent.action.AIRPLANE_MODE"));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        settle(999);
        // After 999 ms nothing has been delivered; the reports come out only once the settles
        // reach 1000 ms.
        assertTrue(got.isEmpty());
        settle(1);
        // The two screen broadcasts give one report with action 32; the net listener gets actions
        // 2 and 4, both inside its mask, and neither listener gets the other's actions.
        assertEquals(List.of("screen 32", "net 2", "net 4"), got);
    }

    private static PhoneStatListener status(String name, long mask, List<String> got) {
        return new PhoneStatListener() {
            public void onChange(long action, JSONObject info) { got.add(name + " " + action); }
            public long getAction() { return mask; }
        };
    }

    @Test
    public void locationDimAnswersFromTheVendorLocatorAndTheApproximatePermission() throws Exception {
        // With fine location granted and no vendor setup, location is not dim; denying fine
        // location makes it dim.
        assertFalse(signals().getPhoneStat().isLocationDim());
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(signals().getPhoneStat().isLocationDim());
        // Grants fine location together with the vendor's approximate-location permission, and
        // installs a device info whose every method returns the same brand string.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                "com.huawei.permission.ACCESS_APPROXIMATELY_LOCATION");
        HeaderConfig.setDeviceInfoImpl((IDeviceInfo) Proxy.newProxyInstance(
                IDeviceInfo.class.getClassLoader(), new Class<?>[]{IDeviceInfo.class},
                (proxy, method, args) -> "HUAWEI"));
        try {
            // The GNSS provider asks the vendor locator when it is made.
            signals().getGnss().isGnssEnable();
            settle(0);
            assertTrue(signals().getPhoneStat().isLocationDim());
        } finally {
            // Restored in finally so later tests get no stub device info even when an assertion
            // fails.
            HeaderConfig.setDeviceInfoImpl(null);
        }
    }
}
