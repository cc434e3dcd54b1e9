/*
 * Collects a school cooperation request (school name, contact, phone and a student or work choice)
 * and hands it as a single text to ShareManager's openFeedback. Tapping either option row flips
 * the two checkboxes as a pair, records the chosen label in joinType and sets typeSelected. The
 * confirm button's enabled state is set from two places: a combined listener on the three text
 * fields, which also requires typeSelected, and the row handlers, which use the looser
 * allFieldsFilled test. On submit the button is disabled, and each rejected check re-enables it.
 */
package com.qualatec.cloudcampus.ui.me;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.NetworkUtil;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.player.ShareManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.umeng.fb.c_2;
import com.umeng.fb.f.b_2;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func3;

public class JoinRegisterActivity extends TitleBarActivity {

    @Bind(R.id.edit_join_schoolName)
    EditText mSchoolName;
    @Bind(R.id.edit_join_phoneNumber)
    EditText mPhoneNumber;
    @Bind(R.id.edit_join_contactName)
    EditText mContactName;
    @Bind(R.id.btn_join_sure)
    Button mSure;
    @Bind(R.id.check_join_student)
    CheckBox mBtnStudent;
    @Bind(R.id.check_join_work)
    CheckBox mBtnWork;

    /**
     * Localized label of the chosen type, written by both row handlers and embedded in the
     * submitted text.
     */
    private String joinType;
    /**
     * Per instance, so each opening of this screen starts with no type chosen.
     */
    private boolean typeSelected;

    @Override
    public void onInitTitle() {
        setTitleText("学校合作");
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_join_register;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // Subscribes the text-driven rule that enables the confirm button.
        bindInputValidation();
    }

    @OnClick(R.id.ll_join_student)
    public void studentCheck(View v){
        // The work box is always set to the opposite of the student box, so after any tap exactly
        // one is checked. Example: both start unchecked; a tap here gives student checked, work
        // unchecked, join_student. A second tap gives student unchecked, work checked, join_work.
        mBtnStudent.setChecked(!mBtnStudent.isChecked());
        mBtnWork.setChecked(!mBtnStudent.isChecked());
        joinType = getString(mBtnStudent.isChecked() ? R.string.join_student : R.string.join_work);
        // Uses the non-empty test only, not the two-character rule from bindInputValidation.
        // typeSelected is set after this call, so later text changes are what consult it.
        mSure.setEnabled(allFieldsFilled());
        typeSelected = true;
    }

    @OnClick(R.id.ll_join_work)
    public void workCheck(View v){
        // Mirror of studentCheck with the roles swapped; a repeat tap on the same row also swaps
        // the choice.
        mBtnWork.setChecked(!mBtnWork.isChecked());
        mBtnStudent.setChecked(!mBtnWork.isChecked());
        joinType = getString(mBtnWork.isChecked() ? R.string.join_work : R.string.join_student);
        mSure.setEnabled(allFieldsFilled());
        typeSelected = true;
    }

    @OnClick(R.id.btn_join_sure)
    public void setAccountName(View v){
        // Disabled first so a second tap cannot submit again while checks or the request run;
        // every rejecting branch below calls resetSureButton.
        mSure.setEnabled(false);
        // Only emptiness of the phone is checked here, not its format.
        if(StringUtils.isNotEmpty(mPhoneNumber.getText().toString())){
            // Rejects a contact name containing any digit: "Li2" is refused, "Li" passes.
            if(!mContactName.getText().toString().matches(".*\\d+.*")) {
                String content = "学校合作注册：\n合作学校：" + mSchoolName.getText().toString() + "\n联系人：" + mContactName.getText().toString() + "\n联系电话：" + mPhoneNumber.getText().toString() + "\n我是+" + joinType + "\n";
                if (NetworkUtil.isNetworkAvailable(JoinRegisterActivity.this)) {
                    // Both callback methods behave the same: they show the success toast,
                    // re-enable the button and close the screen.
                    ShareManager.getInstance().openFeedback(content, new c_2() {
                        @Override
                        public void a(List<b_2> list) {
                            ToastUtil.show(R.string.submitSuccess);
                            resetSureButton();
                            finish();
                        }

                        @Override
                        public void b(List<b_2> list) {
                            ToastUtil.show(R.string.submitSuccess);
                            resetSureButton();
                            finish();
                        }
                    });
                } else {
                    ToastUtil.show(R.string.error_no_net);
                    resetSureButton();
                }
            }else{
                ToastUtil.show("联系人不能包含数字");
                resetSureButton();
            }
        }else{
            ToastUtil.show("请输入正确的手机号码!");
            resetSureButton();
        }
    }

    private void resetSureButton(){
        mSure.setEnabled(true);
    }
    private void bindInputValidation() {

        // skip(1) drops each field's initial emission, so combineLatest emits nothing until all
        // three fields have been edited at least once; until then the button keeps whatever state
        // it had.
        Observable.combineLatest(RxTextView.textChanges(mSchoolName).skip(1),
                RxTextView.textChanges(mContactName).skip(1),
                RxTextView.textChanges(mPhoneNumber).skip(1),
                new Func3<CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean call(CharSequence schoolName, CharSequence contactName, CharSequence phoneNumber) {
                        Boolean enable = false;
                        // The phone must be non-empty after trimming, and school name and contact
                        // must each be at least two characters untrimmed. Example: school "AB",
                        // contact "C", phone "1" gives false.
                        if (StringUtils.isNotEmpty(phoneNumber.toString().trim())) {
                            enable = schoolName.length() > 1
                                    && contactName.length() > 1 ? true : false;
                        }
                        return enable;
                    }
                }
        ).compose(this.<Boolean>bindToLifecycle()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean enable) {
                // typeSelected is read at each emission, so text edits made before any row is
                // tapped never enable the button.
                mSure.setEnabled(enable && typeSelected);
            }
        });
    }

    /**
     * Plain non-empty test on all three fields, used by the row handlers.
     */
    private boolean allFieldsFilled() {
        boolean valid = StringUtils.isNotEmpty(mSchoolName.getText().toString())
                && StringUtils.isNotEmpty(mContactName.getText().toString())
                && StringUtils.isNotEmpty(mPhoneNumber.getText().toString());
        return valid;
    }

}
