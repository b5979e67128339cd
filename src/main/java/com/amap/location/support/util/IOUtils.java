/*
 * Static stream helpers shared by the rest of the package: a quiet close, whole-stream reads to
 * bytes or UTF-8 text, UTF-8 writing, a buffered copy, and Java serialization to and from byte
 * arrays. Apart from closeQuietly, none of them closes a stream the caller passes in. Most turn a
 * failure into a log entry and a null, empty or partial result instead of throwing. copy differs
 * by rethrowing IOExceptions, so callers such as GZipUtils see read and write errors.
 */
package com.amap.location.support.util;

import com.amap.location.support.log.ALLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class IOUtils {
    /**
     * Equals 520192 bytes, that is 508 × 1024.
     */
    public static final int MAX_CROSS_PROCESS_TRANSFER_SIZE = 508*1024;


    /**
     * Ignores null and discards every Throwable from close, so it can sit in finally blocks
     * without replacing the exception already in flight.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until end of stream and returns everything read. Any Throwable,
     * IOException included, is logged and yields null instead of throwing, so callers must check
     * for null.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bArr = new byte[1024];
            while (true) {
                int read = inputStream.read(bArr);
                if (read != -1) {
                    byteArrayOutputStream.write(bArr, 0, read);
                } else {
                    return byteArrayOutputStream.toByteArray();
                }
            }
        } catch (Throwable th) {
            ALLog.d(th);
            return null;
        } finally {
            closeQuietly(byteArrayOutputStream);
        }
    }

    /**
     * Decodes the stream as UTF-8 until end of stream. On an error the text read so far is
     * returned, so an empty string can mean empty input or an immediate failure. The reader is not
     * closed, which leaves the caller's stream open.
     */
    public static String readString(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            char[] cArr = new char[1024];
            int read;
            while ((read = inputStreamReader.read(cArr)) >= 0) {
                sb.append(cArr, 0, read);
            }
        } catch (Throwable th) {
            ALLog.d(th);
        }
        return sb.toString();
    }

    /**
     * Flushes so the bytes reach outputStream even though the writer is never closed. Errors,
     * including a null str, are only logged.
     */
    public static void writeString(OutputStream outputStream, String str) throws IOException {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "utf-8");
            outputStreamWriter.write(str);
            outputStreamWriter.flush();
        } catch (Throwable th) {
            ALLog.d(th);
        }
    }

    /**
     * Copies until end of stream, then flushes the output. An IOException is logged and rethrown;
     * any other Throwable is logged and swallowed. Neither stream is closed.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        try {
            byte[] bArr = new byte[1024];
            int read;
            do {
                read = inputStream.read(bArr);
                if (read >= 0) {
                    outputStream.write(bArr, 0, read);
                } else {
                    outputStream.flush();
                    return;
                }
            } while (true);
        } catch (Throwable th) {
            ALLog.d(th);
            if (th instanceof IOException) {
                throw (IOException) th;
            }
        }
    }

    /**
     * Serializes obj with Java serialization. An object that is not Serializable, or any other
     * failure, is logged and gives null.
     */
    public static byte[] objToBytes(Object obj) {
        ObjectOutputStream objectOutputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            return byteArrayOutputStream.toByteArray();
        } catch (Throwable th) {
            ALLog.e("IOUtils", th);
        } finally {
            // The object stream is closed before the byte stream it wraps. Each close has its own
            // try, so a failure in the first still lets the second run.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        }
        return null;
    }

    /**
     * Reads one serialized object back. Null input, bytes that are not a serialization stream, or
     * an unknown class are logged and give null. That null cannot be told apart from a serialized
     * null reference.
     */
    public static Object bytesToObj(byte[] bArr) {
        ObjectInputStream objectInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bArr);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            return objectInputStream.readObject();
        } catch (Throwable th) {
            ALLog.e("IOUtils", th);
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (Exception e) {
                    ALLog.d(e);
                }
            }
        }
        return null;
    }
}
