/*
 * Outcome of one upload attempt: the controller treats code 1 as success, 0 as retry and -1 as
 * throttling, waiting delayMillis, capped at one hour, plus one second before checking again.
 */
package com.amap.location.g.upload;

public class UploadResult {

    public static final UploadResult OK = new UploadResult(1, 0L, 0L);
    public static final UploadResult RETRY = new UploadResult(0, 0L, 0L);

    /**
     * 结果 -1 出现限流 1 成功 0 失败
     */
    public final int code;

    /**
     * 根据限流结果返回的继续请求间隔
     */
    public final long delayMillis;

    public final long backoffMillis;

    public UploadResult(int code, long delayMillis, long backoffMillis) {
        this.code = code;
        this.delayMillis = delayMillis;
        this.backoffMillis = backoffMillis;
    }

}
