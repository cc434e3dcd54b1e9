/*
 * Connects CommonSetActivity to its inflated layout. bind looks up each view by id, stores it in
 * the matching field of the target, and gives the clickable rows a debounced listener that
 * forwards to the target's handler method. unbind later clears those fields. Every lookup is
 * required, so the target's content view must already contain all of these ids when bind runs.
 */
package com.qualatec.cloudcampus.ui.me;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualatec.cloudcampus.R;

public class CommonSetActivity$$ViewBinder<T extends CommonSetActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, so a layout missing one of these
    // views fails at bind time instead of leaving a null field. The description string names the
    // field and method in that error.
    view = finder.findRequiredView(source, R.id.school_background, "field 'mSchoolBackground' and method 'changeSchoolBackground'");
    target.mSchoolBackground = view;
    // The debouncing listener filters out rapid repeated taps, so a quick double tap reaches
    // changeSchoolBackground only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changeSchoolBackground(v);
      }
    });
    view = finder.findRequiredView(source, R.id.item_changepsw, "field 'changepsw' and method 'changePswActivity'");
    target.changepsw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.changePswActivity(v);
      }
    });
    view = finder.findRequiredView(source, R.id.item_checkversion, "field 'checkVersion' and method 'checkVersion'");
    target.checkVersion = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkVersion(v);
      }
    });
    view = finder.findRequiredView(source, R.id.check_version, "field 'mCheckVersion'");
    // castView casts the found View to the field's declared type, TextView here, and names the
    // field in the error if the cast fails.
    target.mCheckVersion = finder.castView(view, R.id.check_version, "field 'mCheckVersion'");
    view = finder.findRequiredView(source, R.id.version_name, "field 'mVersionName'");
    target.mVersionName = finder.castView(view, R.id.version_name, "field 'mVersionName'");
    view = finder.findRequiredView(source, R.id.item_clearcache, "field 'clearCache' and method 'clearCache'");
    target.clearCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearCache(v);
      }
    });
    view = finder.findRequiredView(source, R.id.current_cachesize, "field 'mCachesize'");
    target.mCachesize = finder.castView(view, R.id.current_cachesize, "field 'mCachesize'");
    view = finder.findRequiredView(source, R.id.shcool_bg_image, "field 'mImageViewBg'");
    target.mImageViewBg = finder.castView(view, R.id.shcool_bg_image, "field 'mImageViewBg'");
    // The about and help rows get only a click listener. They have no field, so unbind has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.about_cloudcampus, "method 'aboutCloudcampus'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.aboutCloudcampus(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_setting_help, "method 'help'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.help(v);
      }
    });
  }

  /**
   * Only the fields are nulled here. The click listeners stay attached to views that the activity
   * no longer references.
   */
  @Override
  public void unbind(T target) {
    target.mSchoolBackground = null;
    target.changepsw = null;
    target.checkVersion = null;
    target.mCheckVersion = null;
    target.mVersionName = null;
    target.clearCache = null;
    target.mCachesize = null;
    target.mImageViewBg = null;
  }
}
