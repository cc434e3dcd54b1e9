/*
 * Shows and caches images through the one shared ImageLoader instance, so init must have
 * configured it before any other method here is called. Options come from ImageOptionsManager:
 * either the shared default set or a fresh set built around a placeholder drawable. The display
 * variants differ only in placeholder, display shape, target size or cache flags. Cache helpers
 * let callers check the disk cache, fill it ahead of time or empty it.
 */
package com.qualatec.cloudcampus.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.manger.ImageOptionsManager;

import java.io.File;

/**
 * Static front of the universal image loader; init runs once from MainApplication.
 */
public class ImageLoaderUtils {

    /** Wraps a path or resource id into the loader's uri form, e.g. FILE: "file:///sdcard/a.jpg". */
    public enum UriScheme {
        /**
         * Constant names must match ImageDownloader.Scheme names exactly, because toUri looks the
         * scheme up with valueOf(name()); a constant with no matching name makes valueOf throw
         * IllegalArgumentException.
         */
        FILE, DRAWABLE;

        public String toUri(String path) {
            return ImageDownloader.Scheme.valueOf(name()).wrap(path);
        }
    }

    /**
     * Exposes only the DRAWABLE scheme under a shorter holder name; it points at the same enum
     * constant.
     */
    public static final class Scheme {
        public static final UriScheme DRAWABLE = UriScheme.DRAWABLE;
    }

    public static void init(Context context) {
        // The disk cache is capped at 100 * 1024 * 1024 = 104857600 bytes, and the default options
        // apply to any display call made without its own options.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(ImageOptionsManager.getDefaultOptions())
                .diskCacheSize(100 * 1024 * 1024)
                .build());
    }

    private static ImageLoader loader() {
        return ImageLoader.getInstance();
    }

    public static void displayImage(String url, ImageView imageView) {
        loader().displayImage(url, imageView, ImageOptionsManager.getDefaultOptions());
    }

    /** The listener also gets progress when it is an ImageLoadingProgressListener. */
    public static void displayImageWithCacheOptions(String url, ImageView imageView, int placeholderRes, boolean cacheInMemory,
                                     boolean cacheOnDisk, ImageLoadingListener listener) {
        // cloneFrom copies the placeholder, EXIF and bitmap settings, then only the two cache
        // flags are overridden, so the shared option sets stay unchanged.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(ImageOptionsManager.getOptions(placeholderRes))
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .build();
        // The ImageViewAware wrapper is needed because the overload that accepts both a loading
        // listener and a progress listener takes an ImageAware rather than an ImageView.
        loader().displayImage(url, new ImageViewAware(imageView), options, listener,
                listener instanceof ImageLoadingProgressListener ? (ImageLoadingProgressListener) listener : null);
    }

    /**
     * Memory caching is always on here; only the disk flag comes from the caller, and no listener
     * is attached.
     */
    public static void displayImageWithDiskCacheOption(String url, ImageView imageView, int placeholderRes, boolean cacheOnDisk) {
        displayImageWithCacheOptions(url, imageView, placeholderRes, true, cacheOnDisk, null);
    }

    public static void displayImageWithPlaceholder(String url, ImageView imageView, int placeholderRes) {
        loader().displayImage(url, imageView, ImageOptionsManager.getOptions(placeholderRes));
    }

    public static void displayBannerWithScaleType(String url, ImageView imageView, boolean centerCrop) {
        // The scale type is set before loading starts so the placeholder is scaled the same way as
        // the final banner.
        imageView.setScaleType(centerCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
        displayBanner(url, imageView);
    }

    public static void displayDefaultImage(String url, ImageView imageView) {
        displayImageWithPlaceholder(url, imageView, R.drawable.no_photo);
    }

    public static void displayAvatar(String url, ImageView imageView) {
        displayImageWithPlaceholder(url, imageView, R.drawable.login_avatar);
    }

    public static void displayBanner(String url, ImageView imageView) {
        displayImageWithPlaceholder(url, imageView, R.drawable.amusement_banner_loading);
    }

    public static void displayPlaceholderImage(String url, ImageView imageView) {
        displayImageWithPlaceholder(url, imageView, R.drawable.plugin_default_icon);
    }

    /**
     * A new option set is built on every call, adding a circle displayer on top of the defaults,
     * which have no placeholder.
     */
    public static void displayCircleImage(String url, ImageView imageView) {
        loader().displayImage(url, imageView, new DisplayImageOptions.Builder()
                .cloneFrom(ImageOptionsManager.getDefaultOptions())
                .displayer(new CircleBitmapDisplayer())
                .build());
    }

    /**
     * The target ImageSize lets the loader decode a downsized bitmap, for example 120 by 120 for a
     * grid cell, with the no-photo placeholder and no listeners.
     */
    public static void displayThumbnail(String url, int width, int height, ImageView imageView) {
        loader().displayImage(url, new ImageViewAware(imageView), ImageOptionsManager.getOptions(R.drawable.no_photo),
                new ImageSize(width, height), null, null);
    }

    /**
     * Does the same as displayBanner: it shows the image in the view with the banner loading
     * placeholder.
     */
    public static void loadImage(String url, ImageView imageView) {
        displayBanner(url, imageView);
    }

    /**
     * Blocks the calling thread until the loader returns a bitmap, using the default options.
     */
    public static Bitmap loadImageSync(String url) {
        return loader().loadImageSync(url, ImageOptionsManager.getDefaultOptions());
    }

    /**
     * Cancels the pending load task for this view, so a late result does not land in a recycled
     * view.
     */
    public static void cancelDisplay(ImageView imageView) {
        loader().cancelDisplayTask(imageView);
    }

    /**
     * True only when the disk cache holds a file for the url; the memory cache is not checked.
     */
    public static boolean isCached(String url) {
        return DiskCacheUtils.findInCache(url, loader().getDiskCache()) != null;
    }

    public static boolean needsPreload(String url) {
        return !isCached(url);
    }

    /** Downloads into the disk cache without showing it. */
    public static void preload(String url) {
        // The null listener means nothing is told when the load ends; the default options have
        // disk caching on, so the result stays in the caches for later display calls.
        loader().loadImage(url, ImageOptionsManager.getDefaultOptions(), null);
    }

    public static void preloadImage(String url) {
        preload(url);
    }

    /**
     * Returns the directory of the disk cache the loader was configured with.
     */
    public static File getDiskCacheDir() {
        return loader().getDiskCache().getDirectory();
    }

    /**
     * Empties the memory cache as well as the disk cache, so images already shown must load again.
     */
    public static void clearDiskCache() {
        loader().clearMemoryCache();
        loader().clearDiskCache();
    }
}
