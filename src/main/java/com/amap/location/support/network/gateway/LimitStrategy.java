/*
 * Per-URL rate-limit policy driven by server response headers. LIMIT-T gives allowed daily
 * windows, LIMIT-E a lifetime in hours counted from the update time, and LIMIT-I a minimum gap
 * between requests. update stores the raw strings, parse turns them into buckets, an expiration
 * time and an interval, and updateToLocal persists them under SP_KEY_PREFIX plus the URL key so
 * that readFromLocal can rebuild the same state. Callers check getValidRestTime, then
 * hitValidTimeBucket and hitRequestInterval, and call pass when a request goes through, which
 * feeds the next interval check.
 */
package com.amap.location.support.network.gateway;

import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.TextUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 限流策略
 */

public class LimitStrategy {

    /**
     * The strategy is looked up under this key, and it is also the suffix of the storage key.
     */
    public String mUrlKey;

    /**
     * 限流的请求头
     */
    public static final String HEADER_LIMIT_S = "LIMIT-S";
    /**
     * These header names double as the JSON field names in the persisted copy.
     */
    public static final String HEADER_LIMIT_T = "LIMIT-T";
    public static final String HEADER_LIMIT_E = "LIMIT-E";
    public static final String HEADER_LIMIT_I = "LIMIT-I";

    /**
     * 本地存储限流策略的key
     */
    public static final String HEADER_UPDATE_TIME = "UPDATE-TIME";
    public static final String SP_KEY_PREFIX = "GATEWAY_STRATEGY_";

    /**
     * 一天的秒数
     */
    public static final int SECONDS_OF_DAY = 60 * 60 * 24;

    /**
     * 一小时的秒数
     */
    public static final int SECONDS_OF_HOUR = 60 * 60;

    /**
     * 允许请求的时间段，基于北京时间，格式为起始秒数-持续秒数，以_间隔，
     * 不在这些时间段内的请求会被限制
     */
    public String mLimitT;

    /**
     * 限流有效期，单位为小时，取值范围为1-720，从策略更新时间开始计算
     */
    public String mLimitE;

    /**
     * 限流间隔，取值范围为1-86400，单位为s
     */
    public String mLimitI;

    /**
     * 策略更新时间
     */
    private long mUpdateTimeMillis;

    /**
     * 限流策略的失效时间
     */
    private long mExpirationTimeMillis;

    /**
     * 上一次通过时间
     */
    private long mLastPassTime = 0;

    /**
     * 允许请求的时间段
     */
    private final List<int[]> mValidTimeBuckets = new CopyOnWriteArrayList<>();

    /**
     * 两次请求的间隔时间
     */
    private int mLimitIntervalMillis;

    /**
     * 日期格式化
     */
    private final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public LimitStrategy(String urlKey) {
        mUrlKey = urlKey;
        // Starts empty; nothing is in force until readFromLocal or update runs.
        clear();
    }

    /**
     * 清空策略
     */
    public void clear() {
        // mLastPassTime is left as it is, so reloading or re-clearing keeps the interval check
        // tied to the last allowed request.
        mLimitT = "";
        mLimitE = "";
        mLimitI = "";
        mUpdateTimeMillis = 0;
        mExpirationTimeMillis = 0;
        mLimitIntervalMillis = 0;
        mValidTimeBuckets.clear();
    }

    /**
     * 后台更新情况
     */
    public void update(String limitT, String limitE, String limitI) {
        mLimitT = limitT;
        mLimitE = limitE;
        mLimitI = limitI;
        // The expiration is counted from this local receipt time, not from any server time.
        mUpdateTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        parse();
        // Persisting on every update lets a later LocalGateway instance reload the policy.
        updateToLocal();
        if (AmapContext.DEBUG) {
            ALLog.d("LimitStrategy", mUrlKey + " update:\n" + toString());
        }
    }

    /**
     * 请求通过
     */
    public void pass(long currentTimeMillis) {
        mLastPassTime = currentTimeMillis;
    }

    /**
     * 不在允许时间段内时，返回距下一个允许时间段的毫秒数，否则返回0
     */
    public long hitValidTimeBucket(long currentTimeMillis) {
        if (!mValidTimeBuckets.isEmpty()) {
            // Converts epoch milliseconds to seconds of the day in UTC+8. For example, 0 ms gives
            // (0 + 28800) % 86400 = 28800, which is 08:00.
            int currentTimeSec = (int) ((currentTimeMillis / 1000 + SECONDS_OF_HOUR * 8) % (SECONDS_OF_DAY));
            // 距下一个允许时间段的秒数
            int nextEnableSec = SECONDS_OF_DAY;
            for (int[] limitT : mValidTimeBuckets) {
                if (limitT != null && limitT.length == 2) {
                    // Both bounds are inclusive, so any time that falls inside a bucket lets the
                    // request through immediately.
                    if (limitT[0] <= currentTimeSec && currentTimeSec <= limitT[1]) {
                        return 0;
                    } else {
                        int tmp = limitT[0] - currentTimeSec;
                        if (tmp < 0) {
                            // Wraps a start time that has already passed to the next day. With
                            // bucket [3600,7200] and now at 80000 s, tmp = 3600 - 80000 + 86400 =
                            // 10000.
                            tmp += SECONDS_OF_DAY;
                        }
                        if (tmp > 0 && tmp < nextEnableSec) {
                            nextEnableSec = tmp;
                        }
                    }
                }
            }
            // Gives the milliseconds until the nearest bucket start; in the example above that is
            // 10,000,000. The result is at most 86,400,000, so it fits in an int.
            return nextEnableSec * 1000;
        }
        return 0;
    }

    /**
     * 触发请求间隔策略
     */
    public long hitRequestInterval(long currentTimeMillis) {
        // Example: with an interval of 10000 ms, a last pass at 100000 and now at 104000, dValue =
        // 10000 - 4000 = 6000 ms still to wait.
        long dValue = mLimitIntervalMillis - (currentTimeMillis - mLastPassTime);
        // An interval of zero means no interval rule. A never-passed strategy (mLastPassTime 0)
        // yields a negative dValue for any current clock.
        if (mLimitIntervalMillis <= 0 || dValue <= 0) {
            return 0;
        } else {
            return dValue;
        }
    }

    /**
     * 从本地读取策略
     */
    public void readFromLocal() {
        clear();
        // An absent key gives "", which leaves the strategy cleared.
        String content = Utils.getString(SP_KEY_PREFIX + mUrlKey, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObj = new JSONObject(content);
                mLimitT = jsonObj.optString(HEADER_LIMIT_T, "");
                mLimitE = jsonObj.optString(HEADER_LIMIT_E, "");
                mLimitI = jsonObj.optString(HEADER_LIMIT_I, "");
                // Restores the stored update time, so the expiration is measured from the original
                // update and not from load time.
                mUpdateTimeMillis = jsonObj.optLong(HEADER_UPDATE_TIME, 0);
                parse();
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
    }

    /**
     * 缓存策略
     */
    public void updateToLocal() {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put(HEADER_LIMIT_T, mLimitT);
            jsonObj.put(HEADER_LIMIT_E, mLimitE);
            jsonObj.put(HEADER_LIMIT_I, mLimitI);
            jsonObj.put(HEADER_UPDATE_TIME, mUpdateTimeMillis);
            Utils.saveString(SP_KEY_PREFIX + mUrlKey, jsonObj.toString());
        } catch (Exception e) {
            ALLog.d(e);
        }
    }

    /**
     * 销毁策略
     */
    public void destroy() {
        ALLog.i("LimitStrategy", mUrlKey + " strategy destory");
        clear();
        // Also removes the persisted copy, so the policy does not come back at the next load.
        Utils.removeString(SP_KEY_PREFIX + mUrlKey);
    }

    /**
     * 当前策略是否有效
     *
     * @return 大于0代表策略还在有效期内，0代表已过期
     */
    public long getValidRestTime() {
        long currentTimeMillis = AmapContext.getPlatformStatus().getCurrentTimeMillis();
        // Returns 0 when no valid LIMIT-E was parsed, because mExpirationTimeMillis then stays 0.
        // Such a strategy counts as expired.
        return Math.max(mExpirationTimeMillis - currentTimeMillis, 0);
    }

    /**
     * 格式化限流时间
     */
    private String formatSeconds(int seconds) {
        // Example: 3661 gives "1:1:1", with no zero padding.
        int h = seconds / SECONDS_OF_HOUR;
        int m = seconds % SECONDS_OF_HOUR / 60;
        int s = seconds % 60;
        return "" + h + ":" + m + ":" + s;
    }

    /**
     * 策略转换
     */
    private void parse() {
        mValidTimeBuckets.clear();
        if (!TextUtils.isEmpty(mLimitT)) {
            try {
                // Expects "start-duration" pairs joined by '_'. For example, "3600-7200_50000-100"
                // gives buckets [3600,10800] and [50000,50100].
                String[] timeBuckets = mLimitT.split("_");
                for (String s : timeBuckets) {
                    String[] str = s.split("-");
                    int begSec = Integer.parseInt(str[0]);
                    int endSec = begSec + Integer.parseInt(str[1]);
                    // Skips buckets with a negative start, a negative duration, or an end past
                    // midnight.
                    if (begSec < 0 || endSec < begSec || endSec > SECONDS_OF_DAY) {
                        continue;
                    }
                    mValidTimeBuckets.add(new int[]{begSec, endSec});
                }
            } catch (Exception e) {
                // The catch sits outside the loop, so a malformed segment stops parsing there.
                // Buckets added before it stay.
                ALLog.d(e);
            }
        }

        mExpirationTimeMillis = 0;
        if (!TextUtils.isEmpty(mLimitE)) {
            try {
                long hour = Long.parseLong(mLimitE);
                // Accepts 1 to 720 hours. hour is a long, so the millisecond product cannot
                // overflow.
                if (hour > 0 && hour <= 24 * 30) {
                    mExpirationTimeMillis = mUpdateTimeMillis + hour * SECONDS_OF_HOUR * 1000;
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        mLimitIntervalMillis = 0;
        if (!TextUtils.isEmpty(mLimitI)) {
            try {
                int second = Integer.parseInt(mLimitI);
                if (second > 0 && second <= SECONDS_OF_DAY) {
                    // Accepts 1 to 86400 seconds, so the millisecond value stays within int range.
                    mLimitIntervalMillis = second * 1000;
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
    }

    /**
     * 获得格式化的时间
     */
    String getTime(long timeMillis) {
        // Formats in the JVM's default time zone; it is used only for toString output.
        return sSimpleDateFormat.format(timeMillis);
    }

    /**
     * 获取可读的字符串
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mUrlKey:").append(mUrlKey).append("\n");
        // Reads the current clock, so the printed validity depends on when toString is called.
        builder.append("valid:").append(getValidRestTime() > 0).append("\n");
        builder.append("mUpdateTimeMillis:").append(getTime(mUpdateTimeMillis)).append("\n");
        builder.append("mExpirationTimeMillis:").append(getTime(mExpirationTimeMillis)).append("\n");
        builder.append("mLimitIntervalMillis:").append(mLimitIntervalMillis).append("\n");
        builder.append("mLastPassTime:").append(mLastPassTime).append("\n");
        builder.append("mValidTimeBuckets:");
        for (int[] bucket : mValidTimeBuckets) {
            builder.append("[").append(formatSeconds(bucket[0])).append(",").append(formatSeconds(bucket[1])).append("] ");
        }
        builder.append("\n");
        return builder.toString();
    }
}
