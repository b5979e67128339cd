/*
 * Stores and interprets delivered throttling settings: per-feature peak windows and random-delay
 * bounds, all kept in one lazily created key-value store. Peak windows arrive as a Base64 string
 * of "start,end" pairs separated by semicolons; getPeakTimes persists then parses it,
 * getPeakTimesFromSp re-parses the stored copy, and hitPeakTimes tests a millisecond timestamp
 * against the parsed seconds-of-day windows. Every caller of the store getter is synchronized on
 * the class, which also serializes its lazy creation.
 */
package com.amap.location.support.util;

import com.amap.location.support.AmapContext;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.security.Base64;
import com.amap.location.support.storage.KeyValueStorer;

import java.util.Random;

/**
 * 控频策略的基本类
 */
public class PeakTimesHelper {
    private static final String TAG = "peaktimes";

    private static final String SP_CLOUD_CONFIG = "sp_picktimes_cloud";

    //get or set必须都是针对同一个sp
    private static KeyValueStorer sSp;

    /**
     * Created on first use; only synchronized methods call this, so a single instance results.
     */
    private static KeyValueStorer getKeyValueStorer() {
        if (sSp == null) {
            sSp = AmapContext.getKeyValueStorerManager().create(SP_CLOUD_CONFIG);
        }
        return sSp;
    }

    //高峰数组存储的key
    public static final String SP_UPTUNNEL_PEAKTIME_KEY = "uptunnel_peaktime_key";
    public static final String SP_OFFLINE_PEAKTIME_KEY = "offline_peaktime_key";
    public static final String SP_COLLECTION_PEAKTIME_KEY = "collection_peaktime_key";
    public static final String SP_NL_PEAKTIME_KEY = "nl_peaktime_key";

    //随机延时存储的key，高峰期外
    public static final String SP_UPTUNNEL_RANDOMTIME_KEY = "uptunnel_randomtime_key";
    public static final String SP_OFFLINE_RANDOMTIME_KEY = "offline_randomtime_key";
    public static final String SP_COLLECTION_RANDOMTIME_KEY = "collection_randomtime_key";
    public static final String SP_NL_RANDOMTIME_KEY = "nl_randomtime_key";

    private static Random mRandom = new Random();

    //保存下发的随机时间
    public static synchronized void saveDelayRandomTime(String timeKey, int time) {
        getKeyValueStorer().putInt(timeKey, time);
        getKeyValueStorer().save();
    }

    //获取下发的随机时间
    public static synchronized int getDelayRandomTimeFromSp(String timeKey) {
        // Returns 0 when the key is absent; passing 0 to getDelayRadomTime gives no delay.
        return getKeyValueStorer().getInt(timeKey, 0);
    }

    //获得随机延迟的时间
    public static synchronized int getDelayRadomTime(int maxRandom) {
        // Result is in ms and is a whole number of seconds from 1 to maxRandom, e.g. maxRandom 5
        // gives 1000 to 5000; zero or negative gives 0.
        return (maxRandom > 0 ? mRandom.nextInt(maxRandom) + 1 : 0) * 1000;
    }

    //获取高峰列表
    public static synchronized int[][] getPeakTimesFromSp(String timeKey) {
        String sPeakTime = getKeyValueStorer().getString(timeKey, "");
        return PeakTimesHelper.getPeakTimes(timeKey, sPeakTime, false);
    }

    public static synchronized int[][] getPeakTimes(String timeKey, String encodePeakTimes) {
        return PeakTimesHelper.getPeakTimes(timeKey, encodePeakTimes, true);
    }

    /**
     * With bset true the raw string is stored before parsing, even if empty or malformed, so
     * getPeakTimesFromSp later parses the same input.
     */
    private static synchronized int[][] getPeakTimes(String timeKey, String encodePeakTimes, boolean bset) {
        if (bset) {
            getKeyValueStorer().putString(timeKey, encodePeakTimes);
            getKeyValueStorer().save();
        }
        // Missing or empty input returns null, which hitPeakTimes treats as never in a peak.
        if (TextUtils.isEmpty(encodePeakTimes)) {
            return null;
        }

        int[][] peakTimes = null;
        try {
            String decodePeakTimes = new String(Base64.decode(encodePeakTimes, 2));
            String[] sPeaks = decodePeakTimes.split(";");
            peakTimes = new int[sPeaks.length][2];
            for (int i = 0; i < sPeaks.length; i++) {
                String[] interval = sPeaks[i].split(",");
                // Entries with fewer than two fields stay {0,0}, which matches only second 0 of
                // the day.
                if (interval.length > 1) {
                    peakTimes[i][0] = Integer.parseInt(interval[0]);
                    peakTimes[i][1] = Integer.parseInt(interval[1]);
                }
            }
        } catch (Exception e) {
            // On failure the exception is logged and whatever was built is returned: null if
            // decoding failed, otherwise an array whose unparsed rows stay zero.
            ALLog.e(TAG, e);
        }
        return peakTimes;
    }

    /**
     * 判断是否在高峰时间
     *
     * @param time      毫秒时间戳
     * @param peakTimes 高峰时间配置
     * @return true在高峰时间
     */
    public static synchronized boolean hitPeakTimes(long time, int[][] peakTimes) {
        if (peakTimes == null || peakTimes.length == 0) {
            return false;
        }

        try {
            //换算成东八区当天0点起的秒数
            int dayTime = (int) ((time / 1000L + 28800L) % 86400L);

            // Bounds are inclusive seconds of the day; e.g. time 0 gives (0 + 28800) % 86400 =
            // 28800, which falls inside a window {28800, 36000}.
            for (int[] peak : peakTimes) {
                if (Integer.compare(dayTime, peak[0]) >= 0
                        && Integer.compare(dayTime, peak[1]) <= 0) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            ALLog.e(TAG, e);
            return false;
        }
    }
}
