/*
 * Shows the lesson page: a banner header above a list of course modules, each drawn as a grid of
 * plugin entries with count badges. The list comes from requestData, which maps the course plugin
 * list from the network into CourseModuleBean rows, and the base recycler fragment fetches it each
 * time recyclerView.refresh() is called. The banner is loaded separately through BannerRepository:
 * in initData, on every LessonTabEvent and on retry. A non-empty banner list hides the title bar,
 * and an empty one shows it. After modules load, a CacheChangedEvent reports whether any plugin
 * has a count to show, and banner autoplay follows page visibility, pause and resume.
 */
package com.qualatec.cloudcampus.module.lesson;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.qualatec.common.AppContext;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.CacheChangedEvent;
import com.qualatec.cloudcampus.event.LessonTabEvent;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.BannerRepository;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.view.BannerView;
import com.qualatec.cloudcampus.module.lesson.bean.CourseModuleBean;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.ui.base.BaseRecyclerFragment;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.badge.BadgeHelper;
import com.qualatec.cloudcampus.view.badge.BadgeView;
import com.qualatec.cloudcampus.view.image.LineGridView;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.thrift.common.CommonPageContext;
import com.qualatec.thrift.plugin.GetCourseInfoPluginListRsp;
import com.qualatec.thrift.plugin.PluginCountType;

import java.util.List;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

//课程页面，顶部为banner
public class LessonFragment extends BaseRecyclerFragment<CourseModuleBean, CommonPageContext> {

    //课程banner
    BannerView bannerView;//banner view
    BannerRepository bannerModel;//banner内容

    /**
     * Set true only when the last banner load returned a non-empty list. An empty list or a failed
     * load sets it false.
     */
    private boolean hasBanner = false;

    /**
     * 设置标题
     */
    @Override
    public void initViews() {
        // The cached flag isCZCS defaults to false when absent and picks which of two title
        // strings is shown.
        boolean isCZCS = (Boolean) CacheHelper.get(MainApplication.getInstance(), "isCZCS", false);
        setTitleRes(isCZCS ? R.string.module_Group : R.string.module_lesson);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so reloadData can touch the banner
     * and list views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LessonTabEvent event) {
        Logger.debug("EventUpdateLesson");
        reloadData();
    }

    /**
     * Banner and module list are reloaded independently. A failure in one does not stop the other.
     */
    private void reloadData() {
        loadBanner();
        recyclerView.refresh();
    }

    /**
     * 加载banner数据
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        bannerModel = new BannerRepository();
        loadBanner();
    }


    private void loadBanner() {
        // bindToLifecycle ties the subscription to the fragment so no callback runs on a destroyed
        // view. If the repository emits more than once, distinct() drops any list equal to one
        // already delivered, so the banner is not reset with the same content.
        bannerModel.getLessonBanners()
                .compose(bindToLifecycle())
                .distinct()
                .subscribe(new Action1<List<BannerBean>>() {
                    @Override
                    public void call(List<BannerBean> bannerBeen) {
                        bannerView.setData(bannerBeen);
                        // Example: two banners give a non-empty list, so the title bar is hidden
                        // because the banner takes its place. Zero banners show the title bar
                        // again, so the page is never left without a header.
                        if (StringUtils.isNotEmpty(bannerBeen)) {
                            hasBanner = true;
                            hideTitleBar();
                        } else {
                            hasBanner = false;
                            showTitleBar();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error only the flag is cleared. The banner view and title bar keep
                        // whatever state the previous load left.
                        hasBanner = false;
                    }
                });
    }

    /**
     * 设置点击事件
     */
    @Override
    public void setupListeners() {
        super.setupListeners();
        hideTitleBar();//还原状态，其他地方可能用了
        // With load-more and pull refresh off, the list reloads only through the explicit
        // refresh() calls here, in reloadData and in the retry listener.
        recyclerView.setLoadMoreEnabled(false);
        recyclerView.setRefreshEnabled(false);
        //点击banner事件
        bannerView.setBannerClickListener(new BannerView.BannerClickListener() {
            @Override
            public void onBannerClick(String url) {
                final PageUrl p = new PageUrl(url);
                // enter_type tags the opened page with its entry point so the router target can
                // tell it was reached from the lesson banner.
                p.addParam("enter_type", "LessonBanner");
                UrlRouter.getInstance().open(getActivity(), p);
            }
        });
        // First module fetch, issued only after the banner click listener and list settings are in
        // place.
        recyclerView.refresh();
    }


    @Override
    protected void convert(RecyclerViewHolder holder, CourseModuleBean item) {
        final String title = item.courseModule.getTitle();
        // An empty title hides the view instead of leaving a blank header row above the grid.
        if (StringUtils.isNotEmpty(title)) {
            holder.setVisible(R.id.course_module_title, true);
            holder.setText(R.id.course_module_title, title);
        } else {
            holder.setVisible(R.id.course_module_title, false);
        }

        final LineGridView gridView = (LineGridView) holder.getView(R.id.course_module_line_gridView);

        // A new PluginAdapter is built on every bind, so a recycled row always shows the plugins
        // of the module it is now bound to.
        final List<PluginItem> pluginItems = PluginItem.createList(item.courseModule.getPluginList());
        gridView.setAdapter(new PluginAdapter(AppContext.getContext(), R.layout.fragment_lesson_item, pluginItems));
    }

    @Override
    protected void onDataLoaded(List<CourseModuleBean> datas, boolean isRefresh) {
        // The scan stops at the first module with a showable count. Example: module A has no
        // counts and module B has one plugin whose count CountUtils.shouldShow accepts, so
        // showPoint becomes true at B.
        boolean showPoint = false;
        for (CourseModuleBean courseModuleBean : datas) {
            if (hasUnreadPlugin(PluginItem.createList(courseModuleBean.courseModule.getPluginList()))) {
                showPoint = true;
                break;
            }
        }

        // The first argument is 1 for a visitor account and 2 otherwise, and showPoint says
        // whether any loaded plugin has a badge to show.
        EventBus.getDefault().post(new CacheChangedEvent(AccountManager.getInstance().isVisitor() ? 1 : 2, showPoint));
    }

    private boolean hasUnreadPlugin(List<PluginItem> pluginItems) {
        for (PluginItem pluginItem : pluginItems) {
            // A single plugin with a showable count is enough to mark the whole list as unread.
            if (CountUtils.shouldShow(pluginItem.plugin.getCount())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.course_module_item;
    }

    private void hideTitleBar() {
        // Looks up the title bar in rootView each time, so it needs the fragment view to be
        // inflated.
        rootView.findViewById(R.id.titleBar).setVisibility(View.GONE);
    }

    private void showTitleBar() {
        rootView.findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
    }

    /**
     * 增加一个header View
     */
    @Override
    public View createHeaderView() {
        // bannerView exists only after this header is created, which is why the lifecycle and
        // visibility methods below check it for null.
        bannerView = new BannerView(getActivity());
        return bannerView;
    }

    /**
     * 默认错误UI样式
     */
    @Override
    protected void onEmptyViewInflated() {
        super.setEmptyIcon(R.drawable.ic_bird_failture);
    }

    /**
     * 重新加载
     */
    @Override
    protected void onInitContent() {
        super.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the banner and refetches the module list.
                loadBanner();
                hideLoading();
                recyclerView.refresh();
            }
        });
    }

    public String getEmptyTitle() {
        return null;//不显示文字
    }

    /**
     * Inner, not static, so item clicks and badges can use the fragment's getActivity().
     */
    class PluginAdapter extends BaseListAdapter2<PluginItem> {

        public PluginAdapter(Context $context, int $layoutId, List<PluginItem> $dataArr) {
            super($context, $layoutId, $dataArr);
        }

        @Override
        protected void convert(ViewHolder holder, final PluginItem item) {

            final ImageView icon = (ImageView) holder.getView(R.id.icon);
            // A remote icon URL is loaded with a placeholder while it downloads. Otherwise the
            // plugin's local drawable resource is used.
            if (StringUtils.isNotEmpty(item.iconUrl)) {
                ImageLoaderUtils.displayImageWithPlaceholder(item.iconUrl, icon, R.drawable.plugin_loading);
            } else {
                icon.setImageResource(item.iconResId);
            }
            holder.setText(R.id.title, item.title);
            holder.setText(R.id.content, item.content);
            holder.setOnClickListener(R.id.layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported with the plugin title before the plugin page opens.
                    StatEvent.LESSON_TEACHER_SOLVE_PERPLEX.reportEventWithType(item.title);
                    item.open(getActivity());
                }
            });

            // The badge is attached to the text area and built from the plugin's count. The
            // callback fixes its position and an 8dp margin on both axes.
            BadgeHelper.showBadge(item.plugin.getCount(), getActivity(),
                    holder.getView(R.id.text_layout), new BadgeHelper.BadgeCallback() {
                        @Override
                        public void onBadge(BadgeView badge) {
                            badge.setBadgePosition(3);
                            badge.setBadgeMargin(DensityUtil.dp2px(8.0F), DensityUtil.dp2px(8.0F));
                            // A missing count or a dot-type count gets 6dip text for a small dot,
                            // and any other count type gets 10dip so a number fits.
                            if (item.plugin.getCount() == null || item.plugin.getCount().getType() == PluginCountType.CountType_Dot) {
                                badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 6);// 控制badge显示大小
                            } else {
                                badge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);// 控制badge显示大小
                            }
                        }
                    });
        }
    }

    @Override
    public Class<CourseModuleBean> getItemClass() {
        return CourseModuleBean.class;
    }

    @Override
    public Observable<List<CourseModuleBean>> requestData(boolean isRefresh) {
        // Each call fetches the full course module list. fromCourseModules turns a null list into
        // an empty one and skips null modules.
        return NetworkManager.getInstance().getCourseInfoPluginList().map(new Func1<GetCourseInfoPluginListRsp, List<CourseModuleBean>>() {
            @Override
            public List<CourseModuleBean> call(GetCourseInfoPluginListRsp lessonResponse) {
                List<CourseModuleBean> modules = CourseModuleBean.fromCourseModules(lessonResponse.getCourseModules());
                return modules;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the fragment is attached or before the header is created, so it
        // returns early in either case.
        if (getActivity() == null || bannerView == null) {//未附加到Activity或banner未初始化
            return;
        }
        if (isVisibleToUser) {
            bannerView.startAutoPlay();
        } else {
            bannerView.stopAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerView != null) {
            // Autoplay resumes only if this page is the visible one, matching setUserVisibleHint.
            // onPause stops it unconditionally.
            if (isMenuVisible()) {
                bannerView.startAutoPlay();
            }
        }
    }
}
