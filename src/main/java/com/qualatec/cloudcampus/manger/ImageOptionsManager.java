package com.qualatec.cloudcampus.manger;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qualatec.cloudcampus.R;

/**
 * Display options shared by the image loader callers: memory and disk cache, RGB_565, EXIF
 * rotation; a placeholder res of 0 shows none.
 */
public class ImageOptionsManager {

    private static final DisplayImageOptions DEFAULT = getOptions(0);

    public static DisplayImageOptions getOptions(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getDefaultOptions() {
        return DEFAULT;
    }

    /** For views whose loading listener sets the failure image itself. */
    public static DisplayImageOptions getDisplayImageOptions() {
        return DEFAULT;
    }

    /** Banner-sized covers. */
    public static DisplayImageOptions getDisplayOptions() {
        return getOptions(R.drawable.class_feed_banner2);
    }
}
