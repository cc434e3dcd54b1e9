/*
 * Shows two equal-width text tabs side by side and tracks which one is selected. A user click on a
 * tab other than the current one selects it and then reports its index to the listener, while
 * setTab changes only the selection. The constructor builds tab 0 from R.string.hottest and tab 1
 * from R.string.newest and starts on tab 0.
 */
package com.qualatec.cloudcampus.module.feed.activities.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;

/** 资讯评论的两个标签：0 最热，1 最新 */

public class NewsTabView extends LinearLayout {

    public interface TabChangedListener {
        void onTabChanged(int position);
    }

    private final TextView[] tabs = new TextView[2];
    private TabChangedListener listener;
    private int current;

    public NewsTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int[] titles = {R.string.hottest, R.string.newest};
        for (int i = 0; i < tabs.length; i++) {
            final int position = i;
            tabs[i] = new TextView(context);
            tabs[i].setText(titles[i]);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the tab that is already selected does nothing, so the listener
                    // fires only on a real change.
                    if (position != current) {
                        setTab(position);
                        if (listener != null) {
                            listener.onTabChanged(position);
                        }
                    }
                }
            });
            // Width 0 with weight 1 splits the row evenly between the two tabs.
            addView(tabs[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setTab(0);
    }

    /** 只切换选中状态，不通知监听器 */
    public void setTab(int position) {
        current = position;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
        }
    }

    public void setTabChangedListener(TabChangedListener listener) {
        this.listener = listener;
    }
}
