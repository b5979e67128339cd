package com.amap.location.support.util;

import com.amap.location.support.icecream.IceCreamFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's storage folders and its small file helpers.
 */
public class FileUtils {

    /**
     * volatile, so a path set on one thread is seen on others. null until set.
     */
    private static volatile String sInnerStoragePath;
    private static volatile String sExternalStoragePath;

    public static void setInnerStoragePath(String path) {
        sInnerStoragePath = path;
    }

    public static String getInnerStoragePath() {
        return sInnerStoragePath;
    }

    public static void setExternalStoragePath(String path) {
        sExternalStoragePath = path;
    }

    public static String getExternalStoragePath() {
        return sExternalStoragePath;
    }

    /** The file's lines; empty when it is missing or unreadable. */
    public static List<String> readLines(File file) {
        try {
            // Bytes that are not UTF-8 make readAllLines throw, so such a file also gives an empty
            // list.
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** The file's text; null when it is missing or unreadable. */
    public static String readString(File file) {
        try {
            // Unlike readLines, bytes that are not UTF-8 are replaced here, not treated as a
            // failure.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static boolean writeToFile(String text, File file, boolean append) {
        // text must not be null.
        return writeToFile(text.getBytes(StandardCharsets.UTF_8), file, append);
    }

    public static boolean writeToFile(byte[] data, File file, boolean append) {
        File parent = file.getParentFile();
        // The result of mkdirs is not checked. If it fails, opening the file fails and false is
        // returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFileOrDir(File file) {
        // listFiles is null for a plain file, so that is deleted at once. Delete results are
        // ignored, so a folder keeps what could not be removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFileOrDir(child);
            }
        }
        file.delete();
    }

    /** Deletes what the folder holds that was last modified longer than maxAgeMs ago. */
    public static void deleteOvertimeFileOrDir(File dir, long maxAgeMs) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File child : children) {
            // A child with a future modification time is never old enough.
            if (now - child.lastModified() > maxAgeMs) {
                deleteFileOrDir(child);
            }
        }
    }

    public static boolean checkFileMD5(File file, String md5) {
        return IceCreamFileUtils.checkFileMD5(file, md5);
    }

    /** Unpacks the zip into outDir; without overwrite, a non-empty outDir is left as it is. */
    public static void unZipFolder(String zipPath, String outDir, boolean overwrite) {
        // list is null when outDir does not exist, so the zip is then unpacked.
        String[] present = new File(outDir).list();
        if (!overwrite && present != null && present.length > 0) {
            return;
        }
        IceCreamFileUtils.unZip(zipPath, outDir);
    }
}
