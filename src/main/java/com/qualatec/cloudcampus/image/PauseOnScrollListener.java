package com.qualatec.cloudcampus.image;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses the shared image loader while a list scrolls or flings.
 */
public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
        super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
    }
}
