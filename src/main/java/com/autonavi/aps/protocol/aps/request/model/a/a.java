/*
 * Holds every field of one standard location request as a public field, each with a one-letter
 * setter. Setters share names and differ by parameter type, so a(...) alone sets fifteen different
 * fields, chosen at compile time by the argument's static type. String setters run a to s in field
 * order from apsHost to reservedS, and the double and short setters follow the same letter order.
 * Nothing here checks or encodes values; the fields are only stored.
 */
package com.autonavi.aps.protocol.aps.request.model.a;

import com.autonavi.aps.protocol.aps.common.enums.Version;
import com.autonavi.aps.protocol.aps.request.model.fields.GpsMocking;
import com.autonavi.aps.protocol.aps.request.model.fields.GpsType;
import com.autonavi.aps.protocol.aps.request.model.fields.HisLocCtxs;
import com.autonavi.aps.protocol.aps.request.model.fields.InfType;
import com.autonavi.aps.protocol.aps.request.model.fields.bluetooth.Bluetooths;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.HistoryCells;
import com.autonavi.aps.protocol.aps.request.model.fields.cell.NewApiCells;
import com.autonavi.aps.protocol.aps.request.model.fields.context.TrackPoints;
import com.autonavi.aps.protocol.aps.request.model.fields.wifi.NbWifis;
import com.autonavi.aps.protocol.aps.request.model.message.a.a_2;

/**
 * The STANDARD location request message, encoded by ApsProtocolClientUtil.
 */
public class a {
    public Version version;
    public a_2 messageOptions;
    public com.autonavi.aps.protocol.aps.request.model.message.a.b formatOptions;
    /**
     * The request options: whether fusion and the address (reverse geocoding) are asked for, plus
     * two reserved flags.
     */
    public com.autonavi.aps.protocol.aps.request.model.fields.b options;
    public String apsHost;
    public String apsTestHost;
    public String apsOverseaHost;
    public String reservedD;
    public String deviceModel;
    public String os;
    public String reservedG;
    public String appName;
    public String diu;
    public String imsi;
    public String adiu;
    public String productVersion;
    public String collVersion;
    public String slot;
    public String serialNum;
    public String oaid;
    public String networkOperator;
    public String netType;
    public String reservedS;
    public com.autonavi.aps.protocol.aps.request.model.fields.wifi.a deviceMac;
    public InfType infType;
    public GpsType gpsType;
    public GpsMocking gpsMocking;
    public double gpsLon;
    public double gpsLat;
    /**
     * Accuracy, speed, bearing and altitude are shorts, so a caller must keep them within -32768
     * to 32767; a cast from a larger int wraps, for example (short) 40000 gives -25536.
     */
    public short gpsAccuracy;
    public short gpsSpeed;
    public short gpsBearing;
    public short gpsAltitude;
    /**
     * The GSM and CDMA cells read through the old telephony API.
     */
    public com.autonavi.aps.protocol.aps.request.model.fields.cell.b gsmCell;
    public com.autonavi.aps.protocol.aps.request.model.fields.cell.a cdmaCell;
    public NewApiCells cells;
    public HistoryCells historyCells;
    public com.autonavi.aps.protocol.aps.request.model.fields.wifi.b connectedWifi;
    public NbWifis wifis;
    public Bluetooths bluetooths;
    public TrackPoints trackPoints;
    public HisLocCtxs historyLocations;
    public com.autonavi.aps.protocol.aps.request.model.fields.context.b serverContext;
    public com.autonavi.aps.protocol.aps.request.model.fields.context.c clientParams;
    /**
     * a(byte[]) stores the caller's array itself, so later writes to that array change this
     * message.
     */
    public byte[] buildingData;

    /**
     * A bare a(null) does not compile, because many overloads take a reference; a typed null such
     * as (Version) null selects the field to clear.
     */
    public void a(Version v) { version = v; }
    public void a(a_2 v) { messageOptions = v; }
    public void a(com.autonavi.aps.protocol.aps.request.model.message.a.b v) { formatOptions = v; }
    public void a(com.autonavi.aps.protocol.aps.request.model.fields.b v) { options = v; }
    /**
     * String setters follow field order: a sets apsHost, b apsTestHost, c apsOverseaHost, and so
     * on to s for reservedS.
     */
    public void a(String v) { apsHost = v; }
    public void b(String v) { apsTestHost = v; }
    public void c(String v) { apsOverseaHost = v; }
    public void d(String v) { reservedD = v; }
    public void e(String v) { deviceModel = v; }
    public void f(String v) { os = v; }
    public void g(String v) { reservedG = v; }
    public void h(String v) { appName = v; }
    public void i(String v) { diu = v; }
    public void j(String v) { imsi = v; }
    public void k(String v) { adiu = v; }
    public void l(String v) { productVersion = v; }
    public void m(String v) { collVersion = v; }
    public void n(String v) { slot = v; }
    public void o(String v) { serialNum = v; }
    public void p(String v) { oaid = v; }
    public void q(String v) { networkOperator = v; }
    public void r(String v) { netType = v; }
    public void s(String v) { reservedS = v; }
    public void a(com.autonavi.aps.protocol.aps.request.model.fields.wifi.a v) { deviceMac = v; }
    public void a(InfType v) { infType = v; }
    public void a(GpsType v) { gpsType = v; }
    public void a(GpsMocking v) { gpsMocking = v; }
    /**
     * Longitude is set through a(double) and latitude through b(double); swapping the two calls
     * swaps the coordinates with no error.
     */
    public void a(double v) { gpsLon = v; }
    public void b(double v) { gpsLat = v; }
    /**
     * a(short) sets accuracy, b speed, c bearing, d altitude.
     */
    public void a(short v) { gpsAccuracy = v; }
    public void b(short v) { gpsSpeed = v; }
    public void c(short v) { gpsBearing = v; }
    public void d(short v) { gpsAltitude = v; }
    /**
     * The GSM cell class is named b and the CDMA class a, so a(b) fills gsmCell and a(a) fills
     * cdmaCell.
     */
    public void a(com.autonavi.aps.protocol.aps.request.model.fields.cell.b v) { gsmCell = v; }
    public void a(com.autonavi.aps.protocol.aps.request.model.fields.cell.a v) { cdmaCell = v; }
    public void a(NewApiCells v) { cells = v; }
    public void a(HistoryCells v) { historyCells = v; }
    public void a(com.autonavi.aps.protocol.aps.request.model.fields.wifi.b v) { connectedWifi = v; }
    public void a(NbWifis v) { wifis = v; }
    public void a(Bluetooths v) { bluetooths = v; }
    public void a(TrackPoints v) { trackPoints = v; }
    public void a(HisLocCtxs v) { historyLocations = v; }
    public void a(com.autonavi.aps.protocol.aps.request.model.fields.context.b v) { serverContext = v; }
    public void a(com.autonavi.aps.protocol.aps.request.model.fields.context.c v) { clientParams = v; }
    public void a(byte[] v) { buildingData = v; }
}
