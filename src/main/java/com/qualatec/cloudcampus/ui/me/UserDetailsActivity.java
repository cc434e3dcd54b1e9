/*
 * Shows the signed-in user's profile and sends each row's click to an editor. Class names come
 * from ClassInfoManager when the view is set up, and gender and birthday come from one server
 * fetch. Avatar, nickname, account id and phone are read from AccountManager on every resume, so
 * changes made on the pages this screen opens appear on return. Gender and birthday are edited
 * here and sent with ModifyUserInfoRequest. Their row changes only after the server reports
 * success.
 */
package com.qualatec.cloudcampus.ui.me;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.business.ModifyUserInfoRequest;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.thrift.cloudcampus.GetUserProfileInfoRsp;
import com.qualatec.thrift.cloudcampus.ModifyUserInfoRsp;
import com.qualatec.thrift.common.Gender;

import java.util.List;
import java.util.Locale;

/**
 * 个人资料：头像、性别、生日、班级、帐号、手机号
 */
public class UserDetailsActivity extends TitleBarActivity {

    @Bind(R.id.user_details_avatar)
    ImageView mAvatarView;
    @Bind(R.id.user_details_name)
    TextView mNameView;
    @Bind(R.id.user_details_gender)
    TextView mGenderView;
    @Bind(R.id.user_details_birthday)
    TextView mBirthdayView;
    @Bind(R.id.user_details_classes)
    TextView mClassesView;
    @Bind(R.id.user_details_account)
    TextView mAccountView;
    @Bind(R.id.user_details_phone)
    TextView mPhoneView;

    /**
     * Read once in onInitView; openClasses passes the same list on as an array.
     */
    private List<String> classNames;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("个人资料");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_user_details;
    }

    @Override
    public void onInitView() {
        classNames = ClassInfoManager.getInstance().getClassNames();
        // Names are joined with "、", so two classes A and B show as "A、B".
        mClassesView.setText(TextUtils.join("、", classNames));
        // 性别和生日只在服务端，打开页面时读取
        NetworkManager.getInstance().fetchUserProfileInfo(new NetworkManager.ResponseCallback<GetUserProfileInfoRsp>() {
            @Override
            public void onSuccess(GetUserProfileInfoRsp rsp) {
                // A response without a person leaves both the gender and birthday rows unset.
                if (rsp.getPerson() != null) {
                    showGender(rsp.getPerson().getGender());
                    mBirthdayView.setText(rsp.getPerson().getBirthday());
                }
            }

            // Errors are ignored; the gender and birthday rows keep whatever the layout shows.
            @Override
            public void onError(String msg, int code) {
            }
        }, AccountManager.getInstance().getUserId());
    }

    /** 从帐号、手机号等页面返回时刷新 */
    @Override
    protected void onResume() {
        super.onResume();
        AccountManager account = AccountManager.getInstance();
        ImageLoaderUtils.displayAvatar(account.getAvatarUrl(), mAvatarView);
        mNameView.setText(account.getNickName());
        mAccountView.setText(account.getCustomId());
        // The number is read only when one is bound; otherwise the row shows "未绑定".
        mPhoneView.setText(account.hasMobilePhone() ? account.getCurrentUserInfo().getMobilePhone() : "未绑定");
    }

    private void showGender(Gender gender) {
        // Null or any other gender value clears the text.
        mGenderView.setText(gender == Gender.Male ? "男" : gender == Gender.Female ? "女" : "");
    }

    @OnClick(R.id.user_details_avatar)
    public void changeAvatar(View v) {
        startActivity(new Intent(this, UploadAvatarActivity.class));
    }

    @OnClick(R.id.user_details_gender)
    public void changeGender(View v) {
        DialogUtil.showOptionDialog(this, null, new String[]{"男", "女"}, new DialogUtil.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(int position) {
                // Position 0 maps to Male and any other position to Female. The birthday is sent
                // as "", which modifyUserInfo's success branch never uses for a gender change.
                modifyUserInfo(position == 0 ? Gender.Male : Gender.Female, "");
            }
        });
    }

    @OnClick(R.id.user_details_birthday)
    public void changeBirthday(View v) {
        // The picker always opens at 1 January 1990, not at the saved birthday; months are
        // zero-based, so 0 is January.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // month + 1 turns the picker's zero-based month into a calendar month; for
                // example, 1990, 0, 1 becomes "1990-01-01".
                modifyUserInfo(null, String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, 1990, 0, 1).show();
    }

    @OnClick(R.id.user_details_classes)
    public void openClasses(View v) {
        // Opens the list only when there is at least one class name.
        if (StringUtils.isNotEmpty(classNames)) {
            ActivityNavigator.openUserClassList(this, classNames.toArray(new String[classNames.size()]));
        }
    }

    @OnClick(R.id.user_details_account)
    public void changeAccountName(View v) {
        startActivity(new Intent(this, SettingAccountNameActivity.class));
    }

    @OnClick(R.id.user_details_phone)
    public void changePhone(View v) {
        // Users with a bound phone go to the change screen, and others go to binding.
        if (AccountManager.getInstance().hasMobilePhone()) {
            startActivity(new Intent(this, ChangePhoneNumberActivity.class));
        } else {
            ActivityNavigator.openBindingPhone(this, true, false, null);
        }
    }

    /**
     * 性别和生日没有对应的修改项，掩码为0，服务端按非空值修改
     */
    private void modifyUserInfo(final Gender gender, final String birthday) {
        showProgressDialog("请稍等");
        // Exactly one of gender and birthday carries a value: a gender change passes a null
        // birthday field as "", and a birthday change passes a null gender.
        NetworkManager.sendRequest(new ModifyUserInfoRequest(new NetworkManager.ResponseCallback<ModifyUserInfoRsp>() {
            @Override
            public void onSuccess(ModifyUserInfoRsp rsp) {
                dismissProgressDialog();
                // A non-null gender marks a gender edit; otherwise this was a birthday edit. The
                // row shows the value that was sent, not one read from the response.
                if (gender != null) {
                    showGender(gender);
                } else {
                    mBirthdayView.setText(birthday);
                }
            }

            @Override
            public void onError(String msg, int code) {
                // On failure only the progress dialog closes, and the row keeps its old value.
                dismissProgressDialog();
            }
        }, 0L, 0L, "", "", gender, "", birthday, "", false, ""));
    }
}
