/*
 * Shows the comments on one news item in a pull-to-refresh list, and lets the user like, unlike or
 * delete comments. onCreateView reads the news id and sort mode from the arguments. createView
 * then builds the adapter and list listeners and starts the first load under a loading dialog.
 * loadComments requests a page through NetworkManager, and onCommentsLoaded merges it into the
 * comments list, which is then handed to the adapter with setItems. Like and delete clicks go
 * through likeOrDeleteComment, whose success path applyCommentAction changes the item and posts
 * NewsChangedEvent; onEventMainThread applies such events back to matching rows. The comments list
 * and pageContext are shared by all these paths.
 */
package com.qualatec.cloudcampus.module.news.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.NewsChangedEvent;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.BaseFragment;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.listview.XListView;
import com.qualatec.cloudcampus.view.text.RichTextView;
import com.qualatec.thrift.cloudcampus.GetNewsCommentListRsp;
import com.qualatec.thrift.cloudcampus.NewsCommentDetail;
import com.qualatec.thrift.cloudcampus.PostNewsActionRsp;
import com.qualatec.thrift.cloudcampus.UserChip;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.core.Logger;
import rx.functions.Action1;

public class NewsCommentFragment extends BaseFragment {
	private static final String TAG = NewsCommentFragment.class.getSimpleName();
	//key值
	public static final String NEWEST_COMMENT_KEY = "newestComment";

	
	XListView listView;
	private BaseListAdapter2 adapter;
	private List<NewsCommentDetail> comments;
	/**
	 * When true, the next loadComments sends no page context and replaces the list. When false, it
	 * sends pageContext and appends. onRefresh sets it true and onLoadMore sets it false.
	 */
	private boolean loadingMore;

	/**
	 * Paging cursor from the last successful response; onRefresh resets it to null so the next
	 * request starts from the first page.
	 */
	private CommonPageContext pageContext;
	private FrameLayout emptyLayout;
	/**
	 * -1 when the fragment has no arguments; this value is still sent to the server as the news
	 * id.
	 */
	private long newsId; // 新闻的id

	private int sortMode = 1;
	private MaterialDialog loadingDialog;



	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		if(args != null) {
			newsId = args.getLong("newsId");
			sortMode = args.getInt(NEWEST_COMMENT_KEY, 1);
		}else{
			newsId = -1;
		}
		return createView(inflater, container);
	}

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.fragment_layout_news_comment, null);
		//初始化新闻评论
		listView = (XListView) v.findViewById(R.id.news_comment_list);
		emptyLayout = (FrameLayout) v.findViewById(R.id.news_empty_layout);
		// The fragment's own list of comments; the adapter starts with a separate empty list and
		// receives this one through setItems after each load or insert.
		comments = new ArrayList<NewsCommentDetail>();
		//匿名内部类adapter
		if(getActivity() != null) {
			adapter = new BaseListAdapter2<NewsCommentDetail>(getActivity(), R.layout.item_news_cmment_layout, new ArrayList<NewsCommentDetail>()) {
				@Override
				protected void convert(ViewHolder holder, final NewsCommentDetail item) {
					CircleUrlImageView avatar = holder.getView(R.id.item_news_comment_avatar);
					TextView name = holder.getView(R.id.item_news_comment_name);
					TextView title = holder.getView(R.id.item_news_comment_school);
					RichTextView content = holder.getView(R.id.item_news_comment_content);
					TextView time = holder.getView(R.id.item_news_comment_time);
					TextView count = holder.getView(R.id.item_news_comment_like);//点赞
					TextView delete = holder.getView(R.id.item_news_comment_del);//删除

					// When creator is null the row shows an empty avatar URL, name and school, and
					// the delete button stays hidden.
					UserChip creator = item.creator;
					String mAvatar = "";
					String mName = "";
					String mTitle = "";
					boolean isDelete = false;
					if (StringUtils.isNotNull(creator)) {
						mAvatar = creator.avatarURL;
						mName = creator.name;
						mTitle = creator.school;
						isDelete = isOwnComment(creator);
					}
					String mContent = item.content;
					String mTime = DateUtils.formatTime(item.commentTime);
					long mLikeCount = item.praiseCount;

					ImageLoaderUtils.displayAvatar(mAvatar, avatar);
					name.setText(mName);
					title.setText(mTitle);
					content.setText(mContent);
					time.setText(mTime);
					count.setText(String.valueOf(mLikeCount));
					//只有自己的评论可以删除
					delete.setVisibility(isDelete ? View.VISIBLE : View.GONE);
					// Replaces the plain number set just above with padded text and the liked or
					// unliked icon.
					setLikeCount(count, mLikeCount, item.isLiked);
					//点赞功能实现
					if (!AccountManager.getInstance().isVisitor()) {
						count.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								//自己没赞过，赞(2) ； 自己赞过，取消赞(3)
								int action = item.isLiked ? 3 : 2;
								likeOrDeleteComment((short) action, item);
								// Posted at click time, before the server has answered.
								EventBus.getDefault().post(new NewsChangedEvent(true));
							}
						});
					}
					//删除实现
					delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (getActivity() != null) {//确认后需要删除
								// The delete request is sent only after the user confirms;
								// cancelling does nothing.
								DialogUtil.showConfirmDialog(getActivity(), "确定删除吗?", new DialogUtil.DialogCallback() {
									@Override
									public void onConfirm() {
										// 1为删除评论
										likeOrDeleteComment((short) 1, item);
									}

									@Override
									public void onCancel() {

									}
								});
							}
						}
					});
				}
			};

			listView.setAdapter(adapter);
			//监听
			listView.setXListViewListener(new XListView.XListViewListener() {
				@Override
				public void onRefresh() {
					loadingMore = true;
					pageContext = null;
					loadComments();
				}

				@Override
				public void onLoadMore() {
					loadingMore = false;
					loadComments();
				}
			});
			//设置对话框
			if(getActivity() != null) {
				loadingDialog = DialogUtil.showLoadingDialog(getActivity(), "加载中…");
			}
			loadComments();
		}

		return v;
	}

	/**
	 * Local state changes only in the success callback. On failure a toast is shown only for
	 * deletes (action 1); a failed like or unlike gives no message.
	 */
	private void likeOrDeleteComment(final short action, final NewsCommentDetail item) {
		NetworkManager.getInstance().postNewsAction(newsId, action, item.commentId).subscribe(
				new Action1<PostNewsActionRsp>() {
					@Override
					public void call(PostNewsActionRsp postNewsActionRsp) {
						applyCommentAction(action, item);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						showDeleteFailed(action);
					}
				}
		);
	}

	private void showDeleteFailed(short action) {
		switch (action) {
			case 1: // 删除评论
				ToastUtil.show("删除评论失败");
				break;
		}
	}

	/**
	 * A delete removes the item from both the adapter and the comments list and may show the empty
	 * view. A like turns, for example, 4 unliked into 5 liked; an unlike flips the flag and
	 * subtracts one. Like and unlike post the updated comment for subscribers, and the adapter is
	 * redrawn in every case.
	 */
	private void applyCommentAction(short action, NewsCommentDetail item) {
		switch (action) {
			case 1: // 删除评论
				adapter.removeItem(item);
				comments.remove(item);
				updateEmptyView();
				ToastUtil.show("删除成功");
				break;

			case 2: // 点赞
				item.setIsLiked(item.isLiked ? false : true);
				item.setPraiseCount(item.praiseCount += 1);
				EventBus.getDefault().post(new NewsChangedEvent(null, item));
				break;
			case 3: // 取消赞
				item.setIsLiked(item.isLiked ? false : true);
				item.setPraiseCount(item.praiseCount -= 1);
				EventBus.getDefault().post(new NewsChangedEvent(null, item));
				break;
		}
		adapter.notifyDataSetChanged();
	}
	/***
	 * 判断此条评论归属
	 */
	public boolean isOwnComment(UserChip item) {
		// Compares user ids with ==; the caller passes a non-null creator.
		return  AccountManager.getInstance().getUserId() == item.userId ;
	}
	/***
	 * 获取新闻评论列表
	 */
	private void loadComments() {
		// When loadingMore is true the null context makes the server return the first page; the
		// sort mode is narrowed to a short.
		NetworkManager.getInstance().getNewsCommentList(loadingMore ? null : pageContext, newsId, (short)sortMode).subscribe(
				new Action1<GetNewsCommentListRsp>() {

					@Override
					public void call(GetNewsCommentListRsp getNewsCommentListRsp) {
						Logger.debug("get data from net success");
						// The cursor is stored before merging, so the next onLoadMore continues
						// after this page.
						pageContext = getNewsCommentListRsp.context;
						stopListRefresh();
						loadingDialog.dismiss();
						onCommentsLoaded(getNewsCommentListRsp);
						// Runs after onCommentsLoaded, so the server's hasMore flag overrides the
						// count-based choice made in updateLoadMode.
						setLoadEnabled(getNewsCommentListRsp.hasMore);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						Logger.debug("get data from net error");
						loadingDialog.dismiss();
						// On failure the load-more footer follows the current row count, since
						// there is no hasMore flag to use.
						updateLoadMode();
						stopListRefresh();
						updateEmptyView();
					}
				}
		);
	}

	private void updateEmptyView() {
		if( adapter.getCount() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A null commentList leaves the list, load mode and empty view unchanged. Otherwise a refresh
	 * (loadingMore true) clears first, then the page is appended and the whole list is handed to
	 * the adapter. updateLoadMode here sees the adapter's count from before the new page is set.
	 */
	private void onCommentsLoaded(GetNewsCommentListRsp getNewsCommentListRsp) {
		List<NewsCommentDetail> commentDetails = getNewsCommentListRsp.commentList;
		if(commentDetails != null) {
			if (loadingMore) {
				comments.clear();
			}
			updateLoadMode();
			comments.addAll(commentDetails);
			adapter.setItems(comments);
			updateEmptyView();
		}
	}
	
	private void updateLoadMode() {
		// Fewer than six rows turn off both pull and auto load: 5 rows means off, 6 means on.
		if (adapter.getCount() < 6) {
			setLoadEnabled(false);
		} else {
			setLoadEnabled(true);
		}
	}
	
	//load是否可以
	private void setLoadEnabled(boolean enabled) {
		listView.setAutoLoadEnable(enabled);
		listView.setPullLoadEnable(enabled);
	}
	
	private void stopListRefresh() {
		listView.stopLoadMore();
		listView.stopRefresh();
	}
	
	private void setLikeCount(TextView likeCount, long count, boolean isLiked) {
		//为0时只显示空白
		if (count == 0) {
			// A zero count shows five spaces instead of "0", keeping the icon's place in the
			// layout.
			likeCount.setText("     ");
		} else {
			likeCount.setText(String.valueOf(count) + "    ");
		}
		Drawable drawable = isLiked ? getIconDrawable(R.drawable.ic_liked) : getIconDrawable(R.drawable.ic_like);
		likeCount.setCompoundDrawables(drawable, null, null, null);
	}
	
	private Drawable getIconDrawable(int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws a drawable only at bounds already set on it, so the minimum
		// size is applied here.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
	
	public void insertComment(NewsCommentDetail newComment) {//新评论插入第一项中
		// A comment whose id is already listed is skipped. Otherwise the new comment goes to the
		// top.
		if (newComment != null && comments != null)  {
			// Linear scan by commentId; a comment already listed is dropped without any message.
			for (NewsCommentDetail comment : comments) {
				if (comment.commentId == newComment.commentId) {
					return;
				}
			}
			comments.add(0, newComment);
			adapter.setItems(comments);
			updateEmptyView();
			return;
		}
	}
	
	@Override
	public boolean hasEventBus() {
		return true;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NewsChangedEvent event) {//同步评论的点赞状态
		// Only events that carry a comment are handled. The first row with the same commentId
		// takes the event's liked flag and count.
		if (!StringUtils.isNotNull(event)|| !StringUtils.isNotNull(event.comment)) {
			return;
		}
		for (NewsCommentDetail detail : comments) {
			if (detail.commentId == event.comment.commentId) {
				detail.setIsLiked(event.comment.isLiked);
				detail.setPraiseCount(event.comment.praiseCount);
				adapter.setItems(comments);
				break;
			}
		}
	}
}
