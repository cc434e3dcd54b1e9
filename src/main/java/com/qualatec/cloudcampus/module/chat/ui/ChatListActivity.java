/*
 * Shows the chat conversations returned by ChatManager in a recycler whose pull-to-refresh is
 * turned off, drawing each row's avatar, title, draft or last content, time and unread badge. The
 * activity and its adapter share one list object, and refreshConversations clears and refills that
 * list in place before redrawing. Reloads come through main-thread EventBus events: a
 * RefreshChatListEvent posted at start-up, group-chat ChatMessageEvents, and a delete chosen from
 * the long-press dialog. Leaving through the title's back button or the back key clears chat
 * notifications and starts MainActivity.
 */
package com.qualatec.cloudcampus.module.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.ChatDataChangedEvent;
import com.qualatec.cloudcampus.event.ChatMessageEvent;
import com.qualatec.cloudcampus.event.RefreshChatListEvent;
import com.qualatec.cloudcampus.image.ImageLoaderHelper;
import com.qualatec.cloudcampus.manager.DraftCache;
import com.qualatec.cloudcampus.module.chat.ChatManager;
import com.qualatec.cloudcampus.module.chat.ChatNotifier;
import com.qualatec.cloudcampus.module.plugin.MainPluginFragment;
import com.qualatec.cloudcampus.module.plugin.items.ChatPluginItem;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.recycler.BaseRecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.thrift.plugin.CountType;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatListActivity extends TitleBarActivity {

    private static final String LOG_TAG = MainPluginFragment.class.getSimpleName();

    /**
     * This is the same list object the adapter draws from once onInitData hands it over, so it
     * must be changed in place rather than reassigned.
     */
    private List<PluginItem> conversations = new ArrayList<PluginItem>();
    private ChatListAdapter chatAdapter;

    @Bind(R.id.pull_recycler_view)
    PullRecyclerView recycler;
    @Bind(R.id.empty_view_fl)
    View emptyView;
    @Bind(R.id.uncheck_count_number_layout)
    View noNetView;

    /**
     * Set on a long press and read later by the dialog callback, so the delete acts on the row
     * that was pressed.
     */
    private ChatPluginItem selectedItem = null;

    @Override
    public void onInitTitle() {
        setTitleID(R.string.all_chat);
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_message;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        recycler.setLayoutManager(new XLinearLayoutManager(this));
        // Rows come from ChatManager and events, not from a pull gesture.
        recycler.setRefreshEnabled(false);
        conversations = ChatManager.getInstance().getChatItems();
        if (conversations != null) {
            chatAdapter = new ChatListAdapter(this, R.layout.fragment_message_item, conversations);
            recycler.setAdapter(chatAdapter);
        }
        // The posted RefreshChatListEvent is handled by this activity's own subscriber, which
        // reloads the list after notifications are cleared.
        clearNotificationAndRefresh();
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void onInitView() {
        // onInitView dereferences chatAdapter, which onInitData creates only when getChatItems
        // returned a list.
        noNetView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        chatAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Null entries are ignored; any other item opens itself with this activity as
                // context.
                PluginItem data = chatAdapter.getDataList().get(position);
                if (data != null) {
                    data.open(ChatListActivity.this);
                }
            }
        });

        chatAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                // The delete dialog is offered only for ChatPluginItem rows.
                if (chatAdapter.getItem(position) instanceof ChatPluginItem) {
                    selectedItem = (ChatPluginItem) chatAdapter.getItem(position);
                    DialogUtil.showItemsDialog(ChatListActivity.this, R.array.chat_dialog_item, new DialogUtil.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(CharSequence item, int which) {
                            // Option 0 deletes the conversation. The list is reloaded only if
                            // getConversation finds a local conversation for the item id.
                            if (which == 0 && selectedItem != null) {
                                EMConversation eMConversation = ChatManager.getInstance().getConversation(selectedItem.key);
                                if (eMConversation != null) {
                                    EMChatManager.getInstance().deleteConversation(eMConversation.getUserName(), eMConversation.isGroup(), false);
                                    refreshConversations();
                                }
                            }

                        }
                    });
                }
                // Returning true reports the long press as handled for every row type, including
                // rows that got no dialog.
                return true;
            }
        });

    }

    private void clearNotificationAndRefresh() {
        clearChatNotification();
        EventBus.getDefault().post(new RefreshChatListEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatMessageEvent event) {
        // Only events whose type contains the substring "groupChat" trigger a reload; events with
        // a null or empty type are ignored.
        if (event != null && StringUtils.isNotEmpty(event.type) && event.type.contains("groupChat")) {
            refreshConversations();
        }
    }

    /**
     * Clears and refills the shared list, then redraws. If fewer than three items remain, the
     * screen closes instead: a delete that leaves 2 items calls finish(). It does nothing when
     * either the list or the adapter is missing.
     */
    private void refreshConversations() {
        if (conversations != null && chatAdapter != null) {
            conversations.clear();
            conversations.addAll(ChatManager.getInstance().getChatItems());
            if (conversations.size() < 3) {
                finish();
            } else {
                chatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatDataChangedEvent message) {
        // Redraws without reloading. The CHAT_CONFLICT flag, drafts and badges are read again on
        // each bind, so their changes show up.
        chatAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshChatListEvent message) {
        refreshConversations();
    }

    @Override
    public void onLeftClick(View view) {
        // Notifications are cleared and MainActivity is started before the base handler runs.
        backToMain();
        super.onLeftClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts MainActivity. The base result is still returned, so normal back handling
        // follows.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            backToMain();
        return super.onKeyDown(keyCode, event);

    }

    private void backToMain() {
        clearChatNotification();
        startActivity(new Intent(this, MainActivity.class));
    }

    private void clearChatNotification() {
        ChatNotifier.getInstance().clear();
    }

    /**
     * Draws PluginItem rows. The items field holds the list passed to the constructor, which here
     * is the activity's conversations list, so clearItems empties that shared list. setItems
     * replaces only this field.
     */
    public class ChatListAdapter extends BaseRecyclerAdapter<PluginItem> {

        private Context context;
        List<PluginItem> items;

        public ChatListAdapter(Context context, int layoutId, List<PluginItem> datas) {
            super(context, layoutId, datas);
            this.context = context;
            this.items = datas;
        }

        public void setItems(List<PluginItem> groups) {
            this.items = groups;
        }

        public void clearItems() {
            items.clear();
        }

        @Override
        protected void convert(RecyclerViewHolder holder, PluginItem data) {
            // A new holder is filled on every bind. It just groups the views looked up for this
            // row.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.avatar = (CircleUrlImageView) holder.getView(R.id.homepage_lvitem_icon);
            viewHolder.unreadDot = (TextView) holder.getView(R.id.homepage_redot);
            viewHolder.nameText = (TextView) holder.getView(R.id.homepage_topleft_textview);
            viewHolder.timeText = (TextView) holder.getView(R.id.homepage_righttextview_time);
            viewHolder.noticeText = (TextView) holder.getView(R.id.homepage_bottomtextview_notice);
            if (!StringUtils.isEmpty(data)) {
                // 将头像和会话名设成model的属性
                if (StringUtils.isNotEmpty(data.iconUrl)) {
                    ImageLoaderHelper.displayAvatar(data.iconUrl, viewHolder.avatar);
                } else {
                    viewHolder.avatar.setImageResource(data.iconResId);
                }

                // The flag is read with a default of false on each bind. When it is true, every
                // row's title gets the red bracketed prefix.
                boolean changeNeedUpdate = (Boolean) CacheHelper.get(MainApplication.getInstance(), "CHAT_CONFLICT", false);
                if (changeNeedUpdate) {
                    SpannableString elementNeedUpdateLabel = new SpannableString("[离线]" + data.title);
                    // The span from 0 to 4 covers exactly the four characters of the bracketed
                    // prefix, so only the prefix is coloured.
                    elementNeedUpdateLabel.setSpan(new ForegroundColorSpan(Color.RED), 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    viewHolder.nameText.setText(elementNeedUpdateLabel);
                } else {
                    viewHolder.nameText.setText(data.title);
                }

                // A draft saved under the item's key takes priority over the last content and is
                // shown after a highlighted bracketed label.
                String draft = (String) DraftCache.getInstance().get(data.key);
                if (StringUtils.isNotEmpty(draft)) {
                    viewHolder.noticeText.setText(SpanUtils.highlight("[草稿]").append(draft));
                } else {

                    viewHolder.noticeText.setText(data.content);
                }
                Logger.debug(data.title + " time:" + DateUtils.formatTime(data.time));

                // A time of zero or less writes an empty string, which clears any time left on a
                // recycled row.
                if (data.time > 0) {
                    String content = DateUtils.formatTime(data.time);
                    viewHolder.timeText.setText(content);
                } else {
                    viewHolder.timeText.setText("");
                }

                // Every branch sets the badge's visibility, so a recycled row never keeps an old
                // badge. For the dot type, the literal string "null" hides the dot; any other
                // value shows it with no text.
                if (data.countType == CountType.CountType_Dot.getValue()) {
                    if ("null".equals(data.countValue)) {
                        viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.unreadDot.setText("");
                        viewHolder.unreadDot.setVisibility(View.VISIBLE);
                    }
                } else if (data.countType == CountType.CountType_Num.getValue()) {
                    // Number type: "7" shows 7 and "150" shows "99+". "0", "-3", an empty value or
                    // an unparseable value (left at 0) hide the badge.
                    int count = 0;
                    if (!TextUtils.isEmpty(data.countValue)) {
                        try {
                            count = Integer.parseInt(data.countValue);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (count > 0) {
                            if (count > 99) {
                                viewHolder.unreadDot.setText("99+");
                            } else {
                                viewHolder.unreadDot.setText(String.valueOf(count));
                            }
                            viewHolder.unreadDot.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                    }
                } else if (data.countType == CountType.CountType_Text.getValue()) {
                    // Text type shows the value as it is when it is non-empty. Count types not
                    // matched here always hide the badge.
                    if (!TextUtils.isEmpty(data.countValue)) {
                        viewHolder.unreadDot.setText(data.countValue);
                        viewHolder.unreadDot.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Plain holder for one bind's views. It is not cached on the row.
     */
    static class ViewHolder {
        public CircleUrlImageView avatar;
        public TextView unreadDot;
        public TextView nameText;
        public TextView timeText;
        public TextView noticeText;
    }
}
