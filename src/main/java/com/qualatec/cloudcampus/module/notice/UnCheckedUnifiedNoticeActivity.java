/*
 * Pages through notices awaiting confirmation, mixing school and class notices that are each
 * wrapped in UnifiedNoticeBean. requestData fetches a page through NetworkManager, stores the page
 * context, toggles pull-to-load from the server's has-more flag and converts the response to
 * beans. convert binds each row: it takes fields from schoolNoticeFeed when type is 2 and from
 * classNoticeFeed otherwise, then fills attachments, photos, expandable content with long-press
 * copy, and a state button. confirmClickListener reads the bean from that button's tag and sends
 * the confirm request matching the bean type. On success it disables the button and marks the bean
 * Finished.
 */
package com.qualatec.cloudcampus.module.notice;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.base.util.ClipboardUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.NetworkManager.ResponseCallback;
import com.qualatec.cloudcampus.ui.base.BaseRecyclerActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.util.UserDisplayUtils;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.thrift.cloudcampus.Attachment;
import com.qualatec.thrift.cloudcampus.ConfirmSchoolNoticeRsp;
import com.qualatec.thrift.cloudcampus.ConfirmStatus;
import com.qualatec.thrift.cloudcampus.ConfirmType;
import com.qualatec.thrift.cloudcampus.GetNoticeListByAPPRsp;
import com.qualatec.thrift.cloudcampus.NoticeFeed;
import com.qualatec.thrift.cloudcampus.NoticePageContext;
import com.qualatec.thrift.cloudcampus.PostOAActionRsp;
import com.qualatec.thrift.cloudcampus.SchoolNoticeFeed;
import com.qualatec.thrift.cloudcampus.UserInfo;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import rx.Observable;
import rx.functions.Func1;

public class UnCheckedUnifiedNoticeActivity extends BaseRecyclerActivity<UnifiedNoticeBean, NoticePageContext> {
    public static final int UNCHECKED_NOTICE_TYPE = 3;

    /**
     * Shared by all rows and passed to ExpandableTextView.setText together with the item position,
     * so expanded state is keyed by position.
     */
    private final SparseBooleanArray expandStates = new SparseBooleanArray();
    /**
     * Holds the long-pressed text until the copy item in the dialog is chosen.
     */
    protected String copiedText;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.uncheck_notice_title);
    }

    @Override
    protected void onEmptyViewInflated() {
        setEmptyText(R.string.null_notice);
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
    }

    @Override
    protected void convert(final RecyclerViewHolder holder, final UnifiedNoticeBean dataBean) {
        List<Attachment> attachments;
        List<String> photoUrls;
        String content;
        UserInfo creator;
        ConfirmStatus state;

        // Type 2 reads from the school notice; every other type reads the same fields from the
        // class notice.
        if (dataBean.type == 2) {
            SchoolNoticeFeed bean = dataBean.schoolNoticeFeed;
            attachments = bean.getAttachmentList();
            photoUrls = bean.getPhotoURLs();
            content = bean.getContent();
            state = bean.getState();
            creator = bean.getCreator();
        } else {
            NoticeFeed bean = dataBean.classNoticeFeed;
            attachments = bean.getAttachmentList();
            photoUrls = bean.getPhotoURLs();
            content = bean.getContent();
            state = bean.getState();
            creator = bean.getCreator();
        }


        ExpandableTextView expandableTextView = (ExpandableTextView) holder.getView(R.id.expand_text_view);

        TextView expandableTextView_newUI = (TextView) holder.getView(R.id.expandable_text);

        TextView tv_notice_information = (TextView) holder.getView(R.id.tv_notice_information);
        //附件
        final ListView attachListView = (ListView) holder.getView(R.id.lv_notice_attach);

        if (attachments != null && attachments.size() > 0) {
            attachListView.setVisibility(View.VISIBLE);
            // A new adapter is built for each bound row, and every attachment row it converts
            // resets the list height.
            BaseListAdapter2<Attachment> attachAdapter = new BaseListAdapter2<Attachment>(this, R.layout.item_attach, attachments) {
                @Override
                protected void convert(ViewHolder holder, final Attachment data) {
                    holder.setText(R.id.tv_item_attach, data.getName());
                    holder.setOnClickListener(R.id.ll_item_attach, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the attachment's web URL in WebActivity under a fixed title.
                            WebActivity.start(UnCheckedUnifiedNoticeActivity.this, data.getWebUrl(), "附件详情");
                        }
                    });
                    // Size the list to show every attachment row
                    int totalHeight = (attachListView.getCount() - 1) * attachListView.getDividerHeight() + (attachListView.getCount()) * DensityUtil.dp2px(34.0F);
                    // With 3 attachments and a 2 px divider the height is 2*2 + 3*dp2px(34), i.e.
                    // 34 dp per row plus dividers between rows.
                    ViewGroup.LayoutParams params = attachListView.getLayoutParams();
                    params.height = totalHeight;
                    attachListView.setLayoutParams(params);
                }
            };
            attachListView.setAdapter(attachAdapter);
        } else {
            attachListView.setVisibility(View.GONE);
        }

        //photo
        ImageGridViewLinearLayout photoListView = (ImageGridViewLinearLayout) holder.getView(R.id.lv_notice_photos_stub);
        if (photoUrls != null && photoUrls.size() > 0) {
            photoListView.setVisibility(View.VISIBLE);
            // The casts require the feed's lists to be ArrayList instances; any other List type
            // throws ClassCastException.
            photoListView.setImageUrls((ArrayList<String>) photoUrls);
            photoListView.setOriginalImageUrls((ArrayList<String>) photoUrls);
        } else {
            photoListView.setVisibility(View.GONE);
        }

        //内容
        if (TextUtils.isEmpty(content)) {
            expandableTextView.setVisibility(View.GONE);
        } else {
            expandableTextView.setVisibility(View.VISIBLE);
            // The adapter position lets ExpandableTextView look up this row's entry in
            // expandStates.
            expandableTextView.setText(content, expandStates, holder.getItemPosition());
            expandableTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                private int position;

                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    // Scroll back to the item when its text collapses
                    if (!isExpanded) {
                        // Position is read when the callback fires, not at bind time, so it
                        // reflects the row's current place.
                        position = holder.getItemPosition();
                        recyclerView.setSelection(position);
                    }
                }
            });

            // Long-press and link handling go on the inner expandable_text view, not on the
            // ExpandableTextView wrapper.
            SpanUtils.linkify(expandableTextView_newUI);
            expandableTextView_newUI.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    copiedText = ((TextView) v).getText().toString().trim();
                    DialogUtil.showItemsDialog(UnCheckedUnifiedNoticeActivity.this, R.array.chat_dialog_copy, new DialogUtil.DialogItemListener() {
                        @Override
                        public void onItemClick(CharSequence text, int index) {
                            // Copies only when the first dialog item is chosen and its text
                            // matches the first string of the same array.
                            if (index == 0 && text != null && text.equals(getResources().getStringArray(R.array.chat_dialog_copy)[0])) {
                                Logger.debug("only copy ...");
                                ClipboardUtil.copy(copiedText);
                            }
                        }
                    });
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });
        }

        // 状态
        if (ConfirmStatus.NeedComfirm.equals(state)) {
            holder.setVisible(R.id.tv_notice_state, true);
            holder.getView(R.id.tv_notice_state).setEnabled(true);
            holder.setText(R.id.tv_notice_state, ResourceUtils.getString(R.string.confirm_read));
            holder.setOnClickListener(R.id.tv_notice_state, confirmClickListener);
            holder.setTag(R.id.tv_notice_state, dataBean);
        } else if (ConfirmStatus.Finished.equals(state)) {
            holder.getView(R.id.tv_notice_state).setEnabled(false);
            holder.setVisible(R.id.tv_notice_state, true);
            holder.setText(R.id.tv_notice_state, ResourceUtils.getString(R.string.confirmed));
        }

        // Row caption is the creator's display name followed by the formatted creation time.
        tv_notice_information.setText(UserDisplayUtils.getDisplayName(creator) + " 发布于 " + DateUtils.formatTime(dataBean.createTime));//通知描述

        holder.setVisible(R.id.line_divider, false);
        holder.setVisible(R.id.tv_notice_operate_delete, false);
    }

    /**
     * One listener serves all rows; the bean comes from the clicked view's tag, set in convert.
     */
    protected View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final UnifiedNoticeBean dataBean = (UnifiedNoticeBean) v.getTag();
            if(dataBean.type == 2) {
                NetworkManager.getInstance().confirmSchoolNotice(new ResponseCallback<ConfirmSchoolNoticeRsp>() {
                    @Override
                    public void onSuccess(ConfirmSchoolNoticeRsp rsp) {
                        // The row may have been rebound to another notice during the request, so
                        // the view is changed only if it still carries this bean. The bean's state
                        // is updated regardless, so a later rebind shows it as Finished.
                        if (dataBean.equals(v.getTag())) {
                            v.setEnabled(false);
                            ((TextView) v).setText(ResourceUtils.getString(R.string.confirmed));
                        }
                        dataBean.schoolNoticeFeed.setState(ConfirmStatus.Finished);
                    }

                    @Override
                    public void onError(String error, int errorCode) {
                        dismissProgressDialog();
                        ToastUtil.showToast(error);
                    }
                }, dataBean.noticeId);
            } else {
                // Class notices are confirmed through a generic report request with
                // ConfirmType.NoticeChecked rather than a notice-specific call.
                NetworkManager.getInstance().sendReportRequest(new ResponseCallback<PostOAActionRsp>() {
                    @Override
                    public void onSuccess(PostOAActionRsp rsp) {
                        if (dataBean.equals(v.getTag())) {
                            v.setEnabled(false);
                            ((TextView) v).setText(ResourceUtils.getString(R.string.confirmed));
                        }
                        dataBean.classNoticeFeed.setState(ConfirmStatus.Finished);
                    }

                    @Override
                    public void onError(String error, int errorCode) {
                        dismissProgressDialog();
                        ToastUtil.showToast(error);
                    }
                }, ConfirmType.NoticeChecked, dataBean.noticeId);
            }

            // The event is reported on every click, before either request returns.
            StatEvent.PREVIEW_WORK_FOR_PARENT_DOWN.reportEvent(); //统计元素 按钮区动线 确认 点击
        }
    };

    @Override
    public int getItemLayoutId() {
        return R.layout.item_notice;
    }

    @Override
    public String getPageKey() {
        return "unifiedNotice";
    }

    @Override
    public Observable<List<UnifiedNoticeBean>> requestData(boolean refresh) {
        // A refresh passes null to start from the first page; otherwise the current adapter data
        // is passed so the next page follows it.
        return NetworkManager.getInstance().getNoticeListByApp(refresh ? null : getAdapterData(), true).map(new Func1<GetNoticeListByAPPRsp, List<UnifiedNoticeBean>>() {
            @Override
            public List<UnifiedNoticeBean> call(GetNoticeListByAPPRsp getNoticeListByAPPRsp) {
                // Stores the page context under the same key that getPageKey returns, so
                // the next page request can use it.
                putData("unifiedNotice", getNoticeListByAPPRsp.getContext());
                // Loading more stays enabled only while the server reports further pages.
                setPullEnabled(getNoticeListByAPPRsp.isHasMore());
                return UnifiedNoticeBean.fromResponse(getNoticeListByAPPRsp);
            }
        });
    }

    @Override
    public Class<UnifiedNoticeBean> getItemClass() {
        return null;
    }


    @Override
    public void finish() {
        // A fixed result code is set on every close, so the caller receives a result however this
        // screen is left.
        setResult(9437184);
        super.finish();
    }
}
