/*
 * Sets or resets the password. onInitData reads the intent extras and login state, and onInitTitle
 * picks the title and right-hand action from that state, so it reflects the login state only if
 * onInitData has already run. A TextWatcher enables the confirm button only for accepted lengths.
 * Confirm checks the characters and calls TWLoginManager.changePwd with the stored original
 * password. After success, a logged-in user moves on to phone binding or avatar upload, while
 * anyone else is sent to the login screen. The "跳过" right action takes the same next step without
 * changing the password.
 */
package com.qualatec.cloudcampus.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.RegexUtils;
import logging.core.Logger;
import com.qualatec.twlogin.TWLoginManager;
import com.qualatec.twlogin.listener.CommonListener;

public class SettingPasswordAcivity extends TitleBarActivity{

    @Bind(R.id.edit_set_password)
    EditText mEditPassword;

    @Bind(R.id.tv_settingPw)
    TextView prompt;

    @Bind(R.id.btn_sure)
    Button mButton;

    private static final String TAG = SettingPasswordAcivity.class.getSimpleName();

    @Bind(R.id.ImgView_seePassword)
    ImageView mImgViewEye;

    private static final int MIN_PASSWORD_LENGTH = 6;
    /**
     * The watcher tests length < MAX_PASSWORD_LENGTH, so accepted lengths run 6 through 15: 16
     * characters disables the button.
     */
    private static final int MAX_PASSWORD_LENGTH = 16;

    /**
     * Starts true, so the first tap on the eye sets it false and applies the hidden password input
     * type.
     */
    private boolean passwordVisible = true;
    private boolean isFirstLogin = false;
    /**
     * True when AccountManager reports a login; it selects the setup title with a skip action,
     * while false selects the reset title with a back button.
     */
    private boolean isPasswordSet = false;
    /**
     * Recomputed after every edit and copied to the confirm button by updateSubmitButton.
     */
    private boolean passwordValid = false;

    /**跳转所带参数*/
    private Long actionId;
    private String validateCode;
    private String userId;
    /**
     * Sent to changePwd as the old password; null if the intent lacks the "password" extra.
     */
    private String originalPassword;

    @Override
    public void onInitTitle() {
        if(!isPasswordSet){
            setTitleID(R.string.login_reset_password);
            setRightText("");
            setBackBtn();
            // The prompt is only left visible in setup mode.
            prompt.setVisibility(View.INVISIBLE);
        }
        else{
            setTitleID(R.string.login_setting_password);
            setRightText("跳过");
            // Swipe-back is turned off in setup mode, where no back button is set.
            setSwipeBackEnable(false);
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        mEditPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, 5 characters gives false, 6 gives true and 15 gives true.
                passwordValid = s.length() < MAX_PASSWORD_LENGTH && s.length() >= MIN_PASSWORD_LENGTH;
                updateSubmitButton();
            }
        });
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        actionId = getIntent().getLongExtra("actionId", 0);
        validateCode = getIntent().getStringExtra("validate");
        userId = getIntent().getStringExtra("userId");
        isPasswordSet = AccountManager.getInstance().isLogin();
        originalPassword = getIntent().getStringExtra("password");
        isFirstLogin = getIntent().getBooleanExtra("isFirstLogin", false);
    }

    @Override
    public void onRightClick(View view) {
        // Skip leads to the same destination as a successful change, without calling changePwd.
        StatEvent.MODIFY_PASSWD_INGORE.reportEvent();
        goToNextStep();
    }

    //点击跳过or修改完成后
    private void goToNextStep(){
        // Phone binding is inserted only for a first login when no phone is bound; every other
        // case goes straight to avatar upload.
        if(isFirstLogin && !AccountManager.getInstance().hasMobilePhone()){//第一次登录&没有绑定手机号则跳到绑定手机号
            goToBindPhone();
        }
        else {
            goToUploadAvatar();
        }
    }

    /**此页面密码已设置完成,现状态为未绑定手机号,故跳到绑定手机号,再绑定手机号后去头像上传*/
    private void goToBindPhone(){
        Logger.d("isFirstLogin");
        Intent intent = new Intent(this, BindingPhoneNumberActivity.class);
        intent.putExtra("hasBackBtn",true);
        intent.putExtra("hasRightBtn",true);
        // Tells the binding screen which activity to open after binding, so avatar upload still
        // follows.
        intent.putExtra("toActivityClazz",UploadAvatarActivity.class);
        startActivity(intent);
    }

    private void goToUploadAvatar(){
        Intent intent = new Intent(this,UploadAvatarActivity.class);
        startActivity(intent);
    }

    private void exitAccountSetup(){
        // Used after a successful change when no user is logged in, as in a reset before login.
        ActivityNavigator.openLogin(this);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_settingpw;
    }

    @OnClick(R.id.ImgView_seePassword)
    public void showPassword(View view){
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mImgViewEye.setImageResource(R.drawable.login_eye_press);
        }
        else{
            mEditPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mImgViewEye.setImageResource(R.drawable.login_eye_nor);
        }
        // Moves the cursor back to the end after the input type changes.
        mEditPassword.setSelection(mEditPassword.getText().length());
    }

    @OnClick(R.id.btn_sure)
    public void surePassword(View v){
        StatEvent.MODIFY_PASSWD_OK.reportEvent();
        String inputPassword = mEditPassword.getText().toString();
        // Only the character set is checked here; length is enforced by the button being enabled
        // only for accepted lengths.
        if(!RegexUtils.isAlphanumeric(inputPassword)){
            ToastUtil.showErrorToast(R.string.format_dialog_txt);
        }
        else{
            // Arguments: the current account name, the original password from the intent as the
            // old password, the typed password as the new one, and an empty final string.
            TWLoginManager.changePwd(new CommonListener() {
                @Override
                public void onSuccess() {
                    // Login state is read again when the call returns to choose between continuing
                    // setup and returning to login.
                    if(AccountManager.getInstance().isLogin()) {
                        goToNextStep();
                    }
                    else {
                        exitAccountSetup();
                        ToastUtil.showToast("修改成功");
                    }
                }

                @Override
                public void onFailure(int i, String s) {
                    // The failure code and message are not shown; a fixed toast is used.
                    ToastUtil.showToast("修改失败");
                }
            },AccountManager.getInstance().getAccountName(),originalPassword,inputPassword,"");

        }
    }

    private void updateSubmitButton() {
        mButton.setEnabled(passwordValid);
    }
}
