/*
 * Shows a paged list of homework that a parent still has to confirm, and lets them mark each item
 * as finished. The adapter binds each Homework's attachments, photos, expandable content, creator
 * and time line, and state button. loadPage fetches pages from the network, stores the returned
 * page context under "unCheckHomework" and hands the rows to the loader callback; a refresh sends
 * a null context to start again from the first page. All confirm buttons share one click listener,
 * which reads its Homework from the button's tag set while binding, sends the confirm request, and
 * on success marks the item finished and lowers uncheckCount.
 */
package com.qualatec.cloudcampus.module.homework;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.notice.NotFinishedFeedActivity;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.util.UserDisplayUtils;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.Attachment;
import com.qualatec.thrift.cloudcampus.ConfirmType;
import com.qualatec.thrift.cloudcampus.GetHomeworkListRsp;
import com.qualatec.thrift.cloudcampus.Homework;
import com.qualatec.thrift.cloudcampus.HomeworkState;
import com.qualatec.thrift.cloudcampus.PostOAActionRsp;

import java.util.ArrayList;

/**
 * 待确认的作业
 */

public class HomeUnCheckedActivity extends NotFinishedFeedActivity<Homework> {

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.uncheck_homework_title);
    }

    @Override
    protected RecyclerAdapter<Homework> createAdapter() {
        // Binds each Homework into item_homework. Views are reused across rows, so every
        // visibility, text and listener set below must be set again on each bind.
        return new RecyclerAdapter<Homework>(this, R.layout.item_homework, dataList) {

            // Holds the expanded or collapsed state of each row, keyed by adapter position, so a
            // reused view shows the right state for the row it now holds.
            private final SparseBooleanArray expandStates = new SparseBooleanArray();

            @Override
            protected void convert(final RecyclerViewHolder holder, final Homework homework) {
                TextView contentText = (TextView) holder.getView(R.id.expandable_text);
                ListView attachLv = (ListView) holder.getView(R.id.lv_homework_attach);

                // The attachment list is shown only when there is at least one attachment. A null
                // or empty list hides it.
                if (homework.attachmentList != null && homework.attachmentList.size() > 0) {
                    attachLv.setVisibility(View.VISIBLE);
                    attachLv.setAdapter(new BaseListAdapter2<Attachment>(HomeUnCheckedActivity.this.getApplicationContext(), R.layout.item_attach, homework.attachmentList) {

                        @Override
                        protected void convert(ViewHolder holder, final Attachment attachment) {

                            holder.setText(R.id.tv_item_attach, attachment.getName());
                            holder.setOnClickListener(R.id.ll_item_attach, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WebActivity.start(HomeUnCheckedActivity.this, attachment.webUrl, "附件详情");
                                }
                            });
                        }
                    });
                    // Sizes the nested ListView to fit all of its rows, since it does not scroll
                    // inside the outer list. For example, with 3 attachments, a 1 px divider and
                    // dp2px(34) giving 102 px, the height is 2*1 + 3*102 = 308 px.
                    int lvHeight = (attachLv.getCount() - 1) * attachLv.getDividerHeight() + attachLv.getCount() * DensityUtil.dp2px(34.0F); //34是item的高度
                    ViewGroup.LayoutParams layoutParams = attachLv.getLayoutParams();
                    layoutParams.height = lvHeight;
                    attachLv.setLayoutParams(layoutParams);
                } else {
                    attachLv.setVisibility(View.GONE);
                }

                ExpandableTextView expandableTextView = (ExpandableTextView) holder.getView(R.id.expand_text_view);
                ImageGridViewLinearLayout photoStub = (ImageGridViewLinearLayout) holder.getView(R.id.lv_homework_photos_stub);

                if (homework.photoURLs != null && homework.photoURLs.size() > 0) {
                    photoStub.setVisibility(View.VISIBLE);
                    photoStub.setImageUrls((ArrayList<String>) homework.photoURLs);
                    photoStub.setOriginalImageUrls((ArrayList<String>) homework.photoURLs);
                } else {
                    photoStub.setVisibility(View.GONE);
                }
                if (TextUtils.isEmpty(homework.content)) {
                    expandableTextView.setVisibility(View.GONE);
                } else {
                    expandableTextView.setVisibility(View.VISIBLE);
                    // Passing expandStates and this row's position lets the view restore whether
                    // this row was expanded.
                    expandableTextView.setText(homework.content, expandStates, holder.getPosition());
                    expandableTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                        private int savedPosition;

                        @Override
                        public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                            // When a row collapses, the outer list is moved with setSelection to
                            // the position the holder reports as first visible.
                            if (!isExpanded) {
                                savedPosition = holder.getFirstVisiblePosition();
                                mPullRecycler.setSelection(savedPosition);
                            }
                        }
                    });
                    // Runs after setText above, so the link spans apply to the content just bound.
                    SpanUtils.linkify(contentText);
                    contentText.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            TextView textView = (TextView) v;
                            // Long-pressing the content keeps its trimmed text in searchKey before
                            // the copy dialog opens.
                            searchKey = textView.getText().toString().trim();
                            DialogUtil.showListDialog(HomeUnCheckedActivity.this, R.array.chat_dialog_copy, new DialogUtil.DialogItemListener() {
                                @Override
                                public void onItemClick(CharSequence text, int position) {
                                }
                            });
                            return true;
                        }
                    });
                }
                // Produces a line of the form "<creator display name> 发布于 <formatted createTime>".
                holder.setText(R.id.tv_homework_information, UserDisplayUtils.getDisplayName(homework.creator) + " 发布于 " + DateUtils.formatDate(homework.createTime));

                // The delete action and its divider are always hidden in this list.
                holder.setVisible(R.id.tv_homework_operate_delete, false);
                holder.setVisible(R.id.line_divider, false);
                // NeedComfirm makes the button clickable and routes it to the shared
                // confirmClickListener. Finished shows a disabled "finished" label.
                if (HomeworkState.NeedComfirm.equals(homework.state)) {
                    holder.getView(R.id.tv_homework_state).setEnabled(true);
                    holder.setText(R.id.tv_homework_state, ResourceUtils.getString(R.string.homework_comfirm_finished));
                    holder.setOnClickListener(R.id.tv_homework_state, confirmClickListener);
                    // The tag is the only way confirmClickListener learns which Homework was
                    // tapped, so it must be set together with the listener.
                    holder.setTag(R.id.tv_homework_state, homework);
                } else if (HomeworkState.Finished.equals(homework.state)) {
                    holder.getView(R.id.tv_homework_state).setEnabled(false);
                    holder.setText(R.id.tv_homework_state, ResourceUtils.getString(R.string.homework_finished));
                }
            }
        };
    }

    /**
     * Shared by every row's confirm button. The Homework is read from the clicked view's tag, not
     * captured per row.
     */
    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final Homework homework = (Homework) view.getTag();
            NetworkManager.getInstance().sendReportRequest(new NetworkManager.ResponseCallback<PostOAActionRsp>() {
                @Override
                public void onSuccess(PostOAActionRsp rsp) {
                    // Updates the model itself, so that when the row is bound again it takes the
                    // Finished branch.
                    homework.setState(HomeworkState.Finished);
                    uncheckCount--;
                    // The tag is checked again because the view may have been rebound to another
                    // homework while the request was in flight. The button is changed only if it
                    // still shows the confirmed item.
                    if (view.getTag() instanceof Homework && ((Homework) view.getTag()).homeworkId == homework.homeworkId) {
                        view.setEnabled(false);
                        ((TextView) view).setText(ResourceUtils.getString(R.string.homework_finished));
                    }
                }

                @Override
                public void onError(String errorMessage, int errorCode) {
                    dismissProgressDialog();
                    ToastUtil.showToast(errorMessage);
                }
            }, ConfirmType.Confirm, homework.homeworkId);
            // The statistics event is reported on click, before the request's result is known.
            StatEvent.PREVIEW_WORK_FOR_PARENT_DOWN.reportEvent();
        }
    };

    @Override
    public void loadPage(final PageLoader.LoadCallback<Homework> callback, boolean isRefresh) {
        NetworkManager.getInstance().sendHomeworkListRequest(new NetworkManager.ResponseCallback<GetHomeworkListRsp>() {
            @Override
            public void onSuccess(GetHomeworkListRsp rsp) {
                if (rsp != null) {
                    // Keeps the context returned with this page and persists it, so the next
                    // load-more continues after these rows.
                    pageContext = rsp.context;
                    CommonPageContextBean.savePageContext("unCheckHomework", pageContext);
                    callback.onLoaded(rsp.homeworkList, rsp.hasMore);
                } else {
                    ToastUtil.showToast(R.string.feed_refresh_error);
                }
                // Runs for both a normal and a null response, so the empty view and the adapter
                // always reflect the current data.
                updateEmptyView();
                adapter.refresh();
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                updateEmptyView();
                ToastUtil.showToast(errorMessage);
                // Both the refresh and the load-more indicators are stopped, because the error
                // path does not know which kind of load was running.
                mPullRecycler.finishRefresh();
                mPullRecycler.finishLoadMore();
            }
        }, isRefresh ? null : loadPageContext(), true, 0L);
    }
}
