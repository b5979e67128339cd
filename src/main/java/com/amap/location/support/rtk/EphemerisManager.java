/*
 * Keeps one ephemeris file in a local directory and tells listeners where it is. While at least
 * one listener is registered, a handler task fetches a short listing every 30 minutes. If the
 * local file's MD5 matches the listing, that file is reused; otherwise the directory is cleared
 * and a new file is downloaded. Failures schedule retries 5 minutes apart, up to a
 * cloud-configurable count. Results go out as MSG_EPHEMERIS_CHANGED arrays that
 * EphemerisListenerWrapper unpacks, and the last good path is cached for listeners that join
 * later.
 */
package com.amap.location.support.rtk;

import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.cloud.IAmapCloudListener;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.network.FileDownLoader;
import com.amap.location.support.network.HttpRequest;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class EphemerisManager extends Dispatcher<EphemerisListener> {
    private static final String TAG = "EphemerisManager";
    /**
     * volatile so that the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile EphemerisManager mInstance;
    private static Object mLock = new Object();

    // 最新星历文件名称下载地址
    private String mLatestUrl = "https://ephemeris-host.example/ephemeris-hourly/latest.txt";
    // 星历下载地址
    private String mSatellitesUrl = "https://ephemeris-host.example/ephemeris-hourly/";
    // 默认下载失败重试次数
    private int mCloudRetryMaxCount = 10;
    // 默认下载失败重试时长
    private int mCloudRetryInterval = 5 * 60 * 1000;
    // 下载线程
    private AmapHandler mHandler;
    // 星历目录地址
    private final String mDirPath;
    // 下载器
    private final FileDownLoader mFileDownLoader;
    // 暂存星历文件路径
    private volatile String mFilePath;
    // 暂存星历文件名称
    private volatile String mFileName;

    // 下载检测周期时长
    private static final long UPDATE_PERIOD = 30 * 60 * 1000;
    /**
     * Counts retries in the current 30-minute period; mUpdateTask zeroes it and mRetryDownloadTask
     * raises it.
     */
    private int mRetryCount;

    /**
     * True between start and stop; the queued tasks check it, so a run posted before stop does
     * nothing.
     */
    private boolean mStart;

    private EphemerisManager() {
        mHandler = AmapContext.getHandlerThreadManager().createHandler(AmapContext.getWorkLooper(),
                null);
        mDirPath = FileUtils.getInnerStoragePath() + "/gnss/ephemeris";
        mFileDownLoader = new FileDownLoader();
        // 云控监听
        AmapCloudManager.getInstance().addListener(
                new IAmapCloudListener("ephemeris") {
                    @Override
                    public void onUpdated() {
                        JSONObject config = AmapCloudManager.getInstance().getCloud("ephemeris",
                                new JSONObject());
                        updateCloudConfig(config);
                    }

                    @Override
                    public void onDisabled() {

                    }
                }, AmapContext.getWorkLooper());
    }

    public static EphemerisManager getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new EphemerisManager();
                }
            }
        }
        return mInstance;
    }

    // 启动星历下载业务，开始下载或回调本地已下载星历文件信息以及后续的更新查询
    private void start() {
        // Posting only on the first start keeps a single periodic chain, and removeCallbacks drops
        // any leftover copy first.
        if (!mStart) {
            mStart = true;
            mHandler.removeCallbacks(mUpdateTask);
            mHandler.post(mUpdateTask);
        }

        // Replays the cached file with isUpdate false. Wrappers that have already delivered a file
        // ignore it, so only listeners that have not yet received one see it.
        if (!TextUtils.isEmpty(mFilePath)) {
            callback(EphemerisListenerWrapper.MSG_EPHEMERIS_CHANGED,
                    new Object[]{mFilePath, mFileName, false});
        }
    }

    // 停止星历检测更新以及下载业务
    private void stop() {
        // Clearing the cache means a later start replays nothing until a check finds a valid file.
        // mRetryCount is left as it is and is reset by the next update run.
        mHandler.removeCallbacks(mUpdateTask);
        mHandler.removeCallbacks(mRetryDownloadTask);
        // 清空本地暂存内存
        mFilePath = "";
        mFileName = "";
        mStart = false;
    }

    // 星历文件检测更新，更新周期30min
    private final Runnable mUpdateTask = new Runnable() {
        @Override
        public void run() {
            if (mStart) {
                // 重置重试次数
                mRetryCount = 0;
                // The next period is queued after this call, whatever the outcome of the check.
                downloadConfigFile();
                // 检测周期30分钟
                mHandler.postDelayed(this, UPDATE_PERIOD);
            }
        }
    };

    // 星历文件检测更新以及下载重试，重试间隔5min
    private final Runnable mRetryDownloadTask = new Runnable() {
        @Override
        public void run() {
            if (mStart) {
                // The count is raised before each attempt. With the default limit of 10, at most
                // 10 retries follow each periodic check, because retryDownload posts only while
                // the count is below the limit.
                mRetryCount++;
                downloadConfigFile();
            }
        }
    };

    // 下载重试策略
    private void retryDownload() {
        // 重试次数超标，等待30分钟后下次检测周期自动重试
        if (mRetryCount < mCloudRetryMaxCount) {
            // Removing first keeps at most one retry pending. mCloudRetryInterval is not read from
            // the cloud config, so the gap stays at 5 minutes.
            mHandler.removeCallbacks(mRetryDownloadTask);
            mHandler.postDelayed(mRetryDownloadTask, mCloudRetryInterval);
        }
    }

    // 云控更新
    private void updateCloudConfig(JSONObject config) {
        // A null config is treated as empty. optString and optInt return the current value when a
        // key is absent, so a partial config changes only the keys it carries.
        if (config == null) {
            config = new JSONObject();
        }

        // 最新星历文件名称下载地址
        mLatestUrl = config.optString("lurl", mLatestUrl);
        // 星历下载地址
        mSatellitesUrl = config.optString("surl", mSatellitesUrl);
        // 下载失败重试次数
        mCloudRetryMaxCount = config.optInt("retry", mCloudRetryMaxCount);
    }

    // 下载最新星历文件名称和md5校验文件
    private void downloadConfigFile() {
        final HttpRequest request = new HttpRequest();
        request.url = mLatestUrl;
        mFileDownLoader.readOnlineFile(request, new FileDownLoader.ReadOnlineFileCallback() {
            @Override
            public void onFinish(int status, int code, String result, Throwable t) {
                // Status 1 counts as success. Only a non-success status schedules a retry; an
                // empty or malformed body waits for the next 30-minute check.
                if (status == 1) {
                    if (!TextUtils.isEmpty(result)) {
                        // Once line breaks are removed, the listing must be "name;md5". For
                        // example, "a.rnx.gz;abc" gives fileName a.rnx.gz and md5 abc.
                        result = result.replaceAll("[\\r\\n]", "").trim();
                        //分割数据
                        String[] array = result.split(";");
                        // The name must resolve inside mDirPath, which rejects names such as ../x
                        // that would leave the directory.
                        if (array.length == 2 && isPathInDir(mDirPath + "/" + array[0])) {
                            String fileName = array[0];
                            String md5 = array[1];
                            //如果文件校验通过，则继续使用
                            if (isEphemerisFileValid(mDirPath + "/" + fileName, md5)) {
                                mFileName = fileName;
                                mFilePath = mDirPath + "/" + fileName;
                                // 回调星历文件更新消息
                                callback(EphemerisListenerWrapper.MSG_EPHEMERIS_CHANGED,
                                        new Object[]{mFilePath, fileName, true});
                            } else {
                                // 清空星历文件目录
                                clearDir();
                                // 产品ID为8时，星历文件按移动平台命名方式下载
                                if (HeaderConfig.getProductId() == 8) {
                                    // 下载星历文件，并按照移动平台命名方式下载文件
                                    downloadEphemerisFile(getNavFileNameHour(AmapContext.getPlatformStatus().getCurrentTimeMillis()), md5);
                                } else {
                                    // 下载星历文件
                                    downloadEphemerisFile(fileName, md5);
                                }
                            }
                        }
                    }
                } else {
                    retryDownload();
                }
            }
        });
    }

    // 下载星历文件
    private void downloadEphemerisFile(final String fileName, final String md5) {
        final HttpRequest request = new HttpRequest();
        request.url = mSatellitesUrl + fileName;
        final String filePath = mDirPath + "/" + fileName;
        // Checked again here because, for one product ID, the name comes from getNavFileNameHour
        // rather than from the listing.
        if (!isPathInDir(filePath)) {
            ALLog.w(TAG, "invalid ephemeris file name:" + fileName);
            return;
        }
        mFileDownLoader.downLoad(request, filePath,
                new FileDownLoader.DownloadCallback() {
                    @Override
                    public void onFinish(int status, int code, Throwable t) {
                        if (status == 1) {
                            // The file must match the MD5 from the listing. On a mismatch the file
                            // stays on disk and a retry fetches the listing again.
                            if (isEphemerisFileValid(filePath, md5)) {
                                ALLog.i(TAG, "updateEphemeris is suc");
                                mFilePath = filePath;
                                mFileName = fileName;
                                callback(EphemerisListenerWrapper.MSG_EPHEMERIS_CHANGED,
                                        new Object[]{mFilePath, mFileName, true});
                            } else {
                                retryDownload();
                            }
                        } else {
                            retryDownload();
                            ALLog.w(TAG,
                                    "download failed:" + status + "," + code + "," + (t != null ? t.getMessage() : ""));
                        }
                    }
                }
        );
    }

    // 星历文件校验
    private boolean isEphemerisFileValid(final String filePath, String md5) {
        if (TextUtils.isEmpty(md5) || TextUtils.isEmpty(filePath)) {
            return false;
        }

        final File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }

        return FileUtils.checkFileMD5(file, md5);
    }

    // 判断文件路径是否位于星历目录内
    private boolean isPathInDir(String filePath) {
        try {
            // Canonical paths resolve .. segments and symbolic links. Requiring the base plus a
            // separator as the prefix rejects the directory itself and siblings such as
            // ephemeris2. An IOException counts as outside.
            String base = new File(mDirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 清空过期星历文件
    private void clearDir() {
        // 清空目录，下载新星历文件
        File dir = new File(mDirPath);
        // Deleting the whole directory leaves at most the next downloaded file, and the directory
        // is recreated so the downloader can write into it.
        FileUtils.deleteFileOrDir(dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /*
     * @brief 获取时间戳对应的星历文件名称
     * @param tmStampUTC：UTC时间戳
     * @return string:星历文件名称
     */
    private static String getNavFileNameHour(long tmStampUTC) {
        double time_GPS = tmStampUTC / 1000 + 18 - 315964800;
        long time_GPS_ms = (long) (time_GPS * 1000);
        String strDate = "1980-01-06 00:00:00";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fileName = "null";
        try {
            Date date = formatter.parse(strDate);
            // Integer division drops milliseconds from the input. The base date and the Calendar
            // both use the default time zone. With UTC as the default, this gives the input time
            // in whole seconds, plus 18 s, minus one hour.
            long time_Rinex = (long) (((date.getTime() + time_GPS_ms) / 1000.) * 1000) - 3600000;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date(time_Rinex));
            int year = calendar.get(Calendar.YEAR);
            int doy = calendar.get(Calendar.DAY_OF_YEAR);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minote = calendar.get(Calendar.MINUTE);
            // In the first 21 minutes of that shifted time, the previous hour is used. For
            // example, 10:30:00 UTC gives 09:30:18 and hour 09, while 10:15:00 gives 09:15:18,
            // which drops to hour 08. Year and day are read again, so stepping back past midnight
            // also changes the day.
            if (minote <= 21) {
                calendar.setTime(new Date(time_Rinex - 3600000));
                year = calendar.get(Calendar.YEAR);
                doy = calendar.get(Calendar.DAY_OF_YEAR);
                hour = calendar.get(Calendar.HOUR_OF_DAY);
            }
            // The name packs the year, a three-digit day of year and a two-digit hour, so day 5 at
            // hour 8 ends in 00508.rnx.gz.
            fileName = String.format("%d%03d%02d.rnx.gz",year,doy,hour);
        } catch (Exception e) {
            ALLog.e(TAG,e);
        }
        return fileName;
    }


    @Override
    public ListenerWrapper<EphemerisListener> newListenInstance(EphemerisListener listener,
                                                                AmapLooper looper) {
        return new EphemerisListenerWrapper(listener, looper);
    }

    @Override
    public void onListenChanged() {
        // Any listener count above zero keeps checks running. When the count drops to zero, checks
        // and retries stop and the cache is cleared.
        if (getSize() > 0) {
            start();
        } else {
            stop();
        }
    }
}
