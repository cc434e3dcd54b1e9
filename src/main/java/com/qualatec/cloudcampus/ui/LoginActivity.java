/*
 * Drives the login screen. It loads saved login history and shows each saved account as an avatar
 * page in a ViewPager that is kept in step with the username field. It logs in either silently
 * with the newest saved token or with typed credentials plus an optional validation code.
 * onInitData fills accountList, currentAccount and avatarItems, and onInitView builds the pager
 * and text streams from them. Typed logins go through TWLoginManager and the LoginCallback and
 * LoginResultCallback pair, which reach back into this activity's fields, dismissProgressDialog
 * and onLoginSuccess. Token logins call AccountManager directly in doLogin.
 */
package com.qualatec.cloudcampus.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.NetworkUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.AccountObserver;
import com.qualatec.cloudcampus.account.bean.LoginInfoBean;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.report.DurationTimer;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetConfig;
import com.qualatec.cloudcampus.player.SystemNoticeManager;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.ui.me.BindingPhoneNumberActivity;
import com.qualatec.cloudcampus.ui.me.ForgetPasswordActivity;
import com.qualatec.cloudcampus.ui.me.JoinRegisterActivity;
import com.qualatec.cloudcampus.ui.me.RegisterActivty;
import com.qualatec.cloudcampus.ui.me.UploadAvatarActivity;
import com.qualatec.cloudcampus.util.RegexUtils;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.cloudcampus.util.ViewUtils;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.twlogin.TWLoginManager;
import com.qualatec.twlogin.listener.RefreshValidateCodeListener;

import logging.core.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cache key read and then set to false in onLoginSuccess; a missing entry counts as a first
     * open.
     */
    public static final String FIRST_OPEN_KEY = "isFirstOpen";

    /**
     * passwordValid needs a length from 6 up to 15 characters, because the upper bound is
     * exclusive. The saved-token placeholder is exactly MIN_PASSWORD_LENGTH characters long.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 16;

    protected static final String TAG = LoginActivity.class.getSimpleName();
    @Bind(R.id.tv_login_forget)
    TextView mTvForget;
    @Bind(R.id.btn_login)
    Button mBtnLogin;
    @Bind(R.id.edit_login_username)
    EditText mEtUsername;
    @Bind(R.id.edit_login_password)
    EditText mEtPassword;
    @Bind(R.id.login_validate_layout)
    View mValidateLayout;
    @Bind(R.id.edit_login_validate)
    EditText mEtValidateCode;
    @Bind(R.id.img_validateCode)
    ImageView mValidateCodeImgView;
    @Bind(R.id.rl_imgButton_clear)
    View mBtn_Clear;
    @Bind(R.id.login_avatar_view_pager)
    ViewPager mAvatarViewPager;

    @Bind(R.id.login_avatar_right_arrow)
    ImageView rightArrowView;
    @Bind(R.id.login_avatar_left_arrow)
    ImageView leftArrowView;

    private AvatarPagerAdapter avatarAdapter;
    private boolean usernameFilled = false;
    private boolean passwordValid = false;
    /**
     * Started when either login path sends a request and stopped on success by doLogin or
     * LoginResultCallback. It is package-visible so LoginResultCallback can reach it.
     */
    DurationTimer loginTracker = new DurationTimer();

    /**
     * Passed to AvatarPagerAdapter by reference, so additions and removals made here appear after
     * notifyDataSetChanged.
     */
    private List<AvatarItem> avatarItems = new ArrayList<>();
    /**
     * Placeholder page for a username that matches no saved account. selectAccount adds and
     * removes this exact instance, and AvatarItem does not override equals, so contains and remove
     * match it by identity.
     */
    private AvatarItem emptyItem = new AvatarItem("", "");

    private List<LoginInfoBean> accountList;
    private LoginInfoBean currentAccount;
    /**
     * Set only when the newest history entry carries a token; onInitView then starts a silent
     * login.
     */
    private boolean hasSavedToken = false;
    private String password;

    @Override
    public int getContentView() {
        return R.layout.activity_login;
    }


    @Override
    public boolean canSwipeBack() {
        return false;
    }


    @Override
    public void onInitData(Bundle savedInstanceState) {
        //check local account
        accountList = AccountManager.getInstance().getLoginHistory();
        // The first history entry becomes currentAccount, and only its token decides
        // hasSavedToken. Entries with a null or empty account name get no avatar page, so
        // avatarItems can be shorter than accountList.
        if (StringUtils.isNotEmpty(accountList)) {
            currentAccount = accountList.get(0);
            if (StringUtils.isNotEmpty(currentAccount.token)) {
                hasSavedToken = true;
            }

            for (LoginInfoBean item : accountList) {
                if (isValidAccount(item)) {
                    String accountName = item.accountName;
                    String avatarUrl = item.avatorUrl;
                    avatarItems.add(new AvatarItem(accountName, avatarUrl));
                }
            }
        }
    }


    @Override
    public void onInitView() {
        checkNetEnvironment();
        // Builds the pager from the avatarItems filled in onInitData.
        initAvatarPager();

        // The clear control is not bound by annotation; its taps reach onClick through this
        // listener.
        mBtn_Clear.setOnClickListener(this);

        ViewUtils.appendUnderlined(mTvForget, getString(R.string.login_forget_password));


        // Prefills the newest account's name and moves the cursor to its end.
        if (currentAccount != null) {
            mEtUsername.setText(currentAccount.accountName);
            mEtUsername.setSelection(mEtUsername.getText().length());

            if (hasSavedToken) {
                // Six asterisks stand in for the stored password so the field meets
                // MIN_PASSWORD_LENGTH. setSelection(MIN_PASSWORD_LENGTH) lands at the end of this
                // text and would throw if the placeholder were shorter.
                mEtPassword.setText("******");
                mEtPassword.setSelection(MIN_PASSWORD_LENGTH);
                // The credential actually sent is the saved token, not the placeholder text.
                loginInBackground();
            }
        } else {
            mEtUsername.setText("");
        }


        mValidateCodeImgView.setOnClickListener(this);

        //enable the login button when user name and password are filled in
        Observable<TextViewTextChangeEvent> usernameChangeObservable = RxTextView.textChangeEvents(mEtUsername).doOnNext(new Action1<TextViewTextChangeEvent>() {
            @Override
            public void call(TextViewTextChangeEvent event) {
                onUsernameChanged(event);
            }

            // usernameFilled is true for one or more characters. Any username edit empties a
            // non-empty password field, and that clearing fires a password event too, which sets
            // passwordValid to false.
            void onUsernameChanged(TextViewTextChangeEvent event) {
                usernameFilled = event.text().length() > 0;
                if (!TextUtils.isEmpty(mEtPassword.getText().toString())) {
                    mEtPassword.setText("");
                }
            }
        });
        Observable<TextViewTextChangeEvent> passwordChangeObservable = RxTextView.textChangeEvents(mEtPassword).doOnNext(new Action1<TextViewTextChangeEvent>() {
            @Override
            public void call(TextViewTextChangeEvent event) {
                onPasswordChanged(event);
            }

            void onPasswordChanged(TextViewTextChangeEvent event) {
                // Example: lengths 6 and 15 give true, while 5 and 16 give false.
                passwordValid = event.text().length() < MAX_PASSWORD_LENGTH && event.text().length() >= MIN_PASSWORD_LENGTH;
            }
        });

        // Both streams feed one subscriber, so the button and pager are recomputed after either
        // field changes. The doOnNext steps above run first, so the flags are current when
        // updateLoginButton reads them.
        usernameChangeObservable.mergeWith(passwordChangeObservable).compose(this
                .bindToLifecycle()).subscribe(new Action1<TextViewTextChangeEvent>() {
            @Override
            public void call(TextViewTextChangeEvent event) {
                onInputChanged(event);
            }

            private void onInputChanged(TextViewTextChangeEvent event) {
                updateLoginButton();
            }
        });

        // Observable.timer runs on RxJava's computation scheduler by default, and with no
        // observeOn here the notice fetch starts off the main thread, one second after the view is
        // set up.
        Observable.timer(1, TimeUnit.SECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                onDelayFinished(aLong);
            }

            void onDelayFinished(Long aLong) {
                SystemNoticeManager.getInstance().fetchSystemNotice(LoginActivity.this);
            }
        });
    }


    private void loginInBackground() {
        Logger.debug("gotoBackgroundLogin");
        // Waits 200 ms, then moves to the main thread, because doLogin updates views and shows a
        // progress dialog.
        Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe
                (new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        onDelayFinished(aLong);
                    }

                    void onDelayFinished(Long aLong) {
                        // Sends an empty password together with the saved token and refresh token,
                        // so AccountManager is asked for a token login.
                        doLogin(currentAccount.accountName, "", currentAccount.token, currentAccount.refreshToken);
                    }
                });
    }

    /**
     * Token path of login: it calls AccountManager directly and passes an empty last argument,
     * where the typed path passes the one-time token. The progress dialog is requested after the
     * call is issued, and both callbacks dismiss it.
     */
    private void doLogin(final String accountName, String password, String token, String refreshToken) {
        loginTracker.start();
        final long startTime = System.currentTimeMillis();
        AccountManager.getInstance().login(new AccountObserver() {
            @Override
            public void onSuccess(boolean isAdminAcount) {
                long now = System.currentTimeMillis();
                // Wall-clock time from request to success; it is shown in a toast with the current
                // user info and logged.
                long dulction = now - startTime;
                ToastUtil.show("登录成功,耗时：" + dulction + "ms," + AccountManager.getInstance().getCurrentUserInfo());
                Logger.debug("login success, cost " + dulction + "ms");

                dismissProgressDialog();
                onLoginSuccess(isAdminAcount);
                loginTracker.stopAndReport();
            }

            @Override
            public void onFailure(String errorString, int failCode) {
                // Clearing the password means a failed token login leaves the user to type one. An
                // empty error string is replaced by the account-permission message, which is shown
                // both in a dialog and in a toast with the code.
                mEtPassword.setText("");
                dismissProgressDialog();
                String msg = errorString.equals("") ? ResourceUtils.getString(R.string
                        .error_account_permission) :
                        errorString;
                DialogUtil.showMessageDialog(LoginActivity.this, null, msg);
                ToastUtil.show(msg + ": " + failCode);
            }
        }, accountName, password, token, refreshToken, "");
        showProgressDialog(R.string.progressbar_dialog_txt);
    }

    /**
     * Example: the username "ab", absent from history, plus a 6-character password enables the
     * button, shows the clear control and moves the pager to the placeholder page. A username
     * matching a saved account moves the pager to that account's avatar instead.
     */
    private void updateLoginButton() {
        mBtnLogin.setEnabled(usernameFilled && passwordValid);
        mBtn_Clear.setVisibility(usernameFilled ? View.VISIBLE : View.INVISIBLE);
        // findAccount searches accountList while selectAccount searches avatarItems; a match here
        // has a non-empty name, so it also has a page.
        LoginInfoBean item = findAccount(mEtUsername.getText().toString());
        if (item != null) {
            selectAccount(item.accountName);
        } else {
            selectAccount("");
        }
    }

    private void initAvatarPager() {
        leftArrowView.setOnClickListener(this);
        rightArrowView.setOnClickListener(this);

        // Neighbouring pages are zoomed and faded by ZoomPageTransformer as they scroll.
        mAvatarViewPager.setPageTransformer(true, new ZoomPageTransformer());
        avatarAdapter = new AvatarPagerAdapter(avatarItems);
        mAvatarViewPager.setAdapter(avatarAdapter);
        mAvatarViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a position beyond the list after items have been removed.
                if (position < avatarItems.size()) {
                    AvatarItem item = avatarItems.get(position);
                    // Choosing a saved account writes its name into the username field. That fires
                    // the username stream, which clears the password and makes updateLoginButton
                    // reselect this same page, and focus then moves to the password. The
                    // placeholder page only focuses the username.
                    if (StringUtils.isNotEmpty(item.accountName)) {
                        selectAccount(item.accountName);
                        mEtUsername.setText(item.accountName);
                        mEtPassword.requestFocus();
                    } else {
                        mEtUsername.requestFocus();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Keeps at most one placeholder, always at the end: it is removed first and re-added only when
     * accountName is empty. Example with two saved accounts: an empty name gives three items and
     * index 2, while a saved name gives two items and that account's index. An unknown non-empty
     * name gives -1, so the page stays put even though the placeholder was dropped.
     */
    private void selectAccount(String accountName) {
        // For empty item
        if (avatarItems.contains(emptyItem)) {
            avatarItems.remove(emptyItem);
        }

        int index;
        if (StringUtils.isNotEmpty(accountName)) {
            index = findAccountIndex(accountName);
        } else {
            avatarItems.add(emptyItem);
            index = avatarItems.size() - 1;
        }

        // avatarAdapter is null until initAvatarPager has run.
        if (avatarAdapter != null) {
            avatarAdapter.notifyDataSetChanged();
        }

        if (index >= 0) {
            mAvatarViewPager.setCurrentItem(index);
        }

        updateArrowVisibility();
    }

    /**
     * Returns the index of the first page whose name matches, or -1.
     */
    private int findAccountIndex(String accountName) {
        int i = -1;
        for (AvatarItem item : avatarItems) {
            if (item.accountName.equals(accountName)) {
                i = avatarItems.indexOf(item);
                break;
            }
        }
        return i;
    }

    /**
     * Hides the left arrow on the first page and the right arrow on the last one. With a single
     * item both arrows hide; with three items and index 1 both show.
     */
    private void updateArrowVisibility() {
        int index = mAvatarViewPager.getCurrentItem();
        boolean isStart = index == 0;
        boolean isEnd = index == avatarItems.size() - 1;
        if (isStart) {
            leftArrowView.setVisibility(View.INVISIBLE);
        } else {
            leftArrowView.setVisibility(View.VISIBLE);
        }
        if (isEnd) {
            rightArrowView.setVisibility(View.INVISIBLE);
        } else {
            rightArrowView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no equals override, so list lookups on these items compare references.
     */
    private class AvatarItem {
        String accountName;
        String avatarUrl;

        AvatarItem(String username, String avatarUrl) {
            this.accountName = username;
            this.avatarUrl = avatarUrl;
        }
    }

    /**
     * Holds the activity's avatarItems list itself, so the changes made in selectAccount are seen
     * once notifyDataSetChanged is called.
     */
    private class AvatarPagerAdapter extends PagerAdapter {

        List<AvatarItem> items;

        public AvatarPagerAdapter(List<AvatarItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.login_avatar_img, null);
            CircleUrlImageView imageView = (CircleUrlImageView) view.findViewById(R.id
                    .login_avatar_img_view);
            AvatarItem item = items.get(position);
            // A null item or an empty URL falls back to the bundled default avatar; the
            // placeholder page always does, because its URL is empty.
            String url = StringUtils.isEmpty(item) ? "" : item.avatarUrl;
            if (StringUtils.isNotEmpty(url)) {
                ImageLoaderUtils.displayAvatar(url, imageView);
            } else {
                imageView.setImageResource(R.drawable.login_avatar);
            }
            // The inflated page view itself is the key object, which is why isViewFromObject
            // compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view only when both types match; any other container or key is left
            // untouched.
            if (container instanceof ViewPager && object instanceof View) {
                ((ViewPager) container).removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are recreated whenever the data changes
            return -2;
        }
    }

    /**
     * Pages more than one width away from centre get zero alpha. Within [-1,1], scale shrinks from
     * 1 down to a floor of MIN_SCALE, and alpha falls linearly from 1 to ALPHA_FACTOR. Example:
     * position 0.1 gives scale 0.9 and alpha 0.5 + (0.05/0.15)*0.5 ≈ 0.67, while position 0.5 hits
     * the floor and gives scale 0.85 and alpha 0.5.
     */
    class ZoomPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.85f;
        private static final float ALPHA_FACTOR = 0.5f;

        @SuppressLint("NewApi")
        @Override
        public void transformPage(View view, float position) {
            int w = view.getWidth();
            int h = view.getHeight();

            if (position < -1) {
                view.setAlpha(0);
            } else if (position <= 1) {
                // position期间为 [-1,1]
                // 计算缩放大小
                float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
                float vertMargin = h * (1 - scale) / 2;
                float horzMargin = w * (1 - scale) / 2;
                // Example: a 300x400 page at scale 0.9 has horzMargin 15 and vertMargin 20.
                // Position 0.1 then gives translationX -15 + 10 = -5, and position -0.1 gives +5,
                // so both sides are pulled slightly toward the centre.
                if (position < 0) {
                    view.setTranslationX(horzMargin - vertMargin / 2);
                } else {
                    view.setTranslationX(-horzMargin + vertMargin / 2);
                }
                // 缩放
                view.setScaleX(scale);
                view.setScaleY(scale);

                // 淡化
                view.setAlpha(ALPHA_FACTOR + (scale - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - ALPHA_FACTOR));

            } else {
                view.setAlpha(0);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Fetches a new validation image. A null bitmap keeps the old image, and a failure
            // shows the returned message in a toast.
            case R.id.img_validateCode:
                TWLoginManager.refreshValidateCode(new RefreshValidateCodeListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            mValidateCodeImgView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        Toast.makeText(LoginActivity.this, s, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.login_avatar_left_arrow:
                // ViewPager clamps setCurrentItem to the valid range, so stepping past either end
                // leaves the page unchanged.
                mAvatarViewPager.setCurrentItem(mAvatarViewPager.getCurrentItem() - 1);
                break;
            case R.id.login_avatar_right_arrow:
                mAvatarViewPager.setCurrentItem(mAvatarViewPager.getCurrentItem() + 1);
                break;
            case R.id.rl_imgButton_clear:
                // Clearing the text fires the username stream, which also empties the password and
                // hides the clear control.
                clearUsername();
                break;
        }
    }

    /**
     * An account is valid when it is non-null and has a non-empty account name.
     */
    private boolean isValidAccount(LoginInfoBean item) {
        return item != null && StringUtils.isNotEmpty(item.accountName);
    }

    /**
     * Returns the first history entry whose name matches exactly. It returns null for an empty
     * name or when there is no history.
     */
    private LoginInfoBean findAccount(String accountName) {
        LoginInfoBean item = null;
        if (StringUtils.isNotEmpty(accountName) && StringUtils.isNotEmpty(accountList)) {
            for (LoginInfoBean e : accountList) {
                if (accountName.equals(e.accountName)) {
                    item = e;
                    break;
                }
            }
        }
        return item;
    }

    @OnClick(R.id.tv_login_forget)
    public void forgetPassword(View view) {
        StatEvent.FORGET_PASSWD.reportEvent();
        Intent intent = new Intent(this, ForgetPasswordActivity.class);
        startActivity(intent);
    }


    @OnClick(R.id.btn_login)
    public void login(View view) {

        // With no network the tap returns at once, and this method shows no message.
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }

        // Both the username and the password are trimmed; the password is also kept in the
        // password field.
        String username = mEtUsername.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.show(R.string.login_no_username);
            return;
        }
        //check user password
        password = mEtPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(R.string.login_no_password);
            return;
        }

        // A password that fails RegexUtils.isAlphanumeric is rejected and the field is cleared,
        // which also resets passwordValid through the text stream.
        if (!RegexUtils.isAlphanumeric(password)) {
            ToastUtil.show(R.string.format_dialog_txt);
            mEtPassword.setText("");
            return;
        }

        String verifyCode = "";
        // The validation code is sent only while its row is visible, and LoginCallback shows that
        // row for certain failure codes. Otherwise an empty string is sent.
        if (mValidateLayout.getVisibility() == View.VISIBLE) {
            verifyCode = mEtValidateCode.getText().toString();
        }
        loginWithValidateCode(username, password, verifyCode);
    }

    @OnClick(R.id.tv_login_register)
    public void register(View view) {
        Intent intent = new Intent(this, RegisterActivty.class);
        startActivity(intent);
    }

    @OnClick(R.id.tv_login_join)
    public void join(View view) {
        Intent intent = new Intent(this, JoinRegisterActivity.class);
        startActivity(intent);
    }

    /**
     * Typed path of login: TWLoginManager.login reports to LoginCallback, whose success hands
     * loginInfo.onceToken to AccountManager. startTime travels inside the callback, so
     * LoginResultCallback measures both steps.
     */
    private void loginWithValidateCode(final String username, String password, String verifyCode) {
        loginTracker.start();
        final long startTime = System.currentTimeMillis();
        TWLoginManager.login(new LoginCallback(this, startTime, username), username, password, verifyCode);
        showProgressDialog(R.string.progressbar_dialog_txt);
    }


    //登录成功界面跳转

    void onLoginSuccess(boolean isAdminAcount) {
        // Reads the first-open flag with a default of true and stores false straight away, so only
        // a login made while no false is stored sees true.
        boolean isFirstOpen = (Boolean) CacheHelper.get(LoginActivity.this,
                FIRST_OPEN_KEY,
                true);
        if (isFirstOpen) {
            CacheHelper.put(this,
                    FIRST_OPEN_KEY,
                    false);
        }

        // Routing: admins without a phone go to phone binding with UploadAvatarActivity passed
        // along, and other admins go to avatar upload. Non-admins on first open without a phone go
        // to phone binding and then MainActivity, and everyone else goes straight to MainActivity.
        // The login screen finishes in every case.
        if (isAdminAcount && !AccountManager.getInstance().hasMobilePhone()) {
            gotoBindPhone();
        } else if (isAdminAcount) {
            gotoUploadAvatar();
        } else {
            if (isFirstOpen && !AccountManager.getInstance().hasMobilePhone()) {
                Logger.info("local first open & jump to BindingPhoneNumberActivity");
                ActivityNavigator.openBindingPhone(this, false, true, MainActivity.class);
            } else {
                Logger.info("is not FirstLogin");
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }
        finish();
    }

    //登录成功，跳转到绑定手机号码界面
    private void gotoBindPhone() {
        Logger.info("isFirstLogin");

        Intent intent = new Intent(LoginActivity.this, BindingPhoneNumberActivity.class);
        intent.putExtra("hasBackBtn", true);
        intent.putExtra("hasRightBtn", true);
        intent.putExtra("toActivityClazz", UploadAvatarActivity.class);
        startActivity(intent);
    }


    //登录成功，跳转到上传头像界面
    private void gotoUploadAvatar() {
        Intent intent = new Intent(LoginActivity.this, UploadAvatarActivity.class);
        startActivity(intent);
    }

    /**
     * The existence check is logged in every build. The server picker appears only in debug builds
     * and only while no netEnvironment entry is cached; nothing in this method writes that entry.
     */
    public void checkNetEnvironment() {
        boolean isExists = CacheHelper.contains(LoginActivity.this, "netEnvironment");
        Logger.info("isExists:" + isExists);
        if (!DebugConfig.isDebug()) {
            return;
        }

        if (!isExists) {
            // Posting to the button's message queue defers the dialog until the current UI work
            // has finished.
            mBtnLogin.post(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.showItemsDialog(LoginActivity.this, R.array.net_env, new DialogUtil.DialogItemListener() {
                        @Override
                        public void onItemClick(CharSequence item, int position) {
                            // Positions in net_env and net_env_addr must line up; an empty address
                            // entry opens a dialog for typing a server URL.
                            String[] serverUrls = getResources().getStringArray(R.array.net_env_addr);
                            if (StringUtils.isEmpty(serverUrls[position])) {
                                showCustomServerDialog();
                            } else {
                                NetConfig.setServerUrl(serverUrls[position]);
                            }
                        }
                    });
                }
            });
        }
    }

    private void showCustomServerDialog() {
        final EditText input = new EditText(this);
        // Prefilled with the scheme, with the cursor at the end. The typed text is trimmed and
        // stored as it is, with no format check.
        input.setText("http://");
        input.setSelection(input.length());
        new AlertDialog.Builder(this)
                .setTitle("输入新环境地址:")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String serverUrl = input.getText().toString().trim();
                        NetConfig.setServerUrl(serverUrl);
                    }
                })
                .setNegativeButton("取消", null).show();
    }


    private void clearUsername() {
        mEtUsername.setText("");
    }
}
