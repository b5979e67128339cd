/*
 * Tests FileLoader against a StubServer reached through LoopbackNetwork: loadFile downloads a
 * named file, stores it with its ETag and passes it to parseFile, flagged new on a 200 and not new
 * when a 304 lets it reuse the stored copy. A body that breaks off midway and a 404 each lead to
 * no parseFile call and do not block the next try. load() runs the loader's looper and then the
 * download pool before reading what parseFile recorded.
 */
package com.amap.location.support.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.amap.location.device.ContextHolder;
import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.handler.LooperWrapper;
import com.amap.location.platform.PhonePlatformStatus;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.util.ThreadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testsupport.LoopbackNetwork;

@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {

    private StubServer server;
    private HandlerThread thread;
    /**
     * parseFile writes "isNew content" here, or the exception text; the test reads one entry per
     * load.
     */
    private final LinkedBlockingQueue<String> parsed = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
        AmapContext.initHandlerThreadManager(new HandlerThreadManagerImpl());
        AmapContext.initPlatformStatus(new PhonePlatformStatus());
        server = new StubServer();
        // Every request the loader makes goes to the local StubServer, which also records the
        // status and path it answered.
        AmapContext.initNetwork(new LoopbackNetwork(server));
        thread = new HandlerThread("files");
        // The "files" thread's looper is the one the loader is built with; load() idles it.
        thread.start();
    }

    @After
    public void tearDown() {
        thread.quit();
        server.close();
    }

    /** What parseFile got, or null. The download pool runs one task at a time, so the latch waits for it. */
    private String load(FileLoader loader, String name) throws Exception {
        loader.loadFile(name);
        shadowOf(thread.getLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind the download task on ThreadUtils' pool and must run
        // within 10 s.
        ThreadUtils.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // poll() does not wait: if parseFile was never called it returns null, which is how the
        // tests see that nothing was parsed.
        return parsed.poll();
    }

    private FileLoader loader() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "loader");
        // Files go under a "loader" directory in the app's files dir; the file name appended to
        // this URL reaches the server as /sample/<name>.
        return new FileLoader("sample", dir.getPath(), new LooperWrapper(thread.getLooper())) {
            @Override
            public String getUrl() {
                return "https://files.example/sample";
            }

            @Override
            public void parseFile(File file, boolean isNew) {
                // Any failure to read the file is recorded as text, so it shows up in the test's
                // assertions.
                try {
                    parsed.add(isNew + " " + new String(Files.readAllBytes(file.toPath())));
                } catch (Exception e) {
                    parsed.add(e.toString());
                }
            }
        };
    }

    @Test
    public void aDownloadStoresTheFileAndItsETagAndA304KeepsIt() throws Exception {
        FileLoader loader = loader();
        String served = new String(Files.readAllBytes(StubServer.DATA.resolve("files/sample/hello.txt")));

        // First load: the server answers 200, parseFile sees isNew true with the served bytes, and
        // the stored ETag is a quoted string.
        assertEquals("true " + served, load(loader, "hello.txt"));
        String eTag = loader.getETag("hello.txt");
        assertTrue(eTag.startsWith("\""));

        // Second load: the server answers 304 (asserted below), so the stored file is parsed again
        // with isNew false and the ETag is unchanged.
        assertEquals("false " + served, load(loader, "hello.txt"));
        assertEquals(eTag, loader.getETag("hello.txt"));
        assertEquals(List.of("200 /sample/hello.txt", "304 /sample/hello.txt"), server.received("file"));
    }

    @Test
    public void aDownloadBrokenOffMidwayLeavesNoPartFileForTheNextTry() throws Exception {
        FileLoader loader = loader();
        String served = new String(Files.readAllBytes(StubServer.DATA.resolve("files/sample/hello.txt")));
        assertEquals("true " + served, load(loader, "hello.txt"));
        // A 200 whose body breaks off after three bytes.
        AmapContext.initNetwork(new LoopbackNetwork(server) {
            @Override
            public HttpResponse get(HttpRequest request) {
                HttpResponse response = new HttpResponse();
                response.statusCode = 200;
                response.stream = new InputStream() {
                    private int left = 3;

                    @Override
                    public int read() throws IOException {
                        if (left-- > 0) {
                            return 'x';
                        }
                        throw new IOException("connection reset");
                    }
                };
                return response;
            }
        });
        // The broken body leads to no parseFile call.
        assertNull(load(loader, "hello.txt"));
        AmapContext.initNetwork(new LoopbackNetwork(server));
        // Once the normal network is back, the next load downloads again and parses the full
        // served content as new, with no three-byte part file left in its way.
        assertEquals("true " + served, load(loader, "hello.txt"));
    }

    @Test
    public void aFailedDownloadParsesNothingStoresNoETagAndLetsTheNextTryRun() throws Exception {
        FileLoader loader = loader();
        // The 404 leads to no parseFile call both times, and the second try still reaches the
        // server.
        assertNull(load(loader, "missing.txt"));
        assertNull(load(loader, "missing.txt"));
        assertEquals(List.of("404 /sample/missing.txt", "404 /sample/missing.txt"), server.received("file"));
        // An empty string, not null, when no ETag was stored for the name.
        assertEquals("", loader.getETag("missing.txt"));
    }
}
