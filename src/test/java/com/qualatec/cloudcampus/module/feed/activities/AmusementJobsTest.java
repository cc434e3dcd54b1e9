/*
 * Robolectric tests that drive the class-activity screens end to end through AppDriver: each test
 * signs in as a seeded user, opens the activities list or one activity's detail screen, and acts
 * through the publish, recorder, report, statistics and profile screens. Private helpers search
 * the window's view tree for text, scroll visible RecyclerViews between polls, climb from a view
 * to its list row, and pick list-dialog entries through the builder's stored callback. Sent
 * entries are checked in the newest tab's adapter data rather than on screen. Texts and titles
 * carry System.nanoTime so they match only this run's posts, and many tests sign in a second user
 * to see that a change reaches others.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.media.RecorderActivity;
import com.qualatec.cloudcampus.media.rxaudio.AudioRecorder;
import com.qualatec.cloudcampus.module.feed.ReportActivity;
import com.qualatec.cloudcampus.module.feed.activities.ui.AmusementDetailActivity;
import com.qualatec.cloudcampus.module.feed.activities.ui.BaseAmusementFragment;
import com.qualatec.cloudcampus.module.feed.activities.ui.VoteDetailActivity;
import com.qualatec.cloudcampus.module.feed.bean.AmusementBean;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.classfeed.FeedPublishActivity;
import com.qualatec.cloudcampus.module.profile.UserProfileActivity;
import com.qualatec.cloudcampus.player.AudioManager;
import com.qualatec.cloudcampus.stub.Store;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.cloudcampus.ui.common.publish.RecordPublishActivity;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.view.image.ImageSquareGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AmusementJobsTest {

    /** Signs in, opens the me tab and its class activities entry. */
    private static ClassAmusementListActivity openList(String user) {
        MainActivity main = AppDriver.signIn(user, "abc123");
        ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(3).performClick();
        AppDriver.click(main, R.id.rl_class_amusement);
        return AppDriver.next(main, ClassAmusementListActivity.class);
    }

    private static AmusementDetailActivity openActivity(String user, String name) {
        // The list is opened as the given user, so what the detail screen offers (edit menu,
        // delete buttons) depends on that user's role.
        ClassAmusementListActivity list = openList(user);
        // waitText scrolls the list until the title appears, and clickItem clicks the whole row
        // rather than the text view inside it.
        clickItem(waitText(list, name));
        return AppDriver.next(list, AmusementDetailActivity.class);
    }

    /** The shown view below root whose text contains this text, or null. */
    private static TextView findText(View root, String text) {
        // The root itself is returned without an isShown check; only matches found below it are
        // filtered by visibility.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                // A hidden match is skipped and the loop goes on to the next sibling, so text in a
                // hidden tab or collapsed view is never returned from a child.
                if (found != null && found.isShown()) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the text, scrolling the lists on (and back to the top at their end) meanwhile. */
    private static TextView waitText(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        // scroll always returns true, so "scroll(root) && false" is false: each poll that misses
        // the text scrolls once as a side effect and keeps waiting, and the condition holds only
        // when the text is found.
        AppDriver.waitUntil("text " + text, () -> findText(root, text) != null || scroll(root) && false);
        // Searched again after the wait, since the lambda's result is only a boolean.
        return findText(root, text);
    }

    private static boolean scroll(View v) {
        // A shown RecyclerView is handled here and its rows are not searched further; a hidden one
        // falls to the ViewGroup branch, which looks for lists inside it.
        if (v instanceof RecyclerView && v.isShown()) {
            RecyclerView list = (RecyclerView) v;
            if (list.canScrollVertically(1)) {
                // Half a page per poll, so rows overlap between steps and no row is skipped; a 800
                // px high list moves 400 px.
                list.scrollBy(0, list.getHeight() / 2);
            } else {
                // At the end it jumps back to row 0, so repeated polls cycle through the whole
                // list instead of stopping at the bottom.
                list.scrollToPosition(0);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scroll(((ViewGroup) v).getChildAt(i));
            }
        }
        // Always true, which waitText's "&& false" relies on.
        return true;
    }

    /** The list item (child of a RecyclerView) holding the view. */
    private static View itemOf(View v) {
        // Precondition: v must lie inside a RecyclerView; otherwise the walk leaves the view tree
        // and ends in an exception rather than returning.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static boolean longPressImage(View v) {
        if (v instanceof ImageView && v.isShown() && v.isLongClickable()) {
            // The "|| true" makes a found image count as handled whether or not its long-click
            // listener consumed the event, so the search stops at the first shown, long-clickable
            // ImageView in depth-first order.
            return v.performLongClick() || true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The first subtree that found an image ends the search, so only one long-click is
                // sent.
                if (longPressImage(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void clickItem(View v) {
        // Clicks the row, not the inner text view, so the row's own click listener runs.
        itemOf(v).performClick();
        AppDriver.waitUntil("click", () -> true);
    }

    /** Picks an entry of the latest list dialog by index, as its callback defines it (the labels are stripped). */
    private static void chooseMenuItem(int index) throws Exception {
        // The latest dialog must be a MaterialDialog; any other kind fails this cast.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // listCallback is a private field of the builder, read by reflection because the shown
        // labels cannot be used to find the entry.
        Field callback = MaterialDialog.Builder.class.getDeclaredField("listCallback");
        callback.setAccessible(true);
        ((MaterialDialog.ListCallback) callback.get(dialog.getBuilder())).onSelection(dialog, null, index, null);
        AppDriver.waitUntil("menu choice", () -> true);
    }

    /** Whether the newest tab holds a sent (not only local) entry with this text. */
    private static boolean inNewest(AmusementDetailActivity detail, String text) {
        return newestEntry(detail, text) != null;
    }

    private static AmusementFeedBean newestEntry(AmusementDetailActivity detail, String text) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Only fragments whose title starts with the newest-tab string are searched, so the
            // same text in the hottest tab does not count.
            if (f instanceof BaseAmusementFragment && ((BaseAmusementFragment) f).getTitle().startsWith(detail.getString(R.string.newest))) {
                for (AmusementFeedBean bean : ((BaseAmusementFragment) f).getFeedAdapter().getItems()) {
                    // Entries flagged isFake are skipped, and the text must equal the content
                    // exactly, so a local entry still being sent does not count.
                    if (!bean.isFake && text.equals(bean.feed.getContent().getText())) {
                        return bean;
                    }
                }
            }
        }
        return null;
    }

    /** Posts a text entry through the activity's publish button; returns its text once it is sent. */
    private static String postTextEntry(AmusementDetailActivity detail) {
        // Waiting for the tab label first makes sure the detail screen has loaded before the
        // publish button is pressed.
        waitText(detail, detail.getString(R.string.newest));
        AppDriver.click(detail, R.id.amusement_publish_feed);
        FeedPublishActivity publish = AppDriver.next(detail, FeedPublishActivity.class);
        // The nanoTime suffix keeps the text unique, so inNewest cannot match an entry left by
        // another test.
        String text = "Read a story about owls " + System.nanoTime();
        AppDriver.type(publish, R.id.webView_publish_work, text);
        AppDriver.click(publish, R.id.titleBar_right_text);
        // The wait ends only when the adapter holds a sent copy, so callers can act on the entry
        // right after this returns.
        AppDriver.waitUntil("entry sent", () -> inNewest(detail, text));
        return text;
    }

    private static String createActivity(String prefix) {
        // Only teacher1 creates activities here, via the list's right title-bar text.
        ClassAmusementListActivity list = openList("teacher1");
        AppDriver.click(list, R.id.titleBar_right_text);
        AmusementPublishActivity publish = AppDriver.next(list, AmusementPublishActivity.class);
        // The remainder keeps the suffix to at most five digits; nanoTime 123456789 gives 56789
        // and the title "Kite day 56789".
        String title = prefix + " " + System.nanoTime() % 100000;
        AppDriver.type(publish, R.id.amusement_publish_title, title);
        AppDriver.type(publish, R.id.amusement_publish_content, "Bring a kite");
        AppDriver.click(publish, R.id.titleBar_right_text);
        // The publish screen finishing is the sign the activity was accepted; the title is then
        // looked up in a freshly opened list.
        AppDriver.waitUntil("publish done", publish::isFinishing);
        return title;
    }

    @Test
    public void teacherCreatesActivityThatIsListed() {
        String title = createActivity("Kite day");
        // Opening the activity as parent1 shows that a teacher's new activity reaches parents.
        AmusementDetailActivity detail = openActivity("parent1", title);
        waitText(detail, detail.getString(R.string.hottest));
        // The content typed by createActivity must appear in the detail screen.
        waitText(detail, "Bring a kite");
    }

    @Test
    public void listWithoutActivitiesShowsItsEmptyView() throws Exception {
        // Store keeps its activities in a private list; clearing it through reflection empties the
        // backend before the list is opened.
        Field activities = Store.class.getDeclaredField("activities");
        activities.setAccessible(true);
        ((List<?>) activities.get(AppDriver.backend().getStore())).clear();
        ClassAmusementListActivity list = openList("parent1");
        // The list loads asynchronously, so the empty view is waited for rather than checked at
        // once.
        AppDriver.waitUntil("empty view", () -> list.findViewById(R.id.empty_view_fl).getVisibility() == View.VISIBLE);
    }

    @Test
    public void activityWithoutTitleIsRefused() {
        ClassAmusementListActivity list = openList("teacher1");
        AppDriver.click(list, R.id.titleBar_right_text);
        AmusementPublishActivity publish = AppDriver.next(list, AmusementPublishActivity.class);
        // Pressing send without typing a title must be refused.
        AppDriver.click(publish, R.id.titleBar_right_text);
        // The expected text is the app's own toast for a missing title.
        assertEquals("请输入活动主题", ShadowToast.getTextOfLatestToast());
        // The publish screen must stay open so the user can still type a title.
        assertTrue(!publish.isFinishing());
    }

    @Test
    public void teacherEditsOwnActivity() throws Exception {
        String title = createActivity("Sports day");
        AmusementDetailActivity detail = openActivity("teacher1", title);
        waitText(detail, title);
        // The second right button opens the activity's own menu, where entry 0 is edit and entry 1
        // is delete.
        AppDriver.click(detail, R.id.titleBar_right_btn_two);
        chooseMenuItem(0);
        AmusementPublishActivity edit = AppDriver.next(detail, AmusementPublishActivity.class);
        AppDriver.type(edit, R.id.amusement_publish_title, title + " moved");
        AppDriver.click(edit, R.id.titleBar_right_text);
        AppDriver.waitUntil("edit done", edit::isFinishing);
        // Checked as parent2, a different user, so the new title must reach the backend and not
        // only the teacher's screen.
        waitText(openList("parent2"), title + " moved");
    }

    @Test
    public void teacherDeletesOwnActivity() throws Exception {
        String title = createActivity("Bake sale");
        AmusementDetailActivity detail = openActivity("teacher1", title);
        waitText(detail, title);
        AppDriver.click(detail, R.id.titleBar_right_btn_two);
        chooseMenuItem(1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil("deleted", detail::isFinishing);
        ClassAmusementListActivity list = openList("teacher1");
        AppDriver.waitUntil("list without it", () -> {
            List<AmusementBean> shown = list.mPullRecyclerView.getAdapter().getData();
            // The list must be non-empty so an unloaded list cannot pass the check, and no loaded
            // bean may keep the deleted title.
            return !shown.isEmpty() && shown.stream().noneMatch(b -> title.equals(b.amusement.actName));
        });
    }

    @Test
    public void managerSeesStatistics() throws Exception {
        ClassAmusementListActivity list = openList("leader");
        // The right button of the leader's list opens a menu whose entry 0 is statistics.
        AppDriver.click(list, R.id.titleBar_right_btn);
        chooseMenuItem(0);
        AmusementStatisticsActivity stats = AppDriver.next(list, AmusementStatisticsActivity.class);
        View item = itemOf(waitText(stats, "Autumn photo vote"));
        // The counts are read from the row's left_time view of the row holding the activity title.
        String counts = ((TextView) item.findViewById(R.id.left_time)).getText().toString();
        // The count text must start with the formatted participant string for "2"; counts is given
        // as the message so a failure shows the real text.
        assertTrue(counts, counts.startsWith(stats.getString(R.string.class_amusement_user, "2")));
    }

    @Test
    public void classFilterShowsOneClassesEntries() {
        AmusementDetailActivity detail = openActivity("teacher1", "Weekend reading club");
        waitText(detail, detail.getString(R.string.hottest));
        String class2Entry = "We finished our first chapter book";
        // Before filtering, the newest tab must hold an entry from the second class, so its later
        // absence means something.
        AppDriver.waitUntil("all classes' entries", () -> inNewest(detail, class2Entry));
        AppDriver.click(detail, R.id.titleBar_title);
        // Clicking the title opens a popup; the latest popup window registered with the
        // application shadow holds the class list.
        ListView classes = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_menu_listview);
        // Row 1 is picked by building its view from the adapter and passing position and id 1,
        // which reaches the list's item click listener.
        classes.performItemClick(classes.getAdapter().getView(1, null, classes), 1, 1);
        assertEquals("Grade 1 Class 1", ((TextView) detail.findViewById(R.id.titleBar_title)).getText().toString());
        // Both the stored class id 101 and the dropped class-2 entry are required, so the filter
        // must change state and refetch.
        AppDriver.waitUntil("class 1 only", () -> detail.classId == 101 && !inNewest(detail, class2Entry));
    }

    @Test
    public void textEntryIsShownInNewestTab() {
        // parent1 posts, and the entry is then looked for as teacher1 in a newly opened detail
        // screen.
        String text = postTextEntry(openActivity("parent1", "Weekend reading club"));
        AmusementDetailActivity teacher = openActivity("teacher1", "Weekend reading club");
        AppDriver.waitUntil("entry listed", () -> inNewest(teacher, text));
    }

    @Test
    public void photoVoteEntryIsShownInNewestTab() throws Exception {
        AmusementDetailActivity detail = openActivity("parent1", "Spring drawing contest");
        // Waiting for the newest-publish label makes sure the vote controls exist before vote_join
        // is clicked.
        waitText(detail, detail.getString(R.string.newest_publish));
        AppDriver.click(detail, R.id.vote_join);
        FeedPublishActivity publish = AppDriver.next(detail, FeedPublishActivity.class);
        AppDriver.click(publish, R.id.imgView_publish_photo);
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"tulips", "daisies"}) {
            // Two real 8 by 8 PNG files are written, so the publish screen gets readable images.
            File photo = File.createTempFile(name, ".png");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(photo.getPath());
        }
        Intent picked = new Intent().putStringArrayListExtra("selected_pic", photos);
        // The picked photos arrive as if the photo grid had returned RESULT_OK with them under
        // "selected_pic".
        Shadows.shadowOf(publish).receiveResult(new Intent(publish, PhotoSelectedGridActivity.class), Activity.RESULT_OK, picked);
        String text = "Tulips in the yard " + System.nanoTime();
        AppDriver.type(publish, R.id.webView_publish_work, text);
        AppDriver.click(publish, R.id.titleBar_right_text);
        AppDriver.waitUntil("entry sent", () -> inNewest(detail, text));
        AmusementDetailActivity teacher = openActivity("teacher1", "Spring drawing contest");
        AppDriver.waitUntil("entry listed", () -> inNewest(teacher, text));
        // Two pictures sit side by side, each half the row wide, and the grid is at least as high as they are.
        ImageSquareGridView grid = itemOf(waitText(teacher, text)).findViewById(R.id.amusement_feed_fragment_photos_stub);
        GridView cells = grid.getImageGridView();
        // Both the adapter count and the laid-out child count must be 2, so both cells are
        // measured before the height check.
        AppDriver.waitUntil("pictures laid out", () -> cells.getCount() == 2 && cells.getChildCount() == 2);
        assertTrue(cells.getLayoutParams().height >= cells.getChildAt(1).getHeight());
    }

    @Test
    public void voiceVoteEntryIsShownInNewestTab() throws Exception {
        AmusementDetailActivity detail = openActivity("parent1", "Poetry reading");
        RecordPublishActivity publish = joinVoiceVote(detail);
        RecorderActivity recorder = AppDriver.next(publish, RecorderActivity.class);
        // Clicking the timer starts recording.
        AppDriver.click(recorder, R.id.record_time);
        TextView time = recorder.findViewById(R.id.record_time);
        // A plain string compare works because the timer is zero-padded minutes:seconds: "00:01"
        // sorts before "00:02", and "00:10" after it.
        AppDriver.waitUntil("recording", () -> time.getText().toString().compareTo("00:02") >= 0);
        Intent recorded = finishRecording(recorder);
        // the host's MediaRecorder writes no bytes: put the microphone's into the file it named
        Files.write(Paths.get(recorded.getStringExtra(RecorderActivity.EXTRA_RECORD_FILE_PATH)), "#!AMR\n".getBytes());
        // The recorder's result is handed to the publish screen as if the recorder had returned
        // it.
        Shadows.shadowOf(publish).receiveResult(new Intent(publish, RecorderActivity.class), Activity.RESULT_OK, recorded);
        String text = "Silver by Walter de la Mare " + System.nanoTime();
        AppDriver.type(publish, R.id.publish_text, text);
        AppDriver.click(publish, R.id.titleBar_right_text);
        AppDriver.waitUntil("entry sent", () -> inNewest(detail, text));
        AmusementDetailActivity teacher = openActivity("teacher1", "Poetry reading");
        AppDriver.waitUntil("entry listed", () -> inNewest(teacher, text));
        // The stored audio address must start with http, so the published entry points to a remote
        // file rather than the local recording path.
        assertTrue(newestEntry(teacher, text).feed.getAudio().getAudioURL().startsWith("http"));
    }

    /** Joins a voice vote: its entry's publish screen, which opens the recorder. */
    private static RecordPublishActivity joinVoiceVote(AmusementDetailActivity detail) {
        waitText(detail, detail.getString(R.string.newest_publish));
        // vote_join opens the voice publish screen, and the recorder is opened from there.
        AppDriver.click(detail, R.id.vote_join);
        return AppDriver.next(detail, RecordPublishActivity.class);
    }

    /** The host's MediaRecorder writes no bytes: put the microphone's into the segment it records now. */
    private static void speak(RecorderActivity recorder, String words) throws Exception {
        // The segment file is written only once the shared AudioRecorder reports recording, so the
        // file exists and belongs to the current segment.
        AppDriver.waitUntil("recording", () -> AudioRecorder.getInstance().isRecording());
        // recordFile is private; reflection reads the file of the segment being recorded now.
        Field segment = RecorderActivity.class.getDeclaredField("recordFile");
        segment.setAccessible(true);
        // Each call overwrites its segment with a header and the words, so each segment holds only
        // its own words.
        Files.write(((File) segment.get(recorder)).toPath(), ("#!AMR\n" + words).getBytes());
    }

    /** Stops the recording and confirms it: the recorder's result. */
    private static Intent finishRecording(RecorderActivity recorder) {
        AppDriver.click(recorder, R.id.record_done);
        // The confirm button becomes clickable only when the recording is ready, so clicking
        // earlier could do nothing.
        AppDriver.waitUntil("recorded", () -> recorder.findViewById(R.id.titleBar_right_text).isClickable());
        AppDriver.click(recorder, R.id.titleBar_right_text);
        // The result intent is read from the shadow after confirming.
        return Shadows.shadowOf(recorder).getResultIntent();
    }

    @Test
    public void recordingWithAPauseKeepsBothSegments() throws Exception {
        AmusementDetailActivity detail = openActivity("parent1", "Poetry reading");
        RecordPublishActivity publish = joinVoiceVote(detail);
        RecorderActivity recorder = AppDriver.next(publish, RecorderActivity.class);
        AppDriver.click(recorder, R.id.record_time);
        speak(recorder, "one ");
        // A second click on the timer pauses; the third resumes and starts a new segment.
        AppDriver.click(recorder, R.id.record_time); // pause
        ImageView start = recorder.findViewById(R.id.record_start);
        // The pause counts as done once the start image was created from the start drawable.
        AppDriver.waitUntil("paused", () -> Shadows.shadowOf(start.getDrawable()).getCreatedFromResId() == R.drawable.ic_record_start);
        AppDriver.click(recorder, R.id.record_time); // resume
        speak(recorder, "two");
        String path = finishRecording(recorder).getStringExtra(RecorderActivity.EXTRA_RECORD_FILE_PATH);
        // One header followed by both segments' words is expected, so the second segment's header
        // must not appear in the merged file.
        assertEquals("#!AMR\none two", new String(Files.readAllBytes(Paths.get(path))));
    }

    @Test
    public void leavingTheRecorderWhileRecordingStopsTheMicrophone() {
        AmusementDetailActivity detail = openActivity("parent1", "Poetry reading");
        RecordPublishActivity publish = joinVoiceVote(detail);
        RecorderActivity recorder = AppDriver.next(publish, RecorderActivity.class);
        AppDriver.click(recorder, R.id.record_time);
        AppDriver.waitUntil("recording", () -> AudioRecorder.getInstance().isRecording());
        // Going back while recording asks for confirmation, confirmed with the positive button.
        recorder.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil("recorder closed", recorder::isFinishing);
        // The shared AudioRecorder must have stopped, not only the screen closed.
        assertTrue("microphone still recording", !AudioRecorder.getInstance().isRecording());
    }

    @Test
    public void avatarOpensThePostersProfile() {
        AmusementDetailActivity detail = openActivity("parent1", "Weekend reading club");
        // The avatar in the seeded entry's row opens the poster's profile.
        itemOf(waitText(detail, "We finished our first chapter book")).findViewById(R.id.amusement_feed_fragment_icon).performClick();
        UserProfileActivity profile = AppDriver.next(detail, UserProfileActivity.class);
        TextView name = profile.findViewById(R.id.personal_card_name);
        // The profile loads asynchronously, so the shown name is waited for.
        AppDriver.waitUntil("profile loaded", () -> "Tom's father".equals(name.getText().toString()));
    }

    @Test
    public void likeCommentAndCollectAnEntry() {
        AmusementDetailActivity detail = openActivity("parent1", "Weekend reading club");
        View item = itemOf(waitText(detail, "We finished our first chapter book"));
        item.findViewById(R.id.amusement_feed_fragment_like).performClick();
        item.findViewById(R.id.amusement_feed_fragment_collection).performClick();
        // The reply button opens an input dialog, the latest dialog shown.
        item.findViewById(R.id.amusement_feed_fragment_reply).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        String comment = "Which book was it " + System.nanoTime();
        ((EditText) input.findViewById(R.id.input_et)).setText(comment);
        input.findViewById(R.id.input_send_btn).performClick();
        // The comment showing up on parent1's screen means it was sent before another user looks.
        waitText(detail, comment);
        AmusementDetailActivity teacher = openActivity("teacher1", "Weekend reading club");
        View again = itemOf(waitText(teacher, comment));
        // The like list of the same entry, seen by teacher1, must name parent1 as a liker.
        assertNotNull(findText(again.findViewById(R.id.amusement_feed_fragment_like_member), "Lily's mother"));
        // The collection button text must show a count of 1 from the string resource.
        assertEquals(teacher.getString(R.string.collected_grow_up_album_leader, 1),
                ((TextView) again.findViewById(R.id.amusement_feed_fragment_collection)).getText().toString());
    }

    @Test
    public void authorDeletesOwnEntry() {
        AmusementDetailActivity detail = openActivity("parent2", "Weekend reading club");
        String text = postTextEntry(detail);
        // As the author, parent2 sees the delete button on its own entry.
        itemOf(waitText(detail, text)).findViewById(R.id.amusement_feed_fragment_delete_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil("entry removed", () -> !inNewest(detail, text));
        AmusementDetailActivity teacher = openActivity("teacher1", "Weekend reading club");
        // The seeded entry is waited for first, so the list has loaded before the deleted text is
        // checked as absent.
        waitText(teacher, "We finished our first chapter book");
        assertNull(findText(teacher.getWindow().getDecorView(), text));
    }

    @Test
    public void reportAnEntry() throws Exception {
        AmusementDetailActivity detail = openActivity("parent1", "Weekend reading club");
        View photos = itemOf(waitText(detail, "We finished our first chapter book")).findViewById(R.id.amusement_feed_fragment_photos_stub);
        // Long-pressing the first image in the entry's photos opens a list dialog whose entry 0
        // opens the report screen.
        longPressImage(photos);
        chooseMenuItem(0);
        ReportActivity report = AppDriver.next(detail, ReportActivity.class);
        // The first reason from the report_list array is chosen by clicking its row.
        clickItem(waitText(report, report.getResources().getStringArray(R.array.report_list)[0]));
        AppDriver.click(report, R.id.titleBar_right_text);
        AppDriver.waitUntil("reported", report::isFinishing);
        // The last toast must be the report success string.
        assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void voiceEntryPlays() {
        // Each source is given a 12000 ms duration and no preparation delay, so the shadow player
        // can prepare and play the seeded clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        AmusementDetailActivity detail = openActivity("parent1", "Poetry reading");
        View item = itemOf(waitText(detail, "The wind by Christina Rossetti"));
        item.findViewById(R.id.amusement_audio).performClick();
        // String.valueOf turns a null current URL into "null", so the wait keeps polling instead
        // of throwing until playback of the seeded file starts.
        AppDriver.waitUntil("playing", () -> String.valueOf(AudioManager.getInstance().getCurrentUrl()).endsWith("poem-602.amr"));
    }

    @Test
    public void inviteSharesActivityToClassFeed() {
        AmusementDetailActivity detail = openActivity("parent2", "Spring drawing contest");
        // The invite button may not exist until the detail screen loads, so both presence and
        // visibility are waited for.
        AppDriver.waitUntil("invite shown", () -> detail.findViewById(R.id.vote_invite) != null && detail.findViewById(R.id.vote_invite).isShown());
        AppDriver.click(detail, R.id.vote_invite);
        GridView items = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid_view);
        // The toast count is taken before sharing, so only a new toast ends the wait.
        int toasts = ShadowToast.shownToastCount();
        // Item 0 of the share grid shares to the class feed.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        AppDriver.waitUntil("shared", () -> ShadowToast.shownToastCount() > toasts);
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        ((LinearLayout) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        waitText(main, "Draw your favourite spring scene and post it here.");
    }

    @Test
    public void voteRaisesCount() {
        AmusementDetailActivity detail = openActivity("parent1", "Spring drawing contest");
        View item = itemOf(waitText(detail, "Cherry trees by the school gate"));
        item.findViewById(R.id.vote_btn).performClick();
        // The expected total is the formatted vote string with "1".
        String one = detail.getString(R.string.total_voted_num, "1");
        waitText(detail, one);
        // parent2 must see the same total, so the vote reached the backend.
        View again = itemOf(waitText(openActivity("parent2", "Spring drawing contest"), "Cherry trees by the school gate"));
        assertNotNull(findText(again, one));
    }

    @Test
    public void entryOpensInVoteDetail() {
        AmusementDetailActivity detail = openActivity("teacher2", "Spring drawing contest");
        // The amusement_feed_view of the row opens the vote detail screen for that entry.
        itemOf(waitText(detail, "Cherry trees by the school gate")).findViewById(R.id.amusement_feed_view).performClick();
        VoteDetailActivity entry = AppDriver.next(detail, VoteDetailActivity.class);
        waitText(entry, "Cherry trees by the school gate");
        // The detail screen must show both the entry text and its poster.
        waitText(entry, "Tom's father");
    }

    @Test
    public void rankingAfterVoteEnds() {
        AmusementDetailActivity detail = openActivity("parent1", "Autumn photo vote");
        // This vote has ended, so the detail screen shows the ranking board.
        waitText(detail, detail.getString(R.string.ranking_board));
        View first = itemOf(waitText(detail, "Golden leaves in the park"));
        // The first-ranked row is expected to show the rank-one label and 2 votes.
        assertEquals("第1名", ((TextView) first.findViewById(R.id.ranking_feed_rank)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.ranking_feed_votes)).getText().toString());
    }
}
