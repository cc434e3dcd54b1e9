/*
 * Shows the detail screen for one campus activity: a header view picked by activity type, a
 * ViewPager of feed tabs under a sliding tab strip, pull-to-refresh, a class filter in the title,
 * sharing, publishing, and edit or delete for the owner. Loading starts in onInitData, which calls
 * loadData; that leads to onRefresh, refreshAmusement and fetchAmusement(false). The fetch stores
 * readOnly, caches the result when no class is chosen, recomputes ended and builds the header and
 * tabs. updateAmusementUi then fills the header, the publish button, the class lists and the
 * title. The fields amusement, ended, readOnly, classId, classIndex, classNames, classIds and
 * fragments are shared by these steps and by the event bus handlers, which react to published and
 * updated feeds.
 */
package com.qualatec.cloudcampus.module.feed.activities.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.FeedUpdatedEvent;
import com.qualatec.cloudcampus.event.FeedPublishedEvent;
import com.qualatec.cloudcampus.player.AudioManager;
import com.qualatec.cloudcampus.player.ShareHelper;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.util.PopupHelper;
import com.qualatec.cloudcampus.module.feed.activities.AmusementPublishActivity;
import com.qualatec.cloudcampus.module.feed.activities.view.AmusementView;
import com.qualatec.cloudcampus.module.feed.activities.view.NormalAmusementView;
import com.qualatec.cloudcampus.module.feed.activities.view.ScrollableLayout;
import com.qualatec.cloudcampus.module.feed.activities.view.VoteView;
import com.qualatec.cloudcampus.module.feed.bean.AmusementBean;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.classfeed.FeedPublishActivity;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.ui.common.publish.RecordPublishActivity;
import com.qualatec.cloudcampus.view.floationbutton.FloatingActionButton;
import com.qualatec.cloudcampus.view.viewpager.PagerSlidingTabStrip;
import com.qualatec.common.dialog.ListDialogUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.Amusement;
import com.qualatec.thrift.cloudcampus.AmusementClassInfo;
import com.qualatec.thrift.cloudcampus.ClassInfo;
import com.qualatec.thrift.cloudcampus.DelAmusementRsp;
import com.qualatec.thrift.cloudcampus.GetAmusementRsp;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;
import com.qualatec.thrift.cloudcampus.Share;
import com.qualatec.thrift.cloudcampus.UserRole;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 班级活动详情页
 */
public class AmusementDetailActivity extends TitleBarActivity implements
		SwipeRefreshLayout.OnRefreshListener {
    /**
     * Request code for the publish screens opened from the join button and the publish button;
     * onActivityResult only acts on request code 1, so results with this code start no refresh
     * here.
     */
    private static final int REQUEST_CODE_PUBLISH = 10;
	/**
	 * Set only by fetchAmusement when reload is false, so it stays null until the first successful
	 * fetch; onRightClick checks for that.
	 */
	public Amusement amusement;// 当前活动
	/**
	 * Read from the intent in onInitData; it is sent with every fetch, publish and delete request.
	 */
	public long activityId;

	/**
	 * Overwritten from every server response; when true, the class filter is not offered and the
	 * publish button of a type 0 activity is hidden.
	 */
	protected boolean readOnly;// 只读权限
	/**
	 * Recomputed from server timestamps by updateActivityState on every fetch; a change forces
	 * setupFragments to rebuild the tabs.
	 */
	protected boolean ended;// 是否结束
	public long classId;// 班级id，值大于0时表示按班级显示
	/**
	 * Visibility is managed only for activity type 0 in updateAmusementUi; for other types the
	 * button keeps its layout state.
	 */
	@Bind(R.id.amusement_publish_feed)
	FloatingActionButton mPublishBtn;//投稿按钮
	@Bind(R.id.scrollableLayout)
	ScrollableLayout scrollableLayout;
	@Bind(R.id.swipe_refresh_layout)
	SwipeRefreshLayout swipeRefreshLayout;
	@Bind(R.id.amusement_header)
	FrameLayout amusementHeaderLayout;
	@Bind(R.id.amusement_pager_tabs)
	PagerSlidingTabStrip slidingTabStrip;
	@Bind(R.id.amusement_pager)
	ViewPager viewPager;
	@Bind(R.id.amusement_empty_view)
	TextView emptyView;

	private AmusementPagerAdapter pagerAdapter;
	/**
	 * Backs the pager adapter, so list positions are pager positions; setupFragments clears and
	 * refills it when the tabs are rebuilt.
	 */
	private List<BaseAmusementFragment> fragments = new ArrayList<>();

	/**
	 * Created once by setupHeader and never replaced, even if a later fetch reports another type.
	 */
	protected AmusementView headerView;

	/**
	 * 0 gets a NormalAmusementView with newest and hottest feed tabs; 1 and 2 get a VoteView with
	 * vote or ranking tabs, and 2 joins through RecordPublishActivity.
	 */
	private int activityType;// 活动类型

	/**
	 * Last Y position reported by scrollableLayout; it detects when the layout leaves its maximum
	 * scroll and decides whether pull-to-refresh may be re-enabled when the pager goes idle.
	 */
	private double scrollY;
	/**
	 * Index into classNames after updateTitle has put the "all" entry at position 0, so it is one
	 * more than the class's position in the server list.
	 */
	private int classIndex;// 当前选中的班级索引下标
	private List<String> classNames;// 所有班级
	private List<Long> classIds;// 所有班级id
	private String enterType;//进入类型
	/**
	 * Updated in onPageSelected; the scroll listener uses it to skip resetting the visible page.
	 */
	private int currentPage;//当前页
	/**
	 * Holds the resume timestamp; onPause replaces it with the elapsed milliseconds of the visit,
	 * and the next onResume resets it.
	 */
	private long resumeTime;


	/**
	 * Sets a back button and a share button; the second right button is added later by
	 * updateTitle, only for the owner of a normal activity.
	 */
	@Override
	public void onInitTitle() {
		setBackBtn();
		setRightBtn(R.drawable.amusement_share);
	}

	/**
	 * The title works as a class-range picker only after updateTitle has filled classNames; before
	 * the first fetch the click is only reported.
	 */
	@Override
	public void onTitleClick(View v) {
		StatEvent.AMUSEMENT_DETAIL_PAGE_RANGEBTN_CLICKED.reportEvent();

		if (StringUtils.isNotEmpty(classNames)) {
			PopupHelper.showStringListPopup(findViewById(R.id.titleBar),
					classNames, classIndex,
					new PopupHelper.OnItemSelectListener() {
						@Override
						public void onItemSelected(View anchorView, int index) {
							setTitleText(classNames.get(index));
							// Picking the entry already selected does nothing; otherwise classId
							// comes from the list with "all" (id 0) at index 0, all lists scroll
							// back to the top and the activity is fetched again for the new scope.
							if (classIndex != index) {
								classIndex = index;
								classId = classIds.get(classIndex);
								scrollableLayout.scrollTo(0, 0);
								refreshFragments();
								loadData();
							}
						}
					});
		}
	}

	/**
	 * Shares the activity's name, text, share link and photo; it is ignored until the first fetch
	 * has set amusement.
	 */
	@Override
	public void onRightClick(final View v) {
		if (amusement == null) {
			return;
		}

        AudioManager.getInstance().release();//停止播放声音

		// Activities without content are shared with empty text instead of failing on the null
		// content.
		String content = amusement.getContent() == null ? "" : amusement.getContent().getText();
        StatEvent.AMUSEMENT_DETAIL_PAGE_SHAREBTN_CLICKED.reportEvent();
        final ShareHelper shareHelper = ShareHelper.builder().setTitle(amusement.actName).setContent(content)
				.setUrl(amusement.shareLink)
				.setImagePath(amusement.getPhotoURL()).build();
		shareHelper.show(this, new ShareHelper.OnShareItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StatEvent.AMUSEMENT_DETAIL_PAGE_SHARE_ITEM_CLICKED.reportEventWithType(shareHelper.getItemName(position));
			}
		});
	}

	/**
	 * Picks the title in three cases: an ended vote-type activity shows the ranking title, an
	 * editable activity with classes shows the class picker, and all other cases show the fixed
	 * "all" title. Example: server classes A (11) and B (12) with classId 12 give classIndex 2 in
	 * updateAmusementUi; after "all" is inserted here, classNames is [all, A, B] and get(2) gives
	 * B.
	 */
	private void updateTitle() {
        //第三种情况，结束的排行榜
        if ((activityType == 1 || activityType == 2) && ended){
            setTitleID(R.string.amusement_ranking);
        }else {
            if (StringUtils.isNotEmpty(classNames) && StringUtils.isNotEmpty(classIds) && !readOnly) {
                classNames.add(0, getString(R.string.all_amusement_detail));
                classIds.add(0, 0l);
                enableTitleBtn();
                setTitleText(classNames.get(classIndex));
            } else {
                setTitleText(getString(R.string.all_amusement_detail));
            }

            // 如果是自己发起的普通活动，显示更多按钮
            if (activityType == 0 && amusement.getUser().getUserId() == AccountManager.getInstance().getUserId()) {
                setRightBtnTwoRes(R.drawable.group_chat_detail);
            }
        }
	}

	@Override
	public int getContentView() {
		return R.layout.activity_amusement_detail_v3;
	}

	/**
	 * Reads the activity id and the class scope from the intent and starts the first load; the
	 * view binding from the base class must already be done, because loadData posts to
	 * swipeRefreshLayout.
	 */
	@Override
	public void onInitData(Bundle savedInstanceState) {
		super.onInitData(savedInstanceState);

        activityId = getIntent().getLongExtra("activityId", 0);
        try {
            // The id may arrive as a long extra or as a string extra; a 0 long extra means it was
            // missing, so the string is decoded, and Long.decode also accepts hex with 0x or # and
            // octal with a leading 0. A decode failure is only printed and the id stays 0.
            activityId = activityId == 0 ? Long.decode(getIntent().getStringExtra("activityId")) : activityId;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
		// 0 means all classes; a positive value limits the fetch and the cached-copy check to that
		// class.
		classId = getIntent().getLongExtra(
				"amusement_detail_class_id", 0);
		Logger.d("amusementId:" + activityId);

        enterType = getIntent().getStringExtra("enter_type");
        loadData();
    }

    /**
     * Adds the header only on the first call; type 0 gets a NormalAmusementView, types 1 and 2 a
     * VoteView with join, my-entry and invite handlers, and any other type gets no header.
     */
    private void setupHeader(final int type) {
        if (headerView == null) {
            switch (type) {
                case 0:
                    headerView = new NormalAmusementView(this);
                    amusementHeaderLayout.addView(headerView);
                    break;
                case 1:
                case 2:
                    VoteView voteView = new VoteView(this);
                    voteView.setOnClicksListener(new VoteView.VoteListener() {
                        @Override
                        public void onJoinClick() {
                            AudioManager.getInstance().release();//停止播放声音
                            Intent intent = new Intent();
                            // Type 2 joins through RecordPublishActivity; type 1 opens
                            // FeedPublishActivity with the election flag.
                            if (type == 2) {
                                intent.setClass(AmusementDetailActivity.this, RecordPublishActivity.class);
                            } else {
                                intent.setClass(AmusementDetailActivity.this, FeedPublishActivity.class);
                                intent.putExtra("amusement_election", true);
                            }
                            intent.putExtra("activityId", activityId);
                            startActivityForResult(intent, REQUEST_CODE_PUBLISH);
                        }

                        @Override
                        public void onMyDetailClick() {
                            AudioManager.getInstance().release();//停止播放声音
                            Intent intent = new Intent(AmusementDetailActivity.this, VoteDetailActivity.class);
                            // Opens the current user's own entry by the feed id in the activity
                            // data.
                            intent.putExtra("feedId", amusement.myFeedId);
                            startActivity(intent);
                        }

                        @Override
                        public void onInviteClick() {
                            // The invite uses the activity's invite share data, not its own share
                            // link, and adds an extra share item for posting to a class.
                            if (amusement != null) {
                                AudioManager.getInstance().release();//停止播放声音
                                final Share share = amusement.getInvitedShare();
                                if (share != null) {
                                    ShareHelper.Builder shareBuilder = ShareHelper.builder()
                                            .setTitle(share.getTitle()).setContent(share.getSummary())
                                            .setUrl(share.getShareURL())
                                            .setImagePath(share.getCoverURL());
                                    shareBuilder.addItem(R.drawable.share_class, "");//添加分享班级入口

                                    final ShareHelper shareHelper = shareBuilder.build();
                                    shareHelper.show(AmusementDetailActivity.this,
                                            new ShareHelper.OnShareItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    StatEvent.VOTEACTIVITYDETAIL_INVITE_BTN.putParam("title", shareHelper.getItemName(position)).report();

                                                    // The handler treats position 0 as the
                                                    // share-to-class entry and posts the invite summary
                                                    // and share data as a feed; other positions are only
                                                    // reported.
                                                    if (position == 0) {//分享到班级
                                                        NetworkManager.getInstance()
                                                                .postFeed(new LinkText(share.getSummary()), null, 0, 0, 1, share)
                                                                .subscribe(new Action1<PostFeedRsp>() {
                                                                    @Override
                                                                    public void call(PostFeedRsp rsp) {
                                                                        ToastUtil.show("");
                                                                    }
                                                                }, new Action1<Throwable>() {
                                                                    @Override
                                                                    public void call(Throwable throwable) {
                                                                        ToastUtil.show("");
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                }
                            }
                        }
                    });
                    headerView = voteView;
                    amusementHeaderLayout.addView(headerView);
                    break;
            }
        }
    }

	/**
	 * Wires pull-to-refresh, the coordination between header scroll and lists, and the publish
	 * button, then shows the empty state until data arrives.
	 */
	@Override
	public void onInitView() {
		super.onInitView();

		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout.setColorSchemeResources(R.color.accent);
		swipeRefreshLayout.setOnRefreshListener(this);
		scrollableLayout
				.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
					@Override
					public void onScroll(int currentY, int maxY) {
						// Pull-to-refresh works only while the header is fully expanded, so a
						// downward drag inside the scrolled content does not start a reload.
						if(currentY == 0){
							swipeRefreshLayout.setEnabled(true);
						}else{
							swipeRefreshLayout.setEnabled(false);
						}

						// When the header starts to expand from its fully collapsed position, the
						// pages that are not shown go back to the top so they match the header on
						// a tab switch. Example: maxY 600, previous scrollY 600, currentY 590
						// resets them.
						if(scrollY == maxY && currentY < maxY){
							for (int i = 0; i < fragments.size(); i++) {
								if(i != currentPage && fragments.get(i) != null){
                                    fragments.get(i).resetScroll(0);
								}
							}
						}
						scrollY = currentY;
					}
				});
		// There are at most three tabs, so a limit of two keeps every tab's fragment alive while
		// switching.
		viewPager.setOffscreenPageLimit(2);

        //点击投稿跳转
        mPublishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPublishClick();
            }
        });
		// emptyView also receives error text from showError.
		showEmptyState(true);
	}

    /**
     * Publishing is refused with a toast once the activity has ended; otherwise
     * FeedPublishActivity opens for this activity.
     */
    private void onPublishClick() {
        if (ended){
            ToastUtil.show("当前活动已结束，不能参与了");
        }else {
            StatEvent.AMUSEMENT_CAMERA_PUBLISH.reportEvent();
            Intent intent = new Intent(this, FeedPublishActivity.class);
            intent.putExtra("activityId", activityId);
            startActivityForResult(intent, REQUEST_CODE_PUBLISH);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
        resumeTime = System.currentTimeMillis();
        // Reports each visit with the activity id and the entry type from the intent.
        StatEvent.ENTER_AMUSEMENT_DETAIL.putParam("amusementId", activityId + "").putParam("from", enterType).report();
	}

	/**
	 * Posts to the refresh view so the spinner is set only after the view has been laid out;
	 * onRefresh then does the fetch.
	 */
	public void loadData() {
		swipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
				onRefresh();
			}
		});
	}

	public void showEmptyState(boolean isEmpty) {
		if (isEmpty == true) {
			scrollableLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			scrollableLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops any playing audio first, since the lists that may be playing are refreshed or rebuilt.
	 */
	@Override
	public void onRefresh() {
        AudioManager.getInstance().release();//停止播放声音
		refreshAmusement();
	}

	/**
	 * 更新活动
	 */
	private void refreshAmusement() {
		// Uses fetchAmusement(false), so a refresh can rebuild the tabs when the ended state
		// changes, and binds the request to the activity lifecycle from the base class.
		fetchAmusement(false).compose(this.<Amusement>bindToLifecycle())
				.subscribe(new Action1<Amusement>() {
					@Override
					public void call(Amusement amusement) {
						Logger.d("update amusement header UI");
						updateAmusementUi(amusement);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						showError(throwable);
					}
				});

	}

	/**
	 * Runs after the doOnNext steps in fetchAmusement, so ended and readOnly already match this
	 * response. For type 0 the publish button is hidden when the activity has ended, is read-only
	 * or has not started, meaning startTime is later than the server time.
	 */
	private void updateAmusementUi(Amusement amusement) {
        headerView.setAmusementData(amusement);
        //活动结束、只读或未开始时不显示投稿按钮
        if (amusement.actType == 0) {
            if (ended || readOnly || amusement.startTime - amusement.curSeverTimeStamp > 0) {
                mPublishBtn.setVisibility(View.GONE);
            } else {
                mPublishBtn.setVisibility(View.VISIBLE);
            }
        }
        // classIds is rebuilt from the raw server list without the "all" entry, so the found index
        // is shifted by one to match the list after updateTitle inserts "all". When classId is not
        // found, for example 0, classIndex keeps its previous value.
        classIds = getClassIds(amusement.amusementClassInfoList);
        int classIdIndex = classIds.indexOf(classId);
        if (classIdIndex >= 0) {
            classIndex = classIdIndex + 1;
        }
        classNames = getClassNames(amusement.amusementClassInfoList);

        updateTitle();
    }

	/**
	 * Stops the spinner and puts the exception message, or the generic load error when there is
	 * none, into the empty view.
	 */
	private void showError(Throwable throwable) {
		Logger.e(Log.getStackTraceString(throwable));
		swipeRefreshLayout.setRefreshing(false);
		String errorMsg = throwable.getMessage() == null ? getString(R.string.load_error) : throwable.getMessage();
		emptyView.setText(errorMsg);
	}

	/**
	 * Returns ids in server order, matching getClassNames item by item; a null list gives an empty
	 * list.
	 */
	private List<Long> getClassIds(List<AmusementClassInfo> list) {
		List<Long> classList = new ArrayList<>();
		if (list != null) {
			for (AmusementClassInfo info : list) {
				classList.add(info.getClassId());
			}
		}
		return classList;
	}

	private List<String> getClassNames(List<AmusementClassInfo> list) {
		List<String> list2 = new ArrayList<>();
		if (list != null) {
			for (AmusementClassInfo info : list) {
				list2.add(info.getClassName());
			}
		}
		return list2;
	}

	/**
	 * Reads the cached activity by id on the io scheduler and emits it only when the cached class
	 * scope equals the current classId; it completes in every case and swallows SQL errors.
	 */
	public Observable<Amusement> loadAmusementFromDb() {
		return Observable.create(new Observable.OnSubscribe<Amusement>() {
			@Override
			public void call(Subscriber<? super Amusement> subscriber) {
				try {
					AmusementBean amusementBean = (AmusementBean) DatabaseHelper
							.getCurrentHelper().getDao(AmusementBean.class)
							.queryForId(activityId);
					Logger.d("get amusement from db: " + amusementBean);
					if (amusementBean != null
							&& amusementBean.classId == classId) {
						subscriber.onNext(amusementBean.amusement);
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * 从服务器同步活动
	 */
	public Observable<Amusement> fetchAmusement(final boolean reload) {
		// Fetches the activity for the current id and class scope. The map step stores readOnly;
		// the next steps run on the main thread, cache the result, recompute ended and, only when
		// reload is false, store the activity and set up the header, type and tabs. With reload
		// true, only ended and readOnly change; the header and tab set stay as they are.
		return NetworkManager.getInstance().getAmusement(activityId, classId)
				.map(new Func1<GetAmusementRsp, Amusement>() {
					@Override
					public Amusement call(GetAmusementRsp getAmusementRsp) {
						Logger.d("getAmusementFromNet response: "
								+ getAmusementRsp);
						readOnly = getAmusementRsp.isIsOnlyRead();// 更新是否只读标识
						return getAmusementRsp.amusement;
					}
				})

                .observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<Amusement>() {
                    @Override
                    public void call(Amusement amusement) {
                        Logger.d("update amusement db");
                        AmusementBean amusementBean = AmusementBean.fromAmusement(amusement);
                        // Only the all-classes view is cached, so the cache always holds the
                        // unfiltered activity.
                        if (amusementBean != null && classId == 0) {// update amusement db, classId为0表示获取所有班级的活动
                            try {
                                DatabaseHelper.getCurrentHelper().getDao(AmusementBean.class)
                                        .createOrUpdate(amusementBean);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })

                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<Amusement>() {
                    @Override
                    public void call(Amusement amusement) {
                        // Runs for both reload values, so ended stays current even when the tabs
                        // are not rebuilt.
                        boolean activityStateChanged = updateActivityState(amusement);
                        if (!reload) {
                            Logger.d("init amusement fragments");
                            AmusementDetailActivity.this.amusement = amusement;

                            // 创建Header
                            setupHeader(amusement.actType);

                            // Must be set before setupFragments, which picks the tab set from
                            // activityType.
                            activityType = amusement.actType; // 设置活动类型

                            // 创建Adapter
                            setupFragments(activityStateChanged);
                        }
                    }
                });
    }

	/**
	 * 根据活动类型、活动状态显示多少个Fragment
	 */
	private void setupFragments(boolean force) {
		// Builds the tabs on first use, when there is no adapter and no fragments, or when force
		// says ended has just changed; otherwise it only asks the existing fragments to refresh.
		// Example: an open vote activity with three tabs that a later refresh reports as ended
		// gets force true and is replaced by one or two ranking tabs.
		if ((pagerAdapter == null && fragments.size() == 0) || force == true) {
			switch (activityType) {
                case 0:

                    fragments.clear();
                    fragments.add(AmusementFeedFragment.newInstance(0).setTitle(getString(R.string.newest)));
                    fragments.add(AmusementFeedFragment.newInstance(1).setTitle(getString(R.string.hottest)));

                    break;
                case 1:
                case 2:

                    if (!ended) {
                        fragments.clear();
                        fragments.add(VoteFeedFragment.newInstance(0).setTitle(getString(R.string.newest_publish)));
                        fragments.add(VoteFeedFragment.newInstance(2).setTitle(getString(R.string.fastest_rising)));
                        fragments.add(VoteFeedFragment.newInstance(3).setTitle(getString(R.string.current_ranking)));
                    } else {
                        fragments.clear();
                        // Ended vote activities show an overall ranking tab and, when the activity
                        // has a school ranking, a second school ranking tab; a single tab hides
                        // the strip indicator.
                        if (amusement.hasSchoolRanking){
                            fragments.add(RankFeedFragment.newInstance(4).setTitle(getString(R.string.all_ranking)));
                            fragments.add(RankFeedFragment.newInstance(5).setTitle(getString(R.string.school_ranking)));
                        }else {
                            fragments.add(RankFeedFragment.newInstance(4).setTitle(getString(R.string.ranking_board)));
                            slidingTabStrip.setIndicatorHeight(0);
                        }
                    }
                    break;
            }
			// A new adapter is created on every rebuild, and the first fragment becomes the scroll
			// provider because the pager is reset to page 0.
			pagerAdapter = new AmusementPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			scrollableLayout.getHelper().setProvider(fragments.get(0));
			slidingTabStrip.setViewPager(viewPager);
			slidingTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					currentPage = position;
                    AudioManager.getInstance().release();//停止播放声音
					// The scroll provider tells scrollableLayout which list to coordinate with, so
					// it has to follow the selected page.
					scrollableLayout.getHelper().setProvider(fragments.get(position));
                    StatEvent.VOTEACTIVITYDDETAIL_LISTSWITCH_BTN.putParam("title",fragments.get(position).getTitle());
					// Other pages are reset to the top only while the activity is running.
					if (!ended) {
						for (int i = 0; i < fragments.size(); i++) {
							if (i != currentPage
									&& fragments.get(i) != null) {
                                fragments.get(i).resetScroll(0);
							}
						}
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					switch (state) {
						case ViewPager.SCROLL_STATE_IDLE:
							// Pull-to-refresh is disabled while the pager is dragged or settling
							// and re-enabled when idle only if the header is fully expanded.
							if (scrollY == 0) {
								swipeRefreshLayout.setEnabled(true);
							}
							break;
						default:
							swipeRefreshLayout.setEnabled(false);
							break;
					}
				}
			});
			viewPager.setCurrentItem(0);
		} else {
			// Lists whose tab set did not change are refreshed in place.
			for (BaseAmusementFragment fragment : fragments) {
				fragment.refresh();
			}
		}
	}

	public void stopRefresh() {
		swipeRefreshLayout.setRefreshing(false);
	}

	/**
	 * Returns whether ended changed from its previous value. Example: start 1000 and server time
	 * 900 means not started, so not ended; start 800, end 1200 and server time 1300 means ended;
	 * an endTime of 0 or less means no end, so not ended.
	 */
	private boolean updateActivityState(Amusement amusement) {
		boolean stateChanged = false;
		boolean previousState = this.ended;
		if (amusement.startTime - amusement.curSeverTimeStamp > 0) {// 未开始
			this.ended = false;
		} else if (amusement.endTime > 0) {// 已开始  已结束、或永久
			if (amusement.endTime - amusement.curSeverTimeStamp > 0) {
				this.ended = false;
			} else {
				this.ended = true;
			}
		} else {
			this.ended = false;
		}
		stateChanged = this.ended != previousState;
		return stateChanged;
	}

	/**
	 * 发布活动动态结果回调处理
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(FeedPublishedEvent event) {

		// After a publish, goes back to the first tab; school managers and staff who were
		// filtering by class are switched back to all classes (classIndex 0 is the "all" entry)
		// before the refresh.
		Logger.d("get post amusement feed result:" + event);
		if (event != null) {
			// 切换到第一页、刷新
			final UserRole role = AccountManager.getInstance().getRole();
			viewPager.setCurrentItem(0);
			if (role != null
					&& (role.equals(UserRole.SchoolManager) || role.equals(UserRole.Staff))
					&& classId != 0) {
				classIndex = 0;
				classId = 0;
			}
			onRefresh();

		}

	}

	/**
	 * Puts an updated or newly posted feed into the first tab without a reload: a feed with the
	 * same feedId is replaced in place, otherwise it is inserted at the top and the empty hint is
	 * updated. Vote-type headers are then switched to the joined state.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void loadFakeFeed(FeedUpdatedEvent event) {
		if (event != null && event.feedBean != null && !fragments.isEmpty()) {
			viewPager.setCurrentItem(0);
            BaseAmusementFragment fragment = fragments.get(0);
            fragment.resetScroll(0);
            BaseAmusementFragment.AmusementFeedAdapter feedAdapter = fragment.getFeedAdapter();
            List<AmusementFeedBean> data = feedAdapter.getItems();
            int index = -1;
            for (AmusementFeedBean bean : data) {
                if (bean.feedId == event.feedBean.feedId) {
                    index = data.indexOf(bean);
                    break;
                }
            }
			if (index >= 0 && index < data.size()) {
                data.set(index, event.feedBean);
                feedAdapter.notifyItemChanged(index);
			} else {
                feedAdapter.addItem(0, event.feedBean);
                fragment.updateEmptyState();// 无数据，更新空提示图片
			}
			if(activityType == 1 || activityType == 2){
				headerView.onJoined();
			}
		}
	}

	/**
	 * Resets only the scroll position of each list; the data is reloaded by a separate fetch.
	 */
	private void refreshFragments(){
		if(fragments != null){
			for(BaseAmusementFragment fragment : fragments){
                fragment.resetScroll(0);
			}
		}
	}

	@Override
	public boolean hasEventBus() {
		return true;
	}

	/**
	 * Serves pages and titles straight from the shared fragments list, so the page count follows
	 * the last build in setupFragments.
	 */
	class AmusementPagerAdapter extends FragmentPagerAdapter {
		public AmusementPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragments.get(position).getTitle();
		}
	}

	/**
	 * Reports the visit time in seconds with the activity name; it is skipped when no activity was
	 * loaded.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (amusement != null) {
            resumeTime = System.currentTimeMillis() - resumeTime;
            StatEvent.AMUSEMENT_DETAIL_OPEN_TIME.putParam("title",amusement.getActName()).setDuration(DateUtils.toSeconds(resumeTime)).report();
		}
	}

	@Override
	protected void onDestroy() {
        AudioManager.getInstance().release();//停止播放声音
		super.onDestroy();
	}

	/**
	 * Fetches with reload true, which updates the header data, title and publish button without
	 * rebuilding the header or tabs.
	 */
	public void reloadAmusement() {
		fetchAmusement(true).compose(this.<Amusement>bindToLifecycle())
				.subscribe(new Action1<Amusement>() {
					@Override
					public void call(Amusement amusement) {
						Logger.d("update amusement header UI");
						updateAmusementUi(amusement);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						showError(throwable);
					}
				});

	}

	/**
	 * The handler maps menu position 0 to editing and position 1 to deleting.
	 */
	@Override
	public void onRightBtnTwoClick(View v) {
        StatEvent.AMUSEMENT_DETAIL_MORE_CLICKED.reportEvent();
		ListDialogUtil.show(this, null,  new String[]{
						},
						new ListDialogUtil.OnItemClickListener() {
							@Override
							public void onItemClick(int position) {
								switch (position) {
									case 0://编辑
										openEditPage();
                                        StatEvent.AMUSEMENT_DETAIL_MORE_EDIT.reportEvent();
										break;
									case 1://删除
										showDeleteDialog();
                                        StatEvent.AMUSEMENT_DETAIL_MORE_DELETE.reportEvent();
										break;
								}
							}
						}
		);
	}

	/**
	 * On a successful delete the screen finishes with result code 1 for the caller; a failed
	 * delete or a cancel leaves the screen open.
	 */
	private void showDeleteDialog() {
		DialogUtil.showConfirmDialog(this, "确认删除该活动？", "删除后，活动同步到班级圈的内容仍会保留",
				new DialogUtil.DialogCallback() {
					@Override
					public void onConfirm() {
						NetworkManager.getInstance().delAmusement(activityId)
								.subscribe(new Action1<DelAmusementRsp>() {
									@Override
									public void call(DelAmusementRsp delAmusementRsp) {
                                        setResult(1);
										finish();
									}
								}, new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {

									}
								});

					}

					@Override
					public void onCancel() {

					}
				});
	}

	/**
	 * Turns the class list into matching lists of id strings and names and passes the current
	 * title, times, ranges, text, banner and id to the publish screen in edit mode (type 1). It
	 * uses request code 1, so returning from it triggers a refresh.
	 */
	private void openEditPage() {
		List<String> classIds = new ArrayList<String>(amusement.getClassList().size());
		List<String> classNames = new ArrayList<String>(amusement.getClassList().size());
		for(ClassInfo classInfo : amusement.getClassList()){
			classIds.add(""+classInfo.classId);
			classNames.add(classInfo.className);
		}
		Intent intent = new Intent(this, AmusementPublishActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("AmusementTitle",  amusement.getActName());
		intent.putExtra("AmusementEndTime",  amusement.getEndTime());
		intent.putExtra("AmusementStartTime",  amusement.getStartTime());
		intent.putExtra("AmusementRanges",  (Serializable) classNames);
		intent.putExtra("AmusementClassIds", (Serializable) classIds);
		intent.putExtra("AmusementDetails", amusement.getContent().getText());
		intent.putExtra("AmusementBanner", amusement.getPhotoURL());
		intent.putExtra("AmusementId", amusement.getActId());
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the edit page refreshes, whatever the result code: it fetches again,
		// collapses the header back to the top and resets every list.
		if(requestCode == 1){
			onRefresh();
			scrollableLayout.scrollTo(0,0);
			refreshFragments();
		}
	}
}
