/*
 * Shows one amusement's header (cover, topic, description, counts) above a pull-to-refresh list of
 * its feeds. onInitData reads the amusement id, then loads the amusement row and saved paging
 * context from the local database; onInitView builds the header and list, and either fetches the
 * amusement over the network or fills the header from the cached copy. FeedListController drives
 * paging through the FeedListCallback methods below: loadPage hits the network, while queryFeeds,
 * replaceFeeds and saveFeeds use the AmusementFeedBean cache rows tagged with amusementId. The
 * adapter and the controller share the same feeds list.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import logging.core.Logger;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.controller.FeedListController;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.data.FeedCacheManager;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.event.PostFeedEvent;
import com.qualatec.cloudcampus.manger.ImageOptionsManager;
import com.qualatec.cloudcampus.module.feed.bean.AmusementBean;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.feed.classfeed.FeedAdapter;
import com.qualatec.cloudcampus.module.feed.classfeed.FeedItemListener;
import com.qualatec.cloudcampus.module.feed.classfeed.FeedPublishActivity;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.listview.XListView;
import com.qualatec.thrift.cloudcampus.Amusement;
import com.qualatec.thrift.common.CommonPageContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Amusement detail page with the amusement's feeds
 * 
 */
public class ClassAmusementDetailActivity extends TitleBarActivity implements FeedListController.FeedListCallback {
	final static String TAG = ClassAmusementDetailActivity.class.getSimpleName();
	
	@Bind(R.id.amusement_detail_list) XListView detailXList;
	private View headView;  
	private ImageView coverImage;
	private TextView topicView;
	private TextView descView;
	private TextView countNumberView;
	private TextView countMarkView;
	private TextView countCommentView;
	private View emptyView;
	
	FeedListController listController;
	Amusement amusement;
	FeedAdapter.FeedPresenter feedPresenter;
	long amusementId;
	
	private List<FeedBean> feeds = new ArrayList<FeedBean>();
	CommonPageContext pageContext = null;
	
	private Class<?> feedClass = AmusementFeedBean.class;
	private String photoUrl = "";
	FeedItemListener feedListener;

	public ClassAmusementDetailActivity() {
		// Built in the constructor, before any view exists, so the listener is ready when
		// onInitView hands it to the adapter.
		feedListener = new AmusementFeedItemListener(this, this);
	}
	
	public void onEventMainThread(PostFeedEvent event){
		Logger.log(TAG, "get postfeed result:" + event);
		// A null event is ignored; any other posted-feed event only makes the list re-notify its
		// adapter.
		if(event ==null){
			return;
		}
		detailXList.notifyListChanged();
	}

	@Override
	public boolean hasEventBus() {
		return true;
	}
	
	@Override
	public int getContentView() {
		return R.layout.activity_class_amusement_detail;
	}
	
	@Override
	public void onInitTitle() {
		setTitleText(getString(R.string.amusement_title_content));
		setBackBtn();
	}
	
	@Override
	public void onInitData(Bundle savedInstanceState) {
		super.onInitData(savedInstanceState);
		// The extra defaults to 0, which means no id: the database lookup is skipped and
		// fetchAmusement later refuses to run.
		amusementId = getIntent().getLongExtra("amusementDetailID",0);
		if(amusementId != 0){
			try {
				// On a SQLException or a missing row, amusement stays null, so onInitView falls
				// back to a network fetch.
				AmusementBean bean =  ((Dao<AmusementBean, Long>) DatabaseHelper.getInstance().getDao(AmusementBean.class)).queryForId(amusementId);
				if(bean != null){
					amusement = bean.amusement;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// The paging context is saved per amusement and per user; for id 42 the key is
		// "amusementFeed42".
		CommonPageContextBean contextBean = CommonPageContextBean.restorePageContext("amusementFeed" + amusementId, AccountManager.getInstance().getUserId());
		if(contextBean !=null)
			pageContext = contextBean.context;
	}
	
	@Override
	public void onInitView() {
		super.onInitView();
		// Must run first, because it creates headView, which is attached to the list below.
		initHeader();
		
		FeedAdapter adapter = new FeedAdapter(this, R.layout.fragment_class_feed_item, feeds, feedListener);
		
		// The controller gets the same feeds list the adapter renders, so pages it loads show up
		// without copying.
		listController = new FeedListController(this, detailXList, adapter, feeds);

		// The header is added before setAdapter and marked not selectable (the false argument).
		detailXList.addHeaderView(headView, null, false);
		detailXList.setAdapter(adapter);
		
		detailXList.setPullRefreshEnable(true);
		detailXList.setPullLoadEnable(true);
		if(amusement == null)
			fetchAmusement(true);
		else
			onDataLoaded();
		updateEmptyView();
	}
	
	private void initHeader(){
			
		headView = View.inflate(this, R.layout.activity_amusement_detail_head, null);
		coverImage = (ImageView) headView.findViewById(R.id.class_amusement_img);
		topicView = (TextView) headView.findViewById(R.id.class_amusement_topic);
		descView = (TextView) headView.findViewById(R.id.class_amusement_des);
		countNumberView = (TextView) headView.findViewById(R.id.class_amusement_count_number);
		countMarkView = (TextView) headView.findViewById(R.id.class_amusement_count_mark);
		countCommentView = (TextView) headView.findViewById(R.id.class_amusement_count_comment);
		
		emptyView = headView.findViewById(R.id.empty_view_fl);
		TextView emptyView = (TextView) headView.findViewById(R.id.class_feed_empty_btn_amusement);
		Button joinBtn = (Button) headView.findViewById(R.id.class_amusement_join);
		
		joinBtn.setOnClickListener(new JoinButtonClickListener(this));
		emptyView.setOnClickListener(new EmptyButtonClickListener(this));
	}
	
	private static final int REQUEST_POST_FEED = 10;

	/**************************************************    open Publish page 		***********************************************************/
	final void openPublishPage() {
		Intent intent = new Intent(this, FeedPublishActivity.class);
		intent.putExtra("amusementId", amusementId);
		startActivityForResult(intent, REQUEST_POST_FEED);
	}
	
	/**************************************************    修改详情内容		***********************************************************/
	final void onDataLoaded() {
		fillHeader();
		if(amusement!=null){
			detailXList.startRefresh();
		}
	}
	
	final void updateEmptyView() {
		// Shows the empty-state frame inside the header whenever the shared feeds list has no
		// items.
		if (StringUtils.isEmpty(feeds))
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	final void fillHeader(){
		if(amusement == null)
			return;
		// photoUrl starts as "", so the first call always loads the cover; later calls reload only
		// when the URL has changed.
		if(StringUtils.isEmpty(photoUrl) || !photoUrl.equals(amusement.photoURL)){
			photoUrl = amusement.photoURL;
			if (StringUtils.isNotEmpty(photoUrl)) {
				imageLoader.displayImage(photoUrl,coverImage, ImageOptionsManager.getDisplayOptions());
			} else {
				// With no photo URL, the cover falls back to a bundled banner drawable.
				coverImage.setImageDrawable(getResources().getDrawable(R.drawable.class_feed_banner2));;
			}	
		}
		String topic = amusement.actName;
		topicView.setText(topic);
		// A null content becomes an empty description instead of throwing.
		String desc = amusement.content == null ? "" : amusement.content.getText();
		descView.setText(desc);
		long useCount = amusement.useCount;
		countNumberView.setText(String.format(getResources().getString(R.string.class_amusement_user), useCount));
		long likeCount = amusement.likeCount;
		countMarkView.setText(String.format(getResources().getString(R.string.class_amusement_mark), likeCount));
		long comCount = amusement.commentCount;
		countCommentView.setText(String.format(getResources().getString(R.string.class_amusement_comment), comCount));
	}
	
	@Override
	public void finish() {
		// Every exit reports EVENT_FLAG_DATA_CHAGED to the caller, whether or not anything
		// changed.
		setResult(EVENT_FLAG_DATA_CHAGED);
		super.finish();
	}
	/**************************************************    获取Amusement详情  		***********************************************************/
	private void fetchAmusement(boolean refresh) {
		if(0 == amusementId){
			Logger.log(TAG, "amusementid is 0 ,cant get data");
			return;
		}
		// The refresh flag is handed to the callback, which handles the network reply.
		AmusementFetchCallback callback = new AmusementFetchCallback(this,refresh);
		NetworkManager.getInstance().getAmusementDetail(callback,amusementId);
	}
	
	static final int EVENT_FLAG_DATA_CHAGED = 1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 20: a feed was posted
		if(resultCode == 20){
			Logger.log(TAG, "post feed ");
			// Re-fetches the detail so counts such as the use count can change after a post.
			fetchAmusement(false);
		}
		// The list refreshes whenever the publish page returns, whatever its result code, even on
		// cancel.
		if (REQUEST_POST_FEED == requestCode) {
			listController.refresh();
		}
		updateEmptyView();
	}
	
	/**************************************************    获取活动Feed	 获取Feeds			    ***********************************************************/
	
	@Override
	public void loadPage(FeedListController.PageCallback callback, boolean refresh) {
		AmusementFeedCallback pageCallback = new AmusementFeedCallback(this,callback);
		// A refresh passes a null context so the server starts from the first page; otherwise the
		// stored pageContext continues from where the last page ended.
		NetworkManager.getInstance().getAmusementFeeds(pageCallback,refresh ? null : pageContext, amusementId);
		if(refresh){
			//当下拉刷新时 ，同时刷新一下Amusement 详情
			fetchAmusement(false);
		} 	
	}

	@Override
	public int getFeedCount() {
		return FeedCacheManager.getInstance().getCount(feedClass);
	}

	@Override
	public List<FeedBean> queryFeeds(long offset, long limit) {
		List<Object> items = new ArrayList<Object>();
		try {
			QueryBuilder<?, ?> queryBuilder = DatabaseHelper.getInstance().getDao(feedClass).queryBuilder();
			queryBuilder.where().eq("amusementId", amusementId);
			// Newest first by time; for example offset 20 with limit 10 returns the 21st to 30th
			// newest feeds of this amusement.
			queryBuilder.orderBy("time", false).offset(offset).limit(limit);
			items = (List<Object>) queryBuilder.query();
		} catch (SQLException e) {
			// On failure the empty list is converted, so the caller gets no feeds rather than an
			// exception.
			e.printStackTrace();
		}	

		return AmusementFeedBean.toFeedBeans(items);
	}

	@Override
	public void replaceFeeds(List feeds) {
		// A refresh replaces the cache: this amusement's cached feeds are cleared first, then the
		// new page is saved tagged with amusementId. saveFeeds appends without clearing.
		try {
			DeleteBuilder<?, ?> deleteBuilder = DatabaseHelper.getInstance().getDao(feedClass).deleteBuilder();
			deleteBuilder.where().eq("amusementId", amusementId);
			deleteBuilder.delete();
		} catch (SQLException e) {
			// A failed delete is only logged and the save below still runs, so old rows can stay
			// next to the new ones.
			e.printStackTrace();
		}
		FeedCacheManager.getInstance().save(AmusementFeedBean.createBeans(feeds,amusementId), feedClass);
	}

	@Override
	public void saveFeeds(List feeds) {
		// Appends the next page's rows tagged with amusementId, without deleting anything.
		FeedCacheManager.getInstance().save(AmusementFeedBean.createBeans(feeds,amusementId), feedClass);
	}

	// 从Cache库查该活动Id对应的 所有假数据
	final List<AmusementFeedBean> queryFakeFeeds(){
		List<AmusementFeedBean> fakeFeedBeans;
		try {
			// Only rows flagged isFake for this amusement match; any exception yields an empty
			// list instead.
			fakeFeedBeans = DatabaseHelper.getInstance().getDao(AmusementFeedBean.class).queryBuilder().where().eq("isFake", true).and().eq("amusementId", amusementId).query();
		} catch (Exception e) {
			e.printStackTrace();
			fakeFeedBeans = new ArrayList<>();
		}
		return fakeFeedBeans;
	}
}
