/*
 * Shows the launch splash screen and then routes the user onward. onInitView uses a splash from
 * SplashScreenManager only when the user is logged in and its image is already cached, and
 * otherwise shows a default image. Later, either a delayed Handler message or a one-second RxJava
 * countdown calls jumpNext. jumpNext picks the introduction (first launch, possibly after a
 * phone-state permission request), login, a URI from the intent, or MainActivity. Push data read
 * from intent extras in onCreate/onNewIntent and from XGPush click results in onResume is held in
 * mPushType and mUri and forwarded to MainActivity.
 */
package com.qualatec.cloudcampus.module.splash;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.cloudcampus.DeviceInfo;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.cloudcampus.account.config.type.SplashScreenManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.push.PushReceiver;
import com.qualatec.cloudcampus.module.push.CountUtils;
import com.qualatec.cloudcampus.module.push.register.PushRegistrar;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.IntroduceActivity;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.ui.base.BaseActivity;
import com.qualatec.cloudcampus.util.PermissionUtils;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.thrift.cloudcampus.UpdateType;
import com.qualatec.thrift.plugin.Count;
import com.qualatec.thrift.splashscreen.SplashInfo;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import logging.core.Logger;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 闪屏页
 */
public class SplashScreenActivity extends BaseActivity {

    /**
     * 是否首次启动标记常量
     */
    public static final String FIRST_LAUNCH_KEY = "isFirstLaunch2";

    /**
     * 请求跳转-请求码
     */
    public static final int JUMP_REQUEST_CODE = 2;

    /**
     * 最大显示时间：闪屏页展示时间大于5s，等同于5s
     */
    public static final int MAX_SHOW_TIME_MS = 5000;

    /**
     * 默认显示时间：闪屏页无数据，展示时间
     */
    public static final long DEFAULT_DELAY_MS = 800;

    /**
     * 每秒对应毫秒数量
     */
    public static final int MILLIS_PER_SECOND = 1000;
    private final static String NOTICE_KEY = "Notice";
    /**
     * Request code for the READ_PHONE_STATE request made in jumpNext; onRequestPermissionsResult
     * matches on it to continue to the introduction.
     */
    public static final int PERMISSION_REQUEST_CODE = 250;

    /**
     * 跳转消息
     */
    private static final int WHAT_JUMP = 0x01;
    /**
     * Bound to the main looper so jumpNext runs on the UI thread; WHAT_JUMP messages are posted by
     * scheduleJump and removed by cancelJump and onDestroy.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_JUMP: // 跳转
                    jumpNext();
                    break;
            }
        }
    };
    /**
     * 闪屏页图片
     */
    @Bind(R.id.imgView_splash)
    ImageView mImageView;
    /**
     * 带跳转时间的按钮
     */
    @Bind(R.id.splash_jump_text)
    TextView mJumpView;

    /**
     * Empty by default and overwritten by intent extras or a push click; openMainActivity forwards
     * each one only when it is non-empty.
     */
    String mPushType = "";
    String mUri = "";

    /**
     * Kept in a field so cancelJump, called from an image tap, can stop the countdown; it stays
     * null on paths that never start a countdown.
     */
    private Subscriber<Integer> mCountdownSubscriber;

    @Override
    public int getContentView() {
        return R.layout.activity_splashscreen;
    }

    @Override
    public boolean canSwipeBack() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadIntentExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onActivityStoped in onPause; a non-null result carries the clicked
        // notification's custom content, parsed into the push fields below.
        XGPushClickedResult result = XGPushManager.onActivityStarted(this);
        if (result != null) {
            loadPushData(result.getCustomContent());
        }
    }

    private void loadPushData(String data){
        // When parsing yields null, mPushType and mUri keep whatever values extras set earlier.
        Count count = PushReceiver.parseCount(data);
        if (count != null) {
            mPushType = CountUtils.getFullKey(count);
            mUri = count.getContent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message keeps a delayed jump from starting another screen after
        // this one is destroyed.
        mHandler.removeMessages(WHAT_JUMP);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so loadIntentExtras reads the new intent through getIntent().
        setIntent(intent);
        loadIntentExtras();
    }

    private void loadIntentExtras(){
        // Each extra overwrites its field only when present, so a missing extra leaves the earlier
        // value in place.
        if (getIntent() != null && getIntent().hasExtra("pushType")) {
            mPushType = getIntent().getStringExtra("pushType");
        }
        if (getIntent() != null && getIntent().hasExtra("uri")) {
            mUri = getIntent().getStringExtra("uri");
        }
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {

    }

    @Override
    public void onInitView() {
        showSplash();
        PushRegistrar.register(this);
        CacheHelper.remove(this, "app.uncheck.count");
    }

    private void showSplash() {
        final SplashBean bean = getCachedSplash();
        if (bean != null) {
            displaySplash(bean);
            // Show time is given in seconds and capped at MAX_SHOW_TIME_MS, e.g. 3 gives 3000 ms
            // and 8 gives 8000 ms, capped to 5000.
            long delayMs = Math.min(bean.splashInfo.getShowTime() * MILLIS_PER_SECOND, MAX_SHOW_TIME_MS);
            // A skippable splash shows the countdown text, which drives the jump; otherwise the
            // jump is a silent delayed message.
            if (bean.splashInfo.isIsSkip()) {
                mJumpView.setVisibility(View.VISIBLE);
                startCountdown(delayMs);
            } else {
                scheduleJump(delayMs);
            }
        } else {
            // No usable splash: the default image is shown for DEFAULT_DELAY_MS (800 ms).
            showDefaultImage();
            scheduleJump(DEFAULT_DELAY_MS);
        }
    }

    private SplashBean getCachedSplash() {
        // Visitors who are not logged in always get the default image.
        if (AccountManager.getInstance().isLogin()) {
            SplashBean bean = SplashScreenManager.getInstance().getCurrentSplash();
            Logger.debug("pick:" + bean);
            if (bean != null) {
                // An uncached image is only preloaded and null is returned, so this launch falls
                // back to the default image and a later call can find the image cached.
                if (ImageLoaderUtils.isCached(bean.splashInfo.getImgUrl())) {
                    Logger.debug("get splash bean:" + bean);
                    return bean;
                } else {
                    Logger.debug("load image:" + bean.splashInfo.getImgUrl());
                    ImageLoaderUtils.preloadImage(bean.splashInfo.getImgUrl());
                }
            }
        }
        return null;
    }

    private void displaySplash(final SplashBean bean) {
        Logger.debug("display image " + bean.splashInfo.getImgUrl());
        // 展示图片
        ImageLoaderUtils.displayImage(bean.splashInfo.getImgUrl(), mImageView);

        // 记录展示时间
        bean.lastShowTime = System.currentTimeMillis();
        // Saving the bean persists its new lastShowTime.
        SplashScreenManager.getInstance().saveSplash(bean);

        // 点击事件处理
        if (StringUtils.isNotEmpty(bean.splashInfo.getJumpUrl()) || bean.splashInfo.getActId() != 0) {
            // Reached only when the splash has a non-empty jump URL or a non-zero actId; otherwise
            // the image is not clickable.
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Logger.debug("onclick");
                    // A tap while logged out does nothing, and the scheduled jump still fires.
                    if (AccountManager.getInstance().isLogin()) {
                        StatEvent.SPLASH_CLICK_EVENT.reportEvent();
                        //点击时取消跳转
                        cancelJump();
                        // 跳转到闪屏目标
                        openSplashTarget(bean.splashInfo);
                    }
                }
            });
        }
    }

    private void cancelJump() {
        Logger.debug("interrupted");
        // Drops any pending delayed jump and countdown so a tap does not navigate a second time.
        mHandler.removeMessages(WHAT_JUMP);
        // Null when the splash is not skippable, since only startCountdown assigns it.
        if (mCountdownSubscriber != null) {
            mCountdownSubscriber.unsubscribe();
        }
    }

    private void scheduleJump(long delay) {
        Logger.debug("delay:" + delay);
        mHandler.sendEmptyMessageDelayed(WHAT_JUMP, delay);
    }

    private void showDefaultImage() {
        Logger.debug("display default image");
        ImageLoaderUtils.displayCircleImage(ImageLoaderUtils.Scheme.DRAWABLE.toUri("2130837702"), mImageView);
    }

    private void startCountdown(final long delay) {
        // The cast applies to delay before dividing, so 5000 gives 5 seconds and 2500 gives 2.
        final int seconds = (int) delay / MILLIS_PER_SECOND;
        final Subscriber<Integer> subscriber = new Subscriber<Integer>() {
            @Override
            public void onNext(Integer integer) {
                updateCountdown(integer);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void updateCountdown(Integer time) {
                Logger.debug("time:" + time);
                mJumpView.setText(String.format(getString(R.string.splash_screen_text), time));
                if (time == 0) {
                    jumpNext();
                }
            }

            @Override
            public void onStart() {
                Logger.debug("time:" + seconds);
                mJumpView.setText(String.format(getString(R.string.splash_screen_text), seconds));
            }
        };
        // interval emits 0, 1, 2, … one second apart; with seconds = 3 the map yields 2, 1, 0, so
        // the text reads 3 at start (onStart), then 2, 1, 0, and 0 triggers jumpNext after 3
        // seconds. With seconds = 0, Math.max makes the first tick 0, so the jump comes after 1
        // second.
        Observable.interval(1, TimeUnit.SECONDS).map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long aLong) {
                return (int) (Math.max(seconds, 1) - 1 - aLong);
            }
        }).filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer integer) {
                // Drops the negative values that follow 0, so jumpNext is reached from the
                // countdown only once.
                return integer >= 0;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integer>bindToLifecycle())
                .subscribe(subscriber);
        mCountdownSubscriber = subscriber;

        mJumpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("click to jump splash");
                // Stops the countdown and any pending message before jumping, so the countdown
                // cannot call jumpNext again.
                subscriber.unsubscribe();
                cancelJump();
                jumpNext();
            }
        });
    }

    private void openSplashTarget(SplashInfo info) {
        // 有连接，跳转到打开连接
        if (StringUtils.isNotEmpty(info.getJumpUrl())) {
            Logger.debug("jump to webview or native activity, url: " + info.getJumpUrl());
            PageUrl pageUrl = new PageUrl(info.getJumpUrl());
            // Only app-internal URLs get enter_type=Splash; other URLs open unchanged.
            if (UrlRouter.isAppUrl(info.getJumpUrl())) {
                pageUrl.addParam("enter_type", "Splash");
            }
            UrlRouter.getInstance().open(this, pageUrl, JUMP_REQUEST_CODE);
            // This path finishes without going through jumpNext, so the first-launch and login
            // checks are not applied.
            finishWithAnimation();
        } else {
            // 其余情况，直接进入主页
            handleIntentUri();
        }
    }

    private void jumpNext() {
        Logger.debug("start jumpTo");
        // Only the key's presence matters; the stored value is false.
        if (!CacheHelper.contains(this, FIRST_LAUNCH_KEY)) {
            Logger.debug("jump to IntroduceActivity");
            // On API 23 and above, a missing READ_PHONE_STATE permission is requested first, and
            // onRequestPermissionsResult opens the introduction.
            if (Build.VERSION.SDK_INT >= 23 && PermissionUtils.needsPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, PERMISSION_REQUEST_CODE);
            } else {
                openIntroduce();
                CacheHelper.put(this, FIRST_LAUNCH_KEY, false);
            }
        } else {
            if (AccountManager.getInstance().isLogin()) {
                //检查是否需要跳转
                handleIntentUri();
            } else {
                Logger.debug("jump to LoginActivity");
                openLogin();
            }
        }
    }

    private void handleIntentUri() {
        if (getIntent() != null) {
            Uri uri = getIntent().getData();
            // With no data URI the app opens MainActivity with the push fields; a URI from the
            // intent instead goes through UrlRouter with enter_type=Html and request code 3.
            if (uri == null) {
                Logger.debug("jump to MainActivity and checkupdate [key:" + mPushType + ",uri:" + mUri + "]");
                openMainActivity(mPushType, mUri);
            } else {
                Logger.debug("uri: " + uri);
                PageUrl pageUrl = new PageUrl(uri.toString());
                pageUrl.addParam("enter_type", "Html");
                UrlRouter.getInstance().open(this, pageUrl, 3);
                finishWithAnimation();
            }
        }
    }

    private void openMainActivity(String key, String item) {
        // Non-visitors refresh all config; visitors refresh only the splash-screen config before
        // MainActivity opens.
        if (!AccountManager.getInstance().isVisitor()) {
            ConfigUpdateManager.getInstance().refreshAll();
        } else {
            ConfigUpdateManager.getInstance().refreshConfig(UpdateType.UpdateSplashScreen, null);
        }

        Intent intent = new Intent(this, MainActivity.class);
        if (StringUtils.isNotEmpty(key)) {
            intent.putExtra("pushType", key);
        }
        if (StringUtils.isNotEmpty(item)) {
            intent.putExtra("uri", item);
        }
        startActivity(intent);
        finishWithAnimation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Runs whatever the grant result is, so the introduction opens and the
                // first-launch flag is stored even if permission is denied.
                openIntroduce();
                CacheHelper.put(this, FIRST_LAUNCH_KEY, false);
                DeviceInfo.getInstance().init(this);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void openIntroduce() {
        startActivity(new Intent(this, IntroduceActivity.class));
        finishWithAnimation();
    }

    private void openLogin() {
        ActivityNavigator.openLogin(this);
        finishWithAnimation();
    }

    private void finishWithAnimation(){
        // Called just before finish() so the custom transition applies to leaving this screen.
        overridePendingTransition(R.anim.main_activity_anim_in, R.anim.main_activity_anim_out);
        finish();
    }
}
