/*
 * Keeps the most recent network location failure as a code plus detail text, and formats it for
 * reporting. It can optionally suppress a repeat of the same code within ten seconds. onFail
 * records a failure and getResultFailInfo reads it. clear drops the current code and text but
 * leaves the repeat-suppression state as it is.
 */
package com.amap.location.support.nl;

import com.amap.location.support.AmapContext;

public class NetworkLocationResultInfo {
    public static final int UNKNOWN_ERROR = 0;

    //指纹库无效
    public static final int ERROR_CODE_FPS_INVALID = 1;
    public static final int ERROR_CODE_FPS_INVALID_NO_AIR = -11;
    //定位无权限
    public static final int ERROR_CODE_FPS_INVALID_NO_PERMISSION = -12;
    public static final int ERROR_CODE_FPS_INVALID_LOC_CLOSE = -13;

    //客户端策略不定位
    public static final int ERROR_CODE_CLIENT_LIMIT = 2;
    //服务器策略不定位
    public static final int ERROR_CODE_SERVE_LIMIT = 3;

    public static final int ERROR_CODE_TOO_FAST = 4;
    //在线定位异常
    public static final int ONLINE_ERROR_CODE_EXCEPTION = 5;
    //在线定位超时
    public static final int ONLINE_ERROR_CODE_TIMEOUT = 6;
    //在线定位结果无效
    public static final int ONLINE_ERROR_CODE_LOC_INVALID = 7;
    //在线定位失败
    public static final int ONLINE_ERROR_CODE_SERVE_FAILED = 8;

    private int mErrorCode;

    private String mErrorInfo = "";

    private long mLastTime;

    private int mLastErrorCode;

    public void onFail(int errCode, String errDetail) {
        mErrorCode = errCode;
        mErrorInfo = errDetail;
    }

    /**
     * A code of 0 means no failure and gives an empty string. With mustBeNew set, the same code as
     * the last one reported, within 10 s of it, also gives an empty string. The timer moves only
     * when a string is actually produced.
     */
    public String getResultFailInfo(boolean mustBeNew) {
        if (mErrorCode == 0) {
            return "";
        }

        if (mustBeNew) {
            long now = AmapContext.getPlatformStatus().getElapsedRealtime();
            //10s内错误码相同,返回""
            if ((mLastErrorCode == mErrorCode) && (now - mLastTime < 10 * 1000)) {
                return "";
            }

            mLastTime = now;
            mLastErrorCode = mErrorCode;
        }

        //错误信息格式为: "version#errorCode#errorDes"

        StringBuffer sb = new StringBuffer();
        // Example: code 6 with detail "timeout" becomes "v1#6#timeout".
        sb.append("v1").append("#");
        sb.append(mErrorCode).append("#");
        sb.append(mErrorInfo);
        return sb.toString();
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public void clear() {
        mErrorCode = 0;
        mErrorInfo = "";
    }

    @Override
    public NetworkLocationResultInfo clone() {
        NetworkLocationResultInfo newInfo = new NetworkLocationResultInfo();
        newInfo.mErrorCode = mErrorCode;
        newInfo.mErrorInfo = mErrorInfo;
        newInfo.mLastTime = mLastTime;

        return newInfo;
    }

}
