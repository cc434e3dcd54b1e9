/*
 * Robolectric tests that drive the chat screens the way a user would. Each test signs in, opens a
 * private chat through a user profile or a group chat through the main list, then types, sends,
 * long-presses or pulls, and reads back the adapter's message list or the chat SDK's
 * conversations. Conversations are keyed by the other side's chat id: parent1 is "1001", parent2
 * "1002", teacher1 "2001", teacher2 "2002". Screens are linked by `next()`, which catches the
 * intent the previous screen started and builds that activity. `row()` binds a fresh view holder
 * so a test can click inside a list row without any layout pass.
 */
package com.qualatec.cloudcampus.module.chat;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.qualatec.cloudcampus.AppDriver;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.chat.ui.ChatActivity;
import com.qualatec.cloudcampus.module.chat.ui.ChatListActivity;
import com.qualatec.cloudcampus.module.chat.ui.GroupChatActivity;
import com.qualatec.cloudcampus.module.chat.ui.GroupChatInfoActivity;
import com.qualatec.cloudcampus.module.chat.ui.PrivateChatActivity;
import com.qualatec.cloudcampus.module.plugin.PluginKeys;
import com.qualatec.cloudcampus.module.plugin.items.HiddenChatPlugin;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;
import com.qualatec.cloudcampus.module.profile.UserProfileActivity;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoPreviewPagerWithDigitalActivity;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    @Test
    public void textSentFromProfileCardShowsFoldedInReceiversListWithUnreadCount() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        // The `nanoTime` suffix makes the text unique, so the checks on the last message and on
        // the row preview cannot match a message left by an earlier test on the same account.
        String text = "hello " + System.nanoTime();
        ActivityController<PrivateChatActivity> chat = openChatFromProfile(main, "2001");
        send(chat.get(), text);
        // Read from the adapter right after the send, with no wait, so the sent message must
        // already be in the shown list.
        assertEquals(text, textOf(last(chat.get())));
        // The parent's chat screen is torn down before another account signs in.
        close(chat);

        MainActivity teacher = AppDriver.signIn("teacher1", "abc123");
        // two class groups and this chat: three chats fold into one row
        AppDriver.waitUntil("folded chats", () -> item(list(teacher), HiddenChatPlugin.class, null) != null);
        // The folded row is a `HiddenChatPlugin` with no key, so `item()` is passed null, which
        // matches any key.
        click(list(teacher), item(list(teacher), HiddenChatPlugin.class, null));
        ActivityController<ChatListActivity> chats = next(teacher, ChatListActivity.class);
        // In the list of all chats the parent's conversation is keyed by parent1's chat id,
        // "1001".
        PluginItem fromParent = item(list(chats.get()), PluginItem.class, "1001");
        assertEquals(text, fromParent.content);
        // The check is at least one rather than exactly one, so unread messages left in this
        // conversation by earlier runs do not fail it.
        assertTrue(Integer.parseInt(fromParent.countValue) >= 1);

        click(list(chats.get()), fromParent);
        ActivityController<PrivateChatActivity> read = next(chats.get(), PrivateChatActivity.class);
        assertEquals(text, textOf(last(read.get())));
        // Opening the conversation is expected to mark it read in the SDK, which brings its unread
        // count to zero.
        assertEquals(0, EMChatManager.getInstance().getConversation("1001").getUnreadMsgCount());
    }

    @Test
    public void emptyMessageIsNotSent() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ActivityController<PrivateChatActivity> chat = openChatFromProfile(main, "2001");
        // Counts the messages stored in the SDK conversation rather than the rows on screen, so an
        // empty send that never reaches the SDK leaves the count unchanged.
        int before = EMChatManager.getInstance().getConversation("2001").getAllMsgCount();
        send(chat.get(), "");
        assertEquals(before, EMChatManager.getInstance().getConversation("2001").getAllMsgCount());
    }

    @Test
    public void pictureIsSentAndOpensInTheViewer() throws IOException {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ActivityController<PrivateChatActivity> chat = openChatFromProfile(main, "2001");
        // A unique name in the app cache dir, so repeated runs never reuse a file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 PNG is enough to give the chat a real image file to send.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppDriver.click(chat.get(), R.id.pic_choose);
        // The picker is not run; its start intent is taken and answered below as if the user had
        // chosen the file.
        Intent picker = Shadows.shadowOf(chat.get()).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        // The chosen paths travel in a string list extra named "selected_pic", the key the chat
        // screen reads back.
        Shadows.shadowOf(chat.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_pic", picked));
        EMMessage sent = last(chat.get());
        assertEquals(EMMessage.Type.IMAGE, sent.getType());
        // Checked right after the result is handed over, with no wait in between.
        assertEquals(EMMessage.Status.SUCCESS, sent.status);

        // `chat_content_img_me` is the picture view of an own message; it is bound on a fresh row
        // for the last message.
        row(list(chat.get()), messages(chat.get()).size() - 1).findViewById(R.id.chat_content_img_me).performClick();
        Intent viewer = Shadows.shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(PhotoPreviewPagerWithDigitalActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayListExtra("page_images").contains("file://" + picture.getPath()));
    }

    @Test
    public void messageFailedOfflineIsResentFromItsRetryButton() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ActivityController<PrivateChatActivity> chat = openChatFromProfile(main, "2001");
        // The current `NetworkInfo` is kept so the network can be restored before the retry.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the send is expected to end in `FAIL` status.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        send(chat.get(), "offline " + System.nanoTime());
        EMMessage failed = last(chat.get());
        assertEquals(EMMessage.Status.FAIL, failed.status);

        Shadows.shadowOf(network).setActiveNetworkInfo(online);
        // The row is found by the index of the very message object returned by `last()`, and the
        // retry button sits on the sender's side of the row.
        View retry = row(list(chat.get()), messages(chat.get()).indexOf(failed)).findViewById(R.id.chat_content_retry_right);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        // The same object is checked, so the retry has to update the message in place instead of
        // adding a new one.
        assertEquals(EMMessage.Status.SUCCESS, failed.status);
    }

    @Test
    public void messageIsCopiedByLongPress() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ActivityController<PrivateChatActivity> chat = openChatFromProfile(main, "2001");
        String text = "copy me " + System.nanoTime();
        send(chat.get(), text);
        row(list(chat.get()), messages(chat.get()).size() - 1).findViewById(R.id.chat_content_me).performLongClick();
        // Item 0 of the long-press dialog is the copy action.
        pickDialogItem(0);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void olderMessagesLoadOnPull() {
        MainActivity main = AppDriver.signIn("parent1", "abc123");
        ActivityController<PrivateChatActivity> chat = openChatFromProfile(main, "2001");
        // Twenty-two sends ensure the conversation holds more messages than the first load shows,
        // so a pull has older ones to bring in.
        for (int i = 0; i < 22; i++) {
            send(chat.get(), "line " + i);
        }
        close(chat);
        ActivityController<PrivateChatActivity> again = openChatFromProfile(main, "2001");
        int shown = messages(again.get()).size();
        // Whatever else the conversation holds, the reopened screen is expected to show exactly 21
        // messages at first.
        assertEquals(21, shown);
        // Called directly in place of a pull gesture; the wait below then looks for a longer list.
        again.get().onRefresh();
        AppDriver.waitUntil("older messages", () -> messages(again.get()).size() > shown);
    }

    @Test
    public void groupMessageReachesMembersAndOpensSendersProfile() {
        MainActivity teacher = AppDriver.signIn("teacher1", "abc123");
        // teacher1 reaches group g101 either by its own row or through the folded row.
        ActivityController<GroupChatActivity> group = openFromList(teacher, "g101", GroupChatActivity.class);
        String text = "class news " + System.nanoTime();
        send(group.get(), text);
        close(group);

        MainActivity parent = AppDriver.signIn("parent1", "abc123");
        // Both conditions are needed: the row may exist before its preview shows the new message.
        AppDriver.waitUntil("group chat row", () -> item(list(parent), PluginItem.class, "g101") != null
                && text.equals(item(list(parent), PluginItem.class, "g101").content));
        assertTrue(Integer.parseInt(item(list(parent), PluginItem.class, "g101").countValue) >= 1);
        ActivityController<GroupChatActivity> read = openFromList(parent, "g101", GroupChatActivity.class);
        EMMessage received = last(read.get());
        assertEquals(text, textOf(received));
        // The avatar on the last received message leads to the sender's profile, identified by
        // teacher1's chat id "2001".
        row(list(read.get()), messages(read.get()).size() - 1).findViewById(R.id.ico_avatar).performClick();
        Intent profile = Shadows.shadowOf(read.get()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("2001", profile.getStringExtra("personal_user_id"));
    }

    @Test
    public void groupMembersOpenFromTitleBarWithTheirProfiles() {
        MainActivity parent = AppDriver.signIn("parent1", "abc123");
        ActivityController<GroupChatActivity> group = openFromList(parent, "g101", GroupChatActivity.class);
        // The title bar's right button opens the group info screen.
        AppDriver.click(group.get(), R.id.titleBar_right_btn);
        ActivityController<GroupChatInfoActivity> info = next(group.get(), GroupChatInfoActivity.class);
        GridView teachers = info.get().findViewById(R.id.group_chat_teacher_info_gridview);
        GridView parents = info.get().findViewById(R.id.group_chat_parent_info_gridview);
        // Two teachers and two parents are the members the test data gives group g101; both grids
        // load asynchronously.
        AppDriver.waitUntil("members", () -> teachers.getAdapter().getCount() == 2 && parents.getAdapter().getCount() == 2);
        teachers.performItemClick(null, 0, 0);
        Intent profile = Shadows.shadowOf(info.get()).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void messageReceivedLiveRaisesTheUnreadCount() {
        MainActivity parent = AppDriver.signIn("parent2", "abc123");
        // Waiting for the group row shows that the list has loaded; the private row for "2002" may
        // still be absent, and `unread()` then gives 0.
        AppDriver.waitUntil("chat list", () -> item(list(parent), PluginItem.class, "g102") != null);
        int before = unread(item(list(parent), PluginItem.class, "2002"));
        // teacher2 writes from another device: the chat server delivers it while parent2 is signed in
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setFrom("2002");
        message.setReceipt("1002");
        message.addBody(new TextMessageBody("live " + System.nanoTime()));
        EMChatManager.getInstance().sendMessage(message, null);
        AppDriver.waitUntil("raised count", () -> unread(item(list(parent), PluginItem.class, "2002")) == before + 1);
        PullRecyclerView list = list(parent);
        // The row's red dot must show the same number as the item's count.
        TextView badge = row(list, items(list).indexOf(item(list, PluginItem.class, "2002"))).findViewById(R.id.homepage_redot);
        assertEquals(String.valueOf(before + 1), badge.getText().toString());
    }

    @Test
    public void privateChatIsDeletedByLongPress() {
        MainActivity parent = AppDriver.signIn("parent2", "abc123");
        ActivityController<PrivateChatActivity> chat = openChatFromProfile(parent, "2002");
        send(chat.get(), "bye " + System.nanoTime());
        // The title bar's left button is back; the controller is then torn down so that only the
        // main screen stays.
        AppDriver.click(chat.get(), R.id.titleBar_left_btn);
        close(chat);
        AppDriver.waitUntil("chat row", () -> item(list(parent), PluginItem.class, "2002") != null);
        PullRecyclerView list = list(parent);
        // A long press on the chat row opens a menu whose item 0 deletes the chat.
        row(list, items(list).indexOf(item(list, PluginItem.class, "2002"))).performLongClick();
        pickDialogItem(0);
        AppDriver.waitUntil("row removed", () -> item(list(parent), PluginItem.class, "2002") == null);
        // Deleting the row is expected to empty the SDK conversation too.
        assertEquals(0, EMChatManager.getInstance().getConversation("2002").getAllMsgCount());
    }

    @Test
    public void textSentToOneselfIsShownAndTheScreenSettlesOnBack() {
        MainActivity teacher = AppDriver.signIn("teacher1", "abc123");
        ActivityController<PrivateChatActivity> chat = openChatFromProfile(teacher, "2001");
        String text = "note to self " + System.nanoTime();
        send(chat.get(), text);
        assertEquals(text, textOf(last(chat.get())));
        // back marks the chat read, which tells every screen (this one too) to refresh; a refresh
        // that asks for another refresh would keep the main thread busy for good, so run a bounded
        // number of its tasks rather than idle() (a test timeout cannot stop the main looper)
        chat.get().findViewById(R.id.titleBar_left_btn).performClick();
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        int tasks = 0;
        // `isIdle()` is checked before every step. A queue that drains after n tasks leaves
        // `tasks` equal to n, so only a queue still busy after 500 steps reaches the limit.
        for (; tasks < 500 && !main.isIdle(); tasks++) {
            main.runOneTask();
        }
        assertTrue("main thread still busy after back", tasks < 500);
    }

    @Test
    public void chatSignsInWithTheAppAndOutAtLogout() {
        AppDriver.signIn("parent1", "abc123");
        // The chat user is set some time after the app sign-in, hence the wait; no wait follows
        // `logout`, so the chat user must be cleared by the time it returns.
        AppDriver.waitUntil("chat sign-in", () -> "1001".equals(EMChatManager.getInstance().getCurrentUser()));
        AccountManager.getInstance().logout();
        assertNull(EMChatManager.getInstance().getCurrentUser());
    }

    /**
     * An empty string still clicks send; the empty-message test relies on that.
     */
    private static void send(ChatActivity chat, String text) {
        AppDriver.type(chat, R.id.input_et, text);
        AppDriver.click(chat, R.id.input_send_btn);
    }

    @SuppressWarnings("unchecked")
    private static List<EMMessage> messages(ChatActivity chat) {
        // The chat screens' adapter holds `EMMessage` objects; `getData` is untyped, hence the
        // unchecked cast.
        return list(chat).getAdapter().getData();
    }

    private static EMMessage last(ChatActivity chat) {
        // The list must not be empty, or `get(size - 1)` throws.
        List<EMMessage> shown = messages(chat);
        return shown.get(shown.size() - 1);
    }

    private static String textOf(EMMessage message) {
        // Only text messages have a `TextMessageBody`; any other type fails the cast.
        return ((TextMessageBody) message.getBody()).getMessage();
    }

    private static int unread(PluginItem item) {
        // A missing item, a null count and an empty count all read as 0, so a chat that has no row
        // yet counts as no unread messages. Any other non-number throws.
        return item == null || item.countValue == null || item.countValue.isEmpty() ? 0 : Integer.parseInt(item.countValue);
    }

    private static ActivityController<PrivateChatActivity> openChatFromProfile(MainActivity from, String userId) {
        // The profile is built straight from an intent that carries the user id, without passing
        // through the main screen's navigation.
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent(from, UserProfileActivity.class).putExtra("personal_user_id", userId)).setup();
        // The chat button is waited for until it is visible, because the test presses it next.
        AppDriver.waitUntil("profile", () -> profile.get().findViewById(R.id.personal_card_btn_chat).getVisibility() == View.VISIBLE);
        AppDriver.click(profile.get(), R.id.personal_card_btn_chat);
        ActivityController<PrivateChatActivity> chat = next(profile.get(), PrivateChatActivity.class);
        // The profile is closed only after the chat screen is built, so that `next()` can still
        // read what the profile started.
        close(profile);
        return chat;
    }

    /** Opens a chat from the main list, or from the list of all chats when the main list folds them. */
    private static <T extends Activity> ActivityController<T> openFromList(MainActivity main, String key, Class<T> type) {
        // The main list shows either the chat's own row or the folded row, so the wait accepts
        // whichever appears first.
        AppDriver.waitUntil("chat rows", () -> item(list(main), PluginItem.class, key) != null
                || item(list(main), HiddenChatPlugin.class, null) != null);
        PluginItem chat = item(list(main), PluginItem.class, key);
        if (chat != null) {
            click(list(main), chat);
            return next(main, type);
        }
        // Folded case: the target is opened from the list of all chats, and that list is closed
        // once the target is built.
        click(list(main), item(list(main), HiddenChatPlugin.class, null));
        ActivityController<ChatListActivity> chats = next(main, ChatListActivity.class);
        click(list(chats.get()), item(list(chats.get()), PluginItem.class, key));
        ActivityController<T> opened = next(chats.get(), type);
        close(chats);
        return opened;
    }

    private static PullRecyclerView list(Activity activity) {
        if (activity instanceof MainActivity) {
            // The main screen's list lives in the fragment tagged `PluginKeys.MAIN`, not in the
            // activity's own layout.
            return ((MainActivity) activity).getSupportFragmentManager().findFragmentByTag(PluginKeys.MAIN)
                    .getView().findViewById(R.id.pull_recycler_view);
        }
        // Chat screens draw messages in `chat_content_list`; every other screen here uses
        // `pull_recycler_view`.
        return activity.findViewById(activity instanceof ChatActivity ? R.id.chat_content_list : R.id.pull_recycler_view);
    }

    @SuppressWarnings("unchecked")
    private static List<PluginItem> items(PullRecyclerView list) {
        return list.getAdapter().getData();
    }

    private static PluginItem item(PullRecyclerView list, Class<? extends PluginItem> type, String key) {
        for (PluginItem item : items(list)) {
            // A null key matches any key of the right type; the first match in list order wins.
            if (type.isInstance(item) && (key == null || key.equals(item.key))) {
                return item;
            }
        }
        return null;
    }

    /** The row the list draws for one of its items, bound as the list binds it. */
    @SuppressWarnings("unchecked")
    private static View row(PullRecyclerView list, int index) {
        RecyclerAdapter adapter = list.getAdapter();
        // The adapter's count minus its data size is the number of rows ahead of the data. For
        // example, a count of 12 with 10 data items means 2 leading rows, so index 0 binds
        // position 2.
        int position = adapter.getItemCount() - adapter.getData().size() + index;
        // A new holder is created and bound rather than taken from the screen, so this works
        // whether or not the row is laid out; clicks on it run the listeners bound for that item.
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static void click(PullRecyclerView list, PluginItem item) {
        // The item must be one of this list's own objects, since `indexOf` locates it by equality.
        row(list, items(list).indexOf(item)).performClick();
    }

    private static void pickDialogItem(int which) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // A fresh view is built for the item and passed with the position as both the position and
        // the id.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        // Idling the main looper runs the work the pick posts, so its effects are in place when
        // this returns.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Starts the screen that {@code from} started last. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // The match is kept in a one-element array so it outlives each run of the lambda. Started
        // intents for other screens are taken and dropped while polling.
        Intent[] found = new Intent[1];
        AppDriver.waitUntil("start of " + type.getSimpleName(), () -> {
            Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
            if (intent != null && type.getName().equals(intent.getComponent().getClassName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        // `setup()` takes the new screen through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, found[0]).setup();
        return controller;
    }

    private static void close(ActivityController<?> controller) {
        // Tears down in lifecycle order, starting from the resumed state that `setup()` leaves.
        controller.pause().stop().destroy();
    }
}
