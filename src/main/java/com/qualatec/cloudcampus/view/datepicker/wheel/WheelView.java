/*
 * Wraps NumberPicker as a wheel. The picker's range is always 0..n-1 and the adapter's formatted
 * labels are shown in place of those numbers, so the current item is an index into the adapter.
 */
package com.qualatec.cloudcampus.view.datepicker.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.qualatec.cloudcampus.view.datepicker.wheel.adapter.NumericWheelAdapter;

/**
 * 滚轮: 显示adapter的各项, currentItem是所选项的下标
 */
public class WheelView extends NumberPicker {

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps focus from reaching the picker's child views, such as its text field.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        String[] texts = new String[adapter.getItemsCount()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = adapter.getItemText(i);
        }
        int current = getValue();
        // The old labels must go before the range shrinks below their count.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(texts.length - 1);
        setDisplayedValues(texts);
        // Keeps the old index where it still fits, otherwise the last item; e.g. index 30 on a
        // 28-item list becomes 27.
        setValue(Math.min(current, texts.length - 1));
        // 0 means the adapter has no color set.
        if (adapter.getTextColor() != 0) {
            setTextColor(adapter.getTextColor());
        }
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public void setCyclic(boolean cyclic) {
        setWrapSelectorWheel(cyclic);
    }

    public void setDrawShadows(boolean drawShadows) {
        setVerticalFadingEdgeEnabled(drawShadows);
    }

    public void addChangingListener(final WheelChangedListener listener) {
        // NumberPicker holds a single value-change listener, so each call replaces the one before.
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }
}
