package com.qualatec.cloudcampus.module.plugin;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.Bind;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.common.collect.Lists;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.NetworkUtil;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.CacheChangedEvent;
import com.qualatec.cloudcampus.event.ChatRefreshEvent;
import com.qualatec.cloudcampus.event.MessageTabEvent;
import com.qualatec.cloudcampus.event.NetStateEvent;
import com.qualatec.cloudcampus.event.PayResultEvent;
import com.qualatec.cloudcampus.event.UnreadCountEvent;
import com.qualatec.cloudcampus.player.DataCache;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.data.bean.HiddenChatBean;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.jsbridge.BridgeWebViewClient;
import com.qualatec.cloudcampus.jsbridge.YXYWebView;
import com.qualatec.cloudcampus.module.behavior.BehaviorTeacherRegisterActivity;
import com.qualatec.cloudcampus.module.chat.ChatHistoryManager;
import com.qualatec.cloudcampus.module.chat.ChatManager;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.BannerRepository;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.view.BannerView;
import com.qualatec.cloudcampus.module.homework.HomeworkPublishActivity;
import com.qualatec.cloudcampus.module.notice.NoticePublishActivity;
import com.qualatec.cloudcampus.module.plugin.items.GroupChatPlugin;
import com.qualatec.cloudcampus.module.plugin.items.HiddenChatPlugin;
import com.qualatec.cloudcampus.module.plugin.items.PluginItem;
import com.qualatec.cloudcampus.module.plugin.items.SingleChatPlugin;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.address.AddressHomeActivity;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.ui.base.BaseRecyclerFragment2;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.OpenPlatformUrlUtils;
import com.qualatec.cloudcampus.util.RxUtils;
import com.qualatec.cloudcampus.util.SpanUtils;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import logging.core.Logger;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.plugin.Count;
import com.qualatec.thrift.plugin.GetMainPluginListRsp;
import com.qualatec.thrift.plugin.PluginCountType;
import com.qualatec.thrift.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MainPluginFragment extends BaseRecyclerFragment2<PluginItem> implements View.OnClickListener {
    private static final String TAG = MainPluginFragment.class.getSimpleName();

    //menu
    private View shortcutView;
    private GridView shortcutGrid;
    /**
     * Mirrors whether the popup is open. onRightClick chooses between show and dismiss from it, so
     * every path that opens or closes the popup flips it.
     */
    private PopupWindow popupWindow;
    private boolean popupShown;

    /**
     * True while the banner is attached as the list header; setBannerVisible relies on it to add
     * the header only once.
     */
    private boolean bannerShown;

    //banner
    BannerView bannerView;
    BannerRepository bannerModel;

    @Bind(R.id.layout_plugin) FrameLayout containerView;
    @Bind(R.id.empty_view_fl) View emptyView;
    @Bind(R.id.main_view) View mainView;

    @Bind(R.id.yxy_webview) YXYWebView webView;

    @Override
    public View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_message, null);
    }

    /**
     * The add button appears only for Teacher and Staff, the two roles initShortcutPopup builds
     * shortcuts for.
     */
    @Override
    public void initViews() {
        if (AccountManager.getInstance().getCurrentUserInfo() != null) {
            setTitleText(AccountManager.getInstance().getCurrentUserInfo().getSchoolName());
        } else {
            setTitleRes(R.string.module_yxyuan);
        }

        if (UserRole.Teacher == AccountManager.getInstance().getRole() || UserRole.Staff == AccountManager.getInstance().getRole()) {
            setRightButtonIcon(R.drawable.ic_titlebar_add);
        }
    }

    /**
     * initBanner has to run before the list is rebuilt, because a rebuild that finds items calls
     * refreshBanner on bannerModel. The empty view is also set up before the first rebuild can
     * hide it.
     */
    @Override
    public void setupListeners() {
        super.setupListeners();
        initShortcutPopup();
        initNoNetBar();
        initBanner();
        initWebView();
        refreshPluginList();

        reloadPlugins(); // 第一次打开,显示加载动画并从网络加载
    }

    /**
     * Updates the no-network bar, then asks the server for the plugin list.
     */
    @Override
    public void onRefresh() {
        updateNetworkState();
        loadPluginsFromNet();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Until a rebuild finds items, the screen shows the loading text and hides both the list and
     * the webview. A native-reload request from the page triggers a full plugin reload.
     */
    private void initWebView() {
        TextView emptyText = ((TextView) emptyView.findViewById(R.id.empty_view_ico_tv));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.none_message, 0, 0);
        emptyText.setText(R.string.loading);

        emptyView.setVisibility(View.VISIBLE);
        mainView.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
        webView.setOnReloadNativeListener(new YXYWebView.OnReloadNativeListener() {
            @Override
            public void onReloadNative() {
                reloadPlugins();
            }
        });
        webView.setWebViewCallback(new BridgeWebViewClient.WebViewCallback() {
            @Override
            public void onPageStarted() {
            }

            @Override
            public void onPageFinished() {
                updateBackButton();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
    }

    /**
     * The back icon shows only while the webview is visible and has history. -1 is what this class
     * passes for no icon.
     */
    private void updateBackButton() {
        if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            setLeftButtonIcon(R.drawable.ic_titlebar_back);
        } else {
            setLeftButtonIcon(-1);
        }
    }

    /**
     * Left clicks only navigate the webview history; while the native list is showing they do
     * nothing.
     */
    @Override
    public void onLeftClick(View leftIconView) {
        if (webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Statistics are reported only once the role is known. Chats are reported under fixed single-
     * or group-chat titles and other items under their own title, each tagged with the user's
     * identity.
     */
    @Override
    protected void onItemClick(View view, int position) {
        if (!StringUtils.isEmpty(items)) {
            PluginItem item = items.get(position);
            if (item != null) {
                if (AccountManager.getInstance().getRole() != null) {
                    if (item instanceof SingleChatPlugin) {
                        StatEvent.SESSIONLIST_ITEM_TOUCHED.putParam("title", "单聊" + "(" + AccountManager.getInstance().getIdentityTag() + ")").report();
                    } else if (item instanceof GroupChatPlugin) {
                        StatEvent.SESSIONLIST_ITEM_TOUCHED.putParam("title", "群聊" + "(" + AccountManager.getInstance().getIdentityTag() + ")").report();
                    } else {
                        StatEvent.SESSIONLIST_ITEM_TOUCHED.putParam("title", item.title + "(" + AccountManager.getInstance().getIdentityTag() + ")").report();
                    }
                }
                item.open(getActivity());
            }
        }
    }

    /**
     * Only single chats get the delete dialog, but the long click is consumed for every item.
     * Choosing the first entry deletes the conversation, reloads chat data and rebuilds the list
     * from the DB.
     */
    @Override
    protected boolean onItemLongClick(View view, final int position) {
        if (StringUtils.isNotEmpty(items)) {
            if (items.get(position) instanceof SingleChatPlugin) {
                final SingleChatPlugin chat = (SingleChatPlugin)items.get(position);
                DialogUtil.showListDialog(activity, R.array.chat_dialog_item, new DialogUtil.DialogItemListener() {
                    @Override
                    public void onItemSelected(CharSequence text, int which) {
                        if (which == 0 && chat != null) {
                            EMConversation conversation = ChatManager.getInstance().getConversation(chat.key);
                            if (conversation != null) {
                                EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup(), false);
                                ChatManager.getInstance().loadChatData();

                                refreshPluginList();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
        return true;
    }

    private void initBanner() {
        bannerView = new BannerView(getActivity());
        bannerView.setFullSize(true);
        bannerModel = new BannerRepository();
        // The header is added before the cached banners arrive, so cached data fills a header that
        // is already in the list. refreshBanner removes it when the network returns no banners.
        setBannerVisible(true);
        bannerModel.loadFromCache(1)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<BannerBean>>() {
                    @Override
                    public void call(List<BannerBean> list) {
                        if (StringUtils.isNotEmpty(list)) {
                            bannerView.setData(list);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void refreshBanner() {
        bannerModel.loadFromNetwork(1)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<BannerBean>>() {
                @Override
                public void call(List<BannerBean> list) {
                    Logger.debug("refresh banner: num " + list.size());
                    if (StringUtils.isNotEmpty(list)) {
                        setBannerVisible(true);
                        bannerView.setData(list);
                    } else {
                        setBannerVisible(false);
                    }
                  }
                }, new Action1<Throwable>() {
                    // Network errors keep whatever banner state is already shown.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void initShortcutPopup() {
        shortcutView = View.inflate(activity, R.layout.pop_shortcut, null);

        class ShortcutItem {
            public int titleRes;
            public int iconRes;
            public Class targetClass;
            /**
             * Statistics event reported before the activity starts. It is null when the shortcut
             * reports nothing, as for the address book.
             */
            public StatEvent callback;
            public ShortcutItem(int titleRes, int iconRes, Class targetClass, StatEvent callback) {
                this.titleRes = titleRes;
                this.iconRes = iconRes;
                this.targetClass = targetClass;
                this.callback = callback;
            }
        }

        List<ShortcutItem> mList = new ArrayList<ShortcutItem>();

        UserRole role2 = AccountManager.getInstance().getRole();
        if (role2 == UserRole.Teacher) {
            mList.add(new ShortcutItem(R.string.jxtong_pop_addwork, R.drawable.homework_homepage, HomeworkPublishActivity.class, StatEvent.MESSAGE_PAGE_PUBLIC_HOMEWORK));
            mList.add(new ShortcutItem(R.string.jxtong_pop_behavior, R.drawable.performance_homepage, BehaviorTeacherRegisterActivity.class, StatEvent.MESSAGE_PAGE_RECORD_DAILY));
            mList.add(new ShortcutItem(R.string.jxtong_pop_addnotice, R.drawable.notice_homepage, NoticePublishActivity.class, StatEvent.MESSAGE_PAGE_PUBLIC_NOTICE));
        } else if (role2 == UserRole.Staff) {
            mList.add(new ShortcutItem(R.string.jxtong_pop_addnotice, R.drawable.notice_homepage, NoticePublishActivity.class, StatEvent.MESSAGE_PAGE_PUBLIC_NOTICE));
            mList.add(new ShortcutItem(R.string.jxtong_pop_address, R.drawable.ic_phone, AddressHomeActivity.class, null));
        }

        shortcutGrid = (GridView) shortcutView.findViewById(R.id.gridView_shortCut);
        // Only Teacher and Staff get shortcuts. For other roles the list is empty, and initViews
        // shows no add button to open the popup.
        shortcutGrid.setNumColumns(mList.size());

        BaseListAdapter2<ShortcutItem> mAdapter = new BaseListAdapter2<ShortcutItem>(activity, R.layout.item_grid_shortcut, mList) {

            @Override
            protected void convert(ViewHolder holder, final ShortcutItem item) {
                // Cells take the grid's full height and the column count equals the shortcut
                // count, so all shortcuts share one row.
                holder.getConvertView().getLayoutParams().height = shortcutGrid.getHeight();
                holder.setText(R.id.tv_shortcut_placeholder1, getResources().getString(item.titleRes));
                holder.setImageResource(R.id.imgView_shortcut_placeholder1, item.iconRes);
                // Each cell drops from 100dp above with a duration of 200 ms per position: 200,
                // 400 and 600 ms for three shortcuts, so they land one after another.
                if (Build.VERSION.SDK_INT > 11) {
                    //处理动画
                    ObjectAnimator animator = ObjectAnimator.ofFloat(holder.getConvertView(), "translationY", new float[] { -DensityUtil.dp2px(100.0F), 0.0F}).setDuration(200 * (holder.getPosition() + 1));
                    animator.setInterpolator(new OvershootInterpolator());
                    animator.start();
                }

                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Class targetClass = item.targetClass;
                        if (item.callback != null) {
                            item.callback.reportEvent();
                        }
                        startShortcutActivity(targetClass);
                    }
                };
                // ShortcutTouchListener reads this listener back from the view's tag and casts it.
                holder.setTag(R.id.imgView_shortcut_placeholder1, listener);
                holder.setOnClickListener(R.id.imgView_shortcut_placeholder1, listener);
                // the touch listener plays the press animation and fires the click listener kept in the tag
                holder.setOnTouchListener(R.id.imgView_shortcut_placeholder1, new ShortcutTouchListener());

            }
        };

        shortcutGrid.setAdapter(mAdapter);
    }

    private void loadPluginsFromNet() {
        Logger.info("requestPluginFromNet");
        NetworkManager.getInstance().getMainPluginList()
                .doOnNext(new Action1<GetMainPluginListRsp>() {
                    @Override
                    public void call(GetMainPluginListRsp rsp) {
                        if (rsp.getPrivilegeStatus() == 1) {
                            Logger.debug("show webview");
                            // While the page is already showing it is only reloaded, so a
                            // different url in a later response is not loaded until the webview
                            // has been hidden again.
                            if(MainPluginFragment.this.webView.getVisibility() == View.VISIBLE) {
                                MainPluginFragment.this.webView.reload();
                            } else {
                                MainPluginFragment.this.webView.setVisibility(View.VISIBLE);
                                //用h5的连接替换native的.
                                String url = rsp.getUrl();
                                MainPluginFragment.this.webView.loadUrl(OpenPlatformUrlUtils.buildConnectUrl(url));
                            }
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Func1<GetMainPluginListRsp, List<MainPluginBean>>() {
                    @Override
                    public List<MainPluginBean> call(GetMainPluginListRsp rsp) {
                        // DB update on another thread
                        if (rsp.getPrivilegeStatus() == 1) {
                            // A privilege status of 1 means the server wants the H5 page instead
                            // of the native list. Returning null makes the final subscriber leave
                            // the list, the empty view and the refresh indicator alone.
                            return null;
                        } else {
                            // If the response has no plugins, this stays an empty, non-null list.
                            // The subscriber then still hides the webview and ends the refresh,
                            // but setPlugins keeps the current items.
                            List<MainPluginBean> bs = Lists.newArrayList();
                            // map dto to vo
                            List<Plugin> plst = rsp.getPluginList();
                            if (StringUtils.isNotEmpty(plst)) {
                                bs = MainPluginBean.fromPlugins(plst);
                                Logger.info("request plugin success");
                            }
                            return bs;
                        }
                    }
                })
                .doOnNext(new Action1<List<MainPluginBean>>() {
                    @Override
                    public void call(List<MainPluginBean> bs) {
                        if (StringUtils.isNotEmpty(bs)) {
                            DataManager.getInstance().savePlugins(bs);
                            Logger.info("save plugin success");
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Action1<List<MainPluginBean>>() {
                    @Override
                    public void call(List<MainPluginBean> list) {
                        // A non-null list means the server chose the native list, so a visible
                        // webview is hidden and its back icon cleared.
                        if (list != null) {
                            if (MainPluginFragment.this.webView.getVisibility() == View.VISIBLE) {
                                MainPluginFragment.this.webView.setVisibility(View.GONE);
                                MainPluginFragment.this.setLeftButtonIcon(-1);
                            }
                            Logger.info("then update plugin");
                            recyclerView.refreshComplete();
                            setPlugins(list);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Errors only end the refresh; the list keeps what it already showed.
                        Logger.error("get plugin error:" + e.getMessage());
                        recyclerView.refreshComplete();
                    }
                });
    }

    /**
     * With reload set, the pull refresh is restarted; otherwise only the loading animation is
     * shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageTabEvent event) {
        Logger.debug("EventUpdatePlugin");
        if (event.reload) {
            reloadPlugins();
        } else {
            recyclerView.showLoading();
        }
    }

    /**
     * Chat history is updated first so the DB rebuild picks up the new message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatRefreshEvent event) {
        Logger.debug("EventNewChatGroupMsg");
        ChatHistoryManager.getInstance().updateChats(event.message);

        refreshPluginList();
    }

    /**
     * Losing the connection only shows the no-network bar; regaining it reloads the plugins.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetStateEvent event) {
        Logger.debug("EventNetState");
        if (event.connected) {
            reloadPlugins();
        } else {
            updateNetworkState();
        }
    }

    /**
     * This only redraws the rows; the counts come from the current items.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnreadCountEvent event) {
        if(adapter != null) adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePayResult(PayResultEvent payEvent) {
        OpenPlatformUrlUtils.dispatchPayResult(webView, payEvent);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    public void reloadPlugins() {
       recyclerView.startRefresh();
    }

    /**
     * An empty list leaves the current items and the unread state unchanged.
     */
    private void setPlugins(List<MainPluginBean> objects) {
        if (StringUtils.isNotEmpty(objects)) {
            // 重建列表
            rebuildPluginList(objects);
            // 更新未读
            updateUnreadState();
        }
    }

    /**
     * 增加、删除聊天红点
     */
    public void refreshPluginList() {
        // 从DB读数据
        loadPluginsFromDb();
        // 更新未读
        updateUnreadState();
    }

    /**
     * Items are rebuilt from scratch on every call: server plugins in response order, then the
     * chat entries. Both the DB reload and the network path end here, so the last call to run
     * decides the list.
     */
    private synchronized void rebuildPluginList(List<MainPluginBean> objects) {
        // 利用新数据和特有数据重建RecyclerView数据
        List<PluginItem> newDatas = Lists.newArrayList();
        if (StringUtils.isNotEmpty(objects)) {
            for (final MainPluginBean bean : objects) {
                PluginItem item = null;
                //班级通知和校园通知合并,如果改了标识，这里也要跟着改，这里是个hack方法
                if ("classNotice".equals(bean.key)) {
                    // The class notice item absorbs the school notice. findSchoolNotice returns
                    // null when the list has none, and that null is passed to mergePlugins as is.
                    MainPluginBean schoolBean = findSchoolNotice(objects);
                    item = PluginItem.mergePlugins(bean, schoolBean);
                } else if ("schoolNotice".equals(bean.key)) {
                    // school notice is merged into the class notice item
                } else {
                    item = PluginItem.create(bean);
                }
                if (item != null) {
                    newDatas.add(item);
                }
            }
        }
        items.clear();
        items.addAll(newDatas);

        List<PluginItem> allChatItems = ChatManager.getInstance().getAllChatItems();
        //过多聊天判断
        if(StringUtils.isNotEmpty(allChatItems) && allChatItems.size() >= 3) {
            List<HiddenChatBean> recents = ChatManager.getInstance().getRecentHiddenChats();
            for(HiddenChatBean recent : recents) {
                items.add(PluginItem.createHidden(recent));
            }
        } else {
            items.addAll(allChatItems);
        }
        // 通知更新
        if (adapter != null) adapter.notifyDataSetChanged();

        // The loading view gives way to the list only once there is at least one item. Each such
        // rebuild fetches the banner from the network again.
        if(StringUtils.isNotEmpty(items)) {
            emptyView.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            refreshBanner();
        }
    }

    /**
     * Returns the first schoolNotice bean, or null when there is none.
     */
    private MainPluginBean findSchoolNotice(List<MainPluginBean> objects) {
        MainPluginBean pb = null;
        for (MainPluginBean pb2 : objects) {
            if (pb2.key.equals("schoolNotice")) {
                pb = pb2;
                break;
            }
        }
        return pb;
    }

    /**
     * Reads the plugins on the io scheduler and rebuilds on the main thread. bindToLifecycle drops
     * the result once the fragment's lifecycle ends.
     */
    private void loadPluginsFromDb() {
        Observable.create(new Observable.OnSubscribe<List<MainPluginBean>>() {
            @Override
            public void call(Subscriber<? super List<MainPluginBean>> subscriber) {
                Logger.debug("updateDatas onNext on " + RxUtils.currentThreadName());
                subscriber.onNext((List<MainPluginBean>) DataManager.getInstance().getPlugins());
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(new Action1<List<MainPluginBean>>() {
            @Override
            public void call(List<MainPluginBean> list) {
                Logger.debug("updateDatas subscribe on " + RxUtils.currentThreadName());
                rebuildPluginList(list);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView.onResume and onPause need API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }

        refreshPluginList();
    }

    /**
     * Posts true when any item has an unread count, stopping at the first one. When called from
     * refreshPluginList, the DB reload has not rebuilt the list yet, so this counts the items as
     * they were before it.
     */
    private void updateUnreadState() {
        boolean hasRead = false;
        for (PluginItem item : items) {
            Count count = new Count(); //convert count data
            count.setType(PluginCountType.findByValue(item.countType));
            count.setValue(item.countValue);
            if (CountUtils.hasUnread(count)) {
                hasRead = true;
                break;
            }
        }
        postUnreadEvent(hasRead);
    }

    private void postUnreadEvent(boolean hasRead) {
        EventBus.getDefault().post(new CacheChangedEvent(0, hasRead));
    }

    /**
     * Closes a popup left open with the view and resets popupShown so the next right click opens
     * it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupShown = false;
        }
    }

    @Override
    public void onRightClick(View rightIconView) {
        popupShown = !popupShown;
        if(popupShown) {
            showPopup(rightIconView, 0,0);
            StatEvent.MESSAGE_PAGE_ADD.reportEvent();
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * The popup is built once and reused: a full-screen container holding the shortcut panel,
     * sized screen width by half the screen width (1080 px wide gives 1080x540). Taps the panel
     * does not take land on the container and close the popup.
     */
    private void showPopup(View parent, int x, int y) {
        if (popupWindow == null) {
            LinearLayout containView = new LinearLayout(AppContext.getContext());
            containView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped here because this closes the popup without going through
                    // onRightClick, so the next right click opens it again.
                    popupShown = !popupShown;
                    popupWindow.dismiss();
                }
            });
            containView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            containView.addView(shortcutView);
            shortcutView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(), DensityUtil.getScreenWidth() / 2));
            popupWindow = new PopupWindow(containView, DensityUtil.getScreenWidth(), DensityUtil.getScreenHeight());
        }
        popupWindow.setBackgroundDrawable(popupBackground());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.message_popWindow_anim_alph);
        // x and y are in dp and converted to pixels here.
        popupWindow.showAsDropDown(parent, DensityUtil.dp2px(x), DensityUtil.dp2px(y));
    }

    private Drawable popupBackground() {
        ColorDrawable transparentDrawable = new ColorDrawable(getResources().getColor(R.color.pop_white));
        return transparentDrawable;
    }

    /**
     * Returning true consumes every event, so the listener set with setOnClickListener never fires
     * by itself. ACTION_UP is the only path to the click, wherever the finger is lifted.
     */
    private class ShortcutTouchListener implements View.OnTouchListener {
        @TargetApi(11)
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("PluginFragment", event.toString());
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Animators are only played above SDK 11. On older devices the press still
                    // fires the click on ACTION_UP.
                    if (Build.VERSION.SDK_INT > 11) {
                        AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(AppContext.getContext(), R.animator.scale_anim_zoom_in);
                        animator.setTarget(v);
                        animator.start();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (Build.VERSION.SDK_INT > 11) {
                        AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(AppContext.getContext(), R.animator.scale_anim_zoom_out);
                        animator.setTarget(v);
                        animator.start();
                    }
                    // The tag must hold an OnClickListener; convert sets it on the image before
                    // attaching this touch listener.
                    View.OnClickListener listener = (View.OnClickListener) v.getTag();
                    listener.onClick(v);
                    break;
                // 3 is MotionEvent.ACTION_CANCEL, sent when a parent takes the gesture over. The
                // button is scaled back without firing the click.
                case 3://cancel on parent,and cancel all children views animation
                    if (Build.VERSION.SDK_INT > 11) {
                        AnimatorSet animator = (AnimatorSet) AnimatorInflater.loadAnimator(AppContext.getContext(), R.animator.scale_anim_zoom_out);
                        animator.setTarget(v);
                        animator.start();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * Closes the popup and flips popupShown before leaving, and marks the launch with enterType
     * "shortCut".
     */
    private void startShortcutActivity(Class<? extends BaseActivity> cls) {
        if (!StringUtils.isEmpty(cls)) {
            popupWindow.dismiss();
            popupShown = !popupShown;
            Intent intent = new Intent(getActivity(), cls);
            intent.putExtra("enterType", "shortCut");
            startActivity(intent);
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.fragment_message_item;
    }

    @Override
    protected void convert(RecyclerViewHolder holder, PluginItem item) {
        CircleUrlImageView icon = (CircleUrlImageView) holder.getView(R.id.homepage_lvitem_icon);
        TextView redDot = (TextView) holder.getView(R.id.homepage_redot);
        TextView title = (TextView) holder.getView(R.id.homepage_topleft_textview);
        TextView time = (TextView) holder.getView(R.id.homepage_righttextview_time);
        TextView content = (TextView) holder.getView(R.id.homepage_bottomtextview_notice);
        ImageView imageRedDot = (ImageView) holder.getView(R.id.image_redot);

        if (!StringUtils.isEmpty(item)) {
            if (StringUtils.isNotEmpty(item.iconUrl)) {
                ImageLoaderUtils.displayImageWithDiskCacheOption(item.iconUrl, icon, R.drawable.plugin_loading, true);
            } else {
                icon.setImageResource(item.iconResId); // set default icon
            }
            // CHAT_CONFLICT defaults to false. While it is set, every kind of chat row gets a red
            // offline tag.
            boolean disConnected = (Boolean) CacheHelper.get(MainApplication.getInstance(), "CHAT_CONFLICT", false);
            if ( (item instanceof HiddenChatPlugin || item instanceof SingleChatPlugin || item instanceof GroupChatPlugin) && disConnected) {
                SpannableString builder = new SpannableString("[离线]" + item.title);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
                // The span covers indices 0 to 4, exactly the four characters of "[离线]", so only
                // the tag turns red.
                builder.setSpan(span, 0, 4, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                title.setText(builder);
            } else {
                title.setText(item.title);
            }

            // A saved draft for this key replaces the last message preview and gets a red "[草稿]"
            // prefix.
            String draft = (String) DataCache.getInstance().getContent(item.key);
            if (StringUtils.isNotEmpty(draft)) {
                SpannableStringBuilder draftBuilder = SpanUtils.redHighlight("[草稿]");
                content.setText(draftBuilder.append(draft));
            } else {
                content.setText(item.content);
            }
            Logger.debug(item.title + " msg:" + item.content + " time:" + DateUtils.formatTime(item.time));
            // A time of 0 or less leaves the time column blank instead of formatting it.
            if (item.time > 0l) {
                time.setText(DateUtils.formatTime(item.time));
            } else {
                time.setText("");
            }

            // Dot items show the image dot and hide the text badge. Number and text items only set
            // the text badge. Any other type hides both.
            if (item.countType == PluginCountType.CountType_Dot.getValue()) {
                imageRedDot.setVisibility(View.VISIBLE);
                redDot.setVisibility(View.GONE);
            } else if (item.countType == PluginCountType.CountType_Num.getValue()) {
                // A number that fails to parse counts as 0 and hides the badge. Values above 99
                // are capped: "150" shows "99+" and "7" shows "7".
                if (!isEmptyCount(item.countValue)) {
                    int unreadCount = 0;
                    try {
                        unreadCount = Integer.parseInt(item.countValue);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (unreadCount > 0) {
                        if (unreadCount > 99) {
                            redDot.setText("99+");
                        } else {
                            redDot.setText(String.valueOf(unreadCount));
                        }
                        redDot.setVisibility(View.VISIBLE);
                    } else {
                        redDot.setVisibility(View.INVISIBLE);
                    }
                } else {
                    redDot.setVisibility(View.INVISIBLE);
                }
            } else if (item.countType == PluginCountType.CountType_Text.getValue()) {
                if (!isEmptyCount(item.countValue)) {
                    redDot.setText(item.countValue);
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.INVISIBLE);
                }
            } else {
                redDot.setVisibility(View.INVISIBLE);
                imageRedDot.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Only null, empty or the exact string "0" count as empty; "00" would still be shown.
     */
    private boolean isEmptyCount(String value) {
        return StringUtils.isEmpty(value) || value.equals("0");
    }

    @Bind(R.id.uncheck_count_number_layout) View noNetView;

    private void initNoNetBar() {
        TextView noNetText = (TextView) noNetView.findViewById(R.id.uncheck_count_number_notice_bar);
        noNetText.setText("世界上最遥远的距离就是没网，请检查设置！");

        noNetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Above SDK 10 the general settings screen opens; otherwise the wireless settings
                // open.
                if (android.os.Build.VERSION.SDK_INT > 10) {
                    startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
    }

    public void updateNetworkState() {
        if (NetworkUtil.isNetworkAvailable(AppContext.getContext())) {
            noNetView.setVisibility(View.GONE);
        } else {
            noNetView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds or removes the banner header only when the state changes, so repeated calls with the
     * same value do nothing.
     */
    public void setBannerVisible(boolean visible) {
        if(visible) {
            if(!bannerShown) { // add once
                recyclerView.addHeaderView(bannerView);
                bannerShown = !bannerShown;
            }
        } else {
            if(bannerShown) { //remove if have
                recyclerView.removeHeaderView();
                bannerShown = !bannerShown;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The webview is taken out of its container before destroy, since a WebView has to leave
        // the view hierarchy before it is destroyed.
        if (webView != null) {
            containerView.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
