/*
 * Stand-in for the network-location server of the second request protocol (WanxiangProtocol, path
 * /aloc_wanxiang_rest/app-default/std; the body is a LocationDataMessage). Reads the Wi-Fi MACs of the
 * request, looks them up in stubs/server/data/wanxiang/wifi.txt (lines "mac lon lat accuracy adcode city",
 * mac in hex) and answers a PbResponse in the protobuf wire format: code 1 with the mean position of the
 * known access points, their largest accuracy and the first one's address; code 0 when none is known.
 * Keeps the list of MACs it received under "wanxiang".
 */
package stubserver;

import com.google.protobuf.CodedInputStream;
import com.welbelio.LocationDataMessage;
import com.welbelio.PbAddress;
import com.welbelio.PbLocation;
import com.welbelio.PbResponse;
import com.welbelio.PbResult;
import com.welbelio.WifiInfo2;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class WanxiangEndpoint {

    private WanxiangEndpoint() {
    }

    static void install(StubServer s) {
        s.handle("/aloc_wanxiang_rest/app-default/std", exchange -> {
            List<Long> macs = new ArrayList<>();
            CodedInputStream in = CodedInputStream.newInstance(StubServer.readBody(exchange));
            for (int tag; (tag = in.readTag()) != 0; ) {
                if (tag >>> 3 != LocationDataMessage.WIFI_FIELD_NUMBER) {
                    in.skipField(tag);
                    continue;
                }
                CodedInputStream wifi = CodedInputStream.newInstance(in.readByteArray());
                for (int t; (t = wifi.readTag()) != 0; ) {
                    if (t >>> 3 == WifiInfo2.MAC_FIELD_NUMBER) {
                        macs.add(wifi.readInt64());
                    } else {
                        wifi.skipField(t);
                    }
                }
            }
            s.keep("wanxiang", macs);
            List<String[]> known = new ArrayList<>();
            for (String line : Files.readAllLines(StubServer.DATA.resolve("wanxiang/wifi.txt"))) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 6 && macs.contains(Long.parseLong(f[0], 16))) {
                    known.add(f);
                }
            }
            if (known.isEmpty()) {
                StubServer.reply(exchange, 200, PbWriter.message(out -> out.writeInt32(PbResponse.CODE_FIELD_NUMBER, 0)));
                return;
            }
            double lon = 0, lat = 0;
            float accuracy = 0;
            for (String[] f : known) {
                lon += Double.parseDouble(f[1]) / known.size();
                lat += Double.parseDouble(f[2]) / known.size();
                accuracy = Math.max(accuracy, Float.parseFloat(f[3]));
            }
            long lonE6 = Math.round(lon * 1e6), latE6 = Math.round(lat * 1e6);
            float acc = accuracy;
            String[] first = known.get(0);
            StubServer.reply(exchange, 200, PbWriter.message(out -> {
                out.writeInt32(PbResponse.CODE_FIELD_NUMBER, 1);
                out.writeByteArray(PbResponse.RESULT_FIELD_NUMBER, PbWriter.message(r -> {
                    r.writeInt32(PbResult.RETYPE_FIELD_NUMBER, 5);
                    r.writeString(PbResult.RDESC_FIELD_NUMBER, "wifi " + known.size());
                }));
                out.writeByteArray(PbResponse.LOCATION_FIELD_NUMBER, PbWriter.message(l -> {
                    l.writeInt64(PbLocation.LONGITUDE_FIELD_NUMBER, lonE6);
                    l.writeInt64(PbLocation.LATITUDE_FIELD_NUMBER, latE6);
                    l.writeFloat(PbLocation.ACCURACY_FIELD_NUMBER, acc);
                }));
                out.writeByteArray(PbResponse.ADDRESS_FIELD_NUMBER, PbWriter.message(a -> {
                    a.writeString(PbAddress.ADCODE_FIELD_NUMBER, first[4]);
                    a.writeString(PbAddress.CITY_FIELD_NUMBER, first[5]);
                }));
            }));
        });
    }
}
