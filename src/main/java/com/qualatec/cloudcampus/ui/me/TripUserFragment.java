/*
 * Builds the "me" page fragment, which shows the logged-in user's avatar and nickname and the size
 * of the image disk cache, and sends taps on its rows to user details, password change, cache
 * clearing, feedback, sharing and the about page. initData measures the disk cache folder into
 * cacheBytes, and setupListeners formats that field into the cache label. Each tap reports a
 * statistics event before it acts. The fragment takes part in the event bus so that an
 * AvatarChangedEvent posted elsewhere, such as by the avatar upload screen, refreshes the avatar.
 * It also posts a CacheChangedEvent whenever it refreshes the feedback badge.
 */
package com.qualatec.cloudcampus.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.AvatarChangedEvent;
import com.qualatec.cloudcampus.event.CacheChangedEvent;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.feed.bean.AmusementBean;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.player.ShareHelper;
import com.qualatec.cloudcampus.player.ShareManager;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.base.TitleFragment;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.view.badge.BadgeView;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.thrift.cloudcampus.UserInfo;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TripUserFragment extends TitleFragment {

    /**
     * Byte size of the image disk cache folder, filled by computeCacheSize; stays 0 if the folder
     * is missing, its path is blank or measuring throws.
     */
    private long cacheBytes = 0;

    @Bind(R.id.imgView_trip_avatar)
    CircleUrlImageView mAvatar;
    @Bind(R.id.tv_trip_userName)
    TextView mUserName;

    @Bind(R.id.tv_trip_cacheSize)
    TextView mCacheSize;    //缓存大小

    @Bind(R.id.tv_trip_feedback)
    TextView feedbackView; //意见反馈

    @Override
    public void initViews() {
        setTitleText("");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only fills cacheBytes; the cache label is set from this field in setupListeners, not
        // here.
        computeCacheSize();

        AccountManager am = AccountManager.getInstance();
        // Only a logged-in account has user info to show; otherwise the avatar and name views keep
        // their layout defaults and a toast is shown instead.
        if(am.isLogin()){
            UserInfo currentUserInfo = am.getCurrentUserInfo();
            mAvatar.setUrl(currentUserInfo.avatarURL);
            mUserName.setText(currentUserInfo.nickName);
        }else{
            ToastUtil.showToastRes(R.string.no_userinfo);
        }
    }

    @Override
    public void setupListeners() {

        // 缓存
        mCacheSize.setText(formatSize(cacheBytes));
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        // Inflated with a null parent, so the layout root's layout parameters are not resolved
        // against a container.
        return inflater.inflate(R.layout.fragment_trip_user, null);
    }

    // 个人信息
    @OnClick(R.id.rl_trip_userinfo)
    public void toUserDetails(View view) {
        StatEvent.MINE_PAGE_ITEM_INFO.reportEvent();
        startActivity(new Intent(getActivity(), UserDetailsActivity.class));
    }

    // 修改密码
    @OnClick(R.id.rl_trip_changePsw)
    public void changePsw(View view) {
        StatEvent.COMMON_SETTING_CHANGE_PASSWD.reportEvent();
        // Changing the password needs a bound phone number; without one the phone binding flow is
        // opened and given ChangePswActivity as the screen to continue to.
        if (AccountManager.getInstance().hasMobilePhone()) {
            startActivity(new Intent(getActivity(), ChangePswActivity.class));
        } else {
            //若没有手机号码先绑定再修改密码
            ActivityNavigator.openBindingPhone(getActivity(), false, true, ChangePswActivity.class);
        }
    }

    // 缓存
    @OnClick(R.id.rl_trip_cache)
    public void clearCache(View view) {
        StatEvent.COMMON_SETTING_CLEAR_CACHE.reportEvent();
        confirmClearCache();
    }

    // 意见反馈
    @OnClick(R.id.rl_trip_feedback)
    public void feedback(View view) {
        StatEvent.MINE_PAGE_ITEM_FEEDBACK.reportEvent();
        // The flag is cleared before updateFeedbackBadge runs, so the badge and the event it posts
        // are computed after the change.
        ShareManager.getInstance().clearFeedbackFlag(getActivity());
        updateFeedbackBadge();
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    // 邀请
    @OnClick(R.id.rl_trip_share)
    public void share(View view) {
        StatEvent.MINE_PAGE_INVITE.reportEvent();
        // The image URL is read with no fallback, while title, text and target URL are each given
        // an app string resource as their default.
        String url = ShareManager.getInstance().getUmengConfig(getActivity(), "share_image_url");
        String title = ShareManager.getInstance().getConfigOrDefault(getActivity(), "share_title", getString(R.string.app_default_share_title));
        String desc = ShareManager.getInstance().getConfigOrDefault(getActivity(), "share_content", getString(R.string.app_default_share_content));
        String targetUrl = ShareManager.getInstance().getConfigOrDefault(getActivity(), "share_target_url", getString(R.string.app_default_share_targeturl));

        ShareHelper.builder()
                .setImagePath(url)
                .setTitle(title)
                .setContent(desc)
                .setUrl(targetUrl)
                .build()
                .show(getActivity(), new ShareHelper.OnShareItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    }
                });
    }

    // 关于我们
    @OnClick(R.id.rl_trip_about)
    public void about(View view) {
        StatEvent.MINE_PAGE_ITEM_ABOUT_US.reportEvent();
        String url = ShareManager.getInstance().getConfigOrDefault(getActivity(), "url_about", getString(R.string.about_url));
        WebActivity.start(getActivity(), url, getResources().getString(R.string.aboutcloundcumpus));
    }

    @Override
    public boolean hasEventBus() {
        // Tells the base class that this fragment takes part in the event bus; onEventMainThread
        // below only receives events while the fragment is registered.
        return true;
    }

    /**
     * 处理头像改变事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AvatarChangedEvent event) {

        // A null URL is ignored so the current avatar is kept; the handler runs on the main
        // thread, which the view update needs.
        if (event.avatarUrl != null) {
            mAvatar.setUrl(event.avatarUrl);
        }
    }

    /**
     * Shows an option dialog whose selected index chooses the action; index 0 shows a
     * self-dismissing success icon, then clears the image disk cache and the stored amusement
     * records.
     */
    public void confirmClearCache() {

        DialogUtil.showOptionDialog(getActivity(), null, new String[]{},
                new DialogUtil.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(int position) {
                        switch (position) {
                            case 0: // 清除本地缓存
                                ((MainActivity) getActivity()).showIconDialogAutoDismiss(R.string.progressbar_cleared_catch, R.drawable.g_hollow_out_success);
                                ImageLoaderUtils.clearDiskCache();
                                clearAmusementCache();
                                break;
                        }
                    }
                });
    }

    /**
     * 清除趣配音缓存
     */
    private void clearAmusementCache() {
        // Removes every stored AmusementBean and AmusementFeedBean record through DataManager.
        DataManager.getInstance().deleteAll(AmusementBean.class);
        DataManager.getInstance().deleteAll(AmusementFeedBean.class);
    }

    /**
     * 格式化大小文本
     */
    private String formatSize(long size) {
        // Concatenating with an empty string turns a null result into the text "null" instead of
        // throwing, and trim then drops surrounding spaces.
        return ("" + FileUtils.formatFileSize(size)).trim();
    }

    /**
     * 计算缓存的大小
     */
    private void computeCacheSize() {

        // Any exception while locating or measuring the folder is printed and swallowed, leaving
        // cacheBytes at its previous value.
        try {
            File appCacheDir = ImageLoaderUtils.getDiskCacheDir();
            if (appCacheDir != null) {
                // The path is trimmed and checked for emptiness before a File is built from it, so
                // a blank path skips measuring.
                String storePath = appCacheDir.getAbsolutePath().trim();
                if (!TextUtils.isEmpty(storePath)) {
                    File file = new File(storePath);
                    cacheBytes = FileUtils.getFolderSize(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果有新的意见反馈则显示new标签
     */
    private void updateFeedbackBadge() {
        // Shows the "new" badge when there is unread feedback and hides it otherwise, then posts
        // the same state for other subscribers.
        boolean hasNewFeedback = ShareManager.getInstance().hasNewFeedback(MainApplication.getInstance());
        if (hasNewFeedback) {
            setRightPadding(feedbackView).show();
        } else {
            setRightPadding(feedbackView).hide();
        }
        postRefreshEvent(hasNewFeedback);
    }

    /**
     * 设置badge
     */
    private BadgeView setRightPadding(View view) {
        // The badge is kept in the view's tag, so repeated calls reuse one BadgeView instead of
        // attaching another; this view's tag must not hold anything else.
        BadgeView badge = (BadgeView) view.getTag();
        if (badge == null) {
            badge = new BadgeView(getActivity(), view);
            badge.setBadgePosition(4);
            // Horizontal margin of 30 dp converted to pixels, with no vertical margin.
            badge.setBadgeMargin(DensityUtil.dp2px(30.0F), 0);
            badge.setText("new");
            badge.setTextSize(10);
            view.setTag(badge);
        }
        return badge;
    }

    /**
     * 发送“意见反馈”更新事件
     */
    public void postRefreshEvent(boolean hasNewFeedback) {
        // Carries hasNewFeedback so that subscribers can show or hide their own feedback
        // indicator.
        EventBus.getDefault().post(new CacheChangedEvent(2, hasNewFeedback));
    }
}
