/*
 * Holds the outcome of one upload: code 1 is success, 0 failure and -1 a server limit that
 * UploadController delays by delayMillis; SUCCESS and FAILURE share zero delay and size.
 */
package com.amap.location.upload;

public class CollectResult {

    public static final CollectResult SUCCESS = new CollectResult(1, 0, 0);
    public static final CollectResult FAILURE = new CollectResult(0, 0, 0);

    public final int code;
    public final long delayMillis;
    public final long sizeLimit;

    public CollectResult(int code, long delayMillis, long sizeLimit) {
        this.code = code;
        this.delayMillis = delayMillis;
        this.sizeLimit = sizeLimit;
    }
}
