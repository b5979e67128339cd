/*
 * Provides device facts and services for the platform layer: free storage, clocks, CPU ABI,
 * library paths, class loaders, battery level, asset extraction and broadcast subscriptions. Most
 * methods read from the Context held by ContextHolder, while receiver registration goes through
 * AmapContext. Each broadcast listener is mapped to the Android receiver created for it, so
 * registerReceiver and unregisterReceiver must be called with the same listener. Failures are
 * mostly caught and logged, with fallbacks of -1, 0, false or the cached value.
 */
package com.amap.location.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;

import com.amap.location.device.ContextHolder;
import com.amap.location.support.AmapContext;
import com.amap.location.support.common.IBroadcastListener;
import com.amap.location.support.common.IPlatformStatus;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.TextUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 手机上对应的实现
 *
 */
public class PhonePlatformStatus implements IPlatformStatus {

    /**
     * Cache for getPrimaryCpuAbi; the sentinel "unknow" means the value has not been read yet.
     */
    private static String cpuAbi = "unknow";

    /**
     * Concurrent map from listener to its receiver, which keeps registration to one receiver per
     * listener and lets unregister find the Android receiver.
     */
    private Map<IBroadcastListener,BroadcastReceiver> receivers = new ConcurrentHashMap<>();

    /**
     * Free bytes usable by the app are block size × available blocks; for example, 4096-byte
     * blocks with 250,000 free give 1,024,000,000. Any exception, such as StatFs rejecting the
     * path, reports 0.
     */
    private static long getAvailableSpace(File f) {
        try {
            StatFs statFs = new StatFs(f.getAbsolutePath());
            // Below API 18 the long accessors do not exist, so the int getters are used;
            // multiplying by the long blockSize keeps the product in long arithmetic.
            if (Build.VERSION.SDK_INT < 18) {
                long blockSize = statFs.getBlockSize();
                return statFs.getAvailableBlocks() * blockSize;
            } else {
                return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取系统盘空间的大小，单位是byte
     *
     * @return 可用空间
     */
    @Override
    public long getSystemAvailableSpace() {
        Context context = ContextHolder.getContext();
        return getAvailableSpace(context.getFilesDir());
    }

    /**
     * 获取内置sdcard的空间大小，单位是byte
     *
     * @return 可用空间
     */
    @Override
    public long getSdcardAvailableSpace() {
        // Unmounted or read-only external storage counts as no space.
        if (!isExternalStorageWritable()) {
            return 0;
        }

        Context context = ContextHolder.getContext();
        return getAvailableSpace(context.getExternalFilesDir(null));
    }

    /* Checks if external storage is available for read and write */
    @Override
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    public void setCurrentTimeMillis(long time) {
        // 在平台上为空实现，不支持设置手机上的时间
    }

    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public void setElapsedRealtime(long time) {
        // 在平台上为空实现，不支持设置手机上的时间
    }

    @Override
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public String getPrimaryCpuAbi() {
        // Reads only while the cache still holds the sentinel. On success the value is kept for
        // later calls; on failure the sentinel stays, so the next call tries again.
        if ("unknow".equals(cpuAbi)){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    ApplicationInfo applicationInfo = ContextHolder.getContext().getApplicationInfo();
                    Class<?> appInfoClass = Class.forName(ApplicationInfo.class.getName());
                    // primaryCpuAbi is a hidden field of ApplicationInfo, hence reflection and
                    // setAccessible; below Lollipop no lookup is attempted.
                    Field primaryCpuAbiField = appInfoClass.getDeclaredField("primaryCpuAbi");
                    primaryCpuAbiField.setAccessible(true);
                    Object value = primaryCpuAbiField.get(applicationInfo);
                    cpuAbi = (String) value;
                } catch (Throwable t) {
                    ALLog.e("PhonePlatformStatus","get cpu type error ",t);
                }
            }
        }
        return cpuAbi;
    }

    /**
     * 获取包 /data/data/{package}/lib目录
     */
    @Override
    public String getNativeLibraryDir() {
        return ContextHolder.getContext().getApplicationInfo().nativeLibraryDir;
    }

    @Override
    public ClassLoader getPathClassLoader() {
        return ContextHolder.getContext().getClassLoader();
    }

    @Override
    public ClassLoader getDexClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        return new DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    /**
     * 获取电量
     *
     * @return 电量百分比，失败返回-1
     */
    @Override
    public int getBatteryPropertyCapacity() {
        // Stays -1 if the service lookup or property read throws, including before API 21, where
        // getIntProperty is not available.
        int battery = -1;
        try {
            BatteryManager batteryManager = (BatteryManager)ContextHolder.getContext().getSystemService(Context.BATTERY_SERVICE);
            battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }catch (Throwable e) {
            ALLog.d(e);
        }
        return battery;
    }

    @Override
    public boolean releaseAssetsFile(String assetPath, String targetPath) {

        try{

            if (TextUtils.isEmpty(assetPath)) {
                return false;
            }

            if (TextUtils.isEmpty(targetPath)) {
                return false;
            }

            // AssetManager.list returns the entries of a directory; a plain file yields an empty
            // array, which selects the file branch.
            String[] filenames = ContextHolder.getContext().getAssets().list(assetPath);

            String separator = File.separator;

            // An asset directory with no entries also lands in the file branch, where open throws
            // and the method returns false.
            if(filenames != null && filenames.length > 0) { // 说明是目录

                File file = new File(targetPath);
                if(!file.exists()) { // 不存在就创建
                    if(!file.mkdirs()){
                        return false;
                    }
                }
                // Child results are not checked, so this branch returns true once the target
                // directory exists.
                for (String filename : filenames) {
                    releaseAssetsFile(assetPath + separator + filename, targetPath + separator +filename);
                }
                return true;
            } else {// 说明是文件

                InputStream is = ContextHolder.getContext().getAssets().open(assetPath);

                // An asset with zero available bytes is not copied and returns false.
                if(is == null || is.available()<=0){
                    return false;
                }
                File file = new File(targetPath);
                // An existing target is deleted first so the copy writes a fresh file.
                if(file.exists()){
                    file.delete();
                }

                IOUtils.copy(is, new FileOutputStream(file));
                return true;
            }
        }catch (Exception e){
            ALLog.d(e);
        }
        return false;
    }

    @Override
    public void registerReceiver(final IBroadcastListener listener) {
        try{
            if(listener==null){
                return;
            }
            // A listener that is already registered is ignored, so a second call does not create a
            // second receiver.
            BroadcastReceiver broadcastReceiver = receivers.get(listener);
            if(broadcastReceiver!=null){
                return;
            }
            IntentFilter intentFilter = new IntentFilter();
            // With an empty action, no action is added to the filter.
            if (!TextUtils.isEmpty(listener.getAction())) {
                intentFilter.addAction(listener.getAction());
            }
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try{
                        if (listener == null) {
                            return;
                        }
                        String stringValue = null;
                        long longValue = 0;
                        boolean booleanValue = false;

                        // Each extra is read only when the listener supplies a key; otherwise
                        // null, 0 or false is passed, the same defaults used when the intent lacks
                        // the extra.
                        stringValue = TextUtils.isEmpty(listener.getStringExtraKey()) ? null : intent.getStringExtra(listener.getStringExtraKey());
                        longValue = TextUtils.isEmpty(listener.getLongExtraKey()) ? 0 : intent.getLongExtra(listener.getLongExtraKey(),0);
                        booleanValue = TextUtils.isEmpty(listener.getBooleanExtraKey()) ? false : intent.getBooleanExtra(listener.getBooleanExtraKey(),false);

                        listener.onReceive(intent.getAction(),stringValue,longValue,booleanValue);
                    }catch (Exception e){
                        ALLog.e("PhonePlatformStatus", e);
                    }
                }
            };
            // Recorded before the system call; this entry is what later duplicate checks and
            // unregisterReceiver look up.
            receivers.put(listener,broadcastReceiver);
            // API 34 and later require an explicit exported flag for receivers registered at
            // runtime; RECEIVER_EXPORTED lets broadcasts from other apps arrive, limited by the
            // listener's permission when one is given.
            if(Build.VERSION.SDK_INT >= 34){
                //sdk34强制要求显式声明广播类型
                ((Context) AmapContext.getContext()).registerReceiver(broadcastReceiver,intentFilter,listener.getBroadcastPermission(),null, Context.RECEIVER_EXPORTED);
            }else{
                ((Context) AmapContext.getContext()).registerReceiver(broadcastReceiver,intentFilter,listener.getBroadcastPermission(),null);
            }
        }catch (Throwable e){
            ALLog.e("PhonePlatformStatus", e);
        }
    }

    @Override
    public void unregisterReceiver(IBroadcastListener listener) {
        try{
            // A null listener makes ConcurrentHashMap.get throw, which is caught and logged.
            BroadcastReceiver broadcastReceiver = receivers.get(listener);
            if(broadcastReceiver!=null){
                ((Context) AmapContext.getContext()).unregisterReceiver(broadcastReceiver);
            }
            // The entry is removed even when no receiver was found, keeping the map in step with
            // registrations.
            receivers.remove(listener);
        }catch (Throwable e){
            ALLog.e("PhonePlatformStatus", e);
        }
    }
}
