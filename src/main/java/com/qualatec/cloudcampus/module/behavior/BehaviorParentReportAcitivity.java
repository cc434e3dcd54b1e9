/*
 * Shows the logged-in student's or parent's list of daily performance reports for one class. Each
 * row totals smile and sad marks, lists teacher comments and shows a grid with one cell per
 * subject. Startup restores the saved page context and reads the behavior config and class list.
 * refreshContent builds the adapter and a PageLoader only once that config is ready, and
 * onConfigFinished either retries that build or refreshes the data when config arrives later. The
 * loader pulls pages through loadPage and mirrors them into the local BaseDao cache through
 * replaceAll and saveItems. Each response then decides, through updatePrivilege, whether the
 * purchase prompt, the empty view or the list is visible.
 */
package com.qualatec.cloudcampus.module.behavior;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.account.config.type.PerformanceConfigCache;
import com.qualatec.cloudcampus.event.RefreshEvent;
import com.qualatec.cloudcampus.data.BaseDao;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.data.bean.CommonPageContextBean;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.behavior.bean.ChildPerformanceReportBean;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.LineGridView;
import com.qualatec.cloudcampus.view.UrlImageView;
import com.qualatec.cloudcampus.view.recycler.PageLoader;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.thrift.cloudcampus.ClassInfo;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportRsp;
import com.qualatec.thrift.cloudcampus.PerformanceReport;
import com.qualatec.thrift.cloudcampus.PerformanceReportComment;
import com.qualatec.thrift.cloudcampus.PerformanceReportConfig;
import com.qualatec.thrift.cloudcampus.PerformanceReportSubject;
import com.qualatec.thrift.cloudcampus.PerformanceReportValue;
import com.qualatec.thrift.cloudcampus.Tip;
import com.qualatec.thrift.cloudcampus.UpdateType;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import logging.core.Logger;

public class BehaviorParentReportAcitivity extends TitleBarActivity implements PageLoader.DataSource<ChildPerformanceReportBean> {
    private static final String simpleName = BehaviorParentReportAcitivity.class.getSimpleName();

    /**
     * Server paging cursor. It is restored from the "report" entry on start, replaced by each
     * successful response, and sent only when loading a further page.
     */
    private CommonPageContext pageContext = null;
    private List<ChildPerformanceReportBean> reportBeans;
    /**
     * Local table of loaded reports, which backs getTotalCount and queryItems.
     */
    private BaseDao<ChildPerformanceReportBean, Void> beanCache;

    /** Cache key of the remembered class id */
    private String classIdMemoryKey = "classidmemory" + AccountManager.getInstance().getUserId();
    /**
     * Class whose reports are requested. It stays 0 when no class list is known; otherwise it is
     * the remembered id, defaulting to the first class.
     */
    private long classId;
    private PerformanceReportConfig reportConfig = null;
    /**
     * Config values keyed by value type. Type 1 is treated as smile and type 2 as sad everywhere
     * in this class.
     */
    private SparseArray<PerformanceReportValue> operationValues;
    /**
     * Subject names keyed by subjectId, read by every grid cell when it binds.
     */
    private SparseArray<String> subjectNames;
    private List<ClassInfo> classes;
    private String smileIconUrl;
    private String sadIconUrl;
    private String neutralIconUrl;
    /**
     * Scratch totals shared by all rows and rewritten in each convert call, so they only ever hold
     * the sums of the last row bound.
     */
    private int smileCount = 0;
    private int sadCount = 0;

    /**
     * Number of grid columns per report row.
     */
    private int columnCount = 4;

    private View noticeBar;
    private View noticeLayout;
    private TextView noticeCountView;

    @Bind(R.id.empty_view_fl)
    View empty_view;
    @Bind(R.id.behavior_headview)
    View headView;
    @Bind(R.id.parents_behavior_list)
    PullRecyclerView mPullRecycler;

    private PageLoader loader;
    private RecyclerAdapter adapter;

    @Bind(R.id.empty_view_privilege_btn)
    Button privilegeBtn;
    @Bind(R.id.empty_view_privilege)
    RelativeLayout privilegeLayout;

    @Override
    public void onInitTitle() {
        setBackBtn();
        // Only students and parents get a title. The student's nickName or the parent's familyName
        // is prefixed to the usual-performance string, and any other role, or a missing user,
        // keeps the default title.
        UserRole role = AccountManager.getInstance().getRole();
        UserInfo userInfo = AccountManager.getInstance().getCurrentUserInfo();
        if (userInfo != null && UserRole.Student.equals(role)) {
            setTitleText(userInfo.nickName + "的" + getResources().getString(R.string.homepage_usualperform));
        } else if (userInfo != null && UserRole.Parent.equals(role)) {
            setTitleText(userInfo.familyName + "的" + getResources().getString(R.string.homepage_usualperform));
        }
    }

    @Override
    public int getContentView() {
        return R.layout.behavior_parent_layout;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // A saved cursor lets a later page request continue where the previous session stopped;
        // with none saved, pageContext stays null.
        CommonPageContextBean bean = CommonPageContextBean.restorePageContext("report", AccountManager.getInstance().getUserId());
        if (bean != null) {
            this.pageContext = bean.context;
        }
        reportBeans = new ArrayList<>();
        beanCache = new BaseDao<>(ChildPerformanceReportBean.class);
        loadConfig();
    }

    private void loadConfig() {
        // buildOperationValues also fills the three icon URL fields as a side effect, so it has to
        // run before any row or header loads an icon.
        reportConfig = PerformanceConfigCache.getInstance().getDefaultConfig();
        operationValues = buildOperationValues();
        classes = ClassInfoManager.getInstance().getClassList();
        // 班级
        if (StringUtils.isNotEmpty(classes)) {
            // The remembered id is read under a per-user key, with the first class as fallback;
            // with an empty list classId keeps its previous value.
            classId = (Long) CacheHelper.get(BehaviorParentReportAcitivity.this, classIdMemoryKey, classes.get(0).getClassId());
        }
    }

    private boolean isConfigReady() {
        // Both pieces come from loadConfig, and operationValues is null whenever reportConfig is
        // null.
        return reportConfig != null && operationValues != null;
    }

    @Override
    public void onInitView() {
        super.onInitView();
        StatEvent.PREVIEW_DAILY_PAGE.reportEvent();
        refreshContent();
    }

    @Override
    public void onConfigFinished() {
        Logger.debug("onConfigFinished");
        // Config is reloaded so values arriving after startup are used. The first successful pass
        // builds the list; later passes only rebuild subject names and reload the data.
        loadConfig();
        if (loader == null) {
            refreshContent();
        } else {
            subjectNames = buildSubjectNames(reportConfig);
            loader.refresh();
        }
    }

    private String className = BehaviorParentReportAcitivity.class.getSimpleName();

    private void refreshContent() {
        // Without config nothing can be rendered, so the empty view is shown (reportBeans is still
        // empty at this point) and onConfigFinished retries later.
        if (!isConfigReady()) {
            updatePrivilege(null);
            return;
        }
        
        Logger.debug("config=" + (reportConfig != null) + ",opreateConfig=" + (operationValues != null));
        ((UrlImageView) headView.findViewById(R.id.behavior_good)).load(smileIconUrl, R.drawable.smaile);
        ((UrlImageView) headView.findViewById(R.id.behavior_normal)).load(neutralIconUrl, R.drawable.neutral);
        ((UrlImageView) headView.findViewById(R.id.behavior_bad)).load(sadIconUrl, R.drawable.sad);
        if (reportConfig != null && operationValues != null) {
            subjectNames = buildSubjectNames(reportConfig);
            adapter = new RecyclerAdapter<ChildPerformanceReportBean>(this, R.layout.item_behavior_parents, reportBeans) {
                @Override
                protected void convert(RecyclerViewHolder viewHolder, ChildPerformanceReportBean data) {
                    // Totals restart for each row. Example: subject A with type 1 value 2 and type
                    // 2 value 1, plus subject B with type 1 value 1, gives smile 3 and sad 1.
                    smileCount = 0;
                    sadCount = 0;
                    for (int i = 0; i < data.report.subjects.size(); i++) {
                        PerformanceReportSubject subject = data.report.subjects.get(i);
                        if (subject.values != null) {
                            for (PerformanceReportValue value : subject.values) {
                                if (value.type == 1) {
                                    smileCount += value.value;
                                } else if (value.type == 2) {
                                    sadCount += value.value;
                                }
                            }
                        }
                    }
                    viewHolder.setText(R.id.smile_all, smileCount + "");
                    viewHolder.setText(R.id.sad_all, sadCount + "");
                    viewHolder.setText(R.id.day, data.report.title);
                    ((UrlImageView) viewHolder.getView(R.id.smile_parent)).load(smileIconUrl, R.drawable.smaile);
                    ((UrlImageView) viewHolder.getView(R.id.sad_parent)).load(sadIconUrl, R.drawable.sad);
                    LinearLayout comments_layout = (LinearLayout) viewHolder.getView(R.id.comments_layout);
                    // Holders are recycled, so comment views left from an earlier row are removed
                    // before this row's comments are added.
                    comments_layout.removeAllViews();
                    if (StringUtils.isEmpty(data.report.teacherComments)) {
                        viewHolder.getView(R.id.comments_layout).setVisibility(View.GONE);
                    } else {
                        viewHolder.getView(R.id.comments_layout).setVisibility(View.VISIBLE);
                        for (int j = 0; j < data.report.teacherComments.size(); j++) {
                            PerformanceReportComment comment = data.report.teacherComments.get(j);
                            View view = View.inflate(getApplicationContext(), R.layout.item_comments, null);
                            TextView comment_content = (TextView) view.findViewById(R.id.comment_content);
                            TextView teacher_name = (TextView) view.findViewById(R.id.teacher_name);
                            String teacherName = "";
                            if (comment.createrInfo != null) {
                                // Name and tag are joined directly; with no createrInfo the name
                                // part stays empty.
                                teacherName = comment.createrInfo.nickName + comment.createrInfo.tag;
                            }
                            // The timestamp is in seconds, as DateUtils.formatTime takes it.
                            String time = teacherName + " • " + DateUtils.formatTime(comment.timestamp);
                            Spannable span = new SpannableString(time);
                            int color = getApplicationContext().getResources().getColor(R.color.teacher_name_color);
                            // Only the first teacherName.length() characters get the name color.
                            // With an empty name the span covers nothing, leaving only the
                            // separator and time uncolored.
                            span.setSpan(new ForegroundColorSpan(color), 0, teacherName.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            teacher_name.setText(span);
                            comment_content.setText(comment.content);
                            // The divider under the last comment is hidden so the block ends
                            // without a trailing line.
                            if (j == data.report.teacherComments.size() -1) {
                                view.findViewById(R.id.line_comment).setVisibility(View.GONE);
                            }
                            comments_layout.addView(view);
                        }
                    }

                    LineGridView behavior_grid = (LineGridView) viewHolder.getView(R.id.behavior_linegridview);
                    behavior_grid.setColumnWidth(DensityUtil.dp2px(columnCount));
                    behavior_grid.setNumColumns(columnCount);
                    // Each subject becomes one grid cell, bound by a separate list adapter over
                    // data.report.subjects.
                    behavior_grid.setAdapter(new BaseListAdapter2<PerformanceReportSubject>(BehaviorParentReportAcitivity.this, R.layout.item_linegrid_behavior, data.report.subjects) {
                        @Override
                        protected void convert(ViewHolder viewHolder, PerformanceReportSubject data) {
                            viewHolder.setText(R.id.tv_behavior_grid_item, subjectNames.get(data.subjectId));
                            int grid_smile = 0;
                            int grid_sad = 0;
                            if (data.values != null) {
                                for (PerformanceReportValue value : data.values) {
                                    // Only positive values count in a cell. With the example
                                    // above, cell A shows 2 smiles and 1 sad, and cell B shows 1
                                    // smile with its sad icon and count hidden.
                                    if (value.type == 1 && value.value > 0) {
                                        grid_smile += value.value;
                                    } else if (value.type == 2 && value.value > 0) {
                                        grid_sad += value.value;
                                    }
                                }
                            }
                            if (grid_smile > 0) {
                                ((UrlImageView) viewHolder.getView(R.id.imgView_container1)).load(smileIconUrl, R.drawable.smaile);
                                viewHolder.setText(R.id.tv_container1, grid_smile + "");
                                viewHolder.getView(R.id.tv_container1).setVisibility(View.VISIBLE);
                                viewHolder.getView(R.id.imgView_container1).setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.getView(R.id.tv_container1).setVisibility(View.GONE);
                                viewHolder.getView(R.id.imgView_container1).setVisibility(View.GONE);
                            }

                            if (grid_sad > 0) {
                                ((UrlImageView) viewHolder.getView(R.id.imgView_container2)).load(sadIconUrl, R.drawable.sad);
                                viewHolder.setText(R.id.tv_container2, grid_sad + "");
                                viewHolder.getView(R.id.tv_container2).setVisibility(View.VISIBLE);
                                viewHolder.getView(R.id.imgView_container2).setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.getView(R.id.tv_container2).setVisibility(View.GONE);
                                viewHolder.getView(R.id.imgView_container2).setVisibility(View.GONE);
                            }

                            // A subject with no positive mark shows only the neutral icon.
                            if (grid_smile <= 0 && grid_sad <= 0) {
                                ((UrlImageView) viewHolder.getView(R.id.imgView_null)).load(neutralIconUrl, R.drawable.neutral);
                                viewHolder.getView(R.id.imgView_null).setVisibility(View.VISIBLE);
                            } else {
                                viewHolder.getView(R.id.imgView_null).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            };
            // The same reportBeans list goes to both the adapter and the loader, so whatever the
            // loader stores is what rows bind and what updatePrivilege checks.
            loader = new PageLoader<>(this, mPullRecycler, adapter, reportBeans);
            mPullRecycler.setLayoutManager(new XLinearLayoutManager(this));
            mPullRecycler.setAdapter(adapter);

            // The header is added before start, so a tip in the first response has a view to fill.
            addNoticeBar();

            loader.start();
        }
    }

    private void addNoticeBar() {
        noticeBar = View.inflate(this, R.layout.uncheck_notice_bar, null);
        noticeLayout = noticeBar.findViewById(R.id.uncheck_count_number_layout);
        noticeCountView = (TextView) noticeBar.findViewById(R.id.uncheck_count_number_notice_bar);
        // Both views stay hidden until showNotice receives a tip.
        noticeLayout.setVisibility(View.GONE);
        noticeCountView.setVisibility(View.GONE);
        mPullRecycler.addHeaderView(noticeBar);
    }

    private void showNotice(final Tip tip) {
        // A missing tip, or one already opened within the cache period, hides the header instead.
        if (tip == null || isNoticeShown()) {
            mPullRecycler.hideHeaderView();
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
            noticeCountView.setVisibility(View.VISIBLE);
            noticeCountView.setText(tip.getContent());
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording first makes later refreshes skip this tip. showNotice(null) then
                    // hides the bar before the tip's page opens.
                    markNoticeShown();
                    showNotice(null);
                    WebActivity.start(BehaviorParentReportAcitivity.this, tip.getUrl());
                }
            });
        }
    }

    private boolean isNoticeShown() {
        // Any non-empty value under the class-name key counts as shown, so the notice stays
        // suppressed until that cache entry expires.
        return StringUtils.isNotEmpty(CacheHelper.getString(this, className));
    }

    // Remembers that the notice was opened, for 86400 units of cache time
    private void markNoticeShown() {
        CacheHelper.put(this, className, this.getClass().getSimpleName(), 86400);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent refreshEvent) {
        // Events that arrive before the loader exists are dropped; the first load runs through
        // refreshContent anyway.
        if (refreshEvent == null || loader == null) {
            return;
        }
        loader.refresh();
    }

    private void updatePrivilege(GetPerformanceReportRsp rsp) {
        // Status 1 replaces the whole screen with the purchase prompt, whose button opens the
        // response's buy URL.
        if (rsp != null && rsp.getPrivilegeStatus() == 1) {
            privilegeLayout.setVisibility(View.VISIBLE);
            privilegeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.start(BehaviorParentReportAcitivity.this, rsp.getBuyUrl());
                }
            });

            empty_view.setVisibility(View.GONE);
            mPullRecycler.setVisibility(View.GONE);
            headView.setVisibility(View.GONE);
        }  else {
            // Otherwise visibility follows the shared list: an empty list shows the empty view,
            // and a non-empty one shows the header and the list.
            if (StringUtils.isEmpty(reportBeans)) {
                empty_view.setVisibility(View.VISIBLE);
                headView.setVisibility(View.GONE);
                mPullRecycler.setVisibility(View.GONE);
            } else {
                empty_view.setVisibility(View.GONE);
                headView.setVisibility(View.VISIBLE);
                mPullRecycler.setVisibility(View.VISIBLE);
            }
        }
    }

    public SparseArray<PerformanceReportValue> buildOperationValues() {
        SparseArray<PerformanceReportValue> operationValues = new SparseArray<PerformanceReportValue>();
        // Returns null without config, which keeps isConfigReady false.
        if (reportConfig == null) {
            return null;
        }
        // Supported values come from the first config subject. Types 1 and 2 set the smile and sad
        // icon URLs, and the default operation type supplies the neutral one. A later value of the
        // same type replaces the earlier map entry and URL.
        List<PerformanceReportValue> values = reportConfig.subjectList.get(0).supportValues;
        if (reportConfig.defaultOperationType != null) {
            neutralIconUrl = reportConfig.defaultOperationType.iconPresentationURL;
        }
        for (PerformanceReportValue value : values) {
            operationValues.put(value.type, value);
            if (value.type == 1) {
                smileIconUrl = value.iconPresentationURL;
            } else if (value.type == 2) {
                sadIconUrl = value.getIconPresentationURL();
            }
        }
        return operationValues;
    }

    public SparseArray<String> buildSubjectNames(PerformanceReportConfig reportConfig) {
        SparseArray<String> subjectNames = new SparseArray<String>();
        if (reportConfig == null) {
            return subjectNames;
        }
        // A repeated subjectId keeps the last name seen.
        for (int i = 0; i < reportConfig.getSubjectList().size(); i++) {
            PerformanceReportSubject subject = reportConfig.getSubjectList().get(i);
            subjectNames.put(subject.subjectId, subject.getSubjectName());
        }
        return subjectNames;
    }

    @Override
    public List<UpdateType> needConfig() {
        // Names the two config update types this screen depends on.
        List<UpdateType> list = new ArrayList<>();
        list.add(UpdateType.UpdateBehavior);
        list.add(UpdateType.UpdateClasInfo);
        return list;
    }

    @Override
    public int getTotalCount() {
        // The count is read from the local cache, not the server.
        return beanCache.count();
    }

    @Override
    public List<ChildPerformanceReportBean> queryItems(long start, long limit) {
        return beanCache.queryForAll();
    }

    @Override
    public void loadPage(final PageLoader.LoadCallback<ChildPerformanceReportBean> callback, final boolean refresh) {
        // Requests reports for classId. A refresh sends a null context so the server starts over;
        // paging sends the stored pageContext.
        NetworkManager.getInstance().sendLongByteContextRequest(new NetworkManager.ResponseCallback<GetPerformanceReportRsp>() {
            @Override
            public void onSuccess(GetPerformanceReportRsp response) {
                // The cursor is kept in memory and also persisted, so both the next page and the
                // next launch continue from it.
                pageContext = response.getContext();
                CommonPageContextBean.savePageContext("report", response.getContext());
                List<PerformanceReport> reports = response.reports;
                // Badge, notice and counter updates happen only on refresh, not on further pages.
                if (refresh) {
                    if (StringUtils.isNotEmpty(reports)) {
                        // The first report in the response is treated as the latest; its title is
                        // passed to updatePluginCount with a count of 0.
                        PerformanceReport last = reports.get(0);
                        DataManager.getInstance().updatePluginCount(
                                "behavior",
                                last.getTitle(), 0L);
                    }
                    showNotice(response.getTip());
                    if (CountUtils.hasNewMsg("behavior")) {
                        CountUtils.clearCount("behavior");
                    }
                }
                // onLoaded runs before updatePrivilege, so the emptiness check reads the shared
                // list after the loader has been given the new page.
                callback.onLoaded(ChildPerformanceReportBean.fromReports(response.reports), response.hasMore);
                updatePrivilege(response);
            }

            @Override
            public void onError(String error, int errorCode) {
                // The loader is told first so it can end its loading state, then the server's
                // error text is shown.
                callback.onLoadFailed();
                ToastUtil.show(error);
            }
        }, classId, (byte) 0, refresh ? null : pageContext);
    }

    @Override
    public void replaceAll(List<ChildPerformanceReportBean> list) {
        // Clearing first means rows missing from the new list do not survive a refresh.
        beanCache.deleteAll();
        beanCache.createOrUpdateAll(list);
    }

    @Override
    public void saveItems(List<ChildPerformanceReportBean> list) {
        // Adds or updates without deleting, so earlier pages stay in the cache.
        beanCache.createOrUpdateAll(list);
    }
}
