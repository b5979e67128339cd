/*
 * Helpers for files under a fixed tree in inner storage. They provide three lazily built paths (a
 * root and its r and d subdirectories), an MD5 check of a whole file, zip extraction confined to a
 * target directory, and a plain file copy. None of the methods throw. Failures come back as false,
 * an empty path, or a silently partial result, so callers must check the outputs themselves.
 */
package com.amap.location.support.icecream;

import com.amap.location.support.log.ALLog;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class IceCreamFileUtils {
    /**
     * Cached paths. Empty means not yet computed or the storage lookup failed, and in either case
     * the next getter call tries again.
     */
    private static String mPluginsRootPath = "";
    private static String mPluginsRunPath = "";
    private static String mPluginsDecryptPath = "";

    public static String getPluginsRootPath() {
        if(TextUtils.isEmpty(mPluginsRootPath)) {
            try {
                mPluginsRootPath = FileUtils.getInnerStoragePath()
                        + "/icecream";
            }catch (Throwable ex) {
                mPluginsRootPath = "";
            }
        }
        return mPluginsRootPath;
    }

    public static String getPluginsRunPath() {
        if(TextUtils.isEmpty(mPluginsRunPath)) {
            try {
                mPluginsRunPath = FileUtils.getInnerStoragePath()
                        + "/icecream/r";
            }catch (Throwable ex) {
                mPluginsRunPath = "";
            }
        }
        return mPluginsRunPath;
    }

    public static String getPluginsDecryptPath() {
        if(TextUtils.isEmpty(mPluginsDecryptPath)) {
            try {
                mPluginsDecryptPath = FileUtils.getInnerStoragePath()
                        + "/icecream/d";
            }catch (Throwable ex) {
                mPluginsDecryptPath = "";
            }
        }
        return mPluginsDecryptPath;
    }

    /**
     * Returns false for a null file, an empty expected hash, a file that cannot be opened, or a
     * read error. The whole file is buffered in memory before hashing, and the comparison with md5
     * is an exact, case-sensitive String.equals.
     */
    public static boolean checkFileMD5(File file, String md5) {
        if(file == null || TextUtils.isEmpty(md5)) {
            return false;
        }
        ByteArrayOutputStream out = null;
        FileInputStream fileInputStream = null;
        try {
            out = new ByteArrayOutputStream(1024);
            try {
                fileInputStream = new FileInputStream(file);
            }catch (Throwable ex) {
                return false;
            }
            int len = -1;
            byte[] cache = new byte[4096];
            while((len = fileInputStream.read(cache)) != -1){
                out.write(cache, 0, len);
            }
            String curMd5 = MD5Util.MD5(out.toByteArray());
            return curMd5.equals(md5);
        }catch (Throwable ex) {

        }finally {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(fileInputStream);
        }
        return false;
    }

    /**
     * 解压到指定目录
     * @param zipPath
     * @param descDir
     */
    public static void unZip(String zipPath, String descDir) {
        // An empty filter turns off name filtering, so every entry is considered.
        unZip(zipPath, descDir, "");
    }

    /**
     * 解压到指定目录
     * @param zipPath
     * @param descDir
     */
    @SuppressWarnings({ "resource", "unused" })
    public static void unZip(String zipPath, String descDir, String filter) {
        FileInputStream fis = null;
        ZipInputStream zipis = null;
        try {
            fis = new FileInputStream(zipPath);
            ZipEntry entry = null;
            int count = 0;
            byte data[] = new byte[256];
            zipis = new ZipInputStream(fis);
            File baseDir = new File(descDir + File.separator);
            while ((entry = zipis.getNextEntry()) != null) {
                String name = entry.getName();
                // Entries containing a parent step are skipped outright; the canonical-path check
                // below also catches other ways of escaping descDir.
                if(name.contains("../")) {
                    continue;
                }
                // filter is a plain substring test on the entry name: filter "lib/" keeps
                // "lib/a.so" and skips "res/b.png".
                if(!TextUtils.isEmpty(filter) && !name.contains(filter)){
                    continue;
                }
                File mFile = new File(descDir + File.separator + name);
                if (!isInsideDir(baseDir, mFile)) {
                    continue;
                }
                File parent = new File(mFile.getParentFile().getPath());
                // Directory entries only create the directory. File entries create missing parents
                // first, since a zip may omit explicit directory entries.
                if(entry.isDirectory()) {
                    if(!mFile.exists()) {
                        mFile.mkdirs();
                    }
                    zipis.closeEntry();
                    continue;
                }
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                // Existing files are overwritten. A read or write error inside this loop is
                // ignored, which leaves a truncated file, and extraction moves on to the next
                // entry.
                FileOutputStream fos = new FileOutputStream(mFile);
                try {
                    while ((count = zipis.read(data)) != -1) {
                        fos.write(data, 0, count);
                    }
                    fos.flush();
                }catch (Exception ex) {

                }finally {
                    fos.close();
                }
                zipis.closeEntry();
            }
        }
        catch (Exception ex) {
            // Any other failure, including an IOException from isInsideDir, stops extraction at
            // that entry; files already written stay in place.
            ALLog.d(ex);
        }finally {
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(zipis);
        }
    }

    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Canonical paths resolve ".." and symbolic links before the comparison.
        if (filePath.equals(basePath)) {
            return true;
        }
        // Appending the separator makes the prefix test match whole path segments. With base /a/b,
        // the file /a/bc/x would pass startsWith("/a/b") but fails startsWith("/a/b/").
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return filePath.startsWith(basePath);
    }

    /**
     * 文件拷贝
     * @param srcFileName
     * @param destFileName
     */
    public static void copyFile(String srcFileName, String destFileName) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(srcFileName);
            // The destination is created or truncated. Any error is swallowed, so a failed copy
            // can leave an empty or partial destination without telling the caller.
            os = new FileOutputStream(destFileName);
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (Exception e) {

        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }
}
