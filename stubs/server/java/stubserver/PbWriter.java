/*
 * Part of the stand-in server: writes protobuf messages field by field (protobuf-javalite's
 * CodedOutputStream), so the stand-in answers in the wire format without the library's message classes.
 */
package stubserver;

import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PbWriter {

    public interface Fields {
        void write(CodedOutputStream out) throws IOException;
    }

    private PbWriter() {
    }

    /** The bytes of one message whose fields {@code fields} writes. */
    public static byte[] message(Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        fields.write(out);
        out.flush();
        return bytes.toByteArray();
    }
}
