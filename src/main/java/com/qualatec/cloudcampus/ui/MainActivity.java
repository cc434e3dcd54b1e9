/*
 * Builds the main screen's bottom tabs from the account type. It keeps three parallel lists
 * (module key, fragment and tab view), and a tab's position in them is its index. One transaction
 * adds the fragments, then selectTab shows one and hides the rest. handleIntent applies tab, push
 * and page extras, both from the launch intent and from later intents. Tab clicks select a tab and
 * post an event to its fragment. EventBus events from elsewhere set red dots, return to the first
 * tab or close the screen, and each resume syncs push counts.
 */
package com.qualatec.cloudcampus.ui;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.event.AccountEvent;
import com.qualatec.cloudcampus.event.CacheChangedEvent;
import com.qualatec.cloudcampus.event.FeedTabEvent;
import com.qualatec.cloudcampus.event.HomeTabEvent;
import com.qualatec.cloudcampus.event.LessonTabEvent;
import com.qualatec.cloudcampus.event.MessageTabEvent;
import com.qualatec.cloudcampus.event.ProfileTabEvent;
import com.qualatec.cloudcampus.module.feed.classfeed.ClassFeedFragment;
import com.qualatec.cloudcampus.module.lesson.LessonFragment;
import com.qualatec.cloudcampus.module.news.fragment.NewsHomeFragment;
import com.qualatec.cloudcampus.module.plugin.MainPluginFragment;
import com.qualatec.cloudcampus.module.plugin.PluginKeys;
import com.qualatec.cloudcampus.module.push.PushMessageHelper;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.ui.me.TripUserFragment;
import com.qualatec.cloudcampus.ui.me.UserMainFragment;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.UrlRouter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主页: 底部tab切换各模块
 * 普通用户: 消息(插件与会话)、班级圈、课程、我; 游客: 成长社区、课程、我.
 * tab的下标与各fragment发出的CacheChangedEvent.tabIndex一致.
 */
public class MainActivity extends BaseActivity {

    /** 每个tab的模块key, 与推送计数key的前缀相同 */
    private final List<String> tabKeys = new ArrayList<>();
    /**
     * Same order and size as tabKeys and tabViews, because addTab appends to all three together.
     */
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    /**
     * Stays -1 until onInitView's selectTab(0); onTabClick compares against it to detect a
     * reselect.
     */
    private int currentIndex = -1;

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    public boolean canSwipeBack() {
        return false;
    }

    @Override
    public boolean hasFragment() {
        return true;
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // Registered before the tabs exist, so the red dots their fragments post at once arrive.
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check prevents a second registration of this subscriber, which
            // EventBus rejects with an exception.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onInitView() {
        findViewById(R.id.content).getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Visitors get three tabs and everyone else four, so LESSON and PROFILE sit at 1 and 2 for
        // visitors but at 2 and 3 otherwise. Look tabs up by key, not by a fixed index.
        if (AccountManager.getInstance().isVisitor()) {
            addTab(ft, PluginKeys.NEWS, "成长社区", new NewsHomeFragment());
            addTab(ft, PluginKeys.LESSON, getString(R.string.module_lesson), new LessonFragment());
            addTab(ft, PluginKeys.PROFILE, getString(R.string.module_me), new TripUserFragment());
        } else {
            addTab(ft, PluginKeys.MAIN, getString(R.string.module_yxyuan), new MainPluginFragment());
            addTab(ft, PluginKeys.FEED, getString(R.string.module_class), new ClassFeedFragment());
            addTab(ft, PluginKeys.LESSON, getString(R.string.module_lesson), new LessonFragment());
            addTab(ft, PluginKeys.PROFILE, getString(R.string.module_me), new UserMainFragment());
        }
        // Committed before selectTab, so its show/hide transaction runs after the adds.
        ft.commit();
        selectTab(0);
        // Runs after the tabs exist, because the "index" and "pushType" extras select among them.
        handleIntent(getIntent());
    }

    /**
     * A fragment the system restored under this key is reused instead of the new one.
     */
    private void addTab(FragmentTransaction ft, String key, String title, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        // The restored fragment replaces the new one, which is then never added, so two fragments
        // never share a tag in the container.
        if (fm.findFragmentByTag(key) != null) {
            fragment = fm.findFragmentByTag(key);
        } else {
            ft.add(R.id.main_container, fragment, key);
        }
        // The index is taken before the lists grow, so it is this tab's position; for example, the
        // fourth call gets 3.
        final int index = tabKeys.size();
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClick(index);
            }
        });
        ((LinearLayout) findViewById(R.id.main_tab_bar)).addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        tabKeys.add(key);
        fragments.add(fragment);
        tabViews.add(tab);
    }

    /**
     * An index out of range shows the first tab.
     */
    private void selectTab(int index) {
        // For example, an unknown module gives tabKeys.indexOf of -1, which lands here and shows
        // tab 0.
        if (index < 0 || index >= fragments.size()) {
            index = 0;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                ft.show(fragments.get(i));
            } else {
                ft.hide(fragments.get(i));
            }
            // LessonFragment plays its banner only while its menu is visible.
            fragments.get(i).setMenuVisibility(i == index);
            tabViews.get(i).setSelected(i == index);
            tabViews.get(i).setTextColor(getResources().getColor(i == index ? R.color.primary : R.color.text_grey));
        }
        // Events can switch tabs while this screen is stopped, after its state was saved.
        ft.commitAllowingStateLoss();
        currentIndex = index;
    }

    private void onTabClick(int index) {
        // Computed before selectTab overwrites currentIndex; otherwise every click would look like
        // a reselect.
        boolean reselect = index == currentIndex;
        selectTab(index);
        postTabEvent(tabKeys.get(index), reselect);
    }

    /**
     * 通知tab的fragment: 再次点击当前tab时刷新列表, 班级圈更新新消息提示, 我的页面更新插件
     */
    private void postTabEvent(String key, boolean reselect) {
        Object event = null;
        // MAIN and LESSON post only on a reselect, FEED and PROFILE post on every click, and NEWS
        // posts nothing.
        if (PluginKeys.MAIN.equals(key) && reselect) {
            event = new MessageTabEvent(true);
        } else if (PluginKeys.FEED.equals(key)) {
            event = new FeedTabEvent(reselect);
        } else if (PluginKeys.LESSON.equals(key) && reselect) {
            event = new LessonTabEvent();
        } else if (PluginKeys.PROFILE.equals(key)) {
            event = new ProfileTabEvent();
        }
        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent after this one.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Extras: "index" (tab), "pushType" (a count key whose module names the tab), "uri" (a page
     * opened through UrlRouter) and "notify_intent_id" (the notification to remove).
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;
        if (intent.hasExtra("index")) {
            // A missing or bad number falls back to 0 here or in selectTab's range check.
            selectTab(intent.getIntExtra("index", 0));
        }
        // Handled after "index", so when both are present, pushType decides the tab.
        String pushType = intent.getStringExtra("pushType");
        if (StringUtils.isNotEmpty(pushType)) {
            openPushTab(pushType);
        }
        String uri = intent.getStringExtra("uri");
        if (StringUtils.isNotEmpty(uri)) {
            UrlRouter.getInstance().open(this, new PageUrl(uri));
        }
        int notifyId = intent.getIntExtra("notify_intent_id", 0);
        // An absent extra reads as 0, so no notification is cancelled.
        if (notifyId > 0) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(notifyId);
        }
    }

    /**
     * "feed.newFeed" opens the class feed tab, "lesson.x" the lesson tab, "profile.x" the me tab;
     * any other key the first tab. A "config" push also refreshes the config.
     */
    private void openPushTab(String pushType) {
        if (PluginKeys.CONFIG.equals(pushType)) {
            ConfigUpdateManager.getInstance().refreshWithPushStats();
        }
        // Everything before the first separator is the module, and a key with no separator is used
        // whole. An unknown module matches no tab and selectTab shows the first.
        String module = pushType.contains(PluginKeys.SEPARATOR) ? pushType.substring(0, pushType.indexOf(PluginKeys.SEPARATOR)) : pushType;
        selectTab(tabKeys.indexOf(module));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen; syncCount itself returns when no user is logged in.
        PushMessageHelper.syncCount();
    }

    /**
     * 显示或隐藏tab上的小红点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CacheChangedEvent event) {
        // Indexes outside this layout's tab count are ignored, since visitors have fewer tabs.
        if (event.tabIndex < 0 || event.tabIndex >= tabViews.size()) return;
        GradientDrawable dot = null;
        if (event.hasNew) {
            dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(getResources().getColor(R.color.red));
            int size = DensityUtil.dp2px(8);
            // setCompoundDrawables draws using the bounds as set, so without these an unsized
            // GradientDrawable would not show.
            dot.setBounds(0, 0, size, size);
        }
        // Passing a null drawable removes the dot; otherwise it sits to the right of the title.
        tabViews.get(event.tabIndex).setCompoundDrawables(null, null, dot, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HomeTabEvent event) {
        selectTab(0);
    }

    /**
     * 退出或切换账号后关闭, 新账号会重新打开主页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccountEvent event) {
        // Closes this screen on any account event, whatever its content.
        finish();
    }
}
