package com.welbelio;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static <T extends MessageLite> T reparse(T msg) throws Exception {
        @SuppressWarnings("unchecked")
        T back = (T) msg.getParserForType().parseFrom(msg.toByteArray());
        return back;
    }

    @Test
    public void requestMessagesAreWrittenAndParsedBackEqual() throws Exception {
        BaseInfo base = BaseInfo.newBuilder().setInfType(1).setGpsType(2).setGpsMock(1).setLon(116397128L)
                .setLat(39916527L).setPrecision(30).setSpeed(4).setDirection(90).setAltitude(50)
                .setRespCtrlCode(3).setNetType("wifi").setLicense("lic").setKey("key").setSrc("src")
                .setAdiu("adiu").build();
        CellInfo2 cell = CellInfo2.newBuilder().setMcc(460).setMnc(1).setCid(123456789012L).setLac(4321)
                .setSignal(-80).setAge(2).setTimingAdvance(5).setBsic(7).setArfcn(100).setCellFlags(9)
                .setCdma(CdmaCellInfo.newBuilder().setSid(1).setNid(2).setBid(3).setLatitude(4).setLongitude(5).build())
                .build();
        WifiInfo2 wifi = WifiInfo2.newBuilder().setMac(0x112233445566L).setRssi(-60).setAge(1).setFrequency(2412)
                .setSsid("ap").setFlags(3).build();
        BeaconDevice beacon = BeaconDevice.newBuilder().setMacNum(42L).setUuid(ByteString.copyFromUtf8("uuid"))
                .setMajor(1).setMinor(2).setRssi(-70).setPower(-59).setName("b").setType(1).setConnect(1)
                .setMainDeviceType(2).setSubDeviceType(3).build();
        TrackPoint point = TrackPoint.newBuilder().setLon(116397128).setLat(39916527).setRadius(25).setTime(60)
                .setLocType(5).build();
        ContentInfo content = ContentInfo.newBuilder().setServerContext(ByteString.copyFromUtf8("s"))
                .setClientContext(ByteString.copyFromUtf8("c")).setUpContent(ByteString.copyFromUtf8("u"))
                .addAllHistoryCells(Collections.singletonList(cell)).addTrackPoints(point).addHisLocCtx(point).build();
        ClientInfo client = ClientInfo.newBuilder().setModel("m").setOs("android").setAppName("app").setImeiId("i")
                .setImsi("s").setSmac("mac").setSdkVer("1").setColVer("2").setUtdId("u").setSn("sn").setOaid("o")
                .setNetworkOperator("46001").build();
        TraceInfo trace = TraceInfo.newBuilder().addLon(1).addLat(2).addPosAcc(3).addType(4).addSpeed(5).addDir(6)
                .addAlt(7).addSourceTick(8L).addLocalTick(9L).addUtcTick(10L).addSubtype(11).addSpeedAcc(12)
                .addDirectionAcc(13).addAltAcc(14).addLon(-1).build();
        LocationDataMessage request = LocationDataMessage.newBuilder().setBaseInfo(base)
                .addAllCell(Arrays.asList(cell, cell)).addAllWifi(Collections.singletonList(wifi))
                .addAllBluetooth(Collections.singletonList(beacon)).setContent(content).setClientInfo(client)
                .setTrace(trace).setLtt(123L).setUtcTick(456L).build();

        for (MessageLite msg : new MessageLite[]{base, cell, wifi, beacon, point, content, client, trace, request}) {
            assertEquals(msg, reparse(msg));
        }
    }

    @Test
    public void responseWrittenByTheStandInIsRead() throws Exception {
        LocationDataMessage request = LocationDataMessage.newBuilder().addAllWifi(Arrays.asList(
                WifiInfo2.newBuilder().setMac(0x112233445566L).build(),
                WifiInfo2.newBuilder().setMac(0x112233445577L).build(),
                WifiInfo2.newBuilder().setMac(0x99L).build())).build();
        PbResponse response;
        try (StubServer server = new StubServer()) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.base()
                    + "/aloc_wanxiang_rest/app-default/std?ver=5.9&rt=pb").openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(request.toByteArray());
            }
            try (InputStream in = c.getInputStream()) {
                response = PbResponse.parseFrom(in.readAllBytes());
            }
        }
        assertEquals(1, response.getCode());
        assertEquals(5, response.getResult().getRetype());
        assertEquals(1, response.getLocationCount());
        assertEquals(116398128L, response.getLocation(0).getLongitude());
        assertEquals(39917527L, response.getLocation(0).getLatitude());
        assertEquals(45f, response.getLocation(0).getAccuracy(), 0f);
        assertEquals("110101", response.getAddress().getAdcode());
        assertEquals("Beijing", response.getAddress().getCity());
    }
}
