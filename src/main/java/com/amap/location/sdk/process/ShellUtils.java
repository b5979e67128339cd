/*
 * Finds the app's Linux uid and its process names by running commands in a child sh process.
 * getUid reads /proc/self/cgroup, takes the digits after the last "uid" marker, and caches the
 * first successful value in a static field. getAppProcessNames turns that uid into the ps user
 * name and keeps the ps rows owned by that user. Both go through execShellCommand, which feeds the
 * command to sh and returns everything it prints, or null on failure.
 */
package com.amap.location.sdk.process;

import android.text.TextUtils;

import com.amap.location.support.log.ALLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShellUtils {
    /**
     * Null until a uid has been parsed. Failed parses return 0 without caching, so the next call
     * runs the shell command again.
     */
    private static Integer cachedUid;

    public static int getUid() {
        Integer sCacheMyUid = cachedUid;
        if (sCacheMyUid != null) {
            return sCacheMyUid.intValue();
        }
        // 从cgroup信息中解析当前进程的uid
        String my_uid = execShellCommand("cat /proc/self/cgroup");
        if (TextUtils.isEmpty(my_uid)) {
            return 0;
        }
        // For output ending in "uid_10123/pid_4567", +4 skips "uid_" and the substring stops
        // before "/pid", giving "10123".
        int lastIndexUid = my_uid.lastIndexOf("uid");
        int lastPid = my_uid.lastIndexOf("/pid");
        if (lastIndexUid < 0) {
            return 0;
        }
        // A lastPid of -1 or 0 means no usable "/pid" marker, so the uid is taken up to the end of
        // the output.
        if (lastPid <= 0) {
            lastPid = my_uid.length();
        }
        String uidPart = my_uid.substring(lastIndexUid + 4, lastPid);
        try {
            // Newlines are stripped because the cgroup output ends with one. Any other non-digit,
            // or an empty remainder, yields 0.
            String my_uid2 = uidPart.replaceAll("\n", "");
            if (!isNumeric(my_uid2)) {
                return 0;
            }
            // A digit string too large for an int throws here, is caught, and returns 0 without
            // caching.
            Integer valueOf = Integer.valueOf(my_uid2);
            cachedUid = valueOf;
            return valueOf.intValue();
        } catch (Exception e) {
            ALLog.d(e);
            return 0;
        }
    }

    public static List<String> getAppProcessNames() {
        int uid = getUid();
        // ps输出中应用进程所属的用户名，如u0_a123
        String the_current_app_process_name = String.format("u0_a%d", Integer.valueOf(uid - 10000));
        String result = execShellCommand("ps");
        // Returns null when ps fails or prints nothing, but an empty list when rows exist and none
        // match.
        if (result == null || result.isEmpty()) {
            return null;
        }
        String[] mResult = result.split("\n");
        if (mResult == null || mResult.length <= 0) {
            return null;
        }
        ArrayList<String> pList = new ArrayList<>();
        for (int cou = 0; cou < mResult.length; cou++) {
            // The first whitespace-separated column of a ps row is the owning user. The text after
            // the last space is taken as the process name and kept only if it contains "com.".
            if (mResult[cou].trim().split("\\s+")[0].equals(the_current_app_process_name)) {
                int index = mResult[cou].lastIndexOf(" ");
                // With no space after position 0, the whole row is used as the name.
                String pName = mResult[cou].substring(index <= 0 ? 0 : index + 1, mResult[cou].length());
                if (pName.contains("com.")) {
                    pList.add(pName);
                }
            }
        }
        return pList;
    }

    private static String execShellCommand(String cmd) {
        BufferedInputStream inputStream = null;
        BufferedOutputStream stdin = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            stdin = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            // The command is followed by a newline (byte 10), and stdin is closed. This gives sh
            // end of input, so it exits after running the command and readStream can reach end of
            // stream.
            stdin.write(cmd.getBytes());
            stdin.write(10);
            stdin.flush();
            stdin.close();
            // Output is read fully before waiting for the process to exit.
            String execShellCommand = readStream(inputStream);
            // Waiting only after the output is fully read avoids a stall in which sh blocks on a
            // full pipe while this thread waits for it to exit.
            process.waitFor();
            if (stdin != null) {
                try {
                    stdin.close();
                } catch (IOException e) {
                    ALLog.d(e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e2) {
                    ALLog.d(e2);
                }
            }
            if (process != null) {
                process.destroy();
            }
            return execShellCommand;
        } catch (Exception e3) {
            if (stdin != null) {
                try {
                    stdin.close();
                } catch (IOException e4) {
                    ALLog.d(e4);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e5) {
                    ALLog.d(e5);
                }
            }
            if (process != null) {
                process.destroy();
            }
            return null;
        } catch (Throwable th) {
            if (stdin != null) {
                try {
                    stdin.close();
                } catch (IOException e6) {
                    ALLog.d(e6);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e7) {
                    ALLog.d(e7);
                }
            }
            if (process != null) {
                process.destroy();
            }
            throw th;
        }
    }

    /**
     * Reads 512-byte chunks until read returns -1. A read exception leaves n at 0, which also ends
     * the loop, so the output gathered so far is returned instead of an error.
     */
    private static String readStream(BufferedInputStream inputStream) {
        String result = "";
        if (inputStream == null) {
            return result;
        }
        byte[] buffer = new byte[512];
        StringBuilder output = new StringBuilder();
        // 持续读取直到流结束
        while (true) {
            int n = 0;
            try {
                n = inputStream.read(buffer);
                if (n > 0) {
                    output.append(new String(buffer, 0, n));
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
            if (n <= 0) {
                return output.toString();
            }
        }
    }

    /**
     * True only for a non-empty string made entirely of digits. With no sign allowed, negative
     * values are rejected.
     */
    private static boolean isNumeric(String str) {
        if (str != null && str.length() != 0) {
            for (int i = 0; i < str.length(); i++) {
                if (!Character.isDigit(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
