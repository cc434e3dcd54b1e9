/*
 * EditText that puts an emoji's text at the cursor or over the selection.
 */
package com.qualatec.cloudcampus.view.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.qualatec.cloudcampus.view.emoji.Emojicon;

/**
 * 可插入表情的输入框
 */
public class RichEditText extends EditText {

    public RichEditText(Context context) {
        super(context);
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the selection (or inserts at the cursor) with the emoji.
     */
    public void insertEmojicon(Emojicon emojicon) {
        // The selection getters can return -1 with no cursor, which is clamped to 0, and a
        // backward selection has start after end, so min and max restore the order.
        int start = Math.max(getSelectionStart(), 0), end = Math.max(getSelectionEnd(), 0);
        getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }
}
