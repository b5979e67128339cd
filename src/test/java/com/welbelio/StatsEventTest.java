package com.welbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** StatsManager and its LogWriter keep the first context they get, so the class runs in a sandbox of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welbelio.statsevent")
public class StatsEventTest {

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
}
