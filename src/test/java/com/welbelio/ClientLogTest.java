package com.welbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;

import com.amap.api.location.ILogCallback;
import com.amap.location.sdk.api.AutoNaviLocationService;
import com.amap.location.support.header.HeaderConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import stubserver.StubServer;
import stubserver.UpTunnelUpload;

/**
 * The client layer's logs and statistics. The service starts the library, whose parts are process-wide, so the
 * class runs in a sandbox of its own, as in an app's process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.welbelio.clientlog")
public class ClientLogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<ApsService> service;
    private StubServer server;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        server.close();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String[] savedConfig() {
        SQLiteDatabase db = context.openOrCreateDatabase(FileStore.DB_NAME, Context.MODE_PRIVATE, null);
        try (Cursor row = db.rawQuery("SELECT a1, a2, a4, a6 FROM a", null)) {
            return row.moveToFirst() ? new String[]{row.getString(0), row.getString(1), row.getString(2),
                    row.getString(3)} : null;
        } catch (RuntimeException noTableYet) {
            return null;
        } finally {
            db.close();
        }
    }

    /** The client layer's batches the stand-in server received from the up-tunnel's log channel (type 4). */
    private List<String> uploadedBatches() {
        return server.received("uptunnel").stream().map(r -> (UpTunnelUpload.Record) r)
                .filter(r -> r.tunnelType == 4 && r.id == StatsClient.LOG_TYPE)
                .map(r -> new String(r.value, StandardCharsets.UTF_8)).collect(Collectors.toList());
    }

    @Test
    public void serviceStartSetsUpLogsAndStatsAndClientErrorsReachTheCallbackAndTheTunnel() throws Exception {
        // The log switch for errors, as the app's preferences hold it, and the up-tunnel's log channel switch
        // (it uploads on Wi-Fi only while on), as its storage holds it.
        context.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("exception", true).commit();
        context.getSharedPreferences("SP_TRACE_CLOUD", Context.MODE_PRIVATE).edit().putBoolean("is_trace_open", true).commit();
        // The engine's NetworkManager reaches the stand-in server through the device's proxy, as in ApsServiceTest.
        server = new StubServer();
        Settings.Global.putString(context.getContentResolver(), Settings.Global.HTTP_PROXY, "127.0.0.1:" + server.port());
        context.getApplicationInfo().metaData = new Bundle();
        context.getApplicationInfo().metaData.putString("com.welbelio.apikey", "test-key");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        service = Robolectric.buildService(ApsService.class).create();
        Messenger engine = new Messenger(service.get().onBind(new Intent()));

        await(() -> DeviceUtil.statsClient != null);
        await(() -> savedConfig() != null);
        await(() -> AutoNaviLocationService.getInstance().getVersion() != null);
        String product = HeaderConfig.getProductName();
        String version = HeaderConfig.getProductVersion();
        String[] row = savedConfig();
        assertEquals(product, EncodingUtil.decode(row[0]));
        assertEquals(version, EncodingUtil.decode(row[1]));
        assertEquals("com.welbelio;", EncodingUtil.decode(row[2]));
        assertEquals("1", row[3]);

        List<String> logs = new CopyOnWriteArrayList<>();
        ILogCallback callback = (log, time) -> logs.add(log);
        LogManager.addLogCallback(callback);
        try {
            // A client's message 1 without its location fails in the engine.
            engine.send(Message.obtain(null, 1));
            await(() -> logs.stream().anyMatch(log -> log.startsWith("ApsCore handleMessage 1 ")));
            // Ten entries fill the buffer; the next one sends them to the tunnel, which stores them after its
            // window and uploads them at its next check (the log channel's gap is an hour).
            for (int i = 0; i < 10; i++) {
                engine.send(Message.obtain(null, 1));
            }
            Looper tunnel = ShadowLooper.getAllLoopers().stream()
                    .filter(l -> l.getThread().getName().equals("UpTunnelWorkThread")).findFirst().get();
            await(() -> {
                shadowOf(tunnel).idleFor(Duration.ofMinutes(5));
                return !uploadedBatches().isEmpty();
            });
        } finally {
            LogManager.removeLogCallback(callback);
        }
        boolean sent = false;
        for (String text : uploadedBatches()) {
            JSONObject batch = new JSONObject(text);
            assertEquals(version, batch.getString("sdkversion"));
            assertEquals(product + context.getPackageName(), batch.getString("product"));
            JSONArray details = batch.getJSONArray("details");
            for (int i = 0; i < details.length(); i++) {
                JSONObject entry = new JSONObject(new String(Base64.getDecoder().decode(
                        details.getJSONObject(i).getString("log")), StandardCharsets.UTF_8));
                sent |= entry.getString("level").equals("error")
                        && new JSONObject(entry.getString("log")).getString("content").startsWith("ApsCore handleMessage 1 ");
            }
        }
        assertTrue(sent);
    }
}
