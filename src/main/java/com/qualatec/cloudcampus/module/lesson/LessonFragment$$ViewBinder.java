/*
 * Binds LessonFragment's views after the parent title fragment's bindings: the title view and line
 * grid view are looked up as required views, and the retry button's clicks go to the fragment's
 * retry method. unbind clears both view fields so the fragment no longer holds them.
 */
package com.qualatec.cloudcampus.module.lesson;

import android.view.View;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;

public class LessonFragment$$ViewBinder<T extends com.qualatec.cloudcampus.module.lesson.LessonFragment> extends com.qualatec.cloudcampus.ui.base.TitleFragment$$ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.lesson_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.lesson_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.line_gridView, "field 'lineGridView'");
    target.lineGridView = finder.castView(view, R.id.line_gridView, "field 'lineGridView'");
    // The retry button is wired for its click only and is not stored in a field.
    view = finder.findRequiredView(source, R.id.btn_error_retry, "method 'retry'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.retry(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    super.unbind(target);

    target.titleView = null;
    target.lineGridView = null;
  }
}
