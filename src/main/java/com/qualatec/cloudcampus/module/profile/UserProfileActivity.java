/*
 * Shows a person's profile card for a user ID passed as a string extra under USER_ID_EXTRA.
 * onInitData parses the ID and, for a nonzero ID, fetches the profile from NetworkManager behind a
 * progress dialog. On success, bindProfile stores the Person in the person field and fills the
 * avatar, name, note, phone, photo strip and role-dependent buttons; on error, an error text takes
 * the place of the info panel. The avatar and feed click handlers do nothing until a load has
 * succeeded, while the chat handler relies only on userId.
 */
package com.qualatec.cloudcampus.module.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.module.chat.ui.PrivateChatActivity;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.address.service.ContactsManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoPreviewPagerActivity;
import com.qualatec.cloudcampus.util.PhoneDialer;
import com.qualatec.cloudcampus.util.RolePermissions;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.thrift.cloudcampus.GetUserProfileInfoRsp;
import com.qualatec.thrift.cloudcampus.Person;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.Gender;

import java.util.List;

public class UserProfileActivity extends TitleBarActivity {
    private static final String TAG = "user_profile";
    private long userId;

    @Override
    public void onInitTitle() {
        setTitleID(R.string.personal_card);
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_personal_card;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // The ID arrives as a String extra; a missing or non-numeric value makes parseLong throw
        // here.
        userId = Long.parseLong(getIntent().getStringExtra(USER_ID_EXTRA));
        // An ID of 0 skips the network fetch entirely: no progress dialog is shown and only the
        // feed preview section is hidden.
        if(userId == 0){
            mFeedPreviewLayout.setVisibility(View.GONE);
        } else {
            showProgressDialog("加载中...");
            NetworkManager.getInstance().fetchUserProfileInfo(new NetworkManager.ResponseCallback<GetUserProfileInfoRsp>() {
                @Override
                public void onSuccess(GetUserProfileInfoRsp rsp) {
                    dismissProgressDialog();

                    // The bean pairs the response with the requested ID; it is not saved to the
                    // database here, and bindProfile reads only its rsp.
                    UserProfileBean bean = UserProfileBean.create(userId, rsp);
                    bindProfile(bean);

                    person_info.setVisibility(View.VISIBLE);
                    tvErrorInfo.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onError(String error, int code) {
                    // Falls back to the load_error string when the server gives no message.
                    if(StringUtils.isEmpty(error)){
                        error = getString(R.string.load_error);
                    }

                    tvErrorInfo.setText(error);
                    // INVISIBLE rather than GONE keeps the info panel's space in the layout while
                    // the error text is shown.
                    person_info.setVisibility(View.INVISIBLE);
                    tvErrorInfo.setVisibility(View.VISIBLE);
                    dismissProgressDialog();
                }
            }, userId);
        }
    }

    @Override
    public void onInitView() {

    }

    private void bindProfile(UserProfileBean bean) {
        // person must be assigned before updateContactButtons runs, because that method reads
        // person.tel directly instead of taking it as a parameter.
        person = bean.rsp.getPerson();

        mUserAvatar.setUrl(person.getAvatarUrl());
        mUserName.setText(person.getName());
        // Both button checks take the logged-in account's role and the viewed person's role, and
        // leave the visibility decision to RolePermissions.
        updateContactButtons(AccountManager.getInstance().getCurrentUserInfo().role, person.getRole());
        updateChatButton(AccountManager.getInstance().getCurrentUserInfo().role, person.getRole());
        updateGrowRecordLabel(person.getRole());

        mUserCampus.setText(person.getNote());
        mUserPhone.setText(person.getTel());

        List<String> photoUrls = bean.rsp.getPhotoUrls();

        // A null list hides the whole feed preview section; an empty but non-null list leaves the
        // section visible while CardImageView hides its own strip.
        if (photoUrls != null) {
            mCardImageView.setImageUrls(photoUrls);
        } else {
            mFeedPreviewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The contact row and the call button are shown together only when the target role is known,
     * RolePermissions allows it and the person has a non-empty phone number; every other case
     * hides both.
     */
    private void updateContactButtons(UserRole myRole, UserRole targetRole) {
        if (targetRole == null) {
            mLayoutContactInfo.setVisibility(View.GONE);
            mBtnCall.setVisibility(View.GONE);
            return;
        }
        if (RolePermissions.canViewContact(myRole, targetRole)) {
            if (StringUtils.isNotEmpty(person.tel)) {
                mLayoutContactInfo.setVisibility(View.VISIBLE);
                mBtnCall.setVisibility(View.VISIBLE);
            } else {
                mLayoutContactInfo.setVisibility(View.GONE);
                mBtnCall.setVisibility(View.GONE);
            }
        } else {
            mLayoutContactInfo.setVisibility(View.GONE);
            mBtnCall.setVisibility(View.GONE);
        }
    }

    /**
     * The chat button needs a known target role and RolePermissions.canChat approval; otherwise it
     * is hidden.
     */
    private void updateChatButton(UserRole myRole, UserRole targetRole) {
        if (targetRole == null) {
            mBtnChat.setVisibility(View.GONE);
            return;
        }
        if (RolePermissions.canChat(myRole, targetRole)) {
            mBtnChat.setVisibility(View.VISIBLE);
        } else {
            mBtnChat.setVisibility(View.GONE);
        }
    }

    /**
     * Teacher, SchoolManager and Staff get the leader label, and Student and Parent get the plain
     * label; a null role or any other enum value leaves the layout's text unchanged.
     */
    private void updateGrowRecordLabel(UserRole role) {
        if (role != null) {
            switch (role) {
                case Teacher:
                case SchoolManager:
                case Staff:
                    mGrowRecordView.setText(R.string.growup_record_leader);
                    break;
                case Student:
                case Parent:
                    mGrowRecordView.setText(R.string.growup_record);
                    break;
            }
        }
    }

    /**
     * A null gender hides the entire name view. Male and Female place an icon to the right of the
     * name, and any other value clears all compound drawables.
     */
    private void updateGenderIcon(Gender gender) {
        if (gender == null) {
            mUserName.setVisibility(View.GONE);
            return;
        }
        switch (gender) {
            case Male:
                mUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.personal_male), null);
                break;
            case Female:
                mUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.personal_female), null);
                break;
            default:
                mUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }
    }

    @Bind(R.id.personal_card_avatar)
    CircleUrlImageView mUserAvatar;

    /**
     * Opens the preview pager with a one-item list holding the avatar URL under the "page_images"
     * key; before a profile is loaded the click does nothing.
     */
    @OnClick(R.id.avatar)
    public void magnifyAvatar(View v) {
        if (person != null) {
            Intent intent = new Intent(this, PhotoPreviewPagerActivity.class);
            intent.putExtra("page_images", Lists.newArrayList(person.getAvatarUrl()));
            startActivity(intent);
        }
    }

    @Bind(R.id.personal_card_name)
    TextView mUserName;

    @Bind(R.id.personal_card_campus)
    TextView mUserCampus;

    @OnClick(R.id.layout_feed_preview)
    public void enterFeed(View v) {
        if (person != null) {
            StatEvent.DETAIL_PAGE_ALBUM.reportEvent();

            // Opens the grow record page for the loaded person, passing the ID, avatar, name and
            // an empty final argument.
            ActivityNavigator.openGrowRecord(this, person.getUserId(), person.getAvatarUrl(), person.getName(), "");
        }
    }

    @Bind(R.id.layout_contact_info)
    RelativeLayout mLayoutContactInfo;

    @Bind(R.id.personal_card_phone)
    TextView mUserPhone;

    @Bind(R.id.personal_card_btn_call)
    Button mBtnCall;

    /**
     * Any exception, including one from a null person or phone before a load, ends in the toast.
     * The person is looked up in AddressBookCache and added to contacts before dialing, so a
     * failure there also prevents the dial.
     */
    @OnClick(R.id.personal_card_btn_call)
    public void call(View v) {
        try {
            StatEvent.DETAIL_PAGE_CALL_PHONE.reportEvent();

            String mPhone = person.getTel();
            mPhone = mPhone.trim();
            ContactsManager.getInstance().addContact(AddressBookCache.getInstance().getPersonByUserId(person.getUserId()));
            PhoneDialer.dial(this, mPhone);
        } catch (Exception e) {
            ToastUtil.show("无法拨打电话！");
        }
    }

    @Bind(R.id.personal_card_btn_chat)
    Button mBtnChat;

    @OnClick(R.id.personal_card_btn_chat)
    public void sendMessage(View v) {
        // Uses the ID from the intent rather than person, so chat works even when the profile load
        // failed, as long as the ID is nonzero; the conversation ID is that number as a decimal
        // string.
        if (userId != 0) {
            StatEvent.DETAIL_PAGE_SEND_MESSAGE.reportEvent();

            Intent intent = new Intent(this, PrivateChatActivity.class);
            intent.putExtra("conversationId", userId+"");
            startActivity(intent);
        }
    }

    @Bind(R.id.personal_card_ivs)
    CardImageView mCardImageView;

    @Bind(R.id.personal_card_grow_up_tv)
    TextView mGrowRecordView;

    @Bind(R.id.tv_error_info)
    TextView tvErrorInfo;

    @Bind(R.id.layout_feed_preview)
    RelativeLayout mFeedPreviewLayout;

    @Bind(R.id.ll_person_info)
    LinearLayout person_info;

    /**
     * Set only by bindProfile; it stays null until a profile load succeeds.
     */
    private Person person; // 基本信息
    /**
     * Read in onInitData; its value must be the user ID written as a decimal string.
     */
    public static final String USER_ID_EXTRA = "personal_user_id";// 获取传递的人员userId的intent参数名
}
