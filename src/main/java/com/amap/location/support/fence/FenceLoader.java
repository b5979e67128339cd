/*
 * Loads a rectangle-fence file through FileLoader and hands it to subclasses for parsing. The
 * first location with a URL set picks the local file path and posts mReloadFenceTask on mHandler.
 * That task parses the cached file if it exists and has a stored ETag, then starts a download at
 * most once. Freshly downloaded files come back through parseFile. City fences use a subdirectory
 * and cache key built from HeaderConfig's adCode.
 */
package com.amap.location.support.fence;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.FileLoader;
import com.amap.location.support.util.TextUtils;

import java.io.File;

public abstract class FenceLoader extends FileLoader {

    private static final String TAG = "FenceLoader";

    /**
     * City fences sit at dirPath/adCode/ with this name; others sit directly in dirPath.
     */
    private final String FENCE_FILE_NAME = "fence.blds";

    /**
     * Written by onLocationChanged on the caller's thread and read on the handler thread by the
     * task and parseFile.
     */
    private volatile AmapLocation mCurrentLocation;

    private File mLocalFenceFile;

    /**
     * Never reset: setup runs once per instance, and a download is requested at most once.
     */
    private volatile boolean mHasTryLoad;
    private volatile boolean mHasDownload;

    /**
     * Does nothing without a location; otherwise it parses the cached file (when valid) before
     * downloading, so stale data is available at once.
     */
    private final Runnable mReloadFenceTask = new Runnable() {
        @Override
        public void run() {
            ALLog.i(TAG, "run task" + mName);
            try {
                if (mCurrentLocation == null) {
                    //如果没有定位信息返回
                    ALLog.w(TAG, "no first loc");
                    return;
                }
                if (fenceFileValid()) {
                    //之前下载的围栏文件有效则解析
                    parseFence(mLocalFenceFile, mCurrentLocation);
                }
                //无论本地文件是否有效，依然尝试下载
                download();
            } catch (Exception e) {
                ALLog.e(TAG, e);
            }
        }
    };

    public FenceLoader(String name, String dirPath, AmapLooper looper) {
        super(name, dirPath, looper);
    }

    public FenceLoader(String name, String dirPath, int cacheVaildTime, AmapLooper looper) {
        super(name, dirPath, cacheVaildTime, looper);
    }


    public abstract void parseFence(File file, AmapLocation currentLocation);

    public abstract boolean isCityFence();

    private boolean fenceFileValid() {
        // For city fences the ETag key is the adCode followed by the file name, matching the
        // subdirectory used by download; an empty ETag makes the file count as invalid.
        final String cacheName = isCityFence() ? HeaderConfig.getAdCode() + FENCE_FILE_NAME : FENCE_FILE_NAME;
        boolean statusValid = !TextUtils.isEmpty(getETag(cacheName));
        return mLocalFenceFile != null && mLocalFenceFile.exists() && statusValid;
    }

    private void download() {
        // With no usable adCode, return before setting mHasDownload so a later run can still
        // download.
        if (isCityFence() && (TextUtils.isEmpty(HeaderConfig.getAdCode()) || "0".equals(HeaderConfig.getAdCode()))) {
            return;
        }

        if (mHasDownload) {
            return;
        }

        // Set before loadFile, so a repeated task will not start a second download even if this
        // one fails.
        mHasDownload = true;
        String subDir = isCityFence() ? HeaderConfig.getAdCode() : "";
        loadFile(subDir, FENCE_FILE_NAME);
    }

    @Override
    public void parseFile(File file, boolean update) {
        if (file == null) {
            return;
        }

        // 当文件更新后需要解析
        if (update) {
            parseFence(file, mCurrentLocation);
        }
    }

    public synchronized void onLocationChanged(AmapLocation loc) {
        mCurrentLocation = loc;

        // For a city fence with no usable adCode, mLocalFenceFile stays null and mHasTryLoad stays
        // false, so the next location retries the setup.
        if (!mHasTryLoad && !TextUtils.isEmpty(getUrl())) {
            if (isCityFence()) {
                if (!TextUtils.isEmpty(HeaderConfig.getAdCode()) && !"0".equals(HeaderConfig.getAdCode())) {
                    mLocalFenceFile = new File(mDirPath + "/" + HeaderConfig.getAdCode(), FENCE_FILE_NAME);
                }
            } else {
                mLocalFenceFile = new File(mDirPath, FENCE_FILE_NAME);
            }

            if (mLocalFenceFile != null) {
                mHasTryLoad = true;
                loadFence();
            }
        }
    }

    /**
     * 强制重新加载(解析) 围栏文件
     */
    public synchronized void loadFence() {
        // Removing first collapses repeated requests into one pending run.
        mHandler.removeCallbacks(mReloadFenceTask);
        mHandler.post(mReloadFenceTask);
    }
}
