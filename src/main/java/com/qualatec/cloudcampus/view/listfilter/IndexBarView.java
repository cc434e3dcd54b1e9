/*
 * Index bar that draws one letter per section, spread evenly over its height. A touch maps the
 * finger's height to a section, moves the PinnedHeaderListView to that section's first row and
 * shows the letter as a preview. Any other touch action hides the preview.
 */
package com.qualatec.cloudcampus.view.listfilter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * 字母索引条: 每个分段一个字母, 触摸某个字母时列表跳到该分段的标题行
 */
public class IndexBarView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PinnedHeaderListView listView;
    private List<String> titles;
    /**
     * List row indexes where sections start; each one also indexes titles for the letter shown.
     */
    private List<Integer> sectionPositions;

    public IndexBarView(Context context) {
        this(context, null);
    }

    public IndexBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * titles holds one title per list row; sectionPositions the rows that start a section. Both
     * lists are read live, so later changes to them show after the next draw.
     */
    public void setData(PinnedHeaderListView listView, List<String> titles, List<Integer> sectionPositions) {
        this.listView = listView;
        this.titles = titles;
        this.sectionPositions = sectionPositions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = sectionPositions == null ? 0 : sectionPositions.size();
        if (count == 0) {
            return;
        }
        // Each section gets an equal slot, and the baseline sits half the text size below the
        // slot's center.
        float slot = (float) getHeight() / count;
        for (int i = 0; i < count; i++) {
            canvas.drawText(titles.get(sectionPositions.get(i)), getWidth() / 2f, slot * i + (slot + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = sectionPositions == null ? 0 : sectionPositions.size();
        if (count == 0) {
            // Returns true even with no data, so the bar still takes the whole gesture.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The finger's height is scaled to a slot and clamped; e.g. height 520 with 26
                // sections and y 100 gives 100 × 26 / 520 = 5.
                int index = Math.max(0, Math.min(count - 1, (int) (event.getY() * count / getHeight())));
                int position = sectionPositions.get(index);
                listView.setSelection(position);
                listView.showPreview(titles.get(position));
                break;
            // Any other action, such as up or cancel, hides the preview.
            default:
                listView.hidePreview();
        }
        return true;
    }
}
