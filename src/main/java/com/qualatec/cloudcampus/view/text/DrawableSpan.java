/*
 * ImageSpan that draws the given Drawable in place of the spanned text, at the size its bounds
 * give.
 */
package com.qualatec.cloudcampus.view.text;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 用Drawable替换文字的Span (Drawable需先设置bounds)
 */
public class DrawableSpan extends ImageSpan {

    public DrawableSpan(Drawable drawable) {
        super(drawable);
    }
}
