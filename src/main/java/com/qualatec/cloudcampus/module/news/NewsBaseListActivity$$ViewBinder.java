/*
 * Binds the two views of a news list screen to the activity's fields by resource ID, and clears
 * those fields again on unbind.
 */
package com.qualatec.cloudcampus.module.news;

import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.listview.XListView;

public class NewsBaseListActivity$$ViewBinder<T extends NewsBaseListActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView throws if the ID is missing and uses the quoted field name in its
        // message. castView then types the view for the field.
        target.mXListView = finder.<XListView>castView(finder.findRequiredView(source, R.id.news_list, "field 'mXListView'"), R.id.news_list, "field 'mXListView'");
        target.emptyLayout = finder.<FrameLayout>castView(finder.findRequiredView(source, R.id.news_empty_layout, "field 'emptyLayout'"), R.id.news_empty_layout, "field 'emptyLayout'");
    }

    @Override
    public void unbind(T target) {
        target.mXListView = null;
        target.emptyLayout = null;
    }
}
