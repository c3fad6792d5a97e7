/*
 * Picks the app's cache directory path and deletes directory trees recursively. getDiskCacheDir
 * prefers external storage and falls back to the internal cache directory.
 */
package im.fenqi.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import im.fenqi.common.CommonApp;

public class DiskCacheUtils {

    /**
     * 缓存目录：外部存储可用时用外部缓存目录，否则用内部缓存目录
     */
    public static String getDiskCacheDir() {
        Context context = CommonApp.getApp();
        // External cache is tried when storage is mounted, or when the primary external storage is
        // built in and cannot be removed.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            // getExternalCacheDir can return null, for example when storage is unavailable, so the
            // internal directory is the fallback.
            if (externalCacheDir != null) {
                return externalCacheDir.getPath();
            }
        }
        return context.getCacheDir().getPath();
    }

    /**
     * 删除目录及其下所有文件
     *
     * @return 是否全部删除
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Depth-first: the first child that fails stops the walk and returns false,
                    // leaving the remaining entries in place.
                    if (!deleteDir(child)) {
                        return false;
                    }
                }
            }
        }
        // Runs after the children are gone, because a directory must be empty to delete; a plain
        // file skips straight here.
        return dir.delete();
    }
}
