/*
 * Shows the homework of one class, whose id and name come from intent extras, as a paged
 * pull-to-refresh list. homeworkList is shared with the adapter, and pageContext and isRefresh are
 * shared between the refresh and load-more listeners and the network callbacks. A refresh requests
 * the first page and replaces the list; a load-more sends the context returned by the last
 * response and appends to the list. Each response enables or disables load-more from hasMore, then
 * switches between list and empty view. The inner adapter renders one homework per row:
 * attachments, expandable text with long-press copy, photos, author line and a feedback link for
 * checked homework.
 */
package com.qualatec.cloudcampus.module.homework;

import logging.core.Logger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.base.util.ClipboardUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.bean.TempClassInfo;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.util.UserDisplayUtils;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.thrift.cloudcampus.Attachment;
import com.qualatec.thrift.cloudcampus.GetHomeworkListRsp;
import com.qualatec.thrift.cloudcampus.Homework;
import com.qualatec.thrift.cloudcampus.HomeworkState;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 单个班级作业详情
 */
public class SingleClassHomeworkDetailsActivity extends TitleBarActivity {
    private static final String TAG = SingleClassHomeworkDetailsActivity.class.getSimpleName();
    /**
     * Intent extra keys; a missing class id is read as 0, and the class name is used for the title
     * and passed on to the feedback screen.
     */
    public static final String EXTRA_CLASS_ID = "classId";//班级ID
    public static final String EXTRA_CLASS_NAME = "className";//班级名称

    /**
     * Shown only when there is no homework; teachers also see mHomeworkBtn inside it.
     */
    @Bind(R.id.empty_view_fl)
    RelativeLayout emptyLayout;//空页面
    @Bind(R.id.homework_btn)
    Button mHomeworkBtn;
    @Bind(R.id.pull_recycler_view)
    PullRecyclerView mPullRecycler;

    /**
     * The same list instance is handed to the adapter, so appendHomeworks mutates it in place and
     * then notifies the adapter.
     */
    private List<Homework> homeworkList;
    private RecyclerAdapter<Homework> adapter;
    private long classId;//班级Id
    private String className;//班级名称
    /**
     * Null means start from the first page; it is replaced by the context of every successful
     * response.
     */
    private CommonPageContext pageContext = null;
    /**
     * Used only locally to decide the initial load-more state; it is not sent with the request.
     */
    private final int PAGE_SIZE = 6;//每页请求项数量
    /**
     * Decides both whether the request sends a null context and whether the response clears the
     * list before adding.
     */
    private boolean isRefresh = true;//是否刷新（true-刷新，false-加载更多）
    /**
     * Set on long press and read later when the copy item of the dialog is chosen.
     */
    private String selectedText;// 选中要复制的文本

    @Override
    public int getContentView() {
        return R.layout.activity_homework;
    }

    @Override
    public void onInitView() {
        homeworkList = new ArrayList<>();
        adapter = new HomeworkAdapter(this, R.layout.item_homework, homeworkList);
        mPullRecycler.setLayoutManager(new XLinearLayoutManager(this));
        mPullRecycler.setAdapter(adapter);

        dismissProgressDialog();
        // isRefresh starts true, so this first request sends a null context and fetches the first
        // page.
        loadHomework();
        mPullRecycler.setOnRecyclerRefreshListener(new PullRecyclerView.OnRecyclerRefreshListener() {
            @Override
            public void onRefresh() {//下拉刷新
                // Resetting both makes the request start over and makes the response replace
                // rather than extend the list.
                pageContext = null;
                isRefresh = true;
                loadHomework();
            }

            @Override
            public void onLoadMore() {//上拉加载更多
                // pageContext is left as the last response set it, so the server continues after
                // the rows already shown.
                isRefresh = false;
                loadHomework();
            }
        });
        // The list is still empty here (0 < 6), so load-more starts disabled until a response
        // reports hasMore.
        updateLoadMoreState();
        mPullRecycler.autoRefresh();//触发加载刷新动画
    }

    private void loadHomework() {
        // Each response, in either success or failure, clears the refresh and load-more indicators
        // and re-evaluates the empty view.
        NetworkManager.getInstance().getHomeworkList(isRefresh ? null : pageContext, false, classId).subscribe(new Action1<GetHomeworkListRsp>() {
            @Override
            public void call(GetHomeworkListRsp getHomeworkListRsp) {
                handleResponse(getHomeworkListRsp);
            }

            private void handleResponse(GetHomeworkListRsp rsp) {
                dismissProgressDialog();
                // Stored before appending so the next load-more continues from this response.
                pageContext = rsp.getContext();
                if (rsp.hasMore)
                    mPullRecycler.setLoadMoreEnabled(true);
                else
                    mPullRecycler.setLoadMoreEnabled(false);
                stopRefresh();
                appendHomeworks(rsp);
                finishLoading();
                updateEmptyView();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                handleError(e);
            }

            // The list and pageContext are left unchanged, so a failed load-more can be retried
            // from the same page; the exception message is shown as a toast.
            private void handleError(Throwable e1) {
                dismissProgressDialog();
                ToastUtil.show(e1.getMessage());
                finishLoading();
                stopRefresh();
                updateEmptyView();
                Logger.debug("load data from Net fail");
            }
        });
    }

    /**
     * 关闭刷新动画
     */
    private void stopRefresh() {
        mPullRecycler.stopRefresh();
    }

    /**
     * 更新空页面
     */
    private void updateEmptyView() {
        if (StringUtils.isEmpty(homeworkList)) {//无数据
            emptyLayout.setVisibility(View.VISIBLE);
            // Only the teacher role gets the button on the empty page.
            if (UserRole.Teacher.equals(AccountManager.getInstance().getRole())) {
                mHomeworkBtn.setVisibility(View.VISIBLE);
            } else {
                mHomeworkBtn.setVisibility(View.GONE);
            }
            mPullRecycler.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            mPullRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 关闭所有状态（上下拉刷新加载状态）
     */
    private void finishLoading() {
        // Both indicators are stopped because either gesture may have started the request.
        mPullRecycler.stopLoadMore();
        mPullRecycler.stopRefresh();
    }

    /**
     * 更新加载更多的状态
     */
    private void updateLoadMoreState() {
        // For example, 4 items gives 4 < 6 and disables load-more, while 6 or more enables it.
        if (homeworkList.size() < PAGE_SIZE) {
            mPullRecycler.setLoadMoreEnabled(false);
        } else {
            mPullRecycler.setLoadMoreEnabled(true);
        }
    }

    private void appendHomeworks(GetHomeworkListRsp rsp) {
        if (isRefresh) {
            homeworkList.clear();
        }
        homeworkList.addAll(rsp.getHomeworkList());
        // Called after the list is changed in place so the recycler redraws all rows.
        adapter.notifyDataChanged();
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        // With no class name in the intent, the title text is left unchanged.
        if (StringUtils.isNotEmpty(className)) {
            setTitleText(className);
        }
    }

    @Override
    public void onInitData(Bundle bundle) {
        super.onInitData(bundle);
        classId = getIntent().getLongExtra(EXTRA_CLASS_ID, 0);
        className = getIntent().getStringExtra(EXTRA_CLASS_NAME);
    }

    private class HomeworkAdapter extends RecyclerAdapter<Homework> {
        /**
         * Expanded or collapsed state of each row's text, keyed by item position, kept in the
         * adapter so it survives row recycling.
         */
        private final SparseBooleanArray expandedStates = new SparseBooleanArray();//ExpandableTextView所需状态集

        public HomeworkAdapter(Context context, int layoutId, List<Homework> datas) {
            super(context, layoutId, datas);
        }

        @Override
        protected void convert(RecyclerViewHolder holder, final Homework homework) {
            TextView descText = (TextView) holder.getView(R.id.expandable_text);

            //添加附件列表
            ListView attachList = (ListView) holder.getView(R.id.lv_homework_attach);
            // Every optional section is shown or hidden in both branches because rows are reused
            // and would otherwise keep a previous item's visibility.
            if (homework.attachmentList != null && homework.attachmentList.size() > 0) {
                attachList.setVisibility(View.VISIBLE);
                attachList.setAdapter(new BaseListAdapter2<Attachment>(SingleClassHomeworkDetailsActivity.this, R.layout.item_attach, homework.attachmentList) {
                    @Override
                    protected void convert(ViewHolder viewHolder, final Attachment attachment) {
                        viewHolder.setText(R.id.tv_item_attach, attachment.getName());
                        viewHolder.setOnClickListener(R.id.ll_item_attach, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebActivity.start(SingleClassHomeworkDetailsActivity.this, attachment.getWebUrl(), "附件详情");
                            }
                        });
                    }
                });
                //计算ListView高度
                int itemHeight = attachList.getDividerHeight() * (attachList.getCount() - 1) + attachList.getCount() * DensityUtil.dp2px(34);
                attachList.getLayoutParams().height = itemHeight;
                // Reassigning the layout params makes the new height take effect.
                attachList.setLayoutParams(attachList.getLayoutParams());
            } else {
                attachList.setVisibility(View.GONE);
            }

            // 作业内容
            final ExpandableTextView expandTextView = (ExpandableTextView) holder.getView(R.id.expand_text_view);
            if (TextUtils.isEmpty(homework.content)) {
                expandTextView.setVisibility(View.GONE);
            } else {
                expandTextView.setVisibility(View.VISIBLE);
                // Passing the shared state array and the row position restores whether this item
                // was expanded.
                expandTextView.setText(homework.content, expandedStates, holder.getItemPosition());
                // Links are added to the inner text view after its text is set.
                SpanUtils.addLinks(descText);
                descText.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectedText = ((TextView)v).getText().toString().trim();
                        DialogUtil.showListDialog(SingleClassHomeworkDetailsActivity.this, R.array.chat_dialog_copy, new DialogUtil.DialogItemListener() {
                            @Override
                            public void onItemClick(CharSequence text, int position) {
                                // Copies only when the first item was chosen and its text matches
                                // the first entry of the same array.
                                if (position == 0 && text != null && text.equals(getResources().getStringArray(R.array.chat_dialog_copy)[0])) {
                                    Logger.debug("only copy ...");
                                    ClipboardUtil.copy(selectedText);
                                }
                            }
                        });
                        // Returning true consumes the long press so no other click handling
                        // follows.
                        return true;
                    }
                });
            }
            // Photos
            final ImageGridViewLinearLayout photoGrid = (ImageGridViewLinearLayout) holder.getView(R.id.lv_homework_photos_stub);
            if (homework.photoURLs != null && homework.photoURLs.size() > 0) {
                photoGrid.setVisibility(View.VISIBLE);
                // The same URL list serves as both the thumbnails and the full-size images.
                photoGrid.setImageUrls((ArrayList) homework.photoURLs);
                photoGrid.setOriginalImageUrls((ArrayList) homework.photoURLs);
            } else {
                photoGrid.setVisibility(View.GONE);
            }
            // owner name+ Create time
            holder.setText(
                    R.id.tv_homework_information,
                    UserDisplayUtils.getUserName(homework.creator) + " 发布于 "
                            + DateUtils.formatDateTime(homework.createTime));
            // This screen never offers delete, so the delete action and its divider are always
            // hidden.
            holder.setVisible(R.id.tv_homework_operate_delete, false);
            holder.setVisible(R.id.line_divider, false);
            // state
            if (HomeworkState.Check == homework.state) {
                holder.setVisible(R.id.tv_homework_state, true);
                holder.setText(R.id.tv_homework_state, "查看反馈");
                holder.setOnClickListener(R.id.tv_homework_state, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SingleClassHomeworkDetailsActivity.this, HomeworkFeedbackByClassActivity.class);
                        // The feedback screen receives a one-element list holding this class, plus
                        // the homework id under the key "Id".
                        ArrayList<TempClassInfo> maps = new ArrayList<TempClassInfo>();
                        TempClassInfo tempClassInfo = new TempClassInfo(className, classId);
                        maps.add(tempClassInfo);
                        intent.putExtra("Id", homework.homeworkId);
                        intent.putExtra("class", maps);
                        startActivity(intent);
                    }
                });
            } else {
                holder.setVisible(R.id.tv_homework_state, false);
            }
        }
    }
}
