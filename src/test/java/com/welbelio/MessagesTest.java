package com.welbelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PbWriter;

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

    /** A reply of the second protocol as the server writes it, field by field, is read by the response classes. */
    @Test
    public void responseIsRead() throws Exception {
        byte[] poi = PbWriter.message(p -> {
            p.writeString(PoiItem2.ID_FIELD_NUMBER, "B0FF");
            p.writeString(PoiItem2.NAME_FIELD_NUMBER, "Mall");
            p.writeDouble(PoiItem2.LON_FIELD_NUMBER, 116.4);
            p.writeInt32(PoiItem2.FLOOR_FIELD_NUMBER, 3);
        });
        byte[] reply = PbWriter.message(out -> {
            out.writeInt32(PbResponse.CODE_FIELD_NUMBER, 1);
            out.writeByteArray(PbResponse.RESULT_FIELD_NUMBER, PbWriter.message(r -> {
                r.writeInt32(PbResult.RETYPE_FIELD_NUMBER, 5);
                r.writeBytes(PbResult.CONTEXTBYTES_FIELD_NUMBER, ByteString.copyFromUtf8("ctx"));
                r.writeString(PbResult.MAINCELL_FIELD_NUMBER, "460_0_1_2");
            }));
            for (long lon : new long[]{116397128L, 116000000L}) {
                out.writeByteArray(PbResponse.LOCATION_FIELD_NUMBER, PbWriter.message(l -> {
                    l.writeInt64(PbLocation.LONGITUDE_FIELD_NUMBER, lon);
                    l.writeInt64(PbLocation.LATITUDE_FIELD_NUMBER, 39916527L);
                    l.writeFloat(PbLocation.ACCURACY_FIELD_NUMBER, 30f);
                    l.writeInt32(PbLocation.SPEED_FIELD_NUMBER, 3600);
                }));
            }
            out.writeByteArray(PbResponse.ADDRESS_FIELD_NUMBER, PbWriter.message(a -> {
                a.writeString(PbAddress.ADCODE_FIELD_NUMBER, "110101");
                a.writeString(PbAddress.DESC_FIELD_NUMBER, "near the gate");
                a.writeByteArray(PbAddress.POI_FIELD_NUMBER, PbWriter.message(p -> p.writeString(PoiItem.NAME_FIELD_NUMBER, "Gate")));
            }));
            out.writeByteArray(PbResponse.INDOOR_FIELD_NUMBER, PbWriter.message(n -> n.writeString(PbIndoor.FLOOR_FIELD_NUMBER, "F3")));
            out.writeByteArray(PbResponse.CONTROLCONFIG_FIELD_NUMBER, PbWriter.message(c -> {
                c.writeBool(ControlConfig.REALLNGLAT_FIELD_NUMBER, true);
                c.writeString(ControlConfig.CONTROLTYPE_FIELD_NUMBER, "strict");
            }));
            out.writeByteArray(PbResponse.SEMANTICS_FIELD_NUMBER, PbWriter.message(m -> {
                m.writeDouble(SemanticsItem.LAT_FIELD_NUMBER, 39.9);
                m.writeString(SemanticsItem.SCENES_FIELD_NUMBER, "mall");
                m.writeByteArray(SemanticsItem.POI_FIELD_NUMBER, poi);
            }));
            out.writeBytes(PbResponse.PARKINFO_FIELD_NUMBER, ByteString.copyFromUtf8("P2"));
        });

        PbResponse response = PbResponse.parseFrom(reply);
        assertEquals(1, response.getCode());
        assertEquals(5, response.getResult().getRetype());
        assertEquals("ctx", response.getResult().getContextBytes().toStringUtf8());
        assertEquals("460_0_1_2", response.getResult().getMainCell());
        assertEquals(2, response.getLocationCount());
        assertEquals(116397128L, response.getLocation(0).getLongitude());
        assertEquals(39916527L, response.getLocation(1).getLatitude());
        assertEquals(30f, response.getLocation(0).getAccuracy(), 0f);
        assertEquals(3600, response.getLocation(0).getSpeed());
        assertEquals("110101", response.getAddress().getAdcode());
        assertEquals("near the gate", response.getAddress().getDesc());
        assertEquals("Gate", response.getAddress().getPoi(0).getName());
        assertEquals("F3", response.getIndoor().getFloor());
        assertTrue(response.getControlConfig().getRealLnglat());
        assertEquals("strict", response.getControlConfig().getControlType());
        SemanticsItem item = response.getSemanticsList().get(0);
        assertEquals(39.9, item.getLat(), 0);
        assertEquals("mall", item.getScenes());
        assertEquals(3, item.getPoi().getFloor());
        assertEquals("Mall", item.getPoi().getName());
        assertEquals(116.4, item.getPoi().getLon(), 0);
        assertEquals("P2", response.getParkInfo().toStringUtf8());
    }
}
