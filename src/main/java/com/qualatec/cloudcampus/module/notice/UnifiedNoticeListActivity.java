/*
 * Shows one paged list that mixes class notices and school notices, each wrapped in a
 * UnifiedNoticeBean whose type is 2 for a school feed and otherwise a class feed. It lets the user
 * confirm, open feedback for, copy or delete those notices. requestData loads pages through
 * NetworkManager, stores the returned page context and, on refresh, resets the header counters;
 * convert then binds each bean, reading both feed kinds into the same local variables. The header
 * bar is driven by shared state (tip, uncheckCount, preNoticeCount) that the event handlers, the
 * confirm flow and returned activity results all change before calling refreshNoticeBar. Newly
 * posted notices arrive as EventBus events and are either counted as pre-published or inserted
 * straight into the list.
 */
package com.qualatec.cloudcampus.module.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatec.common.AppContext;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.base.util.ClipboardUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.data.bean.TempClassInfo;
import com.qualatec.cloudcampus.event.ConversationEvent;
import com.qualatec.cloudcampus.event.RefreshEvent;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.BaseRecyclerActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.util.UserDisplayUtils;
import com.qualatec.cloudcampus.view.adapter.CommonListAdapter;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.thrift.cloudcampus.Attachment;
import com.qualatec.thrift.cloudcampus.ClassInfo;
import com.qualatec.thrift.cloudcampus.ConfirmSchoolNoticeRsp;
import com.qualatec.thrift.cloudcampus.ConfirmStatus;
import com.qualatec.thrift.cloudcampus.ConfirmType;
import com.qualatec.thrift.cloudcampus.GetNoticeListByAPPRsp;
import com.qualatec.thrift.cloudcampus.NoticeFeed;
import com.qualatec.thrift.cloudcampus.NoticePageContext;
import com.qualatec.thrift.cloudcampus.PostNoticeFeedRsp;
import com.qualatec.thrift.cloudcampus.PostOAActionRsp;
import com.qualatec.thrift.cloudcampus.PostSchoolNoticeRsp;
import com.qualatec.thrift.cloudcampus.SchoolNoticeFeed;
import com.qualatec.thrift.cloudcampus.Tip;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.cloudcampus.UserRole;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TBase;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Func1;
import logging.core.Logger;

public class UnifiedNoticeListActivity extends BaseRecyclerActivity<UnifiedNoticeBean, NoticePageContext> {

    /**
     * Role read in onInitData; only Teacher and Staff get the publish entry in the title bar and
     * the publish button in the empty view.
     */
    private UserRole userRole;
    /**
     * Current account id, used as the prefix of the cache key written by persistUncheckCount.
     */
    protected long userId;
    /**
     * Notices still awaiting confirmation. It is set from each refreshed response and lowered by
     * one per successful confirm in markConfirmed, and it is shown in the header when no tip takes
     * priority.
     */
    protected int uncheckCount;

    /**
     * Tip from the last refreshed response; while it is present and not marked hidden in the
     * cache, it replaces the unchecked count in the header.
     */
    private Tip tip;
    private TextView uncheckCountView;
    private LinearLayout uncheckBarLayout;
    private View publishLineView;
    private TextView prePublishView;
    /**
     * Number of notices dated ahead of now, shown as the pre-publish entry. It is reset on each
     * refresh and raised by one for every posted notice whose creation time is more than two
     * minutes ahead.
     */
    private long preNoticeCount;
    /**
     * Root of the header inflated in createHeaderView. refreshNoticeBar dereferences it and its
     * child views, so createHeaderView has to have run before the first refreshNoticeBar call.
     */
    private View headerView;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.notice);
        // Teachers and staff get the publish text on the right of the title; other roles get no
        // right-hand text.
        if (UserRole.Teacher == userRole || UserRole.Staff == userRole) {
            setRightText(ResourceUtils.getString(R.string.publish_notice));
        }
    }

    @Override
    protected void onEmptyViewInflated() {
        // Icon, text and button label for the empty list; whether the button is visible is decided
        // by role in onInitView.
        setEmptyIcon(R.drawable.null_notice);
        setEmptyText(R.string.null_notice);
        setEmptyButtonText(R.string.publish_notice);
    }

    @Override
    public void onRightClick(View view) {
        // Reports the event with the identity tag, then opens the publish screen with type 20 and
        // request code 8. The empty-view button starts the same screen the same way, but reports
        // without the tag.
        StatEvent.PREVIEW_NOTICE_TEACHER.reportEventWithType(AccountManager.getInstance().getIdentityTag());
        Intent intent = new Intent(this, NoticePublishActivity.class);
        intent.putExtra("type", 20);
        startActivityForResult(intent, 8);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent refreshEvent) {
        // Any non-null refresh event reloads the list through recyclerView.refresh.
        if (null != refreshEvent) {
            recyclerView.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostNoticeFeedRsp rsp) {
        NoticeFeed noticeFeed = rsp.getNoticeFeed();
        // The creation time is compared with the current milliseconds divided by 1000, so it is
        // read in seconds. A notice dated more than 120 seconds ahead is only counted: createTime
        // = now + 300 gives 180 > 0. With createTime = now + 60 the result is -60, and the feed is
        // inserted as a type 1 bean.
        if (StringUtils.isNotEmpty(noticeFeed) && noticeFeed.getCreateTime() - 2 * 60 > System.currentTimeMillis() / 1000) {
            preNoticeCount++;
            refreshNoticeBar();
        } else {
            insertItem(new UnifiedNoticeBean(noticeFeed.getNoticeId(), noticeFeed.getCreateTime(), 1, noticeFeed, null));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PostSchoolNoticeRsp rsp) {
        SchoolNoticeFeed notice = rsp.getNotice();
        // Same two-minute rule as the class-notice handler, but the feed is wrapped as a type 2
        // bean that holds only the school feed.
        if (StringUtils.isNotEmpty(notice) && notice.getCreateTime() - 2 * 60 > System.currentTimeMillis() / 1000) {
            preNoticeCount++;
            refreshNoticeBar();
        } else {
            insertItem(new UnifiedNoticeBean(notice.getNoticeId(), notice.getCreateTime(), 2, null, notice));
        }
    }

    private Button privilegeBuyButton;
    private String privilegeNoticeKey;

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // The base class initialises first; the account values below are read afterwards.
        super.onInitData(savedInstanceState);
        userRole = AccountManager.getInstance().getRole();
        userId = AccountManager.getInstance().getUserId();
        // The key joins the user id, the class name and a fixed suffix, so the hidden state of the
        // tip is kept separately for each account.
        privilegeNoticeKey = AccountManager.getInstance().getUserId() + UnifiedNoticeListActivity.class.getSimpleName() + "privilegeNotice";
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // The empty-view publish button follows the same role rule as the title's right text.
        if (userRole == UserRole.Staff || userRole == UserRole.Teacher) {
            showEmptyButton();
        } else {
            hideEmptyButton();
        }
        getEmptyButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatEvent.PREVIEW_NOTICE_TEACHER.reportEvent();
                Intent intent = new Intent(UnifiedNoticeListActivity.this, NoticePublishActivity.class);
                intent.putExtra("type", 20);
                startActivityForResult(intent, 8);
            }
        });
        // This buy button belongs to the layout from getOtherLayoutRes. Its click handler is set
        // in requestData only when a response reports privilege status 1.
        privilegeBuyButton = ((Button) getOtherView().findViewById(R.id.empty_view_privilege_btn));
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_notice;
    }

    @Override
    public View createHeaderView() {
        // The header and its child views are kept in fields because refreshNoticeBar updates them
        // after every refresh, event and returned result.
        View view = headerView = getLayoutInflater().inflate(R.layout.uncheck_notice_bar, recyclerView, false);
        uncheckBarLayout = ((LinearLayout) view.findViewById(R.id.uncheck_count_number_layout));
        uncheckCountView = ((TextView) view.findViewById(R.id.uncheck_count_number_notice_bar));
        publishLineView = view.findViewById(R.id.view_publish_line);
        prePublishView = (TextView) view.findViewById(R.id.tv_publish_pre_notice);
        return view;
    }

    @Override
    public int getOtherLayoutRes() {
        // Layout that holds the privilege buy button, shown when requestData switches the flipper.
        return R.layout.privilege_empty_view;
    }

    @Override
    protected void convert(final RecyclerViewHolder holder, final UnifiedNoticeBean bean) {
        List<Attachment> attachmentList;
        List<String> photoURLs;
        String content;
        ConfirmStatus state;
        UserInfo creator;

        // Copies the fields both feed kinds share into locals so the binding below needs no
        // further branching. Any type other than 2 is read as a class feed.
        if (bean.type == 2) {
            SchoolNoticeFeed schoolNoticeFeed = bean.schoolNoticeFeed;
            attachmentList = schoolNoticeFeed.getAttachmentList();
            photoURLs = schoolNoticeFeed.getPhotoURLs();
            content = schoolNoticeFeed.getContent();
            state = schoolNoticeFeed.getState();
            creator = schoolNoticeFeed.getCreator();
        } else {
            NoticeFeed classNoticeFeed = bean.classNoticeFeed;
            attachmentList = classNoticeFeed.getAttachmentList();
            photoURLs = classNoticeFeed.getPhotoURLs();
            content = classNoticeFeed.getContent();
            state = classNoticeFeed.getState();
            creator = classNoticeFeed.getCreator();
        }

        final TextView expandableTextView = (TextView) holder.getView(R.id.expandable_text);
        TextView tvNoticeInformation = (TextView) holder.getView(R.id.tv_notice_information);

        final ListView lvNoticeAttach = (ListView) holder.getView(R.id.lv_notice_attach);
        // Each attachment row shows its name and, when tapped, opens the attachment's web URL in
        // WebActivity.
        if (attachmentList != null && attachmentList.size() > 0) {//附件
            lvNoticeAttach.setVisibility(View.VISIBLE);
            lvNoticeAttach.setAdapter(new CommonListAdapter<Attachment>(UnifiedNoticeListActivity.this, R.layout.item_attach, attachmentList) {
                @Override
                protected void convert(ViewHolder holder, final Attachment attachment) {
                    holder.setText(R.id.tv_item_attach, attachment.getName());
                    holder.setOnClickListener(R.id.ll_item_attach, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebActivity.start(UnifiedNoticeListActivity.this, attachment.getWebUrl(), "附件详情");
                        }
                    });

                    // Stretch the list to show every attachment row
                    int totalHeight = lvNoticeAttach.getCount() * DensityUtil.dip2px(34.0F) + (lvNoticeAttach.getCount() - 1) * lvNoticeAttach.getDividerHeight();
                    // Worked example: with 3 attachments, 34 dip converted to 68 px and a 1 px
                    // divider, the height is 3*68 + 2*1 = 206. It is recomputed as each attachment
                    // row binds and gives the same value each time.
                    ViewGroup.LayoutParams params = lvNoticeAttach.getLayoutParams();
                    params.height = totalHeight;
                    lvNoticeAttach.setLayoutParams(params);
                }
            });
        } else {
            lvNoticeAttach.setVisibility(View.GONE);
        }

        ImageGridViewLinearLayout ivGridViewLinearLayout = (ImageGridViewLinearLayout) holder.getView(R.id.lv_notice_photos_stub);
        if (photoURLs != null && photoURLs.size() > 0) {
            ivGridViewLinearLayout.setVisibility(View.VISIBLE);
            // The URL list is cast to ArrayList, so a feed returning any other List type would
            // throw here. The same list serves as both the thumbnail and the original image URLs.
            ivGridViewLinearLayout.setImageUrls((ArrayList<String>) photoURLs);
            ivGridViewLinearLayout.setOriginalImageUrls((ArrayList<String>) photoURLs);
        } else {
            ivGridViewLinearLayout.setVisibility(View.GONE);
        }

        ExpandableTextView expand_text_view = (ExpandableTextView) holder.getView(R.id.expand_text_view);
        if (TextUtils.isEmpty(content)) {
            expand_text_view.setVisibility(View.GONE);
        } else {
            expand_text_view.setVisibility(View.VISIBLE);
            // The shared expandedStates array and the row position are passed along with the text,
            // so expanded state is tracked by item position rather than by the recycled view.
            expand_text_view.setText(content, expandedStates, holder.getItemPosition());
            expand_text_view.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                private int position;

                @Override
                public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                    // Only collapsing moves the list. It selects this row using the position read
                    // when the state changes, not the one captured at bind time.
                    if (!isExpanded) {
                        position = holder.getItemPosition();
                        recyclerView.setSelection(position);
                    }
                }
            });

            // Links are applied to the inner text view, which also receives the long-press copy
            // menu.
            SpanUtils.linkify(expandableTextView);
            expandableTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The trimmed text goes into the shared copyText field, which the dialog
                    // callback reads later. Item 0 copies only when its label equals the first
                    // entry of the chat_dialog_copy array.
                    copyText = ((TextView) view).getText().toString().trim();
                    DialogUtil.showListDialog(UnifiedNoticeListActivity.this, R.array.chat_dialog_copy, new DialogUtil.DialogItemListener() {
                        @Override
                        public void onItemClick(CharSequence charSequence, int which) {
                            if (which == 0 && charSequence != null && charSequence.equals(getResources().getStringArray(R.array.chat_dialog_copy)[0])) {
                                Logger.debug("only copy ...");
                                ClipboardUtil.copy(copyText);
                            }
                        }
                    });
                    return true;
                }
            });
        }

        // The confirm state picks the action: NeedComfirm binds the confirm handler, Check binds
        // the feedback handler, Finished shows a disabled confirmed label, and None or null hides
        // the label. The bean is set as the tag because the shared listeners read it back from the
        // clicked view.
        if (ConfirmStatus.NeedComfirm.equals(state)) {
            holder.setVisible(R.id.tv_notice_state, true);
            holder.getView(R.id.tv_notice_state).setEnabled(true);
            holder.setText(R.id.tv_notice_state, ResourceUtils.getString(R.string.confirm_read));
            holder.setOnClickListener(R.id.tv_notice_state, confirmClickListener);
            holder.setTag(R.id.tv_notice_state, bean);
        } else if (ConfirmStatus.Check.equals(state)) {
            holder.setVisible(R.id.tv_notice_state, true);
            holder.getView(R.id.tv_notice_state).setEnabled(true);
            holder.setText(R.id.tv_notice_state, ResourceUtils.getString(R.string.check_feedback));
            holder.setOnClickListener(R.id.tv_notice_state, feedbackClickListener);
            holder.setTag(R.id.tv_notice_state, bean);
        } else if (ConfirmStatus.Finished.equals(state)) {
            holder.getView(R.id.tv_notice_state).setEnabled(false);
            holder.setVisible(R.id.tv_notice_state, true);
            holder.setText(R.id.tv_notice_state, ResourceUtils.getString(R.string.confirmed));
        } else if (ConfirmStatus.None.equals(state)) {
            holder.setVisible(R.id.tv_notice_state, false);
        } else if (state == null) {
            holder.setVisible(R.id.tv_notice_state, false);
        }

        // Notices the current user created show the time and recipients plus a delete action.
        // Other notices show the creator's display name and publish time, with delete hidden. Both
        // branches set visibility explicitly because a rebound row keeps the previous item's
        // settings.
        if (creator.getUserId() == AccountManager.getInstance().getUserId()) {
            String from = "" + DateUtils.formatTime(bean.createTime);
            if (bean.type == 2) {
                if (StringUtils.isNotEmpty(bean.schoolNoticeFeed.scopeInfo))
                    from += " 发送给 " + bean.schoolNoticeFeed.scopeInfo;
            } else {
                StringBuilder builder = new StringBuilder();
                // Class names are joined with "、" and the trailing separator is dropped: classes A
                // and B build "A、B、" and show "A、B". With no classes the builder stays empty and
                // no recipient text is added.
                for (ClassInfo classInfo : bean.classNoticeFeed.classInfos) {
                    builder.append(classInfo.className).append("、");
                }
                if (StringUtils.isNotEmpty(builder))
                    from += " 发送给 " + builder.substring(0, builder.length() - 1);
            }

            holder.setVisible(R.id.line_divider, true);//显示
            holder.setVisible(R.id.tv_notice_operate_delete, true);//显示
            holder.setOnClickListener(R.id.tv_notice_operate_delete, deleteClickListener);//删除
            holder.setTag(R.id.tv_notice_operate_delete, bean);//删除
            tvNoticeInformation.setText(from);
        } else {
            String from = "" + UserDisplayUtils.getDisplayName(creator);
            String sendTime = from + " 发布于 " + DateUtils.formatTime(bean.createTime);
            tvNoticeInformation.setText(sendTime);
            holder.setVisible(R.id.line_divider, false);//隐藏
            holder.setVisible(R.id.tv_notice_operate_delete, false);
        }
    }

    /**
     * Expanded flags per position, shared by every row's ExpandableTextView for the life of the
     * activity.
     */
    private final SparseBooleanArray expandedStates = new SparseBooleanArray();

    /**
     * Text captured by the last long press, read by the copy dialog's callback.
     */
    protected String copyText;

    protected View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The bean comes from the tag set in convert. School notices go through
            // confirmSchoolNotice, and class notices send a NoticeChecked report. Both success
            // paths set the feed state to Finished before markConfirmed, so a later rebind shows
            // the confirmed label.
            final UnifiedNoticeBean bean = (UnifiedNoticeBean) view.getTag();
            StatEvent.NOTICE_FEED_SURE.reportEventWithType(AccountManager.getInstance().getIdentityTag());
            if (bean.type == 2) {
                NetworkManager.getInstance().confirmSchoolNotice(new NetworkManager.ResponseCallback<ConfirmSchoolNoticeRsp>() {
                    @Override
                    public void onSuccess(ConfirmSchoolNoticeRsp confirmSchoolNoticeRsp) {
                        bean.schoolNoticeFeed.setState(ConfirmStatus.Finished);
                        markConfirmed((TextView) view, bean);
                    }

                    @Override
                    public void onError(String e, int code) {
                        // On failure the state is left unchanged and only the message is shown.
                        dismissProgressDialog();
                        ToastUtil.show(e);
                    }
                }, bean.noticeId);
            } else {
                NetworkManager.getInstance().sendReportRequest(new NetworkManager.ResponseCallback<PostOAActionRsp>() {

                    @Override
                    public void onSuccess(PostOAActionRsp rsp) {
                        bean.classNoticeFeed.setState(ConfirmStatus.Finished);
                        markConfirmed((TextView) view, bean);
                    }

                    @Override
                    public void onError(String e, int code) {
                        dismissProgressDialog();
                        ToastUtil.show(e);
                    }
                }, ConfirmType.NoticeChecked, bean.noticeId);
            }
        }
    };

    protected View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // School feedback needs only the notice id. Class feedback also passes the classes,
            // converted into a TempClassInfo list sent as the "class" extra.
            UnifiedNoticeBean bean = (UnifiedNoticeBean) view.getTag();
            Intent intent;
            if (bean.type == 2) {
                intent = new Intent(UnifiedNoticeListActivity.this, SchoolNoticeFeedbackActivity.class);
                intent.putExtra("notice_id", bean.noticeId);

            } else {
                ArrayList<TempClassInfo> tempClassInfoList = new ArrayList<>();
                for (ClassInfo classInfo : bean.classNoticeFeed.getClassInfos()) {
                    tempClassInfoList.add(new TempClassInfo(classInfo.className, classInfo.classId));
                }
                intent = new Intent(UnifiedNoticeListActivity.this, ClassNoticeFeedbackActivity.class);
                intent.putExtra("Id", bean.noticeId);
                intent.putExtra("class", tempClassInfoList);
            }
            startActivity(intent);
            StatEvent.NOTICE_FEED_BACK.reportEventWithType(AccountManager.getInstance().getIdentityTag());
        }
    };

    private void markConfirmed(TextView view, UnifiedNoticeBean bean) {
        // The view may have been rebound to another notice while the request ran, so it changes
        // only if its tag is still this bean. The count, the header and the adapter item are
        // updated either way.
        if (bean.equals(view.getTag())) {
            view.setEnabled(false);
            view.setText(ResourceUtils.getString(R.string.confirmed));
        }
        uncheckCount--;
        refreshNoticeBar();
        updateItem(bean);
    }

    protected void persistUncheckCount() {
        // Stores uncheckCount under the user id plus the runtime class name, so each subclass gets
        // its own key.
        CacheHelper.save(this, userId + getClass().getSimpleName(), Integer.valueOf(uncheckCount));
    }

    protected View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Deletion runs only after the user confirms the dialog; cancelling leaves everything
            // as it is.
            final UnifiedNoticeBean bean = (UnifiedNoticeBean) view.getTag();
            DialogUtil.showConfirmDialog(UnifiedNoticeListActivity.this, getString(R.string.notice_delete_confirm), new DialogUtil.DialogCallback() {
                @Override
                public void onConfirm() {
                    deleteNotice(bean);
                }

                @Override
                public void onCancel() {

                }
            });
        }
    };

    @Override
    public String getPageKey() {
        // The same key requestData uses to store the page context.
        return "unifiedNotice";
    }

    @Override
    public Observable<List<UnifiedNoticeBean>> requestData(final boolean refresh) {
        // A refresh passes null instead of the current adapter data; loading further passes the
        // data already in the adapter.
        return NetworkManager.getInstance().getNoticeListByApp(refresh ? null : getAdapterData(), false).map(new Func1<GetNoticeListByAPPRsp, List<UnifiedNoticeBean>>() {
            @Override
            public List<UnifiedNoticeBean> call(final GetNoticeListByAPPRsp rsp) {
                // The page context is stored under the same key that getPageKey returns.
                putData("unifiedNotice", rsp.getContext());
                // Pulling for more stays enabled only while the response reports more pages.
                setPullEnabled(rsp.isHasMore());

                // Only a refresh clears the three badge counters and replaces tip, uncheckCount
                // and preNoticeCount, so loading more pages does not reset the header.
                if (refresh) {
                    if (CountUtils.hasCount("classNotice"))
                        CountUtils.clearCount("classNotice");
                    if (CountUtils.hasCount("schoolNotice"))
                        CountUtils.clearCount("schoolNotice");
                    if (CountUtils.hasCount("notice"))
                        CountUtils.clearCount("notice");

                    tip = rsp.tip;
                    uncheckCount = rsp.uncheckCount;
                    preNoticeCount = rsp.getPreNoticeCount();
                    refreshNoticeBar();
                }

                // Privilege status 1 switches the flipper to its third child and returns null
                // instead of a list, wiring the buy button to the response's buy URL. Any other
                // status yields the beans built by fromResponse.
                if (rsp.getPrivilegeStatus() == 1) {
                    viewFlipper.setDisplayedChild(2);
                    privilegeBuyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebActivity.start(UnifiedNoticeListActivity.this, rsp.getBuyUrl());
                        }
                    });
                    return null;
                }

                return UnifiedNoticeBean.fromResponse(rsp);
            }
        });
    }

    @Override
    public Class<UnifiedNoticeBean> getItemClass() {
        return UnifiedNoticeBean.class;
    }


    protected void refreshNoticeBar() {
        // Worked example: with preNoticeCount 3, no tip and uncheckCount 0, the pre-publish entry
        // is shown, then the last branch hides the uncheck text and the separator line that was
        // just made visible.
        if (preNoticeCount > 0) {
            publishLineView.setVisibility(View.VISIBLE);
            prePublishView.setVisibility(View.VISIBLE);
            prePublishView.setText(String.format(getString(R.string.notice_pre_publish), preNoticeCount));
            prePublishView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatEvent.NOTICE_PAGE_PRE_RELEASELIST_BTN.reportEvent();
                    Intent intent = new Intent(UnifiedNoticeListActivity.this, PreNoticeActivity.class);
                    startActivityForResult(intent, 17);
                }
            });
        } else {
            publishLineView.setVisibility(View.GONE);
            prePublishView.setVisibility(View.GONE);
        }

        headerView.setVisibility(View.VISIBLE);
        // Priority order: a tip not yet hidden, then the unchecked count, then hiding the whole
        // header when preNoticeCount is also 0.
        if (null != tip && !isTipShown()) {
            uncheckCountView.setVisibility(View.VISIBLE);
            uncheckCountView.setText(tip.getContent());
            uncheckBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip is marked hidden before its URL opens. The returned result for
                    // request code 17 calls refreshNoticeBar, which then falls through to the
                    // count.
                    markTipShown();
                    Intent intent = new Intent(UnifiedNoticeListActivity.this, WebActivity.class);
                    intent.putExtra("URL", tip.getUrl());
                    startActivityForResult(intent, 17);
                }
            });
        } else if (uncheckCount > 0) {
            uncheckCountView.setVisibility(View.VISIBLE);
            uncheckCountView.setText(String.format(AppContext.getContext().getString(R.string.uncheck_notice_number), uncheckCount));
            uncheckBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(UnifiedNoticeListActivity.this, UnCheckedUnifiedNoticeActivity.class);
                    startActivityForResult(intent, 2);
                    StatEvent.NOTICE_UNREADER_NOTICE.reportEvent();
                }
            });
        } else if (preNoticeCount == 0) {
            headerView.setVisibility(View.GONE);
        } else {
            uncheckCountView.setVisibility(View.GONE);
            publishLineView.setVisibility(View.GONE);
        }
    }

    private boolean isTipShown() {
        // The tip counts as shown while any non-empty value is cached under the per-user key.
        return StringUtils.isNotEmpty(CacheHelper.get(this, privilegeNoticeKey));
    }

    // Hides the tip for one day
    private void markTipShown() {
        // The stored value is the class simple name, which serves only to make the entry
        // non-empty; the expiry is 24*60*60 = 86400.
        CacheHelper.saveWithExpiry(this, privilegeNoticeKey, UnifiedNoticeListActivity.class.getSimpleName(), 24 * 60 * 60);
    }

    public void deleteNotice(final UnifiedNoticeBean bean) {
        // The progress dialog stays until either callback dismisses it.
        showProgressDialog(R.string.homework_deleting);
        NetworkManager.ResponseCallback callback = new NetworkManager.ResponseCallback<TBase>() {
            @Override
            public void onSuccess(TBase tBase) {
                // Removes the bean from the adapter data and redraws, then posts a
                // ConversationEvent naming the notice kind.
                adapter.getData().remove(bean);
                adapter.notifyDataSetChanged();
                dismissProgressDialog();
                postNoticeChangedEvent(bean.type);
            }

            @Override
            public void onError(String s, int i) {
                ToastUtil.show(s);
                dismissProgressDialog();
            }
        };

        // School notices are deleted through sendUserFlagRequest and class notices through
        // sendLongBoolRequest. Both calls take the notice id and false and share one callback.
        if (bean.type == 2) {
            NetworkManager.getInstance().sendUserFlagRequest(callback, bean.noticeId, false);
        } else {
            NetworkManager.getInstance().sendLongBoolRequest(callback, bean.noticeId, false);
        }
    }

    private void postNoticeChangedEvent(int type) {
        // The event names match the badge keys that requestData clears on refresh.
        if (type == 2)
            EventBus.getDefault().post(new ConversationEvent("schoolNotice"));
        else
            EventBus.getDefault().post(new ConversationEvent("classNotice"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //在这里判断resultCode
        if (resultCode == 100) {
            // Result 100 shows a success dialog and moves the list back to the first row.
            showIconDialogAutoDismiss(R.string.notice_send_success, R.drawable.dialog_success);
            recyclerView.setSelection(0);
        } else if (resultCode == 9437184 || resultCode == 9437184) {
            // This result code triggers an automatic refresh of the list.
            recyclerView.autoRefresh();
        } else if (requestCode == 17) {
            // Any other result for request code 17, which comes back from the pre-publish list or
            // the tip page, re-evaluates the header and picks up a tip hidden by markTipShown.
            refreshNoticeBar();
        }
    }
}
