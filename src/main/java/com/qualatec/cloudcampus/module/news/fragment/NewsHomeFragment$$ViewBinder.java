/*
 * Binds and releases the news list view of NewsHomeFragment. bind runs the title fragment's binder
 * first, then finds R.id.news_list as a required view and stores it in mXListView; unbind runs the
 * parent's unbind, then sets mXListView to null.
 */
package com.qualatec.cloudcampus.module.news.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.base.TitleFragment$$ViewBinder;
import com.qualatec.cloudcampus.view.listview.XListView;

public class NewsHomeFragment$$ViewBinder<T extends NewsHomeFragment> extends TitleFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.news_list, "field 'mXListView'");
    target.mXListView = finder.castView(view, R.id.news_list, "field 'mXListView'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mXListView = null;
  }
}
