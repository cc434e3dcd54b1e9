/*
 * Robolectric tests that drive the homework screens as teacher, parent and leader users through
 * AppDriver. They cover publishing and per-class visibility, copying, purchase gating,
 * attachments, done and confirm feedback, deletion, leader statistics and charts, the tip page,
 * and the no-class check. The @Before hook marks the listed users paid in the Store stub before
 * every test. Most tests first publish through the shared helpers, which go list → publish screen
 * → class chooser → result handed back → submit. Each publishing test gives its text a unique
 * suffix so its row can be found among rows from other tests, and `waitUntil` polls until the
 * asynchronous screens catch up.
 */
package com.qualatec.cloudcampus.module.homework;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.notice.FeedbackItem;
import com.qualatec.cloudcampus.stub.Store;
import com.qualatec.cloudcampus.ui.common.ChooseClassActivity;
import com.qualatec.thrift.cloudcampus.Chart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.qualatec.cloudcampus.AppDriver.click;
import static com.qualatec.cloudcampus.AppDriver.hasText;
import static com.qualatec.cloudcampus.AppDriver.route;
import static com.qualatec.cloudcampus.AppDriver.row;
import static com.qualatec.cloudcampus.AppDriver.rows;
import static com.qualatec.cloudcampus.AppDriver.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest {

    /** The homework lists are a bought service: these tests' users have paid for it. */
    @Before
    public void paid() {
        // Runs before every test, so a test that clears one of these ids, as the unpaid test does
        // for 1002, only affects itself.
        for (long user : new long[]{1001, 1002, 2001, 3001}) {
            Store.setPaid(user, Store.HOMEWORK, true);
        }
    }

    private static HomeworkActivity openHomework(String user) {
        // Opens the "homework" route signed in as the given user and returns the started list
        // activity.
        return route(user, "homework", HomeworkActivity.class);
    }

    /** Whether a homework list has the server's answer: rows shown or its empty view. */
    private static boolean loaded(Activity a) {
        // Both halves matter: checking only for a missing row could pass while the list is still
        // loading. The list must have finished refreshing and then show either its empty view or
        // at least one row.
        return AppDriver.refreshed(a.findViewById(R.id.pull_recycler_view)) && (a.findViewById(R.id.empty_view_fl).getVisibility() == View.VISIBLE || !rows(a.findViewById(R.id.pull_recycler_view)).isEmpty());
    }

    private static String unique(String what) {
        // The nanoTime suffix keeps texts from separate tests and runs distinct, so `waitRow`
        // matches only the row this test published.
        return what + " " + System.nanoTime();
    }

    /** Teacher1 opens the publish screen from the homework list and writes a text. */
    private static HomeworkPublishActivity write(String text) {
        HomeworkActivity list = openHomework("teacher1");
        // The title bar's right text on the homework list opens the publish screen.
        AppDriver.click(list, R.id.titleBar_right_text);
        HomeworkPublishActivity pub = AppDriver.next(list, HomeworkPublishActivity.class);
        // The homework text is typed into the publish screen's web view editor.
        AppDriver.type(pub, R.id.webView_publish_work, text);
        return pub;
    }

    /** Teacher1 publishes homework to the first of their classes (101). */
    private static void publish(String text, boolean needCheck) {
        HomeworkPublishActivity pub = write(text);
        if (needCheck) {
            // One click flips the need-check switch; tests that later look at done or confirm
            // states pass true.
            AppDriver.click(pub, R.id.switch_publish_needCheck);
        }
        AppDriver.click(pub, R.id.rl_publish_group);
        ChooseClassActivity choose = AppDriver.next(pub, ChooseClassActivity.class);
        // The chooser loads its classes asynchronously, so the helper waits for at least one row
        // before clicking the first.
        AppDriver.waitUntil("classes", () -> ((ViewGroup) choose.findViewById(R.id.recycler_view_list)).getChildCount() > 0);
        click(((ViewGroup) choose.findViewById(R.id.recycler_view_list)).getChildAt(0).findViewById(R.id.ll_item_choose_class));
        AppDriver.click(choose, R.id.titleBar_right_text);
        ShadowActivity sc = Shadows.shadowOf(choose);
        // Robolectric does not hand the chooser's result back to the publish screen on its own.
        // The chooser's result code and intent are passed to `receiveResult` by hand; without this
        // the publish screen has no class and shows the no-class toast instead.
        Shadows.shadowOf(pub).receiveResult(new Intent(pub, ChooseClassActivity.class), sc.getResultCode(), sc.getResultIntent());
        AppDriver.click(pub, R.id.titleBar_right_text);
        // The publish screen finishes after a successful submit, so `isFinishing` marks the end of
        // publishing.
        AppDriver.waitUntil("homework published", pub::isFinishing);
    }

    private static List<FeedbackItem> feedback(com.qualatec.cloudcampus.ui.base.BaseFeedbackActivity<?> a) {
        // Works on a new list so the activity's own lists are left unchanged, and covers both
        // confirmed and pending entries.
        List<FeedbackItem> all = new ArrayList<>(a.feedbackItems);
        all.addAll(a.pendingItems);
        return all;
    }

    private static FeedbackItem student(com.qualatec.cloudcampus.ui.base.BaseFeedbackActivity<?> a, String name) {
        // The helper waits until any feedback has arrived, then matches the student name exactly.
        // It returns null when the name is absent, so callers reading `.confirmed` then fail with
        // a NullPointerException.
        AppDriver.waitUntil("feedback", () -> !feedback(a).isEmpty());
        for (FeedbackItem item : feedback(a)) {
            if (name.equals(item.text)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void publishedHomeworkReachesOnlyThatClassesParentWhoCanCopyIt() {
        String text = unique("Read page");
        publish(text, false);
        HomeworkActivity p1 = openHomework("parent1");
        View row = waitRow(p1, R.id.pull_recycler_view, text);
        // A long click on the homework text opens a MaterialDialog menu; item 0 is the one that
        // puts the text on the clipboard, as the next assertion checks.
        row.findViewById(R.id.expandable_text).performLongClick();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, 0, 0);
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains(text));

        // parent2 is outside the class published to, so after a full load the row must be absent.
        HomeworkActivity p2 = openHomework("parent2");
        AppDriver.waitUntil("list loaded", () -> loaded(p2));
        assertNull(row(p2.findViewById(R.id.pull_recycler_view), text));
    }

    @Test
    public void unpaidUserGetsThePurchaseViewWhoseButtonOpensTheBuyPage() {
        // Overrides the paid flag that `paid()` set for this id just before the test.
        Store.setPaid(1002, Store.HOMEWORK, false);
        HomeworkActivity p2 = openHomework("parent2");
        AppDriver.waitUntil("purchase view", () -> p2.privilegeLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, p2.findViewById(R.id.pull_recycler_view).getVisibility());
        assertEquals(p2.getString(R.string.privilege_buy), p2.privilegeBtn.getText().toString());
        click(p2.privilegeBtn);
        WebActivity buy = AppDriver.next(p2, WebActivity.class);
        // The buy page URL is the backend's base URL plus the buy-homework path.
        assertEquals(AppDriver.backend().getUrl() + "/web/buy-homework", buy.getIntent().getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void parentOpensAHomeworksAttachment() {
        HomeworkActivity p1 = openHomework("parent1");
        ListView attachments = waitRow(p1, R.id.pull_recycler_view, "Do the sums on the worksheet.").findViewById(R.id.lv_homework_attach);
        // The first attachment's view is built straight from the adapter with no convert view,
        // rather than relying on the nested list's laid-out children.
        View attachment = attachments.getAdapter().getView(0, null, attachments);
        assertTrue(hasText(attachment, "Worksheet.pdf"));
        click(attachment.findViewById(R.id.ll_item_attach));
        WebActivity page = AppDriver.next(p1, WebActivity.class);
        assertEquals(AppDriver.backend().getUrl() + "/web/worksheet", page.getIntent().getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void parentMarksDoneAndTeacherSeesItInFeedback() {
        String text = unique("Write a poem");
        publish(text, true);
        HomeworkActivity p1 = openHomework("parent1");
        TextView done = waitRow(p1, R.id.pull_recycler_view, text).findViewById(R.id.tv_homework_state);
        click(done);
        // The state button becomes disabled once marking done has gone through, which is what this
        // wait looks for.
        AppDriver.waitUntil("marked done", () -> !done.isEnabled());

        HomeworkActivity t1 = openHomework("teacher1");
        click(waitRow(t1, R.id.pull_recycler_view, text).findViewById(R.id.tv_homework_state));
        HomeworkFeedbackActivity fb = AppDriver.next(t1, HomeworkFeedbackActivity.class);
        // The teacher's feedback screen must show Lily Chen as confirmed and Amy Li as still
        // unconfirmed, so the mark did not apply to the whole class.
        assertTrue(student(fb, "Lily Chen").confirmed);
        assertEquals(false, student(fb, "Amy Li").confirmed);
    }

    @Test
    public void parentConfirmsFromUnconfirmedList() {
        String text = unique("Learn the words");
        publish(text, true);
        HomeworkActivity p1 = openHomework("parent1");
        waitRow(p1, R.id.pull_recycler_view, text);
        // The unconfirmed-count layout on the list opens the screen of homework not yet confirmed.
        click(p1.findViewById(R.id.uncheck_count_number_layout));
        HomeUnCheckedActivity unchecked = AppDriver.next(p1, HomeUnCheckedActivity.class);
        TextView confirm = waitRow(unchecked, R.id.pull_recycler_view, text).findViewById(R.id.tv_homework_state);
        click(confirm);
        AppDriver.waitUntil("confirmed", () -> !confirm.isEnabled());

        HomeworkActivity again = openHomework("parent1");
        String finished = again.getString(R.string.homework_finished);
        // The list shows its cache first, then the server's answer.
        AppDriver.waitUntil("finished state", () -> {
            // The row can be null while the reopened list is still loading.
            View row = row(again.findViewById(R.id.pull_recycler_view), text);
            return row != null && finished.equals(((TextView) row.findViewById(R.id.tv_homework_state)).getText().toString());
        });
    }

    @Test
    public void teacherDeletesHomework() {
        String text = unique("Draw a map");
        publish(text, false);
        HomeworkActivity t1 = openHomework("teacher1");
        click(waitRow(t1, R.id.pull_recycler_view, text).findViewById(R.id.tv_homework_operate_delete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil("row removed", () -> row(t1.findViewById(R.id.pull_recycler_view), text) == null);

        HomeworkActivity p1 = openHomework("parent1");
        AppDriver.waitUntil("list loaded", () -> loaded(p1));
        assertNull(row(p1.findViewById(R.id.pull_recycler_view), text));
    }

    @Test
    public void leaderSeesStatisticsThenClassHomeworkAndItsFeedback() {
        String text = unique("Count to 100");
        publish(text, true);
        HomeworkCountActiviy count = route("leader", "homeworkCount", HomeworkCountActiviy.class);
        TextView total = count.findViewById(R.id.home_work_class_task_count);
        AppDriver.waitUntil("statistics", () -> total.getText().length() > 0);
        // At least one, not exactly one, because homework published by other tests is counted too.
        assertTrue(Integer.parseInt(total.getText().toString()) >= 1);

        AppDriver.click(count, R.id.titleBar_right_text);
        HomeWorkClassInfoActivity classes = AppDriver.next(count, HomeWorkClassInfoActivity.class);
        // The leader drills from the class list into one class, then into that homework's
        // per-class feedback.
        click(waitRow(classes, R.id.behavior_class_info_list, "Grade 1 Class 1").findViewById(R.id.item_class_infos_layout));
        SingleClassHomeworkDetailsActivity one = AppDriver.next(classes, SingleClassHomeworkDetailsActivity.class);
        click(waitRow(one, R.id.pull_recycler_view, text).findViewById(R.id.tv_homework_state));
        HomeworkFeedbackByClassActivity fb = AppDriver.next(one, HomeworkFeedbackByClassActivity.class);
        // No parent confirmed this homework, so the student is still unconfirmed.
        assertEquals(false, student(fb, "Lily Chen").confirmed);
    }

    @Test
    public void leaderStatisticsHandEachTabsChartOfTodaysHomeworkToThePage() throws Exception {
        publish(unique("Sing a song"), false);
        publish(unique("Paint a tree"), false);
        HomeworkCountActiviy count = route("leader", "homeworkCount", HomeworkCountActiviy.class);
        ShadowWebView page = Shadows.shadowOf((WebView) count.findViewById(R.id.homework_count_webview));
        // Formatted as month-day, for example 03-07, to match the chart's last label.
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd"));
        // Today's bars: one class, one teacher, two homework.
        int[][] tabs = {{R.id.home_work_left_btn, 1}, {R.id.home_work_center_btn, 1}, {R.id.home_work_right_btn, 2}};
        for (int[] tab : tabs) {
            // Each tab asks the page to redraw its chart; `tab[0]` is the button and `tab[1]` is
            // today's expected bar.
            click(count, tab[0]);
            AppDriver.waitUntil("chart", () -> {
                String url = page.getLastLoadedUrl();
                // Earlier loads, such as the page itself, are not chart calls, so polling
                // continues until an updateChat call is the latest URL.
                if (!url.startsWith("javascript:updateChat(")) {
                    return false;
                }
                // The chart JSON is the argument text: the prefix and the trailing ")" are cut
                // off, so "javascript:updateChat({...})" yields "{...}".
                Chart chart = new Gson().fromJson(url.substring("javascript:updateChat(".length(), url.length() - 1), Chart.class);
                int last = chart.getLabels().size() - 1;
                // Only the last bar is checked; it must carry today's label and the expected
                // count.
                return today.equals(chart.getLabels().get(last)) && chart.getValues().get(last) == tab[1];
            });
        }
        // Checks that the bundled page defines the function the loaded URLs call.
        assertTrue(new String(count.getAssets().open("bar.html").readAllBytes()).contains("function updateChat(chart)"));
    }

    @Test
    public void parentOpensTheTipPage() {
        HomeworkActivity p2 = openHomework("parent2");
        // The notice bar may not exist until the list has loaded, hence the null check before
        // reading its text.
        AppDriver.waitUntil("tip", () -> p2.findViewById(R.id.uncheck_count_number_notice_bar) != null
                && hasText(p2.findViewById(R.id.uncheck_count_number_notice_bar), "homework checked"));
        click(p2.findViewById(R.id.uncheck_count_number_layout));
        // Reads the started intent without creating the web activity.
        Intent web = Shadows.shadowOf(p2).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra(WebActivity.EXTRA_URL).contains("buy-homework-check"));
    }

    @Test
    public void publishingWithoutClassSaysChooseAClass() {
        HomeworkPublishActivity pub = write(unique("No class"));
        AppDriver.click(pub, R.id.titleBar_right_text);
        // Submitting without a class shows the confirm-no-class toast instead of publishing.
        assertEquals(pub.getString(R.string.confirm_no_class), ShadowToast.getTextOfLatestToast());
        // The publish screen stays open, so the user can still pick a class.
        assertTrue(!pub.isFinishing());
    }
}
