/*
 * Shows a paged list of homework items for the signed-in user, feeding a PageLoader as its data
 * source and caching items in a local DAO. An inline adapter binds each row and picks creator-only
 * delete controls and one state button (mark finished, or view parent receipts) from the item's
 * state. Refresh responses also drive one header bar that shows either a server tip, a parent's
 * unchecked count or a teacher's publish notice. Cache keys limit how often the tip and the notice
 * reappear. Deletion goes through FeedPublisher, which is given this activity as its
 * DelHomeworkTarget; the target methods below read selectedHomeworkId, which the delete click
 * sets.
 */
package com.qualatec.cloudcampus.module.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.base.util.ClipboardUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.data.bean.TempClassInfo;
import com.qualatec.cloudcampus.event.ConversationEvent;
import com.qualatec.cloudcampus.event.RefreshEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.FeedPublisher;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.util.UserDisplayUtils;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.ImageGridViewLinearLayout;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.cloudcampus.view.ExpandableTextView;
import com.qualatec.thrift.cloudcampus.Attachment;
import com.qualatec.thrift.cloudcampus.ClassInfo;
import com.qualatec.thrift.cloudcampus.ConfirmType;
import com.qualatec.thrift.cloudcampus.GetHomeworkListRsp;
import com.qualatec.thrift.cloudcampus.HomeworkState;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.PostOAActionRsp;
import com.qualatec.thrift.cloudcampus.PublishHomeworkRsp;
import com.qualatec.thrift.cloudcampus.Tip;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作业列表
 * 教师可以布置作业
 */
public class HomeworkActivity extends TitleBarActivity implements FeedPublisher.DelHomeworkTarget, PageLoader.DataSource<HomeworkBean> {

    private static final String TAG = HomeworkActivity.class.getSimpleName();
    /**
     * Request code for the unchecked-homework screen. onActivityResult switches on the result
     * code, not on this value.
     */
    private static final int REQUEST_UNCHECKED = 0x01;
    private TextView uncheckCountText;
    private View uncheckCountLayout;
    /**
     * Both keys are built in onInitData from the user id plus the class simple name. tipCacheKey
     * gates the teacher publish notice and privilegeNoticeKey gates the server tip, whatever their
     * names suggest.
     */
    private String tipCacheKey, privilegeNoticeKey;
    /**
     * showPrivilege switches visibility among this empty layout, the privilege layout and the
     * list.
     */
    @Bind(R.id.empty_view_fl)
    RelativeLayout emptyLayout;
    @Bind(R.id.empty_view_privilege)
    RelativeLayout privilegeLayout;
    @Bind(R.id.empty_view_privilege_btn)
    Button privilegeBtn;

    @Bind(R.id.pull_recycler_view)
    PullRecyclerView mPullRecycler;

    /**
     * Created in onInitView with this activity as its data source and with homeworks as its
     * backing list.
     */
    private PageLoader<HomeworkBean, CommonPageContext> pageLoader;
    // 未检阅作业数量
    private int uncheckCount = 0;

    /**
     * Set as the view tag on the state button of rows in Check state, so the shared
     * feedbackClickListener knows which homework and which classes to open.
     */
    public class FeedbackTag {
        long homeworkId;
        List<ClassInfo> classInfos;

        public FeedbackTag(long homeworkId, List<ClassInfo> classInfos) {
            this.homeworkId = homeworkId;
            this.classInfos = classInfos;
        }
    }

    private String publishNotice;
    /**
     * The same list instance is shared by the adapter and the page loader; markFinished changes
     * entries in it in place.
     */
    private ArrayList<HomeworkBean> homeworks = new ArrayList<>();
    /**
     * Server paging cursor. It is restored from storage in onInitData, replaced and saved after
     * every successful load, and sent only for non-refresh loads, so a refresh asks for the first
     * page with a null context.
     */
    private CommonPageContext pageContext = null;

    private BaseDao<HomeworkBean, Long> homeworkDao;

    // 监听点击家长回执按钮的Listener
    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is a FeedbackTag, set in convert only for rows in Check state.
            FeedbackTag tag = (FeedbackTag) v.getTag();
            // The thrift ClassInfo values are copied into TempClassInfo. The list goes in as a
            // Serializable extra, so its elements must be serializable too.
            ArrayList<TempClassInfo> list = new ArrayList<TempClassInfo>();
            for (ClassInfo classInfo : tag.classInfos) {
                list.add(new TempClassInfo(classInfo.className, classInfo.classId));
            }
            Intent intent = new Intent(HomeworkActivity.this, HomeworkFeedbackActivity.class);
            intent.putExtra("Id", tag.homeworkId);
            intent.putExtra("class", list);
            startActivity(intent);
            StatEvent.PREVIEW_WORK_FOR_TEACHER_GET_FEEDBACK.reportEvent();
        }
    };
    //监听点击完成按钮Listener
    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // 点击完成
            final long homeworkId = (long) v.getTag();
            NetworkManager.getInstance().sendReportRequest(new NetworkManager.ResponseCallback<PostOAActionRsp>() {
                @Override
                public void onSuccess(PostOAActionRsp postOAActionRsp) {
                    // Pre-decrement stores the new count before showing it. For a parent, reaching
                    // zero removes the header bar.
                    showUncheckCount(--uncheckCount);
                    // Updates the in-memory bean and its cache row, so a rebind of this row shows
                    // the finished state.
                    markFinished(homeworkId);
                    //改变状态
                    v.setEnabled(false);
                    ((TextView) v).setText(ResourceUtils.getString(R.string.homework_finished));
                }

                @Override
                public void onError(String msg, int code) {
                    dismissProgressDialog();
                    ToastUtil.show(msg);
                }
            }, ConfirmType.Confirm, homeworkId);
            StatEvent.PREVIEW_WORK_FOR_PARENT_DOWN.reportEvent();
        }
    };
    //监听删除Listener
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stored before the confirm dialog, because the DelHomeworkTarget methods read it
            // later through getId and isReady.
            selectedHomeworkId = (Long) v.getTag();
            confirmDelete();
        }
    };
    private Long selectedHomeworkId;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.homework);

        UserRole role = AccountManager.getInstance().getRole();
        // Only teachers get the right-hand title action, which onRightClick turns into
        // openPublish.
        if (role != null && UserRole.Teacher.getValue() == role.getValue()) {
            setRightText("布置");
        }
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        userId = AccountManager.getInstance().getUserId();
        homeworkDao = new BaseDao<>(HomeworkBean.class);
        // 判断家长是否毕业班成员
        if (UserRole.Parent.equals(AccountManager.getInstance().getRole())) {
            List<ClassInfo> classInfos = ClassInfoManager.getInstance().getClassList();
            if (StringUtils.isNotEmpty(classInfos)) {
                isGraduate = classInfos.get(0).isGraduate;
            }
        }
        //恢复分页上下文
        CommonPageContextBean contextBean = CommonPageContextBean.restorePageContext("homework", AccountManager
                .getInstance().getUserId());
        if (contextBean != null) {
            pageContext = contextBean.context;
        }
        // For example, user id 42 gives "42HomeworkActivity" here and
        // "42HomeworkActivityprivilegeNotice" on the next line.
        tipCacheKey = AccountManager.getInstance().getUserId() + this.getClass().getSimpleName();
        privilegeNoticeKey=AccountManager.getInstance().getUserId() + this.getClass().getSimpleName()+ "privilegeNotice";
    }

    @Override
    public void onInitView() {
        super.onInitView();
        RecyclerAdapter<HomeworkBean> mAdapter = new RecyclerAdapter<HomeworkBean>(this,
                R.layout.item_homework, homeworks) {
            // Maps an adapter position to its expanded flag. It is handed to ExpandableTextView
            // with the holder position, so recycled rows keep the right expand state.
            private final SparseBooleanArray expandStates = new SparseBooleanArray();

            @Override
            protected void convert(final RecyclerViewHolder holder, HomeworkBean item) {
                final TextView tv_expandable = (TextView) holder.findView(R.id.expandable_text);

                // 附件
                ListView lv_homework_attach = (ListView) holder.findView(R.id.lv_homework_attach);
                // A null or empty attachment list hides the nested ListView. Every bind sets
                // visibility explicitly because holders are reused.
                if (item.homework.attachmentList != null && item.homework.attachmentList.size() > 0) {
                    lv_homework_attach.setVisibility(View.VISIBLE);
                    lv_homework_attach.setAdapter(new BaseListAdapter2<Attachment>(HomeworkActivity.this, R.layout.item_attach, item.homework.attachmentList) {
                        @Override
                        protected void convert(ViewHolder holder, final Attachment item) {
                            holder.setText(R.id.tv_item_attach, item.getName());
                            holder.setOnClickListener(R.id.ll_item_attach, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    WebActivity.start(HomeworkActivity.this, item.webUrl, "附件详情");
                                }
                            });
                        }
                    });
                    // The nested ListView is sized by hand as n rows of DensityUtil.dp(34) plus
                    // n-1 dividers. If dp(34) is 68 px and the divider is 1 px, three attachments
                    // give 2*1 + 3*68 = 206 px.
                    int listHeight=(lv_homework_attach.getCount()-1)*lv_homework_attach.getDividerHeight()+lv_homework_attach.getCount()* DensityUtil.dp(34.0F);
                    ViewGroup.LayoutParams layoutParams=lv_homework_attach.getLayoutParams();
                    layoutParams.height=listHeight;
                    lv_homework_attach.setLayoutParams(layoutParams);
                } else {
                    lv_homework_attach.setVisibility(View.GONE);
                }

                ExpandableTextView expandTextView = (ExpandableTextView) holder.findView(R.id.expand_text_view);
                String content = "";
                String info = DateUtils.format(item.homework.createTime) + "";

                // When the current user created the item, the row lists the target classes and
                // shows the delete control. Otherwise it shows the creator's name and publish time
                // and hides the control.
                if (item.homework.creator.userId == AccountManager.getInstance().getUserId()) {
                    StringBuilder sb = new StringBuilder();
                    for (ClassInfo info2 : item.homework.classInfos) {
                        // Each class name gets a trailing separator, and the substring below drops
                        // the last one, so classes A and B give "A、B、" and then "A、B". With no
                        // classes, only the date is shown.
                        sb.append(info2.className + "、");
                    }
                    if (sb.length() > 0) {
                        content = info + " 发送给 " + sb.substring(0, sb.length() - 1);
                    } else {
                        content = info;
                    }
                    holder.setText(R.id.tv_homework_information, content);
                    holder.setVisible(R.id.tv_homework_operate_delete, true);
                    holder.setVisible(R.id.line_divider, true);
                    // The homework id is stored as the tag so deleteClickListener can read it.
                    holder.setTag(R.id.tv_homework_operate_delete, item.homeworkId);
                    holder.setOnClickListener(R.id.tv_homework_operate_delete, deleteClickListener);
                } else {
                    content = UserDisplayUtils.getDisplayName(item.homework.creator) + " 发布于 " + DateUtils.format(item.homework.createTime);
                    holder.setText(R.id.tv_homework_information, content);
                    // The delete control and divider are hidden explicitly so a holder reused from
                    // the creator's row does not keep them.
                    holder.setVisible(R.id.tv_homework_operate_delete, false);
                    holder.setVisible(R.id.line_divider, false);
                }

                if (!TextUtils.isEmpty(item.homework.content)) {
                    expandTextView.setVisibility(View.VISIBLE);
                    // The holder position is the key into expandStates.
                    expandTextView.setContent(item.homework.content, expandStates, holder.getPosition());
                    expandTextView.setOnExpandStateChangeListener(new ExpandableTextView.OnExpandStateChangeListener() {
                        int position = 0;

                        @Override
                        public void onExpandStateChanged(TextView textView, boolean isExpanded) {
                            // Only collapsing moves the list, scrolling it to the holder's last
                            // position.
                            if (!isExpanded) {
                                position = holder.getLastPosition();
                                mPullRecycler.setSelection(position);
                            }
                        }
                    });
                    // Links are applied to the inner text view after its content is set.
                    SpanUtils.linkify(tv_expandable);

                    tv_expandable.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // 长按使文字可复制
                            copiedText = ((TextView) v).getText().toString().trim();
                            DialogUtil.showItemsDialog(HomeworkActivity.this, R.array.chat_dialog_copy, new DialogUtil.DialogItemListener() {
                                @Override
                                public void onItemClick(CharSequence text, int which) {
                                    // Copies only when item 0 is picked and its text matches the
                                    // first entry of the same string array.
                                    if (which == 0 && text != null && text.equals(getResources().getStringArray(R.array.chat_dialog_copy)[0])) {
                                        logging.core.Logger.debug("only copy ...");
                                        ClipboardUtil.copy(copiedText);
                                    }
                                }
                            });
                            return true;
                        }
                    });
                } else {
                    expandTextView.setVisibility(View.GONE);
                }

                ImageGridViewLinearLayout imageStub = (ImageGridViewLinearLayout) holder.findView(R.id.lv_homework_photos_stub);
                //有图片显示，没有不显示
                if (item.homework.photoURLs != null && item.homework.photoURLs.size() > 0) {
                    imageStub.setVisibility(View.VISIBLE);
                    //设置ImageUrls
                    imageStub.setImageUrls((ArrayList<String>) item.homework.photoURLs);
                    // 原始图片url
                    imageStub.setOriginalImageUrls((ArrayList<String>) item.homework.photoURLs);
                } else {
                    imageStub.setVisibility(View.GONE);
                }

                // Finished shows a disabled label. NeedComfirm shows an enabled button that marks
                // the item finished. Check shows an enabled button that opens parent receipts. Any
                // other state hides the button. setEnabled(true) undoes a disabled state left on a
                // reused holder.
                if (HomeworkState.Finished.equals(item.homework.state)) {
                    // 已完成
                    holder.setVisible(R.id.tv_homework_state, true);
                    holder.setText(R.id.tv_homework_state, ResourceUtils.getString(R.string.homework_finished));
                    holder.findView(R.id.tv_homework_state).setEnabled(false);

                } else if (HomeworkState.NeedComfirm.equals(item.homework.state)) {
                    holder.findView(R.id.tv_homework_state).setEnabled(true);
                    // 设置完成
                    holder.setVisible(R.id.tv_homework_state, true);
                    holder.setText(R.id.tv_homework_state, ResourceUtils.getString(R.string.homework_comfirm_finished));
                    holder.setTag(R.id.tv_homework_state, item.homeworkId);
                    holder.setOnClickListener(R.id.tv_homework_state, finishClickListener);
                    // 家长回执
                } else if (HomeworkState.Check.equals(item.homework.state)) {
                    holder.findView(R.id.tv_homework_state).setEnabled(true);
                    holder.setVisible(R.id.tv_homework_state, true);
                    holder.setText(R.id.tv_homework_state, ResourceUtils.getString(R.string.homework_check_feedback));
                    holder.setTag(R.id.tv_homework_state, new FeedbackTag(item.homeworkId, item.homework.classInfos));
                    holder.setOnClickListener(R.id.tv_homework_state, feedbackClickListener);
                } else {
                    holder.setVisible(R.id.tv_homework_state, false);
                }

            }
        };
        mPullRecycler.setLayoutManager(new XLinearLayoutManager(this));
        mPullRecycler.setAdapter(mAdapter);
        mPullRecycler.setPullEnabled(true);
        // The loader is built after the adapter is attached, and load() starts the first fetch.
        pageLoader = new PageLoader<HomeworkBean, CommonPageContext>(this, mPullRecycler, mAdapter, homeworks);
        pageLoader.load();

        // The header views must exist before a response is dispatched, because every header method
        // writes into them.
        initNoticeBar();
    }

    private void initNoticeBar() {
        // Inflated against the recycler for its layout params but not attached. toggleNoticeBar
        // adds or removes it as a list header.
        noticeBar = LayoutInflater.from(this).inflate(R.layout.uncheck_notice_bar, mPullRecycler, false);
        uncheckCountLayout = noticeBar.findViewById(R.id.uncheck_count_number_layout);
        uncheckCountText = (TextView) noticeBar.findViewById(R.id.uncheck_count_number_notice_bar);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void dispatchRsp(GetHomeworkListRsp rsp) {
        // Only one branch runs. A tip wins when present and not suppressed, then the unchecked
        // count, then the publish notice. For example, a response with a tip and a count of 3,
        // while privilegeNoticeKey is cached, shows the count.
        if (rsp.isSetTip() && canShowTip()) {
            showTip(rsp.getTip());
        } else if (rsp.isSetUncheckCount()) {
            showUncheckCount(rsp.getUncheckCount());
        } else if (rsp.isSetPublishHomeworkNotice()) {
            showPublishNotice(rsp.getPublishHomeworkNotice());
        }
    }

    private View noticeBar;
    private Tip tip = null;

    /**
     * Reuses the unchecked-count views for the tip text. Its click replaces the earlier click
     * listener on the same layout.
     */
    private void showTip(final Tip tipInfo) {
        toggleNoticeBar(true);
        uncheckCountText.setText(tipInfo.getContent());
        uncheckCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show web page
                WebActivity.start(HomeworkActivity.this, tipInfo.getUrl());
                // Suppresses the tip for a day before the re-dispatch below, so canShowTip is
                // already false there.
                markTipHandled();
                //把tip置空
                tip = null;
                //替换消息体，重新分发，触发UI重新显示
                GetHomeworkListRsp rsp = new GetHomeworkListRsp();
                rsp.setPublishHomeworkNotice(publishNotice);
                rsp.setTip(tip);
                rsp.setUncheckCount(uncheckCount);
                dispatchRsp(rsp);
            }
        });
    }

    private void showUncheckCount(int count) {
        // Parents only. A count of zero or less removes the header.
        if (AccountManager.getInstance().isParent()) {
            boolean show = count > 0;
            toggleNoticeBar(show);
            // 有提示时不覆盖提示内容
            if (show) {
                if (tip == null) {
                    uncheckCountText.setText(String.format(getString(R.string.uncheck_homwork_number), count));
                    uncheckCountLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(HomeworkActivity.this, HomeUnCheckedActivity.class);
                            // Passes the field uncheckCount, which may have changed since this
                            // listener was created, not the count argument.
                            intent.putExtra("uncheckcount", uncheckCount);
                            startActivityForResult(intent, REQUEST_UNCHECKED);
                            StatEvent.HOMEWORK_UNREADER_NOTICE.reportEvent();
                        }
                    });
                }
            }
        }
    }

    /**
     * 老师置顶通知
     */
    private void showPublishNotice(String text) {
        // Teachers only. The notice is shown at most once per cache window, and shown again only
        // after the cached marker expires.
        if (AccountManager.getInstance().isTeacher()) {
            boolean show = canShowPublishNotice();
            toggleNoticeBar(show);

            if (show) {
                uncheckCountText.setText(text);
                markPublishNoticeShown();
            }
        }
    }

    private boolean canShowPublishNotice() {
        // An empty cached value means the notice has not been marked within the last window.
        return StringUtils.isEmpty(CacheHelper.get(this, tipCacheKey));
    }

    private void markPublishNoticeShown() {
        // 保存2天数据
        CacheHelper.put(this, tipCacheKey, this.getClass().getSimpleName(), 172800);
    }

    private boolean canShowTip() {
        // Same pattern as canShowPublishNotice, but read from privilegeNoticeKey.
        return StringUtils.isEmpty(CacheHelper.get(this, privilegeNoticeKey));
    }

    private void markTipHandled() {
        // 保存1天数据
        CacheHelper.put(this, privilegeNoticeKey, this.getClass().getSimpleName(), 24 * 60 * 60);
    }

    /**
     * Each call adds or removes the header. The remove call takes no view and acts on the
     * recycler's header.
     */
    private void toggleNoticeBar(boolean show) {
        if (show) {
            mPullRecycler.addHeaderView(noticeBar);
        } else {
            mPullRecycler.removeHeaderView();
        }
    }

    private void showPrivilege(final GetHomeworkListRsp rsp) {
        // A privilegeStatus of 1 hides both the list and the empty view behind the privilege
        // layout, whose button opens the response's buy URL.
        if (rsp.getPrivilegeStatus() == 1) {
            privilegeLayout.setVisibility(View.VISIBLE);
            privilegeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebActivity.start(HomeworkActivity.this, rsp.getBuyUrl());
                }
            });
            emptyLayout.setVisibility(View.GONE);
            mPullRecycler.setVisibility(View.GONE);
        } else {
            privilegeLayout.setVisibility(View.GONE);
            // Checked after the loader callback has received the new page. An empty list shows the
            // empty view, and its publish button appears for teachers only.
            if (StringUtils.isEmpty(homeworks)) {
                // INVISIBLE keeps the list's layout space, unlike GONE used in the privilege
                // branch.
                mPullRecycler.setVisibility(View.INVISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);


                if (UserRole.Teacher.equals(AccountManager.getInstance().getRole())) {
                    mHomeworkBtn.setVisibility(View.VISIBLE);
                } else {
                    mHomeworkBtn.setVisibility(View.GONE);
                }
            } else {
                mPullRecycler.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // Any non-null RefreshEvent reloads from the first page.
        if (event != null) {
            pageLoader.refresh();
        }
    }

    @Override
    public void onRightClick(View view) {
        openPublish();
    }

    /**
     * The statistic is reported before the publish screen starts, with a type extra of 10.
     */
    private void openPublish() {
        StatEvent.PREVIEW_WORK_FOR_TEACHER_PUBLISH_HOMEWORK.reportEvent();
        Intent intent = new Intent(HomeworkActivity.this, HomeworkPublishActivity.class);
        intent.putExtra("type", 10);
        startActivity(intent);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_homework;
    }

    /**
     * The empty-view button and the title action both open the publish screen.
     */
    @OnClick(R.id.homework_btn)
    void publishHomework(View v) {
        openPublish();
    }

    /**
     * 当前登录用户ID
     */
    private long userId;
    /**
     * 长按复制的文本
     */
    private String copiedText;
    @Bind(R.id.homework_btn)
    Button mHomeworkBtn;
    /**
     * 是否是毕业班
     */
    private boolean isGraduate;

    @Override
    public boolean hasEventBus() {
        return true;
    }


    @Override
    public int getTotalCount() {
        // The total comes from the local cache, not the server.
        return homeworkDao.count();
    }

    @Override
    public void loadPage(final PageLoader.LoadCallback<HomeworkBean> callback, final boolean refresh) {
        NetworkManager.getInstance().sendHomeworkListRequest(
                new NetworkManager.ResponseCallback<GetHomeworkListRsp>() {
                    @Override
                    public void onSuccess(GetHomeworkListRsp rsp) {
                        // The cursor, tip and notice are updated on every successful load. tip is
                        // cleared when the tip is suppressed, and publishNotice is kept for the
                        // re-dispatch in showTip.
                        pageContext = rsp.context;
                        tip = canShowTip() ? rsp.getTip() : null;
                        publishNotice = rsp.getPublishHomeworkNotice();
                        // 保存分页信息
                        CommonPageContextBean.savePageContext("homework", pageContext);
                        // Only a refresh clears the pending push count, replaces uncheckCount and
                        // redraws the header, so load-more pages leave the header as it is.
                        if (refresh) {
                            // 刷新时处理记录消息数量
                            if (com.qualatec.cloudcampus.module.push.CountUtils.hasNewMsg("homework")) {
                                com.qualatec.cloudcampus.module.push.CountUtils.clearCount("homework");
                            }
                            // Kept in a field so finish clicks can decrement it and the header
                            // click can pass it on.
                            uncheckCount = rsp.uncheckCount;
                            dispatchRsp(rsp);

                        }
                        // The loader receives the beans before showPrivilege runs, so the empty
                        // check reflects this response.
                        List<HomeworkBean> beans = HomeworkBean.ofHomeworkList(rsp);
                        callback.onLoaded(beans, rsp.hasMore);

                        // 处理特权和空界面
                        showPrivilege(rsp);
                    }

                    @Override
                    public void onError(String msg, int code) {
                        // The error message is shown, and the loader is told the load failed so it
                        // can end its loading state.
                        ToastUtil.show(msg);
                        callback.onLoadFailed();
                    }
                }, refresh ? null : pageContext, false, 0L);
    }

    private void postHomeworkChanged() {
        // Tells other subscribers that homework changed, after a delete completes.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ConversationEvent("homework"));
    }

    @Override
    public void replaceAll(List<HomeworkBean> homeworks) {
        // Clears the whole cached table before writing, so only the given items remain.
        homeworkDao.deleteAll();
        homeworkDao.createOrUpdateAll(homeworks);
    }

    @Override
    public void saveItems(List<HomeworkBean> homeworks) {
        // Upserts without clearing, so earlier cached pages stay.
        homeworkDao.createOrUpdateAll(homeworks);
    }

    private void resetPager() {
        pageLoader.reset();
    }

    @Override
    public List<HomeworkBean> queryItems(long offset, long limit) {
        // Reads a cached page ordered by the "time" column. The long arguments are cast to int, so
        // values above Integer.MAX_VALUE wrap.
        return homeworkDao.queryForPage("time", (int) offset, (int) limit);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PublishHomeworkRsp rsp) {
        // A PublishHomeworkRsp on the bus reloads the list through the page loader.
        reloadHomeworks();
    }

    /**
     * 加载作业列表
     */
    public void reloadHomeworks() {
        pageLoader.load();
    }

    /**
     * 本地完成作业
     *
     * @param id
     */
    private void markFinished(long id) {
        // The whole list is scanned, so every bean with a matching id is updated and stored.
        for (HomeworkBean bean : homeworks) {
            if (bean.homeworkId == id) {
                bean.homework.setState(HomeworkState.Finished);
                BaseDao<HomeworkBean, Long> homeworkDao = new BaseDao<>(HomeworkBean.class);
                homeworkDao.createOrUpdate(bean);
            }
        }
    }

    private void confirmDelete() {
        // Cancel does nothing and leaves selectedHomeworkId set.
        DialogUtil.showConfirmDialog(this, getString(R.string.homework_delete_confirm), new DialogUtil.DialogCallback() {
            @Override
            public void onConfirm() {
                deleteHomework();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void deleteHomework() {
        FeedPublisher publisher = new FeedPublisher();
        // Passes this activity as the DelHomeworkTarget.
        publisher.begin(this);
    }

    @Override
    public boolean isReady() {
        // Requires a prior delete click; unboxing a null selectedHomeworkId throws
        // NullPointerException.
        return selectedHomeworkId > 0;
    }

    @Override
    public List<String> getPicPaths() {
        // Deletion carries no pictures and an empty link text.
        return null;
    }

    @Override
    public LinkText getLinkText() {
        return new LinkText("");
    }

    @Override
    public void markPosting() {
        // The progress dialog is dismissed in onPostDone or showError.
        showProgressDialog(R.string.homework_deleting);
    }

    @Override
    public void onPostDone() {
        // Removes the deleted row from the cache, resets the pager, and then tells subscribers
        // about the change.
        BaseDao<HomeworkBean, Long> dao = new BaseDao<>(HomeworkBean.class);
        dao.delete(dao.queryForId(selectedHomeworkId));
        resetPager();
        dismissProgressDialog();
        postHomeworkChanged();
    }

    @Override
    public void showError(String textToShow) {
        // Shows the failure text and closes the progress dialog opened by markPosting.
        ToastUtil.show(textToShow);
        dismissProgressDialog();
    }

    @Override
    public Long getId() {
        // The same id that isReady checks.
        return selectedHomeworkId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, so a result of 2 from any screen started for a result
        // reloads the list from the first page.
        switch (resultCode) {
            case 2:
                pageLoader.refresh();
                break;
        }
    }
}
