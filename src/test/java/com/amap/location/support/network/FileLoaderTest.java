package com.amap.location.support.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;

import com.amap.location.device.ContextHolder;
import com.amap.location.handler.HandlerThreadManagerImpl;
import com.amap.location.handler.LooperWrapper;
import com.amap.location.storage.LocationKeyValueStorerManager;
import com.amap.location.support.AmapContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import testsupport.LoopbackNetwork;

@RunWith(RobolectricTestRunner.class)
public class FileLoaderTest {

    private StubServer server;
    private HandlerThread thread;
    private final LinkedBlockingQueue<String> parsed = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        ContextHolder.setContext(RuntimeEnvironment.getApplication());
        AmapContext.initKeyValueStorerManager(new LocationKeyValueStorerManager());
        AmapContext.initHandlerThreadManager(new HandlerThreadManagerImpl());
        server = new StubServer();
        AmapContext.initNetwork(new LoopbackNetwork(server));
        thread = new HandlerThread("files");
        thread.start();
    }

    @After
    public void tearDown() {
        thread.quit();
        server.close();
    }

    private String load(FileLoader loader) throws Exception {
        loader.loadFile("hello.txt");
        shadowOf(thread.getLooper()).idle();
        return parsed.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void aDownloadStoresTheFileAndItsETagAndA304KeepsIt() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "loader");
        FileLoader loader = new FileLoader("sample", dir.getPath(), new LooperWrapper(thread.getLooper())) {
            @Override
            public String getUrl() {
                return "https://files.example/sample";
            }

            @Override
            public void parseFile(File file, boolean isNew) {
                try {
                    parsed.add(isNew + " " + new String(Files.readAllBytes(file.toPath())));
                } catch (Exception e) {
                    parsed.add(e.toString());
                }
            }
        };
        String served = new String(Files.readAllBytes(StubServer.DATA.resolve("files/sample/hello.txt")));

        assertEquals("true " + served, load(loader));
        String eTag = loader.getETag("hello.txt");
        assertTrue(eTag.startsWith("\""));

        assertEquals("false " + served, load(loader));
        assertEquals(eTag, loader.getETag("hello.txt"));
        assertEquals(List.of("200 /sample/hello.txt", "304 /sample/hello.txt"), server.received("file"));
    }
}
