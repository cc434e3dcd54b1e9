/*
 * Declares the two callbacks ZoomImageView uses: one reports its zoom factor, and one is for
 * ancestors that must stop intercepting touches while the image is zoomed.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.view;

/**
 * 可缩放图片的回调约定
 */
public interface ZoomGestures {

    /**
     * scaleFactor 为相对适配大小的缩放倍数，1 表示未缩放
     */
    interface MatrixChangeListener {
        void onMatrixChanged(float scaleFactor);
    }

    /**
     * 放大时锁住父容器（如 ViewPager）的拦截，拖动只给图片
     */
    interface InterceptLock {
        void lockIntercept();

        void unlockIntercept();
    }
}
