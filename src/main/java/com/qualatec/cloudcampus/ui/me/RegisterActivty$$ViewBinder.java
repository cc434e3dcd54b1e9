/*
 * Wires the phone registration screen's views into RegisterActivty's fields and click handlers.
 * bind finds each required view by id in the source, casts it into the matching field, and
 * attaches debouncing click listeners to the get-code button, the next button and the password eye
 * icon, which forward to getAuthCode, next and showPassword. unbind nulls the seven view fields so
 * the activity stops referring to them. bind must run before any of these fields are used.
 */
package com.qualatec.cloudcampus.ui.me;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualatec.cloudcampus.R;

public class RegisterActivty$$ViewBinder<T extends RegisterActivty> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id makes findRequiredView fail with the quoted description, so the layout must
    // contain each id.
    view = finder.findRequiredView(source, R.id.edit_register_phoneNumber, "field 'mPhoneNumber'");
    target.mPhoneNumber = finder.castView(view, R.id.edit_register_phoneNumber, "field 'mPhoneNumber'");
    view = finder.findRequiredView(source, R.id.edit_register_authnumber, "field 'mValidateNumber'");
    target.mValidateNumber = finder.castView(view, R.id.edit_register_authnumber, "field 'mValidateNumber'");
    view = finder.findRequiredView(source, R.id.edit_register_password, "field 'mPassword'");
    target.mPassword = finder.castView(view, R.id.edit_register_password, "field 'mPassword'");
    view = finder.findRequiredView(source, R.id.edit_register_nickname, "field 'mNickName'");
    target.mNickName = finder.castView(view, R.id.edit_register_nickname, "field 'mNickName'");
    // The get-code button is both stored in mBtnAuth, which RegisterHandler later reads, and given
    // a click handler, so one lookup serves both.
    view = finder.findRequiredView(source, R.id.btn_register_getauth, "field 'mBtnAuth' and method 'getAuthCode'");
    target.mBtnAuth = finder.castView(view, R.id.btn_register_getauth, "field 'mBtnAuth'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.getAuthCode(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_register_next, "field 'mBtnNext' and method 'next'");
    target.mBtnNext = finder.castView(view, R.id.btn_register_next, "field 'mBtnNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.next(v);
      }
    });
    // The eye icon is kept in mImageView so showPassword can swap its drawable.
    view = finder.findRequiredView(source, R.id.ImgView_register_seePassword, "field 'mImageView' and method 'showPassword'");
    target.mImageView = finder.castView(view, R.id.ImgView_register_seePassword, "field 'mImageView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showPassword(v);
      }
    });
  }

  /**
   * Listeners set in bind are not removed here; only the field references are dropped.
   */
  @Override public void unbind(T target) {
    target.mPhoneNumber = null;
    target.mValidateNumber = null;
    target.mPassword = null;
    target.mNickName = null;
    target.mBtnAuth = null;
    target.mBtnNext = null;
    target.mImageView = null;
  }
}
