/*
 * Shows the paged list of learning analyses for the homework-check service and opens one of them
 * as text. loadData fetches a page for the given PageData cursor and, on the main thread, stores
 * the returned page and passes the response to showAnalysisList. showAnalysisList picks the
 * flipper child: 0 for the list, 1 for the not-activated page and 2 for the empty page; a failed
 * request shows child 3. Rows come from analysisList through the adapter built in onInitData, and
 * tapping a row fetches that analysis and opens TextExplainDetailActivity with it.
 */
package com.qualatec.cloudcampus.module.homeworkCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisListRsp;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisRsp;
import com.qualatec.thrift.homeworkcheck.LearningAnalysis;
import com.qualatec.thrift.homeworkcheck.PageData;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 学情分析列表，与检查记录共用服务状态（未开通时显示开通页）；点一项看分析内容
 */
public class LearnAnalysisListActivity extends BaseHomeworkPaidStatesActivity {

    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so it must not be swapped for a new list.
     */
    private List<LearningAnalysis> analysisList = new ArrayList<>();

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("学情分析");
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        adapter = new RecyclerAdapter<LearningAnalysis>(this, R.layout.item_learn_analysis, analysisList) {
            @Override
            protected void convert(RecyclerViewHolder holder, final LearningAnalysis item) {
                holder.setText(R.id.tv_analysis_title, item.title);
                holder.setText(R.id.tv_analysis_time, DateUtils.formatDate(item.createTime));
                // The listener is set again on every bind because row views are reused; the final
                // item captured here makes a tap open the analysis bound now, not one bound
                // earlier.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAnalysis(item.analysisId);
                    }
                });
            }
        };
    }

    private void openAnalysis(long analysisId) {
        // A row carries only the id, so the full text is fetched before the detail screen opens;
        // if this request fails, nothing opens.
        NetworkManager.getInstance().getLearningAnalysis(analysisId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetLearningAnalysisRsp>() {
                    @Override
                    public void call(GetLearningAnalysisRsp rsp) {
                        Intent intent = new Intent(LearnAnalysisListActivity.this, TextExplainDetailActivity.class);
                        // These two extra keys are the ones TextExplainDetailActivity reads for
                        // its title and its body text.
                        intent.putExtra("title", rsp.title);
                        intent.putExtra("TextExplainDetail", rsp.content);
                        startActivity(intent);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void loadData(PageData pageData) {
        NetworkManager.getInstance().getLearningAnalysisList(pageData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetLearningAnalysisListRsp>() {
                    @Override
                    public void call(GetLearningAnalysisListRsp rsp) {
                        setPageData(rsp.page);
                        setRecyclerRefreshing(rsp.hasMore);
                        showAnalysisList(rsp);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed page stops the loading indicator and switches to flipper child
                        // 3, whatever child was shown before.
                        stopLoading();
                        mViewFlipper.setDisplayedChild(3);
                    }
                });
    }

    /**
     * 同检查记录：无数据时，状态 2、4（已开通）显示空页，其余显示未开通页
     */
    private void showAnalysisList(GetLearningAnalysisListRsp rsp) {
        // The indicator is stopped before the early return, so a response without service status
        // still ends loading.
        stopLoading();
        if (StringUtils.isEmpty(rsp.serviceStatus)) {
            return;
        }
        // An empty page is shown by service state instead of as an empty list, and analysisList is
        // left as it was.
        if (StringUtils.isEmpty(rsp.analysisList)) {
            if (rsp.serviceStatus.state == 2 || rsp.serviceStatus.state == 4) {
                mViewFlipper.setDisplayedChild(2);
            } else {
                mViewFlipper.setDisplayedChild(1);
                mUnpaidLayout.setUI(rsp.serviceStatus);
            }
        } else {
            mViewFlipper.setDisplayedChild(0);
            updateServiceStatus(rsp.serviceStatus);
            // A refresh replaces the rows, while a later page is appended: 10 rows plus a next
            // page of 10 gives 20, but a refresh that returns 10 leaves 10.
            if (isRefreshing()) {
                analysisList.clear();
            }
            analysisList.addAll(rsp.analysisList);
            adapter.notifyDataSetChanged();
        }
    }
}
