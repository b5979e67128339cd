/*
 * Converts data to and from gzip format, either file to file or byte array to byte array, using
 * the JDK's GZIP streams. The file methods check their paths first and throw
 * IllegalArgumentException on a bad one. They then stream the data through IOUtils.copy and close
 * every stream quietly in finally. The byte-array methods treat null or empty input as nothing to
 * do and return null. IOUtils supplies both the copy loop and the quiet close, so a read or write
 * failure reaches the caller while a close failure is dropped.
 */
package com.amap.location.support.util;

import com.amap.location.support.log.ALLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipUtils {
    private static final String TAG = "GZipUtils";

    /**
     * Adds only constructors that mirror File's; because compress and decompress declare the gzip
     * side as GzFile, a plain File cannot be passed in that position.
     */
    public static class GzFile extends File {
        public GzFile(String str) {
            super(str);
        }

        public GzFile(String str, String str2) {
            super(str, str2);
        }

        public GzFile(File file, String str) {
            super(file, str);
        }

        public GzFile(URI uri) {
            super(uri);
        }
    }

    /**
     * Writes a gzip copy of file into gzFile, creating or truncating gzFile. A missing or
     * directory source, or a directory target, is rejected before any stream opens. A target in a
     * missing parent directory fails instead with FileNotFoundException from the FileOutputStream
     * constructor.
     */
    public static void compress(File file, GzFile gzFile) throws IOException {
        if (!file.exists() || file.isDirectory()) {
            throw new IllegalArgumentException("normal 不合法: 不存在或是一个目录");
        } else if (!gzFile.isDirectory()) {
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            GZIPOutputStream gZIPOutputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                fileOutputStream = new FileOutputStream(gzFile);
                gZIPOutputStream = new GZIPOutputStream(fileOutputStream);
                // IOUtils.copy rethrows a read or write error, so a failed copy throws here
                // rather than leaving a truncated gzip file unnoticed.
                IOUtils.copy(fileInputStream, gZIPOutputStream);
                // finish writes the remaining deflated data and the gzip trailer, holding the CRC
                // and length; without it the file would end early and fail to decompress.
                gZIPOutputStream.finish();
                gZIPOutputStream.flush();
            } finally {
                // closeQuietly discards close errors, so once copy and finish succeed, a failing
                // close cannot turn the call into an exception.
                IOUtils.closeQuietly(fileInputStream);
                IOUtils.closeQuietly(fileOutputStream);
                IOUtils.closeQuietly(gZIPOutputStream);
            }
        } else {
            throw new IllegalArgumentException("gziped 不合法: 是一个目录");
        }
    }

    /**
     * Restores the plain bytes of gzFile into file, creating or truncating file. The same checks
     * as compress run in mirror image: the gzip source must exist and not be a directory, and the
     * target must not be a directory.
     */
    public static void decompress(GzFile gzFile, File file) throws IOException {
        if (!gzFile.exists() || gzFile.isDirectory()) {
            throw new IllegalArgumentException("gziped 不合法: 不存在或是一个目录");
        } else if (!file.isDirectory()) {
            FileInputStream fileInputStream = null;
            FileOutputStream fileOutputStream = null;
            GZIPInputStream gZIPInputStream = null;
            try {
                fileInputStream = new FileInputStream(gzFile);
                fileOutputStream = new FileOutputStream(file);
                gZIPInputStream = new GZIPInputStream(fileInputStream);
                // A corrupt gzip body surfaces inside IOUtils.copy, which rethrows it; the target
                // may hold partial output. A bad header throws from the GZIPInputStream
                // constructor.
                IOUtils.copy(gZIPInputStream, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                IOUtils.closeQuietly(fileInputStream);
                IOUtils.closeQuietly(fileOutputStream);
                IOUtils.closeQuietly(gZIPInputStream);
            }
        } else {
            throw new IllegalArgumentException("normal 不合法: 是一个目录");
        }
    }

    /**
     * Returns null rather than an empty gzip stream for null or empty input. decompress also maps
     * null and empty to null, so a round trip of either gives null back.
     */
    public static byte[] compress(byte[] bArr) throws Exception {
        ByteArrayOutputStream byteArrayOutputStream = null;
        GZIPOutputStream gZIPOutputStream = null;
        if (bArr == null || bArr.length == 0) {
            ALLog.w(TAG, "compress input bytes is null");
            return null;
        }
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(bArr);
            // finish has to run before toByteArray, because the deflater keeps data internally
            // until then; reading the buffer first would give an incomplete stream.
            gZIPOutputStream.finish();
            return byteArrayOutputStream.toByteArray();
        } finally {
            IOUtils.closeQuietly(byteArrayOutputStream);
            IOUtils.closeQuietly(gZIPOutputStream);
        }
    }

    /**
     * Returns null for null or empty input. Input without a gzip header throws from the
     * constructor; an error in the body throws from copy.
     */
    public static byte[] decompress(byte[] bArr) throws Exception {
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream gZIPInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        if (bArr == null || bArr.length == 0) {
            ALLog.w(TAG, "decompress input bytes is null");
            return null;
        }
        try {
            byteArrayInputStream = new ByteArrayInputStream(bArr);
            gZIPInputStream = new GZIPInputStream(byteArrayInputStream);
            byteArrayOutputStream = new ByteArrayOutputStream();
            IOUtils.copy(gZIPInputStream, byteArrayOutputStream);
            byteArrayOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        } finally {
            IOUtils.closeQuietly(byteArrayInputStream);
            IOUtils.closeQuietly(gZIPInputStream);
            IOUtils.closeQuietly(byteArrayOutputStream);
        }
    }
}
