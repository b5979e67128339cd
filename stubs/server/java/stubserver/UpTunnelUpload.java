/*
 * Stand-in for the up-tunnel's upload endpoint (/dataPipeline/uploadData). It undoes what UpNetHelper
 * applied (the native stand-in's xxt, then gzip), reads the LogBatch flatbuffer that the tunnel's
 * TablePolicy builds with the uptunnel.flatbuf builders, keeps each record under "uptunnel" and
 * answers "true" as UpNetHelper expects; a body that does not decode gets 400 "false".
 */
package stubserver;

import com.autonavi.jni.location.security.NativeCore;
import com.google.flatbuffers.Table;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public final class UpTunnelUpload {

    /** One decoded report: a count (value null) or a payload, with the tunnel type of its batch. */
    public static final class Record {
        public final int tunnelType;
        public final int id;
        public final int count;
        public final byte[] value;
        public final long time;

        Record(int tunnelType, int id, int count, byte[] value, long time) {
            this.tunnelType = tunnelType;
            this.id = id;
            this.count = count;
            this.value = value;
            this.time = time;
        }

        @Override
        public String toString() {
            return tunnelType + ":" + id + "=" + (value == null ? String.valueOf(count) : new String(value, StandardCharsets.UTF_8));
        }
    }

    static void install(StubServer s) {
        s.handle("/dataPipeline/uploadData", exchange -> {
            List<Record> records;
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(NativeCore.xxt(StubServer.readBody(exchange), -1)))) {
                records = decode(ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN));
            } catch (IOException | RuntimeException e) {
                StubServer.reply(exchange, 400, "false".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Record record : records) {
                s.keep("uptunnel", record);
            }
            StubServer.reply(exchange, 200, "true".getBytes(StandardCharsets.UTF_8));
        });
    }

    /** LogBatch: 0 CountRecord vector, 1 tunnel type, 2 DataBlock vector; records: 0 id, 1 count or value, 2 time. */
    static List<Record> decode(ByteBuffer bb) {
        Node batch = new Node(bb, bb.getInt(0));
        int type = batch.has(1) ? bb.get(batch.at(1)) : 0;
        List<Record> records = new ArrayList<>();
        for (int i = 0; i < batch.length(0); i++) {
            Node r = batch.element(0, i);
            records.add(new Record(type, r.intAt(0), r.intAt(1), null, r.longAt(2)));
        }
        for (int i = 0; i < batch.length(2); i++) {
            Node r = batch.element(2, i);
            byte[] value = new byte[r.length(1)];
            for (int j = 0; j < value.length; j++) {
                value[j] = bb.get(r.vector(1) + j);
            }
            records.add(new Record(type, r.intAt(0), 0, value, r.longAt(2)));
        }
        return records;
    }

    private static final class Node extends Table {
        Node(ByteBuffer bb, int pos) {
            this.bb = bb;
            bb_pos = pos;
            vtable_start = pos - bb.getInt(pos);
            vtable_size = bb.getShort(vtable_start);
        }

        boolean has(int slot) {
            return __offset(4 + 2 * slot) != 0;
        }

        int at(int slot) {
            return bb_pos + __offset(4 + 2 * slot);
        }

        int intAt(int slot) {
            return has(slot) ? bb.getInt(at(slot)) : 0;
        }

        long longAt(int slot) {
            return has(slot) ? bb.getLong(at(slot)) : 0;
        }

        int length(int slot) {
            return has(slot) ? __vector_len(__offset(4 + 2 * slot)) : 0;
        }

        int vector(int slot) {
            return __vector(__offset(4 + 2 * slot));
        }

        Node element(int slot, int i) {
            return new Node(bb, __indirect(vector(slot) + 4 * i));
        }
    }
}
