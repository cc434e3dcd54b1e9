/*
 * Forwards avatar display to ImageLoaderUtils, which shows the login avatar placeholder.
 */
package com.qualatec.cloudcampus.image;

import android.widget.ImageView;

public class ImageLoaderHelper {

    public static void displayAvatar(String url, ImageView imageView) {
        ImageLoaderUtils.displayAvatar(url, imageView);
    }
}
