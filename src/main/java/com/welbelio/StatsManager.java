/*
 * Keeps one process-wide instance that writes event strings through LogWriter with a fixed device
 * tag. It can also install DefaultStats as DeviceUtil.statsClient when none is set.
 */
package com.welbelio;

import android.content.Context;

public class StatsManager {

    private final Context context;
    private static StatsManager instance = null;
    private final String deviceTag;

    private StatsManager(Context context)
    {
        this.context = context.getApplicationContext();
        // The tag is computed once per instance, by encoding a fixed decoded string, and is reused
        // for every reportEvent.
        deviceTag = AesEncryptor.encodeString(EncodingUtil.decode("RYW1hcF9kZXZpY2VfYWRpdQ"));
    }

    public static StatsManager getInstance(Context context){
        if(null==instance){
            synchronized(StatsManager.class) {
                if (null == instance) {
                    // Only the first caller's context is kept; later calls return the existing
                    // instance and ignore their argument.
                    instance = new StatsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Installs DefaultStats only when DeviceUtil.statsClient is null; the inner check repeats the
     * test after the object is built, and any error is swallowed.
     */
    public final synchronized void  ensureInitialized() {
        try{
            //未设置统计实现时使用默认实现
            if(DeviceUtil.statsClient == null) {
                int isOpenUpload = NetworkConfig.uploadSwitch;
                DefaultStats defaultStats = new DefaultStats();
                if (DeviceUtil.statsClient == null) {
                    DeviceUtil.statsClient = defaultStats;
                }

            }

        }catch(Throwable e){

        }

    }

    /**
     * 用于写日志事件
     * @param event
     */
    public final void reportEvent(String event) {
        LogWriter.getInstance(context).setDeviceTag(deviceTag);
        LogWriter.getInstance(context).write(event);
    }
}
