/*
 * ButterKnife binder: bind lets the parent bind its views first, then looks up pull_recycler_view
 * in source and assigns it to pullRecycler. unbind clears that field after the parent's unbind.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import android.view.View;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.base.TitleFragment$$ViewBinder;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;

public class ClassFeedFragment$$ViewBinder<T extends ClassFeedFragment> extends TitleFragment$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails with an error naming the field if the layout lacks this view.
        view = finder.findRequiredView(source, R.id.pull_recycler_view, "field 'pullRecycler'");
        target.pullRecycler = finder.castView(view, R.id.pull_recycler_view, "field 'pullRecycler'");
    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.pullRecycler = null;
    }
}
