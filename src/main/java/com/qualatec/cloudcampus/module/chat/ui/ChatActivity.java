/*
 * Shows one chat conversation from the EMChatManager store as a scrolling list and sends text and
 * image messages through ChatManager. onInitData reads the conversation id from the intent, loads
 * the most recent page into the shared messages list that ChatMessageAdapter draws, and marks the
 * conversation read. Pulling to refresh puts older pages in front of that list. Incoming messages
 * arrive as ChatRefreshEvent on the EventBus and are appended only when they belong to this
 * conversation and are not already listed. Messages this activity sends are appended by reading
 * the conversation's last message. Subclasses supply the paging query, the title and whether the
 * chat is a group chat.
 */
package com.qualatec.cloudcampus.module.chat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qualatec.common.AppContext;
import com.qualatec.base.util.ClipboardUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.ChatRefreshEvent;
import com.qualatec.cloudcampus.event.UnreadCountEvent;
import com.qualatec.cloudcampus.module.chat.ChatManager;
import com.qualatec.cloudcampus.module.chat.MessageSendCallback;
import com.qualatec.cloudcampus.module.chat.MessageSummary;
import com.qualatec.cloudcampus.module.profile.UserProfileActivity;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoPreviewPagerWithDigitalActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.cloudcampus.view.InputBarLayout;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.thrift.cloudcampus.UpdateType;

import logging.core.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

/**
 * 消息界面
 */
public abstract class ChatActivity extends TitleBarActivity implements MessageSendCallback, ChatActionListener, InputBarLayout.InputListener, PullRecyclerView.OnRecyclerRefreshListener {

    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * Number of messages fetched per page, both for the first load and for each pull for older
     * history.
     */
    private static final int PAGE_SIZE = 20;//分页大小
    protected PullRecyclerView contentList;//消息列表
    protected RecyclerAdapter<EMMessage> adapter;
    protected InputBarLayout inputBar;
    protected EMConversation conversation;
    protected String conversationId;
    protected String conversationTitle;
    /**
     * Offline/conflict banner. It is left package-visible so the generated binder in the same
     * package can assign it directly.
     */
    @Bind(R.id.layout_offline)
    View headView;
    private TextView offlineText;
    private View noticeBar;
    /**
     * Backing list shared with the adapter, which is built over this same list in onInitView.
     * Older pages go in at index 0 and new messages go on the end, so the order is oldest first.
     * Every change here needs an adapter notify call before it shows on screen.
     */
    protected List<EMMessage> messages = new ArrayList<>();
    /**
     * Image paths from the latest picker or camera result. The list is cleared at the start of
     * each handled onActivityResult and then refilled.
     */
    protected List<String> selectedPaths = new ArrayList<>();
    /**
     * True while the user is at the bottom of the list. While it is true, incoming messages scroll
     * into view and mark the conversation read. Dragging or settling sets it false, and it is set
     * true again only when scrolling stops at the end of the list.
     */
    protected boolean autoScroll = true;
    /**
     * Position of the message whose long-press dialog is open, or -1 when no dialog is open.
     */
    protected int selectedItemPosition = -1;

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // The id comes only from the "conversationId" extra. If the extra is missing, the id is
        // null when loadConversation runs.
        conversationId = getIntent().getStringExtra("conversationId");
        loadConversation();
    }

    @Override
    public void onInitTitle() {

    }

    /**
     * Looks up the conversation and its title, then reloads the recent page and redraws. If the
     * chat SDK throws IllegalStateException, the error is only logged. In that case conversation
     * keeps whatever value it had before, and the message load still runs against that value.
     */
    private void loadConversation() {
        try {
            conversation = EMChatManager.getInstance().getConversation(conversationId);
            conversationTitle = getConversationTitle(conversationId);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            Logger.error("Please login first!");
        }
        loadRecentMessages();
        refreshAdapter();
    }

    private void loadRecentMessages() {
        // With no conversation or no stored messages, the list is emptied and nothing is marked
        // read.
        if (conversation == null || conversation.getAllMsgCount() == 0) {
            messages.clear();
            Logger.debug("no message");
            ToastUtil.showDebugToast("conversation is null");
            return;
        }

        if (conversation.getLastMessage() != null) {
            // The page is anchored on the id of the conversation's last message. getLastMessage()
            // is then appended on its own at the end, so the newest message always closes the
            // list.
            List<EMMessage> list = loadMessages(conversation.getLastMessage().getMsgId(), PAGE_SIZE);
            // The list is replaced, not merged. Any reload, whether from a new intent or from an
            // UnreadCountEvent, discards older pages the user had already pulled in.
            messages.clear();
            messages.addAll(list);
            if (!StringUtils.isEmpty(getLastMessage())) {
                messages.add(getLastMessage());
            }
            markAsRead();
        }
    }

    /**
     * Sets the conversation's unread count to zero and posts a ChatRefreshEvent. For a chat with
     * oneself, this activity's handler calls back into markAsRead only while the unread count is
     * above zero. Because the count was just reset, that call does not repeat.
     */
    private void markAsRead() {
        if (conversation != null) {
            conversation.resetUnreadMsgCount();
            EventBus.getDefault().post(new ChatRefreshEvent());
        }
    }


    /**
     * back button clicked
     */
    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        // Saves the unsent draft under this conversation id before leaving, so
        // setCacheInputContent can restore it on the next open.
        inputBar.saveCacheInput(conversationId);
        markAsRead();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!StringUtils.isEmpty(intent)) {
            conversationId = intent.getStringExtra("conversationId");
        }
        // A new intent can switch this activity to another conversation. Reloading replaces the
        // list with that conversation's recent page.
        loadConversation();
    }


    @Override
    public int getContentView() {
        return R.layout.activity_chat_main_layout;
    }


    @Override
    public void onRightClick(View view) {
        ActivityNavigator.openChatSetting(ChatActivity.this, conversationId);
    }

    @Override
    public void onInitView() {
        // The input bar reports picks, sends and switches back to this activity, which implements
        // InputBarLayout.InputListener.
        inputBar = (InputBarLayout) findViewById(R.id.chat_input_content_bar);
        inputBar.setOnInputListener(this);
        inputBar.setCheckBtn(16);
        contentList = (PullRecyclerView) findViewById(R.id.chat_content_list);
        contentList.setLayoutManager(new XLinearLayoutManager(this));
        // The adapter wraps the shared messages list itself, so any change to messages is shown on
        // the next notify call.
        adapter = new ChatMessageAdapter(this, messages, this);
        contentList.setAdapter(adapter);
        // Loading at the bottom stays off. History therefore comes from pull-to-refresh at the
        // top, which reaches loadOlderMessages through onRefresh.
        contentList.setLoadMoreEnabled(false);
        contentList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView view, int dx, int dy) {
                                super.onScrolled(view, dx, dy);
                            }

                            @Override
                            public void onScrollStateChanged(RecyclerView view, int newState) {
                                switch (newState) {
                                    case RecyclerView.SCROLL_STATE_IDLE:
                                        // Auto-scroll comes back only when the last visible
                                        // position is exactly one past messages.size(). For
                                        // example, with 20 messages it comes back when position 21
                                        // is the last one visible.
                                        if (contentList.getLastVisibleItemPosition() - 1 == messages.size()) {
                                            autoScroll = true;
                                        }
                                        break;
                                    case RecyclerView.SCROLL_STATE_DRAGGING:
                                        autoScroll = false;
                                        break;
                                    case RecyclerView.SCROLL_STATE_SETTLING:
                                        autoScroll = false;
                                        break;
                                }
                            }
                        }

        );

        // Touching the list hides the keyboard and the function panel. Returning false leaves the
        // touch to the list, so it still scrolls.
        contentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputBar.hideSoftInput();
                inputBar.hideFunctionPanel();
                return false;
            }
        });
        contentList.setOnRecyclerRefreshListener(this);
        // Opens at the bottom of the list.
        contentList.setSelection(adapter.getItemCount());
        // Restores any draft saved by onLeftClick for this conversation.
        inputBar.setCacheInputContent(conversationId);
        initConflictHeader();
    }

    /**
     * Tapping the banner shows a logging-in text and asks ChatManager to log in again. offlineText
     * is assigned after the listener is attached, which works because the listener reads it only
     * when clicked. Initial visibility comes from the cached CHAT_CONFLICT flag, which is false
     * when unset.
     */
    private void initConflictHeader() {
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                offlineText.setText("登录中....");
                ChatManager.getInstance().login();
            }
        });
        offlineText = (TextView) headView.findViewById(R.id.uncheck_count_number_notice_bar);
        offlineText.setText(getResources().getString(R.string.chat_offline_info));
        offlineText.setCompoundDrawables(null, null, null, null);
        boolean conflict = (boolean) CacheHelper.get(MainApplication.getInstance(), "CHAT_CONFLICT", false);
        setConflictVisible(conflict);
    }

    private void setConflictVisible(boolean conflict) {
        // Showing the banner also resets its text, replacing the logging-in text that a tap put
        // there.
        if (conflict) {
            headView.setVisibility(View.VISIBLE);
            offlineText.setText(getResources().getString(R.string.chat_offline_info));
        } else {
            headView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPicChoose() {
        Intent intent = new Intent(this, PhotoSelectedGridActivity.class);
        intent.putExtra("gallery_options", new PhotoSelectedGridActivity.GalleryOptions(null, 0, false));
        // The result returns to onActivityResult under request code 203.
        startActivityForResult(intent, 203);
    }

    @Override
    public void onSend(String text) {
        sendText(text);
    }

    @Override
    public void onInputSwitched() {

    }

    @Override
    public void onInputReset() {
    }

    @Override
    public void onLoadMore() {
        loadOlderMessages();
    }

    @Override
    public void onRefresh() {
        loadOlderMessages();
    }

    @Override
    public void onLoadComplete() {

    }

    /**
     * Called with the current first message's id to fetch history, and with the last message's id
     * to fetch the recent page. The result is put into the list as returned, so its order becomes
     * the list order.
     */
    protected abstract List<EMMessage> loadMessages(String messageId, int pageSize);

    /**
     * Called on every loadConversation.
     */
    public abstract String getConversationTitle(String conversationId);

    private static final int WHAT_REFRESH = 0;
    /**
     * The handler holds the activity only through a weak reference, so a queued WHAT_REFRESH
     * cannot keep a finished activity alive.
     */
    private final Handler handler = new WeakMessageHandler(this);

    private static class WeakMessageHandler extends Handler {
        private WeakReference<ChatActivity> activityRef;

        public WeakMessageHandler(ChatActivity activity) {
            this.activityRef = new WeakReference<ChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatActivity activity = activityRef.get();
            // The message is dropped if the activity has already been collected.
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_REFRESH:
                    activity.appendLastMessage();
                    break;
            }
        }
    }

    private void scheduleRefresh() {
        // At most one WHAT_REFRESH is queued. If one is already pending, no second one is added.
        if (!handler.hasMessages(WHAT_REFRESH)) {
            Message message = handler.obtainMessage(WHAT_REFRESH);
            handler.sendMessage(message);
        }
    }

    /**
     * 自己发送图片消息后，追加到列表
     */
    private void notifyImageSent() {
        appendLastMessage();
    }

    /**
     * Appends whatever the conversation's last message is when this runs, then scrolls to it. It
     * depends on the send having already made the new message the conversation's last message, and
     * on conversation being non-null.
     */
    private void appendLastMessage() {
        messages.add(conversation.getLastMessage());
        adapter.notifyDataSetChanged();
        contentList.setSelection(adapter.getItemCount() - 1);
    }

    private void sendText(String text) {
        // Empty text is ignored. The draft cache is cleared only when a message is actually sent.
        if (!StringUtils.isEmpty(text)) {
            Logger.debug("send new text message start");
            // This activity is passed as the MessageSendCallback, so the outcome arrives in
            // onSuccess, onError or onProgress.
            ChatManager.getInstance().sendTextMessage(text, conversationId, isGroupChat(), this);
            inputBar.clearCacheInput(conversationId);
            // For text, the append goes through the handler, so appendLastMessage runs on a later
            // main-thread pass rather than inside this call.
            scheduleRefresh();
        }
    }

    protected abstract boolean isGroupChat();

    private void sendImage(String path) {
        if (!StringUtils.isEmpty(path)) {
            Logger.debug("send new img message start");
            ChatManager.getInstance().sendImageMessage(path, conversationId, isGroupChat(), this);
            // For images, the append happens immediately, within the same call.
            notifyImageSent();
        }
    }

    @Override
    public void onSuccess() {
        refreshAdapter();
    }

    @Override
    public void onError(int code, String error) {
        Logger.debug("onError " + error);
        refreshAdapter();
    }

    @Override
    public void onProgress(int progress, String status) {

    }

    /**
     * Posts the redraw to the main looper, so it can be called from any thread. Adapter
     * notifications must run on the UI thread.
     */
    public void refreshAdapter() {
        //主线程
        Handler mainHandler = new Handler(Looper.getMainLooper());
        //发送Runnable到主线程
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ChatRefreshEvent event) {
        Logger.debug("" + event.message);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (conversation == null) {
                    ToastUtil.showDebugToast("conversation is null");
                } else if (!conversation.isGroup() && conversation.getUserName() != null && conversation.getUserName().equals(String.valueOf(AccountManager.getInstance().getUserId()))) {
                    Logger.debug("send message to yourself");
                    if (conversation.getUnreadMsgCount() > 0) {
                        markAsRead();
                    }
                } else {
                    EMMessage newMessage = event.message;
                    if (newMessage == null) {
                        Logger.debug("newMessage is not right ");
                    } else {
                        if (newMessage.getChatType() == EMMessage.ChatType.GroupChat) {
                            Logger.debug("receive group message");
                            // Group messages are matched on their recipient, and private messages
                            // on their sender, against conversationId. Messages for other
                            // conversations are ignored.
                            String groupId = newMessage.getTo();
                            if (groupId != null && groupId.equals(conversationId)) {
                                Logger.debug("receive new group message read success");
                                appendIncomingMessage(newMessage);
                            }
                        } else if (newMessage.getChatType() == EMMessage.ChatType.Chat)/*是一条私聊消息*/ {
                            Logger.debug("receive private message");
                            String fromUserId = newMessage.getFrom();
                            if (fromUserId != null && fromUserId.equals(conversationId)) {
                                Logger.debug("receive new private message read success");
                                appendIncomingMessage(newMessage);
                            }
                        }
                    }
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnreadCountEvent unreadEvent) {
        // Reads the cached conflict flag again and reloads the conversation. This replaces the
        // list with the latest page.
        boolean conflict = (boolean) CacheHelper.get(MainApplication.getInstance(), "CHAT_CONFLICT", false);
        setConflictVisible(conflict);
        loadConversation();
    }

    /**
     * Messages already listed are skipped by id, so an event for a message that was already loaded
     * or appended is not shown twice. The conversation is marked read only while autoScroll is
     * true, meaning the user is at the bottom.
     */
    private void appendIncomingMessage(EMMessage newMessage) {
        if (!containsMessage(newMessage)) {
            messages.add(newMessage);
            adapter.notifyDataSetChanged();
            Logger.debug("adapter.notifyDataSetChanged()");
            if (autoScroll) {
                contentList.setSelection(adapter.getItemCount() - 1);
                markAsRead();
            }
        }
    }

    /**
     * Linear scan comparing message ids. An empty list returns false.
     */
    private boolean containsMessage(EMMessage newMessage) {
        if (StringUtils.isNotEmpty(messages)) {
            for (EMMessage message : messages) {
                if (message.getMsgId().equals(newMessage.getMsgId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * After a 500 ms delay, ends the refresh spinner and loads the page before the current first
     * row. That page goes in front of the list, and the view is kept on the row that used to be
     * first. For example, when 20 older messages are inserted, setSelection(20) shows the previous
     * first message. An empty list or an empty page only shows a toast in debug builds.
     */
    public void loadOlderMessages() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentList.refreshComplete();
                if (StringUtils.isNotEmpty(adapter.getData()) && adapter.getData().get(0) != null) {
                    List<EMMessage> olderMessages = new ArrayList<>();
                    if (adapter.getData().get(0) != null) {
                        olderMessages = loadMessages(adapter.getData().get(0).getMsgId(), PAGE_SIZE);
                    }
                    if (StringUtils.isNotEmpty(olderMessages)) {
                        messages.addAll(0, olderMessages);
                        adapter.notifyDataSetChanged();
                        contentList.setSelection(olderMessages.size());
                    } else {
                        if (DebugConfig.isDebug()) {
                            ToastUtil.showToast("no more recorder !");
                        }
                    }
                } else {
                    if (DebugConfig.isDebug()) {
                        ToastUtil.showToast("error !");
                    }
                }
            }
        }, 500);
    }


    //选择图片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles request codes 203 (from onPicChoose) and 4. Every path from an accepted result
        // is sent as its own image message.
        if (203 == requestCode || requestCode == 4) {
            if (!selectedPaths.isEmpty()) {
                selectedPaths.clear();
            }

            switch (requestCode) {
                case 4:
                    if (resultCode == Activity.RESULT_OK) {
                        //更新到具体的路径
                        List<String> temp = data.getStringArrayListExtra("orign_files");
                        // Request 4 with RESULT_OK reads the "orign_files" list. Any other result
                        // code adds nothing.
                        selectedPaths.addAll(temp);
                    }
                    break;
                case 203:
                    //从相机返回
                    if (resultCode == 1) {
                        selectedPaths.add(data.getStringExtra("selected_camera_pic_path"));
                    } else if (resultCode == Activity.RESULT_OK) {
                        //更新到具体的路径
                        List<String> temp = data.getStringArrayListExtra("selected_pic");
                        selectedPaths.addAll(temp);
                    }
                    break;
                default:
                    break;
            }

            for (String selectedPath : selectedPaths) {
                Logger.debug("send picture path: " + selectedPath);
                sendImage(selectedPath);
            }
        }
        // The superclass still receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onItemClick(int position) {
        // Position -1 is ignored. Any other position resends that message through ChatManager and
        // redraws the list.
        if (position == -1) {
            return;
        }
        EMMessage selectedMessage = adapter.getData().get(position);
        if (selectedMessage != null) {
            ChatManager.getInstance().resendMessage(selectedMessage, this);
            refreshAdapter();
            contentList.setSelection(position);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        // The position is kept in a field because the dialog callback runs later. Copying happens
        // only for entry 0, when its text matches the first item of chat_dialog_copy. The copied
        // text is the message summary from MessageSummary.
        selectedItemPosition = position;
        DialogUtil.showListDialog(this, R.array.chat_dialog_copy, new DialogUtil.DialogItemListener() {
            @Override
            public void onItemSelected(CharSequence txt, int which) {
                Logger.debug("onListItemSelected  ");
                if (which == 0 && selectedItemPosition != -1) {
                    EMMessage selectedMessage = adapter.getData().get(selectedItemPosition);
                    if (selectedMessage != null && txt != null) {
                        if (txt.equals(getResources().getStringArray(R.array.chat_dialog_copy)[0])) {
                            Logger.debug("only copy ...");
                            ClipboardUtil.copy(MessageSummary.getMessageSummary(selectedMessage));
                        }
                    }
                }
                selectedItemPosition = -1;
            }
        });
    }

    @Override
    public void onImageClick(EMMessage message) {
        ArrayList<String> imgUrls = new ArrayList<>();
        int cursor = 0;
        // Builds the gallery from the whole conversation, not just the loaded page. It loads
        // getMsgCount() messages before the last one and then adds the last one.
        if (conversation.getLastMessage() != null) {
            List<EMMessage> emMessages = loadMessages(conversation.getLastMessage().getMsgId(), conversation.getMsgCount());
            if (emMessages != null) {
                emMessages.add(conversation.getLastMessage());

                for (int i = 0, j = 0; i < emMessages.size(); i++) {
                    EMMessage emMessage = emMessages.get(i);
                    // Only image messages count. Received images use the thumbnail URL, and sent
                    // images use their local path wrapped in the file scheme.
                    if (emMessage.getType() == EMMessage.Type.IMAGE) {

                        if (emMessage.direct == EMMessage.Direct.RECEIVE) {
                            imgUrls.add(((ImageMessageBody) emMessage.getBody()).getThumbnailUrl());
                        } else if (emMessage.direct == EMMessage.Direct.SEND) {
                            imgUrls.add(ImageDownloader.Scheme.FILE.wrap(((ImageMessageBody) emMessage.getBody()).getLocalUrl()));
                        }
                        // j counts images only, so cursor is the clicked image's index within the
                        // gallery. For example, the sequence text, image, text, clicked image
                        // gives cursor 1.
                        if (message.getMsgId().equals(emMessage.getMsgId())) {
                            cursor = j;
                        }
                        j++;
                    }
                }

                Intent intent = new Intent(AppContext.getContext(), PhotoPreviewPagerWithDigitalActivity.class);
                intent.putExtra("page_indicator", cursor);
                intent.putExtra("page_images", imgUrls);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onAvatarClick(String uid) {
        // Opens the tapped user's profile and reports the CHAT_PAGE_AVATAR statistic.
        Intent intent = new Intent(AppContext.getContext(), UserProfileActivity.class);
        intent.putExtra("personal_user_id", uid);
        startActivity(intent);
        StatEvent.CHAT_PAGE_AVATAR.reportEvent();
    }

    /**
     * Subclasses can override this to choose the message appended after the recent page. It
     * requires a non-null conversation.
     */
    protected EMMessage getLastMessage() {
        return conversation.getLastMessage();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key also marks the conversation read, like the title-bar back button
        // in onLeftClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            markAsRead();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public List<UpdateType> needConfig() {
        List<UpdateType> list = new ArrayList<>();
        list.add(UpdateType.UpdateAddressBook);
        return list;
    }

    @Override
    protected void onDestroy() {
        // Removes any pending WHAT_REFRESH, so appendLastMessage never runs after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
