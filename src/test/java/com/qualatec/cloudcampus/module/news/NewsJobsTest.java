/*
 * Robolectric tests of the news module as signed-in users or a visitor: the first tab's top list,
 * banners and topics, category lists, comments with replies, likes and deletes, liking, sharing
 * and collecting an article, asking a question and comment paging. Articles open through UrlRouter
 * links and categories through the class feed's topic grid; helpers read adapters directly and
 * build row views with getView to find and tap controls. Several tests sign in as one reader, act,
 * then sign in as another to check what the shared backend stored, so texts are made unique per
 * run.
 */
package com.qualatec.cloudcampus.module.news;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.feed.activities.TopicAllActivity;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.TopicCircleBean;
import com.qualatec.cloudcampus.module.news.bean.NewsBean;
import com.qualatec.cloudcampus.module.news.bean.NewsCollectBean;
import com.qualatec.cloudcampus.module.news.bean.NewsTopBean;
import com.qualatec.cloudcampus.module.news.fragment.NewsHomeFragment;
import com.qualatec.cloudcampus.module.plugin.PluginKeys;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.thrift.cloudcampus.News;
import com.qualatec.thrift.cloudcampus.NewsCommentDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {
    /**
     * Opens an app link through the router and returns the activity it starts, as the requested
     * type.
     */
    private static <T extends Activity> T route(Activity from, String url, Class<T> type) {
        UrlRouter.getInstance().open(from, url);
        return AppDriver.next(from, type);
    }

    /**
     * Copies all adapter items into a list; a null adapter gives an empty list.
     */
    private static List<Object> items(ListAdapter adapter) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            result.add(adapter.getItem(i));
        }
        return result;
    }

    /** The article, once its detail (with the first page of comments) arrived. */
    private static NewsCommentListActivity article(Activity from, long newsId) {
        // Opens an article by id through the news link; the result is the comment list screen.
        NewsCommentListActivity page = route(from, "yxy://news?newsId=" + newsId, NewsCommentListActivity.class);
        // The second title bar button only turns visible once the article detail has arrived,
        // which is what callers wait on.
        AppDriver.waitUntil("news detail", () -> page.findViewById(R.id.titleBar_right_btn_two).getVisibility() == View.VISIBLE);
        return page;
    }

    /** A view of the article's header (the list's header row). */
    private static View header(NewsCommentListActivity page, int id) {
        // Scans every position with a fresh view (null convertView) and returns the first one
        // holding the id, or null; the header row is the only one expected to have the article's
        // views.
        ListAdapter adapter = page.mXlistView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View found = adapter.getView(i, null, page.mXlistView).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps a tab of the header's tab bar: index 0 shows hot comments and index 1 newest, as the
     * tests below use them.
     */
    private static void tab(NewsCommentListActivity page, int index) {
        ((ViewGroup) header(page, R.id.tab_view_news)).getChildAt(index).performClick();
    }

    /** The drawable an image button of the title bar shows. */
    private static int icon(Activity page, int id) {
        // The shadow drawable keeps the resource id it was created from, so the test can tell
        // which icon the button shows.
        return Shadows.shadowOf(((ImageButton) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The news list of a topic (0 School news, 1 Parenting), tapped on the class feed tab. */
    private static NewsHomeActivity category(MainActivity main, int topic) {
        // Tab index 1 of the main tab bar holds the class feed, whose fragment is tagged "feed".
        AppDriver.click(((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1));
        View feed = main.getSupportFragmentManager().findFragmentByTag("feed").getView();
        // Waits for both topics to be in the grid before tapping, as the item index is the topic.
        AppDriver.waitUntil("topics", () -> feed.findViewById(R.id.gridView_topic_circle) != null
                && ((GridView) feed.findViewById(R.id.gridView_topic_circle)).getCount() == 2);
        ((GridView) feed.findViewById(R.id.gridView_topic_circle)).performItemClick(null, topic, 0);
        return AppDriver.next(main, NewsHomeActivity.class);
    }

    /**
     * Returns the news with that id from the category's list, or null if it is not among the
     * loaded items.
     */
    private static News listed(MainActivity main, int topic, long newsId) {
        NewsHomeActivity list = category(main, topic);
        AppDriver.waitUntil("category news", () -> !list.dataList.isEmpty());
        for (NewsBean bean : list.dataList) {
            if (bean.news.newsId == newsId) {
                return bean.news;
            }
        }
        return null;
    }

    /**
     * Linear search of the comment adapter by exact content; every item is cast to
     * NewsCommentDetail.
     */
    private static NewsCommentDetail comment(NewsCommentListActivity page, String text) {
        for (Object o : items(page.mCommentAdapter)) {
            if (text.equals(((NewsCommentDetail) o).content)) {
                return (NewsCommentDetail) o;
            }
        }
        return null;
    }

    /**
     * Builds a fresh row view for the matching comment, on which reply, like or delete buttons can
     * be clicked.
     */
    private static View row(NewsCommentListActivity page, String text) {
        int i = items(page.mCommentAdapter).indexOf(comment(page, text));
        return page.mCommentAdapter.getView(i, null, page.mXlistView);
    }

    private static void send(NewsCommentListActivity page, String text) {
        AppDriver.type(page, R.id.input_et, text);
        AppDriver.click(page, R.id.input_send_btn);
    }

    private static String unique(String what) {
        return what + " " + System.nanoTime();
    }

    @Test
    public void visitorsFirstTabShowsBannersTopicsAndTop10() {
        MainActivity main = AppDriver.signIn("visitor", "abc123");
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(PluginKeys.NEWS);
        // For a visitor the news home fragment is the first, visible tab.
        assertTrue(home instanceof NewsHomeFragment && !home.isHidden());
        View root = home.getView();
        // Waits until the list has at least four items, the banner pager has one page and the
        // topic grid two entries.
        AppDriver.waitUntil("top 10, banners and topics", () ->
                items(((ListView) root.findViewById(R.id.news_list)).getAdapter()).size() >= 4
                        && root.findViewById(R.id.banner_pager) != null
                        && ((ViewPager) root.findViewById(R.id.banner_pager)).getAdapter().getCount() == 1
                        && ((GridView) root.findViewById(R.id.gridView_topic_circle)).getAdapter().getCount() == 2);
        List<String> titles = new ArrayList<>();
        // The news list mixes row kinds; only NewsTopBean rows count as top news, and exactly four
        // are expected.
        for (Object o : items(((ListView) root.findViewById(R.id.news_list)).getAdapter())) {
            if (o instanceof NewsTopBean) {
                titles.add(((NewsTopBean) o).news.title);
            }
        }
        assertEquals(4, titles.size());
        assertTrue(titles.contains("New library opens"));
        TopicCircleBean topic = (TopicCircleBean) ((GridView) root.findViewById(R.id.gridView_topic_circle)).getAdapter().getItem(1);
        assertEquals("Parenting", topic.topicPlugin.title);
    }

    @Test
    public void categoryListShowsTheNewsOfThatCategory() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        NewsHomeActivity list = category(main, 1);
        // Category 1 (Parenting) holds two articles, each of news type 2.
        AppDriver.waitUntil("category news", () -> list.dataList.size() == 2);
        for (NewsBean bean : list.dataList) {
            assertEquals(2, bean.news.type);
        }
        assertEquals("Parenting", ((TextView) list.findViewById(R.id.titleBar_title)).getText().toString());
    }

    @Test
    public void allTopicsListsTheCategories() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        TopicAllActivity topics = route(main, "yxy://newsCategoryList", TopicAllActivity.class);
        android.support.v7.widget.RecyclerView view = topics.findViewById(R.id.list_topic);
        AppDriver.waitUntil("topics", () -> view.getAdapter().getItemCount() == 2);
        List<String> titles = new ArrayList<>();
        for (Object o : ((RecyclerAdapter<?>) view.getAdapter()).getData()) {
            titles.add(((TopicCircleBean) o).topicPlugin.title);
        }
        // The topics come in server order: School news first, then Parenting.
        assertEquals("[School news, Parenting]", titles.toString());
    }

    @Test
    public void commentAndReplyAreListedForAnotherReaderNewestAndHot() {
        String text = unique("Great news");
        NewsCommentListActivity page = article(AppDriver.signIn("parent1", "abc123"), 301);
        send(page, text);
        AppDriver.waitUntil("comment listed", () -> comment(page, text) != null);

        // A second reader opening the same article checks that the comment was stored, not only
        // shown locally.
        NewsCommentListActivity other = article(AppDriver.signIn("parent2", "abc123"), 301);
        tab(other, 1);
        AppDriver.waitUntil("newest comments", () -> comment(other, text) != null);
        // On the newest tab the just-sent comment is first.
        assertEquals(text, ((NewsCommentDetail) other.mCommentAdapter.getItem(0)).content);
        // Tapping reply on the row makes the next send a reply, whose originRefComment points at
        // the first comment.
        row(other, text).findViewById(R.id.item_news_comment_reply).performClick();
        String reply = unique("Agreed");
        send(other, reply);
        AppDriver.waitUntil("reply listed", () -> comment(other, reply) != null);
        assertEquals(text, comment(other, reply).originRefComment.content);

        tab(other, 0);
        // Back on the hot tab the original comment's reply count has risen to 1.
        AppDriver.waitUntil("hot comments", () -> comment(other, text) != null && comment(other, text).replyCount == 1);
    }

    @Test
    public void commentIsLikedByAnotherReaderAndDeletedByItsAuthor() {
        String text = unique("Nice");
        NewsCommentListActivity page = article(AppDriver.signIn("parent1", "abc123"), 302);
        send(page, text);
        AppDriver.waitUntil("comment listed", () -> comment(page, text) != null);

        NewsCommentListActivity other = article(AppDriver.signIn("parent2", "abc123"), 302);
        AppDriver.waitUntil("comment seen", () -> comment(other, text) != null);
        // Another reader's row hides the delete button; only the author's shows it.
        assertEquals(View.GONE, row(other, text).findViewById(R.id.item_news_comment_del).getVisibility());
        row(other, text).findViewById(R.id.item_news_comment_like).performClick();
        AppDriver.waitUntil("liked", () -> comment(other, text).isLiked);

        NewsCommentListActivity mine = article(AppDriver.signIn("parent1", "abc123"), 302);
        // The author's reopened page shows the like from the other reader as praiseCount 1.
        AppDriver.waitUntil("comment with its like", () -> comment(mine, text) != null && comment(mine, text).praiseCount == 1);
        row(mine, text).findViewById(R.id.item_news_comment_del).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppDriver.waitUntil("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening the article shows whether the delete reached the server.
        NewsCommentListActivity again = article(mine, 302);
        assertNull(comment(again, text));
    }

    @Test
    public void likeAndShareAnArticle() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        // The like count before liking, read from the category list, to compare against
        // afterwards.
        long likes = listed(main, 1, 303).praiseCount;
        NewsCommentListActivity page = article(main, 303);
        // The like button starts with the unliked icon and switches to the liked icon once the
        // like succeeds.
        assertEquals(R.drawable.news_like, icon(page, R.id.titleBar_right_btn_three));
        AppDriver.click(page, R.id.titleBar_right_btn_three);
        AppDriver.waitUntil("liked", () -> "已点赞".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.drawable.news_liked, icon(page, R.id.titleBar_right_btn_three));
        // The list shows its cache first, then the server's answer.
        NewsHomeActivity list = category(main, 1);
        AppDriver.waitUntil("like listed", () -> {
            for (NewsBean bean : list.dataList) {
                // Both flags must match, since the cached list is shown before the server's fresh
                // answer.
                if (bean.news.newsId == 303 && bean.news.isLiked && bean.news.praiseCount == likes + 1) {
                    return true;
                }
            }
            return false;
        });

        AppDriver.click(page, R.id.titleBar_right_btn);
        GridView share = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid_view);
        // Item 0 of the share dialog's grid is the first share target; a success toast confirms
        // it.
        share.performItemClick(null, 0, 0);
        AppDriver.waitUntil("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void collectedArticleStaysInTheCollectionUntilRemoved() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        NewsCommentListActivity page = article(main, 304);
        // The collect button starts with its uncollected icon before the tap.
        assertEquals(R.drawable.navi_mark, icon(page, R.id.titleBar_right_btn_two));
        AppDriver.click(page, R.id.titleBar_right_btn_two);
        AppDriver.waitUntil("collected", () -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));

        NewsHomeActivity list = category(main, 1);
        AppDriver.click(list, R.id.titleBar_right_text);
        NewsCollectActivity collection = AppDriver.next(list, NewsCollectActivity.class);
        // The collection holds just this one article, 304.
        AppDriver.waitUntil("collection", () -> collection.dataList.size() == 1);
        NewsCollectBean bean = collection.dataList.get(0);
        assertEquals(304, bean.news.newsId);
        // The delete control sits on the row view the adapter builds for position 0.
        collection.adapter.getView(0, null, collection.mXListView).findViewById(R.id.news_comment_del_tv).performClick();
        AppDriver.waitUntil("removed", () -> collection.dataList.isEmpty());

        // A new collection screen reloads from the server, so an empty list there shows the
        // removal was stored.
        NewsCollectActivity again = AppDriver.start(NewsCollectActivity.class, new android.content.Intent(list, NewsCollectActivity.class));
        AppDriver.waitUntil("empty collection", () -> again.emptyLayout.getVisibility() == View.VISIBLE);
        assertTrue(again.dataList.isEmpty());
    }

    @Test
    public void askAQuestionFromTheCategoryList() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        NewsHomeActivity list = category(main, 0);
        AppDriver.click(list, R.id.fab);
        NewsFeedBackActivity ask = AppDriver.next(list, NewsFeedBackActivity.class);
        AppDriver.type(ask, R.id.news_feed_back_tv, unique("How much sleep does a child need?"));
        AppDriver.click(ask, R.id.titleBar_right_text);
        AppDriver.waitUntil("question sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ask.isFinishing());
    }

    @Test
    public void loadMoreShowsTheNextCommentsAndANewCommentThenShowsFirst() {
        NewsCommentListActivity page = article(AppDriver.signIn("parent1", "abc123"), 301);
        List<String> sent = new ArrayList<>();
        // Eleven comments make one more than a page of ten.
        for (int i = 0; i < 11; i++) {
            String text = unique("Comment " + i);
            send(page, text);
            AppDriver.waitUntil("comment listed", () -> comment(page, text) != null);
            sent.add(text);
        }
        // Ten a page: the first comment is on the second page, which scrolling to the end loads.
        page.mXlistView.setSelection(page.mXlistView.getCount() - 2);
        AppDriver.waitUntil("second page shown", () -> AppDriver.hasText(page.mXlistView, sent.get(0)));

        String text = unique("Latest");
        send(page, text);
        AppDriver.waitUntil("new comment listed", () -> comment(page, text) != null);
        // A comment sent after paging still lands at position 0.
        assertEquals(text, ((NewsCommentDetail) page.mCommentAdapter.getItem(0)).content);
    }

    @Test
    public void emptyCommentIsRefused() {
        NewsCommentListActivity page = article(AppDriver.signIn("parent1", "abc123"), 301);
        // The count before sending shows that a whitespace-only comment adds no row.
        int before = page.mCommentAdapter.getCount();
        send(page, "   ");
        assertEquals("评论过内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, page.mCommentAdapter.getCount());
    }
}
