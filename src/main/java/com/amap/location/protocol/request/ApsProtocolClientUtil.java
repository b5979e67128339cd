/*
 * Turns protocol messages into bytes and back by reflection. The public entry points call encode
 * or decode, which walk a message with writeMessage or readMessage over the fields fieldsOf lists.
 * writeValue and readValue handle one field each, recursing into nested messages and list
 * elements. Nothing but field order identifies a value, so writer and reader must use the same
 * classes with the same public fields. Decoding also needs every message class to have an
 * accessible no-argument constructor and assignable public fields.
 */
package com.amap.location.protocol.request;

import com.autonavi.aps.protocol.aps.request.model.a.a;
import com.autonavi.aps.protocol.aps.response.model.bean.ApsResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Codec of the STANDARD protocol, used by the client and by the server alike. A message is
 * written as its public fields (superclass first, by name): primitives as they are, strings and
 * byte arrays length-prefixed (-1 = null), enums by name, nested messages behind a presence flag,
 * and lists element by element with each element's class name, so the field classes of
 * com.autonavi.aps.protocol are their own schema.
 */
public class ApsProtocolClientUtil {
    /**
     * Each list element's class name must start with this prefix before it is loaded, so a stream
     * can only make the reader build classes under this package.
     */
    private static final String MODEL_PACKAGE = "com.autonavi.aps.protocol.";

    private static final ApsProtocolClientUtil INSTANCE = new ApsProtocolClientUtil();

    public static ApsProtocolClientUtil getInstance() {
        return INSTANCE;
    }

    /**
     * An encoded message; getBytes() gives its bytes.
     */
    public static class Packet {
        /**
         * getBytes returns this same array, so a caller changing it changes the packet.
         */
        private final byte[] bytes;

        Packet(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] getBytes() {
            return bytes;
        }
    }

    public Packet encodeApsRequestProtocol(a request) throws IOException {
        return new Packet(encode(request));
    }

    public a decodeApsRequest(byte[] bytes) throws IOException {
        return decode(bytes, a.class);
    }

    public byte[] encodeApsResponse(ApsResponse response) throws IOException {
        return encode(response);
    }

    public ApsResponse decodeApsResponseToBean(byte[] bytes) throws IOException {
        return decode(bytes, ApsResponse.class);
    }

    /**
     * Values are big-endian, as DataOutputStream writes them; a message class with no public
     * instance fields encodes to zero bytes.
     */
    private static byte[] encode(Object message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writeMessage(out, message);
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * Bytes left over after the message are ignored; input that ends early fails with an
     * EOFException from the stream.
     */
    private static <T> T decode(byte[] bytes, Class<T> type) throws IOException {
        return type.cast(readMessage(new DataInputStream(new ByteArrayInputStream(bytes)), type));
    }

    /**
     * Order is the superclass chain first, then each class's own public non-static fields sorted
     * by name, since getDeclaredFields has no fixed order. For A {public int z; public int a} and
     * B extends A {public String m}, B gives a, z, m, so renaming a field can shift the layout for
     * the peer.
     */
    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        if (type.getSuperclass() != null && type.getSuperclass() != Object.class) {
            fields.addAll(fieldsOf(type.getSuperclass()));
        }
        Field[] own = type.getDeclaredFields();
        Arrays.sort(own, Comparator.comparing(Field::getName));
        for (Field field : own) {
            int mod = field.getModifiers();
            if (Modifier.isPublic(mod) && !Modifier.isStatic(mod)) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static void writeMessage(DataOutputStream out, Object message) throws IOException {
        try {
            for (Field field : fieldsOf(message.getClass())) {
                writeValue(out, field.getType(), field.get(message));
            }
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
    }

    /**
     * A missing or inaccessible constructor, or a final field that can't be set, surfaces as an
     * IOException.
     */
    private static Object readMessage(DataInputStream in, Class<?> type) throws IOException {
        try {
            Object message = type.getDeclaredConstructor().newInstance();
            for (Field field : fieldsOf(type)) {
                field.set(message, readValue(in, field.getType()));
            }
            return message;
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] value) throws IOException {
        // The -1 length keeps null apart from an empty array: null writes FF FF FF FF, an empty
        // array 00 00 00 00.
        out.writeInt(value == null ? -1 : value.length);
        if (value != null) {
            out.write(value);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        // For a ByteArrayInputStream available() is the bytes left, so a corrupt length fails here
        // before allocating; a length of 1000000 with 10 bytes left throws at once.
        if (length > in.available()) {
            throw new IOException("length exceeds remaining data: " + length);
        }
        byte[] value = new byte[length];
        in.readFully(value);
        return value;
    }

    /**
     * Dispatches on the field's declared type, not the value's. Primitives are unboxed by cast,
     * and the branches must match readValue's one for one.
     */
    private static void writeValue(DataOutputStream out, Class<?> type, Object value) throws IOException {
        if (type == boolean.class) {
            out.writeBoolean((Boolean) value);
        } else if (type == byte.class) {
            out.writeByte((Byte) value);
        } else if (type == short.class) {
            out.writeShort((Short) value);
        } else if (type == int.class) {
            out.writeInt((Integer) value);
        } else if (type == long.class) {
            out.writeLong((Long) value);
        } else if (type == float.class) {
            out.writeFloat((Float) value);
        } else if (type == double.class) {
            out.writeDouble((Double) value);
        } else if (type == byte[].class) {
            writeBytes(out, (byte[]) value);
        } else if (type == String.class) {
            writeBytes(out, value == null ? null : ((String) value).getBytes(StandardCharsets.UTF_8));
        } else if (type.isEnum()) {
            writeBytes(out, value == null ? null : ((Enum<?>) value).name().getBytes(StandardCharsets.UTF_8));
        } else if (type == List.class) {
            List<?> list = (List<?>) value;
            out.writeInt(list == null ? -1 : list.size());
            if (list != null) {
                for (Object item : list) {
                    // Each element's class name is written before it, so one list can mix message
                    // subclasses. Elements must not be null, as getClass is called on each.
                    writeValue(out, String.class, item.getClass().getName());
                    writeMessage(out, item);
                }
            }
        } else {
            // One boolean byte says whether the nested message follows; absent ones cost only that
            // byte.
            out.writeBoolean(value != null);
            if (value != null) {
                writeMessage(out, value);
            }
        }
    }

    /**
     * Reads what writeValue wrote, branch for branch; a new type must be added to both in the same
     * position.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(DataInputStream in, Class<?> type) throws IOException {
        if (type == boolean.class) {
            return in.readBoolean();
        } else if (type == byte.class) {
            return in.readByte();
        } else if (type == short.class) {
            return in.readShort();
        } else if (type == int.class) {
            return in.readInt();
        } else if (type == long.class) {
            return in.readLong();
        } else if (type == float.class) {
            return in.readFloat();
        } else if (type == double.class) {
            return in.readDouble();
        } else if (type == byte[].class) {
            return readBytes(in);
        } else if (type == String.class) {
            byte[] text = readBytes(in);
            return text == null ? null : new String(text, StandardCharsets.UTF_8);
        } else if (type.isEnum()) {
            byte[] name = readBytes(in);
            return name == null ? null : Enum.valueOf((Class<Enum>) type, new String(name, StandardCharsets.UTF_8));
        } else if (type == List.class) {
            // A negative size means the list was null. The list isn't presized from the count, so
            // a false count runs out of input rather than allocating ahead.
            int size = in.readInt();
            if (size < 0) {
                return null;
            }
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String name = (String) readValue(in, String.class);
                // A missing name or one outside MODEL_PACKAGE is rejected before Class.forName can
                // load anything.
                if (name == null || !name.startsWith(MODEL_PACKAGE)) {
                    throw new IOException("not a message class: " + name);
                }
                try {
                    list.add(readMessage(in, Class.forName(name)));
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
            return list;
        }
        // Any other type is a nested message behind its presence flag, built with its no-argument
        // constructor.
        return in.readBoolean() ? readMessage(in, type) : null;
    }
}
