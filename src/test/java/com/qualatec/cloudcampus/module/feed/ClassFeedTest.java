/*
 * Robolectric tests of the class feed tab and the screens it leads to: publish, picture picker and
 * preview, report, my messages, post detail and growth record. The feed fragment's
 * `PullRecyclerView` holds `FeedBean`s. A bean is either a local post still uploading (`isFake`,
 * text in `fakeFeed`) or a post from the server (text in `feed`). A reload makes new bean objects,
 * so tests find posts by text or id again after each reload. `row()` binds a fresh view holder for
 * one post so its buttons can be clicked. `settled()` and `reload()` wait for server data.
 * `returnResult()` carries a finished screen's result back to its caller by hand, because the
 * screens are driven one by one.
 */
package com.qualatec.cloudcampus.module.feed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.base.util.FileUtils;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.feed.bean.FeedItemBean;
import com.qualatec.cloudcampus.module.feed.bean.GrowRecordBean;
import com.qualatec.cloudcampus.module.feed.classfeed.ClassFeedAdapter;
import com.qualatec.cloudcampus.module.feed.classfeed.FeedDetailActivity;
import com.qualatec.cloudcampus.module.feed.classfeed.GrowRecordActivity;
import com.qualatec.cloudcampus.module.feed.classfeed.MineMessageActivity;
import com.qualatec.cloudcampus.module.feed.task.FeedTaskManager;
import com.qualatec.cloudcampus.module.feed.classfeed.ClassFeedFragment;
import com.qualatec.cloudcampus.module.feed.classfeed.FeedPublishActivity;
import com.qualatec.cloudcampus.module.news.NewsHomeActivity;
import com.qualatec.cloudcampus.module.profile.UserProfileActivity;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoPreviewPagerActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoPreviewWithDeleteActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedPagerActivity;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.image.UrlTouchImageView;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.thrift.cloudcampus.Comment;
import com.qualatec.thrift.cloudcampus.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClassFeedTest {
    private static final String RECORDER = "Does anyone have a spare recorder for music class?";
    private static final String LIBRARY = "Library books are due back on Friday.";

    @SuppressWarnings("unchecked")
    private static RecyclerAdapter<FeedBean> adapter(ClassFeedFragment f) {
        // The adapter is untyped; for the feed fragment its data is `FeedBean`.
        return ((PullRecyclerView) f.getView().findViewById(R.id.pull_recycler_view)).getAdapter();
    }

    private static List<FeedBean> feeds(ClassFeedFragment f) {
        return adapter(f).getData();
    }

    private static RecyclerView recycler(ClassFeedFragment f) {
        // The pull list's first child is a container; the `RecyclerView` is looked up among that
        // container's children.
        ViewGroup swipe = (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.pull_recycler_view)).getChildAt(0);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (swipe.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) swipe.getChildAt(i);
            }
        }
        // Reached only when the container has no `RecyclerView` child.
        throw new AssertionError("no list");
    }

    /** The class feed tab of the main screen, with its first page loaded. */
    private static ClassFeedFragment openFeed(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        ClassFeedFragment f = (ClassFeedFragment) main.getSupportFragmentManager().findFragmentByTag("feed");
        // A fake first entry is a local upload, not a server page, so the wait needs a real bean
        // at the top.
        AppDriver.waitUntil("feed loaded", () -> !feeds(f).isEmpty() && !feeds(f).get(0).isFake);
        return f;
    }

    /** The post with this text in the list, fake (still uploading) or real. */
    private static FeedBean find(ClassFeedFragment f, String text, boolean fake) {
        for (FeedBean b : feeds(f)) {
            // The text is compared in `fakeFeed` or `feed`, whichever the flag selects; the first
            // match in list order is returned.
            if (b.isFake == fake && text.equals(fake ? b.fakeFeed.content.getText() : b.feed.content.getText())) {
                return b;
            }
        }
        return null;
    }

    /** Reloads the list from the server. */
    private static ClassFeedFragment reloadAll(ClassFeedFragment f) {
        // Clearing first lets the wait below tell the new answer apart from the old data.
        feeds(f).clear();
        f.refreshList();
        AppDriver.waitUntil("reloaded", () -> !feeds(f).isEmpty());
        return f;
    }

    /** Reloads the list from the server, paging on until the post with this text shows. */
    private static FeedBean reload(ClassFeedFragment f, String text) {
        reloadAll(f);
        AppDriver.waitUntil("post " + text, () -> {
            // Scrolling on each poll makes the list load further pages until the post appears.
            recycler(f).scrollBy(0, 500);
            return find(f, text, false) != null;
        });
        return find(f, text, false);
    }

    /** The row the list draws for a post, found by id as a reload makes new beans (header rows come first). */
    private static View row(ClassFeedFragment f, FeedBean bean) {
        RecyclerAdapter<FeedBean> a = adapter(f);
        int index = -1;
        for (int i = 0; i < feeds(f).size(); i++) {
            // Compared by `feedId`, because the given bean may come from an earlier load. If no
            // bean matches, `index` stays -1.
            if (feeds(f).get(i).feedId == bean.feedId) {
                index = i;
            }
        }
        // View type 0 is the post row.
        com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder h = a.createViewHolder(recycler(f), 0);
        // The header rows come first. For example, an item count of 12 with 10 beans gives an
        // offset of 2, so bean 0 binds position 2.
        a.bindViewHolder(h, a.getItemCount() - feeds(f).size() + index);
        return h.itemView;
    }

    /** Waits until the post is in the list and the list has stopped reloading (publishing reloads it more than once). */
    private static FeedBean settled(ClassFeedFragment f, String text) {
        FeedBean[] seen = new FeedBean[1];
        long[] since = new long[1];
        AppDriver.waitUntil("list settled", () -> {
            FeedBean now = find(f, text, false);
            // The clock restarts whenever the post is missing, has been replaced by a new bean (a
            // reload), or still has a fake copy listed. The wait ends only after the same real
            // bean has stayed in place for more than 1000 ms.
            if (now == null || now != seen[0] || find(f, text, true) != null) {
                seen[0] = now;
                since[0] = System.currentTimeMillis();
                return false;
            }
            return System.currentTimeMillis() - since[0] > 1000;
        });
        return seen[0];
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idling runs what the click posted, so its effects are in place before the next step.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of the list dialog on screen. */
    private static void choose(int which) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        // A fresh view is built for the item and passed with the position as both position and id.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the comment bar that a reply or comment in this row opened, sends, and waits until the row shows it. */
    private static void send(View row, String text) {
        ViewGroup comments = row.findViewById(R.id.classGroup_ll_chat);
        // The count of comment views before sending; the wait below looks for one more.
        int before = comments.getChildCount();
        // The comment bar is taken as the latest dialog shown, which the preceding reply or
        // comment click opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_et)).setText(text);
        d.findViewById(R.id.input_send_btn).performClick();
        AppDriver.waitUntil("comment sent", () -> comments.getChildCount() > before);
    }

    private static Comment comment(FeedBean b, String text) {
        // Returns the first comment with this exact text, or null if there is none.
        for (Comment c : b.feed.commentList) {
            if (text.equals(c.content.getText())) {
                return c;
            }
        }
        return null;
    }

    private static boolean likedBy(FeedBean b, long userId) {
        // Matches the user id against the post's like list.
        for (UserInfo u : b.feed.likeList) {
            if (u.userId == userId) {
                return true;
            }
        }
        return false;
    }

    /** Hands the result that {@code callee} finished with to {@code caller}. */
    private static void returnResult(Activity callee, Activity caller) {
        // The caller receives the callee's own start intent as the request it answers, together
        // with the code and data the callee finished with.
        Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
                Shadows.shadowOf(callee).getResultIntent());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePicture(File file) throws Exception {
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // A 40x30 PNG is enough to give the screens a real picture file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    /** Takes a picture with the camera from the picker of the publish screen. */
    private static void takePicture(FeedPublishActivity publish) throws Exception {
        GridView photos = publish.findViewById(R.id.gridView_publish_photo);
        // The grid's last cell opens the picture picker.
        photos.getAdapter().getView(photos.getCount() - 1, null, photos).findViewById(R.id.imgView_publish_photo).performClick();
        PhotoSelectedGridActivity picker = AppDriver.next(publish, PhotoSelectedGridActivity.class);
        GridView grid = picker.findViewById(R.id.gv_media_in_folder);
        AppDriver.waitUntil("album", () -> grid.getAdapter() != null);
        // Position 0 of the album grid starts the camera.
        grid.performItemClick(null, 0, 0);
        Intent camera = Shadows.shadowOf(picker).getNextStartedActivity();
        // The camera is another app: it is handed a content uri, for the capture folder's file, that it may write to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The picture is written where the URI points: the capture dir, under the URI's last path
        // segment.
        writePicture(new File(FileUtils.getDir("capture"), output.getLastPathSegment()));
        // Data is null because the picture already sits at the output location.
        Shadows.shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        returnResult(picker, publish);
    }

    /** Picks an item of a list dialog whose labels the code leaves out (the callback is the menu). */
    private static void chooseUnlabelled(int which) throws Exception {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The builder's private `listCallback` field is read by reflection and called directly,
        // since there are no labelled items to click; the field name must match the
        // `MaterialDialog` library in use.
        java.lang.reflect.Field f = MaterialDialog.Builder.class.getDeclaredField("listCallback");
        f.setAccessible(true);
        ((MaterialDialog.ListCallback) f.get(d.getBuilder())).onSelection(d, null, which, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery holds these pictures (MediaStore answers with their paths). */
    private static List<String> gallery(int count) throws Exception {
        List<String> paths = new java.util.ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each picture goes to the external cache dir under a fixed name, so a second call
            // overwrites the same files.
            File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "gallery" + i + ".png");
            writePicture(photo);
            paths.add(photo.getAbsolutePath());
        }
        AppDriver.gallery(paths);
        return paths;
    }

    /** Publishes a text post from the feed and waits until the server has it. */
    private static FeedBean publishText(MainActivity main, ClassFeedFragment f, String text) {
        FeedPublishActivity publish = openPublish(main, f);
        AppDriver.type(publish, R.id.webView_publish_work, text);
        AppDriver.click(publish, R.id.titleBar_right_text);
        // `settled()` waits through the reloads that publishing causes and returns the post once
        // its bean stays in place.
        return settled(f, text);
    }

    private static <T> List<T> data(View pullRecycler) {
        return ((PullRecyclerView) pullRecycler).getAdapter().getData();
    }

    private static FeedPublishActivity openPublish(MainActivity main, ClassFeedFragment f) {
        // The fragment's title-bar right action is called with a null view.
        f.onRightClick(null);
        return AppDriver.next(main, FeedPublishActivity.class);
    }

    @Test
    public void feedShowsBannersTopicsAndPagesAndIsCachedForTheNextStart() {
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        ClassFeedFragment f = openFeed(main);
        int first = feeds(f).size();
        // The first page holds 10 posts.
        assertEquals(10, first);
        View header = recycler(f);
        // Banners and topics are two requests, answered in either order.
        AppDriver.waitUntil("banner and topics", () -> header.findViewById(R.id.topic_frame_layout).getVisibility() == View.VISIBLE
                && header.findViewById(R.id.banner_frame_layout).getVisibility() == View.VISIBLE);

        AppDriver.waitUntil("second page", () -> {
            // Scrolling on each poll makes the list ask for the next page.
            recycler(f).scrollBy(0, 500);
            return feeds(f).size() > first;
        });

        // A new main screen must show at least the first page from its stored copy.
        MainActivity again = AppDriver.start(MainActivity.class, new Intent());
        ClassFeedFragment cached = (ClassFeedFragment) again.getSupportFragmentManager().findFragmentByTag("feed");
        assertTrue(feeds(cached).size() >= first);
    }

    @Test
    public void publishedPostWithEmojiAndPictureIsReadByClassmate() throws Exception {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        FeedPublishActivity publish = openPublish(main, f);
        String text = "Sports day " + System.nanoTime();
        AppDriver.type(publish, R.id.webView_publish_work, text);
        // The emoji button opens the face panel; its first grid's item 0 adds a face to the text.
        AppDriver.click(publish, R.id.activity_publish_emoji_img);
        ViewPager faces = publish.findViewById(R.id.input_face_viewPager);
        AppDriver.waitUntil("emoji panel", () -> faces.getChildCount() > 0);
        ((GridView) faces.getChildAt(0)).performItemClick(null, 0, 0);
        String withEmoji = ((EditText) publish.findViewById(R.id.webView_publish_work)).getText().toString();
        // The text must grow when the face is added; the grown text is what the post is found by
        // afterwards.
        assertTrue(withEmoji.length() > text.length());
        takePicture(publish);
        AppDriver.click(publish, R.id.titleBar_right_text);
        // Publishing finishes the screen, and its result is handed to the main screen, which then
        // shows the post.
        AppDriver.waitUntil("publish screen closed", publish::isFinishing);
        returnResult(publish, main);
        // The post may first appear as a local upload or straight from the server.
        AppDriver.waitUntil("post shown", () -> find(f, withEmoji, true) != null || find(f, withEmoji, false) != null);
        // A reload answered between the server's reply and its handling lists both for a moment.
        AppDriver.waitUntil("upload ended", () -> find(f, withEmoji, false) != null && find(f, withEmoji, true) == null);

        MainActivity other = AppDriver.signIn("teacher1", "abc123");
        ClassFeedFragment f2 = openFeed(other);
        FeedBean read = reload(f2, withEmoji);
        assertEquals(1, read.feed.photoList.size());
        // The server keeps the uploaded picture under the backend's `/oss/` path.
        assertTrue(read.feed.photoList.get(0).startsWith(AppDriver.backend().getUrl() + "/oss/"));
    }

    @Test
    public void likeAndCollectChangeTheCounts() {
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        ClassFeedFragment f = openFeed(main);
        FeedBean post = reload(f, RECORDER);
        int likes = post.feed.likeList.size();
        long collected = post.feed.collectedCount;
        // User 2001 is teacher1, signed in here; the post must not already be liked.
        assertTrue(!likedBy(post, 2001));

        View row = row(f, post);
        click(row, R.id.class_feed_fragment_like);
        // The like changes the same bean in place, and the row's like label shows the new count.
        AppDriver.waitUntil("liked", () -> likedBy(post, 2001));
        assertEquals(String.valueOf(likes + 1), ((TextView) row.findViewById(R.id.class_feed_fragment_like)).getText().toString());
        click(row, R.id.class_feed_fragment_collection);
        // Collecting is checked on the same bean; the reload below checks both counts on the
        // server.
        AppDriver.waitUntil("collected", () -> post.feed.isCollected);
        FeedBean read = reload(f, RECORDER);
        assertEquals(likes + 1, read.feed.likeList.size());
        assertEquals(collected + 1, read.feed.collectedCount);

        // A new row is bound for the reloaded bean; pressing the two buttons again undoes the like
        // and the collect.
        row = row(f, read);
        click(row, R.id.class_feed_fragment_like);
        click(row, R.id.class_feed_fragment_collection);
        AppDriver.waitUntil("unliked", () -> !likedBy(read, 2001) && !read.feed.isCollected);
        FeedBean after = reload(f, RECORDER);
        assertEquals(likes, after.feed.likeList.size());
        assertEquals(collected, after.feed.collectedCount);
    }

    @Test
    public void commentAndReplyAreReadBack() {
        String text = "Mine is free " + System.nanoTime();
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        View mineRow = row(f, reload(f, LIBRARY));
        // The reply button opens the comment bar dialog that `send()` types into.
        click(mineRow, R.id.class_feed_fragment_reply);
        send(mineRow, text);

        MainActivity teacher = AppDriver.signIn("teacher2", "abc123");
        ClassFeedFragment f2 = openFeed(teacher);
        FeedBean read = reload(f2, LIBRARY);
        Comment mine = comment(read, text);
        // 1001 is parent1, who wrote the comment.
        assertEquals(1001L, mine.user.userId);
        View row = row(f2, read);
        ViewGroup comments = row.findViewById(R.id.classGroup_ll_chat);
        // Comment views follow `commentList` order, so the comment's index picks its view; tapping
        // it opens a reply to it.
        comments.getChildAt(read.feed.commentList.indexOf(mine)).performClick();
        send(row, "Thanks " + text);
        Comment reply = comment(reload(f2, LIBRARY), "Thanks " + text);
        assertEquals(2002L, reply.user.userId);
        // The reply's `reply` field names the user it answers, here parent1.
        assertEquals(1001L, reply.reply.userId);
    }

    @Test
    public void copyTextDeleteOwnCommentAndOwnPost() throws Exception {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        String text = "To be deleted " + System.nanoTime();
        FeedBean post = publishText(main, f, text);

        View row = row(f, post);
        row.findViewById(R.id.expandable_text).performLongClick();
        choose(0);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Compared after trimming, so whitespace around the copied text does not count.
        assertEquals(text, clip.getPrimaryClip().getItemAt(0).getText().toString().trim());

        click(row, R.id.class_feed_fragment_reply);
        send(row, "typo " + text);
        ViewGroup comments = row.findViewById(R.id.classGroup_ll_chat);
        // The own comment is the only one on the new post, at index 0; item 1 of its menu deletes
        // it.
        comments.getChildAt(0).performClick();
        choose(1);
        AppDriver.waitUntil("comment deleted", () -> comments.getChildCount() == 0);
        // The server copy must have no comments left.
        assertTrue(reload(f, text).feed.commentList.isEmpty());

        // The post is found again because `reload()` replaced the beans.
        click(row(f, find(f, text, false)), R.id.class_feed_fragment_delete_btn);
        confirm();
        // `reloadAll()` runs inside the wait, so each poll asks the server again.
        AppDriver.waitUntil("post deleted", () -> find(reloadAll(f), text, false) == null);
    }

    @Test
    public void reportNeedsAReasonThenIsSent() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        View row = row(f, reload(f, LIBRARY));
        row.findViewById(R.id.expandable_text).performLongClick();
        // Item 1 of the long-press menu opens the report screen.
        choose(1);
        ReportActivity report = AppDriver.next(main, ReportActivity.class);
        AppDriver.click(report, R.id.titleBar_right_text);
        // Sending with no reason chosen only shows a toast.
        assertEquals(report.getString(R.string.report_choose_reason), ShadowToast.getTextOfLatestToast());

        RecyclerView reasons = report.findViewById(R.id.list_report_info);
        RecyclerView.ViewHolder h = reasons.getAdapter().createViewHolder(reasons, 0);
        // Binding position 1 gives the row of the second reason, and clicking it selects that
        // reason.
        reasons.getAdapter().bindViewHolder(h, 1);
        h.itemView.findViewById(R.id.ll_item_choose_class).performClick();
        AppDriver.click(report, R.id.titleBar_right_text);
        AppDriver.waitUntil("report sent", report::isFinishing);
        assertEquals(report.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedLinkCardOpensItsPage() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        FeedBean post = reload(f, "Read about our school trip.");
        click(row(f, post), R.id.share_layout);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(opened);
        // The started intent must carry the card's link.
        assertTrue(opened.toUri(0).contains("school-trip"));
    }

    @Test
    public void avatarOpensThePostersProfile() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        click(row(f, reload(f, LIBRARY)), R.id.class_feed_fragment_icon);
        UserProfileActivity profile = AppDriver.next(main, UserProfileActivity.class);
        TextView name = profile.findViewById(R.id.personal_card_name);
        // The profile is loaded once the poster's name from the test data is shown.
        AppDriver.waitUntil("profile loaded", () -> "Mr Liu".equals(name.getText().toString()));
    }

    @Test
    public void bannerAndTopicTapsOpenTheirPages() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        View header = recycler(f);
        GridView topics = header.findViewById(R.id.gridView_topic_circle);
        // The stored list (empty at first) and the server's answer each reach the grid, in either order.
        AppDriver.waitUntil("topics", () -> header.findViewById(R.id.topic_frame_layout).getVisibility() == View.VISIBLE
                && topics.getCount() > 0);
        topics.performItemClick(null, 0, 0);
        Intent topic = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(NewsHomeActivity.class.getName(), topic.getComponent().getClassName());
        ViewPager banners = header.findViewById(R.id.banner_pager);
        // The banner shown must be the class banner before its image is clicked.
        AppDriver.waitUntil("class banner", () -> banners.findViewById(R.id.banner_title) != null
                && "Class life".equals(((TextView) banners.findViewById(R.id.banner_title)).getText().toString()));
        banners.findViewById(R.id.class_feed_banner_img).performClick();
        Intent banner = Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(banner.toUri(0).contains("banner-class"));
    }
    @Test
    public void failedPostIsRetriedOrDeleted() throws Exception {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        // A `TestScheduler` replaces the computation scheduler, so the retry delays advance only
        // when the test moves the clock.
        TestScheduler clock = new TestScheduler();
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        File blocker = File.createTempFile("oss", ".blocked");
        String storeDir = System.getProperty("oss.dir");
        // The store dir is pointed under a regular file, where no directory can be made, so
        // uploads fail. The old value is kept for restoring.
        System.setProperty("oss.dir", new File(blocker, "oss").getPath());
        String[] texts = {"Retry me " + System.nanoTime(), "Drop me " + System.nanoTime()};
        try {
            for (String text : texts) {
                FeedPublishActivity publish = openPublish(main, f);
                AppDriver.type(publish, R.id.webView_publish_work, text);
                takePicture(publish);
                AppDriver.click(publish, R.id.titleBar_right_text);
                AppDriver.waitUntil("publish screen closed", publish::isFinishing);
            }
            AppDriver.waitUntil("uploads failed", () -> {
                // Each poll moves the clock by one retry delay, so the retries run out and both
                // posts end up failed.
                clock.advanceTimeBy(FeedTaskManager.RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
                FeedBean a = find(f, texts[0], true);
                FeedBean b = find(f, texts[1], true);
                return a != null && a.fakeFeed.failed && b != null && b.fakeFeed.failed;
            });
        } finally {
            // The `finally` block restores the scheduler and the store dir even when the wait
            // fails; `clearProperty` is used when the property was not set before.
            RxJavaHooks.setOnComputationScheduler(null);
            if (storeDir == null) {
                System.clearProperty("oss.dir");
            } else {
                System.setProperty("oss.dir", storeDir);
            }
        }
        View failed = row(f, find(f, texts[0], true));
        assertEquals(View.VISIBLE, failed.findViewById(R.id.class_feed_retry).getVisibility());
        // With storage restored, retrying uploads the post, which turns into a real one.
        click(failed, R.id.class_feed_retry);
        AppDriver.waitUntil("retried", () -> find(f, texts[0], false) != null && find(f, texts[0], true) == null);
        // The retried post keeps its one picture.
        assertEquals(1, find(f, texts[0], false).feed.photoList.size());

        click(row(f, find(f, texts[1], true)), R.id.class_feed_fragment_delete_btn);
        confirm();
        AppDriver.waitUntil("dropped", () -> find(f, texts[1], true) == null);
        // The dropped post never reached the server, so a full reload does not list it.
        assertNull(find(reloadAll(f), texts[1], false));
    }

    @Test
    public void pictureOpensFullScreenAndIsSaved() throws Exception {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        View row = row(f, reload(f, "Photos from our nature walk."));
        ImageGridViewLinearLayout photos = row.findViewById(R.id.class_feed_fragment_photos_stub);
        // Position 1 is the post's second picture.
        photos.getImageGridView().performItemClick(null, 1, 1);
        PhotoPreviewPagerActivity preview = AppDriver.next(main, PhotoPreviewPagerActivity.class);
        ViewPager pager = preview.findViewById(R.id.vPager_image);
        AppDriver.waitUntil("picture shown", () -> pager.getChildCount() > 0);
        // The preview opens on the tapped picture.
        assertEquals(1, pager.getCurrentItem());
        UrlTouchImageView page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            UrlTouchImageView p = (UrlTouchImageView) pager.getChildAt(i);
            // The page showing the second picture is picked by its URL ending.
            if (p.getUrl().endsWith("/feed-walk-2.png")) {
                page = p;
            }
        }
        // A long press of the finger on the shown picture offers to save it.
        ImageView image = page.getImageView();
        // The matrix scale type is taken as the sign that the picture has loaded and can be
        // pressed.
        AppDriver.waitUntil("picture loaded", () -> image.getScaleType() == ImageView.ScaleType.MATRIX);
        long down = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Idling past the long-press timeout lets the long press fire before the finger is lifted.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        image.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Item 0 of the menu saves the picture.
        chooseUnlabelled(0);
        AppDriver.waitUntil("saved", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("图片已经保存至"));
        // The saved file's path is the toast text after its fixed prefix.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("图片已经保存至".length()));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void picturesArePickedUpToNineReviewedAndOneDeleted() throws Exception {
        // Ten pictures make the album hold 11 cells, the first one being the camera.
        gallery(10);
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        FeedPublishActivity publish = openPublish(main, openFeed(main));
        GridView photos = publish.findViewById(R.id.gridView_publish_photo);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.imgView_publish_photo).performClick();
        PhotoSelectedGridActivity picker = AppDriver.next(publish, PhotoSelectedGridActivity.class);
        GridView grid = picker.findViewById(R.id.gv_media_in_folder);
        AppDriver.waitUntil("album", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 11);
        for (int i = 1; i <= 10; i++) {
            // All ten are ticked, one more than the limit, so the picker must refuse one.
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_chk_media_select_wrap).performClick();
        }
        // The toast names the limit of 9.
        assertEquals(String.format(picker.getString(R.string.album_select_pic_prompt), 9), ShadowToast.getTextOfLatestToast());

        grid.performItemClick(null, 1, 1);
        PhotoSelectedPagerActivity pager = AppDriver.next(picker, PhotoSelectedPagerActivity.class);
        // The first picture is opened in the pager and unticked there, so finishing returns 8.
        AppDriver.click(pager, R.id.chk_album_preview_photos_select_wrapper);
        AppDriver.click(pager, R.id.btn_media_preview_finish);
        returnResult(pager, picker);
        returnResult(picker, publish);
        // Nine chosen minus the one unticked in the pager gives 8.
        assertEquals(8, publish.getPicPaths().size());

        // Cell 0 now holds the first picture and opens the review screen, which has a delete
        // button.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.imgView_publish_photo).performClick();
        PhotoPreviewWithDeleteActivity review = AppDriver.next(publish, PhotoPreviewWithDeleteActivity.class);
        AppDriver.click(review, R.id.tv_delete);
        confirm();
        AppDriver.click(review, R.id.imgBtn_back);
        returnResult(review, publish);
        // One deleted from 8 leaves 7.
        assertEquals(7, publish.getPicPaths().size());
    }

    @Test
    public void myMessagesShowAReactionOpenItsPostAndAreCleared() {
        String text = "Hats packed " + System.nanoTime();
        MainActivity other = AppDriver.signIn("teacher2", "abc123");
        ClassFeedFragment f2 = openFeed(other);
        FeedBean post = reload(f2, "Reminder: bring a hat for the outing.");
        View row = row(f2, post);
        click(row, R.id.class_feed_fragment_reply);
        send(row, text);

        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        ClassFeedFragment f = openFeed(main);
        ViewGroup tabs = main.findViewById(R.id.main_tab_bar);
        View hint = recycler(f).findViewById(R.id.class_feed_new_my_feed_text_layout);
        AppDriver.waitUntil("new message hint", () -> {
            // Switching tabs away and back on each poll makes the feed check again for new
            // messages.
            tabs.getChildAt(0).performClick();
            tabs.getChildAt(1).performClick();
            return hint.getVisibility() == View.VISIBLE;
        });
        recycler(f).findViewById(R.id.class_feed_new_my_feed_text).performClick();
        MineMessageActivity messages = AppDriver.next(main, MineMessageActivity.class);
        View list = messages.findViewById(R.id.xlv_mine_message);
        AppDriver.waitUntil("messages", () -> !data(list).isEmpty());
        // The first entry must be teacher2's new comment (2002).
        FeedItemBean first = (FeedItemBean) data(list).get(0);
        assertEquals(text, first.miniFeed.content.getText());
        assertEquals(2002L, first.miniFeed.user.userId);

        RecyclerAdapter<FeedItemBean> a = ((PullRecyclerView) list).getAdapter();
        com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder h = a.createViewHolder((ViewGroup) list, 0);
        // A fresh row is bound for the first entry; its mini feed opens the post it belongs to.
        a.bindViewHolder(h, 0);
        h.itemView.findViewById(R.id.mini_feed_layout).performClick();
        FeedDetailActivity detail = AppDriver.next(messages, FeedDetailActivity.class);
        RecyclerView one = detail.findViewById(R.id.list);
        AppDriver.waitUntil("post shown", () -> one.getAdapter() != null);
        // The detail screen shows the post the comment was made on.
        assertEquals(post.feedId, ((ClassFeedAdapter) one.getAdapter()).getItem(0).feedId);

        // The title bar's right text clears the messages.
        AppDriver.click(messages, R.id.titleBar_right_text);
        AppDriver.waitUntil("cleared", () -> data(list).isEmpty());
        MineMessageActivity again = AppDriver.start(MineMessageActivity.class, new Intent());
        View list2 = again.findViewById(R.id.xlv_mine_message);
        // A new screen shows the empty view, so clearing reached the server and is not just local.
        AppDriver.waitUntil("reloaded", () -> again.findViewById(R.id.mine_message_empty_view_fl).getVisibility() == View.VISIBLE);
        assertTrue(data(list2).isEmpty());
    }

    @Test
    public void postOpenedByIdIsDeletedByItsAuthor() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ClassFeedFragment f = openFeed(main);
        FeedBean post = publishText(main, f, "Open me by id " + System.nanoTime());
        // A `feedDetail` link with the post id opens the detail screen through the router.
        UrlRouter.getInstance().open(main, "yxy://feedDetail?feedId=" + post.feedId);
        FeedDetailActivity detail = AppDriver.next(main, FeedDetailActivity.class);
        RecyclerView one = detail.findViewById(R.id.list);
        AppDriver.waitUntil("post shown", () -> one.getAdapter() != null);
        ClassFeedAdapter a = (ClassFeedAdapter) one.getAdapter();
        com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder h = a.createViewHolder(one, 0);
        a.bindViewHolder(h, 0);
        click(h.itemView, R.id.class_feed_fragment_delete_btn);
        confirm();
        // Deleting from the detail screen closes it.
        AppDriver.waitUntil("deleted", detail::isFinishing);
        assertNull(find(reloadAll(f), post.feed.content.getText(), false));
    }

    @Test
    public void growthRecordShowsWhatIsPublishedFromIt() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        AppDriver.click(main, R.id.rl_user_perform);
        GrowRecordActivity record = AppDriver.next(main, GrowRecordActivity.class);
        View list = record.findViewById(R.id.pull_recycler_view);
        // The camera on the record's cover opens the publish screen.
        record.findViewById(R.id.grow_record_cover_camera).performClick();
        FeedPublishActivity publish = AppDriver.next(record, FeedPublishActivity.class);
        String text = "First tooth out " + System.nanoTime();
        AppDriver.type(publish, R.id.webView_publish_work, text);
        AppDriver.click(publish, R.id.titleBar_right_text);
        AppDriver.waitUntil("publish screen closed", publish::isFinishing);
        returnResult(publish, record);
        AppDriver.waitUntil("record shows the post", () -> {
            for (Object o : data(list)) {
                GrowRecordBean b = (GrowRecordBean) o;
                // Local uploads and beans without a feed are skipped; only the server copy of the
                // post counts.
                if (!b.isFake && b.feed != null && text.equals(b.feed.content.getText())) {
                    return true;
                }
            }
            return false;
        });
    }
}
