/*
 * Measures startup latency per key: put records the elapsed realtime of a key's first occurrence.
 * setLocation reports every key's age as one event and then finishes. Once finished, whether
 * through setLocation or cancel, all later put and setLocation calls are ignored.
 */
package com.amap.location.support.log;

import com.amap.location.support.AmapContext;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StartTimeConsumingLog {

    private static final StartTimeConsumingLog sInstance = new StartTimeConsumingLog();

    public static StartTimeConsumingLog getInstance(){
        return sInstance;
    }

    private Map<String, Long> mTimeLog = new ConcurrentHashMap<>();
    /**
     * Volatile so that finishing on one thread stops recording on the others.
     */
    private volatile boolean mHasFinish;

    /**
     * record the start time of a key, only the first time
     */
    public void put(String key){
        if(mHasFinish){
            return;
        }
        try {
            Long start = mTimeLog.get(key);
            if (start == null) {
                mTimeLog.put(key, AmapContext.getPlatformStatus().getElapsedRealtime());
            }
        }catch (Exception e){
            ALLog.d(e);
        }
    }

    public boolean isHasFinish(){
        return mHasFinish;
    }



    public void cancel(){
        try {
            mTimeLog.clear();
        }
        catch (Exception e){
            ALLog.d(e);
        }
        // Marks the instance finished even if clearing failed, so no event is ever reported after
        // a cancel.
        mHasFinish = true;
    }


    /**
     * set first location and report
     */
    public void setLocation(String log){
        if(mHasFinish){
            return;
        }
        long currentTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        StringBuilder builder = null;
        try {
            builder = new StringBuilder();
            for(Map.Entry<String,Long> entry : mTimeLog.entrySet()){
                // Each entry becomes "key-elapsedMs&"; e.g. key "init" recorded at 100 ms with now
                // 350 ms gives "init-250&", then "#" and the log text follow.
                builder.append(entry.getKey()).append("-").append(currentTime - entry.getValue()).append("&");
            }
            // With no recorded keys, nothing is sent, yet the instance still becomes finished
            // below.
            if(builder.length()>0) {
                builder.append("#").append(log);
            }
            if(builder.length()>0) {
                UpTunnel.reportEvent(110159,builder.toString().getBytes());
            }
        }
        catch (Exception e){
            ALLog.d(e);
        }
        // Set outside the try, so even a failed report ends measuring and the event is attempted
        // at most once.
        mHasFinish = true;
    }
}
