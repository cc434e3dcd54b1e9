package com.qualatec.base.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.jakewharton.disklrucache.DiskLruCache;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.FileNameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File operations and the app's directories: named folders under the app's own files
 * directory, and the voice/audio caches under its cache directory.
 */
public class FileUtils {
    private static final long CACHE_SIZE = 50L * 1024 * 1024;
    private static DiskLruCache voiceCache;
    private static DiskLruCache audioCache;

    public static synchronized DiskLruCache getVoiceCache() {
        if (voiceCache == null || voiceCache.isClosed()) {
            voiceCache = openCache("voice");
        }
        return voiceCache;
    }

    public static synchronized DiskLruCache getAudioCache() {
        if (audioCache == null || audioCache.isClosed()) {
            audioCache = openCache("audio");
        }
        return audioCache;
    }

    private static DiskLruCache openCache(String name) {
        try {
            return DiskLruCache.open(new File(AppContext.getContext().getCacheDir(), name), 1, 1, CACHE_SIZE);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open cache " + name, e);
        }
    }

    /** The named folder under the app's files directory, created if missing. */
    public static File getDir(String name) {
        Context context = AppContext.getContext();
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    public static File getStorageDir(String name) {
        return getDir(name);
    }

    public static String getDirPath(String name) {
        return getDir(name).getAbsolutePath();
    }

    /** A new file name in the "images" folder. */
    public static File newImageFile() {
        return new File(getDir("images"), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static String generateImagePath() {
        return newImageFile().getAbsolutePath();
    }

    /** A new file name in the "capture" folder, for the camera to write. */
    public static File createCameraFile() {
        return new File(getDir("capture"), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** Where the compressed copy of an image goes: its name plus "_s" in the "temp" folder. */
    public static File getCompressFile(String imagePath) {
        return new File(getDir("temp"), FileNameUtils.addSuffix(getFileName(imagePath), "_s"));
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    public static void deleteFile(String path) {
        if (path != null) {
            deleteFile(new File(path));
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        if (file != null) {
            clearDirectory(file);
            file.delete();
        }
    }

    public static void delete(String path) {
        deleteFile(path);
    }

    /** Deletes everything inside the folder and keeps the folder. */
    public static void clearDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /** The total size in bytes of the files in the folder and its subfolders. */
    public static long getDirSize(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return dir.length();
        }
        long size = 0;
        for (File child : children) {
            size += getDirSize(child);
        }
        return size;
    }

    public static long getFolderSize(File dir) {
        return getDirSize(dir);
    }

    /** e.g. "0B", "512B", "1.5KB", "2.25MB", "1GB". */
    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Lets the media store index a saved picture. */
    public static void scanFile(File file) {
        MediaScannerConnection.scanFile(AppContext.getContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    /** Remembers the version code of the latest available update. */
    public static void saveVersionCode(long versionCode) {
        CacheHelper.put(AppContext.getContext(), "update.versionCode", versionCode);
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
