/*
 * Passes a touch on to LinkMovementMethod only when it lands on a ClickableSpan; elsewhere it
 * returns false, leaving the touch unhandled by the movement method.
 */
package com.qualatec.cloudcampus.view.text;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只处理点在链接上的触摸, 其余触摸留给TextView本身(及列表项的点击)
 */
public class CustomMovementMethod extends LinkMovementMethod {
    private static CustomMovementMethod instance;

    public static CustomMovementMethod getInstance() {
        if (instance == null) {
            instance = new CustomMovementMethod();
        }
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        // No layout exists before the first layout pass, so there is no text to hit.
        if (layout == null) {
            return false;
        }
        // Turns view coordinates into layout coordinates: a touch at x 50 with left padding 10 and
        // scrollX 0 gives layout x 40.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        if (buffer.getSpans(offset, offset, ClickableSpan.class).length == 0) {
            return false;
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
