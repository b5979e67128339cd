/*
 * Keeps a named remote file cached under a local directory and hands it to parseFile. loadFile
 * schedules work on the handler's thread. That work either reuses a cached copy that is still
 * fresh within the valid time, or downloads with If-None-Match set to the stored ETag, so an
 * unchanged file can come back as 304. ETags live in GlobalStorageSync under the loader name plus
 * directory and file name, and are saved only after a full download. A volatile flag allows one
 * download at a time per loader.
 */
package com.amap.location.support.network;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.GlobalStorageSync;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;

public abstract class FileLoader {
    private static final String TAG = "FileLoader";
    public String mName;
    public String mDirPath;
    private File mLocalFile;
    private FileDownLoader mDownloader;
    private volatile boolean mHasDownloading;

    /**
     * Thirty days in milliseconds. The final multiplication by 1000L is done in long, because the
     * product 2,592,000,000 exceeds Integer.MAX_VALUE.
     */
    private static final long EXPIRE_DELETE_TIME = 30 * 24 * 3600 * 1000L;
    public AmapHandler mHandler;

    /**
     * Hours a cached file counts as fresh. At 0, the default from the three-argument constructor,
     * the cache check is skipped and every load asks the server.
     */
    private int mFileValidTime = 0;

    public FileLoader(String name, String dirPath, AmapLooper looper) {
        mName = name;
        mDirPath = dirPath;
        if (!TextUtils.isEmpty(mDirPath)) {
            File dir = new File(mDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            } else {
                // Only an existing directory is pruned of entries older than thirty days; a new
                // one is just created.
                FileUtils.deleteOvertimeFileOrDir(dir, EXPIRE_DELETE_TIME);
            }

        }
        mHandler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        mDownloader = new FileDownLoader();
    }

    public FileLoader(String name, String dirPath, int fileValidTime, AmapLooper looper) {
        this(name, dirPath, looper);
        mFileValidTime = fileValidTime;
    }

    public abstract String getUrl();

    /**
     * isNew is true only after a full download; cached and 304 results pass false.
     */
    public abstract void parseFile(File file, boolean isNew);

    /**
     * Checks existence only; freshness is decided in download.
     */
    private boolean fileValid() {
        return mLocalFile != null && mLocalFile.exists();
    }

    private void download(final String dirName, final String fileName) {
        // A call made while a download is in flight is dropped, even one for a different file.
        if (mHasDownloading) {
            return;
        }
        mHasDownloading = true;
        File dir = new File(mDirPath + "/" + dirName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mLocalFile = new File(dir, fileName);
        if (mLocalFile != null) {
            //使用缓存且文件存在
            if (mFileValidTime > 0 && fileValid()) {
                try {
                    long lastModifyTime = mLocalFile.lastModified();
                    // Remaining hours are the valid hours minus whole hours since the last write.
                    // For example, 24 valid hours with the file written 5.5 hours ago gives 24 - 5
                    // = 19, so the cached copy is used.
                    long expireTime = mFileValidTime - (AmapContext.getPlatformStatus().getCurrentTimeMillis() - lastModifyTime) / 3600000;
                    // A stored ETag is also required, so a file whose ETag was cleared is
                    // downloaded again even when fresh.
                    if (expireTime > 0 && !TextUtils.isEmpty(getETag(dirName + fileName))) {
                        ALLog.i(TAG, mName + " is valid:" + expireTime);
                        // Cleared before parseFile, so parseFile may start another load.
                        mHasDownloading = false;
                        parseFile(mLocalFile, false);
                        return;
                    }
                } catch (Exception exception) {
                    ALLog.d(exception);
                }
            }

            HttpRequest request = new HttpRequest();
            if (TextUtils.isEmpty(dirName)) {
                request.url = getUrl() + "/" + fileName;
            } else {
                request.url = getUrl() + "/" + dirName + "/" + fileName;
            }
            request.addHeader("Referer", "www.amap.com");

            // addHeader skips empty values, so no If-None-Match is sent when the file is missing
            // or no ETag is stored.
            request.addHeader("If-None-Match", fileValid() ? getETag(dirName + fileName) : "");
            mDownloader.downLoad(request, mLocalFile.getAbsolutePath(), new FileDownLoader.OSSCompletedCallback() {
                @Override
                public void onFinish(int status, int responseCode, Throwable obj) {

                }

                @Override
                public void onFinish(int status, int responseCode, String data, Throwable obj) {
                    // FileDownLoader calls this form with the response's ETag as data.
                    mHasDownloading = false;
                    int deleteFailedFile = 0;
                    // The 304 code is checked before status. An existing file is parsed as
                    // unchanged. If the file has vanished, the ETag is cleared so the next load
                    // fetches it in full.
                    if (responseCode == 304) {
                        if (fileValid()) {
                            parseFile(mLocalFile, false);
                        } else {
                            saveETag(dirName + fileName, "");
                        }
                    } else if (status == FileDownLoader.STATUS_SUCCESS_PERFECT) {
                        saveETag(dirName + fileName, data);
                        parseFile(mLocalFile, true);
                    } else if (status == FileDownLoader.STATUS_FAILED_EXCEPTION && fileValid()) {
                        try {
                            if (AmapContext.getPlatformStatus().getCurrentTimeMillis() - mLocalFile.lastModified() < 5000) {
                                mLocalFile.delete();
                                deleteFailedFile = 1;
                            }
                        } catch (Exception ex) {
                        }
                    }
                    ALLog.s(TAG, "file download : " + status + "," + getUrl() + "," + responseCode + "," + deleteFailedFile);
                    if (obj != null) {
                        ALLog.e(TAG, obj);
                    }
                }
            });
        }
    }

    /**
     * The key is the loader name followed by the directory and file name, with no separator.
     */
    private void saveETag(String key, String eTag) {
        GlobalStorageSync.putString(mName + key, eTag);
    }

    /**
     * Returns at once; the download runs on the handler thread, and nothing happens when the
     * handler is null.
     */
    public synchronized void loadFile(final String dirName, final String fileName) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    download(dirName, fileName);
                }
            });
        }
    }

    public synchronized void loadFile(final String fileName) {
        loadFile("", fileName);
    }

    public String getETag(String key) {
        return GlobalStorageSync.getString(mName + key, "");
    }

}
