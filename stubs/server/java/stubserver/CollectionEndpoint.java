/*
 * Stand-in for the collection server (POST /collection/collectData). Reads the upload record back
 * (FlatBuffers: header, samples), undoes each sample's payload encoding (2-byte length, package name,
 * gzip) and its FlatBuffers (fingerprint or track), keeps one map per sample under "collection" and
 * answers {"suc":1}, or 400 with nothing kept when the body does not read back.
 */
package stubserver;

import com.google.flatbuffers.Table;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class CollectionEndpoint {

    private CollectionEndpoint() {
    }

    static void install(StubServer s) {
        s.handle("/collection/collectData", exchange -> {
            List<Map<String, Object>> samples = new ArrayList<>();
            try {
                Node upload = Node.root(StubServer.readBody(exchange));
                for (int i = 0; i < upload.length(2); i++) {
                    Node sample = upload.at(2, i);
                    samples.add(decode(sample.i8(0), sample.bytes(1)));
                }
            } catch (Exception e) {
                StubServer.reply(exchange, 400, new byte[0]);
                return;
            }
            for (Map<String, Object> sample : samples) {
                s.keep("collection", sample);
            }
            StubServer.reply(exchange, 200, "{\"suc\":1}".getBytes(StandardCharsets.UTF_8));
        });
    }

    /** One sample record as the library stores it and attaches it to a request: type byte, length, payload. */
    public static Map<String, Object> decodeRecord(byte[] record) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(record);
        int type = in.get();
        byte[] payload = new byte[in.getInt()];
        in.get(payload);
        return decode(type, payload);
    }

    /**
     * One sample's payload as a map: type (0 fingerprint, 1 track), pkg, time, lon, lat (degrees),
     * accuracy, and wifis (macs) and cells (count) for a fingerprint or satellites (count) for a track.
     */
    public static Map<String, Object> decode(int type, byte[] payload) throws Exception {
        ByteBuffer in = ByteBuffer.wrap(payload);
        byte[] pkg = new byte[in.getShort()];
        in.get(pkg);
        byte[] gzip = new byte[in.remaining()];
        in.get(gzip);
        byte[] raw;
        try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(gzip))) {
            raw = gz.readAllBytes();
        }
        Node root = Node.root(raw);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("pkg", new String(pkg, StandardCharsets.UTF_8));
        // fingerprint: 0 location, 1 cell info, 2 wifi list; track: 0 location, 1 satellites
        Node loc = root.table(0);
        m.put("time", loc.i64(0));
        m.put("lon", loc.i32(2) / 1e6);
        m.put("lat", loc.i32(3) / 1e6);
        m.put("accuracy", loc.i32(5));
        if (type == 0) {
            List<Long> macs = new ArrayList<>();
            Node wifi = root.table(2);
            for (int i = 0; wifi != null && i < wifi.length(0); i++) {
                macs.add(wifi.at(0, i).i64(1));
            }
            m.put("wifis", macs);
            Node cell = root.table(1);
            m.put("cells", cell == null ? 0 : cell.length(2));
        } else {
            m.put("satellites", root.length(1));
        }
        return m;
    }

    /** A table read with the FlatBuffers runtime; slots are field indices. */
    static final class Node extends Table {
        Node(ByteBuffer b, int pos) {
            bb = b;
            bb_pos = pos;
            vtable_start = pos - b.getInt(pos);
            vtable_size = b.getShort(vtable_start);
        }

        static Node root(byte[] data) {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            return new Node(b, b.getInt(0));
        }

        private int at(int slot) {
            return __offset(4 + 2 * slot);
        }

        int i8(int slot) {
            return at(slot) == 0 ? 0 : bb.get(bb_pos + at(slot));
        }

        int i32(int slot) {
            return at(slot) == 0 ? 0 : bb.getInt(bb_pos + at(slot));
        }

        long i64(int slot) {
            return at(slot) == 0 ? 0 : bb.getLong(bb_pos + at(slot));
        }

        Node table(int slot) {
            return at(slot) == 0 ? null : new Node(bb, __indirect(bb_pos + at(slot)));
        }

        int length(int slot) {
            return at(slot) == 0 ? 0 : __vector_len(at(slot));
        }

        Node at(int slot, int i) {
            return new Node(bb, __indirect(__vector(at(slot)) + 4 * i));
        }

        byte[] bytes(int slot) {
            byte[] out = new byte[length(slot)];
            if (out.length > 0) {
                ByteBuffer v = bb.duplicate();
                v.position(__vector(at(slot)));
                v.get(out);
            }
            return out;
        }
    }
}
