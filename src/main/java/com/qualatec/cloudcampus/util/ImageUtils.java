package com.qualatec.cloudcampus.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /** Longest side a decoded picture keeps; larger ones are sampled down by powers of two. */
    private static final int MAX_SIDE = 1280;

    /** Null when the file is not a picture. */
    public static Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap to file, lowering JPEG quality step by step until it fits in maxKb
     * (PNG ignores quality). Returns the file's path, or null when writing failed.
     */
    public static String compressToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10 && format == Bitmap.CompressFormat.JPEG) {
            out.reset();
            quality -= 10;
            bitmap.compress(format, quality, out);
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int maxKb) {
        return compressToFile(bitmap, new File(path), format, maxKb);
    }

    public static String saveBitmap(Bitmap bitmap, File file) {
        return compressToFile(bitmap, file, Bitmap.CompressFormat.JPEG, Integer.MAX_VALUE / 1024);
    }
}
