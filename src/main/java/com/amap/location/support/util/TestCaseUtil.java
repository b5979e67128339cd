/*
 * Provides test-case logging to a file: append timestamped lines, check that given keys all
 * appear, and clear the file. Each method is gated by isTestCaseMode, which returns false, so
 * every call does nothing and checkKeyLog returns false.
 */
package com.amap.location.support.util;

import com.amap.location.support.log.ALLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestCaseUtil {

    private static final String TAG = "TestCaseUtil";

    private static final String TEST_CASE_FILE = "test_case.txt";

    private static File sTestCaseFile;

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

    public static synchronized boolean isTestCaseMode() {
        return false;
    }


    /**
     * 写入文件
     *
     * @param log 日志内容
     */
    public static void writeLog(String log) {
        if (isTestCaseMode()) {
            // Each entry is appended as "[timestamp]log" plus a newline.
            boolean result = FileUtils.writeToFile("[" + sdf.format(new Date()) + "]" + log + "\n", sTestCaseFile, true);
            if (!result) {
                ALLog.d(TAG, "writeLog success:" + result);
            }
        }
    }


    /**
     * 检测关键字段
     *
     * @param keys 关键字段
     * @return 全部关键字段都存在时返回true
     */
    public static boolean checkKeyLog(String... keys) {
        if (isTestCaseMode()) {
            String content = FileUtils.readString(sTestCaseFile);
            if (TextUtils.isEmpty(content)) {
                return false;
            }
            // Duplicate keys each count if present; an empty keys array returns true whenever the
            // file has content.
            int cnt = 0;
            for (String key : keys) {
                if (content.contains(key)) {
                    cnt++;
                }
            }
            return cnt == keys.length;
        }
        return false;
    }

    public static void clearLog() {
        if (isTestCaseMode()) {
            // Writing "" without append truncates the file.
            FileUtils.writeToFile("", sTestCaseFile, false);
        }
    }
}
