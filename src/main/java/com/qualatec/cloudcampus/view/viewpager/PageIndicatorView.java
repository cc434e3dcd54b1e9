/*
 * Shows the page as one-based text over the total; each setter stores its value and rebuilds the
 * text from both fields.
 */
package com.qualatec.cloudcampus.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示 "当前页/总页数", 页码从0开始传入
 */
public class PageIndicatorView extends TextView {
    private int totalPage;
    private int currentPage;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        // Before setCurrentPage is called, currentPage is 0, so a total of 5 shows "1/5".
        setText((currentPage + 1) + "/" + totalPage);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        setText((currentPage + 1) + "/" + totalPage);
    }
}
