/*
 * Adds a thin horizontal progress bar as a child view on top of the web view; both constructors
 * build the bar, and getProgressBar returns it so callers can set its progress.
 */
package com.qualatec.cloudcampus.jsbridge;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.util.DensityUtil;

public class ProgressWebView extends BaseWebView {

    private ProgressBar progressBar;
    private boolean progressVisible;
    private View.OnScrollChangeListener scrollListener;

    public ProgressWebView(Context context) {
        super(context);

        initProgressBar(context);
    }


    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initProgressBar(context);
    }

    //创建进度条
    private void initProgressBar(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // AbsoluteLayout params pin the bar at x=0, y=0, full width and 3dp tall (converted to
        // pixels), so it lies along the top edge of the page.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(3.0F), 0, 0));
        Drawable drawable = context.getResources().getDrawable(R.drawable.webview_progress_bar_states);
        progressBar.setProgressDrawable(drawable);

        addView(progressBar);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

}
