package com.amap.location.sdk.uptunnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.amap.location.db.sqlite.DbManager;
import com.amap.location.device.ContextHolder;
import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.nativeability.NativeAbilityImpl;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.sdk.adapter.UpTunnelWrapper;
import com.amap.location.signal.SignalManagerImpl;
import com.amap.location.signal.impl.bluetooth.SignalProviderImpl;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.network.EmptyNetwork;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.network.HttpResponse;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.uptunnel.db.DbProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.StubServer;
import stubserver.UpTunnelUpload;
import testsupport.LoopbackNetwork;

@RunWith(RobolectricTestRunner.class)
public class UpTunnelRouterTest {
    /**
     * One server for all the tests of the class, as the services it is reached through are
     * registered only once.
     */
    private static StubServer server;
    /**
     * Tests run so far in this process; each one moves the fake clock on by that many days.
     */
    private static int tests;
    /**
     * Past the next upload check (5 minutes after the start of a test or the last try) and short of
     * the 60 s after it at which an upload that is still on its way would be given up.
     */
    private static final Duration NEXT_CHECK = Duration.ofMinutes(5).plusSeconds(1);

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The tunnel and its services stay registered for the whole process, so they are set up
        // only with the first test.
        if (server == null) {
            server = new StubServer();
            // The services the tunnel uses, as SdkInitializer registers them.
            ContextHolder.setContext(context);
            AmapContext.initContext(context);
            HandlerThreadManagerImpl threads = new HandlerThreadManagerImpl();
            AmapContext.initHandlerThreadManager(threads);
            HeaderConfig.setProcessName(context.getPackageName());
            AmapContext.initPlatformStatus(new PhonePlatformStatus());
            AmapContext.initSecurity(new NativeAbilityImpl());
            AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
            AmapContext.initDB(new DbManager());
            AmapContext.initSignalProvider(new SignalProviderImpl());
            AmapContext.initSignalManager(new SignalManagerImpl());
            AmapContext.initWorkLooper(threads.getMainAmapLooper());
            AmapContext.initUptunnel(new UpTunnelWrapper());
        }
        // Set again for every test, since a test may replace the network with one whose uploads
        // fail.
        AmapContext.initNetwork(new LoopbackNetwork(server));
        // On Wi-Fi, where every channel may upload.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The tunnel lives as long as the process, but Robolectric empties its looper's queue and
        // restarts the fake clock after each test: a day more than the test before puts the last
        // upload far behind, and pausing and resuming re-arms the upload checks.
        idle(Duration.ofDays(++tests));
        // Rows an earlier test class left in the tunnel go up first, as a test's own rows do, so
        // that no upload is still on its way when a test starts: the first check, 20 ms on, sends
        // them, and the clock stands still till they are accepted (60 s on, an upload still on its
        // way would be given up, and the next try is 5 minutes later).
        assertTrue(eventually(() -> uploadThreadsWait(true)));
        UpTunnelRouter.getInstance().stopUpload();
        UpTunnelRouter.getInstance().startUpload();
        // One second covers the first check, 20 ms after resuming.
        idle(Duration.ofSeconds(1));
        assertTrue(eventually(UpTunnelRouterTest::uploaded));
    }

    /** Whether the tables a test uploads from (counts, events, blocks) are empty. */
    private static boolean uploaded() {
        return UpTunnel.getTableSize(1) == 0 && UpTunnel.getTableSize(2) == 0 && UpTunnel.getTableSize(5) == 0;
    }

    /** Whether every upload thread waits for its next task; with none, whether none is as well. */
    private static boolean uploadThreadsWait(boolean none) {
        // A thread counts as waiting only in WAITING; TIMED_WAITING, BLOCKED or RUNNABLE make the
        // answer false.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("UploadController"))
                .map(t -> t.getState() == Thread.State.WAITING).reduce(Boolean::logicalAnd).orElse(none);
    }

    /**
     * The tunnel's looper, found by its thread's name, polled up to 100 times 50 ms apart (about 5
     * s) as the thread may not be running yet.
     */
    private static Looper tunnelLooper() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals("UpTunnelWorkThread")) {
                    return looper;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the tunnel's thread did not start");
    }

    /** Lets the fake clock run on the tunnel's looper. */
    private static void idle(Duration duration) throws InterruptedException {
        shadowOf(tunnelLooper()).idleFor(duration);
    }

    /** What the stand-in received for an id, waiting up to 5 s for the first of it. */
    private static List<String> arrived(int id) throws InterruptedException {
        // The wait's result is not checked: on time-out the empty list fails the caller's
        // comparison, showing what did arrive.
        eventually(() -> !received(id).isEmpty());
        return received(id);
    }

    /**
     * Polls up to 100 times 50 ms apart, about 5 s, and checks once more at the end so a condition
     * met during the last sleep still counts.
     */
    private static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static List<String> received(int id) {
        // A record's text starts with the number of the table its row came from, e.g. "1:900001=2"
        // for two counts of 900001 from table 1.
        return server.received("uptunnel").stream().map(r -> (UpTunnelUpload.Record) r)
                .filter(r -> r.id == id).map(String::valueOf).collect(Collectors.toList());
    }

    @Test
    public void countsAndEventsArriveDecodedAfterAnUpload() throws Exception {
        // Two counts for one id go up as a single record with the value 2.
        UpTunnel.addCount(900001);
        UpTunnel.addCount(900001);
        UpTunnel.reportEvent(900002, "seen".getBytes());
        UpTunnel.reportBlockData(900003, "block".getBytes());
        idle(NEXT_CHECK);
        assertEquals(List.of("1:900001=2"), arrived(900001));
        assertEquals(List.of("2:900002=seen"), arrived(900002));
        assertEquals(List.of("5:900003=block"), arrived(900003));
        assertTrue(eventually(UpTunnelRouterTest::uploaded));
    }

    @Test
    public void aFailedUploadKeepsTheRowsForTheNextTry() throws Exception {
        CountDownLatch tried = new CountDownLatch(1);
        AmapContext.initNetwork(new EmptyNetwork() {
            @Override
            public HttpResponse post(HttpRequest request) {
                tried.countDown();
                // A null response is taken as a failed upload, so the row stays in table 2.
                return null;
            }
        });
        UpTunnel.reportEvent(900004, "again".getBytes());
        idle(NEXT_CHECK);
        assertTrue(tried.await(5, TimeUnit.SECONDS));
        // Lets the failure reach the tunnel's looper before the fake clock moves on: the upload
        // thread hands it on, then waits for the next task (with no such thread, it is not done).
        assertTrue(eventually(() -> uploadThreadsWait(false)));
        assertEquals(1, UpTunnel.getTableSize(2));
        AmapContext.initNetwork(new LoopbackNetwork(server));
        // The next try comes with the following check, another 5 minutes on.
        idle(NEXT_CHECK);
        assertEquals(List.of("2:900004=again"), arrived(900004));
        assertTrue(eventually(() -> UpTunnel.getTableSize(2) == 0));
    }

    @Test
    public void pausedUploadsWaitForResumeAndReportsWhilePausedAreDropped() throws Exception {
        UpTunnel.reportEvent(900005, "kept".getBytes());
        idle(Duration.ofSeconds(11));
        UpTunnelRouter.getInstance().stopUpload();
        // The tunnel is paused, so this report is not stored: table 2 still holds one row after 6
        // minutes, past the 5-minute check.
        UpTunnel.reportEvent(900006, "dropped".getBytes());
        idle(Duration.ofMinutes(6));
        assertEquals(1, UpTunnel.getTableSize(2));
        UpTunnelRouter.getInstance().startUpload();
        // One second after resuming covers the first check, 20 ms on.
        idle(Duration.ofSeconds(1));
        assertEquals(List.of("2:900005=kept"), arrived(900005));
        assertTrue(received(900006).isEmpty());
        assertTrue(eventually(() -> UpTunnel.getTableSize(2) == 0));
    }

    @Test
    public void feedbackUploadsTheKeyLog() throws Exception {
        AmapContentValues row = new AmapContentValues();
        row.put("type", 900007);
        row.put("value", "key line".getBytes());
        // "key line" is 8 bytes.
        row.put("size", 8);
        row.put("time", System.currentTimeMillis());
        DbProvider.getInstance().insert("key_log", row);
        // An hour of checks leaves the key log in place; it goes up only on uploadLogCmd.
        idle(Duration.ofHours(1));
        assertEquals(1, UpTunnel.getTableSize(3));
        UpTunnel.uploadLogCmd();
        assertEquals(List.of("3:900007=key line"), arrived(900007));
        assertTrue(eventually(() -> UpTunnel.getTableSize(3) == 0));
    }
}
