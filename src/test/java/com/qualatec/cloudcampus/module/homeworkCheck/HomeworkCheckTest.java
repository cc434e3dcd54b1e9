/*
 * Robolectric tests that drive the homework check plugin through the UI as signed-in parents: the
 * unpaid offer, submitting a photo with a memo, playing a voice remark, answer feedback and
 * adoption on the checked detail, wrong-question feedback, the text explanation, teacher info,
 * learning analysis and the refusal of a photo-less submit. The helpers build on one another:
 * lessonPlugin opens a plugin from the lesson tab, records pays and loads the record list,
 * commitScreen and submit send a homework from it, and detail opens that homework and waits for
 * its three marks. Paid flags live in Store and sent feedback in the backend store, both shared
 * across tests, so every memo is made unique to find its own row.
 */
package com.qualatec.cloudcampus.module.homeworkCheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.homeworkCheck.homeworkDetail.HomeworkCheckDetailActivity;
import com.qualatec.cloudcampus.module.homeworkCheck.homeworkDetail.WrongQuestionDetailActivity;
import com.qualatec.cloudcampus.module.homeworkCheck.view.CheckMarkView;
import com.qualatec.cloudcampus.module.plugin.PluginKeys;
import com.qualatec.cloudcampus.stub.Store;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.thrift.homeworkcheck.PostPaperFeedbackReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import static com.qualatec.cloudcampus.AppDriver.click;
import static com.qualatec.cloudcampus.AppDriver.waitRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeworkCheckTest {
    /**
     * Store ids paired with the sign-ins "parent1" and "parent2"; records() pays for PARENT1 and
     * the unpaid test clears PARENT2.
     */
    private static final long PARENT1 = 1001, PARENT2 = 1002;

    /**
     * Depth-first search: returns v itself if it is of the type, otherwise the first match among
     * its children in child order, or null if nothing in the tree matches.
     */
    @SuppressWarnings("unchecked")
    private static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return (V) v;
        }
        // The instanceof test in the loop condition guards the cast, so a leaf view runs no
        // iterations and falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the start of an activity of a type and gives its Intent. */
    private static Intent started(Activity from, Class<?> type) {
        // A one-element array because the lambda can only capture effectively final locals; it
        // carries the match out of the polled condition.
        Intent[] found = new Intent[1];
        AppDriver.waitUntil("start of " + type.getSimpleName(), () -> {
            Intent i;
            // Drains every started intent queued on the shadow and keeps the last one whose
            // component matches, so intents of other types are consumed and a later call will not
            // see them again.
            while ((i = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                // Implicit intents have no component, hence the null check before comparing class
                // names.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Writes a blank 200x300 RGB PNG into the app's cache dir; the nanoTime in the name keeps each
     * call's file distinct.
     */
    private static String photo() throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page" + System.nanoTime() + ".png");
        ImageIO.write(new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB), "png", f);
        return f.getAbsolutePath();
    }

    /** Signs in, scrolls the lesson tab to its second module (after the banner and Tools) and taps a plugin of it. */
    private static <T extends Activity> T lessonPlugin(String user, String title, Class<T> type) {
        MainActivity main = AppDriver.signIn(user, "abc123");
        // Tab index 2 of the main tab bar is the lesson tab, whose fragment is looked up by
        // PluginKeys.LESSON next.
        click(((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2));
        View lesson = main.getSupportFragmentManager().findFragmentByTag(PluginKeys.LESSON).getView();
        // Each poll scrolls to position 2 again, because the list may still be filling when the
        // first poll runs; the title is looked for only once the module's rows are bound.
        AppDriver.waitUntil("module of " + title, () -> {
            ((PullRecyclerView) lesson.findViewById(R.id.pull_recycler_view)).setSelection(2);
            return AppDriver.findText(lesson, title) != null;
        });
        AppDriver.clickText(lesson, title);
        // The tap starts the plugin's screen from main, and next yields it as the requested
        // activity type.
        return AppDriver.next(main, type);
    }

    /** The check records of a paid parent1, loaded. */
    private static HomeworkCheckRecordActivity records() {
        // Paying before sign-in makes the record screen show its list states rather than the
        // unpaid offer.
        Store.setPaid(PARENT1, Store.HOMEWORK_CHECK, true);
        HomeworkCheckRecordActivity rec = lessonPlugin("parent1", "Homework check", HomeworkCheckRecordActivity.class);
        ViewFlipper flipper = rec.findViewById(R.id.homework_check_view_fipper);
        // Flipper children 0 and 2 are the two states reached once records load; child 1 is the
        // unpaid offer that unpaidParentSeesTheServicePageOffer waits for.
        AppDriver.waitUntil("records", () -> flipper.getDisplayedChild() == 0 || flipper.getDisplayedChild() == 2);
        return rec;
    }

    /** Parent1 opens the commit screen from the records and picks Math. */
    private static HomeworkCommitActivity commitScreen(HomeworkCheckRecordActivity rec) {
        ViewFlipper flipper = rec.findViewById(R.id.homework_check_view_fipper);
        // The button that opens the commit screen depends on which loaded state is shown: the
        // title bar's right text on child 0, the homework button on child 2.
        AppDriver.click(rec, flipper.getDisplayedChild() == 0 ? R.id.titleBar_right_text : R.id.homework_btn);
        HomeworkCommitActivity commit = AppDriver.next(rec, HomeworkCommitActivity.class);
        Spinner subject = commit.findViewById(R.id.sp_commit_subject);
        // Waits for at least two entries so that selection index 1, Math per the doc comment,
        // exists when chosen.
        AppDriver.waitUntil("subjects", () -> subject.getAdapter() != null && subject.getAdapter().getCount() > 1);
        subject.setSelection(1);
        return commit;
    }

    /** Parent1 submits a homework photo with a memo; returns the records showing it. */
    private static HomeworkCheckRecordActivity submit(String memo) throws IOException {
        HomeworkCheckRecordActivity rec = records();
        HomeworkCommitActivity commit = commitScreen(rec);
        // The result the photo picker would hand back: a list with the one generated photo path
        // under "selected_pic".
        Intent picked = new Intent().putStringArrayListExtra("selected_pic", new ArrayList<>(Collections.singletonList(photo())));
        AppDriver.click(commit, R.id.btn_commit_add_photo);
        // started() consumes the picker's launch intent, and receiveResult delivers RESULT_OK with
        // the picked path back to the commit screen as if the picker had returned.
        Shadows.shadowOf(commit).receiveResult(started(commit, PhotoSelectedGridActivity.class), Activity.RESULT_OK, picked);
        AppDriver.type(commit, R.id.et_commit_text, memo);
        AppDriver.click(commit, R.id.titleBar_right_text);
        // A successful submit finishes the commit screen; the records activity returned is the one
        // opened earlier, which then lists the memo.
        AppDriver.waitUntil("submitted", commit::isFinishing);
        return rec;
    }

    /** Submits a homework and opens its checked detail; waits for its marks (tick, wrong, text). */
    private static HomeworkCheckDetailActivity detail(String memo) throws IOException {
        HomeworkCheckRecordActivity rec = submit(memo);
        click(waitRow(rec, R.id.homework_check_record, memo));
        HomeworkCheckDetailActivity detail = AppDriver.next(rec, HomeworkCheckDetailActivity.class);
        waitMarks(detail);
        return detail;
    }

    /**
     * Waits until the marks view exists with exactly three children; tests then use child 0
     * (tick), 1 (wrong) and 2 (text) by index.
     */
    private static CheckMarkView waitMarks(Activity a) {
        AppDriver.waitUntil("marks", () -> find(a.getWindow().getDecorView(), CheckMarkView.class) != null
                && find(a.getWindow().getDecorView(), CheckMarkView.class).getChildCount() == 3);
        return find(a.getWindow().getDecorView(), CheckMarkView.class);
    }

    @Test
    public void unpaidParentSeesTheServicePageOffer() {
        Store.setPaid(PARENT2, Store.HOMEWORK_CHECK, false);
        HomeworkCheckRecordActivity rec = lessonPlugin("parent2", "Homework check", HomeworkCheckRecordActivity.class);
        ViewFlipper flipper = rec.findViewById(R.id.homework_check_view_fipper);
        AppDriver.waitUntil("unpaid view", () -> flipper.getDisplayedChild() == 1);
        AppDriver.click(rec, R.id.btn_goto_use);
        // The offer button opens the web page whose URL contains the buy-homework-check path.
        assertTrue(started(rec, WebActivity.class).getStringExtra(WebActivity.EXTRA_URL).contains("buy-homework-check"));
    }

    @Test
    public void submittedHomeworkShowsInRecordsWithItsVoiceRemark() throws IOException {
        String memo = unique("Page 12");
        HomeworkCheckRecordActivity rec = submit(memo);
        // The user sees this screen; Robolectric leaves its window hidden, so each relayout of the
        // list would stop a playing row's animation.
        rec.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Every media source reports a 60000 ms duration and no preparation delay, so the voice
        // remark can start playing under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        AppDriver.waitUntil("remark", () -> waitRow(rec, R.id.homework_check_record, memo)
                .findViewById(R.id.homework_check_comment_audio).isShown());
        click(waitRow(rec, R.id.homework_check_record, memo).findViewById(R.id.homework_check_comment_audio));
        // The audio icon's drawable is an AnimationDrawable; it running is the sign that the
        // remark is playing.
        AppDriver.waitUntil("remark playing", () -> ((AnimationDrawable) ((ImageView) waitRow(rec, R.id.homework_check_record, memo)
                .findViewById(R.id.homework_check_comment_audio)).getDrawable()).isRunning());
    }

    @Test
    public void checkedHomeworkDetailTakesAnswerFeedbackThenIsAdopted() throws IOException {
        String memo = unique("Page 13");
        HomeworkCheckDetailActivity detail = detail(memo);
        AppDriver.click(detail, R.id.btn_check_rotate);
        // The first feedback tap comes before choosing the tick mark (child 0); the second tap
        // sends the feedback, confirmed by the app's success toast.
        AppDriver.click(detail, R.id.btn_check_feedback);
        click(waitMarks(detail).getChildAt(0).findViewById(R.id.imageview_mark));
        AppDriver.click(detail, R.id.btn_check_feedback);
        AppDriver.waitUntil("feedback sent", () -> "反馈已提交".equals(ShadowToast.getTextOfLatestToast()));

        ((RatingBar) detail.findViewById(R.id.rb_check_score)).setRating(4);
        // The comment carries the memo so the adopted record's row can be told apart from earlier
        // tests' rows.
        AppDriver.type(detail, R.id.et_check_comment, "Thanks " + memo);
        AppDriver.click(detail, R.id.btn_check_adopt);
        AppDriver.waitUntil("adopted", detail::isFinishing);
        // records() signs in again and reloads the list, which now shows the adoption comment.
        waitRow(records(), R.id.homework_check_record, "Thanks " + memo);
    }

    @Test
    public void wrongQuestionFeedbackIsStored() throws IOException {
        HomeworkCheckDetailActivity detail = detail(unique("Page 14"));
        // Child 1 is the wrong mark; tapping its image opens the wrong-question screen.
        click(waitMarks(detail).getChildAt(1).findViewById(R.id.imageview_mark));
        WrongQuestionDetailActivity wrong = AppDriver.next(detail, WrongQuestionDetailActivity.class);
        AppDriver.click(wrong, R.id.chk_reason_check);
        AppDriver.type(wrong, R.id.et_wrong_question_note, "The answer was right");
        AppDriver.click(wrong, R.id.btn_wrong_question_feedback);
        // The feedback button turning disabled is the sign the request went through.
        AppDriver.waitUntil("feedback sent", () -> !wrong.findViewById(R.id.btn_wrong_question_feedback).isEnabled());
        // Reads the first paper feedback request recorded by the test backend.
        PostPaperFeedbackReq sent = AppDriver.backend().getStore().paperFeedback().get(0);
        // Ticking the reason check box sends reason code 2.
        assertEquals(Collections.singletonList(2), sent.getReasonList());
        assertEquals("The answer was right", sent.getNote());

        // Restarting the detail with the same intent shows whether the sent feedback persists: the
        // reopened wrong question keeps its button disabled.
        HomeworkCheckDetailActivity again = AppDriver.start(HomeworkCheckDetailActivity.class, detail.getIntent());
        click(waitMarks(again).getChildAt(1).findViewById(R.id.imageview_mark));
        WrongQuestionDetailActivity reopened = AppDriver.next(again, WrongQuestionDetailActivity.class);
        assertFalse(reopened.findViewById(R.id.btn_wrong_question_feedback).isEnabled());
    }

    @Test
    public void textExplanationOpensFromItsMark() throws IOException {
        HomeworkCheckDetailActivity detail = detail(unique("Page 15"));
        // Unlike the other marks, the text mark is tapped on the child itself, not on its image
        // view.
        click(waitMarks(detail).getChildAt(2));
        TextExplainDetailActivity text = AppDriver.next(detail, TextExplainDetailActivity.class);
        assertEquals("Carry the ten before adding the ones", ((TextView) text.findViewById(R.id.tv_text_explain)).getText().toString());
    }

    @Test
    public void checkingTeacherInfoOpensFromTheRecord() throws IOException {
        String memo = unique("Page 16");
        HomeworkCheckRecordActivity rec = submit(memo);
        click(waitRow(rec, R.id.homework_check_record, memo).findViewById(R.id.homework_check_teacher_info));
        TeacherInfoActivity info = AppDriver.next(rec, TeacherInfoActivity.class);
        TextView name = info.findViewById(R.id.tv_teacher_name);
        // The teacher's name fills in asynchronously, so it is awaited before comparing.
        AppDriver.waitUntil("teacher", () -> name.getText().length() > 0);
        assertEquals("Mr Liu", name.getText().toString());
    }

    @Test
    public void learningAnalysisListsCheckedHomeworkAndOpensOne() throws IOException {
        // Submitting first gives parent1 a checked homework for the analysis list to show, found
        // by its subject Math.
        submit(unique("Page 17"));
        LearnAnalysisListActivity list = lessonPlugin("parent1", "Learning analysis", LearnAnalysisListActivity.class);
        click(waitRow(list, R.id.homework_check_record, "Math"));
        TextExplainDetailActivity text = AppDriver.next(list, TextExplainDetailActivity.class);
        // The explanation summarises the check as one right and one wrong answer.
        assertTrue(((TextView) text.findViewById(R.id.tv_text_explain)).getText().toString().contains("1 right, 1 wrong"));
    }

    @Test
    public void submittingWithoutPhotoAsksForOne() {
        HomeworkCommitActivity commit = commitScreen(records());
        AppDriver.click(commit, R.id.titleBar_right_text);
        assertEquals("请添加作业图片", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal toast.
        assertFalse(commit.isFinishing());
    }

    /**
     * Appends nanoTime so texts differ between tests that share the backend and its stored rows.
     */
    private static String unique(String what) {
        return what + " " + System.nanoTime();
    }
}
