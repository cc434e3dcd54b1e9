/*
 * Shows a paged list of the user's exam results, each with a grid of per-item scores and, when
 * allowed, a link to a detail web page. The activity is the data source for a ListDataLoader: the
 * loader calls loadPage to fetch pages from the network, saveItems or replaceAll to persist them
 * in an ORMLite cache, and getTotalCount and queryItems to read them back. Grid labels come from
 * examConfigMap, which is filled from locally held exam configs at start and again when
 * configuration finishes, after which the list refreshes. The paging context is persisted so a
 * later load-more continues from the last response.
 */
package com.qualatec.cloudcampus.module.score;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;

import com.qualatec.common.AppContext;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.ExamConfigType;
import com.qualatec.cloudcampus.config.OnlineConfig;
import com.qualatec.cloudcampus.data.DaoHelper;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.push.PushMessageHelper;
import com.qualatec.cloudcampus.module.report.ReportEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.CommonAdapter;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.LineGridView;
import com.qualatec.cloudcampus.view.listview.ListDataLoader;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.listview.XListView;
import com.qualatec.thrift.cloudcampus.UpdateType;
import com.qualatec.thrift.cloudcampus.ExamConfig;
import com.qualatec.thrift.cloudcampus.ExamIdToData;
import com.qualatec.thrift.cloudcampus.GetExamSumRsp;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.core.Logger;

public class ScoreActivity extends TitleBarActivity implements ListDataLoader.DataSource<ExamBean> {

    private static final String TAG = ScoreActivity.class.getSimpleName();
	@Bind(R.id.list_score)
	XListView mListView;

    private List<ExamBean> dataList;

    private ListDataLoader<ExamBean> mLoader;

    private DaoHelper<ExamBean,Long> mCache;

    @Bind(R.id.ll_behavior_isEmpty)
    View mContainer;

    /**
     * Maps a grid item's actionId to the label shown beside its value. A later config with the
     * same actionId overwrites the earlier one, and an id that is not present yields null from
     * get.
     */
    private Map<Long, String> examConfigMap;

    /**
     * 页码
     */
    private CommonPageContext context;

	
    /**
     * The title is set only for the Student role (from nickName) or the Parent role (from
     * familyName). For any other role, or a null role, no title text is set here.
     */
    @Override
    public void onInitTitle(){
        setBackBtn();
        UserInfo info = AccountManager.getInstance().getUserInfo();
        UserRole identity = AccountManager.getInstance().getUserRole();
        if (identity != null) {
            if (identity.equals(UserRole.Student)){
                setTitleText(info.nickName + "\u7684\u8003\u8bd5\u6210\u7ee9");
            }
            else if (identity.equals(UserRole.Parent)){
                setTitleText(info.familyName + "\u7684\u8003\u8bd5\u6210\u7ee9");
            }
        }
    }

	@Override
	public void onInitData(Bundle savedInstanceState){
		super.onInitData(savedInstanceState);
		dataList = new ArrayList<>();
		mCache = new DaoHelper<>(ExamBean.class);
        examConfigMap = new HashMap<>();
        syncExamConfigs();
	}

    private void syncExamConfigs() {
        List<ExamConfig> list = ExamConfigType.getInstance().getExamConfigs();
        fillConfigMap(list);
    }

    /**
     * Re-reads the configs so newly known actionIds get labels, then refreshes the list. mLoader
     * is created in onInitView, so that method must have run before this one.
     */
    @Override
    public void onConfigFinished() {
        super.onConfigFinished();
        syncExamConfigs();
        mLoader.refresh();
    }

    /**
     * A null list is ignored. Entries are only added or overwritten, never removed, so labels from
     * earlier syncs remain.
     */
    private void fillConfigMap(List<ExamConfig> list) {
        if (list != null) {
            for (ExamConfig config : list) {
                examConfigMap.put(config.actionId, config.value);
            }
        }
    }

    @Override
    public void onInitView(){
		super.onInitView();
        ScoreAdapter adapter = new ScoreAdapter(AppContext.getContext(), R.layout.item_list_score, dataList);
        // The adapter and the loader receive the same dataList instance, so the items the loader
        // puts there are what the adapter draws.
        mLoader = new ListDataLoader<>(this, mListView, adapter, dataList);
        mListView.setAdapter(adapter);
        mLoader.refresh();

        // Clears the unread push flag for the score channel once the list has been set up.
        if(PushMessageHelper.hasUnread("score")){
            PushMessageHelper.markRead("score");
        }
	}
    @Override
    public int getContentView() {
        return R.layout.activity_score;
    }


	@Override
	public int getTotalCount() {
		return mCache.count();
	}

	/**
	 * Returns every cached exam regardless of start and count, so each call yields the full cache.
	 */
	@Override
	public List<ExamBean> queryItems(long start, long count) {
		return mCache.queryAll();
	}

	/**
	 * On refresh the context is sent as null so the request starts from the beginning. Otherwise
	 * the stored context, restored for this user before the call, asks for the next page.
	 */
	@Override
	public void loadPage(final PageLoader.LoadCallback<ExamBean> loader,final boolean isRefresh) {
        final CommonPageContextBean bean = CommonPageContextBean.restorePageContext("exam", AccountManager.getInstance().getUserId());
        if (bean != null){
            context = bean.context;
        }
        NetworkManager.getInstance().getExamSummary(new NetworkManager.Callback<GetExamSumRsp>() {
        	@Override
        	public void onSuccess(GetExamSumRsp rsp){
        		// Keeps and persists the response's context, so the next load-more continues after
        		// this page.
        		context = rsp.context;
                CommonPageContextBean.savePageContext("exam", context);
       			List<ExamBean> data = ExamBean.fromExamInfos(rsp.examInfo);
       			// An empty page skips onLoaded and hideEmptyView, so the loader receives no data
       			// and the empty view keeps its current visibility.
       			if(data.size()>0){
                    hideEmptyView();
                    loader.onLoaded(data, rsp.hasMore);
       			}
       			// Both indicators are stopped, whichever gesture started the load.
       			mListView.stopRefresh();
                mListView.stopLoadMore();
       			
        	}
			@Override
			public void onError(String errMsg, int errCode) {
				loader.onLoadFailed();
				ToastUtil.show(errMsg);
				Logger.error(errMsg);
				mListView.stopRefresh();
                mListView.stopLoadMore();
			}
        	
        }, isRefresh ? null : context);

	}

	/**
	 * Clears the cache before saving, so after a refresh only the newly loaded exams remain.
	 */
	@Override
	public void replaceAll(List<ExamBean> data) {
		mCache.deleteAll();
		mCache.saveAll(data);
	}

	/**
	 * Adds a loaded page to the cache without clearing what is already there.
	 */
	@Override
	public void saveItems(List<ExamBean> data) {
		mCache.saveAll(data);
	}

	/**
	 * Binds one exam row: its name, its formatted creation time, an optional link to the detail
	 * page, and a grid of score items.
	 */
	private class ScoreAdapter extends CommonAdapter<ExamBean>{

		public ScoreAdapter(Context context, int layoutId,List<ExamBean> list) {
			super(context, layoutId, list);
		}

		@Override
        protected void convert(ViewHolder holder, final ExamBean item) {

            holder.setText(R.id.tv_score_describe, item.examInfo.examName);
            holder.setText(R.id.tv_score_time, DateUtils.formatDate(item.examInfo.createTime));

            // The link is shown only when isShow is set. The else branch hides it explicitly,
            // which matters when a row view is reused for another exam.
            if (item.examInfo.isShow){
                holder.setVisible(R.id.tv_score_grid_check,true);
                holder.setOnClickListener(R.id.tv_score_grid_check, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReportEvent.PREVIEW_SCORE_DETAIL.report();
                        final long userId;
                        // Parents use the familyId from their user info, and every other role uses
                        // its own user id.
                        if (UserRole.Parent.equals(AccountManager.getInstance().getUserRole())) {
                            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                            userId = userInfo.getFamilyId();
                        } else {
                            userId = AccountManager.getInstance().getUserId();
                        }
                        // The URL template comes from online config with a built-in fallback. It
                        // must hold two %d slots, which are filled with examId and then userId.
                        String url = OnlineConfig.getInstance().getValue(ScoreActivity.this, "url_score_detail", "http://www.school-portal.example/project/report.php?examId=%d&userId=%d");
                        String fullUrl = String.format(url,item.examId,userId);
                        WebActivity.start(ScoreActivity.this,fullUrl);
                    }
                });
            }else {
                holder.setVisible(R.id.tv_score_grid_check,false);
            }

            LineGridView gridView = (LineGridView) holder.getView(R.id.gridView_score);
            int size = item.examInfo.infolist.size();
            // Columns are capped at four: 3 items give 3 columns, and 7 items give 4 columns that
            // wrap to a second row.
            int n = item.examInfo.infolist.size()<=4?size:4;
            gridView.setNumColumns(n);
            gridView.setAdapter(new CommonAdapter<ExamIdToData>(ScoreActivity.this,R.layout.item_grid_score,item.examInfo.infolist){
            	@Override
                protected void convert(ViewHolder holder, ExamIdToData item) {
                    // The label depends on examConfigMap already holding this actionId.
                    holder.setText(R.id.tv_score_grid_item, examConfigMap.get(item.actionId));
                    holder.setText(R.id.tv_score_grid_grade,""+item.getStrData());
            	}
            });
		}
	}
    /**
     * Called after a non-empty page arrives. Nothing in this class makes the container visible
     * again.
     */
    public void hideEmptyView(){
    	this.mContainer.setVisibility(View.GONE);
    }
    	
    /**
     * Declares UpdateScore as the config type this screen requests.
     */
    @Override
    public List<UpdateType> needConfig() {
        List<UpdateType> list = new ArrayList<>();
        list.add(UpdateType.UpdateScore);
        return list;
    }
}
