/*
 * Uses the Umeng SDK for update checks and downloads, feedback replies, social sharing and online
 * config values. Update state lives in updateAvailable, updateInfo and pendingUpdate:
 * checkUpdate's callbacks write them, and dismissUpdate, isUpdateAvailable and hasNewCommonSetting
 * read them. Share title, text, link and image are set through the setters and read when initShare
 * builds the content, so they must be set before share or shareTo. A new-reply flag for feedback
 * lives in CacheHelper: registerFeedbackListener sets it, hasNewFeedback reads it and
 * clearFeedbackFlag removes it.
 */
package com.qualatec.cloudcampus.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.NetworkUtil;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.common.CheckVersionUpdateRsp;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.media.m;

import java.util.ArrayList;
import java.util.List;

import logging.core.Logger;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * 集成友盟SDK
 * 分享
 * 检查更新
 * 意见反馈
 *
 */
public class ShareManager {

    public static final java.lang.String SHARE_SDK_KEY = "com.umeng.share";

    public static final java.lang.String TITLE_KEY = "share_title";
    public static final java.lang.String CONTENT_KEY = "share_content";
    public static final java.lang.String TARGET_URL_KEY = "share_target_url";
    public static final java.lang.String IMAGE_URL_KEY = "share_image_url";

    public static final java.lang.String ABOUT_URL_KEY = "url_about";
    public static final java.lang.String SCORE_DETAIL_URL_KEY = "url_score_detail";
    public static final java.lang.String CREDIT_RULE_URL_KEY = "url_credit_rule";
    public static final java.lang.String GARDEN_RANK_RULE_URL_KEY = "config_garden_rank_rule_url";
    public static final java.lang.String CURRICULUM_PLUGIN_URL_KEY = "config_curriculum_plugin_url";

    private static final java.lang.String FEEDBACK_FLAG_KEY = "hasFeedback";
    private static final java.lang.String TAG = ShareManager.class.getSimpleName();


    private static volatile ShareManager instance = null;


    private String shareTitle;
    private String shareContent;
    private String shareTargetUrl;
    private String shareImageUrl;

    /**
     * Set only when checkUpdate's listener accepts a response, and cleared by notifyNoUpdate; it
     * gates both the cached reply in checkUpdate and dismissUpdate.
     */
    private boolean updateAvailable = false;
    /**
     * The last UpdateInfo emitted; notifyNoUpdate leaves it in place, and it is only read while
     * updateAvailable is true.
     */
    private UpdateInfo updateInfo = null;

    /**
     * The SDK response from the last accepted check, later passed back to the SDK by
     * dismissUpdate.
     */
    private com.umeng.update.f_2 pendingUpdate = null;

    /**
     * Rebuilt by every initShare call, so share and shareTo always work with a freshly configured
     * service.
     */
    private UMSocialService umengShareService;

    private com.umeng.fb.f.a_2 feedbackAgent;

    private ShareManager() {
        // Runs once, on the first getInstance; the feedback agent is built from the application
        // instance rather than from any Activity.
        com.umeng.update.c_2.e(true);
        feedbackAgent = new com.umeng.fb.a_2(MainApplication.getInstance()).b();
    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ShareManager getInstance(){
        if ( instance == null ){
            synchronized ( ShareManager.class ){
                if ( instance == null ){
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }


    public void dismissUpdate(){
        // Does nothing until a check has accepted an update, because pendingUpdate stays null
        // before then.
        if ( updateAvailable ) {
            com.umeng.update.c_2.f(MainApplication.getInstance(), pendingUpdate);
        }
    }

    public boolean isUpdateAvailable(){
        return updateAvailable;
    }

    /** The settings entry shows a dot while a new version is available. */
    public boolean hasNewCommonSetting(){
        return updateAvailable;
    }

    /**
     * 检查更新
     */
    public Observable<UpdateInfo> checkUpdate(final Context context, final boolean wifiOnly) {
        return Observable.create(new Observable.OnSubscribe<UpdateInfo>() {
            @Override
            public void call(final Subscriber<? super UpdateInfo> subscriber) {
                // When an update is already known and wifiOnly is set, the cached UpdateInfo is
                // replayed with no network call; every other combination runs the full check.
                if ( updateAvailable && wifiOnly ){
                    subscriber.onNext(updateInfo);
                    subscriber.onCompleted();
                }else{
                    // The app's own server decides first: the SDK check runs only when its reply
                    // says isNeedUpdate, and a network error is reported as no update.
                    NetworkManager.getInstance().checkVersionUpdate().subscribe(new Action1<CheckVersionUpdateRsp>() {
                                @Override
                                public void call(CheckVersionUpdateRsp rsp) {
                                    Logger.debug(rsp.toString());
                                    if (rsp.isNeedUpdate()) {
                                        // These settings and the listener are applied before
                                        // either start call at the end of this branch.
                                        com.umeng.update.c_2.a();
                                        com.umeng.update.c_2.d(false);
                                        com.umeng.update.c_2.a(new com.umeng.update.d_2() {
                                            @Override
                                            public void a(int i, com.umeng.update.f_2 updateResponse) {
                                                // Codes 1 to 3 report no update; code 0 reports one
                                                // only when the response carries a non-empty i.
                                                switch ( i ){
                                                case 1:
                                                case 2:
                                                case 3:
                                                    notifyNoUpdate(subscriber);
                                                    break;
                                                case 0:
                                                    if ( updateResponse != null && !TextUtils.isEmpty(updateResponse.i) ){
                                                        updateAvailable = true;
                                                        pendingUpdate = updateResponse;
                                                        // Long.parseLong throws NumberFormatException when i
                                                        // is not a plain integer; "12" stores 12.
                                                        FileUtils.saveVersionCode(Long.parseLong(updateResponse.i));
                                                        // forceUpdate is always true here; downloadUrl is
                                                        // taken from the response's b and the description
                                                        // from its c.
                                                        updateInfo = new UpdateInfo(true,updateResponse.b, updateResponse.c);
                                                        subscriber.onNext(updateInfo);
                                                        subscriber.onCompleted();
                                                    }else{
                                                        notifyNoUpdate(subscriber);
                                                    }
                                                    break;
                                                }
                                            }
                                        });
                                        // wifiOnly selects the start call b, and otherwise c runs;
                                        // both get the caller's context.
                                        if (wifiOnly) {
                                            com.umeng.update.c_2.b(context);
                                        } else {
                                            com.umeng.update.c_2.c(context);
                                        }
                                    } else {
                                        notifyNoUpdate(subscriber);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    notifyNoUpdate(subscriber);
                                }
                            });
                }
            }

            // Emits null rather than an error, so subscribers must treat a null UpdateInfo as no
            // update; it clears updateAvailable but leaves updateInfo and pendingUpdate unchanged.
            private void notifyNoUpdate(Subscriber<? super UpdateInfo> subscriber) {
                updateAvailable = false;
                subscriber.onNext(null);
                subscriber.onCompleted();
            }
        });
    }


    /**
     * wifi下直接下载,否则弹出提示框,用户确认后下载
     */
    public void showUpdateDialog(final Context context){
        // Cancelling the dialog does nothing, so the download only starts on confirm or on Wi-Fi.
        if ( NetworkUtil.isWifi(context) ){
            downloadUpdate(context);
        }else{
            DialogUtil.show(context, "版本更新", "当前没有wifi连接，是否使用移动数据流量下载新版本？", new DialogUtil.DialogCallback() {
                @Override
                public void onConfirm() {
                    downloadUpdate(context);
                }
                @Override
                public void onCancel() {
                }
            });
        }
    }

    private void downloadUpdate(final Context context ) {
        // Runs a fresh SDK check instead of reusing pendingUpdate; its listener passes a response
        // with a non-empty i straight to f with the caller's context, the same call dismissUpdate
        // makes.
        com.umeng.update.c_2.a();
        com.umeng.update.c_2.d(false);
        com.umeng.update.c_2.c(false);
        com.umeng.update.c_2.a(new com.umeng.update.d_2() {
            @Override
            public void a(int i, com.umeng.update.f_2 updateResponse) {
                switch (i) {
                    case 0:
                        if (updateResponse != null && !TextUtils.isEmpty(updateResponse.i)) {
                            com.umeng.update.c_2.f(context, updateResponse);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        com.umeng.update.c_2.a(new com.umeng.update.b_2() {
            @Override
            public void a() {
                // Shows a toast saying the download of the latest app is starting.
                ToastUtil.show("开始为您下载最新版APP");
            }

            @Override
            public void a(int i) {
            }

            @Override
            public void a(int i, String s) {
                // Cancels the notification with id 52 through the system NotificationManager.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(52);
            }
        });
        com.umeng.update.c_2.c(context);
    }

    public void registerFeedbackListener(final Context context){
        // The flag is set when any reply in the list has n equal to dev_reply, and the loop
        // returns at the first match; an empty list leaves the flag unchanged, and the flag stays
        // until clearFeedbackFlag removes it.
        feedbackAgent.a(new com.umeng.fb.c_2() {
            @Override
            public void a(List<com.umeng.fb.f.b_2> list) {
                if ( StringUtils.isNotEmpty(list) ){
                    for ( com.umeng.fb.f.b_2 reply : list ){
                        if ( "dev_reply".equals(reply.n) ){
                            CacheHelper.put(context, FEEDBACK_FLAG_KEY, true);
                            return;
                        }
                    }
                }
            }

            @Override
            public void b(List<com.umeng.fb.f.b_2> list) {

            }
        });
    }



    public void openFeedback(String contact, com.umeng.fb.c_2 listener){
        // Passes the contact string and the listener to the feedback agent on every call.
        feedbackAgent.a(contact);
        feedbackAgent.a(listener);
    }

    /**
     * 获取意见回复
     */
    public List<com.umeng.fb.f.b_2> getFeedbackReplies(){
        List<com.umeng.fb.f.b_2> replies = new ArrayList<>();
        UserInfo myself = AccountManager.getInstance().getCurrentUserInfo();
        // The checks run in order: the exclusion phrase first, so a developer reply containing it
        // is dropped as well, then developer replies, then the user's own messages.
        for ( com.umeng.fb.f.b_2 reply : feedbackAgent.a() ){
            // 过滤掉校方合作注册的问题
            if ( reply.k.contains("学校合作注册")){
                continue;
            }

            // 开发人员的回复
            if ( "dev_reply".equals(reply.n) ){
                replies.add(reply);
                continue;
            }
            // 自己发出的意见
            if ( myself != null && reply.k.contains("" + myself.getUserId()) ){
                replies.add(reply);
            }
        }
        return replies;
    }

    public boolean hasNewFeedback(Context context){
        // Reads the flag that registerFeedbackListener stores when it sees a developer reply.
        return CacheHelper.getBoolean(context, FEEDBACK_FLAG_KEY);
    }

    public void clearFeedbackFlag(Context context){
        CacheHelper.remove(context, FEEDBACK_FLAG_KEY);
    }

    /**
     * 初始化分享
     */
    public void share(Activity activity) {
        // initShare must run first because it replaces umengShareService and fills in the current
        // share fields.
        initShare(activity);

        // The same four platforms, WEIXIN, WEIXIN_CIRCLE, QQ and QZONE, go to both configuration
        // calls.
        umengShareService.c().a(com.umeng.socialize.bean.i.WEIXIN, com.umeng.socialize.bean.i.WEIXIN_CIRCLE,
                com.umeng.socialize.bean.i.QQ, com.umeng.socialize.bean.i.QZONE);
        umengShareService.c().c(com.umeng.socialize.bean.i.WEIXIN, com.umeng.socialize.bean.i.WEIXIN_CIRCLE,
                com.umeng.socialize.bean.i.QQ, com.umeng.socialize.bean.i.QZONE);

        umengShareService.a(activity, false);
    }

    /**
     * 初始化SDK
     */
    public void initShare(Activity activity) {
        // A service is fetched for the fixed key on each call, and then the platform handlers and
        // the content are set on it, in that order.
        umengShareService = com.umeng.socialize.controller.a_2.a(SHARE_SDK_KEY);
        umengShareService.c().p();

        initPlatformSdks(activity);

        configureShareContent(activity, umengShareService);
    }


    /**
     * 设置第三方平台的SDK
     */
    private void initPlatformSdks(Activity activity) {
        initQqSdk(activity);
        initWeChatSdk(activity);
    }

    /**
     * 初始化QQ和QQ空间分享
     */
    private void initQqSdk(Activity activity) {
        // Both handlers below use the same id and key, read from string resources.
        String qqShareId = activity.getResources().getString(R.string.qq_share_id);
        String qqShareKey = activity.getResources().getString(R.string.qq_share_key);

        com.umeng.socialize.sso.c_2 qqSsoHandler = new com.umeng.socialize.sso.c_2(activity, qqShareId, qqShareKey);
        qqSsoHandler.i();

        com.umeng.socialize.sso.b_2 qZoneSsoHandler = new com.umeng.socialize.sso.b_2(activity, qqShareId, qqShareKey);
        qZoneSsoHandler.i();
    }

    /**
     * 初始化微信和微信朋友圈分享
     */
    private void initWeChatSdk(Activity activity) {
        String wxShareId = activity.getResources().getString(R.string.wx_share_id);
        String wxShareSecret = activity.getResources().getString(R.string.wx_share_secret);

        com.umeng.socialize.d.a.a_2 weChatSsoHandler = new com.umeng.socialize.d.a.a_2(activity, wxShareId, wxShareSecret);
        weChatSsoHandler.a(false);
        weChatSsoHandler.i();

        // This handler has the same id and secret as the one above and differs from it only by the
        // extra d(true) call.
        com.umeng.socialize.d.a.a_2 weChatFriendSsoHandler = new com.umeng.socialize.d.a.a_2(activity, wxShareId, wxShareSecret);
        weChatFriendSsoHandler.a(false);
        weChatFriendSsoHandler.d(true);
        weChatFriendSsoHandler.i();
    }

    /**
     * 设置分享内容
     */
    private void configureShareContent(Activity activity, UMSocialService mController) {
        // Falls back to the bundled app logo when no image URL was set; one image object is shared
        // by all four contents.
        m image = StringUtils.isEmpty(shareImageUrl) ? new m(activity, R.drawable.app_share_logo)
                : new m(activity, shareImageUrl);

        // Each platform gets its own content object with the same title, text, target URL and
        // image, so fields left null by the setters pass straight through.
        com.umeng.socialize.d.b.b_2 wxContent = new com.umeng.socialize.d.b.b_2();
        wxContent.a(shareTitle);
        wxContent.d(shareContent);
        wxContent.b(shareTargetUrl);
        wxContent.a((UMediaObject) image);
        mController.a(wxContent);

        com.umeng.socialize.d.b.a_2 wxCircleContent = new com.umeng.socialize.d.b.a_2();
        wxCircleContent.a(shareTitle);
        wxCircleContent.d(shareContent);
        wxCircleContent.b(shareTargetUrl);
        wxCircleContent.a((UMediaObject) image);
        mController.a(wxCircleContent);

        com.umeng.socialize.media.e_2 qqContent = new com.umeng.socialize.media.e_2();
        qqContent.a(shareTitle);
        qqContent.d(shareContent);
        qqContent.b(shareTargetUrl);
        qqContent.a((UMediaObject) image);
        mController.a(qqContent);

        com.umeng.socialize.media.f_2 qzoneContent = new com.umeng.socialize.media.f_2();
        qzoneContent.a(shareTitle);
        qzoneContent.d(shareContent);
        qzoneContent.b(shareTargetUrl);
        qzoneContent.a((UMediaObject) image);
        mController.a(qzoneContent);
    }

    public String getUmengConfig(Context context,String key){
         return com.umeng.a.c_2.e(context,key);
    }

    public String getConfigOrDefault(Context context, String key, String defaultValue){
        // Goes through getInstance, the same singleton as this, and returns defaultValue when the
        // config is null or empty.
        String config = getInstance().getUmengConfig(context, key);
        if ( StringUtils.isNotEmpty(config)){
            return config;
        }
        return defaultValue;
    }


    /**
     * 直接分享到单个平台
     */
    public void shareTo(Activity activity, com.umeng.socialize.bean.i platform, SocializeListeners.SnsPostListener listener){
        // Same setup as share, but only the given platform is configured before the post to it,
        // which reports to the caller's listener.
        initShare(activity);
        umengShareService.c().a(new com.umeng.socialize.bean.i[]{platform});
        umengShareService.a(activity, platform, listener);
    }


    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareTargetUrl(String shareTargetUrl) {
        this.shareTargetUrl = shareTargetUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    /**
     * An inner class, so each instance holds a reference to the ShareManager that built it;
     * checkUpdate is the only code shown that creates one.
     */
    public class UpdateInfo{
        public boolean forceUpdate;
        public String downloadUrl;
        public String updateDescription;

        public UpdateInfo(boolean forceUpdate, String downloadUrl, String updateDescription) {
            this.forceUpdate = forceUpdate;
            this.downloadUrl = downloadUrl;
            this.updateDescription = updateDescription;
        }
    }
}
