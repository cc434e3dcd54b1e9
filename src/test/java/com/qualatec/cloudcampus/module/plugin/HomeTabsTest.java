/*
 * Robolectric tests that sign in a fixture user through AppDriver, drive the main screen's tabs
 * and check what they show and which activities they start. The helpers find a tab's fragment by
 * its tag, read the home list's PluginItems from its recycler adapter, and scroll to a row before
 * clicking it. They also pop the activity's queue of started intents until one targets a wanted
 * class. Counts and paid flags are seeded in the backend Store before sign-in, so the first sync
 * already sees them. Network work is asynchronous, so results are awaited with AppDriver.waitUntil
 * rather than asserted at once.
 */
package com.qualatec.cloudcampus.module.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.jsbridge.YXYWebView;
import com.qualatec.cloudcampus.module.homework.HomeworkPublishActivity;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.module.splash.SplashScreenActivity;
import com.qualatec.cloudcampus.stub.Store;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.util.OpenPlatformUrlUtils;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.thrift.cloudcampus.UpdateType;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.qualatec.cloudcampus.AppDriver.clickText;
import static com.qualatec.cloudcampus.AppDriver.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Tests seed per-user counts in this Store and read server-side state back from it, such as
     * countOf, pushUser and statRecords.
     */
    private static Store store() {
        return AppDriver.backend().getStore();
    }

    /**
     * Returns null when no fragment was added under that tag; the visitor test relies on this for
     * PluginKeys.MAIN.
     */
    private static Fragment tab(MainActivity main, String key) {
        return main.getSupportFragmentManager().findFragmentByTag(key);
    }

    @SuppressWarnings("unchecked")
    private static List<PluginItem> items(MainPluginFragment home) {
        return ((PullRecyclerView) home.getView().findViewById(R.id.pull_recycler_view)).getAdapter().getData();
    }

    /**
     * Scans a copy of the home items and returns the first whose title matches exactly, or null.
     * Callers use null to mean "not loaded yet" inside waitUntil and "not offered" inside
     * assertNull.
     */
    private static PluginItem item(MainPluginFragment home, String title) {
        for (PluginItem item : new ArrayList<>(items(home))) {
            if (title.equals(item.title)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns only after the first plugin load has put an item with this title in the list, so
     * callers can then inspect or click items without racing the network.
     */
    private static MainPluginFragment home(MainActivity main, String title) {
        MainPluginFragment home = (MainPluginFragment) tab(main, PluginKeys.MAIN);
        AppDriver.waitUntil("home item " + title, () -> item(home, title) != null);
        return home;
    }

    /** Clicks and lets the main looper run (ButterKnife takes clicks again only then). */
    private static void tap(View v) {
        v.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the home list to the item (after the banner header) and clicks its row. */
    private static void clickItem(MainPluginFragment home, String title) {
        PullRecyclerView list = home.getView().findViewById(R.id.pull_recycler_view);
        // The +1 skips the banner header row, so the item at data index 3 is selected at list
        // position 4. If the title were absent, indexOf gives -1 and the selection falls on
        // position 0, the header.
        list.setSelection(items(home).indexOf(item(home, title)) + 1);
        // clickText finds the row by its visible text, which only works once setSelection has
        // brought the row into view.
        clickText(list, title);
    }

    /**
     * Pops started intents in order until one targets the given class. Intents for other classes
     * are consumed on the way and lost, and null means none in the queue matched.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent;
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static TextView tabView(MainActivity main, int index) {
        // Tab views are the tab bar's children in display order, so index 0 is the first tab.
        return (TextView) ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(index);
    }

    private static boolean hasDot(MainActivity main, int index) {
        // Compound drawables come as left, top, right and bottom, so index 2 is the right-hand one
        // where a tab's unread dot is drawn.
        return tabView(main, index).getCompoundDrawables()[2] != null;
    }

    @Test
    public void homeTabShowsPluginsBannerChatsAndPullRefresh() {
        // nanoTime makes the text unique, so the chat row cannot be matched from a message sent by
        // an earlier test.
        String text = "Homework sheet is ready " + System.nanoTime();
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom("2001");
        message.addBody(new TextMessageBody(text));
        message.setReceipt("1001");
        // The message from 2001 to 1001 (parent1's user id, as StartTest asserts) is sent before
        // sign-in, so it has to reach the home list through the first chat load.
        EMChatManager.getInstance().sendMessage(message, null);

        MainActivity main = AppDriver.signIn("parent1", "abc123");
        MainPluginFragment home = home(main, "Homework");
        assertNotNull(item(home, "Class notices"));
        assertNull(item(home, "Homework statistics"));
        AppDriver.waitUntil("school banner", () -> findText(home.getView(), "Our school") != null);
        AppDriver.waitUntil("chat row", () -> new ArrayList<>(items(home)).stream().anyMatch(i -> text.equals(i.content)));
        // The chat row is keyed by the sender's id, so the row holding this text must carry key
        // 2001.
        assertEquals("2001", new ArrayList<>(items(home)).stream().filter(i -> text.equals(i.content)).findFirst().get().key);

        String count = item(home, "Scores").countValue;
        // A missing count reads as 0. For example, null here means the refreshed row must show
        // "1".
        int before = count == null ? 0 : Integer.parseInt(count);
        store().count(1001, "score", 1);
        // onRefresh is called directly, as a pull-to-refresh would call it, and it must fetch the
        // server count bumped just above.
        home.onRefresh();
        AppDriver.waitUntil("refreshed count", () -> String.valueOf(before + 1).equals(item(home, "Scores").countValue));
    }

    @Test
    public void openingAWebPluginClearsItsBadge() {
        // Seeded before sign-in so that the first sync brings two unread items for the calendar
        // plugin.
        store().count(1001, "calendar", 2);
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        MainPluginFragment home = home(main, "School calendar");
        // Waits for the local count store to record the badge, so that the click below really has
        // a badge to clear.
        AppDriver.waitUntil("synced badge", () -> CountUtils.hasNewMsg("calendar"));

        clickItem(home, "School calendar");
        // The click must both start WebActivity on the backend's calendar page and clear the
        // count, first on the server and then locally.
        Intent web = started(main, WebActivity.class);
        assertEquals(AppDriver.backend().getUrl() + "/web/calendar", web.getStringExtra(WebActivity.EXTRA_URL));
        AppDriver.waitUntil("badge cleared on the server", () -> store().countOf(1001, "calendar") == 0);
        assertFalse(CountUtils.hasNewMsg("calendar"));
    }

    @Test
    public void countsLightTheTabsRedDots() {
        // Both counts are for user 1002, the account that parent2 signs in as.
        store().count(1002, "lesson.cyjl", 1);
        store().count(1002, "score", 1);
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        AppDriver.waitUntil("home tab dot", () -> hasDot(main, 0));
        AppDriver.waitUntil("lesson tab dot", () -> hasDot(main, 2));
        // Checked only once, after the other two dots have appeared, so a late dot on tab 3 would
        // go unnoticed.
        assertFalse(hasDot(main, 3));
    }

    @Test
    public void teacherShortcutOpensHomeworkPublish() {
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        MainPluginFragment home = home(main, "Homework");
        // The title bar's right button opens a popup. Its grid is taken from the latest
        // PopupWindow that Robolectric recorded for the application.
        tap(home.getView().findViewById(R.id.titleBar_right_btn));
        GridView grid = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridView_shortCut);
        // The teacher account gets three shortcuts. A cell view is built straight from the
        // adapter, since the popup's grid is never laid out.
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals(main.getString(R.string.jxtong_pop_addwork), ((TextView) first.findViewById(R.id.tv_shortcut_placeholder1)).getText().toString());
        // The click goes to the cell's image, and it must start HomeworkPublishActivity with
        // enterType "shortCut".
        tap(first.findViewById(R.id.imgView_shortcut_placeholder1));
        Intent publish = started(main, HomeworkPublishActivity.class);
        assertEquals("shortCut", publish.getStringExtra("enterType"));
    }

    @Test
    public void openPlatformSchoolGetsThePortal() {
        // setPaid is static, so the flag outlives this test. The finally block turns it off again,
        // so later sign-ins by this account get the plugin list instead of the portal.
        Store.setPaid(2002, Store.OPEN_PLATFORM, true);
        try {
            MainActivity main = AppDriver.signIn("teacher2", "abc123");
            YXYWebView web = tab(main, PluginKeys.MAIN).getView().findViewById(R.id.yxy_webview);
            AppDriver.waitUntil("portal", () -> web.getVisibility() == View.VISIBLE);
            // The web view must load the backend's plugins page wrapped by
            // OpenPlatformUrlUtils.buildConnectUrl, and it stays hidden until the portal is shown.
            assertEquals(OpenPlatformUrlUtils.buildConnectUrl(AppDriver.backend().getUrl() + "/web/plugins"),
                    Shadows.shadowOf(web).getLastLoadedUrl());
        } finally {
            Store.setPaid(2002, Store.OPEN_PLATFORM, false);
        }
    }

    @Test
    public void lessonTabShowsModulesBannersAndOpensAPlugin() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        // Index 2 is the lesson tab for this account, and tapping it creates the fragment that is
        // looked up on the next line.
        tap(tabView(main, 2));
        View lesson = tab(main, PluginKeys.LESSON).getView();
        AppDriver.waitUntil("module", () -> findText(lesson, "Tools") != null);
        AppDriver.waitUntil("lesson banner", () -> findText(lesson, "Lessons") != null);
        clickText(lesson, "Dictionary");
        // The tab may show its cached modules first, saved with an earlier test's backend address.
        assertTrue(started(main, WebActivity.class).getStringExtra(WebActivity.EXTRA_URL).endsWith("/web/dictionary"));
    }

    @Test
    public void meTabShowsUserAndProfilePlugins() {
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        tap(tabView(main, 3));
        View me = tab(main, PluginKeys.PROFILE).getView();
        // The user, school and role texts come from teacher1's fixture profile.
        assertEquals("Ms Zhou", ((TextView) me.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("Riverside Primary School", ((TextView) me.findViewById(R.id.tv_school_name)).getText().toString());
        assertEquals("Chinese teacher", ((TextView) me.findViewById(R.id.user_info_role_des)).getText().toString());
        // "Help" is searched only inside the profile container, so text elsewhere on the tab
        // cannot match.
        clickText(me.findViewById(R.id.user_profile_container), "Help");
        assertEquals(AppDriver.backend().getUrl() + "/web/help",
                started(main, WebActivity.class).getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void visitorGetsCommunityLessonAndTripTabs() {
        MainActivity main = AppDriver.signIn("visitor", "abc123");
        // A visitor gets three tabs and no home plugin fragment, so index 2 is already the last
        // tab, the trip-style profile.
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildCount());
        assertEquals("成长社区", tabView(main, 0).getText().toString());
        assertNull(tab(main, PluginKeys.MAIN));
        tap(tabView(main, 2));
        TextView name = tab(main, PluginKeys.PROFILE).getView().findViewById(R.id.tv_trip_userName);
        assertEquals("Guest Wu", name.getText().toString());
    }

    @Test
    public void incompatiblePluginOffersAnUpdate() {
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        // "Class vote" is a plugin the app cannot open. Clicking it must lead to
        // PluginIncompatibleActivity instead of a web page.
        MainPluginFragment home = home(main, "Class vote");
        clickItem(home, "Class vote");
        PluginIncompatibleActivity screen = AppDriver.next(main, PluginIncompatibleActivity.class);
        assertEquals(screen.getString(R.string.plugin_incompatible_tip),
                ((TextView) screen.findViewById(R.id.empty_view_ico_tv)).getText().toString());
        // The screen's button must raise a dialog whose view holds the expected update title text.
        AppDriver.click(screen, R.id.empty_view_btn);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "版本更新"));
    }

    @Test
    public void pushTokenFollowsSignInAndOut() {
        // The fixture push service registers this client id. The Store maps it to the bound user
        // id, which must be 1001 after sign-in and 0 after logout.
        String clientId = "xg-" + RuntimeEnvironment.getApplication().getPackageName();
        AppDriver.signIn("parent1", "abc123");
        AppDriver.waitUntil("token bound to the user", () -> Long.valueOf(1001).equals(store().pushUser(clientId)));
        AccountManager.getInstance().logout();
        AppDriver.waitUntil("token unbound", () -> Long.valueOf(0).equals(store().pushUser(clientId)));
    }

    @Test
    public void notificationTapOpensItsTabAndPage() {
        AppDriver.signIn("parent1", "abc123");
        String page = AppDriver.backend().getUrl() + "/web/feed-news";
        // Simulates a tap on a notification whose JSON carries the feed key, type 2 and the page
        // URL as its content.
        XGPushManager.onNotificationClicked("{\"key\":\"feed.newFeed\",\"type\":2,\"value\":\"1\",\"content\":\"" + page + "\",\"time\":1700000000}");
        // A fresh splash start must forward to MainActivity with the push key as pushType, select
        // tab 1 and open the page from the notification.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        MainActivity main = AppDriver.next(splash, MainActivity.class);
        assertEquals("feed.newFeed", main.getIntent().getStringExtra("pushType"));
        assertTrue(tabView(main, 1).isSelected());
        assertEquals(page, started(main, WebActivity.class).getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void configPushRefreshesTheConfigs() {
        // A pending "config" count for parent2 makes sign-in fetch the address book and receiver
        // list, and clear the count afterwards.
        store().count(1002, "config", 1);
        AppDriver.signIn("parent2", "abc123");
        // The configs' answers and the count's clearing are separate requests.
        AppDriver.waitUntil("config count cleared, configs saved", () -> store().countOf(1002, "config") == 0
                && ConfigUpdateManager.hasSavedTimestamp(UpdateType.UpdateAddressBook)
                && ConfigUpdateManager.hasSavedTimestamp(UpdateType.UpdateReceiverList));
        // The saved address book must now resolve user 2001 to the teacher's display name.
        assertEquals("Ms Zhou", AddressBookCache.getInstance().getDisplayName("2001"));
    }

    @Test
    public void refreshWithoutNetworkShowsTheNoNetworkBar() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        MainPluginFragment home = home(main, "Homework");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app treats itself as offline.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        home.onRefresh();
        View bar = home.getView().findViewById(R.id.uncheck_count_number_layout);
        // Asserted without waiting, so onRefresh must show the no-network bar and its expected
        // text synchronously.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("世界上最遥远的距离就是没网，请检查设置！",
                ((TextView) bar.findViewById(R.id.uncheck_count_number_notice_bar)).getText().toString());
    }
}
