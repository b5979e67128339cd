package com.amap.location.offline2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellIdentityLte;

import com.amap.location.db.sqlite.DbManager;
import com.amap.location.device.ContextHolder;
import com.amap.location.nativeability.NativeAbilityImpl;
import com.amap.location.offline2.upload.ApUploader;
import com.amap.location.networklocator.NetworkLocationEngine;
import com.amap.location.networklocator.NetworkLocatorConfig;
import com.amap.location.signal.SignalTestBase;
import com.amap.location.signal.impl.helper.SystemServices;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.nl.NetworkLocationListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;
import testsupport.LoopbackNetwork;

/**
 * Offline location from downloaded data, through the network engine that falls back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineManagerTest extends SignalTestBase {
    private StubServer server;
    private NetworkLocationEngine engine;

    /** The app's set-up, the serving cell and a scan, then the engine, which starts the offline part. */
    private void start() throws Exception {
        server = new StubServer();
        ContextHolder.setContext(app);
        // Wall time follows Robolectric's clock, so that the data can expire within the test.
        AmapContext.initPlatformStatus(new PhonePlatformStatus() {
            @Override
            public long getCurrentTimeMillis() {
                // Wall time moves with elapsedRealtime plus a fixed offset, so idling 31 days
                // below moves it 31 days too.
                return SystemClock.elapsedRealtime() + 1_700_000_000_000L;
            }
        });
        AmapContext.initWorkPath(app.getFilesDir().getAbsolutePath(), "");
        AmapContext.initSecurity(new NativeAbilityImpl());
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
        AmapContext.initDB(new DbManager());
        AmapContext.initNetwork(new LoopbackNetwork(server));
        device();
        engine = new NetworkLocationEngine(new NetworkLocatorConfig());
        AmapContext.initNetworkLocator(engine);
        engine.init();
    }

    @After
    public void tearDown() {
        engine.destroy();
        server.close();
    }

    /** The serving LTE cell 460:11:4101:20000001 and a scan of three access points, measured now. */
    private void device() {
        // Area 460:11:4101, which runUntil waits for, is built from this cell's mcc, mnc and tac.
        shadowOf(SystemServices.getTelephonyManager()).setAllCellInfo(Collections.singletonList(
                CellInfoLteBuilder.newBuilder().setRegistered(true)
                        .setTimeStampNanos(SystemClock.elapsedRealtimeNanos())
                        .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build())
                        .setCellIdentity(new CellIdentityLte(460, 11, 20000001, 7, 4101)).build()));
        List<ScanResult> results = new ArrayList<>();
        String[] macs = {"02:1a:11:00:00:01", "02:1a:11:00:00:02", "02:1a:11:00:00:03"};
        for (int i = 0; i < macs.length; i++) {
            // The rssi values -50, -60 and -70 give weights 50, 40 and 30 (100 + rssi).
            ScanResult r = ShadowScanResult.newInstance("ap" + i, macs[i], "", -50 - 10 * i, 2412);
            // Microseconds since boot, so the scan counts as fresh.
            r.timestamp = SystemClock.elapsedRealtime() * 1000;
            results.add(r);
        }
        shadowOf(SystemServices.getWifiManager()).setScanResults(results);
    }

    /** Lets the offline downloader's timers run, a second at a time, until the server got what is expected. */
    private void runUntil(String expected) throws Exception {
        // Up to 300 simulated seconds, one second per round, give the downloader's timers time to
        // fire.
        for (int i = 0; i < 300 && !server.received("offline").contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // On failure, the message lists everything the server received.
        assertTrue(server.received("offline").toString(), server.received("offline").contains(expected));
        // Gives the background work that follows the request time to finish before the test goes
        // on.
        Thread.sleep(200);
    }

    /** One answer of the engine to a listener (null when there is none). */
    private AmapLocationNetwork locate() throws Exception {
        final List<AmapLocationNetwork> got = new ArrayList<>();
        NetworkLocationListener listener = new NetworkLocationListener(NetworkLocationListener.TYPE_FROM_AMAP) {
            @Override
            public void onLocationChanged(AmapLocationNetwork loc, AmapFps fps) {
                got.add(loc);
            }
        };
        engine.requestLocationUpdates(listener, true, AmapContext.getWorkLooper());
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        engine.removeUpdates(listener);
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void downloadedAreaLocatesOfflineCorrectionsAreUploadedExpiredDataIsNotUsed() throws Exception {
        start();
        runUntil("area 460:11:4101");
        for (int i = 0; i < 100 && ApUploader.getInstance().nextArea() != null; i++) {
            Thread.sleep(50); // until the area's data is stored
        }
        // Online, the server's fix shows access point 3 stored 2.8 km off: it is recorded, and uploaded
        // once the network changes.
        device();
        assertTrue(locate().isCorrect());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The access point's MAC read as a number: 0x021a11000003 = 2310977617923.
        runUntil("correction " + 0x021a11000003L);

        // With the server closed, answers can only come from stored or learned data.
        server.close();
        device();
        AmapLocationNetwork loc = locate();
        // Access points 1 and 2 weighted 50 and 40 (100 + rssi); 3 was corrected out.
        assertEquals("wifioff", loc.getCacheType());
        // Total weight 50 + 40 = 90.
        assertEquals((50 * 121.471 + 40 * 121.4714) / 90, loc.getLongitude(), 1e-6);
        assertEquals((50 * 31.23 + 40 * 31.2303) / 90, loc.getLatitude(), 1e-6);
        assertEquals(30f, loc.getAccuracy(), 1e-3f);
        // From the cell alone: a position, which a strict call drops.
        AmapFps cellOnly = new AmapFps();
        cellOnly.cells.addAll(AmapContext.getSignalManager().getTelephony().getCellList());
        // The last argument is the strict flag. Without it, the cell alone yields a position from
        // the file data.
        assertEquals("file", OfflineManager.getInstance().locate(cellOnly, false, null).getCacheType());
        assertNull(OfflineManager.getInstance().locate(cellOnly, true, null));

        // Advances SystemClock, and through it the wall time above, by 31 days. device() then
        // refreshes the measurement timestamps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(31));
        device();
        // The expired data is not used; the place, located online before, is still learned.
        assertEquals("mini", locate().getCacheType());
    }
}
