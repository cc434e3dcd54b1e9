package com.qualatec.cloudcampus.module.notice;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.plugin.MainPluginFragment;
import com.qualatec.cloudcampus.module.plugin.PluginKeys;
import com.qualatec.cloudcampus.stub.Store;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.common.ChooseClassActivity;
import com.qualatec.cloudcampus.ui.common.ChooseTeacherActivity;
import com.qualatec.cloudcampus.util.UrlRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.qualatec.cloudcampus.AppDriver.click;
import static com.qualatec.cloudcampus.AppDriver.row;
import static com.qualatec.cloudcampus.AppDriver.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /** The notice lists are a bought service: these tests' users have paid for it. */
    @Before
    public void paid() {
        // Pays for the notice service for user ids 1001, 1002, 2001 and 3001 before every test;
        // the unpaid test clears 1002 again.
        for (long user : new long[]{1001, 1002, 2001, 3001}) {
            Store.setPaid(user, Store.NOTICE, true);
        }
    }

    private static UnifiedNoticeListActivity openNotices(String user) {
        MainActivity main = AppDriver.signIn(user, "abc123");
        UrlRouter.getInstance().open(main, "yxy://notice");
        return AppDriver.next(main, UnifiedNoticeListActivity.class);
    }

    /** Whether a notice list has the server's answer: its empty view or rows. */
    private static boolean loaded(UnifiedNoticeListActivity a) {
        // A list counts as loaded once its refresh is done and it shows either the empty view
        // (flipper child 1) or a row carrying one of the two row labels used on sent and received
        // notices.
        return AppDriver.refreshed(a.findViewById(R.id.pull_recycler_view)) && (a.viewFlipper.getDisplayedChild() == 1 || row(a.findViewById(R.id.pull_recycler_view), "发布于") != null
                || row(a.findViewById(R.id.pull_recycler_view), "发送给") != null);
    }

    private static void assertNotListed(String user, String text) {
        // Opens the user's list and, after it loads, asserts no row contains the text, so a
        // missing row is not just a list still loading.
        UnifiedNoticeListActivity list = openNotices(user);
        AppDriver.waitUntil("list loaded", () -> loaded(list));
        assertNull(row(list.findViewById(R.id.pull_recycler_view), text));
    }

    private static String unique(String what) {
        return what + " " + System.nanoTime();
    }

    /**
     * Hands the chooser's result code and intent to the publish screen's result callback, as if
     * the chooser had returned; the request intent is rebuilt with the chooser's class.
     */
    private static void deliver(Activity from, Activity to, Class<?> type) {
        ShadowActivity s = Shadows.shadowOf(from);
        Shadows.shadowOf(to).receiveResult(new Intent(to, type), s.getResultCode(), s.getResultIntent());
    }

    /** Opens the publish screen from the notice list and writes a text. */
    private static NoticePublishActivity write(String user, String text, boolean needCheck) {
        UnifiedNoticeListActivity list = openNotices(user);
        AppDriver.click(list, R.id.titleBar_right_text);
        NoticePublishActivity pub = AppDriver.next(list, NoticePublishActivity.class);
        // The publish text goes into the publish view; needCheck turns on the switch that asks
        // receivers to confirm.
        AppDriver.type(pub, R.id.webView_publish_work, text);
        if (needCheck) {
            AppDriver.click(pub, R.id.switch_publish_needCheck);
        }
        return pub;
    }

    /** A teacher picks one of their classes. */
    private static void chooseClass(NoticePublishActivity pub, String name) {
        AppDriver.click(pub, R.id.rl_publish_group);
        ChooseClassActivity choose = AppDriver.next(pub, ChooseClassActivity.class);
        // Taps the class row by its name, then the title bar's right text confirms the choice.
        click(waitRow(choose, R.id.recycler_view_list, name).findViewById(R.id.ll_item_choose_class));
        AppDriver.click(choose, R.id.titleBar_right_text);
        deliver(choose, pub, ChooseClassActivity.class);
    }

    private static void send(NoticePublishActivity pub) {
        AppDriver.click(pub, R.id.titleBar_right_text);
        // A notice that was accepted finishes the publish screen.
        AppDriver.waitUntil("notice sent", pub::isFinishing);
    }

    /** Teacher1 sends a class notice to class 101. */
    private static void classNotice(String text, boolean needCheck) {
        NoticePublishActivity pub = write("teacher1", text, needCheck);
        chooseClass(pub, "Grade 1 Class 1");
        send(pub);
    }

    private static List<FeedbackItem> signOff(ClassNoticeFeedbackActivity a) {
        // Waits until either the confirmed or the pending list has entries, then returns both in
        // one list.
        AppDriver.waitUntil("sign-off", () -> !a.feedbackItems.isEmpty() || !a.pendingItems.isEmpty());
        List<FeedbackItem> all = new ArrayList<>(a.feedbackItems);
        all.addAll(a.pendingItems);
        return all;
    }

    @Test
    public void classNoticeReachesOnlyThatClassesParentWhoCanCopyIt() {
        String text = unique("Bring a coat");
        classNotice(text, false);
        UnifiedNoticeListActivity p1 = openNotices("parent1");
        waitRow(p1, R.id.pull_recycler_view, text).findViewById(R.id.expandable_text).performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains(text));
        // Parent2 is not in the chosen class, so the notice is absent from their list.
        assertNotListed("parent2", text);
    }

    @Test
    public void unpaidUserGetsThePurchaseViewWhoseButtonOpensTheBuyPage() {
        Store.setPaid(1002, Store.NOTICE, false);
        UnifiedNoticeListActivity p2 = openNotices("parent2");
        // Flipper child 2 is the purchase view, with the buy button label.
        AppDriver.waitUntil("purchase view", () -> p2.viewFlipper.getDisplayedChild() == 2);
        assertEquals(p2.getString(R.string.privilege_buy), ((TextView) p2.findViewById(R.id.empty_view_privilege_btn)).getText().toString());
        AppDriver.click(p2, R.id.empty_view_privilege_btn);
        WebActivity buy = AppDriver.next(p2, WebActivity.class);
        // The buy page URL is the backend's base URL plus "/web/buy-notice".
        assertEquals(AppDriver.backend().getUrl() + "/web/buy-notice", buy.getIntent().getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void parentConfirmsClassNoticeAndTeacherSeesTheSignOff() {
        String text = unique("Sign the trip form");
        // Teacher1 sends it from the home tab's shortcut, so their notice list first shows it
        // once class 102's only parent, parent2, has confirmed: all receivers have.
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        MainPluginFragment home = (MainPluginFragment) main.getSupportFragmentManager().findFragmentByTag(PluginKeys.MAIN);
        click(home.getView().findViewById(R.id.titleBar_right_btn));
        // The title bar button opens a popup whose shortcut grid is read from the latest popup
        // window.
        GridView shortcuts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gridView_shortCut);
        // Shortcut position 2 opens the publish screen.
        click(shortcuts.getAdapter().getView(2, null, shortcuts).findViewById(R.id.imgView_shortcut_placeholder1));
        NoticePublishActivity pub = AppDriver.next(main, NoticePublishActivity.class);
        AppDriver.type(pub, R.id.webView_publish_work, text);
        AppDriver.click(pub, R.id.switch_publish_needCheck);
        chooseClass(pub, "Grade 1 Class 2");
        send(pub);
        UnifiedNoticeListActivity p2 = openNotices("parent2");
        TextView confirm = waitRow(p2, R.id.pull_recycler_view, text).findViewById(R.id.tv_notice_state);
        click(confirm);
        // The confirm button turns disabled once the confirmation is accepted.
        AppDriver.waitUntil("confirmed", () -> !confirm.isEnabled());

        UnifiedNoticeListActivity t1 = openNotices("teacher1");
        TextView feedback = waitRow(t1, R.id.pull_recycler_view, text).findViewById(R.id.tv_notice_state);
        // For the sender, the state button reads as the check-feedback label and opens the
        // sign-off screen.
        assertEquals(t1.getString(R.string.check_feedback), feedback.getText().toString());
        click(feedback);
        ClassNoticeFeedbackActivity fb = AppDriver.next(t1, ClassNoticeFeedbackActivity.class);
        for (FeedbackItem item : signOff(fb)) {
            // Each entry's confirmed flag must be true only for the one parent who confirmed; the
            // entry text is used as the assertion message.
            assertEquals(item.text, item.text.equals("Tom Wang"), item.confirmed);
        }
    }

    @Test
    public void parentConfirmsFromUnconfirmedList() {
        String text = unique("Pay the lunch fee");
        classNotice(text, true);
        UnifiedNoticeListActivity p1 = openNotices("parent1");
        waitRow(p1, R.id.pull_recycler_view, text);
        // The unconfirmed count layout opens the list of notices the parent has yet to confirm.
        click(p1.findViewById(R.id.uncheck_count_number_layout));
        UnCheckedUnifiedNoticeActivity unchecked = AppDriver.next(p1, UnCheckedUnifiedNoticeActivity.class);
        TextView confirm = waitRow(unchecked, R.id.pull_recycler_view, text).findViewById(R.id.tv_notice_state);
        click(confirm);
        AppDriver.waitUntil("confirmed", () -> !confirm.isEnabled());

        UnifiedNoticeListActivity again = openNotices("parent1");
        // Reopened, the main list shows the notice in the confirmed state, awaited because the row
        // may refresh after loading.
        AppDriver.waitUntil("shown as confirmed", () -> again.getString(R.string.confirmed).equals(
                ((TextView) waitRow(again, R.id.pull_recycler_view, text).findViewById(R.id.tv_notice_state)).getText().toString()));
    }

    @Test
    public void staffSendsSchoolNoticeToTeachersAndSeesWhoRead() {
        String text = unique("Staff meeting at 4");
        NoticePublishActivity pub = write("leader", text, true);
        AppDriver.click(pub, R.id.rl_publish_group);
        ChooseTeacherActivity choose = AppDriver.next(pub, ChooseTeacherActivity.class);
        // Checks the whole "Teachers" group on the contact pager as receivers.
        click(waitRow(choose, R.id.pager_choose_contact, "Teachers").findViewById(R.id.chk_choose_class));
        AppDriver.click(choose, R.id.titleBar_right_text);
        deliver(choose, pub, ChooseTeacherActivity.class);
        send(pub);
        // A school notice sent to teachers does not reach parents.
        assertNotListed("parent1", text);

        UnifiedNoticeListActivity t1 = openNotices("teacher1");
        TextView confirm = waitRow(t1, R.id.pull_recycler_view, text).findViewById(R.id.tv_notice_state);
        click(confirm);
        AppDriver.waitUntil("confirmed", () -> !confirm.isEnabled());

        UnifiedNoticeListActivity staff = openNotices("leader");
        click(waitRow(staff, R.id.pull_recycler_view, text).findViewById(R.id.tv_notice_state));
        SchoolNoticeFeedbackActivity fb = AppDriver.next(staff, SchoolNoticeFeedbackActivity.class);
        assertNotNull(waitRow(fb, R.id.listView_school_feedback, "Ms Zhou"));
        // The read count row shows one of two teachers has read the notice.
        assertNotNull(row(fb.findViewById(R.id.listView_school_feedback), "1/2"));
    }

    @Test
    public void teacherDeletesOwnNotice() {
        String text = unique("Library closed");
        classNotice(text, false);
        UnifiedNoticeListActivity t1 = openNotices("teacher1");
        waitRow(t1, R.id.pull_recycler_view, text);
        // The row shows from the phone's store first: delete once the server's list has come.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) ((ViewGroup) t1.findViewById(R.id.pull_recycler_view)).getChildAt(0);
        AppDriver.waitUntil("server's list", () -> !pull.isRefreshing());
        click(waitRow(t1, R.id.pull_recycler_view, text).findViewById(R.id.tv_notice_operate_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil("row removed", () -> row(t1.findViewById(R.id.pull_recycler_view), text) == null);
        assertNotListed("parent1", text);
    }

    @Test
    public void timedNoticeIsScheduledUntilItsTimeAndCanBeDeleted() {
        String text = unique("Holiday from Monday");
        NoticePublishActivity pub = write("teacher1", text, false);
        AppDriver.click(pub, R.id.switch_timer_button);
        // A time one day ahead in the publish screen's minute format, so the notice stays
        // scheduled for the rest of the test.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 86400000L));
        ((TextView) pub.findViewById(R.id.tv_publish_timer)).setText(later);
        chooseClass(pub, "Grade 1 Class 1");
        send(pub);
        // A scheduled notice is not yet in receivers' lists.
        assertNotListed("parent1", text);

        UnifiedNoticeListActivity t1 = openNotices("teacher1");
        // The scheduled notices entry only shows once the sender has one pending.
        AppDriver.waitUntil("scheduled count", () -> t1.findViewById(R.id.tv_publish_pre_notice).getVisibility() == View.VISIBLE);
        click(t1.findViewById(R.id.tv_publish_pre_notice));
        PreNoticeActivity pre = AppDriver.next(t1, PreNoticeActivity.class);
        click(waitRow(pre, R.id.pull_recycler_view, text).findViewById(R.id.tv_notice_operate_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil("row removed", () -> row(pre.findViewById(R.id.pull_recycler_view), text) == null);
    }

    @Test
    public void staffWithoutReceiverIsToldToChooseOne() {
        NoticePublishActivity pub = write("leader", unique("Nobody"), false);
        AppDriver.click(pub, R.id.titleBar_right_text);
        // Without a chosen teacher, staff get the no-receiver toast and the screen stays open.
        assertEquals(pub.getString(R.string.confirm_no_teacher), ShadowToast.getTextOfLatestToast());
        assertFalse(pub.isFinishing());
    }

    @Test
    public void emptyTextIsRefused() {
        NoticePublishActivity pub = write("teacher1", "", false);
        chooseClass(pub, "Grade 1 Class 1");
        AppDriver.click(pub, R.id.titleBar_right_text);
        // With a class chosen but no text, the no-content toast shows and nothing is sent.
        assertEquals(pub.getString(R.string.confirm_no_content), ShadowToast.getTextOfLatestToast());
        assertFalse(pub.isFinishing());
    }
}
