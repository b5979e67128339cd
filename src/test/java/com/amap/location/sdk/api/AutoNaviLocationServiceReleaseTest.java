package com.amap.location.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.location.support.uptunnel.UpTunnel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.UpTunnelUpload;

/**
 * release then resume, as an app calls them. The up-tunnel lives as long as the process, so this runs
 * in a sandbox of its own, with the tunnel as the first init builds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.amap.location.sdk.api.release")
public class AutoNaviLocationServiceReleaseTest {

    /** The app's side, as in AutoNaviLocationServiceTest. */
    private final AutoNaviLocationServiceTest app = new AutoNaviLocationServiceTest();

    @Before
    public void setUp() throws Exception {
        // allowCloudControl is set between setUp and init so this init starts a requester.
        app.setUp();
        app.allowCloudControl = true;
        app.init();
    }

    @After
    public void tearDown() {
        app.tearDown();
    }

    private void awaitCloudRequests(int count) throws InterruptedException {
        // Up to 100 × 50 ms = 5 s of wall clock, as requests arrive from other threads.
        for (int i = 0; i < 100 && app.server.received("cloud").size() < count; i++) {
            Thread.sleep(50);
        }
        // Exactly one more fetch per resume; a second one would also fail this.
        assertEquals(count, app.server.received("cloud").size());
    }

    private boolean uploaded(int id) {
        return app.server.received("uptunnel").stream().anyMatch(r -> ((UpTunnelUpload.Record) r).id == id);
    }

    @Test
    public void releaseThenResumeLeavesTheTunnelUploading() throws Exception {
        // cloud control allowed: the requester fetches the cloud config, and again after resume
        shadowOf(app.worker).idleFor(Duration.ofSeconds(3));
        awaitCloudRequests(1);
        app.service.release();
        app.service.resume();
        shadowOf(app.worker).idleFor(Duration.ofSeconds(3));
        awaitCloudRequests(2);
        Looper tunnel = AutoNaviLocationServiceTest.tunnelLooper();
        // Reported after resume, so it uploads only if resume restarted the tunnel.
        UpTunnel.reportEvent(900101, "after resume".getBytes());
        // the tunnel's next upload check
        shadowOf(tunnel).idleFor(Duration.ofMinutes(5).plusSeconds(1));
        // Waits for both the upload and the emptying of table 2, which may come at different
        // times.
        for (int i = 0; i < 100 && !(uploaded(900101) && UpTunnel.getTableSize(2) == 0); i++) {
            Thread.sleep(50);
        }
        assertTrue(uploaded(900101));
        assertEquals(0, UpTunnel.getTableSize(2));
    }
}
