/*
 * Shows the news home screen: a header with a banner carousel and a topic strip, above a list of
 * top news that refreshes on pull. setupListeners adds the header, builds the adapter over
 * newsList, wires onRefresh to loadData and calls autoRefresh. loadData merges locally cached news
 * with the server's top news, replaces newsList with each list that arrives and writes it back to
 * the database on a pool thread. It then loads banners and topics separately. NewsChangedEvent
 * updates a matching news row and its cached record.
 */
package com.qualatec.cloudcampus.module.news.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.NetworkUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.NewsChangedEvent;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.BannerRepository;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.TopicCircleRepository;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.TopicCircleBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.view.BannerView;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.view.TopicCircleView;
import com.qualatec.cloudcampus.module.news.bean.NewsTopBean;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.ThreadPools;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.ui.base.TitleFragment;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.listview.XListView;
import com.qualatec.cloudcampus.view.text.DrawableSpan;
import com.qualatec.thrift.cloudcampus.GetNewsTop10Rsp;
import com.qualatec.thrift.cloudcampus.News;
import com.qualatec.thrift.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.core.Logger;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewsHomeFragment extends TitleFragment{
	
	/** 布局页面 */
	BannerView bannerView;
	TopicCircleView topicView;
	FrameLayout bannerFrame;
	FrameLayout topicFrame;
	
	/** 轮播图相关 */
	private List<BannerBean> banners = new ArrayList<BannerBean>();
	
	/** 新闻列表相关 */
	@Bind(R.id.news_list)
	protected XListView mXListView;
	/**
	 * Passed to the adapter when it is created; loadData refills this same list and then calls
	 * notifyDataSetChanged.
	 */
	protected List<NewsTopBean> newsList;
	protected BaseListAdapter2<NewsTopBean> adapter;
	RelativeLayout	emptyView;
	
	/** 数据库相关 */
	private BaseDao<NewsTopBean, Long> newsStore;
	
	BannerRepository bannerRepository = new BannerRepository();
	TopicCircleRepository topicRepository = new TopicCircleRepository();
	
	protected String title;
	
	@Override
	public void initViews() {
		setTitleText("成长社区");
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		newsList = new ArrayList<NewsTopBean>();
		newsStore = new BaseDao<NewsTopBean, Long>(NewsTopBean.class);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void setupListeners() {
		addHeaderView();
		adapter = new BaseListAdapter2<NewsTopBean>(getActivity(), R.layout.item_news_layout, newsList) {
			
			@Override
			protected void convert(ViewHolder holder, NewsTopBean newsTopBean) {
				bindNewsItem(holder, newsTopBean);
			}
		};
		mXListView.setAdapter(adapter);

		// Only pull-to-refresh is active here; onLoadMore below is empty.
		mXListView.setPullLoadEnable(false);
		mXListView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {
				loadData();
			}

			@Override
			public void onLoadMore() {
			}
		});
		mXListView.autoRefresh();
	}
	
	private void addHeaderView() {
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.news_home_head, null);
		bannerFrame = (FrameLayout) headerView.findViewById(R.id.banner_frame_layout);
		topicFrame = (FrameLayout)  headerView.findViewById(R.id.topic_frame_layout);
		
		bannerView = new BannerView(getActivity());
		topicView = new TopicCircleView(getActivity());
		bannerFrame.addView(bannerView);
		topicFrame.addView(topicView);
		// The topic strip stays hidden until showTopics gets a non-empty list.
		topicFrame.setVisibility(View.GONE);
		
		bannerView.setData(banners);
		bannerView.setBannerClickListener(new BannerView.BannerClickListener() {
			@Override
			public void onBannerClick(String url) {
				if(StringUtils.isNotNull(getActivity())) {
					PageUrl pageUrl = new PageUrl(url);
					// Tags the opened page with the screen it was entered from.
					pageUrl.addParam("enter_type", "NewsHomeFragment");
					UrlRouter.getInstance().open(getActivity(), pageUrl);
				}
			}

		});
		
		topicView.setOnItemClickListener(new TopicCircleView.TopicClickListener() {
			@Override
			public void onTopicClick(@NonNull Plugin topic) {
				if (getActivity() != null) {
					UrlRouter.getInstance().open(getActivity(), topic.jumpUrl);
				}
			}
		});
		
		emptyView = (RelativeLayout) headerView.findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);
		mXListView.addHeaderView(headerView);
	}

	@Override
	public View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.fragment_news_list, null);
	}
	
	/**
	 * The local and remote lists each reach the success callback, and each one replaces newsList
	 * wholly and is saved back to the cache, the local list included. With mergeDelayError an
	 * error reaches the error callback only after the other source ends, and it shows the empty
	 * view only if nothing is listed. Banners and topics load regardless of these results.
	 */
	public void loadData(){
		//先显示本地缓存，再显示网络数据；用mergeDelayError，一个源出错时另一个仍会发射数据
		Observable.mergeDelayError(loadLocalNews(), loadRemoteNews())
				.subscribe(new Action1<List<NewsTopBean>>() {

					@Override
					public void call(List<NewsTopBean> newses) {
						stopRefresh();
						newsList.clear();
						newsList.addAll(newses);
						if (StringUtils.isEmpty(newsList)){
							emptyView.setVisibility(View.VISIBLE);
						} else {
							emptyView.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						//缓存
						cacheNews(newses);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						stopRefresh();
						if (StringUtils.isEmpty(newsList)){
							emptyView.setVisibility(View.VISIBLE);
						}
					}
				});
		loadBanners();
	}
	private void stopRefresh() {
		mXListView.stopRefresh();
		mXListView.stopLoadMore();
	}
	
	private void cacheNews(final List<NewsTopBean> newses) {
		ThreadPools.getDefaultPool().execute(new Runnable() {

			@Override
			public void run() {
				//缓存
				newsStore.clear();
				// clear followed by saveAll, so the table holds only the last list delivered.
				newsStore.saveAll(newses);
			}
		});
	}
	
	/***
	 * 从本地缓存中加载新闻数据，返回Observable
	 */

	public  Observable<List<NewsTopBean>> loadLocalNews() {
		// The count and the query run as soon as loadLocalNews is called, on the caller's thread,
		// because just takes a list that is already computed; subscribeOn affects only delivery.
		// Passing start 0 and the row count reads every cached row, paged by "time".
		return Observable.just(queryLocalNews(0, countLocalNews()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}
	
	
	/***
	 * 从网络端加载新闻
	 */
	public Observable<List<NewsTopBean>> loadRemoteNews() {
		// Maps the response's newsList to NewsTopBean through fromNewsList; the request runs on
		// the io scheduler and the result arrives on the main thread.
		return NetworkManager.getInstance().getNewsTop10()
				.map(new Func1<GetNewsTop10Rsp, List<NewsTopBean>>() {
					@Override
					public List<NewsTopBean> call(GetNewsTop10Rsp getNewsTop10Rsp) {
						return toNewsList(getNewsTop10Rsp);
					}				
			
					private List<NewsTopBean> toNewsList(GetNewsTop10Rsp rsp) {
						return NewsTopBean.fromNewsList(rsp.newsList);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}
	
	private void loadBanners() {
		bannerRepository.getClassBanners().subscribe(new Action1<List<BannerBean>>() {
            @Override
            public void call(List<BannerBean> bannerBeen) {
                Logger.debug("get banner success");
                Logger.debug(""+bannerBeen);
                showBanners(bannerBeen);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.debug("get data error");
            }
        });
		
		topicRepository.getTopicCircles().subscribe(new Action1<List<TopicCircleBean>>() {

			@Override
			public void call(List<TopicCircleBean> topicCircleBeen) {
				showTopics(topicCircleBeen);
			}
            
		}, new Action1<Throwable>() {

			@Override
			public void call(Throwable throwable) {
				// A failed topic load hides the strip; a failed banner load is only logged.
				topicFrame.setVisibility(View.GONE);
				Logger.debug("error ");
			}
		});
	}
	
	/**
	 * 显示topicCircle
	 */
	private void showTopics(@NonNull List<TopicCircleBean> topics) {
		// An empty list leaves the frame's visibility unchanged but is still passed to the view.
		if (StringUtils.isNotEmpty(topics)) {
			topicFrame.setVisibility(View.VISIBLE);
		}
		topicView.setTopicCircles(topics);
	}
	
	/**
	 * 显示banner
	 */
	private void showBanners(List<BannerBean> banners){
		if (StringUtils.isNotEmpty(banners)) {
			bannerFrame.setVisibility(View.VISIBLE);
			this.banners.clear();
			this.banners.addAll(banners);
			bannerView.setData(banners);
			// Restarts the carousel at the first banner after new data.
			bannerView.setCurrentItem(0);
		} else {
			bannerFrame.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 数据库操作
	 */
	public int countLocalNews() {
		return DataManager.getInstance().count(NewsTopBean.class);
	}
	
	public List<NewsTopBean> queryLocalNews(long start, long offset) {
		return DataManager.getInstance().queryPage(NewsTopBean.class, "time", start, offset);
	}
	
	/**
	 * Deletes every cached row before saving, unlike appendLocalNews, which only adds.
	 */
	public void replaceLocalNews(List<NewsTopBean> newsTopBeans) {
		DataManager dataManager = DataManager.getInstance();
		dataManager.deleteAll(NewsTopBean.class); // 删除原来的数据
		dataManager.saveAll(newsTopBeans, NewsTopBean.class);
	}
	
	/**
	 * 把新闻保存到本地
	 */
	public void appendLocalNews(List<NewsTopBean> newsTopBeans) {
		DataManager.getInstance().saveAll(newsTopBeans, NewsTopBean.class);
	}
	
	/**
	 * 新闻列表项设置
	 */
	protected void bindNewsItem(ViewHolder holder, NewsTopBean newsTopBean) {

		final News news = newsTopBean.news;
		TextView titleView = holder.getView(R.id.news_title_tv);
		TextView browserCountView = holder.getView(R.id.news_browser_count_tv);
		// The browse, comment and like counts are each formatted into their string resources.
		holder.setText(R.id.news_browser_count_tv, String.format(getString(R.string.news_browser_count), news.browseCount));
		holder.setText(R.id.news_comment_count_tv, String.format(getString(R.string.news_comment_count), news.commentCount));
		holder.setText(R.id.news_like_count_tv, String.format(getString(R.string.news_like_count), news.praiseCount));
		holder.setText(R.id.news_summery_tv, news.summary);
		String newsTitle = news.title;
		//0为 一般的新闻
		if (news.type == 1) {//1为投票
			CharSequence newsTitleWithIcon = buildTitleWithIcon(newsTitle);
			titleView.setText(newsTitleWithIcon);
		} else {
			titleView.setText(newsTitle);
		}
		ImageView bannerView = holder.getView(R.id.news_banner_img);
		ImageLoaderUtils.displayBanner(news.bannerUrl, bannerView);
		holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing while offline; otherwise the detail page is opened through the
				// router with this newsId.
				if (NetworkUtil.isConnected() && getActivity() != null) {
					//启动新闻详情界面
					UrlRouter.getInstance().open(getActivity(), "yxy://news?newsId=" + news.newsId);
				}
			}
		});
	}
	
	protected CharSequence buildTitleWithIcon(String title) {
		if (!StringUtils.isEmpty(title)) {
			// Example: "Poll" becomes "Poll " (length 5), and the span covers index 4 to 5, so the
			// icon replaces the added space. A null or empty title is returned unchanged, with no
			// icon.
			title = title + " ";

			SpannableStringBuilder sb = new SpannableStringBuilder(title);//创建一个SpannableStringBuilder对象，同时把文本内容传递进去
			Drawable voteDrawable = getResources().getDrawable(R.drawable.icon_vote);//创建一个Drawable
			voteDrawable.setBounds(0, 0, voteDrawable.getIntrinsicWidth(), voteDrawable.getIntrinsicHeight());//你必须给图片设置大小否则控件则无法显示。
			//然后再new一个DrawableSpan对象,把Drawable传递进去
			DrawableSpan voteImageSpan = new DrawableSpan(voteDrawable);
			//用这个SpannableStringBuilder的setSpan方法（what, start, end, flags）把DrawableSpan对象给放到[start, end]之间。进行替换
			sb.setSpan(voteImageSpan, title.length() - 1, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return sb;
		} else {
			return title;
		}
	}

	@Override
	public boolean hasEventBus() {
		return true;
	}
	
	//接收评论后更新界面
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(NewsChangedEvent event) {
		// Matches on the wrapper's newsId, swaps in the event's News and persists the row. The
		// list is redrawn whether or not a match was found or the event carried news.
		if (event != null && StringUtils.isNotNull(event.news) && StringUtils.isNotEmpty(newsList)) {
			for (NewsTopBean news : newsList) {
				if (news.newsId == event.news.newsId) {
					news.news = event.news;
					updateNewsCache(news);
					break;
				}
			}
			adapter.notifyDataSetChanged();
			return;
		}
		adapter.notifyDataSetChanged();
	}
	
	private void updateNewsCache(final NewsTopBean news) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The save runs on a new thread, away from the main thread that delivers the
				// event.
				newsStore.save(news);
			}
		}).start();
	}
}
