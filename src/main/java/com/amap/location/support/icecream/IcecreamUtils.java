/*
 * Loads a plugin APK's main class through a dex class loader and caches each loader by the
 * plugin's md5. loadIceCreamMainClass validates the name, optionally writes a transformed copy of
 * an encrypted APK into the decrypt folder, and calls getLibSoPath. That method extracts the APK's
 * lib folder and picks the native library directory matching the CPU type set by
 * initAppRunningCpuType, after which the loader is built. The CPU type is shared static state, so
 * it must be set before getLibSoPath and buildSysInfo read it. Failures are reported through
 * UpTunnel with buildSysInfo text, and the decrypted copy is deleted once loading ends.
 */
package com.amap.location.support.icecream;

import android.os.Build;

import com.amap.location.support.AmapContext;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.FileUtils;
import com.amap.location.support.util.IOUtils;
import com.amap.location.support.util.LogUtils;
import com.amap.location.support.util.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 冰淇淋工具类
 */
public class IcecreamUtils {

    /**
     * log tag
     */
    private static final String TAG = "IcecreamUtils";

    /**
     * app运行的cpu类型
     */
    private static String sAppRunningCpuType = "unknow";

    /**
     * 已加载的ClassLoader集合
     */
    private static Map<String, ClassLoader> sClassLoders = new HashMap<>();

    /**
     * Stores the primary CPU ABI; without this call the lib subfolder lookup and buildSysInfo
     * would use the "unknow" default.
     */
    private static void initAppRunningCpuType() {
        sAppRunningCpuType = AmapContext.getPlatformStatus().getPrimaryCpuAbi();
    }

    /**
     * True only for a bare file name. It rejects empty, "." and "..", and any name File would
     * split: for "a/b.apk", getName is "b.apk", so the check fails and the name cannot reach
     * outside the plugin folders.
     */
    private static boolean isPlainFileName(String fileName) {
        if (TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) {
            return false;
        }
        return fileName.equals(new File(fileName).getName());
    }

    /**
     * Non-plain names are skipped, so nothing outside the decrypt folder is ever deleted; a
     * missing file is a no-op.
     */
    private static void deleteDecryptFile(String fileName) {
        if (!isPlainFileName(fileName)) {
            return;
        }
        String decryptPath = IceCreamFileUtils.getPluginsDecryptPath() + File.separator + fileName;
        File decrypyFile = new File(decryptPath);
        if (decrypyFile.exists()) {
            FileUtils.deleteFileOrDir(decrypyFile);
        }
    }

    /**
     * Returns the class named info.mainClass, or null when any step fails. A second call with the
     * same md5 reuses the cached loader and skips decryption and library extraction.
     */
    public static Class<?> loadIceCreamMainClass(IcecreamInfo info) {
        try {
            if (!isPlainFileName(info.name)) {
                ALLog.i(TAG, "invalid plugin name:" + info.name);
                return null;
            }
            initAppRunningCpuType();
            ClassLoader classLoader = sClassLoders.get(info.md5);
            if (classLoader != null) {
                ALLog.i(TAG, "该ClassLoader已经被加载过:" + info.name);
            } else {
                String originApkPath = IceCreamFileUtils.getPluginsRootPath() + File.separator + info.name;
                File apkFile = new File(originApkPath);
                if (!apkFile.exists()) {
                    ALLog.i(TAG, "origin apk not exist:" + apkFile.getAbsolutePath());
                    return null;
                }
                // The whole file is read into memory and passed to the native xxt with -1. The
                // result is written under info.name in the decrypt folder, and originApkPath is
                // repointed there so later steps load that copy.
                if (info.encrypted) {
                    //需要解密
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(apkFile);
                        byte[] buff = IOUtils.readBytes(fis);
                        byte[] deBuff = AmapContext.getNativeAbility().xxt(buff, -1);
                        String decryptFolderPath = IceCreamFileUtils.getPluginsDecryptPath();
                        File decryptFolder = new File(decryptFolderPath);
                        if (!decryptFolder.exists()) {
                            decryptFolder.mkdirs();
                        }
                        File decryptFile = new File(decryptFolder, info.name);
                        FileUtils.writeToFile(deBuff, decryptFile, false);
                        ALLog.i(TAG, "decrypt is suc");
                        originApkPath = decryptFile.getAbsolutePath();
                    } catch (Exception e) {
                        deleteDecryptFile(info.name); //失败删除安装包
                        ALLog.e(TAG, e);
                        return null;
                    } finally {
                        IOUtils.closeQuietly(fis);
                    }
                }
                String optimizePath = IceCreamFileUtils.getPluginsRunPath() + File.separator + info.name;
                String libSoPath = getLibSoPath(originApkPath, optimizePath);
                // "unknow" is getLibSoPath's failure value (folder not creatable, ABI subfolder
                // missing, or an exception). It differs from null, which means the APK has no lib
                // folder at all.
                if ("unknow".equals(libSoPath)) {
                    // so获取失败
                    UpTunnel.reportBlockData(100053, (info.name + buildSysInfo()).getBytes());
                    deleteDecryptFile(info.name); //失败删除安装包
                    return null;
                }
                // An empty or null path is fatal only when the plugin declares hasSO; otherwise
                // the host app's native library directory serves as the search path.
                if (TextUtils.isEmpty(libSoPath)) {
                    if (info.hasSO) {
                        ALLog.i(TAG, "该插件含有so，但是so文件路径有异常不能加载插件:" + info.name);
                        deleteDecryptFile(info.name); //失败删除安装包
                        return null;
                    } else {
                        libSoPath = AmapContext.getPlatformStatus().getNativeLibraryDir();
                    }
                }
                ALLog.i(TAG, String.format(Locale.CHINA, "即将加载apk:%s\n所在路径:%s\n库路径:%s", originApkPath, optimizePath, libSoPath));
                // On API 34 and above the APK is made read-only before loading; if that throws it
                // is only logged and loading continues.
                if (Build.VERSION.SDK_INT >= 34) {
                    //加载前将apk文件设为只读
                    try {
                        File file = new File(originApkPath);
                        file.setReadOnly();
                    } catch (Exception e) {
                        ALLog.e(TAG, e);
                    }
                }
                // A loader failure is reported as 100054 but not returned here; classLoader stays
                // null and the check below cleans up.
                try {
                    classLoader = AmapContext.getPlatformStatus().getDexClassLoader(originApkPath, optimizePath, libSoPath, AmapContext.getPlatformStatus().getPathClassLoader());
                } catch (Throwable ex) {
                    String errMessage = info.name + buildSysInfo() + LogUtils.getStackTraceString(ex);
                    UpTunnel.reportBlockData(100054, errMessage.getBytes());
                }
            }
            if (classLoader == null) {
                deleteDecryptFile(info.name); //失败删除安装包
                return null;
            }
            // loadClass throws instead of returning null when the class is missing, which lands in
            // the outer catch and is reported as 100056. The loader is cached only after the main
            // class loads, so a broken loader is never reused.
            Class lClass = classLoader.loadClass(info.mainClass);
            if (lClass != null) {
                sClassLoders.put(info.md5, classLoader); //加载成功后放到map中
            }
            deleteDecryptFile(info.name);
            return lClass;
        } catch (Throwable ex) {
            String errMessage = info.name + buildSysInfo() + LogUtils.getStackTraceString(ex);
            UpTunnel.reportBlockData(100056, errMessage.getBytes());
        }
        deleteDecryptFile(info.name);
        return null;
    }

    /**
     * 返回 cpu类型、品牌、机型、系统版本
     *
     * @return 系统信息
     */
    public static String buildSysInfo() {
        // Output has the form "|abi|brand|model|sdkInt|"; if HeaderConfig throws partway, only the
        // pieces appended so far remain, for example "|abi|" plus a closing "|".
        StringBuilder sysinfo = new StringBuilder();
        sysinfo.append("|").append(sAppRunningCpuType);

        try {
            sysinfo.append("|").append(HeaderConfig.getBrand()).append("|").append(HeaderConfig.getDeviceMode()).append("|").append(HeaderConfig.getSystemVersionInt());
        } catch (Throwable e) {
            // ignore
        }
        sysinfo.append("|");
        return sysinfo.toString();
    }

    /**
     * Copies the APK to "<name>.zip" inside optimizePath, unzips only the "lib" entries there,
     * deletes the zip, then chooses an ABI subfolder. It returns that subfolder's absolute path,
     * null when no lib folder exists, or "unknow" on failure.
     */
    private static String getLibSoPath(String originPath, String optimizePath) {
        String libSoPath = "unknow";
        try {
            File optimizePathFile = new File(optimizePath);
            if (!optimizePathFile.exists() && !optimizePathFile.mkdirs()) {
                return libSoPath;
            }
            String zipPath = optimizePath + File.separator + new File(originPath).getName() + ".zip";
            IceCreamFileUtils.copyFile(originPath, zipPath);
            IceCreamFileUtils.unZip(zipPath, optimizePath, "lib");
            File zipFile = new File(zipPath);
            if (zipFile.exists()) {
                zipFile.delete();
            }
            String libPathStr = optimizePath + File.separator + "lib";
            File libPath = new File(libPathStr);
            if (libPath.exists()) {
                File libFile = null;
                // With no known ABI it accepts armeabi-v7a first, then armeabi; if neither exists
                // the result is "unknow".
                if (TextUtils.isEmpty(sAppRunningCpuType) || "unknow".equals(sAppRunningCpuType)) {
                    //sAppRunningCpuType如果是unknow，取到哪个先用哪个
                    libFile = new File(libPathStr + File.separator + "armeabi-v7a");
                    if (!libFile.exists()) {
                        libFile = new File(libPathStr + File.separator + "armeabi");
                        if (!libFile.exists()) {
                            return libSoPath;
                        }
                    }
                } else {
                    libFile = new File(libPathStr + File.separator + sAppRunningCpuType);
                    if (!libFile.exists()) {
                        return libSoPath;
                    }
                }
                libSoPath = libFile.getAbsolutePath();
            } else {
                libSoPath = null;
                ALLog.i(TAG, "本地没有插件库");
            }
        } catch (Throwable ex) {
            ALLog.w(TAG, "get lib error:" + LogUtils.getStackTraceString(ex));
        }
        return libSoPath;
    }
}
