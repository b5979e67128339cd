/*
 * Holds the result of an HTTP call: status, headers, and either a body or a stream, or an error
 * with statusCode -1. getHeader returns the last value of a header. getResponseBodyBytesFromStream
 * uses it to decide whether to unzip before reading the whole stream into memory.
 */
package com.amap.location.support.network;

import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * http response
 */

public class HttpResponse {

    // http状态码，出错时为-1
    public int statusCode;

    // 如果有错，返回Exception
    public Exception errorException;

    // 错误码
    public int errorCode;

    // 返回内容
    public byte[] body;

    // inputstream
    public InputStream stream;

    public HttpResponse() {
    }

    /**
     * Error responses carry statusCode -1, which keeps them apart from real HTTP statuses.
     */
    public HttpResponse(Exception exception, int errorCode) {
        this.statusCode = -1;
        this.errorException = exception;
        this.errorCode = errorCode;
    }

    // 服务器返回header
    public Map<String, List<String>> headers;

    /**
     * 获取服务器返回的单个header(只取最后一个)
     */
    public String getHeader(String key) {
        if (headers == null) {
            return null;
        }
        List<String> list = headers.get(key);
        /**
         * 返回空,可能有两种:
         * - key不存在
         * - key的值为空
         */
        if (list != null && !list.isEmpty()) {
            // When a header repeats, the last value wins: values ["a","b"] give "b".
            return list.get(list.size() - 1);
        }
        return null;
    }

    /**
     * Util方法，将InputStream转成byte[]
     */
    public byte[] getResponseBodyBytesFromStream(InputStream stream, boolean gzip) {
        if (stream != null) {
            InputStream dataStream = null;
            String encoding;
            // Unzipping needs both the gzip argument and a Content-Encoding header containing
            // "gzip". With no headers the raw stream is read.
            if (gzip && headers != null
                    && (encoding = getHeader("Content-Encoding")) != null && encoding.contains("gzip")) {
                try {
                    dataStream = new GZIPInputStream(stream);
                } catch (IOException e) {
                    // If the gzip header cannot be read, reading falls back to the original
                    // stream.
                    dataStream = stream;
                    ALLog.d(e);
                }
            } else {
                dataStream = stream;
            }

            BufferedInputStream bi = new BufferedInputStream(dataStream);

            byte[] buffer = new byte[512];
            int bufLength;

            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            try {
                // Reads in 512-byte chunks until the stream reports end (-1).
                while ((bufLength = bi.read(buffer)) != -1) {
                    byteOut.write(buffer, 0, bufLength);
                }
                return byteOut.toByteArray();
            } catch (IOException e) {
                // A read error makes the method return null and drops the bytes read so far.
                ALLog.d(e);
            } finally {
                // Closing the buffered wrapper also closes the stream passed in, so the caller
                // cannot reuse it afterwards.
                IOUtils.closeQuietly(bi);
            }
        }
        return null;
    }
}
