/*
 * Shows the signed-in user's own page: the avatar, name, school and role tag, a container of
 * plugin cards, and entries for sharing, feedback, common settings, growth record, the point card,
 * class amusement and the address book. The binder fills the annotated fields and routes clicks to
 * the public handler methods. initViews, initData and setupListeners set up the title bar, the
 * user header and the per-role layout. setupListeners then calls loadUserProfile, which merges a
 * cached plugin list with a network one and rebuilds the card container only when the list
 * changes. Each rebuild refreshes the setting badges and posts a CacheChangedEvent. Two EventBus
 * events either reload the plugins or swap the avatar.
 */
package com.qualatec.cloudcampus.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.bean.UserProfile;
import com.qualatec.cloudcampus.event.AvatarChangedEvent;
import com.qualatec.cloudcampus.event.CacheChangedEvent;
import com.qualatec.cloudcampus.event.ProfileTabEvent;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.activities.ClassAmusementListActivity;
import com.qualatec.cloudcampus.module.garden.GardenerRankListActivity;
import com.qualatec.cloudcampus.module.garden.PointCardActivity;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.ShareHelper;
import com.qualatec.cloudcampus.player.ShareManager;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.address.AddressHomeActivity;
import com.qualatec.cloudcampus.ui.base.TitleFragment;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.view.badge.BadgeHelper;
import com.qualatec.cloudcampus.view.badge.BadgeView;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.plugin.GetUserProfilePluginListRsp;
import com.qualatec.thrift.plugin.Plugin;
import com.qualatec.thrift.plugin.PluginCountType;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class UserMainFragment extends TitleFragment {
    private static final String TAG = "UserMainFragment";

    @Bind(R.id.tv_user_name)
    TextView userName;
    @Bind(R.id.tv_school_name)
    TextView userSchoolName;
    @Bind(R.id.user_info_role_des)
    TextView mUserInfoRoleDes;
    @Bind(R.id.grow_record_entrance_item)
    TextView mGrowRecordEntranceView;
    @Bind(R.id.imgView_user_avatar)
    CircleUrlImageView mAvatar;
    @Bind(R.id.rl_mine_point)
    View mPointCard;
    @Bind(R.id.user_profile_container)
    ViewGroup mUserProfileContainer;

    @Bind(R.id.textview_commonset)
    TextView commonsetView;
    @Bind(R.id.item_share)
    View sharedView;
    @Bind(R.id.item_feedback)
    View feedbackView;
    @Bind(R.id.item_commonset)
    View commonsetLayout;
    @Bind(R.id.textview_feedback)
    TextView tvFeedback;
    @Bind(R.id.tv_information)
    TextView mTextInformation;
    @Bind(R.id.tv_banding_phone)
    TextView mTextBinding;

    /**
     * The plugin list currently shown, compared with each new result to skip redundant rebuilds.
     * It starts empty, so an empty first result counts as equal and triggers no rebuild and no
     * badge refresh.
     */
    List<Plugin> plugins = Lists.newArrayList();

    @Override
    public View createContentView(LayoutInflater inflater) {
        // Inflated without a parent, so the inflater does not apply the root element's layout
        // parameters.
        return inflater.inflate(R.layout.fragment_user, null);
    }

    @Override
    public void initViews() {
        // Set unconditionally here. refreshRoleTitle in setupListeners later clears it when the
        // account has at most one profile.
        setRightText("角色切换");
        setTitleRes(R.string.module_me);
    }

    @Override
    public void onRightClick(View v) {
        switchRole();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        AccountManager instance = AccountManager.getInstance();
        // When not logged in, the header keeps its layout values and only a toast appears. When
        // logged in, getCurrentUserInfo is dereferenced without a null check.
        if (instance.isLogin()) {
            UserInfo info = instance.getCurrentUserInfo();
            mAvatar.setUrl(info.avatarURL);
            userName.setText(info.nickName);
            userSchoolName.setText(info.getSchoolName());
        } else {
            ToastUtil.showToast(R.string.no_userinfo);
        }
    }

    @Override
    public void setupListeners() {
        refreshRoleDesc();
        refreshRoleTitle();
        // Exactly one of the two texts is visible: the phone-binding prompt when there is no
        // mobile number, the information text when there is one.
        if (AccountManager.getInstance().hasMobilePhone()) {
            mTextBinding.setVisibility(View.GONE);
            mTextInformation.setVisibility(View.VISIBLE);
        } else {
            mTextBinding.setVisibility(View.VISIBLE);
            mTextInformation.setVisibility(View.GONE);
        }
        // The first matching role wins. A student gets showTeacherLayout, a parent
        // showPointHiddenLayout, a teacher showLeaderLayout and a manager showDefaultLayout. A
        // visitor, or a role matching none of these, keeps the layout's defaults.
        if (AccountManager.getInstance().isStudent()) {
            showTeacherLayout();
        } else if (AccountManager.getInstance().isParent()) {
            showPointHiddenLayout();
        } else if (AccountManager.getInstance().isTeacher()) {
            showLeaderLayout();
        } else if (AccountManager.getInstance().isManager()) {
            showDefaultLayout();
        } else if (AccountManager.getInstance().isVisitor()) {
            doNothing();
        }
        loadUserProfile();
    }

    /**
     * 判断插件中是否有需要显示的角标
     */
    private boolean hasBadgeCount() {
        boolean hasBadge = false;
        // Stops at the first plugin whose count is set and which CountUtils.shouldShow accepts. An
        // empty list returns false.
        for (Plugin plugin : plugins) {
            if (plugin.isSetCount() && CountUtils.shouldShow(plugin.getCount())) {
                hasBadge = true;
                break;
            }
        }
        return hasBadge;
    }

    /**
     * Returns the BadgeView kept in the view's tag. On the first call it creates the badge with
     * the text "new", position 4, a 30dp horizontal margin and size 10. Later calls reuse it, so
     * show and hide act on the same badge. The tag must hold nothing else, or the cast fails.
     */
    private BadgeView setRightPadding(View view) {
        BadgeView badgeView = (BadgeView) view.getTag();
        if (badgeView == null) {
            badgeView = new BadgeView(getActivity(), view);
            badgeView.setBadgePosition(4);
            badgeView.setBadgeMargin(DensityUtil.dip2px(30.0F), 0);
            badgeView.setText("new");
            badgeView.setTextSize(10);
            view.setTag(badgeView);
        }
        return badgeView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProfileTabEvent event) {
        Logger.w("EventUpdateUserProfile");
        // Reloads the plugin list whenever a ProfileTabEvent is posted, delivered on the main
        // thread.
        loadUserProfile();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AvatarChangedEvent event) {
        // A null url leaves the current avatar in place.
        if (event.url != null) {
            mAvatar.setUrl(event.url);
        }
    }

    @Override
    public boolean hasEventBus() {
        // Returning true opts this fragment into the event bus, which the two @Subscribe methods
        // need in order to receive events.
        return true;
    }

    public void loadUserProfile() {
        // Skips the whole load when getActivity() is null.
        if (getActivity() != null) {
            // The cache key is built per user id. For example, user id 42 gives "userProfile42",
            // so different users never read each other's cached plugins.
            final String cacheKey = "userProfile" + AccountManager.getInstance().getUserId();
            Logger.w("GetUserProfilePlugIn from db and net");
            // Emits the cached response if there is one, then completes. An empty cache just
            // completes, so the merged stream waits for the network.
            Observable<GetUserProfilePluginListRsp> dbOb = Observable.create(new Observable.OnSubscribe<GetUserProfilePluginListRsp>() {
                @Override
                public void call(Subscriber<? super GetUserProfilePluginListRsp> subscriber) {
                    GetUserProfilePluginListRsp testRsp = CacheHelper.readObject(MainApplication.getContext(), cacheKey, GetUserProfilePluginListRsp.class);
                    if (testRsp != null) {
                        Logger.w("subscriber from db");
                        subscriber.onNext(testRsp);
                    }
                    subscriber.onCompleted();
                }
            });
            Observable<GetUserProfilePluginListRsp> netOb = NetworkManager.getInstance().getUserProfilePluginList();
            // 合并缓存与网络数据，网络数据到达时写入缓存
            Observable<ArrayList<Plugin>> src = Observable.mergeDelayError(dbOb, netOb.doOnNext(new Action1<GetUserProfilePluginListRsp>() {
                @Override
                public void call(GetUserProfilePluginListRsp userProfileRsp) {
                    Logger.w("doOnNext from net and save:" + userProfileRsp);
                    CacheHelper.writeObject(MainApplication.getContext(), cacheKey, userProfileRsp);
                }
            })).distinct().map(new Func1<GetUserProfilePluginListRsp, ArrayList<Plugin>>() {
                @Override
                public ArrayList<Plugin> call(GetUserProfilePluginListRsp getUserProfilePluginListRsp) {
                    ArrayList<Plugin> list;
                    // A response without a plugin list maps to an empty list. Otherwise the list
                    // is cast to ArrayList; if it is another List type, a ClassCastException
                    // reaches the error handler.
                    if (getUserProfilePluginListRsp.getPluginList() == null) {
                        list = new ArrayList<>();
                    } else list = (ArrayList<Plugin>) getUserProfilePluginListRsp.getPluginList();
                    Logger.w("map:" + list);
                    return list;
                }
            });
            // bindToLifecycle ends the subscription with the fragment's lifecycle. Errors go to
            // the empty handler below and produce no output.
            src.compose(this.<ArrayList<Plugin>>bindToLifecycle()).subscribe(new Action1<ArrayList<Plugin>>() {
                @Override
                public void call(final ArrayList<Plugin> newPlugins) {
                    Logger.w("updateUserProfileUI");
                    // Compares the lists element by element. For example, cached [A, B] followed
                    // by a network [A, B] in a differing response rebuilds once and then logs
                    // "same plugins".
                    if (!plugins.equals(newPlugins)) {
                        plugins = newPlugins;
                        updateProfileView(newPlugins);
                    } else {
                        Logger.w("same plugins");
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                }
            });
        }
    }

    /**
     * Rebuilds the container when StringUtils.isNotEmpty accepts the list, adding one card per
     * PluginItem from PluginItem.createList. Otherwise it hides the container. The setting badges
     * are refreshed in both cases. Synchronized on the fragment instance.
     */
    private synchronized void updateProfileView(ArrayList<Plugin> plugins) {
        if (StringUtils.isNotEmpty(plugins)) {
            // Clearing first stops repeated loads from stacking duplicate cards.
            mUserProfileContainer.removeAllViews();

            // 创建卡片列表
            List<PluginItem> list = PluginItem.createList(plugins);
            for (final PluginItem item : list) {
                addProfileItem(item);
            }
            mUserProfileContainer.setVisibility(View.VISIBLE);
        } else {
            mUserProfileContainer.setVisibility(View.GONE);
        }
        refreshSettingBadges();
    }

    private void refreshSettingBadges() {
        // Each of the two entries shows or hides its "new" badge from a ShareManager flag. The
        // posted flag is true when either badge shows or any plugin has a visible count. For
        // example, with no setting flags but one plugin with a shown count, it posts true.
        boolean hasDot = false;
        if (ShareManager.getInstance().hasNewCommonSetting()) {
            setRightPadding(commonsetLayout).show();
            hasDot = true;
        } else {
            setRightPadding(commonsetLayout).hide();
        }
        if (ShareManager.getInstance().hasNewFeedback(MainApplication.getInstance())) {
            setRightPadding(feedbackView).show();
            hasDot = true;
        } else {
            setRightPadding(feedbackView).hide();
        }
        postUpdateEvent(!hasBadgeCount() ? hasDot : true);
    }

    public void postUpdateEvent(boolean hasNewContent) {
        // Posts a CacheChangedEvent carrying 3 and the given flag to the default bus.
        EventBus.getDefault().post(new CacheChangedEvent(3, hasNewContent));
    }

    /**
     * Inflates one card, binds its click, icon, title and count badge, then appends it to the
     * container. Each child lookup is null-checked, so a missing child only skips its part. A null
     * item or a failed inflate adds nothing.
     */
    private void addProfileItem(final PluginItem item) {
        View view = View.inflate(AppContext.getContext(), R.layout.user_profile_item, null);
        if (view != null && item != null) {
            View group = view.findViewById(R.id.user_profile_group);
            if (group != null) {
                group.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the item's title to statistics before opening the item from this
                        // fragment's activity.
                        StatEvent.MINE_DYNAMIC_PLUGIN_ITEM.reportEventWithType(item.title);
                        item.open(getActivity());
                    }
                });
            }
            ImageView icon = (ImageView) view.findViewById(R.id.user_profile_icon);
            if (icon != null) {
                ImageLoaderUtils.displayImageWithPlaceholder(item.iconUrl, icon, R.drawable.plugin_loading);
            }

            TextView text = (TextView) view.findViewById(R.id.user_profile_text);
            if (text != null) {
                text.setText(item.title);
            }
            if (getActivity() != null && group != null) {
                // findViewById also matches the view's own id, so this lookup returns group itself
                // and the badge is attached to the clickable group.
                BadgeHelper.showBadge(item.plugin.getCount(), getActivity(), group.findViewById(R.id.user_profile_group), new BadgeHelper.BadgeCallback() {
                    @Override
                    public void onBadge(BadgeView badge) {
                        badge.setBadgePosition(4);
                        badge.setBadgeMargin(DensityUtil.dip2px(30.0F), 0);
                        // A plugin with a set count whose type is not the dot type gets 10dp text.
                        // Dot counts, and plugins with no count set, get 6dp.
                        if (item.plugin.isSetCount() && item.plugin.getCount().getType() != PluginCountType.CountType_Dot) {
                            badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                        } else {
                            badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);
                        }
                    }
                });
            }
            mUserProfileContainer.addView(view);
        }
    }

    private void refreshRoleDesc() {
        // Shows the role tag only when there is current user info and its tag is non-empty.
        // Otherwise the view is hidden.
        if (StringUtils.isNotEmpty(AccountManager.getInstance().getCurrentUserInfo()) && StringUtils.isNotEmpty(AccountManager.getInstance().getCurrentUserInfo().tag)) {
            mUserInfoRoleDes.setVisibility(View.VISIBLE);
            mUserInfoRoleDes.setText(AccountManager.getInstance().getCurrentUserInfo().tag);
        } else {
            mUserInfoRoleDes.setVisibility(View.GONE);
        }

    }

    /**
     * 如果有多个用户，那么就显示多个用户的入口，否则隐藏
     */
    private void refreshRoleTitle() {
        List<UserProfile> userInfoBeanList = AccountManager.getInstance().getUserInfoBeanList();
        // For example, two profiles show the switch text, while one profile, none or a null list
        // clears it.
        if (!StringUtils.isEmpty(userInfoBeanList) && userInfoBeanList.size() > 1) {
            setRightText("角色切换");
        } else {
            setRightText("");
        }
    }

    private void showLeaderLayout() {
        setGrowRecordLeaderText();
        sharedView.setVisibility(View.VISIBLE);
    }

    private void showDefaultLayout() {
        setGrowRecordLeaderText();
        sharedView.setVisibility(View.VISIBLE);
    }

    private void showPointHiddenLayout() {
        setGrowRecordText();
        // Parents lose the point card entry. Teachers and managers keep it.
        mPointCard.setVisibility(View.GONE);
        sharedView.setVisibility(View.VISIBLE);
    }

    private void showTeacherLayout() {
        // Students also lose the role-switch text, overriding what refreshRoleTitle set just
        // before in setupListeners.
        setRightText("");
        setGrowRecordText();
        mPointCard.setVisibility(View.GONE);
        sharedView.setVisibility(View.VISIBLE);
    }

    private void setGrowRecordText() {
        mGrowRecordEntranceView.setText(R.string.growup_record);
    }

    private void setGrowRecordLeaderText() {
        mGrowRecordEntranceView.setText(R.string.growup_record_leader);
    }

    private void doNothing() {
    }

    @OnClick(R.id.user_info)
    public void toUserDetails(View view) {
        StatEvent.MINE_PAGE_ITEM_INFO.reportEvent();
        startActivity(new Intent(getActivity(), UserDetailsActivity.class));
    }

    private void switchRole() {
        List<UserProfile> userInfoList = AccountManager.getInstance().getUserInfoBeanList();
        // An empty or null profile list shows a toast. A single profile does nothing. Two or more
        // open SwitchUserActivity and report the switch.
        if (StringUtils.isEmpty(userInfoList)) {
            ToastUtil.showToast("role list error");
        } else if (userInfoList.size() == 1) {
        } else {
            startActivity(new Intent(getActivity(), SwitchUserActivity.class));
            StatEvent.MINE_PAGE_SWITCH_USER.reportEvent();
        }
    }

    @OnClick(R.id.rl_user_perform)
    public void gotoGrowRecord(View view) {
        UserInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();
        // Opens the growth record only when there is current user info, passing the user id,
        // avatar url, nickname and tag.
        if (StringUtils.isNotEmpty(userInfo)) {
            StatEvent.MINE_PAGE_ITEM_RECORD_ALBUN.reportEvent();
            ActivityNavigator.openGrowRecord(getActivity(), AccountManager.getInstance().getUserId(), userInfo.getAvatarURL(), userInfo.getNickName(), userInfo.getTag());
        }
    }


    @OnClick(R.id.item_commonset)
    public void gotoCommonSetActivity(View view) {
        StatEvent.MINE_PAGE_ITEM_COMMONSET.reportEvent();
        startActivity(new Intent(getActivity(), CommonSetActivity.class));
    }

    @OnClick(R.id.rl_class_amusement)
    public void gotoAmusement(View view) {
        StatEvent.MINE_PAGE_AMUSEMENT_WALL.reportEvent();
        startActivity(new Intent(getActivity(), ClassAmusementListActivity.class));
    }

    @OnClick(R.id.rl_address_list)
    public void gotoAddressList(View view) {
        StatEvent.MINE_PAGE_ITEM_ADDRESS.reportEvent();
        startActivity(new Intent(getActivity(), AddressHomeActivity.class));
    }

    @OnClick(R.id.rl_mine_point)
    public void goGraden(View view) {
        // With no role there is no report and no navigation. A Teacher opens the point card, Staff
        // and SchoolManager open the gardener rank list, and any other role is reported but stays
        // on this page.
        if (AccountManager.getInstance().getRole() == null) return;
        StatEvent.MINE_PAGE_FLOWER_GARDEN.reportEventWithType(AccountManager.getInstance().getIdentityTag());
        switch (AccountManager.getInstance().getRole()) {
            case Teacher:
                startActivity(new Intent(getActivity(), PointCardActivity.class));
                break;
            case Staff:
            case SchoolManager:
                startActivity(new Intent(getActivity(), GardenerRankListActivity.class));
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.item_share)
    public void share(View view) {
        StatEvent.MINE_PAGE_INVITE.reportEvent();

        // The image url has no fallback. The title, content and target url below fall back to app
        // string resources when the config has no value.
        String shared_image_url = ShareManager.getInstance().getUmengConfig(getActivity(), "share_image_url");

        String shared_title = ShareManager.getInstance().getConfigOrDefault(getActivity(), "share_title", getString(R.string.app_default_share_title));
        String shared_content = ShareManager.getInstance().getConfigOrDefault(getActivity(), "share_content", getString(R.string.app_default_share_content));
        String shared_targeturl = ShareManager.getInstance().getConfigOrDefault(getActivity(), "share_target_url", getString(R.string.app_default_share_targeturl));
        final ShareHelper shareHelper = ShareHelper.builder().setImagePath(shared_image_url).setTitle(shared_title).setContent(shared_content).setUrl(shared_targeturl).build();
        shareHelper.show(getActivity(), new ShareHelper.OnShareItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the chosen platform's name, looked up by its position in the share list.
                StatEvent.INVATE_PLATFORM.reportEventWithType(shareHelper.getItemName(position));
            }
        });
    }

    @OnClick(R.id.item_feedback)
    public void feedBack(View view) {
        StatEvent.MINE_PAGE_ITEM_FEEDBACK.reportEvent();
        // Clears the feedback flag before refreshing, so the feedback badge hides and the posted
        // event is recomputed without it. Then it opens the feedback screen.
        ShareManager.getInstance().clearFeedbackFlag(getActivity());
        refreshSettingBadges();
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }


}
