/*
 * Shows homework statistics for the current user: a header with totals, three tabs (class,
 * teacher, homework) that each pick a chart drawn by a local HTML page in a WebView, and a list of
 * top teachers below that header. onInitView builds the header, selects the class tab, then merges
 * a cached response with a network request; each non-null response is bound to the views and
 * written back to the cache. The three charts and tabIndex are state shared between binding, tab
 * clicks and the page. refreshChart takes the chart for the current tab and pushes it into the
 * page as JSON through a javascript: URL. It runs again when the page finishes loading, so a chart
 * bound before the page was ready is still drawn.
 */
package com.qualatec.cloudcampus.module.homework;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.google.gson.Gson;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.thrift.cloudcampus.Chart;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountRsp;
import com.qualatec.thrift.cloudcampus.HomeworkCount;
import com.qualatec.thrift.cloudcampus.HomeworkCountTeacherItem;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class HomeworkCountActiviy extends TitleBarActivity implements View.OnClickListener {
    private final static String tag = HomeworkCountActiviy.class.getSimpleName();

    @SuppressWarnings("UnusedDeclaration")
    @Bind(R.id.homework_count_list)
    ListView mListView;

    private TextView headTitleView;// 截止时间
    private TextView classCountView;// 建班数量
    private TextView teacherCountView;// 参与老师数
    private TextView taskCountView;// 布置班级作业数
    private TextView topTitleView;
    private LinearLayout leftButton;
    private LinearLayout centerButton;
    private LinearLayout rightButton;
    private ImageView leftArrow;
    private ImageView centerArrow;
    private ImageView rightArrow;
    private View hiddenLayout;
    private WebView webView;
    /**
     * Backs the list adapter; bindCount clears and refills it in place, and its emptiness decides
     * whether the top-list section is shown.
     */
    private List<HomeworkCountTeacherItem> teacherItems;
    /**
     * 0 selects the class chart, 1 the teacher chart and 2 the homework chart; only refreshChart
     * reads it.
     */
    private int tabIndex = 0;
    /**
     * Joins the user id with the class's simple name so each user's cached statistics are stored
     * apart; it is evaluated when the activity object is created.
     */
    private final String cacheKey = AccountManager.getInstance().getUserId() + this.getClass().getSimpleName();
    /**
     * Read inside the delayed runnable, so the chart sent is whichever one is current when the
     * runnable runs, not when it was posted.
     */
    private Chart currentChart = null;
    /**
     * The three charts stay null until a response is bound, and refreshChart posts nothing for a
     * null chart.
     */
    private Chart classChart = null;
    private Chart teacherChart = null;
    private Chart homeworkChart = null;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.homework_count_title);
        setRightText(R.string.homework_count_right_title);
    }

    @Override
    public void onInitData(Bundle saveInstance) {
        super.onInitData(saveInstance);
        // Must exist before any response or error arrives, because bindCount clears it and checks
        // it for emptiness on both paths.
        teacherItems = new ArrayList<>();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // The header is added before any adapter is set, which older ListView versions require.
        mListView.addHeaderView(createHeaderView());
        // Relies on the arrow and button views created by createHeaderView, so it must follow the
        // header setup; no chart is loaded yet, so no script is posted here.
        selectClassTab();
        // Observable.just evaluates readCache right away on this thread, and it may emit null when
        // nothing is cached; the subscriber skips null.
        Observable<GetHomeworkCountRsp> cached = loadCachedCount().observeOn(AndroidSchedulers.mainThread());
        Observable<GetHomeworkCountRsp> readed = NetworkManager.getInstance().getHomeworkCount().observeOn(AndroidSchedulers.mainThread());
        // mergeDelayError passes on both the cached and the network value, and holds back an error
        // until the other source finishes. A failed request therefore still lets the cached value
        // show. Each non-null value, the cached one included, is written back by saveCount.
        Observable.mergeDelayError(
                cached,
                readed).subscribe(new Action1<GetHomeworkCountRsp>() {
            @Override
            public void call(GetHomeworkCountRsp response) {
                if (response != null) {
                    bindCount(response);
                    saveCount(response);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.debug(throwable.getMessage());
                // With null, only the section visibility and adapter are refreshed from whatever
                // teacherItems already holds.
                bindCount(null);
            }
        });
    }

    // 添加头部view
    private View createHeaderView() {
        View itemView = View.inflate(this, R.layout.layout_home_work_top_twenty, null);
        headTitleView = (TextView) itemView.findViewById(R.id.homework_count_head_title);
        classCountView = (TextView) itemView.findViewById(R.id.home_work_class_count);
        teacherCountView = (TextView) itemView.findViewById(R.id.home_work_teacher_count);
        taskCountView = (TextView) itemView.findViewById(R.id.home_work_class_task_count);
        hiddenLayout = itemView.findViewById(R.id.need_hidden_layout);
        leftArrow = (ImageView) itemView.findViewById(R.id.homework_count_left_arrow);
        centerArrow = (ImageView) itemView.findViewById(R.id.homework_count_center_arrow);
        rightArrow = (ImageView) itemView.findViewById(R.id.homework_count_right_arrow);
        leftButton = (LinearLayout) itemView.findViewById(R.id.home_work_left_btn);
        centerButton = (LinearLayout) itemView.findViewById(R.id.home_work_center_btn);
        rightButton = (LinearLayout) itemView.findViewById(R.id.home_work_right_btn);
        topTitleView = (TextView) itemView.findViewById(R.id.tv_top20);
        leftButton.setOnClickListener(this);
        centerButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        webView = (WebView) itemView.findViewById(R.id.homework_count_webview);
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.setWebViewClient(new PageWebViewClient());
            // Only API levels 11 to 16 take this branch (above 10 and below 17). On those releases
            // it removes the built-in interface from the WebView, which has JavaScript enabled.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                removeJsBridge();
            }
            // The page loaded here defines the updateChat function that refreshChart calls.
            webView.loadUrl("file:///android_asset/bar.html");
        }
        return itemView;
    }

    /**
     * removeJavascriptInterface exists from API 11, and it is only called under the version check
     * in createHeaderView.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeJsBridge() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    // 从缓存中读取最近一次作业统计信息
    private Observable<GetHomeworkCountRsp> loadCachedCount() {
        return Observable.just(CacheHelper.readCache(HomeworkCountActiviy.this, cacheKey, GetHomeworkCountRsp.class));
    }

    // 缓存作业统计信息
    private void saveCount(GetHomeworkCountRsp response) {
        // The lifetime passed is 24 × 60 × 60 = 86400.
        CacheHelper.writeCache(HomeworkCountActiviy.this, cacheKey, response, 24 * 60 * 60);
    }

    // UI 绑定统计结果
    private void bindCount(GetHomeworkCountRsp response) {
        if (response != null) {
            HomeworkCount homeworkCount = response.getHomeworkCount();
            headTitleView.setText(homeworkCount.time + ":");
            classCountView.setText(homeworkCount.classCount);
            teacherCountView.setText(homeworkCount.teacherCount);
            taskCountView.setText(homeworkCount.homeworkCount);
            topTitleView.setText(homeworkCount.getTopListTitle());
            // Replacing the contents makes the list show only the latest response, so a network
            // result overwrites the one from cache.
            teacherItems.clear();
            teacherItems.addAll(homeworkCount.getTopList());
            classChart = homeworkCount.getClassChart();
            teacherChart = homeworkCount.getTeacherChart();
            homeworkChart = homeworkCount.getHomeworkChart();
            // Sends the chart for the current tab; the other charts wait until their tab is
            // chosen.
            refreshChart();
        }

        if (StringUtils.isEmpty(teacherItems)) {
            // INVISIBLE keeps the section's space in the layout while hiding it.
            hiddenLayout.setVisibility(View.INVISIBLE);
        } else {
            hiddenLayout.setVisibility(View.VISIBLE);
        }
        // A new adapter is set on every bind, over the same shared teacherItems list.
        mListView.setAdapter(new BaseListAdapter2<HomeworkCountTeacherItem>(this, R.layout.item_leader_home_work, teacherItems) {
            @Override
            protected void convert(ViewHolder holder, HomeworkCountTeacherItem item) {
                holder.setText(R.id.item_home_work_leader_nick_name, item.getTeacherName());
                // The count is put into a format string from resources to build the per-teacher
                // line.
                holder.setText(R.id.item_home_work_leader_number, String.format(HomeworkCountActiviy.this.getResources().getString(R.string.item_home_work_leader_nick_name_text), item.getHomeworkCount()));
            }
        });
    }

    public void selectClassTab() {
        // Every tab method sets tabIndex before calling refreshChart, which reads it to pick the
        // chart.
        tabIndex = 0;
        leftArrow.setVisibility(View.VISIBLE);
        centerArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);

        setButtonSelected(leftButton, true);
        setButtonSelected(centerButton, false);
        setButtonSelected(rightButton, false);
        refreshChart();
    }

    public void selectTeacherTab() {
        leftArrow.setVisibility(View.INVISIBLE);
        centerArrow.setVisibility(View.VISIBLE);
        rightArrow.setVisibility(View.INVISIBLE);

        setButtonSelected(leftButton, false);
        setButtonSelected(centerButton, true);
        setButtonSelected(rightButton, false);
        tabIndex = 1;
        refreshChart();
    }

    public void selectHomeworkTab() {
        leftArrow.setVisibility(View.INVISIBLE);
        centerArrow.setVisibility(View.INVISIBLE);
        rightArrow.setVisibility(View.VISIBLE);

        setButtonSelected(leftButton, false);
        setButtonSelected(centerButton, false);
        setButtonSelected(rightButton, true);
        tabIndex = 2;
        refreshChart();
    }

    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.debug("shouldOverrideUrlLoading:" + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Covers data bound before the page loaded, whose earlier script call would have found
            // no updateChat function.
            refreshChart();
        }
    }

    private void refreshChart() {
        // A tabIndex outside 0–2 leaves currentChart unchanged.
        if (tabIndex == 0) {
            currentChart = classChart;
        } else if (tabIndex == 1) {
            currentChart = teacherChart;
        } else if (tabIndex == 2) {
            currentChart = homeworkChart;
        }
        if (currentChart != null) {
            // The call is posted 100 ms later; the chart is turned into a JSON literal with Gson
            // at run time and passed as the argument to updateChat.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:updateChat(" + new Gson().toJson(currentChart) + ")");
                }
            }, 100);
        }
    }

    /**
     * 动态设置标签的背景
     */
    private void setButtonSelected(LinearLayout button, boolean isSelected) {
        // Only the background is swapped; which tab is current is held in tabIndex, not in the
        // view.
        int bgResId;
        if (isSelected) {
            bgResId = R.drawable.shape_react_selected_bg;
        } else {
            bgResId = R.drawable.shape_react_normal_bg;
        }
        button.setBackgroundResource(bgResId);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_homework_count;
    }

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        StatEvent.HOMEWORKSTATISTIC_DETAILBTNEVENT.reportEvent();
        // Reports the statistics event, then opens the per-class detail screen.
        startActivity(new Intent(this, HomeWorkClassInfoActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Each tab button reports its own statistics event before switching tabs; other ids are
        // ignored.
        switch (v.getId()) {
            case R.id.home_work_left_btn:
                StatEvent.HOMEWORK_PAGE_MANAGER_CLASSCOUNT_BTN.reportEvent();
                selectClassTab();
                break;
            case R.id.home_work_center_btn:
                StatEvent.HOMEWORK_PAGE_MANAGER_TEACHERCOUNT_BTN.reportEvent();
                selectTeacherTab();
                break;
            case R.id.home_work_right_btn:
                StatEvent.HOMEWORK_PAGE_MANAGER_HOMEWORKCOUNT_BTN.reportEvent();
                selectHomeworkTab();
                break;

            default:
                break;
        }
    }

}
