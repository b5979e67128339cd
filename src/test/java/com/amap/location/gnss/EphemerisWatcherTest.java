/*
 * Checks that the ephemeris watcher replaces a local file whose bytes differ from the served file
 * of the same name, and only then passes the local path to the native RTK setup.
 */
package com.amap.location.gnss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.location.gnss.algo.EphemerisWatcher;
import com.amap.location.support.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EphemerisWatcherTest {

    @Test
    public void aStaleFileIsReplacedByTheDownloadAndCheckedBeforeRtkSetup() throws Exception {
        GnssTestEnv.start("{}");
        // The file served from the StubServer's data folder; the local copy uses the same name
        // under gnss/ephemeris in the app's storage.
        File served = StubServer.DATA.resolve("ephemeris/202634616.rnx").toFile();
        File local = new File(FileUtils.getInnerStoragePath() + "/gnss/ephemeris", served.getName());
        local.getParentFile().mkdirs();
        // The five "stale" bytes differ from the served file, so the watcher has to download it
        // again.
        Files.write(local.toPath(), "stale".getBytes());

        EphemerisWatcher watcher = new EphemerisWatcher(GnssTestEnv.mainLooper);
        watcher.start();
        GnssTestEnv.await(watcher::isRtkReady);

        // After the download the local file matches the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(local.toPath()));
        // GnssTestEnv records every native call with its arguments, and the first argument of
        // setupRTKnav must be the local path.
        assertTrue(GnssTestEnv.nativeCalls.stream().anyMatch(c -> c[0].equals("setupRTKnav")
                && ((Object[]) c[1])[0].equals(local.getPath())));
        // The server saw latest.txt first and then the file named in it.
        assertEquals(Arrays.asList("latest.txt", served.getName()), GnssTestEnv.server.received("ephemeris"));
        watcher.stop();
    }
}
