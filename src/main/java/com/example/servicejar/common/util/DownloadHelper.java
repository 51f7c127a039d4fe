/*
 * Fixes the FloatIcon folder on external storage that CoreService downloads into, and looks there
 * for finished files. Only the name without a suffix counts, so a file still loading is never
 * reported as downloaded.
 */
package com.example.servicejar.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Downloaded APKs lie in one folder as "<package>.apk"; while loading, as "<package>.apk<suffix>".
 */
public class DownloadHelper {

    public static File getDownloadDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "jalvaza_download/FloatIcon");
    }

    public static String makeDownloadFileTempName(String suffix, String packageName) {
        return packageName + ".apk" + suffix;
    }

    public static File getLoadedFileByPackName(Context context, String packageName) {
        return new File(getDownloadDir(context), packageName + ".apk");
    }

    public static boolean hasApkDownloaded(Context context, String packageName) {
        // isFile is false both when nothing exists and when a directory has that name.
        return getLoadedFileByPackName(context, packageName).isFile();
    }
}
