/*
 * Keeps a short history of recent locations in memory and persists it to a file named hisloc in
 * the app's files directory. Each file line is one record: JSON from HistoryLocation,
 * AES-encrypted with a key derived from the package name, then encoded with ByteUtil. The
 * constructor loads the file and starts a self-rescheduling task that rewrites it every 60 seconds
 * when the add methods have set the dirty flag; synToDisk and destroy drive the same task
 * directly. produceContextContent hands recent entries back out when cell and Wi-Fi scan data are
 * scarce.
 */
package com.autonavi.aps.amapapi.restruct;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.amap.location.support.bean.wifi.AmapWifi;
import com.amap.location.support.log.ALLog;
import com.autonavi.aps.amapapi.security.Encrypt;
import com.autonavi.aps.amapapi.utils.Utils;
import com.welbelio.ByteUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史定位记录
 */
public class HistoryLocationRecorder {

    /**
     * Kept in insertion order, oldest first; the add methods rely on that order when they evict
     * from the head.
     */
    private LinkedList<HistoryLocation> locations;

    private boolean destroyed;

    private Handler handler;

    /**
     * Set by the add methods and cleared only after flushTask has written the file, so repeated
     * flushes with no new entries skip the disk.
     */
    private boolean dirty;

    private String encryptKey;

    private File recordFile;

    public HistoryLocationRecorder(Context context, Handler handler) {
        locations = new LinkedList<HistoryLocation>();
        destroyed = false;
        encryptKey = null;
        this.handler = handler;
        // The key comes from Utils.getPackageNameMD5 on every construction, so files written under
        // one package cannot be decrypted under another.
        String fileDir = context.getFilesDir().getPath();
        if (encryptKey == null)
            encryptKey = Utils.getPackageNameMD5(context);
        try {
            recordFile = new File(fileDir, "hisloc");
        } catch (Throwable e) {
            ALLog.d(e);
        }
        //load history
        loadHistory();
        // Any pending flush is cancelled first, so the task is posted once and first runs 60
        // seconds after construction.
        if (null != handler) {
            handler.removeCallbacks(flushTask);
            handler.postDelayed(flushTask, 60 * 1000);
        }
    }

    /**
     * Reposts itself after each run until destroyed is set, which gives a fixed 60-second flush
     * cycle on the handler's thread.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) {
                if (dirty) {
                    writeHistory();
                    dirty = false;
                }
                if (handler != null)
                    handler.postDelayed(flushTask, 60 * 1000);
            }
        }
    };

    private void loadHistory() {
        // Loading is skipped if entries already exist, so history read from the file never
        // duplicates records added earlier in memory.
        if (this.locations != null && locations.size() > 0)
            return;
        List<String> lines = Utils.readLines(recordFile);
        for (String line : lines) {
            try {
                // Reverses the write path: decode, decrypt, parse. A line that fails with an
                // encoding or JSON error is skipped, and the loaded entries are not cut to the
                // caps that the add methods enforce.
                String plainText = new String(Encrypt.aesDecrypt(ByteUtil.decode(line), encryptKey), "UTF-8");
                HistoryLocation loc = new HistoryLocation();
                loc.transformLocation(new JSONObject(plainText));
                locations.add(loc);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the whole file content from the in-memory list instead of appending, so the file
     * always mirrors the current list.
     */
    void writeHistory() {
        StringBuilder buffer = new StringBuilder();
        for (HistoryLocation location : locations) {
            String his = null;
            try {
                his = location.toJson();
                byte[] cipherText = Encrypt.aesEncrypt(his.getBytes("UTF-8"), encryptKey);
                String cipherTextStr = ByteUtil.encode(cipherText);
                buffer.append(cipherTextStr + "\n");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String content = buffer.toString();
        // With an empty list nothing is written, and the previous file content is left as it was.
        if (!TextUtils.isEmpty(content))
            Utils.writeStringToFile(recordFile, content, false);
    }

    /**
     * Cancelling first and then running the task restarts the 60-second cycle from now, because
     * the task reposts itself after it writes.
     */
    public void synToDisk() {
        if (null != handler)
            handler.removeCallbacks(flushTask);
        flushTask.run();
    }

    /**
     * Writes pending data only when nowFlush is false. Running the task reposts it, so the
     * removeCallbacks that follows is what cancels the repost before destroyed is set.
     */
    public void destroy(boolean nowFlush) {
        if (!nowFlush)
            flushTask.run();
        if (null != handler)
            handler.removeCallbacks(flushTask);
        destroyed = true;
    }

    /**
     * 添加gps位置记录，保留最近五次记录
     */
    public void addGpsLocation(HistoryLocation loc) {
        addSysLocation(loc, 1);
    }

    /**
     * 添加network位置记录，保留最近五次记录
     */
    public void addNetworkLocation(HistoryLocation loc) {
        addSysLocation(loc, 12);
    }

    /**
     * Scans for entries with the same locationType, noting the oldest, the newest and the count,
     * then applies duplicate suppression and two caps before appending.
     */
    public void addSysLocation(HistoryLocation loc, int provider) {
        if (loc == null)
            return;
        HistoryLocation firstProviderLoc = null;
        HistoryLocation lastProviderLoc = null;
        long numProvider = 0;
        Iterator<HistoryLocation> iterator = locations.iterator();
        while (iterator.hasNext()) {
            HistoryLocation l = iterator.next();
            if (l.locationType == provider) {
                if (firstProviderLoc == null)
                    firstProviderLoc = l;
                numProvider++;
                lastProviderLoc = l;
            }
        }
        //位置距离较小时不重复记录
        if (lastProviderLoc != null && loc.time - lastProviderLoc.time < 20 * 1000) {
            double[] points = new double[4];
            points[0] = loc.latitude;
            points[1] = loc.longitude;
            points[2] = lastProviderLoc.latitude;
            points[3] = lastProviderLoc.longitude;
            float distance = Utils.dist(points);
            if (distance < 20) {
                return;
            }
        }
        //保留同类型最近五次位置
        if (numProvider >= 5) {
            locations.remove(firstProviderLoc);
        }

        //保留最近10次记录
        if (locations.size() >= 10) {
            locations.removeFirst();
        }
        locations.add(loc);
        dirty = true;
    }

    /**
     * 添加lbs位置记录，保留最近10次记录
     */
    public void addLBSLocation(HistoryLocation loc) {
        if (null == loc)
            return;
        // Only adds when the list already holds something, so an empty history never gains an LBS
        // entry from here.
        if (locations.size() > 0) {
            int type = loc.locationType;
            if (type == 6 || type == 5) {
                // 与上一条位置相同时不重复记录
                HistoryLocation lastLoc = locations.getLast();
                // Types 5 and 6 are compared only against the last entry, using exact double
                // equality on longitude, latitude and radius.
                if (lastLoc.longitude == loc.longitude && lastLoc.latitude == loc.latitude
                        && lastLoc.radius == loc.radius)
                    return;
                else {
                    //保留最近10次记录
                    if (locations.size() >= 10) {
                        locations.removeFirst();
                    }
                }
            } else {
                // Other types are checked against the whole list through HistoryLocation's equals.
                if (locations.contains(loc))
                    return;
                //保留最近10次记录
                if (locations.size() >= 10) {
                    locations.removeFirst();
                }
            }
            locations.add(loc);
            dirty = true;
        }
    }

    /**
     * 获取最近的历史位置，最多10个；cgi和wifi信息充足时返回null
     */
    public List<HistoryLocation> produceContextContent(ArrayList<Cgi> cgi, ArrayList<AmapWifi> wifi) {
        // 如果wifi和cgi信息不足，上报历史位置
        boolean flag = cgi == null || cgi.size() <= 0 || wifi == null || wifi.size() <= 0
                || (cgi.size() < 4 && wifi.size() < 20);
        // Example: 3 cell records with 25 Wi-Fi results returns null, while 3 with 10 returns
        // history.
        if (!flag)
            return null;
        int making = 0;
        // Age cutoff in milliseconds, 21600000000 ms or 250 days, compared against now minus each
        // entry's time.
        long time = 21600000000L;
        long now = System.currentTimeMillis();
        List<HistoryLocation> list = new ArrayList<HistoryLocation>();
        Iterator<HistoryLocation> iterator = locations.iterator();
        while (iterator.hasNext()) {
            HistoryLocation next = iterator.next();
            // Walks from the oldest entry and stops after 10 matches, so the result keeps list
            // order.
            if ((now - next.time) < time) {
                list.add(next);
                making++;
            }
            if (making == 10)
                break;
        }
        // Can be an empty list rather than null when no entry falls inside the age cutoff.
        return list;
    }

}
