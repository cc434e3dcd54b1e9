/*
 * Adds nothing to TextView beyond its code and XML-inflation constructors, so it shows whatever
 * spans its text carries.
 */
package com.qualatec.cloudcampus.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示带表情、链接等富文本的TextView
 */
public class RichTextView extends TextView {

    public RichTextView(Context context) {
        super(context);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
