/*
 * Shows one user's growth-record timeline as a pull-to-refresh list whose header holds a cover,
 * the avatar, a day count and a publish button. The activity is its own PageLoader data source.
 * loadPage fetches feed pages from the server and, on down loads, merges in locally stored fake
 * records, while the DAO methods cache rows per userId. pageContext is restored from the DB at
 * creation, replaced after each successful response, and sent only on up loads, so a down load
 * always starts from the first page. onCreate must call initHeader before touching cameraButton,
 * because initHeader assigns it.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.event.FeedPublishedEvent;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.bean.FakeFeed;
import com.qualatec.cloudcampus.module.feed.bean.GrowRecordBean;
import com.qualatec.cloudcampus.module.push.CountBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.cloudcampus.view.text.RichTextView;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.Feed;
import com.qualatec.thrift.cloudcampus.GetFavoriteListRsp;
import com.qualatec.thrift.cloudcampus.Share;
import com.qualatec.thrift.common.CommonPageContext;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import logging.core.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 成长记录
 * 
 */
public class GrowRecordActivity extends TitleBarActivity implements PageLoader.DataSource<GrowRecordBean> {

	/** 记录Logcat的Tag */
	private String tag = GrowRecordActivity.class.getSimpleName();

	/**
	 * Raw-typed adapter; the same records list is handed to both it and the PageLoader built in
	 * initHeader.
	 */
	private RecyclerAdapter adapter = null;

	/**
	 * The publish screen returning result code 10 for this request makes onActivityResult reload
	 * the list.
	 */
	private static final int REQUEST_PUBLISH = 100;
	private static final int REQUEST_DETAIL = 11;

	@Bind(R.id.pull_recycler_view)
	PullRecyclerView mPullRecycler;
	private List<GrowRecordBean> records = new ArrayList<GrowRecordBean>();
	private TextView coverText; // 记录天数
	/** 请求账号相关活动的context，保存request context用于后续向上或向下拉取分页 */
	private CommonPageContext pageContext = null;

	private View cameraButton;

	/**
	 * Owner of the timeline; compared with the signed-in account to enable owner-only UI and the
	 * merging of local fake records.
	 */
	private long userId = 0;
	private String avatarUrl = "";
	private String nickName = "";
	private String userTag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A missing extra reads as 0, which is treated as an invalid launch.
		Long userId = intent.getLongExtra("UserId", 0);
        if(userId == 0){
            ToastUtil.show(R.string.error_app);
            finish();
        }
		this.userId = userId;
		// getStringExtra yields null when an extra is absent, so these three fields may end up
		// null.
		avatarUrl = intent.getStringExtra("UserAvator");
		nickName = intent.getStringExtra("UserNikeName");
		userTag = intent.getStringExtra("UserTag");
		// 从DB恢复context
		CommonPageContextBean contextBean = CommonPageContextBean.restorePageContext("growRecord", userId);
		if(contextBean != null){
			pageContext = contextBean.context;
		}
		initHeader();
		// Only the owner gets the message button, its unread dot and the camera button.
		if (userId == AccountManager.getInstance().getUserId()) {
			setRightText("消息");
			setRightBtnRedot(CountBean.hasNewMsg("feed.newMyFeed"));
			cameraButton.setVisibility(View.VISIBLE);
		} else {
			cameraButton.setVisibility(View.GONE);
		}
		refresh();
	}

	@Override
	public boolean hasEventBus() {
		return true;
	}

	/**
	 * Any published feed reloads the list, delivered on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FeedPublishedEvent event) {
		if(event != null) {
			mPullRecycler.reload();
		}
	}

	/**
	 * Builds the list in a set order: layout manager, adapter, header view, then a PageLoader that
	 * uses this activity as its data source. The PageLoader is not kept in a field. The title is
	 * set only when nickName is non-empty.
	 */
	public void initHeader() {
		if (StringUtils.isNotEmpty((Object) nickName)) {
			setTitleText(String.format(getString(R.string.activity_group_record_title), nickName));
		}
		View headerView = getLayoutInflater().inflate(R.layout.activity_grow_record_header, null);
		ImageView bgImage = (ImageView) headerView.findViewById(R.id.grow_record_cover_bg);
		ImageLoaderUtils.displayBanner(ImageDownloader.Scheme.DRAWABLE.wrap("2130837594"), bgImage);
		coverText = (TextView) headerView.findViewById(R.id.grow_record_cover_text);
		cameraButton = headerView.findViewById(R.id.grow_record_cover_camera);
		CircleUrlImageView coverIcon = (CircleUrlImageView) headerView.findViewById(R.id.grow_record_cover_icon);

		mPullRecycler.setLayoutManager(new XLinearLayoutManager(this));
		adapter = new GrowRecordAdapter(GrowRecordActivity.this, R.layout.activity_grow_record_list_item, records);
		mPullRecycler.setAdapter(adapter);
		mPullRecycler.addHeaderView(headerView);
		new PageLoader<GrowRecordBean, Object>(this, mPullRecycler, adapter, records);

		// Opens the publish screen for result so that a successful publish can trigger a reload.
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatEvent.GROW_RECORD_PAGE_CAMERA.reportEvent();
				Intent intent = new Intent(GrowRecordActivity.this, FeedPublishActivity.class);
				startActivityForResult(intent, REQUEST_PUBLISH);
			}
		});

		coverIcon.setUrl(avatarUrl);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the unread dot whenever the owner returns to this screen.
		if(userId == AccountManager.getInstance().getUserId()) {
			setRightBtnRedot(CountBean.hasNewMsg("feed.newMyFeed"));
		}
	}

	/** 优先使用本地仍存在的图片文件，否则使用服务器图片地址 */
	private void addPhotoUrls(GrowRecordBean bean, ArrayList<String> photoUrls) {
		Feed feed = bean.feed;
		FakeFeed fakeFeed = bean.fakeFeed;
		for (int i = 0; feed != null && i < feed.photoList.size(); i++) {
			if (fakeFeed != null && StringUtils.isNotEmpty(fakeFeed.photoPaths) && i < fakeFeed.photoPaths.size()) {
				File file = new File(fakeFeed.photoPaths.get(i));
				if (file.exists()) {
					photoUrls.add(ImageDownloader.Scheme.FILE.wrap(fakeFeed.photoPaths.get(i)));
				} else {
					photoUrls.add(feed.getPhotoList().get(i));
				}
			} else {
				photoUrls.add(feed.getPhotoList().get(i));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a publish result with code 10 reloads; other requests and codes are ignored.
		if (REQUEST_PUBLISH == requestCode && 10 == resultCode) {
			mPullRecycler.reload();
		}
	}

	/** 刷新 */
	public void refresh() {
		// Guards against calls made before the view is bound.
		if (mPullRecycler != null) {
			mPullRecycler.autoRefresh();
		}
	}

	@Override
	public void onInitTitle() {
		setBackBtn();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		// The right button is labelled only for the owner, and it opens the message list.
		StatEvent.ALBUM_MESSAGE_BTN.reportEvent();
		startActivity(new Intent(GrowRecordActivity.this, MineMessageActivity.class));
	}

	@Override
	public int getContentView() {
		return R.layout.activity_grow_record;
	}

	/**
	 * On success it stores the new context in memory and the DB, converts feedList to beans,
	 * reattaches stored fake data to each one, prepends local fake records on down loads, passes
	 * the list and hasMore to the callback, and then updates the day count. A null response or a
	 * network error both call onLoadFailed and show the same toast.
	 */
	@Override
	public void loadPage(final PageLoader.LoadCallback<GrowRecordBean> callback, final boolean isDown) {
		// 发请求
		NetworkManager.getInstance().sendContextLongRequest(new NetworkManager.ResponseCallback<GetFavoriteListRsp>() {
			@Override
			public void onSuccess(GetFavoriteListRsp response) {
				Logger.debug("onResponse");
				if (response != null) {
					pageContext = response.context;
					// 从服务器更新context
					CommonPageContextBean.savePageContext("growRecord", pageContext);
					List<GrowRecordBean> growRecordList = GrowRecordBean.fromFeedList(response.feedList, userId);
					List<GrowRecordBean> mergedRecordList = new ArrayList<>();
					for (GrowRecordBean record : growRecordList) {
						mergedRecordList.add(restoreFakeFeed(record));
					}
					if (isDown) {
						// Example: local fakes F1, F2 and server records S1, S2 are inserted at 0
						// and then 1, giving F1, F2, S1, S2.
						int fakeIndex = 0;
						for (GrowRecordBean fakeRecord : getLocalFakeRecords()) {
							// Fake records keep the newest-first query order and go ahead of all
							// server records, on the first page only.
							mergedRecordList.add(fakeIndex++, fakeRecord);
						}
					}
					callback.onLoaded(mergedRecordList, response.hasMore);
					// The day count is recomputed from the join time in every successful response.
					showRecordCount(response.getJoinTime());
				} else {
					callback.onLoadFailed();
					ToastUtil.show(R.string.feed_refresh_error);
				}
			}

			@Override
			public void onError(String msg, int code) {
				callback.onLoadFailed();
				ToastUtil.show(R.string.feed_refresh_error);
				Logger.debug("code:" + code);
			}

		}, isDown?null:pageContext, this.userId);
	}
	
	/**
	 * Looks up the stored row by feedId, and for a server record whose row carries a fakeFeed,
	 * copies that fakeFeed across so addPhotoUrls can prefer still-existing local files. A null
	 * bean, a missing row or any exception returns the bean unchanged.
	 */
	public GrowRecordBean restoreFakeFeed(GrowRecordBean bean) {
		try {
			Dao<GrowRecordBean, Long> dao = DatabaseHelper.getCurrentHelper().getDao(GrowRecordBean.class);
			if (dao != null && bean != null) {
				GrowRecordBean beanFromDB = dao.queryForId(bean.feedId);
				if (beanFromDB != null && !bean.isFake && beanFromDB.fakeFeed != null) {
					bean.fakeFeed = beanFromDB.fakeFeed;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}
	
	/**
	 * Returns fake rows newest first, only when viewing one's own timeline. Otherwise, or on
	 * SQLException, it returns an empty list rather than null.
	 */
	private List<GrowRecordBean> getLocalFakeRecords() {
		if (AccountManager.getInstance().getUserId() == this.userId) {
			try {
				return DatabaseHelper.getCurrentHelper().getGrowRecordDao().queryBuilder()
						.orderBy("time", false).where().eq("isFake", true).query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return new ArrayList<GrowRecordBean>();
	}

	/**
	 * Nothing changes when the day count is 0 or less. Parents and students get a different format
	 * string than other roles.
	 */
	private void showRecordCount(long joinTime) {
		int recordCount = DateUtils.daysSince(joinTime);
		if (recordCount > 0) {
			AccountManager accountManager = AccountManager.getInstance();
			String title = String.format(accountManager.isParent() || accountManager.isStudent() ? getString(R.string.activity_group_record_count) : getString(R.string.activity_group_record_count_leader), recordCount);
			// Colors the text between the first "了" and the first "天", which holds the day number.
			// Example: if the title were "X了12天", the span would cover "12".
			int indexStart = title.indexOf("了") + 1;
			int indexEnd = title.indexOf("天");
			Spannable spn = new SpannableString(title);
			spn.setSpan(new ForegroundColorSpan(Color.parseColor("#ffce0c")), indexStart, indexEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			coverText.setText(spn);
		}
	}

	/**
	 * Binds one record to an item view, taking server records from feed and fake records from
	 * fakeFeed.
	 */
	class GrowRecordAdapter extends RecyclerAdapter<GrowRecordBean> {
		public GrowRecordAdapter(Context context, int layoutId, List<GrowRecordBean> datas) {
			super(context, layoutId, datas);
		}

		@Override
		protected void convert(RecyclerViewHolder holder, final GrowRecordBean bean) {
			LinearLayout recordLayout = holder.getView(R.id.record_layout);
			TextView timeText = holder.getView(R.id.time);
			RichTextView contentText = holder.getView(R.id.content);
			ImageGridViewLinearLayout photos = holder.getView(R.id.growrecord_photos);
			LinearLayout shareLayout = holder.getView(R.id.share_layout);
			ImageView iconImage = holder.getView(R.id.share_icon);
			TextView titleText = holder.getView(R.id.share_title);

			// item背景色和时间
			long createTime = 0;
			Feed feed = null;
			Share share = null;
			String time = null;
			String content = null;
			int feedType = 0;
			final ArrayList<String> photoUrls = new ArrayList<>();
			// Server records supply time, type, share, content and photos, the photos using
			// local-file substitution. Fake records supply only time, content and every local path
			// wrapped as a file URL.
			if (!bean.isFake) {
				if(bean.feed != null) {
					feed = bean.feed;
					createTime = bean.feed.createTime;
					time = DateUtils.formatTime(createTime);
					feedType = feed.feedType;
					share = bean.feed.share;
					if (bean.feed.content != null)
						content = bean.feed.content.getText();
					if (StringUtils.isNotEmpty(feed.photoList))
						addPhotoUrls(bean, photoUrls);
				}
			} else {
				if(bean.fakeFeed != null) {
					time = DateUtils.formatTime(bean.fakeFeed.createTime);
					if (bean.fakeFeed.content != null)
						content = bean.fakeFeed.content.getText();
					ArrayList<String> localUrls = new ArrayList<>();
					if (!StringUtils.isEmpty(bean.fakeFeed.photoPaths)) {
						for (String url : bean.fakeFeed.photoPaths) {
							localUrls.add(ImageDownloader.Scheme.FILE.wrap(url));
						}
					}
					photoUrls.addAll(localUrls);
				}
			}

			// Debug builds tint fake records light gray so they can be told apart.
			if (DebugConfig.isDebug()) {
				recordLayout.setBackgroundColor(bean.isFake == true ? Color.LTGRAY : Color.TRANSPARENT); // 调试代码
			}

			timeText.setText(time);

			if (StringUtils.isEmpty(photoUrls)) {
				photos.setVisibility(View.GONE);
			} else {
				photos.setImageUrls(photoUrls);
				photos.setVisibility(View.VISIBLE);
			}

			// Only null content hides the text view; an empty string is still shown.
			if (content == null) {
				contentText.setVisibility(View.GONE);
			} else {
				contentText.setText(content);
				contentText.setVisibility(View.VISIBLE);
				SpanUtils.applySpans(contentText);
			}

			// The share panel shows only for server feeds of type 1. The icon and title fill in
			// only when share is non-null.
			if (bean.isFake || !StringUtils.isNotEmpty(feed) || feedType != 1) {
				shareLayout.setVisibility(View.GONE);
			} else {
				// 设置分享信息
				shareLayout.setVisibility(View.VISIBLE);
				if (share != null) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iconImage.getLayoutParams();
					ImageLoaderUtils.displayThumbnail(share.coverURL, params.width, params.height, iconImage);
					titleText.setText(share.title);
				}
			}
			// Only server records open the detail screen; taps on fake records do nothing.
			holder.setOnClickListener(R.id.record_layout, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!bean.isFake) {
						StatEvent.RECORD_GROW_ALBUM_LIST.reportEvent();
						// 数据统计
						Intent intent = new Intent(GrowRecordActivity.this, FeedDetailActivity.class);
						intent.putExtra("feedId", bean.feedId);
						startActivityForResult(intent, REQUEST_DETAIL);
					}
				}
			});
		}
	}

	/**
	 * Counts cached rows for this user; returns 0 on SQLException. The count is narrowed to int.
	 */
	@Override
	public int getTotalCount() {
		try {
			return (int) DatabaseHelper.getCurrentHelper().getGrowRecordDao()
					.queryBuilder().where().eq("userId", this.userId).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Reads a slice of cached rows for this user by offset and limit, with no explicit ordering.
	 * Returns null on SQLException.
	 */
	@Override
	public List<GrowRecordBean> queryItems(long startIndex, long count) {
		List<GrowRecordBean> growRecords = null;
		try {
			growRecords = DatabaseHelper.getCurrentHelper().getGrowRecordDao()
					.queryBuilder()
					.offset(startIndex)
					.limit(count)
					.where()
					.eq("userId", this.userId)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return growRecords;
	}
	
	/**
	 * Deletes every cached row for this user and then saves the new list. If the query or delete
	 * throws, saveItems is skipped and the old rows remain.
	 */
	@Override
	public void replaceAll(List<GrowRecordBean> records) {
		try {
			Dao<GrowRecordBean, Long> curDao = DatabaseHelper.getCurrentHelper().getGrowRecordDao();
			List<GrowRecordBean> curRecords = curDao.queryForEq("userId", this.userId);
			curDao.delete(curRecords);
			saveItems(records);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each bean with createOrUpdate inside one callBatchTasks call. An exception is printed
	 * and not rethrown.
	 */
	@Override
	public void saveItems(final List<GrowRecordBean> records) {
		 Callable<Void> callable = new Callable<Void>() {
			 public Void call() throws Exception {
					for (GrowRecordBean f : records) {
						DatabaseHelper.getCurrentHelper().getGrowRecordDao().createOrUpdate(f);
					}
					return null;
				}
		 };
		 try {
				DatabaseHelper.getCurrentHelper().getFeedDao().callBatchTasks(callable);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

}
