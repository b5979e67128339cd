/*
 * Buffers tagged log lines in memory and appends them in batches to a timestamped text file in a
 * directory under external storage. A static singleton created by initLog receives writes, and
 * calling initLog again flushes the old buffer before it is replaced. When permission tags are
 * registered, only lines whose lowercased "tag|msg" contains one of them are kept.
 */
package com.amap.location.support.log;

import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class FileLog {
    private static volatile FileLog sLogFile;

    /**
     * SimpleDateFormat is not thread-safe, so every use of this shared instance locks on it.
     */
    public static final SimpleDateFormat LINE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final String mDirPath;
    private final String mFileName;
    private final int mCacheSize;
    private final Object mLogCacheLock = new Object();
    private final List<String> mLogCache = new ArrayList<>();
    private File mFile;
    private static Set<String> mPermissionTag = new HashSet<>();


    public static void initLog() {
        initLog("llog",20);
    }

    public static void initLog(String dir,int cache) {
        //log重新初始化的时候要将之前缓存的log写入文件
        if(sLogFile != null) {
            sLogFile.fflush();
        }
        sLogFile = new FileLog(dir,cache);

    }

    private FileLog(String dir,int cache){
        mDirPath = dir;
        mCacheSize = cache;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

        // The name is fixed when the instance is created, so all batches from one instance append
        // to the same file.
        mFileName = "Data-" + dateFormat.format(System.currentTimeMillis()) + ".txt";
    }

    public static void addPermissionTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            // Tags are stored lowercase, matching the lowercase line they are compared against.
            mPermissionTag.add(tag.toLowerCase());
        }
    }

    public static void write(String tag,String msg){
        if (sLogFile != null) {
            boolean write = false;
            // An empty tag set means no filtering; e.g. with tag "gps", "GPS|fix" is kept and
            // "wifi|scan" is dropped.
            if (!mPermissionTag.isEmpty()) {
                String line = tag + "|" + msg;
                line = line.toLowerCase();
                for (String key :mPermissionTag) {
                    if (line.contains(key.toLowerCase())) {
                        write = true;
                        break;
                    }
                }
            }
            if (write || mPermissionTag.isEmpty()) {
                sLogFile.addLog(tag + "|" + msg);
            }
        }
    }


    /**
     * 时间、日志关键字、日志内容
     * @param msg
     */
    public void addLog(String msg){
        long time = System.currentTimeMillis();
        String date;
        synchronized (LINE_FORMAT) {
            date = LINE_FORMAT.format(time);
        }
        // Stored line format is "date|epochMillis|tag|msg" followed by a newline.
        msg = date + "|"+
                time +"|"+msg+"\n";
        synchronized (mLogCacheLock) {
            mLogCache.add(msg);
        }
        // With the default cache of 20, the twentieth buffered line triggers a write of all 20.
        if(mLogCache.size() >= mCacheSize){
            fflush();
        }
    }

    public void fflush(){
        if(!mLogCache.isEmpty()) {
            synchronized (mLogCacheLock) {
                // Writing while holding the lock keeps other threads from adding lines between the
                // write and the clear.
                writeToFile(mLogCache);
                // Cleared even if writeToFile failed, so a failed batch is discarded rather than
                // retried.
                mLogCache.clear();
            }
        }
    }

    public void writeToFile(List<String> list){
        try {
            if(mFile == null) {
                // The directory and file are resolved lazily on the first write; mkdir creates
                // only one level.
                File file = new File(FileUtils.getExternalStoragePath(), mDirPath);
                if(!file.exists()) {
                    boolean ret = file.mkdir();
                    if(!ret) {
                        ALLog.e("file","创建目录失败");
                        return;
                    }
                }
                mFile = new File(file, mFileName);
            }
            // Opened in append mode for each batch, so earlier batches remain in the file.
            PrintStream printer = new PrintStream(new FileOutputStream(mFile, true));
            for (String s : list) {
                printer.append(s);
            }
            printer.flush();
            printer.close();
        } catch (Exception e) {
        }
    }
}
