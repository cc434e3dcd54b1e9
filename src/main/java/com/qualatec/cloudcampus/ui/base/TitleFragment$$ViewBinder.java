/*
 * Binds the title bar views of a TitleFragment: for each ID it looks up the required view in the
 * source, casts it to the field's type and assigns it to the target. The left button, the title
 * and both right-side views also get a debouncing click listener that forwards to the target's
 * onClick. The second right button is only assigned and gets no listener here. unbind clears every
 * field so the fragment keeps no views after its view is destroyed.
 */
package com.qualatec.cloudcampus.ui.base;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualatec.cloudcampus.R;

public class TitleFragment$$ViewBinder<T extends TitleFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the field and method; ButterKnife puts it in the error it
        // raises when the ID is absent from the layout.
        view = finder.findRequiredView(source, R.id.titleBar_left_btn, "field 'mLeftBtn' and method 'onClick'");
        target.mLeftBtn = finder.castView(view, R.id.titleBar_left_btn, "field 'mLeftBtn'");
        // DebouncingOnClickListener ignores further clicks until the main thread has run the
        // re-enable it posts after the first one, so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override public void doClick(View v) {
                                        target.onClick(v);
                                    }
                                });
        view = finder.findRequiredView(source, R.id.titleBar_title, "field 'mTitleView' and method 'onClick'");
        target.mTitleView = finder.castView(view, R.id.titleBar_title, "field 'mTitleView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override public void doClick(View v) {
                                        target.onClick(v);
                                    }
                                });
        view = finder.findRequiredView(source, R.id.titleBar_right_btn, "field 'mRightBtn' and method 'onClick'");
        target.mRightBtn = finder.castView(view, R.id.titleBar_right_btn, "field 'mRightBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override public void doClick(View v) {
                                        target.onClick(v);
                                    }
                                });
        view = finder.findRequiredView(source, R.id.titleBar_right_text, "field 'mRightText' and method 'onClick'");
        target.mRightText = finder.castView(view, R.id.titleBar_right_text, "field 'mRightText'");
        view.setOnClickListener(new DebouncingOnClickListener() {
                                    @Override public void doClick(View v) {
                                        target.onClick(v);
                                    }
                                });
        view = finder.findRequiredView(source, R.id.titleBar_right_btn_two, "field 'mRightBtnTwo'");
        target.mRightBtnTwo = finder.castView(view, R.id.titleBar_right_btn_two, "field 'mRightBtnTwo'");
    }

    @Override
    public void unbind(final T target) {
        target.mLeftBtn = null;
        target.mTitleView = null;
        target.mRightBtn = null;
        target.mRightText = null;
        target.mRightBtnTwo = null;
    }
}
