/*
 * Collects a real name, which is stored as the user's nickname. RxTextView reports each text
 * change to a check that enables the confirm button only for 2 to 10 characters with no digit.
 * Confirm repeats both rules on the trimmed text before sending a Nickname modify-user-info
 * request. Success sets the nickname on the cached user info, refreshes the account and opens
 * MainActivity as a fresh task. Pressing back logs the account out before leaving.
 */
package com.qualatec.cloudcampus.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.qualatec.cloudcampus.R;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoRsp;
import com.qualatec.thrift.cloudcampus.ProfileItem;
import com.qualatec.thrift.common.Gender;

import rx.functions.Action1;

/**
 * 设置姓名
 *
 */
public class SettingRealNameActivity extends TitleBarActivity{

    @Bind(R.id.edit_setName_realName)
    EditText mRealName;

    @Bind(R.id.btn_setName_sure)
    Button mButton;

    @Override
    public void onInitTitle() {
        setTitleID(R.string.personal_info);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_setrealname;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // RxTextView.textChanges also emits the current text on subscribe, so the button state is
        // set right away, not just after the first edit.
        RxTextView.textChanges(mRealName).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                CharSequence text = (CharSequence) o;
                checkRealName(text);
            }
            private void checkRealName(CharSequence s) {
                // Length is checked before digits: "a" or an 11-character name disables the button
                // without a toast, while "张三" enables it.
                if (s.length() <= 1 || s.length() >= 11) {
                    mButton.setEnabled(false);
                } else {
                    String str = s.toString();
                    // Matches any string holding at least one digit, so each edit that still
                    // contains a digit repeats the toast.
                    String regEx = ".*\\d+.*";
                    boolean b = str.matches(regEx);//判断输入是否包含数字
                    if(b){
                        ToastUtil.showToast("联系人中不能包含数字");
                        mButton.setEnabled(false);
                    }
                    else{
                        mButton.setEnabled(true);//数字不在内
                    }
                }
            }
        });
    }

    @OnClick(R.id.btn_setName_sure)
    public void setRealName(View v){
        // The digit rule and the length rule are checked again here on the trimmed text.
        final String realName = mRealName.getText().toString().trim();
        String regEx = ".*\\d+.*";
        boolean b = realName.matches(regEx);
        //联系人中不能包含数字
        if(!b && realName.length() > 1 && realName.length() < 11){
            // Sends the Nickname profile item with the trimmed name as the last argument,
            // Gender.Unknown, and zero or empty values for the other fields.
            NetworkManager.getInstance().modifyUserInfo(new NetworkManager.ResponseCallback<ModifyUserInfoRsp>() {
                @Override
                public void onSuccess(ModifyUserInfoRsp rsp) {
                    AccountManager.getInstance().getCurrentUserInfo().setNickName(realName);
                    // The cached user info is updated before refreshing, and the main screen opens
                    // only after both calls.
                    AccountManager.getInstance().refreshAccountInfo();//刷新本地账户数据
                    /**跳转到MainActivity*/
                    goToMainActivity();
                    finish();
                }

                @Override
                public void onError(String msg, int retCode) {

                }
            }, ProfileItem.Nickname.getValue(), 0L, "", "", Gender.Unknown, "", "", "", false, realName);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving this screen by back logs out, so the account is not kept without a name being
        // set.
        AccountManager.getInstance().logout();
        super.onBackPressed();
    }

    public void goToMainActivity(){
        Intent intent = new Intent(SettingRealNameActivity.this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK replaces the whole back stack, leaving MainActivity as the only
        // screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
