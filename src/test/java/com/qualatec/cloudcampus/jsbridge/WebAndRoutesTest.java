/*
 * Drives the app end to end under Robolectric, signed in through AppDriver against the backend it
 * exposes, to check the in-app web screen and URL routing. Web tests open a page through UrlRouter
 * or WebActivity.start and take the WebActivity that was started. They then use its YXYWebView's
 * Robolectric shadow to read loaded URLs, fire WebViewClient callbacks and call the registered
 * JavaScript bridge as a page script would. Route tests feed app-scheme and http links to
 * UrlRouter or to the splash screen and check which activity AppDriver.next finds started. Later
 * tests cover voice playback from files written into the OSS directory and request records counted
 * by the backend store; asynchronous results are awaited with AppDriver.waitUntil, and posted UI
 * work is flushed with idle().
 */
package com.qualatec.cloudcampus.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.a.a.a.a.OSSClient;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.PayResultEvent;
import com.qualatec.cloudcampus.media.PlayProgressBar;
import com.qualatec.cloudcampus.module.homework.HomeworkActivity;
import com.qualatec.cloudcampus.module.homeworkCheck.view.VoiceButton;
import com.qualatec.cloudcampus.module.news.NewsHomeActivity;
import com.qualatec.cloudcampus.module.notice.UnifiedNoticeListActivity;
import com.qualatec.cloudcampus.module.splash.SplashScreenActivity;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.AudioManager;
import com.qualatec.cloudcampus.stub.Store;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.me.AddressListActivity;
import com.qualatec.cloudcampus.util.OpenPlatformUrlUtils;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.thrift.cloudcampus.Feed;
import com.qualatec.thrift.cloudcampus.GetFeedListRsp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebAndRoutesTest {
    @Test
    public void webPageShowsItsTitleGoesBackAndCloses() throws IOException {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        String url = AppDriver.backend().getUrl() + "/web/dictionary";
        UrlRouter.getInstance().open(main, url);
        // AppDriver.next is expected to yield the WebActivity that main started, so UrlRouter must
        // have sent this http URL to the web screen.
        WebActivity web = AppDriver.next(main, WebActivity.class);
        YXYWebView view = web.findViewById(R.id.webView);
        assertEquals(url, shadow(view).getLastLoadedUrl());

        // the page the stand-in serves names itself and tells the bridge
        String title = pageTitle(url);
        // Calls the bridge's setTitle handler the way the page's script would, with the fetched
        // title as data and an empty last argument.
        bridge(view).send("setTitle", title, "");
        // Flushes the main looper so a title change the handler posts reaches the title bar before
        // it is read.
        idle();
        assertEquals(title, ((TextView) web.findViewById(R.id.titleBar_title)).getText().toString());

        // a link on the page opens a second one: back goes back, close leaves
        view.loadUrl(url + "-more");
        // History is marked as back-able before the client hears of the visit, so the WebView
        // already reports a page to return to when the activity updates its title bar; the close
        // button is then expected to show.
        shadow(view).setCanGoBack(true);
        shadow(view).getWebViewClient().doUpdateVisitedHistory(view, url + "-more", false);
        assertEquals(View.VISIBLE, web.findViewById(R.id.titleBar_left_close_btn).getVisibility());
        AppDriver.click(web, R.id.titleBar_left_btn);
        // The left button takes the WebView one step back instead of finishing, which the shadow
        // counts once; only the close button below finishes the activity.
        assertEquals(1, shadow(view).getGoBackInvocations());
        AppDriver.click(web, R.id.titleBar_left_close_btn);
        assertTrue(web.isFinishing());
    }

    @Test
    public void loadErrorOffersRetryWhichReloads() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        String url = AppDriver.backend().getUrl() + "/web/notice";
        UrlRouter.getInstance().open(main, url);
        WebActivity web = AppDriver.next(main, WebActivity.class);
        YXYWebView view = web.findViewById(R.id.webView);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, matching the name-resolution message; the
        // four-argument error callback is fired directly on the activity's client.
        shadow(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.VISIBLE, web.findViewById(R.id.webview_error_view).getVisibility());
        assertEquals("页面加载错误", ((TextView) web.findViewById(R.id.titleBar_title)).getText().toString());
        AppDriver.click(web, R.id.webview_retry_btn);
        // Retry reloads the same WebView exactly once and hides the error view again.
        assertEquals(1, shadow(view).getReloadInvocations());
        assertEquals(View.GONE, web.findViewById(R.id.webview_error_view).getVisibility());
    }

    @Test
    public void portalPageGetsTheAppAndUserParameters() throws IOException {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        // The URL is opened straight through WebActivity.start, not UrlRouter, and still has the
        // query parameters appended because it lies under the open-platform production base.
        WebActivity.start(main, OpenPlatformUrlUtils.URL_PROD + "/course");
        WebActivity web = AppDriver.next(main, WebActivity.class);
        String loaded = shadow(web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(loaded.startsWith(OpenPlatformUrlUtils.URL_PROD + "/course?appId="));
        assertTrue(loaded.contains("&userId=1001&"));
        // The token is URL-encoded as UTF-8 and appended last, so the loaded URL must end with it
        // exactly; characters such as '+' or '=' in a raw token would not match.
        assertTrue(loaded.endsWith("&token=" + URLEncoder.encode(AccountManager.getInstance().getToken(), "UTF-8")));
    }

    /**
     * parent1 opens the reading page, which offers sharing with the given share type (two targets),
     * and taps the first target shown. Returns the shared title.
     */
    private static String shareReadingPageToFirstTarget(String shareType) {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        UrlRouter.getInstance().open(main, AppDriver.backend().getUrl() + "/web/reading");
        WebActivity web = AppDriver.next(main, WebActivity.class);
        YXYWebView view = web.findViewById(R.id.webView);
        // nanoTime makes the title unique per call, so a feed entry can be matched to this run and
        // not to shares left by earlier tests.
        String title = "Reading tips " + System.nanoTime();
        // The JSON is built by concatenation, so the title and summary must hold no quote
        // characters; jumpUrl points back at the reading page and shareType is passed through as
        // given.
        bridge(view).send("setShareInfo", "{\"title\":\"" + title + "\",\"summary\":\"Ten minutes a day\",\"jumpUrl\":\""
                + AppDriver.backend().getUrl() + "/web/reading\",\"shareType\":\"" + shareType + "\"}", "");
        idle();
        // The right title-bar button is tapped only after idle() has let setShareInfo take effect;
        // the share dialog it opens is then the latest dialog.
        AppDriver.click(web, R.id.titleBar_right_btn);
        // Both share types used in this file are expected to offer exactly two targets, and
        // position 0 is the one tapped.
        GridView items = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid_view);
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        return title;
    }

    @Test
    public void pageSharedToTheClassFeedIsReadByTheTeacher() {
        String title = shareReadingPageToFirstTarget("11000");
        // Sharing finishes asynchronously; the wait ends once the latest toast shows the same text
        // the friend-share test checks is absent.
        AppDriver.waitUntil("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        AppDriver.signIn("teacher1", "abc123");
        List<Feed> feeds = new ArrayList<>();
        // Signed in as the teacher, the feed list is fetched straight through NetworkManager and
        // collected in the subscriber, while the wait below polls until something has arrived.
        NetworkManager.getInstance().getFeedList(null, 0, 101, 0).subscribe(rsp -> feeds.addAll(((GetFeedListRsp) rsp).getFeedList()));
        AppDriver.waitUntil("class feed", () -> !feeds.isEmpty());
        // The first entry is taken as the newest one, which must be this run's share with feed
        // type 1.
        Feed shared = feeds.get(0);
        assertEquals(1, shared.getFeedType());
        assertEquals(title, shared.getShare().getTitle());
    }

    @Test
    public void pageSharedToAFriendWhereTheClassFeedIsHiddenStaysOffTheClassFeed() {
        // class feed off: the grid shows WeChat friend, WeChat moments
        String title = shareReadingPageToFirstTarget("01100");
        // No toast is awaited here, so idle() only flushes what the tap posted before the user is
        // switched.
        idle();

        AppDriver.signIn("teacher1", "abc123");
        // A one-element array lets the lambda store the response, since locals captured by a
        // lambda must be effectively final.
        GetFeedListRsp[] classFeed = new GetFeedListRsp[1];
        NetworkManager.getInstance().getFeedList(null, 0, 101, 0).subscribe(rsp -> classFeed[0] = (GetFeedListRsp) rsp);
        AppDriver.waitUntil("class feed", () -> classFeed[0] != null);
        for (Feed feed : classFeed[0].getFeedList()) {
            // isSetShare is checked before the title, so feed items without a share pass without
            // touching getShare.
            assertFalse("posted to the class feed", feed.isSetShare() && title.equals(feed.getShare().getTitle()));
        }
        assertFalse(ShadowToast.showedToast("分享成功"));
    }

    @Test
    public void payResultIsHandedToThePage() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        UrlRouter.getInstance().open(main, AppDriver.backend().getUrl() + "/web/shop");
        WebActivity web = AppDriver.next(main, WebActivity.class);
        ShadowWebView view = shadow(web.findViewById(R.id.webView));
        // Posting code 0 on the default EventBus must reach the open shop page as a wxPayResult
        // handler call; the assertion follows the post with no idle, so the script is evaluated
        // during post itself.
        EventBus.getDefault().post(new PayResultEvent(0, "wx-ok"));
        assertTrue(view.getLastEvaluatedJavascript().contains("\"handlerName\":\"wxPayResult\",\"data\":\"wx-ok\""));
        // Code 1 selects aliPayResult instead; each check reads only the last evaluated script, so
        // the order of posts matters.
        EventBus.getDefault().post(new PayResultEvent(1, "ali-ok"));
        assertTrue(view.getLastEvaluatedJavascript().contains("\"handlerName\":\"aliPayResult\",\"data\":\"ali-ok\""));
    }

    @Test
    public void appRoutesOpenTheScreensTheyName() {
        // Marks the homework and notice modules paid for 2001 before sign-in, so the routes below
        // open those screens.
        Store.setPaid(2001, Store.HOMEWORK, true);
        Store.setPaid(2001, Store.NOTICE, true);
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        String app = UrlRouter.APP_SCHEME + "://";
        Object[][] routes = {
                {app + "homework?classId=101", HomeworkActivity.class},
                {app + "newsList", NewsHomeActivity.class},
                {app + "addressbook", AddressListActivity.class},
                {"yxy://classNotice", UnifiedNoticeListActivity.class},
                {AppDriver.backend().getUrl() + "/web/score", WebActivity.class}};
        for (Object[] route : routes) {
            UrlRouter.getInstance().open(main, (String) route[0]);
            // The unchecked cast is needed because the table holds the Class values as Object.
            Activity screen = AppDriver.next(main, (Class<? extends Activity>) route[1]);
            assertTrue(route[0] + " opens", !screen.isFinishing());
        }
        // Reopens the homework route to read the started intent itself: the classId query value
        // arrives as the string extra "101".
        UrlRouter.getInstance().open(main, app + "homework?classId=101");
        assertEquals("101", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("classId"));
    }

    @Test
    public void groupNameWithAmpersandPlusAndPercentReachesTheAddressBookWhole() {
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        // Ampersand, plus and percent each carry meaning in URL query encoding, so both the intent
        // extra and the title must come back equal to this input, character for character.
        String group = "Art & Music + 100%";
        ActivityNavigator.openAddressBook(main, group);
        AddressListActivity book = AppDriver.next(main, AddressListActivity.class);
        assertEquals(group, book.getIntent().getStringExtra("groupName"));
        assertEquals(group, ((TextView) book.findViewById(R.id.titleBar_title)).getText().toString());
    }

    @Test
    public void linkOpensTheAppAtItsSplashAndRoutesOn() {
        Store.setPaid(1001, Store.HOMEWORK, true);
        AppDriver.signIn("parent1", "abc123");
        // setPackage limits resolution to this app, so resolveActivity below shows which of its
        // activities claims the app-scheme VIEW link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(UrlRouter.APP_SCHEME + "://homework?classId=101"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // setup() takes the splash through create, start and resume, after which it is expected to
        // route on to HomeworkActivity carrying the link's classId.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, link).setup().get();
        assertEquals("101", AppDriver.next(splash, HomeworkActivity.class).getIntent().getStringExtra("classId"));
    }

    @Test
    public void unknownRouteFromALinkFallsBackToTheMainScreen() {
        AppDriver.signIn("parent1", "abc123");
        String url = UrlRouter.APP_SCHEME + "://nowhere?x=1";
        // An unknown host under the app scheme must still land on MainActivity, with a toast whose
        // text is a fixed prefix followed by the full link.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        AppDriver.next(splash, MainActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("非法url跳转:" + url));
    }

    @Test
    public void voiceIsDownloadedAndPlayed() throws IOException {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        // Every source the MediaPlayer shadow is asked about reports a 3000 ms duration and no
        // preparation delay, so playback can start without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        String url = voiceOnServer();
        PlayProgressBar bar = new PlayProgressBar(main);
        bar.setDuring(3);
        bar.setSource(url, false);
        bar.performClick();
        // The tap starts playback through AudioManager; the wait ends when its current URL is this
        // file's URL, and the count label must then show the playing text.
        AppDriver.waitUntil("activity voice playing", () -> url.equals(AudioManager.getInstance().getCurrentUrl()));
        assertEquals("播放中", ((TextView) bar.findViewById(R.id.count_time)).getText().toString());

        // homework check: streamed at once, a copy kept for the next time
        String checkUrl = voiceOnServer();
        boolean[] started = new boolean[1];
        // The anonymous subclass records in started[0] when onStart runs, giving the test a flag
        // to wait on.
        VoiceButton button = new VoiceButton(main) {
            @Override
            public void onStart() {
                started[0] = true;
            }
        };
        // checkUrl is a new key, so nothing was fetched for it earlier in this test.
        button.play(checkUrl, 0);
        button.performClick();
        AppDriver.waitUntil("homework voice playing", () -> started[0]);
    }

    @Test
    public void requestRecordsReachTheStatisticsServer() {
        // The record count is read first, so the wait counts only records added by the two
        // sign-ins below.
        int before = AppDriver.backend().getStore().statRecords();
        // every request is recorded; the debug build reports them by thirties
        AppDriver.signIn("parent1", "abc123");
        AppDriver.signIn("teacher1", "abc123");
        // Polls until at least thirty new records are stored, one reported batch in the debug
        // build.
        AppDriver.waitUntil("reported records", () -> AppDriver.backend().getStore().statRecords() >= before + 30);
    }

    private static String voiceOnServer() throws IOException {
        // nanoTime in the key gives each call its own file; the key is also the path after /oss/
        // in the URL, so voice/v123.amr is served as backend URL + /oss/voice/v123.amr.
        String key = "voice/v" + System.nanoTime() + ".amr";
        File file = new File(OSSClient.dir(), key);
        // mkdirs creates the voice subdirectory on first use; its result is ignored, which is
        // harmless once the directory exists.
        file.getParentFile().mkdirs();
        // The content starts with the AMR file header followed by a few filler bytes, enough to
        // look like an AMR file.
        Files.write(file.toPath(), "#!AMR\n voice".getBytes(StandardCharsets.US_ASCII));
        return AppDriver.backend().getUrl() + "/oss/" + key;
    }

    private static String pageTitle(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // 7 is the length of "<title>", so the text starts just past the tag: for
            // "<head><title>Words</title>" indexOf gives 6 and the substring begins at 13. A page
            // lacking either tag makes substring throw.
            return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
        }
    }

    private static ShadowWebView shadow(YXYWebView view) {
        return Shadows.shadowOf(view);
    }

    private static YXYWebView.Bridge bridge(YXYWebView view) {
        // Fetches the object the activity registered under BRIDGE_NAME with addJavascriptInterface
        // and casts it to the bridge type, so tests can call send as a page would.
        return (YXYWebView.Bridge) shadow(view).getJavascriptInterface(YXYWebView.BRIDGE_NAME);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so UI changes posted by bridge handlers or
        // clicks land before the next assertion.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
