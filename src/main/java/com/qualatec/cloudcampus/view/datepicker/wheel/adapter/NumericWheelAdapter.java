/*
 * Supplies the labels for a wheel over minValue..maxValue inclusive; each number is formatted with
 * the pattern and followed by an optional label.
 */
package com.qualatec.cloudcampus.view.datepicker.wheel.adapter;

import android.content.Context;

/**
 * 数字滚轮的数据: minValue..maxValue, 每项按format格式化后加上label
 */
public class NumericWheelAdapter {
    private final Context context;
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";
    /**
     * Color resource id; 0 means none is set.
     */
    private int textColorRes;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, "%d");
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Items keep their own width; nothing is padded.
     */
    public void setMaxTextLength(int length) {
    }

    public void setTextColor(int colorRes) {
        this.textColorRes = colorRes;
    }

    public int getTextColor() {
        // Resolves the resource id to a color value, and passes 0 through to mean no color.
        return textColorRes == 0 ? 0 : context.getResources().getColor(textColorRes);
    }

    public int getItemsCount() {
        // The range is inclusive, e.g. 1..12 gives 12 items.
        return maxValue - minValue + 1;
    }

    public String getItemText(int index) {
        // Index 0 maps to minValue; e.g. index 0 of 1..12 with "%02d" gives "01" followed by the
        // label.
        return String.format(format, minValue + index) + label;
    }
}
