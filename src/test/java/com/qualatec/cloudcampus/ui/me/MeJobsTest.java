/*
 * Drives the "Me" tab screens end to end under Robolectric. Each test signs in as a seeded user,
 * taps through activities with AppDriver, and checks what each screen shows, stores or starts. The
 * private helpers cover what a test cannot tap directly: list-dialog choices through the builder's
 * callback, activity results copied from callee to caller, photo picking and cropping, and row
 * lookup in adapter-backed lists. Tests share the backend seed and the AccountManager singleton,
 * so values that must differ between runs are made unique with the clock. Screens that load over
 * the network fill in after a click returns, which is why many steps poll with
 * AppDriver.waitUntil.
 */
package com.qualatec.cloudcampus.ui.me;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.a.a.a.a.OSSClient;
import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.chat.ui.PrivateChatActivity;
import com.qualatec.cloudcampus.module.feed.classfeed.GrowRecordActivity;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.BannerRepository;
import com.qualatec.cloudcampus.module.garden.CreditRankBean;
import com.qualatec.cloudcampus.module.garden.GardenerRankListActivity;
import com.qualatec.cloudcampus.module.garden.PointCardActivity;
import com.qualatec.cloudcampus.module.homework.HomeworkPublishActivity;
import com.qualatec.cloudcampus.module.profile.UserProfileActivity;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.address.AddressHomeActivity;
import com.qualatec.cloudcampus.ui.common.ChooseClassActivity;
import com.qualatec.cloudcampus.ui.common.CropActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.cloudcampus.view.badge.BadgeView;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    /**
     * Casts the found view to TextView, so an id that resolves to a non-text view throws
     * ClassCastException and a missing id throws NullPointerException instead of returning empty
     * text.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks a list dialog's item by index through the dialog's own list callback. */
    private static void pickItem(int index) throws Exception {
        // The latest dialog must be a MaterialDialog built with a list callback; otherwise the
        // cast fails or the callback read below is null and the call throws.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The builder keeps the callback in a private field, so reflection reaches it; the view
        // and text are passed as null, so this only works with callbacks that act on the index
        // alone.
        Field f = MaterialDialog.Builder.class.getDeclaredField("listCallback");
        f.setAccessible(true);
        ((MaterialDialog.ListCallback) f.get(dialog.getBuilder())).onSelection(dialog, null, index, null);
    }

    /** The gallery holds one new photo (MediaStore answers with its path). */
    private static void galleryWithOnePhoto() throws Exception {
        // The nanoTime suffix gives every call a fresh file in the app's external cache, so a
        // photo written by an earlier test is never the one picked.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 120×120 ARGB bitmap written as PNG is enough for the picker to list it and
            // the crop screen to load it.
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // AppDriver.gallery is given only this path as the gallery's content.
        AppDriver.gallery(Collections.singletonList(photo.getAbsolutePath()));
    }

    private static void returnResult(Activity caller, Activity callee) {
        // Robolectric does not route a finished activity's result back by itself; receiveResult
        // hands the callee's result code and intent to the caller's onActivityResult, matched by
        // the intent that launched the callee.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The picker that {@code caller} opened: tap the gallery's photo, crop it, hand the result back. */
    private static void pickAndCropPhoto(Activity caller) {
        PhotoSelectedGridActivity picker = AppDriver.next(caller, PhotoSelectedGridActivity.class);
        GridView grid = picker.findViewById(R.id.gv_media_in_folder);
        // Position 1 is the one tapped, so the adapter must hold at least two entries before the
        // click, and the gallery loads after the picker opens.
        AppDriver.waitUntil("gallery", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 1);
        grid.performItemClick(null, 1, 1);
        CropActivity crop = AppDriver.next(picker, CropActivity.class);
        AppDriver.click(crop, R.id.btn_complete);
        // The crop is saved before the screen finishes, so waiting for isFinishing makes sure its
        // result intent is already set.
        AppDriver.waitUntil("crop saved", crop::isFinishing);
        // Results go back innermost first, crop to picker and then picker to caller, so the picker
        // has the cropped file to pass on before the caller reads its own result.
        returnResult(picker, crop);
        returnResult(caller, picker);
    }

    /** The title of the web page that {@code from} opened last. */
    private static String webTitle(Activity from) {
        // getNextStartedActivity takes and removes the oldest intent still queued on the shadow;
        // the assertion fails if that intent is not for WebActivity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra(WebActivity.EXTRA_TITLE);
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField only sees fields declared on the runtime class itself, so an inherited
        // field name throws NoSuchFieldException.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The row views of a list, built by its adapter. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView and is never attached, so rows
            // scrolled off screen are included and the returned views are detached copies rather
            // than the list's children.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    private static View rowWith(ListView list, int textId, String text) {
        for (View row : rows(list)) {
            TextView t = row.findViewById(textId);
            // Rows without a view of textId, such as section headers when textId is a name field,
            // are skipped; the first exact match wins and null means no row matched.
            if (t != null && text.equals(t.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void changedDetailsShowAfterReopening() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        AppDriver.click(main, R.id.user_info);
        UserDetailsActivity details = AppDriver.next(main, UserDetailsActivity.class);
        // Takes the remainder of nanoTime divided by 28 and adds 1, giving a day from 1 to 28,
        // which is valid in May and changes between runs; e.g. a remainder of 9 gives day 10 and
        // "2012-05-10".
        int day = 1 + (int) (System.nanoTime() % 28);
        String birthday = String.format("2012-05-%02d", day);
        AppDriver.click(details, R.id.user_details_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May, which matches the "05" in the expected
        // string.
        picker.updateDate(2012, 4, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.click(details, R.id.user_details_account);
        SettingAccountNameActivity account = AppDriver.next(details, SettingAccountNameActivity.class);
        // The suffix is the clock's milliseconds modulo 10^8, at most eight digits, so each run
        // saves a name that differs from the stored one.
        String name = "mom" + System.currentTimeMillis() % 100000000;
        AppDriver.type(account, R.id.edit_account_name, name);
        AppDriver.click(account, R.id.titleBar_right_text);
        // The account screen saves before it finishes; reopening earlier could read the old name.
        AppDriver.waitUntil("account name saved", account::isFinishing);

        // Opening the details again from main creates a new UserDetailsActivity that reloads the
        // account, rather than reusing the first one.
        AppDriver.click(main, R.id.user_info);
        UserDetailsActivity reopened = AppDriver.next(main, UserDetailsActivity.class);
        // The birthday may arrive after the screen opens, so the test polls for it; the account
        // name is then asserted directly.
        AppDriver.waitUntil("birthday shown", () -> birthday.equals(text(reopened, R.id.user_details_birthday)));
        assertEquals(name, text(reopened, R.id.user_details_account));
    }

    @Test
    public void tooShortAccountNameIsRefused() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        AppDriver.click(main, R.id.user_info);
        UserDetailsActivity details = AppDriver.next(main, UserDetailsActivity.class);
        AppDriver.click(details, R.id.user_details_account);
        SettingAccountNameActivity account = AppDriver.next(details, SettingAccountNameActivity.class);
        AppDriver.type(account, R.id.edit_account_name, "abc12");
        AppDriver.click(account, R.id.titleBar_right_text);
        // Five characters are refused with a length error toast, and the screen stays open so the
        // name can be corrected.
        assertEquals("帐号长度不合法", ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());
    }

    @Test
    public void exchangeLowersTheBalanceByItsAmount() {
        MainActivity main = AppDriver.signIn("teacher1", "abc123");
        AppDriver.click(main, R.id.rl_mine_point);
        PointCardActivity card = AppDriver.next(main, PointCardActivity.class);
        long balance = 200; // teacher1's credits in the seed; the card may show its cache first
        AppDriver.waitUntil("balance", () -> text(card, R.id.point_card_total).equals(String.valueOf(balance)));
        AppDriver.click(card, R.id.point_card_exchange);
        ExchangeActivity exchange = AppDriver.next(card, ExchangeActivity.class);
        // The button starts enabled behind the loading dialog; the prompt shows once the scale has come.
        AppDriver.waitUntil("exchange enabled", () -> !text(exchange, R.id.tv_exchange_prompt).isEmpty()
                && exchange.findViewById(R.id.btn_exchange).isEnabled());
        AppDriver.click(exchange, R.id.btn_exchange);
        // The exchange costs 50 credits, e.g. 200 becomes 150, and the new total must show on the
        // exchange screen first.
        AppDriver.waitUntil("new balance", () -> text(exchange, R.id.tv_total_credit).equals(String.valueOf(balance - 50)));
        // The point card still open underneath must refresh to the same total and have at least
        // one entry in its list.
        AppDriver.waitUntil("point card refreshed", () -> text(card, R.id.point_card_total).equals(String.valueOf(balance - 50)));
        assertTrue(((ListView) card.findViewById(R.id.point_card_list)).getAdapter().getCount() > 0);
    }

    @Test
    public void exchangeAboveTheBalanceIsNotOffered() {
        MainActivity main = AppDriver.signIn("teacher2", "abc123");
        AppDriver.click(main, R.id.rl_mine_point);
        PointCardActivity card = AppDriver.next(main, PointCardActivity.class);
        // teacher2's balance is not fixed here, so the test only waits until a balance is shown.
        AppDriver.waitUntil("balance", () -> !text(card, R.id.point_card_total).isEmpty());
        AppDriver.click(card, R.id.point_card_exchange);
        ExchangeActivity exchange = AppDriver.next(card, ExchangeActivity.class);
        AppDriver.waitUntil("scale loaded", () -> !text(exchange, R.id.tv_exchange_prompt).isEmpty());
        AppDriver.click(exchange, R.id.Rbtn_exchange_200);
        // Choosing the 200 option disables the exchange button because teacher2's balance is below
        // that amount.
        assertFalse(exchange.findViewById(R.id.btn_exchange).isEnabled());
    }

    @Test
    public void staffSeeTheTeacherCreditRanking() {
        MainActivity main = AppDriver.signIn("leader", "abc123");
        AppDriver.click(main, R.id.rl_mine_point);
        // For this user the points item opens the credit ranking instead of the point card.
        GardenerRankListActivity rank = AppDriver.next(main, GardenerRankListActivity.class);
        ListView list = rank.findViewById(R.id.gardener_rank_list);
        AppDriver.waitUntil("ranking", () -> list.getAdapter().getCount() >= 2);
        long first = ((CreditRankBean) list.getAdapter().getItem(0)).credit;
        long second = ((CreditRankBean) list.getAdapter().getItem(1)).credit;
        // Only the first two rows are compared: the ranking must not rise from the first to the
        // second.
        assertTrue(first >= second);
    }

    @Test
    public void uploadedAvatarIsCroppedAndShownOnTheMeTab() throws Exception {
        MainActivity main = AppDriver.signIn("teacher2", "abc123");
        AppDriver.click(main, R.id.user_info);
        UserDetailsActivity details = AppDriver.next(main, UserDetailsActivity.class);
        AppDriver.click(details, R.id.user_details_avatar);
        UploadAvatarActivity upload = AppDriver.next(details, UploadAvatarActivity.class);
        // Read before picking, so the wait below can tell when the upload has replaced the stored
        // URL.
        String before = AccountManager.getInstance().getAvatarUrl();
        galleryWithOnePhoto();
        AppDriver.click(upload, R.id.btn_choose_avator);
        pickAndCropPhoto(upload);
        AppDriver.waitUntil("avatar changed", () -> !before.equals(AccountManager.getInstance().getAvatarUrl()));
        AppDriver.waitUntil("back to the main screen", upload::isFinishing);
        Intent started, home = null;
        // Drains every intent the upload screen started and keeps only the last one, which must be
        // the relaunch of MainActivity.
        while ((started = shadowOf(upload).getNextStartedActivity()) != null) {
            home = started;
        }
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Comparing the flags for equality requires exactly NEW_TASK and CLEAR_TASK and no other
        // flags.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        String url = AccountManager.getInstance().getAvatarUrl();
        // The file name is the text after the URL's last '/', and it must exist under
        // "example-avatar/" in OSSClient.dir().
        assertTrue(new File(OSSClient.dir(), "example-avatar/" + url.substring(url.lastIndexOf('/') + 1)).isFile());
        // The Me tab's avatar view keeps the loaded URL in a private field, which must now be the
        // new avatar URL.
        assertEquals(url, field(main.findViewById(R.id.imgView_user_avatar), "url"));
    }

    @Test
    public void settingsClearTheCacheCheckTheVersionAndOpenAboutAndHelp() throws Exception {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        File cached = new File(ImageLoaderUtils.getDiskCacheDir(), "cached-image");
        // 10 << 20 is 10,485,760 bytes, which is 10 MB, so the size label must read "10MB" or a
        // value such as "10.0MB".
        Files.write(cached.toPath(), new byte[10 << 20]);
        AppDriver.click(main, R.id.item_commonset);
        CommonSetActivity set = AppDriver.next(main, CommonSetActivity.class);
        // The version label is filled after a check that runs once the screen opens.
        AppDriver.waitUntil("version checked", () -> text(set, R.id.version_name).startsWith("当前为最新版本"));
        assertTrue(text(set, R.id.current_cachesize).matches("10(\\.\\d+)?MB"));
        AppDriver.click(set, R.id.item_clearcache);
        // Item 0 of the confirmation list performs the clear; the file must then be gone and the
        // label must read "0B".
        pickItem(0);
        assertFalse(cached.exists());
        assertEquals("0B", text(set, R.id.current_cachesize));

        AppDriver.click(set, R.id.about_cloudcampus);
        Intent about = shadowOf(set).getNextStartedActivity();
        assertEquals(set.getString(R.string.aboutcloundcumpus), about.getStringExtra(WebActivity.EXTRA_TITLE));
        // The about page's URL is the backend's base URL followed by "/web/about".
        assertEquals(AppDriver.backend().getUrl() + "/web/about", about.getStringExtra(WebActivity.EXTRA_URL));
        AppDriver.click(set, R.id.tv_setting_help);
        assertEquals(set.getString(R.string.help), webTitle(set));
    }

    @Test
    public void managerChangesTheSchoolBackground() throws Exception {
        MainActivity main = AppDriver.signIn("leader", "abc123");
        AppDriver.click(main, R.id.item_commonset);
        CommonSetActivity set = AppDriver.next(main, CommonSetActivity.class);
        galleryWithOnePhoto();
        AppDriver.click(set, R.id.school_background);
        pickAndCropPhoto(set);
        // A one-element array lets the lambda below store the URL it receives.
        String[] pic = new String[1];
        AppDriver.waitUntil("school banner changed", () -> {
            // Each poll subscribes again; errors are ignored, so pic[0] stays null and the wait
            // keeps polling until a banner comes back.
            new BannerRepository().getSchoolBanners().subscribe(list -> pic[0] = list.get(0).banner.getPicUrl(), e -> { });
            // The first school banner's picture must be a file that was stored under
            // "example-img/" in OSSClient.dir().
            return pic[0] != null && new File(OSSClient.dir(), "example-img/" + pic[0].substring(pic[0].lastIndexOf('/') + 1)).isFile();
        });
    }

    @Test
    public void feedbackKeepsItsDraftIsSentAndRepliedTo() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        AppDriver.click(main, R.id.item_feedback);
        FeedbackActivity feedback = AppDriver.next(main, FeedbackActivity.class);
        String draft = "draft " + System.nanoTime();
        AppDriver.type(feedback, R.id.input, draft);
        // Finishing with text still in the input must keep it as a draft, which the next
        // FeedbackActivity shows.
        feedback.finish();
        AppDriver.click(main, R.id.item_feedback);
        FeedbackActivity reopened = AppDriver.next(main, FeedbackActivity.class);
        assertEquals(draft, text(reopened, R.id.input));

        String text = "Please add a dark mode " + System.nanoTime();
        AppDriver.type(reopened, R.id.input, text);
        AppDriver.click(reopened, R.id.sendbtn);
        // Sending shows the success toast; the reply added next uses the sent text with "Planned:
        // " in front, so both can be found in the list afterwards.
        assertEquals(reopened.getString(R.string.activity_feecback_success), ShadowToast.getTextOfLatestToast());
        new com.umeng.fb.a_2(reopened).b().reply("Planned: " + text);
        reopened.finish();
        AppDriver.click(main, R.id.item_feedback);
        FeedbackActivity again = AppDriver.next(main, FeedbackActivity.class);
        List<String> shown = new ArrayList<>();
        // Only the first line of each entry's text is compared, so anything the screen adds after
        // a newline does not matter.
        for (com.umeng.fb.f.b_2 reply : again.replies) {
            shown.add(reply.k.split("\n")[0]);
        }
        assertTrue(shown.contains(text));
        assertTrue(shown.contains("Planned: " + text));
        // After a successful send the saved draft is cleared, so the reopened input is empty.
        assertEquals("", text(again, R.id.input));
    }

    @Test
    public void feedbackLogCommandIsNotSentAndEmptyFeedbackIsRefused() {
        MainActivity main = AppDriver.signIn("parent2", "abc123");
        AppDriver.click(main, R.id.item_feedback);
        FeedbackActivity feedback = AppDriver.next(main, FeedbackActivity.class);
        // Counted before the two sends below, neither of which may add an entry.
        int before = feedback.replies.size();
        AppDriver.type(feedback, R.id.input, "@log on");
        AppDriver.click(feedback, R.id.sendbtn);
        // "@log on" is answered with its own toast instead of being sent.
        assertEquals(feedback.getString(R.string.activity_feecback_eggs), ShadowToast.getTextOfLatestToast());
        AppDriver.type(feedback, R.id.input, "   ");
        AppDriver.click(feedback, R.id.sendbtn);
        // Input made only of spaces counts as empty and is refused with the no-input toast.
        assertEquals(feedback.getString(R.string.commit_no_input), ShadowToast.getTextOfLatestToast());
        assertEquals(before, feedback.replies.size());
    }

    @Test
    public void inviteSharesTheAppLink() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        // The sent list is static and grows across tests, so the check uses its size before the
        // share rather than an absolute index.
        int before = UMSocialService.sent.size();
        AppDriver.click(main, R.id.item_share);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_grid_view);
        // Tapping position 0 of the share dialog's grid sends one share at once.
        grid.performItemClick(null, 0, 0);
        assertEquals(before + 1, UMSocialService.sent.size());
        BaseShareContent shared = UMSocialService.sent.get(before);
        // The shared link is the backend's base URL followed by "/web/invite", and the text is the
        // app's default share text.
        assertEquals(AppDriver.backend().getUrl() + "/web/invite", shared.targetUrl);
        assertEquals(main.getString(R.string.app_default_share_content), shared.text);
    }

    @Test
    public void visitorMeTabShowsDetailsClearsCacheAndOpensAbout() throws Exception {
        // Written before sign-in, so the cache size is already 10 MB when the visitor's Me tab
        // first measures it.
        File cached = new File(ImageLoaderUtils.getDiskCacheDir(), "cached-image");
        Files.write(cached.toPath(), new byte[10 << 20]);
        MainActivity main = AppDriver.signIn("visitor", "abc123");
        // The visitor layout may not be inflated yet, so the view is checked for null before its
        // text is read.
        AppDriver.waitUntil("visitor name", () -> main.findViewById(R.id.tv_trip_userName) != null
                && "Guest Wu".equals(text(main, R.id.tv_trip_userName)));
        assertTrue(text(main, R.id.tv_trip_cacheSize).matches("10(\\.\\d+)?MB"));
        AppDriver.click(main, R.id.rl_trip_userinfo);
        AppDriver.next(main, UserDetailsActivity.class);
        AppDriver.click(main, R.id.rl_trip_cache);
        // Item 0 confirms the clear, as on the settings screen.
        pickItem(0);
        assertFalse(cached.exists());
        AppDriver.click(main, R.id.rl_trip_about);
        assertEquals(main.getString(R.string.aboutcloundcumpus), webTitle(main));
        AppDriver.click(main, R.id.rl_trip_feedback);
        AppDriver.next(main, FeedbackActivity.class);
    }

    @Test
    public void addressBookLettersCallAndProfileCard() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        AppDriver.click(main, R.id.rl_address_list);
        AddressHomeActivity home = AppDriver.next(main, AddressHomeActivity.class);
        // The tab strip, drawn by its parent as the window draws it, paints its green indicator.
        View strip = home.findViewById(R.id.indicator);
        List<Integer> rectColors = new ArrayList<>();
        ((View) strip.getParent()).draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                rectColors.add(paint.getColor());
            }
        });
        // The recorded fills must include the indicator's color value.
        assertTrue(rectColors.contains(0xFF39B54A));
        android.support.v4.view.ViewPager pager = home.findViewById(R.id.vPager_activity_address_content);
        // Page 0 of the pager holds the institution list; its rows load after the screen opens.
        ListView institutions = pager.getChildAt(0).findViewById(R.id.contacts_list);
        AppDriver.waitUntil("class group", () -> rowWith(institutions, R.id.item_institution_name, "Grade 1 Class 1") != null);
        rowWith(institutions, R.id.item_institution_name, "Grade 1 Class 1").findViewById(R.id.item_institution_layout).performClick();
        AddressListActivity group = AppDriver.next(home, AddressListActivity.class);
        ListView members = group.findViewById(R.id.list_address);
        // The member list has a section header row titled "M".
        assertNotNull(rowWith(members, R.id.row_title, "M"));
        View teacher = rowWith(members, R.id.tv_address_name, "Ms Zhou");
        // The phone icon starts ACTION_DIAL with the member's number rather than calling directly.
        teacher.findViewById(R.id.item_address_list_phone_icon).performClick();
        Intent dial = shadowOf(group).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        group.finish();
        AppDriver.click(main, R.id.rl_address_list);
        AddressHomeActivity again = AppDriver.next(main, AddressHomeActivity.class);
        android.support.v4.view.ViewPager pages = again.findViewById(R.id.vPager_activity_address_content);
        // Page 1 lists recent contacts, where the dial just made must now show the same member.
        ListView recent = pages.getChildAt(1).findViewById(R.id.contacts_list);
        AppDriver.waitUntil("recent call", () -> rowWith(recent, R.id.item_contacts_user_name, "Ms Zhou") != null);
        rowWith(recent, R.id.item_contacts_user_name, "Ms Zhou").findViewById(R.id.item_contact_layout).performClick();
        UserProfileActivity card = AppDriver.next(again, UserProfileActivity.class);
        // The profile card loads after it opens, so the name is polled before its buttons are
        // tapped.
        AppDriver.waitUntil("card", () -> "Ms Zhou".equals(text(card, R.id.personal_card_name)));
        AppDriver.click(card, R.id.personal_card_btn_call);
        assertEquals("tel:13900000001", shadowOf(card).getNextStartedActivity().getDataString());
        AppDriver.click(card, R.id.personal_card_btn_chat);
        assertEquals(PrivateChatActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
        AppDriver.click(card, R.id.layout_feed_preview);
        assertEquals(GrowRecordActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    /** The text of the latest custom "flower" toast shown. */
    private static String flowerToast() {
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Toasts are scanned newest first; a toast without a custom view is skipped, and "" is
        // returned when none matches, so a contains check keeps waiting.
        for (int i = toasts.size() - 1; i >= 0; i--) {
            View view = toasts.get(i).getView();
            // A custom toast layout uses toast_content; otherwise the view's standard text id is
            // read.
            TextView text = view == null ? null : view.findViewById(view.findViewById(R.id.toast_content) != null ? R.id.toast_content : R.id.text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return "";
    }

    @Test
    public void teacherSeesTheFlowerToastAfterPublishing() {
        MainActivity main = AppDriver.signIn("teacher2", "abc123");
        // Opened directly with the "type" extra instead of through the Me tab.
        HomeworkPublishActivity publish = AppDriver.start(HomeworkPublishActivity.class,
                new Intent(main, HomeworkPublishActivity.class).putExtra("type", 10));
        AppDriver.type(publish, R.id.webView_publish_work, "Read page 12 " + System.nanoTime());
        AppDriver.click(publish, R.id.rl_publish_group);
        ChooseClassActivity classes = AppDriver.next(publish, ChooseClassActivity.class);
        // Selects the first class group, then confirms and hands the choice back to the publish
        // screen.
        AppDriver.click(classes, R.id.ll_item_choose_class_head);
        AppDriver.click(classes, R.id.titleBar_right_text);
        returnResult(publish, classes);
        AppDriver.click(publish, R.id.titleBar_right_text);
        // The flower toast appears after the publish finishes, so the test polls the shown toasts.
        AppDriver.waitUntil("flower toast", () -> flowerToast().contains("flowers for publishing"));
    }

    @Test
    public void profilePluginWithACountShowsItsBadge() {
        // The count is stored before sign-in, so the profile plugins already carry it when the Me
        // tab loads.
        AppDriver.backend().getStore().count(1001, "profile.points", 3);
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ViewGroup profile = main.findViewById(R.id.user_profile_container);
        AppDriver.waitUntil("profile plugins", () -> AppDriver.hasText(profile, "My points"));
        View row = profile.getChildAt(0);
        assertTrue(AppDriver.hasText(row, "My points"));
        View group = row.findViewById(R.id.user_profile_group);
        // The badge is kept as the group view's tag, and it must show the stored count of 3 and be
        // visible.
        BadgeView badge = (BadgeView) group.getTag();
        assertEquals("3", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertSame(group.getParent(), badge.getParent()); // put beside the row, in the tab
    }
}
