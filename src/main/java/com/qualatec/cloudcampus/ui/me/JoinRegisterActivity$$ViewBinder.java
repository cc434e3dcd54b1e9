/*
 * Wires the join-register screen's layout views into the activity's fields and click handlers.
 * bind looks up each required view by id in the source, casts it into the matching field, and for
 * the confirm button and the two option rows installs debouncing click listeners that call the
 * activity's methods. unbind only nulls the six view fields. bind must run before the activity
 * reads any of these fields.
 */
package com.qualatec.cloudcampus.ui.me;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualatec.cloudcampus.R;

public class JoinRegisterActivity$$ViewBinder<T extends JoinRegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent from the source, so
    // each id must exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.edit_join_schoolName, "field 'mSchoolName'");
    target.mSchoolName = finder.castView(view, R.id.edit_join_schoolName, "field 'mSchoolName'");
    view = finder.findRequiredView(source, R.id.edit_join_phoneNumber, "field 'mPhoneNumber'");
    target.mPhoneNumber = finder.castView(view, R.id.edit_join_phoneNumber, "field 'mPhoneNumber'");
    view = finder.findRequiredView(source, R.id.edit_join_contactName, "field 'mContactName'");
    target.mContactName = finder.castView(view, R.id.edit_join_contactName, "field 'mContactName'");
    // One lookup serves both the mSure field and its click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.btn_join_sure, "field 'mSure' and method 'setAccountName'");
    target.mSure = finder.castView(view, R.id.btn_join_sure, "field 'mSure'");
    // DebouncingOnClickListener drops taps that arrive before an earlier click on a debounced view
    // has been handled, which limits repeated submits.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.setAccountName(v);
      }
    });
    view = finder.findRequiredView(source, R.id.check_join_student, "field 'mBtnStudent'");
    target.mBtnStudent = finder.castView(view, R.id.check_join_student, "field 'mBtnStudent'");
    view = finder.findRequiredView(source, R.id.check_join_work, "field 'mBtnWork'");
    target.mBtnWork = finder.castView(view, R.id.check_join_work, "field 'mBtnWork'");
    // The two rows are not stored in fields; only their click handlers are wired, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.ll_join_student, "method 'studentCheck'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.studentCheck(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_join_work, "method 'workCheck'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.workCheck(v);
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners set in bind stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mSchoolName = null;
    target.mPhoneNumber = null;
    target.mContactName = null;
    target.mSure = null;
    target.mBtnStudent = null;
    target.mBtnWork = null;
  }
}
