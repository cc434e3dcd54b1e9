/*
 * Wires LoginActivity's layout into its annotated fields and click handlers. bind finds each view
 * by id in source through the finder, casts it to the field's type and stores it on the target. It
 * also attaches click listeners that forward to the activity's handler methods. unbind clears the
 * same eleven fields. Every lookup is required, so bind can only succeed once the layout holding
 * all these ids is set on the source.
 */
package com.qualatec.cloudcampus.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.qualatec.cloudcampus.R;

public class LoginActivity$$ViewBinder<T extends com.qualatec.cloudcampus.ui.LoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails with the quoted description when an id is missing, so each description
   * names the field or method whose id is not in the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_login_forget, "field 'mTvForget' and method 'forgetPassword'");
    target.mTvForget = finder.castView(view, R.id.tv_login_forget, "field 'mTvForget'");
    // DebouncingOnClickListener drops a further click that arrives before the previous one is
    // handled, so a quick double tap calls forgetPassword once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.forgetPassword(p0);
      }
    });
    // The login button, like the forget-password text, gets both a field and a click handler from
    // a single lookup.
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'login'");
    target.mBtnLogin = finder.castView(view, R.id.btn_login, "field 'mBtnLogin'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.login(p0);
      }
    });
    target.mEtUsername = finder.castView((View) finder.findRequiredView(source, R.id.edit_login_username, "field 'mEtUsername'"), R.id.edit_login_username, "field 'mEtUsername'");
    target.mEtPassword = finder.castView((View) finder.findRequiredView(source, R.id.edit_login_password, "field 'mEtPassword'"), R.id.edit_login_password, "field 'mEtPassword'");
    // mValidateLayout and mBtn_Clear are declared as plain View, so they are stored without
    // castView.
    target.mValidateLayout = (View) finder.findRequiredView(source, R.id.login_validate_layout, "field 'mValidateLayout'");
    target.mEtValidateCode = finder.castView((View) finder.findRequiredView(source, R.id.edit_login_validate, "field 'mEtValidateCode'"), R.id.edit_login_validate, "field 'mEtValidateCode'");
    target.mValidateCodeImgView = finder.castView((View) finder.findRequiredView(source, R.id.img_validateCode, "field 'mValidateCodeImgView'"), R.id.img_validateCode, "field 'mValidateCodeImgView'");
    target.mBtn_Clear = (View) finder.findRequiredView(source, R.id.rl_imgButton_clear, "field 'mBtn_Clear'");
    target.mAvatarViewPager = finder.castView((View) finder.findRequiredView(source, R.id.login_avatar_view_pager, "field 'mAvatarViewPager'"), R.id.login_avatar_view_pager, "field 'mAvatarViewPager'");
    target.rightArrowView = finder.castView((View) finder.findRequiredView(source, R.id.login_avatar_right_arrow, "field 'rightArrowView'"), R.id.login_avatar_right_arrow, "field 'rightArrowView'");
    target.leftArrowView = finder.castView((View) finder.findRequiredView(source, R.id.login_avatar_left_arrow, "field 'leftArrowView'"), R.id.login_avatar_left_arrow, "field 'leftArrowView'");
    // The register and join views have no field; only their click listeners are set, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tv_login_register, "method 'register'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.register(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_login_join, "method 'join'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.join(p0);
      }
    });
  }

  /**
   * Only the fields are set to null; the listeners attached in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.mTvForget = null;
    target.mBtnLogin = null;
    target.mEtUsername = null;
    target.mEtPassword = null;
    target.mValidateLayout = null;
    target.mEtValidateCode = null;
    target.mValidateCodeImgView = null;
    target.mBtn_Clear = null;
    target.mAvatarViewPager = null;
    target.rightArrowView = null;
    target.leftArrowView = null;
  }
}
