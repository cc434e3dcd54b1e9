/*
 * ListView that draws three views over its rows without adding them as children: a pinned section
 * header at the top, an IndexBarView along the right edge and a centered preview of the touched
 * letter. It measures and lays these out itself and paints them in dispatchDraw after the rows. A
 * touch that starts over the index bar sends the rest of that gesture to the bar.
 * configureHeaderView refreshes the header's title and its push-up offset.
 */
package com.qualatec.cloudcampus.view.listfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.cloudcampus.view.adapter.BaseListAdapter;

/**
 * 顶部固定当前分段标题的ListView, 右侧绘制字母索引条, 触摸索引时在中间显示所选字母.
 * The adapter must be a BaseListAdapter that is also set as the scroll listener.
 */
public class PinnedHeaderListView extends ListView {
    private View header;
    /**
     * Set by configureHeaderView; false hides the header, as before the first call or when
     * position is past the last row.
     */
    private boolean headerVisible;
    /**
     * Zero or negative; it is how far the next section's title row pushes the header up.
     */
    private int headerOffset;
    private IndexBarView indexBar;
    private View preview;
    private boolean previewVisible;
    /**
     * Decided on ACTION_DOWN and kept for the rest of the gesture.
     */
    private boolean indexTouched;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View header) {
        this.header = header;
        requestLayout();
    }

    public void setIndexBarView(IndexBarView indexBar) {
        this.indexBar = indexBar;
        requestLayout();
    }

    public void setPreviewView(View preview) {
        this.preview = preview;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int width = r - l, height = b - t;
        if (header != null) {
            layoutChild(header, 0, 0, width);
        }
        if (indexBar != null) {
            // 30 dp wide and as tall as the list, placed at the right edge in list coordinates.
            int barWidth = (int) (30 * getResources().getDisplayMetrics().density);
            indexBar.measure(MeasureSpec.makeMeasureSpec(barWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            indexBar.layout(width - barWidth, 0, width, height);
        }
    }

    private void layoutChild(View child, int left, int top, int width) {
        child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    /**
     * Shows the title of the section that the row at position belongs to; the next section's row
     * pushes it up.
     */
    public void configureHeaderView(int position) {
        // The adapter must be a BaseListAdapter, or this cast throws.
        BaseListAdapter adapter = (BaseListAdapter) getAdapter();
        headerVisible = header != null && adapter != null && position < adapter.getCount();
        if (!headerVisible) {
            return;
        }
        adapter.bindSectionTitle(header, position);
        layoutChild(header, 0, 0, getWidth());
        headerOffset = 0;
        // position is expected to be the first visible row, so child 1 is the row after it.
        View next = getChildAt(1);
        if (next != null && position + 1 < adapter.getCount() && adapter.getItemViewType(position + 1) == 1) {
            // A row of view type 1 counts as the next section's title; e.g. that row's top at 30
            // with a header 48 high gives -18, so the header is drawn 18 px above the top, while a
            // top at 60 leaves it at 0.
            headerOffset = Math.min(0, next.getTop() - header.getHeight());
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the rows, so it covers them.
            drawAt(canvas, header, 0, headerOffset);
        }
        if (indexBar != null) {
            drawAt(canvas, indexBar, indexBar.getLeft(), 0);
        }
        if (previewVisible) {
            drawAt(canvas, preview, preview.getLeft(), preview.getTop());
        }
    }

    private void drawAt(Canvas canvas, View view, int x, int y) {
        canvas.save();
        canvas.translate(x, y);
        view.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch at or right of the bar's left edge gives the gesture to the bar.
            indexTouched = indexBar != null && ev.getX() >= indexBar.getLeft();
        }
        if (indexTouched) {
            MotionEvent barEvent = MotionEvent.obtain(ev);
            // The copy is shifted into the bar's own coordinates and recycled once the bar has
            // handled it.
            barEvent.offsetLocation(-indexBar.getLeft(), 0);
            indexBar.onTouchEvent(barEvent);
            barEvent.recycle();
            // The list neither scrolls nor clicks while the bar has the gesture.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows text (the touched letter) in the middle of the list.
     */
    public void showPreview(String text) {
        if (preview == null) {
            return;
        }
        if (preview instanceof TextView) {
            ((TextView) preview).setText(text);
        }
        preview.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Measured without limits and centered in the list.
        int left = (getWidth() - preview.getMeasuredWidth()) / 2, top = (getHeight() - preview.getMeasuredHeight()) / 2;
        preview.layout(left, top, left + preview.getMeasuredWidth(), top + preview.getMeasuredHeight());
        previewVisible = true;
        invalidate();
    }

    public void hidePreview() {
        previewVisible = false;
        invalidate();
    }
}
