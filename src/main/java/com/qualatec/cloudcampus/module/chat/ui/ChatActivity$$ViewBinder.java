/*
 * Injects the required view with id layout_offline into the activity's headView field during bind,
 * and sets that field back to null on unbind so the activity no longer holds the view.
 */
package com.qualatec.cloudcampus.module.chat.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;

public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_offline, "field 'headView'");
    target.headView = view;
  }

  @Override public void unbind(T target) {
    target.headView = null;
  }
}
