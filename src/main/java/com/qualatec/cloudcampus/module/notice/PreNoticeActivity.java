/*
 * Lists scheduled notices that have not been sent yet and lets the user delete them. Paging goes
 * through the recycler base: requestData fetches a page, stores its page context under
 * "preNotice", sets pull-to-load from the hasMore flag and converts the response into beans.
 * convert binds each row, reading school-notice fields for type 2 and class-notice fields for any
 * other type. Deleting starts from a shared click listener that finds the bean in the view tag and
 * asks for confirmation. It then reports a stat event, sends a type-specific request and removes
 * the bean from the adapter only on success.
 */
package com.qualatec.cloudcampus.module.notice;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.base.util.ClipboardUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.BaseRecyclerActivity;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.thrift.cloudcampus.ClassInfo;
import com.qualatec.thrift.cloudcampus.GetPreNoticeListRsp;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;

import org.apache.thrift.TBase;

import rx.Observable;
import rx.functions.Func1;

public class PreNoticeActivity extends BaseRecyclerActivity<PreNoticeBean, CommonPageContext> {

    /**
     * Expand states are kept per item position, so a rebound row keeps its expanded or collapsed
     * state.
     */
    private final SparseBooleanArray mExpandStates = new SparseBooleanArray();

    /**
     * Holds the long-pressed text until the copy dialog callback fires.
     */
    protected String mLongPressText;

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_notice;
    }

    @Override
    protected void convert(final RecyclerViewHolder holder, final PreNoticeBean bean) {
        // The state label is hidden, and the delete button gets the shared listener with the row's
        // bean as its tag, so onClick can find the bean.
        holder.setVisible(R.id.tv_notice_state, false);
        holder.setOnClickListener(R.id.tv_notice_operate_delete, deleteClickListener);
        holder.setTag(R.id.tv_notice_operate_delete, bean);

        TextView ctv = (TextView) holder.getView(R.id.expandable_text);

        String information = null;
        String pretype = "将于";
        // The prefix is followed by the formatted createTime of the bean.
        String preInfo = pretype + DateUtils.formatDateTime(bean.createTime);

        String noticeText = "";

        List<String> pictures = null;

        // Type 2 reads the school notice feed; any other type reads the class notice feed.
        if (bean.type == 2) {
            noticeText = bean.schoolNoticeFeed.content;
            if (StringUtils.isNotEmpty(bean.schoolNoticeFeed.scopeInfo)) {
                information = preInfo + " 发送给 " + bean.schoolNoticeFeed.scopeInfo;
            } else {
                information = preInfo;
            }

            pictures = bean.schoolNoticeFeed.photoURLs;
        } else {
            noticeText = bean.classNoticeFeed.content;

            StringBuilder stringBuilder = new StringBuilder();
            for (ClassInfo classInfo : bean.classNoticeFeed.classInfos) {
                // Each class name is followed by "、", and the trailing one is cut off afterwards;
                // for example, classes A and B give "A、B、" and then "A、B". With no classes, only
                // the time prefix is shown.
                stringBuilder.append(classInfo.className).append("、");
            }
            if (StringUtils.isNotEmpty(stringBuilder)) {
                information = preInfo + " 发送给 " + stringBuilder.substring(0, stringBuilder.length() - 1);
            } else {
                information = preInfo;
            }


            pictures = bean.classNoticeFeed.photoURLs;
        }

        holder.setText(R.id.tv_notice_information, information);

        ExpandableTextView etv = (ExpandableTextView) holder.getView(R.id.expand_text_view);

        if (TextUtils.isEmpty(noticeText)) {
            etv.setVisibility(View.GONE);
        } else {
            etv.setVisibility(View.VISIBLE);
            // The adapter position is the key into the shared expand-state array.
            etv.setText(noticeText, mExpandStates, holder.getItemPosition());
            etv.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                private int savedPosition;

                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    // On collapse, the list scrolls back to this row.
                    if (!isExpanded) {
                        savedPosition = holder.getItemPosition();
                        recyclerView.setSelection(savedPosition);
                    }
                }
            });

            //设置可点击的链接和内容
            SpanUtils.linkify(ctv);
            ctv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The text is trimmed and kept in a field because the dialog callback runs
                    // later.
                    mLongPressText = ((TextView) view).getText().toString().trim();
                    DialogUtil.showItemDialog(PreNoticeActivity.this, R.array.chat_dialog_copy, new DialogUtil.DialogItemListener() {
                        @Override
                        public void onItemClick(CharSequence selectString, int position) {
                            // Text is copied only when the first item is chosen and its label
                            // equals the first entry of the copy array.
                            if (position == 0 && selectString != null && selectString.equals(getResources().getStringArray(R.array.chat_dialog_copy)[0])) {
                                Logger.debug("only copy ...");
                                ClipboardUtil.copy(mLongPressText);
                            }
                        }
                    });
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }


        ImageGridViewLinearLayout imageGridViewLinearLayout = (ImageGridViewLinearLayout) holder.getView(R.id.lv_notice_photos_stub);
        // A null or empty picture list hides the image grid.
        if (pictures != null && pictures.size() > 0) {
            imageGridViewLinearLayout.setVisibility(View.VISIBLE);
            imageGridViewLinearLayout.setImageUrls((ArrayList<String>) pictures);
            // The same URL list serves as both the thumbnails and the originals.
            imageGridViewLinearLayout.setOriginalImageUrls((ArrayList<String>) pictures);
        } else {
            imageGridViewLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public Observable<List<PreNoticeBean>> requestData(boolean isRefresh) {

        // A refresh passes null to start from the beginning; otherwise the current adapter data
        // goes along to fetch the next page.
        return NetworkManager.getInstance().getPreNoticeList(isRefresh ? null : getAdapterData())

                .map(new Func1<GetPreNoticeListRsp, List<PreNoticeBean>>() {
                    @Override
                    public List<PreNoticeBean> call(GetPreNoticeListRsp rsp) {
                        // The page context is stored under the page key before the beans are
                        // built.
                        putData(getPageKey(), rsp.getContext());
                        // Pull-to-load stays enabled only while the server reports more pages.
                        setPullEnabled(rsp.isHasMore());
                        return PreNoticeBean.fromResponse(rsp);
                    }
                });
    }

    @Override
    public String getPageKey() {
        return "preNotice";
    }

    @Override
    public Class getItemClass() {
        return PreNoticeBean.class;
    }

    @Override
    public void onInitTitle() {
        setTitleID(R.string.notice_pre);
        setBackBtn();
    }

    @Override
    public void finish() {
        // Every exit sets the fixed result code 0x900000.
        setResult(0x900000);
        super.finish();
    }

    public void deleteNotice(final PreNoticeBean notice) {
        showProgressDialog(R.string.homework_deleting);
        NetworkManager.ResponseCallback<TBase> callback = new NetworkManager.ResponseCallback<TBase>() {
            @Override
            public void onSuccess(TBase data) {
                // The bean is removed only on success; on error the list stays unchanged.
                adapter.getData().remove(notice);
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                ToastUtil.show(errorMsg);
                dismissProgressDialog();
            }
        };
        // Type 2 notices use the user-flag request, and all others use the long-bool request; both
        // pass true.
        if (notice.type == 2) {
            NetworkManager.getInstance().sendUserFlagRequest(callback, notice.noticeId, true);
        } else {
            NetworkManager.getInstance().sendLongBoolRequest(callback, notice.noticeId, true);
        }
    }

    /**
     * One listener serves every row, finding the bean through the view tag set in convert.
     */
    protected View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final PreNoticeBean info = (PreNoticeBean) v.getTag();
            DialogUtil.showConfirmDialog(PreNoticeActivity.this,
                    getString(R.string.pre_notice_delete_confirm),
                    new DialogUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // The stat event is reported only on confirm, before the delete
                            // request is sent.
                            StatEvent.NOTICE_PRE_LIST_PAGE_DELETE_BTN.reportEvent();
                            deleteNotice(info);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    };

}
