/*
 * Binds ChatListActivity's recycler, empty-state view and no-network view by resource id from the
 * given source, using Butter Knife's required lookup, which fails when a view is absent. Unbinding
 * sets all three fields back to null.
 */
package com.qualatec.cloudcampus.module.chat.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;

public class ChatListActivity$$ViewBinder<T extends com.qualatec.cloudcampus.module.chat.ui.ChatListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.recycler = finder.castView((View) finder.findRequiredView(source, R.id.pull_recycler_view, "field 'recycler'"), R.id.pull_recycler_view, "field 'recycler'");
    target.emptyView = (View) finder.findRequiredView(source, R.id.empty_view_fl, "field 'emptyView'");
    target.noNetView = (View) finder.findRequiredView(source, R.id.uncheck_count_number_layout, "field 'noNetView'");
  }

  @Override
  public void unbind(T target) {
    target.recycler = null;
    target.emptyView = null;
    target.noNetView = null;
  }
}
