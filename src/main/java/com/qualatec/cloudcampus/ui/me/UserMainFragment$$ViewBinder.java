/*
 * Connects the views of a UserMainFragment layout to the fragment's fields and click handlers.
 * bind looks up each view by id in the given source and stores it in a field. Typed fields go
 * through castView, and plain View fields take the view as found. It also attaches click listeners
 * that forward to the fragment's public handler methods. unbind clears the same fields. Both
 * methods call the TitleFragment binder first, so the inherited title views are handled before the
 * fields declared here.
 */
package com.qualatec.cloudcampus.ui.me;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.base.TitleFragment$$ViewBinder;

/**
 * Works for UserMainFragment or any subtype, and chains to the binder for the title fragment's own
 * bound fields.
 */
public class UserMainFragment$$ViewBinder<T extends UserMainFragment> extends TitleFragment$$ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Binds the inherited title views first. Everything below belongs to UserMainFragment.
        super.bind(finder, target, source);
        View view;
        // findRequiredView fails with an error when the id is missing from source, rather than
        // leaving a null field. The quoted text only names the field in that error.
        view = finder.findRequiredView(source, R.id.imgView_user_avatar, "field 'mAvatar'");
        // castView checks that the found view fits the field's declared type, which here is a
        // CircleUrlImageView.
        target.mAvatar = finder.castView(view, R.id.imgView_user_avatar, "field 'mAvatar'");
        view = finder.findRequiredView(source, R.id.tv_user_name, "field 'userName'");
        target.userName = finder.castView(view, R.id.tv_user_name, "field 'userName'");
        view = finder.findRequiredView(source, R.id.tv_school_name, "field 'userSchoolName'");
        target.userSchoolName = finder.castView(view, R.id.tv_school_name, "field 'userSchoolName'");
        view = finder.findRequiredView(source, R.id.user_info_role_des, "field 'mUserInfoRoleDes'");
        target.mUserInfoRoleDes = finder.castView(view, R.id.user_info_role_des, "field 'mUserInfoRoleDes'");
        view = finder.findRequiredView(source, R.id.grow_record_entrance_item, "field 'mGrowRecordEntranceView'");
        target.mGrowRecordEntranceView = finder.castView(view, R.id.grow_record_entrance_item, "field 'mGrowRecordEntranceView'");
        // mPointCard is declared as a plain View, so it is assigned directly without castView. The
        // same view also gets the goGraden click handler.
        view = finder.findRequiredView(source, R.id.rl_mine_point, "field 'mPointCard' and method 'goGraden'");
        target.mPointCard = view;
        // The debouncing listener ignores a click that comes right after another one, so a double
        // tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.goGraden(v);
            }
        });
        view = finder.findRequiredView(source, R.id.user_profile_container, "field 'mUserProfileContainer'");
        target.mUserProfileContainer = finder.castView(view, R.id.user_profile_container, "field 'mUserProfileContainer'");
        view = finder.findRequiredView(source, R.id.textview_commonset, "field 'commonsetView'");
        target.commonsetView = finder.castView(view, R.id.textview_commonset, "field 'commonsetView'");
        view = finder.findRequiredView(source, R.id.item_share, "field 'sharedView' and method 'share'");
        target.sharedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.share(v);
            }
        });
        view = finder.findRequiredView(source, R.id.item_feedback, "field 'feedbackView' and method 'feedBack'");
        target.feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.feedBack(v);
            }
        });
        view = finder.findRequiredView(source, R.id.item_commonset, "field 'commonsetLayout' and method 'gotoCommonSetActivity'");
        target.commonsetLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoCommonSetActivity(v);
            }
        });
        view = finder.findRequiredView(source, R.id.textview_feedback, "field 'tvFeedback'");
        target.tvFeedback = finder.castView(view, R.id.textview_feedback, "field 'tvFeedback'");
        view = finder.findRequiredView(source, R.id.tv_information, "field 'mTextInformation'");
        target.mTextInformation = finder.castView(view, R.id.tv_information, "field 'mTextInformation'");
        view = finder.findRequiredView(source, R.id.tv_banding_phone, "field 'mTextBinding'");
        target.mTextBinding = finder.castView(view, R.id.tv_banding_phone, "field 'mTextBinding'");
        // user_info gets a click listener but no field, so unbind has nothing to clear for it. The
        // same holds for the three views below.
        view = finder.findRequiredView(source, R.id.user_info, "method 'toUserDetails'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toUserDetails(v);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_user_perform, "method 'gotoGrowRecord'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoGrowRecord(v);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_class_amusement, "method 'gotoAmusement'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoAmusement(v);
            }
        });
        view = finder.findRequiredView(source, R.id.rl_address_list, "method 'gotoAddressList'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoAddressList(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clears only the fields assigned in bind. The click listeners stay on the views.
        super.unbind(target);
        target.mAvatar = null;
        target.userName = null;
        target.userSchoolName = null;
        target.mUserInfoRoleDes = null;
        target.mGrowRecordEntranceView = null;
        target.mPointCard = null;
        target.mUserProfileContainer = null;
        target.commonsetView = null;
        target.sharedView = null;
        target.feedbackView = null;
        target.commonsetLayout = null;
        target.tvFeedback = null;
        target.mTextInformation = null;
        target.mTextBinding = null;
    }
}
