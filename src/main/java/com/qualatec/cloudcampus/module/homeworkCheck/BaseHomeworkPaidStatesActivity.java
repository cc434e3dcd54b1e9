/*
 * Abstract base activity that shows a record list with pull-to-refresh inside a view flipper, and
 * hands paging to the subclass through loadData. A pull-to-refresh clears the page cursor and sets
 * the refreshing flag, so loadData gets null. Load-more passes the cursor that the subclass stored
 * with setPageData after its last response. Subclasses read isRefreshing to decide whether to
 * replace the rows or append to them. Each service status update rebuilds the single list header
 * from statusLayout.
 */
package com.qualatec.cloudcampus.module.homeworkCheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.homeworkCheck.view.HomeworkCheckHeadView;
import com.qualatec.cloudcampus.module.homeworkCheck.view.HomeworkCheckUnPaidLayout;
import com.qualatec.cloudcampus.module.homeworkCheck.view.NoticeLayout;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.thrift.homeworkcheck.PageData;
import com.qualatec.thrift.homeworkcheck.ServiceStatus;

public abstract class BaseHomeworkPaidStatesActivity extends TitleBarActivity {
    @Bind(R.id.homework_check_view_fipper)
    ViewFlipper mViewFlipper;
    //第二个状态
    @Bind(R.id.homework_check_unpaid)
    HomeworkCheckUnPaidLayout mUnpaidLayout;
    //第一个状态
    @Bind(R.id.homework_check_record)
    PullRecyclerView mPullRecycler;
    @Bind(R.id.homework_btn)
    Button commitBtn;
    @Bind(R.id.notice_bar)
    NoticeLayout mNoticeLayout;
    @Bind(R.id.layout_top_view)
    FrameLayout topView;

    /**
     * Created once in onInitView and then re-added as the list header on every service status
     * update.
     */
    private HomeworkCheckHeadView statusLayout;
    /**
     * True only when the latest request came from pull-to-refresh; load-more resets it to false.
     */
    private boolean refreshing;
    /**
     * Paging cursor for the next request; null asks for the first page.
     */
    private PageData pageData;
    protected RecyclerAdapter adapter;
    /**
     * Makes the header height animation for an unavailable status run only once for each activity
     * instance.
     */
    private boolean emptyShown = false;

    @Override
    public int getContentView() {
        return R.layout.activity_homework_check_record;
    }


    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
    }

    @Override
    public void onInitView() {
        mPullRecycler.setLayoutManager(new XLinearLayoutManager(this));
        // The adapter field must already be assigned here, because its current value is what the
        // recycler receives.
        mPullRecycler.setAdapter(adapter);
        // updateServiceStatus uses statusLayout directly, so it is created before the first load
        // is started below.
        initStatusLayout();
        mPullRecycler.setOnRecyclerRefreshListener(new PullRecyclerView.OnRecyclerRefreshListener() {
            @Override
            public void onRefresh() {
                BaseHomeworkPaidStatesActivity.this.refreshing = true;
                // Dropping the cursor makes a refresh start again from the first page instead of
                // continuing.
                BaseHomeworkPaidStatesActivity.this.pageData = null;
                loadData(BaseHomeworkPaidStatesActivity.this.pageData);
            }

            @Override
            public void onLoadMore() {
                BaseHomeworkPaidStatesActivity.this.refreshing = false;
                // Load-more reuses the cursor that setPageData stored from the previous response.
                loadData(BaseHomeworkPaidStatesActivity.this.pageData);
            }
        });
        mPullRecycler.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateTopViewVisibility();
            }
        });
        // Started only after the refresh and scroll listeners above are registered.
        mPullRecycler.autoRefresh();
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseHomeworkPaidStatesActivity.this.onRightClick(v);
            }
        });
    }

    /**
     * The top view is hidden while item 0 is the first visible item and shown once the list
     * scrolls past it; for example, position 3 makes it VISIBLE.
     */
    private void updateTopViewVisibility() {
        int position = mPullRecycler.getFirstVisibleItemPosition();
        if (position == 0) {
            topView.setVisibility(View.GONE);
        } else {
            topView.setVisibility(View.VISIBLE);
        }
    }

    public void setRecyclerRefreshing(boolean refreshing) {
        // The flag goes straight to setHasMore; the subclass passes the response's hasMore value.
        mPullRecycler.setHasMore(refreshing);
    }

    public void stopLoading() {
        mPullRecycler.stopRefresh();
        mPullRecycler.stopLoadMore();
    }

    protected void updateServiceStatus(ServiceStatus status) {
        // Clearing first keeps repeated status updates from stacking several copies of the header.
        mPullRecycler.clearHeaderViews();
        if (isStatusAvailable(status)) {
            // The right title action is enabled only when the runtime class is
            // HomeworkCheckRecordActivity.
            if (this instanceof HomeworkCheckRecordActivity) {
                setRightText(R.string.homework_commit);
                clickableRightText(true);
            }
            statusLayout.updateServiceStatus(status);
            // State 2 still updates the header but leaves it off the list.
            if (status.state != 2) {
                mPullRecycler.addHeaderView(statusLayout);
            }
        } else {
            // An unavailable status always shows the header, with the right action blanked and
            // disabled.
            setRightText("");
            clickableRightText(false);
            statusLayout.updateServiceStatus(status);
            mPullRecycler.addHeaderView(statusLayout);
            if (!emptyShown) {
                emptyShown = true;
                statusLayout.animateToTargetHeight();
            }

        }
    }

    private boolean isStatusAvailable(ServiceStatus status) {
        // Only states 1, 2 and 4 count as available; for example, state 3 returns false.
        return 2 == status.state
                || 4 == status.state
                || 1 == status.state;
    }

    private void initStatusLayout() {
        statusLayout = new HomeworkCheckHeadView(this);
    }

    @Override
    public void onRightClick(View view) {
        // Default right action: opens HomeworkCommitActivity with request code 1. Subclasses may
        // override it.
        startActivityForResult(new Intent(BaseHomeworkPaidStatesActivity.this, HomeworkCommitActivity.class), 1);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setPageData(PageData pageData) {
        this.pageData = pageData;
    }


    public PageData getPageData() {
        return pageData;
    }

    /**
     * Receives null on refresh and the stored cursor on load-more. The implementation stores the
     * next cursor with setPageData and stops the spinners with stopLoading.
     */
    protected abstract void loadData(PageData pageData);
}
