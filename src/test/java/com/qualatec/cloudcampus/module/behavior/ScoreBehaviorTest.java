package com.qualatec.cloudcampus.module.behavior;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.PerformanceConfigCache;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.behavior.bean.ChildPerformanceReportBean;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;
import com.qualatec.cloudcampus.module.score.ExamBean;
import com.qualatec.cloudcampus.module.score.ScoreActivity;
import com.qualatec.cloudcampus.stub.Store;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.thrift.cloudcampus.HomeworkCountListItem;
import com.qualatec.thrift.cloudcampus.PerformanceReport;
import com.qualatec.thrift.cloudcampus.PerformanceReportSubject;
import com.qualatec.thrift.cloudcampus.PerformanceReportValue;
import com.qualatec.thrift.plugin.Plugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScoreBehaviorTest {
    /**
     * Formatted once when the class loads, in the default time zone, as yyyy-MM-dd; reports whose
     * title equals it count as today's.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    /** Opens a main-screen plugin the way its list item does. */
    private static void openPlugin(Activity main, String key) {
        Plugin plugin = new Plugin();
        plugin.setKey(key);
        plugin.setTitle(key);
        // createList wraps the bare plugin in its list item, and open starts whatever screen that
        // item maps the key to, as a tap on the main screen would.
        PluginItem.createList(Collections.singletonList(plugin)).get(0).open(main);
    }

    private static MainActivity signInTeacher() {
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        // The wait passes only when the cache holds a non-empty behaviour configuration list, not
        // merely a non-null one.
        AppDriver.waitUntil("behaviour config", () -> PerformanceConfigCache.getInstance().getBehaviorConfigs() != null
                && !PerformanceConfigCache.getInstance().getBehaviorConfigs().isEmpty());
        return main;
    }

    private static RecyclerView recycler(View root) {
        // Depth-first search: the root itself counts first, then each child in order; the first
        // RecyclerView found is returned, or null when the tree has none.
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the row of a list item (past the list's headers). */
    @SuppressWarnings("unchecked")
    private static void tapRow(PullRecyclerView list, int index) {
        RecyclerAdapter<Object> adapter = list.getAdapter();
        // Every adapter item that is not data is taken to sit before the data: with one header and
        // five rows getItemCount is 6, so index 0 maps to 6 - 5 + 0 = 1.
        int position = adapter.getItemCount() - adapter.getData().size() + index;
        // The row is created and bound directly on the adapter, so the click works without a
        // laid-out list; the parent passed is the RecyclerView found inside the pull list.
        RecyclerViewHolder holder = adapter.createViewHolder(recycler(list), adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    /** Register screen (class, item) to the seat picker, for the first behaviour item. */
    private static SelectStudentByNameActivity pickItem(Activity from) {
        BehaviorTeacherRegisterActivity register = AppDriver.next(from, BehaviorTeacherRegisterActivity.class);
        // Taps the first behaviour item on the register screen, which must then start the seat
        // picker.
        tapRow(register.mPullRecyclerView, 0);
        // The seat picker is returned typed as SelectStudentByNameActivity, whose mGrid and result
        // code the other helpers use.
        return AppDriver.next(register, SelectStudentBySeatActivity.class);
    }

    /** Ticks a student in the picker and records a good mark. */
    private static void recordGood(SelectStudentByNameActivity picker, String student) {
        for (int i = 0; i < picker.mGrid.getCount(); i++) {
            // Matches on the item's string form containing the name, so every item whose text
            // contains it is ticked, not only the first.
            if (String.valueOf(picker.mGrid.getItemAtPosition(i)).contains(student)) {
                picker.mGrid.performItemClick(null, i, i);
            }
        }
        AppDriver.click(picker, R.id.select_student_good);
        // Waits for the registration toast, then checks that the picker set RESULT_RECORDED as its
        // result.
        AppDriver.waitUntil("recorded", () -> "登记成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(SelectStudentByNameActivity.RESULT_RECORDED, Shadows.shadowOf(picker).getResultCode());
    }

    /** Teacher1 records a good mark for a student through the main screen's shortcut. */
    private static void teacherRecordsGood(String student) {
        MainActivity main = signInTeacher();
        // The shortCut enterType starts the register screen from main without the behaviour
        // plugin; pickItem then finds it through AppDriver.next.
        main.startActivity(new Intent(main, BehaviorTeacherRegisterActivity.class).putExtra("enterType", "shortCut"));
        recordGood(pickItem(main), student);
    }

    /** Good marks of today in a class's (or a child's) reports. */
    private static int goodToday(Iterable<PerformanceReport> reports) {
        int good = 0;
        for (PerformanceReport report : reports) {
            // Only reports titled with TODAY contribute; every other report iterates an empty
            // list.
            for (PerformanceReportSubject subject : TODAY.equals(report.title) ? report.subjects : Collections.<PerformanceReportSubject>emptyList()) {
                // A subject with null values counts as having none.
                for (PerformanceReportValue value : subject.values != null ? subject.values : Collections.<PerformanceReportValue>emptyList()) {
                    // Only values of type 1 are summed, each adding its value field: (type 1,
                    // value 2) and (type 2, value 1) together add 2.
                    good += value.type == 1 ? value.value : 0;
                }
            }
        }
        return good;
    }

    private static int parentGoodToday(BehaviorParentReportAcitivity report) {
        List<PerformanceReport> reports = new ArrayList<>();
        for (Object bean : report.mPullRecycler.getAdapter().getData()) {
            // Each adapter item is unwrapped from its ChildPerformanceReportBean; any other item
            // type would throw ClassCastException.
            reports.add(((ChildPerformanceReportBean) bean).report);
        }
        return goodToday(reports);
    }

    private static BehaviorParentReportAcitivity parentReport(String user) {
        MainActivity main = AppDriver.signIn(user, "abc123");
        openPlugin(main, "behavior");
        BehaviorParentReportAcitivity report = AppDriver.next(main, BehaviorParentReportAcitivity.class);
        // && binds tighter than ||, so the wait ends when the purchase layout shows, the empty
        // view shows, or the list shows with at least one item.
        AppDriver.waitUntil("report loaded", () -> report.privilegeLayout.getVisibility() == View.VISIBLE
                || report.empty_view.getVisibility() == View.VISIBLE || report.mPullRecycler.getVisibility() == View.VISIBLE
                && report.mPullRecycler.getAdapter().getData().size() > 0);
        return report;
    }

    /** The list position of the first exam, -1 while none is listed. */
    private static int exam(ListView list) {
        // The null check covers a list whose adapter is not set yet; with no ExamBean listed the
        // result is -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof ExamBean) {
                return i;
            }
        }
        return -1;
    }

    /** The first subject's cell of the first exam's row. */
    private static View firstScore(ListView list) {
        // Builds a fresh row view for the first exam, with no recycled view, then the first cell
        // of that row's score grid.
        GridView grid = list.getAdapter().getView(exam(list), null, list).findViewById(R.id.gridView_score);
        return grid.getAdapter().getView(0, null, grid);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void examListShowsTheChildsScoresAndOpensTheReportPage() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        openPlugin(main, "score");
        ScoreActivity scores = AppDriver.next(main, ScoreActivity.class);
        ListView list = scores.findViewById(R.id.list_score);
        // The subject labels come with the exam config, which may arrive after the list.
        AppDriver.waitUntil("exams with their labels", () -> exam(list) >= 0
                && "Chinese".equals(text(firstScore(list), R.id.tv_score_grid_item)));
        // The row is read from a view built by getView, so its texts reflect the adapter's current
        // data.
        View row = list.getAdapter().getView(exam(list), null, list);
        assertEquals("Mid-term exam", text(row, R.id.tv_score_describe));
        assertEquals("95", text(firstScore(list), R.id.tv_score_grid_grade));

        // The row's check control opens the report page, whose URL carries the exam id and the
        // child's user id as query parameters.
        row.findViewById(R.id.tv_score_grid_check).performClick();
        WebActivity web = AppDriver.next(scores, WebActivity.class);
        assertEquals(AppDriver.backend().getUrl() + "/web/score-report?examId=401&userId=5001",
                web.getIntent().getStringExtra(WebActivity.EXTRA_URL));
    }

    @Test
    public void parentReportIsBehindThePurchaseUntilPaid() {
        // Unpaid, the parent's report shows the purchase layout, and its button opens a backend
        // web page.
        Store.setPaid(1002, Store.BEHAVIOR_REPORT, false);
        BehaviorParentReportAcitivity report = parentReport("parent2");
        assertEquals(View.VISIBLE, report.privilegeLayout.getVisibility());
        report.privilegeBtn.performClick();
        WebActivity buy = AppDriver.next(report, WebActivity.class);
        assertTrue(buy.getIntent().getStringExtra(WebActivity.EXTRA_URL).startsWith(AppDriver.backend().getUrl() + "/web/"));

        // Paying and reopening as the same parent must hide the purchase layout, so the second
        // open has to reflect the new Store state.
        Store.setPaid(1002, Store.BEHAVIOR_REPORT, true);
        BehaviorParentReportAcitivity paid = parentReport("parent2");
        assertEquals(View.GONE, paid.privilegeLayout.getVisibility());
    }

    @Test
    public void behaviourRecordedByTheTeacherShowsInTheParentsReport() {
        Store.setPaid(1001, Store.BEHAVIOR_REPORT, true);
        // The count before recording is read through the same screen, so marks from earlier tests
        // cancel out.
        int before = parentGoodToday(parentReport("parent1"));
        teacherRecordsGood("Lily Chen");
        BehaviorParentReportAcitivity report = parentReport("parent1");
        assertEquals(before + 1, parentGoodToday(report));
        assertEquals(View.GONE, report.privilegeLayout.getVisibility());
    }

    @Test
    public void teacherCheckListsTheClassRecordsAndRecordsMore() {
        MainActivity main = signInTeacher();
        openPlugin(main, "behavior");
        BehaviorTeacherCheckActivity check = AppDriver.next(main, BehaviorTeacherCheckActivity.class);
        // Ends when the empty view is anything but GONE or the list has rows.
        AppDriver.waitUntil("records", () -> check.mEmptyView.getVisibility() != View.GONE || check.mListView.getCount() > 0);
        List<PerformanceReport> shown = new ArrayList<>();
        for (int i = 0; i < check.mListView.getCount(); i++) {
            shown.add((PerformanceReport) check.mListView.getItemAtPosition(i));
        }
        int before = goodToday(shown);

        // The right title-bar text leads to the register screen, from which pickItem continues.
        AppDriver.click(check, R.id.titleBar_right_text);
        SelectStudentByNameActivity picker = pickItem(check);
        recordGood(picker, "Amy Li");
        // Hands the check screen a result as if the register activity it started had returned,
        // with 101 as the result code; the wait below expects today's row on top with one more
        // good mark.
        Shadows.shadowOf(check).receiveResult(new Intent(check, BehaviorTeacherRegisterActivity.class), 101, null);
        AppDriver.waitUntil("today's row", () -> check.mListView.getCount() > 0
                && TODAY.equals(((PerformanceReport) check.mListView.getItemAtPosition(0)).title)
                && goodToday(Collections.singletonList((PerformanceReport) check.mListView.getItemAtPosition(0))) == before + 1);
        View row = check.mListView.getAdapter().getView(0, null, check.mListView);
        // The row's second text line is expected to name the subject followed by a plus count.
        assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().contains("Chinese: +"));
    }

    @Test
    public void leaderSeesTheRecordInTheBehaviourCounts() {
        // Reads the count as the leader, has teacher1 record a mark for Amy Li, then reads again;
        // each read signs in afresh.
        int before = leaderCount();
        teacherRecordsGood("Amy Li");
        assertEquals(before + 1, leaderCount());
    }

    /** The leader's behaviour count of class 101 (route behaviorCount). */
    private static int leaderCount() {
        MainActivity main = AppDriver.signIn("leader", "abc123");
        UrlRouter.getInstance().open(main, "yxy://behaviorCount");
        BehaviorLeaderViewActivity stats = AppDriver.next(main, BehaviorLeaderViewActivity.class);
        // Waits for exactly two rows and a non-empty summary, then checks the summary label and
        // that the first row is the expected class.
        AppDriver.waitUntil("counts", () -> stats.mListView.getCount() == 2 && stats.mSummaryView.getText().length() > 0);
        assertTrue(stats.mSummaryView.getText().toString().contains("表现记录数"));
        HomeworkCountListItem item = (HomeworkCountListItem) stats.mListView.getItemAtPosition(0);
        assertEquals("Grade 1 Class 1", item.className);
        // The count arrives as a string in homeworkCount and is parsed; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(item.homeworkCount);
    }

    @Test
    public void noStudentChosenIsRefused() {
        MainActivity main = signInTeacher();
        main.startActivity(new Intent(main, BehaviorTeacherRegisterActivity.class).putExtra("enterType", "shortCut"));
        SelectStudentByNameActivity picker = pickItem(main);
        // Pressing good with no student ticked must show the refusal toast and leave the picker
        // open.
        AppDriver.click(picker, R.id.select_student_good);
        assertEquals("请选择学生", ShadowToast.getTextOfLatestToast());
        assertTrue(!picker.isFinishing());
    }
}
