/*
 * Lets the user change the account's custom id. The field is prefilled from AccountManager's
 * current custom id, and a TextWatcher enables the title bar's save text only while the text is
 * non-empty and differs from that original. Tapping save trims the input and runs local checks:
 * not a phone number, within length bounds, and letters and digits only. Only then does it send a
 * modify-user-info request for the CustomId profile item. A non-null response stores the new name
 * in AccountManager and closes the screen, while an error shows the server message and code as
 * toasts.
 */
package com.qualatec.cloudcampus.ui.me;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.RegexUtils;
import logging.core.Logger;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoRsp;
import com.qualatec.thrift.cloudcampus.ProfileItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帐号设置
 *
 */
public class SettingAccountNameActivity extends TitleBarActivity {

    /**
     * Custom id captured in onInitView; input exactly equal to it keeps save disabled, so an
     * unchanged name cannot be submitted.
     */
    private String originalAccountName;
    private static final String TAG = "SettingAccountNameActivity";
    /**
     * Length bounds are inclusive: 6 characters passes and 5 fails.
     */
    private static final int MIN_ACCOUNT_LENGTH = 6;
    private static final int MAX_ACCOUNT_LENGTH = 30;
    /**
     * Used instead of MAX_ACCOUNT_LENGTH when AccountManager reports a student, so a 31-character
     * name passes for a student and fails otherwise.
     */
    private static final int MAX_ACCOUNT_LENGTH_VIP = 32;
    @Bind(R.id.edit_account_name)
    EditText mAccountNameInputView;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.account);
        setRightText(R.string.save);
        // Save stays disabled until the watcher sees an edited, non-empty value.
        setRightClickable(false);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_setting_account_name;
    }

    @Override
    public void onInitView() {
        StatEvent.USERPROFILE_ACCOUNT_CHANGE.reportEvent();
        originalAccountName = AccountManager.getInstance().getCustomId();
        if (StringUtils.isNotEmpty(originalAccountName)) {
            mAccountNameInputView.setText(originalAccountName);
            // Puts the cursor after the prefilled text.
            mAccountNameInputView.setSelection(originalAccountName.length());
        }
        // Registered after the prefill, so the setText above does not reach the watcher.
        addAccountNameWatcher();
    }

    private void addAccountNameWatcher() {
        mAccountNameInputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isEmpty(charSequence)) {
                    setRightClickable(false);
                } else {
                    // Compares the raw, untrimmed text with a case-sensitive equals, while
                    // onRightClick trims before checking and sending.
                    setRightClickable(!charSequence.toString().equals(originalAccountName));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    public void setRightClickable(boolean clickable){
        clickableRightText(clickable);
    }
    /**
     * 保存用户名
     * @param view
     */
    @Override
    public void onRightClick(View view) {
        final String accountName = mAccountNameInputView.getText().toString().trim();
        if(checkAccountName(accountName)) {
            Logger.d("request net to save account name");
            // Only the account-name argument carries user input; the other profile fields go as
            // zero, empty strings or null, with the CustomId item selecting what the server
            // changes.
            NetworkManager.getInstance().modifyUserInfo(new NetworkManager.ResponseCallback<ModifyUserInfoRsp>() {
                @Override
                public void onSuccess(ModifyUserInfoRsp newUserInfoRsp) {
                    // A null response counts as failure, and the local account name is updated
                    // only on this path.
                    if (newUserInfoRsp != null) {
                        AccountManager.getInstance().setAccountName(accountName);
                        ToastUtil.showToast("修改成功");
                        finish();
                    }else {
                        ToastUtil.showErrorToast("修改失败");
                    }
                }

                @Override
                public void onError(String msg, int retCode) {
                    Logger.d("msg : +"+ msg+"\n"+" retCode : "+retCode);
                    ToastUtil.showErrorToast("msg : +"+ msg+"\n"+" retCode : "+retCode);;
                    // For code 1013, a second toast follows the generic one, using the server
                    // message or a fixed fallback when the message is empty.
                    if(1013 == retCode) {//帐号已存在
                        ToastUtil.showToast(StringUtils.isEmpty(msg)?"用户名已存在":msg);
                    }
                }
            }, ProfileItem.CustomId.getValue(), 0l, "", "", null, "", "", accountName, false, "");
        }

    }

    /**
     * Checks in order (phone number, length, character set), and the first failure shows its toast
     * and returns false. For example, "abc12" fails on length, "abc_123" fails on the pattern, and
     * "abc123" passes if not taken as a phone number.
     */
    private boolean checkAccountName(String accountName) {
        if (RegexUtils.isPhoneNumber(accountName)) {
            ToastUtil.showToast("帐号不能为手机号");
            return false;
        } else {
            int maxAccountLenght = MAX_ACCOUNT_LENGTH;
            if(AccountManager.getInstance().isStudent()){
                maxAccountLenght = MAX_ACCOUNT_LENGTH_VIP;
            }
            if (accountName.length() < MIN_ACCOUNT_LENGTH || accountName.length() > maxAccountLenght) {
                ToastUtil.showToast("帐号长度不合法");
                Logger.d("account length is : " + accountName.length());
                return false;
            } else {
                // Anchored with ^ and $, so find() succeeds only when the whole string is ASCII
                // letters and digits.
                Pattern accountPattern = Pattern.compile("^[A-Za-z0-9]+$");
                Matcher regexMatcher = accountPattern.matcher(accountName);
                if (regexMatcher.find()) {
                    return true;
                } else {
                    ToastUtil.showToast("帐号由字母数字组成");
                    return false;
                }
            }
        }

    }


}
