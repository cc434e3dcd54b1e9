/*
 * Binds chat messages into one row layout that holds both a received (left) and a sent (right)
 * variant, showing one and hiding the other by message direction. Text shows in a rich text view
 * with linkified content. An image gets its box sized from the image's dimensions, taken from the
 * message body when received and from the local file's bounds when sent, then loads from the
 * thumbnail URL or the local file. A time divider appears when DateUtils decides the gap from the
 * previous message is large enough. Taps go to the ChatActionListener given at construction, and
 * failed sent messages show a retry button that reports the row position through onItemClick.
 */
package com.qualatec.cloudcampus.module.chat.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.text.RichTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 这里的item设计有些复杂，主要是针对文本与图片两种分类，图片又分本地图片与地址图片
 */
public class ChatMessageAdapter extends RecyclerAdapter<EMMessage> {
	private static final String TAG = ChatMessageAdapter.class.getSimpleName();

	private static final int RETRY_CODE = 10;
	/**
	 * Type tag passed to bindLongClick. A long press is forwarded to the listener only when its
	 * tag equals this value.
	 */
	private static final int CONTENT_TEXT_TYPE = 20;

	/**
	 * Target length, in layout pixels, of the longer side of an image whose sides are both at
	 * least 200.
	 */
	private static final int MAX_IMAGE_SIZE = 432;

	private LayoutInflater inflater;

	/**
	 * The same list handed to the superclass, so a bind position can index it to find the previous
	 * message for the time divider.
	 */
	private List<EMMessage> messages;

	/**
	 * Overwritten on every bind before it is read, so no decision depends on its value from an
	 * earlier bind.
	 */
	private long lastMsgTime = 0L;

	/**
	 * Every click handler calls this without a null check, so a null listener would throw on the
	 * first tap.
	 */
	private ChatActionListener listener;

	public ChatMessageAdapter(Context context, List<EMMessage> data,
			ChatActionListener mListener) {
		super(context, R.layout.item_chat_main, data);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		messages = data;
		listener = mListener;
	}

	/**
	 * Holds each distinct received-image URL in the order rows were first bound. Sent images are
	 * not added.
	 */
	List<String> imageUrls = new ArrayList<String>();

	/**
	 * Views are looked up again and a new ViewHolder is built on every bind. Visibility is set on
	 * each path because recycled rows keep state from the message they showed before. The
	 * position (for the time divider and the click callbacks) is the message's index in the data.
	 */
	@Override
	protected void convert(RecyclerViewHolder holder, final EMMessage data) {
		int position = holder.getItemPosition();
		String chatContent = "";
		String imageUrl = "";
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.itemLayout = (LinearLayout) findView(holder,
				R.id.item_chat_main_ll);
		viewHolder.leftLayout = (RelativeLayout) findView(holder,
				R.id.chat_left_layout);
		viewHolder.rightLayout = (RelativeLayout) findView(holder,
				R.id.chat_right_layout);
		viewHolder.timeLayout = (LinearLayout) findView(holder,
				R.id.chat_time_layout);
		viewHolder.content = (RichTextView) findView(holder, R.id.chat_content);
		viewHolder.avatar = (CircleUrlImageView) findView(holder,
				R.id.ico_avatar);
		viewHolder.nickName = (TextView) findView(holder, R.id.chat_nick_name);
		viewHolder.contentImage = (ImageView) findView(holder,
				R.id.chat_content_img);
		viewHolder.timeText = (TextView) findView(holder, R.id.item_chat_time_tv);
		viewHolder.contentImageLeftForce = (ImageView) findView(holder,
				R.id.chat_content_img_left_force);

		viewHolder.nickNameMe = (TextView) findView(holder,
				R.id.chat_nick_name_me);
		viewHolder.avatarMe = (CircleUrlImageView) findView(holder,
				R.id.ico_avatar_me);
		viewHolder.contentMe = (RichTextView) findView(holder,
				R.id.chat_content_me);
		viewHolder.contentImageMe = (ImageView) findView(holder,
				R.id.chat_content_img_me);
		viewHolder.contentImageMeForce = (ImageView) findView(holder,
				R.id.chat_content_img_me_force);
		viewHolder.retryButton = (ImageView) findView(holder,
				R.id.chat_content_retry_right);
		viewHolder.sendProgress = (ProgressBar) findView(holder,
				R.id.chat_content_send_progress);
		viewHolder.rightContentContainer = (RelativeLayout) findView(holder,
				R.id.chat_content_container_right);

		// A null message hides the whole row (see the final else).
		if (data != null) {
			viewHolder.itemLayout.setVisibility(View.VISIBLE);
			if (data.getType() == EMMessage.Type.TXT) {
				TextMessageBody txtBody = (TextMessageBody) data.getBody();
				chatContent = txtBody.getMessage();
			} else if (data.getType() == EMMessage.Type.IMAGE) {

				ImageMessageBody imgBody = (ImageMessageBody) data.getBody();

				if (data.direct == EMMessage.Direct.RECEIVE) {// 收到的消息
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentImage
							.getLayoutParams();
					imageUrl = imgBody.getThumbnailUrl();

					scaleImageLayout(layoutParams, imgBody.getWidth(),
							imgBody.getHeight());
					viewHolder.contentImage.setLayoutParams(layoutParams);
					// Both image views get the same LayoutParams object, so the overlay view
					// always matches the image box.
					viewHolder.contentImageLeftForce
							.setLayoutParams(layoutParams);
				} else if (data.direct == EMMessage.Direct.SEND) {// 发送的消息
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.contentImageMe
							.getLayoutParams();

					// A sent image prefers its local file, wrapped in the file scheme so the image
					// loader can read it. It falls back to the thumbnail URL only when there is no
					// local path.
					if (StringUtils.isNotEmpty(imgBody.getLocalUrl())) {
						imageUrl = ImageDownloader.Scheme.FILE.wrap(((ImageMessageBody) data
								.getBody()).getLocalUrl());
					} else {
						imageUrl = imgBody.getThumbnailUrl();
					}
					// The sent-image box is sized from the local file. If the file can't be
					// decoded, the sizes read are not real ones (below 200), so scaleImageLayout
					// falls back to the 200 by 200 box.
					int[] size = new int[2];
					readImageSize(((ImageMessageBody) data.getBody())
							.getLocalUrl(), size);
					scaleImageLayout(layoutParams, size[0], size[1]);
					viewHolder.contentImageMe.setLayoutParams(layoutParams);
					viewHolder.contentImageMeForce
							.setLayoutParams(layoutParams);
				}
			}

			long msgTime = data.getMsgTime();
			String nickName = AddressBookCache.getInstance().getDisplayName(data.getFrom());
			String avatar = AddressBookCache.getInstance().getAvatarUrl(data.getFrom());
			// 消息时间显示
			if (position != 0) {
				// The previous message is read from the data list itself, so the divider is
				// decided against that message's time, not against state left by an earlier bind.
				EMMessage lastMessage = messages.get(position - 1);
				lastMsgTime = lastMessage.getMsgTime();

				if (DateUtils.shouldShowTime(lastMsgTime, msgTime)) {
					viewHolder.timeLayout.setVisibility(View.VISIBLE);
					lastMsgTime = msgTime;

					// The millisecond timestamp is divided by 1000 before formatting, so
					// formatTime receives whole seconds (for example, 90500 becomes 90).
					viewHolder.timeText.setText(DateUtils.formatTime(msgTime / 1000));
				} else {
					viewHolder.timeLayout.setVisibility(View.GONE);
				}
			} else {
				// The first row has no predecessor, so it never shows a divider.
				viewHolder.timeLayout.setVisibility(View.GONE);
				lastMsgTime = msgTime;
			}

			// 发送方与接收方布局非别显示
			viewHolder.retryButton.setVisibility(View.GONE);
			viewHolder.sendProgress.setVisibility(View.GONE);
			if (data.direct == EMMessage.Direct.RECEIVE) {
				viewHolder.rightLayout.setVisibility(View.GONE);
				viewHolder.leftLayout.setVisibility(View.VISIBLE);
				
				ImageLoaderUtils.displayAvatar(avatar, viewHolder.avatar);
				viewHolder.nickName.setText(nickName.toString());

				if (data.getType() == EMMessage.Type.TXT) {
					viewHolder.contentImage.setVisibility(View.GONE);
					viewHolder.contentImageLeftForce.setVisibility(View.GONE);
					viewHolder.content.setVisibility(View.VISIBLE);
					viewHolder.content.setText(chatContent);
					// Link colour for received text. Sent text uses white instead.
					viewHolder.content.setLinkTextColor(MainApplication.getInstance().getResources()
							.getColor(R.color.classGroup_tv_cyan));
					bindLongClick(viewHolder.content, position,
							CONTENT_TEXT_TYPE);

				} else if (data.getType() == EMMessage.Type.IMAGE) {
					viewHolder.content.setVisibility(View.GONE);
					viewHolder.contentImage.setVisibility(View.VISIBLE);
					viewHolder.contentImageLeftForce
							.setVisibility(View.VISIBLE);

					// The list check makes each URL appear once, however often the row is rebound.
					if (!imageUrls.contains(imageUrl)) {
						imageUrls.add(imageUrl);
					}

					ImageLoaderUtils
							.displayImage(imageUrl, viewHolder.contentImage);

					bindImageClick(viewHolder.contentImage, data);

				}
				SpanUtils.linkify(viewHolder.content);

				// The string passed on is the sender's id from the message.
				bindAvatarClick(viewHolder.avatar, data.getFrom());

			} else if (data.direct == EMMessage.Direct.SEND) {
				viewHolder.leftLayout.setVisibility(View.GONE);
				viewHolder.rightLayout.setVisibility(View.VISIBLE);

				// Sent rows show the current account's avatar and nickname, not data from the
				// message.
				ImageLoaderUtils.displayAvatar(AccountManager
						.getInstance().getAvatarUrl(), viewHolder.avatarMe);
				viewHolder.nickNameMe.setText(AccountManager.getInstance()
						.getNickName());

				if (data.getType() == EMMessage.Type.TXT) {
					viewHolder.contentImageMe.setVisibility(View.GONE);
					viewHolder.contentImageMeForce.setVisibility(View.GONE);
					viewHolder.contentMe.setVisibility(View.VISIBLE);
					viewHolder.contentMe.setText(chatContent);
					viewHolder.contentMe.setLinkTextColor(MainApplication.getInstance().getResources()
							.getColor(R.color.white));
					// A failed text message shows the retry button, which reports this position
					// through onItemClick. Its long press is removed, so the only action left on
					// the text is retry.
					if (data.status == EMMessage.Status.FAIL) {
						viewHolder.retryButton.setVisibility(View.VISIBLE);
						bindItemClick(viewHolder.retryButton, position);
						viewHolder.contentMe.setOnLongClickListener(null);
					} else {
						bindLongClick(viewHolder.contentMe, position,
								CONTENT_TEXT_TYPE);
					}

				} else if (data.getType() == EMMessage.Type.IMAGE) {
					viewHolder.contentMe.setVisibility(View.GONE);
					viewHolder.contentImageMe.setVisibility(View.VISIBLE);
					viewHolder.contentImageMeForce.setVisibility(View.VISIBLE);
					ImageLoaderUtils.displayImage(imageUrl, viewHolder.contentImageMe);

					// Sent images never keep a long-press handler from a recycled row.
					viewHolder.contentImageMe.setOnLongClickListener(null);

					if (data.status == EMMessage.Status.FAIL) {
						viewHolder.retryButton.setVisibility(View.VISIBLE);
						bindItemClick(viewHolder.retryButton, position);
					}
					bindImageClick(viewHolder.contentImageMe, data);
				}

				// A spinner is shown only while the message is created or in progress. A SUCCESS
				// or FAIL status leaves it hidden from the reset above.
				if (data.status == EMMessage.Status.INPROGRESS
						|| data.status == EMMessage.Status.CREATE) {
					viewHolder.sendProgress.setVisibility(View.VISIBLE);
				}
				SpanUtils.linkify(viewHolder.contentMe,R.color.white);

				// Avatar taps on sent rows report the current user's id as a string.
				bindAvatarClick(viewHolder.avatarMe, String
						.valueOf(AccountManager.getInstance().getUserId()));

			}
		} else {
			viewHolder.itemLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The position is captured when the row is bound and is passed unchanged on tap. A null view
	 * is skipped.
	 */
	private void bindItemClick(View v, final int position) {
		if (v != null) {
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onItemClick(position);
				}
			});
		}
	}

	/**
	 * When both sides are at least 200, the longer side becomes 432 and the other is scaled with
	 * integer division. For example, 800 by 600 gives width 432 and height 600*432/800 = 324, and
	 * a square gives 432 by 432. If either side is under 200, including 0 or negative sizes from a
	 * failed read, the box is a fixed 200 by 200; for example, 1000 by 150 gives 200 by 200.
	 */
	private void scaleImageLayout(RelativeLayout.LayoutParams layoutParams,
			int paramInt1, int paramInt2) {
		if ((paramInt1 >= 200) && (paramInt2 >= 200)) {
			if (paramInt1 > paramInt2) {
				layoutParams.width = MAX_IMAGE_SIZE;
				layoutParams.height = (paramInt2 * MAX_IMAGE_SIZE / paramInt1);

			} else if (paramInt1 < paramInt2) {
				layoutParams.height = MAX_IMAGE_SIZE;
				layoutParams.width = (paramInt1 * MAX_IMAGE_SIZE / paramInt2);

			} else {
				layoutParams.height = MAX_IMAGE_SIZE;
				layoutParams.width = MAX_IMAGE_SIZE;
			}
		} else {
			layoutParams.height = 200;
			layoutParams.width = 200;
		}

	}

	/**
	 * With inJustDecodeBounds set, BitmapFactory allocates no pixels and only fills outWidth and
	 * outHeight. The array must have at least two slots: width goes in index 0 and height in index
	 * 1.
	 */
	private void readImageSize(String imagePath, int[] size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);

		size[0] = options.outWidth;
		size[1] = options.outHeight;
	}

	/**
	 * Passes on whatever string the caller gives: the sender id for received rows or the user id
	 * for sent ones.
	 */
	private void bindAvatarClick(View v, final String avatarUrl) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onAvatarClick(avatarUrl);
			}
		});
	}

	private void bindImageClick(ImageView image, final EMMessage message) {
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onImageClick(message);
			}
		});
	}

	/**
	 * Returns true in every case, so the long press is consumed and no click fires after it, even
	 * for tags other than CONTENT_TEXT_TYPE.
	 */
	private void bindLongClick(View view, final int position, final int type) {
		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (type == CONTENT_TEXT_TYPE) {
					listener.onItemLongClick(position);
				}
				return true;
			}
		});
	}

	private View findView(RecyclerViewHolder holder, int id) {
		return holder.getView(id);
	}

	/**
	 * Rebuilt on every bind rather than cached on the row. Fields without the Me suffix belong to
	 * the received (left) layout, and those with it to the sent (right) layout.
	 */
	private class ViewHolder {
		public LinearLayout itemLayout = null;
		public ImageView retryButton = null;
		public LinearLayout timeLayout = null;
		public RelativeLayout leftLayout = null;
		public RelativeLayout rightLayout = null;
		public RelativeLayout rightContentContainer = null;
		public CircleUrlImageView avatar = null;
		public CircleUrlImageView avatarMe = null;
		public TextView nickName = null;
		public TextView nickNameMe = null;
		public RichTextView content = null;
		public RichTextView contentMe = null;
		public ImageView contentImage = null;
		public ImageView contentImageLeftForce = null;
		public ImageView contentImageMe = null;
		public ImageView contentImageMeForce = null;
		public TextView timeText = null;
		public ProgressBar sendProgress = null;
	}

}
