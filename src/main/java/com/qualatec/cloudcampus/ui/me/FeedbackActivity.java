/*
 * Shows a feedback conversation and sends new feedback through ShareManager. onInitData builds a
 * fixed greeting item, and refreshReplies fills the shared replies list with that greeting
 * followed by the replies ShareManager holds. ReplyAdapter renders replies in two row layouts. The
 * input box keeps a per-user draft in DataCache: onInitView restores it, onKeyDown and finish
 * store it, and a send or debug command sets hasSent so finish deletes it instead. commit sends
 * the trimmed text either to handleDebugCommand or to sendFeedback, whose callback reloads the
 * list.
 */
package com.qualatec.cloudcampus.ui.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.google.common.collect.Lists;
import com.qualatec.common.util.StringUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.player.DataCache;
import com.qualatec.cloudcampus.player.ShareManager;
import com.qualatec.cloudcampus.net.protocol.BaseProtocol;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.umeng.fb.c_2;
import com.umeng.fb.f.b_2;

import logging.core.Logger;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("deprecation")
public class FeedbackActivity extends TitleBarActivity {

	private final static String TAG = FeedbackActivity.class.getSimpleName();
	
	/**
	 * Separator placed between the user's text and the appended client, device and user details;
	 * bindReply cuts each message at its first occurrence, so rows show only the user's own words.
	 */
	private final static String DEVICE_INFO_HEADER = "\n附加信息:\n";

	@Bind(R.id.list)
	RecyclerView mRecyclerView;

	@Bind(R.id.input)
	EditText mInputView;

	@Bind(R.id.sendbtn)
	Button mBtnSend;
	
	/**
	 * Draft key, the current user id as a string, assigned in onInitView; onKeyDown and finish
	 * read and write DataCache under it.
	 */
	private String draftKey;
	private static final int MAX_INPUT_LENGTH = 500;
	
	/**
	 * 在onKeyDown和finish中保存草稿，发送消息后清空草稿
	 */
	private boolean hasSent = false;


	@Override
	public void onInitTitle() {
		setTitleID(R.string.activity_feecback_title);
		setBackBtn();
	}

	@Override
	public void onInitData(Bundle savedInstanceState) {
		// 初始化意见反馈SDK
		ShareManager.getInstance().initShare(this);

		/** 处理反馈消息回复 */
		greeting = new b_2(getString(R.string.activity_feedback_info), "R" + UUID.randomUUID().toString(),
			        "dev_reply", new Date().getTime(), "text_reply", -1.0F);
		refreshReplies();
	}

	/**
	 * Rebuilds the list from scratch instead of appending, so repeated calls never duplicate
	 * items; the greeting is re-added first and stays at index 0. Callers must notify the adapter
	 * afterwards, as the send callback does.
	 */
	private void refreshReplies() {
		replies.clear();
		replies.add(greeting);	//划重点，会一直保持在列表头部
		replies.addAll(ShareManager.getInstance().getFeedbackReplies());
		Logger.debug(ShareManager.getInstance().getFeedbackReplies().toString());
	}

	@Override
	public void onInitView() {
		super.onInitView();

		/** 设置RecyclerView */
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(llm);
		mRecyclerView.setAdapter(replyAdapter);

		/** 设置TextWatcher */
		mInputView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				// Example: a paste that makes the text 520 characters long keeps the first 500,
				// with the cursor at the end. The setText re-enters this watcher, but 500 is not
				// over the cap, so it does not loop.
				if (s.length() > MAX_INPUT_LENGTH) {	//限制最大输入长度
					String result = s.subSequence(0, MAX_INPUT_LENGTH).toString();
					mInputView.setText(result);
					mInputView.setSelection(result.length());
				}

				updateSendButton();
			}
		});

		/** 让意见输入框获取焦点 */
		mInputView.setFocusable(true);
		mInputView.setFocusableInTouchMode(true);
		mInputView.requestFocus();

		/** 恢复草稿 */
		draftKey = String.valueOf(AccountManager.getInstance().getUserId());
		// The cached value is cast to String; setText fires the watcher above, so a restored draft
		// is capped and sets the send button colour.
		String content = (String) DataCache.getInstance().getContent(draftKey);
		mInputView.setText(content);
		mInputView.setSelection(mInputView.length());

		mRecyclerView.scrollToPosition(replyAdapter.getItemCount() - 1);
	}

	private void updateSendButton() {
		if (isInputEmpty()) {
			mBtnSend.setTextColor(getResources().getColor(R.color.clear_text_color));
		} else {
			mBtnSend.setTextColor(getResources().getColor(R.color.primary));
		}
	}

	private boolean isInputEmpty() {
		return StringUtils.isEmpty(mInputView.getText().toString().trim());
	}

	@OnClick(R.id.sendbtn)
	void commit() {
		String commitContent = mInputView.getText().toString().trim();
		if (!TextUtils.isEmpty(commitContent)) {
			//彩蛋 - 调锁控制台日志
			if (handleDebugCommand(commitContent)) {
				mInputView.setText("");
				ToastUtil.showLong(R.string.activity_feecback_eggs);
			} else {
				sendFeedback(commitContent);
			}
			// Also set after a debug command, so finish deletes the draft in both cases.
			hasSent = true;
		} else {
			ToastUtil.show(R.string.commit_no_input);
			mInputView.setText("");
		}
	}

	/**
	 * 彩蛋
	 */
	private boolean handleDebugCommand(String commitContent) {
		// commitContent is already trimmed by commit. Returns true only for the three exact
		// commands; the crash command throws a RuntimeException out of the click handler, so
		// commit never reaches hasSent.
		boolean handled = true;
		if ("@log on".equals(commitContent.trim())) {
			setLogging(true);
		} else if ("@log off".equals(commitContent.trim())) {
			setLogging(false);
		} else if ("@try crash".equals(commitContent.trim())) {
			throw new RuntimeException();
		} else {
			handled = false;
		}
		return handled;
	}

	private void setLogging(boolean enable) {
		// 不做任何处理
	}

	private void sendFeedback(String commitContent) {
		// Input and stored draft are cleared, and the success toast shown, before the send is
		// handed to ShareManager, whatever its callback later reports.
		mInputView.setText("");
		DataCache.getInstance().remove(draftKey);

		ToastUtil.showLong(R.string.activity_feecback_success);
		String reply = buildReportContent(commitContent);
		if (DebugConfig.isDebug()) {
			Logger.debug("Reply:" + reply);
		}

		// Only the second callback method acts. When it reports a non-empty list, the list is
		// reloaded from ShareManager (not from the passed list), redrawn and scrolled to the
		// newest item; an exception from the scroll is only printed.
		ShareManager.getInstance().openFeedback(reply, new c_2() {
			@Override
			public void a(List<b_2> replys) {
			}

			@Override
			public void b(List<b_2> replys) {
				Logger.debug("onSendUserReply:" + replys);
				if (StringUtils.isNotEmpty(replys)) {
					refreshReplies();
					replyAdapter.notifyDataSetChanged();
					try {
						mRecyclerView.scrollToPosition(replyAdapter.getItemCount() - 1);
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		});

	}

	/**
	 * Example: "video lags" becomes "video lags" + DEVICE_INFO_HEADER +
	 * "Client:…\nDevice:…\nUserInfo:…\nUserId:…"; bindReply relies on the header to strip the
	 * details again.
	 */
	public String buildReportContent(String commitContent) {
		return commitContent + DEVICE_INFO_HEADER + "Client:" + BaseProtocol.buildClientInfo().toString() + "\nDevice:" + 
				BaseProtocol.buildDevice().toString() + "\nUserInfo:" + AccountManager.getInstance().getCurrentUserInfo() + 
				"\nUserId:" + AccountManager.getInstance().getCurrentUserInfo().getUserId();
	}

	/** ****************************************** RecyclerView ****************************************** */
	List<b_2> replies = Lists.newArrayList();
	ReplyAdapter replyAdapter = new ReplyAdapter();
	b_2 greeting;

	class ReplyAdapter extends RecyclerView.Adapter {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
			return buildViewHolder(parent, type);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindReply((ReplyViewHolder) holder, position);
		}

		public ReplyViewHolder buildViewHolder(ViewGroup parent, int viewType) {
			ReplyViewHolder ret = null;
			View v = null;
			switch (viewType) {
			case TYPE_USER:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_feedback_reply_item_user, null);
				ret = new ReplyViewHolder(v);
				break;
			case TYPE_DEV:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_feedback_reply_item_dev, null);
				ret = new ReplyViewHolder(v);
				break;
			default:
				break;
			}
			return ret;
		}

		public void bindReply(ReplyViewHolder holder, int position) {
			String content = replies.get(position).k;
			if(content.contains(DEVICE_INFO_HEADER)){ //提交的消息包含附加信息，去掉后显示给用户
				content = content.substring(0, content.indexOf(DEVICE_INFO_HEADER));
			}
			holder.messageText.setText(content);
			if (holder.getItemViewType() == TYPE_USER) {
				ImageLoaderUtils.displayAvatar(AccountManager.getInstance().getAvatarUrl(), holder.avatarView);
				holder.userNameView.setText(AccountManager.getInstance().getNickName());
			} else if (holder.getItemViewType() == TYPE_DEV) {
				holder.kefuAvatarView.setImageResource(R.drawable.avatar_kefu);
			}
		}

		@Override
		public int getItemViewType(int position) {
			// Only items whose n field equals "dev_reply" use the dev layout; any other value
			// falls back to the user layout, so buildViewHolder never reaches its default case.
			return "dev_reply".equals(replies.get(position).n) ? TYPE_DEV : TYPE_USER;
		}

		@Override
		public int getItemCount() {
			return replies.size();
		}

		public class ReplyViewHolder extends RecyclerView.ViewHolder {
			public TextView messageText;
			public ImageView avatarView;
			public TextView userNameView;
			public ImageView kefuAvatarView;

			public ReplyViewHolder(View itemView) {
				super(itemView);
				// All four views are looked up whatever the layout; bindReply touches only those
				// its row type uses.
				this.messageText = (TextView) itemView.findViewById(R.id.text);
				this.avatarView = (ImageView) itemView.findViewById(R.id.avator);
				this.userNameView = (TextView) itemView.findViewById(R.id.user_name);
				this.kefuAvatarView = (ImageView) itemView.findViewById(R.id.avator_kefu);
			}
		}
	}

	private static final int TYPE_USER = 0;
	private static final int TYPE_DEV = 1;

	@Override
	public int getContentView() {
		return R.layout.activity_feecback;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves the text on every key press before super handles it; if the press ends in finish,
		// finish then keeps or drops the draft according to hasSent.
		DataCache.getInstance().putContent(draftKey, mInputView.getText().toString());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		if (hasSent) {
			DataCache.getInstance().remove(draftKey);
		} else {
			DataCache.getInstance().putContent(draftKey, mInputView.getText().toString());
		}
		super.finish();
	}
}
