package com.welbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amap.location.support.uptunnel.IUpTunnel;
import com.amap.location.support.uptunnel.UpTunnel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client layer's statistics. StatsManager and its LogWriter keep the first context they get, and the up-tunnel is
 * process-wide, so the class runs in a sandbox of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welbelio.clientstats")
public class ClientStatsTest {

    @Test
    public void reportEventAppendsTheEventToItsFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StatsManager.getInstance(context).reportEvent("event-1");
        StatsManager.getInstance(context).reportEvent("event-2");
        List<String> lines = Files.readAllLines(new File(context.getFilesDir(), "stats_event").toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).matches("\\d+,.*,event-1"));
        assertTrue(lines.get(1).matches("\\d+,.*,event-2"));
    }

    @Test
    public void errorsAreNotKeptWhileTheExceptionSwitchIsOff() throws Exception {
        List<String> batches = new CopyOnWriteArrayList<>();
        UpTunnel.init((IUpTunnel) Proxy.newProxyInstance(IUpTunnel.class.getClassLoader(),
                new Class<?>[]{IUpTunnel.class}, (p, m, a) -> {
                    if (m.getName().equals("reportLog")) {
                        batches.add((String) a[1]);
                    }
                    return m.getReturnType() == long.class ? 0L : null;
                }));
        StatsClient client = StatsClient.getInstance(
                new SdkConfig.Builder("stats", "stats", "key").setSdkPackages(new String[]{"stats"}).build());
        client.init(RuntimeEnvironment.getApplication());
        client.setConfig(false, true, true, true, null);
        // Kept, the eleventh would send the ten before it (ClientLogTest).
        for (int i = 0; i < 11; i++) {
            client.report(LogEntry.createError("key", "off " + i));
        }
        assertTrue(batches.isEmpty());
    }
}
