/*
 * Tests HistoryLocationRecorder: GPS entries too close in time and space to the newest are
 * dropped, each provider keeps its five newest and ten entries are kept in all. synToDisk writes
 * one Base64 line per entry to "hisloc" in the files dir, the text not showing a "lat" key once
 * decoded, and a new recorder reads that file back. produceContextContent gives null when the cell
 * and Wi-Fi lists passed in are long enough.
 */
package com.autonavi.aps.amapapi.restruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryLocationRecorderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Entries differ only in latitude, type and time; longitude 116.4 and radius 30 are fixed.
     */
    private static HistoryLocation at(double lat, int type, long time) {
        HistoryLocation loc = new HistoryLocation();
        loc.latitude = lat;
        loc.longitude = 116.4;
        loc.radius = 30;
        loc.locationType = type;
        loc.time = time;
        return loc;
    }

    private static List<Double> latitudes(List<HistoryLocation> list) {
        List<Double> result = new ArrayList<>();
        for (HistoryLocation loc : list) {
            result.add(loc.latitude);
        }
        return result;
    }

    @Test
    public void keepsFivePerProviderAndTenInAllThenReadsItsEncryptedFileBack() throws Exception {
        long now = System.currentTimeMillis();
        HistoryLocationRecorder recorder = new HistoryLocationRecorder(context, null);
        // Seven GPS entries one second apart at latitudes 39 to 45; only the five newest, 41 to
        // 45, are kept.
        for (int i = 0; i < 7; i++) {
            recorder.addGpsLocation(at(39.0 + i, 1, now - 100_000 + i * 1000));
        }
        // Within 20 s and 20 m of the newest GPS entry: not kept.
        recorder.addGpsLocation(at(45.0 + 1e-6, 1, now - 93_000));
        assertEquals(List.of(41.0, 42.0, 43.0, 44.0, 45.0), latitudes(recorder.produceContextContent(null, null)));
        for (int i = 0; i < 5; i++) {
            // Five network entries (type 12), 30 s apart, latitudes 20 to 24.
            recorder.addNetworkLocation(at(20.0 + i, 12, now - 50_000 + i * 30_000));
        }
        // Ten in all: the oldest goes.
        recorder.addSysLocation(at(30.0, 5, now), 5);
        assertEquals(List.of(42.0, 43.0, 44.0, 45.0, 20.0, 21.0, 22.0, 23.0, 24.0, 30.0),
                latitudes(recorder.produceContextContent(null, null)));

        recorder.synToDisk();
        File file = new File(context.getFilesDir(), "hisloc");
        String[] lines = new String(Files.readAllBytes(file.toPath())).split("\n");
        // One line per kept entry.
        assertEquals(10, lines.length);
        assertFalse(new String(Base64.getDecoder().decode(lines[0])).contains("\"lat\""));

        // The constructor reads the file synToDisk wrote, so the same ten latitudes come back in
        // the same order.
        HistoryLocationRecorder reloaded = new HistoryLocationRecorder(context, null);
        assertEquals(latitudes(recorder.produceContextContent(null, null)),
                latitudes(reloaded.produceContextContent(null, null)));
        // Enough cells and Wi-Fi: no history is sent.
        assertNull(reloaded.produceContextContent(new ArrayList<>(Collections.nCopies(4, new Cgi())),
                new ArrayList<>(Collections.nCopies(1, null))));
    }
}
