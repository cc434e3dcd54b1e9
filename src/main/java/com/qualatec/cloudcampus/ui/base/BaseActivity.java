/*
 * Base activity that wraps each screen's layout in a shared title or no-title shell, then runs the
 * subclass hooks in a fixed order: getContentView is inflated into the shell's content frame,
 * views are bound, then onInitData and onInitView run. After that, non-visitor accounts go through
 * checkConfig, which may fetch missing configuration before onConfigFinished fires. Lifecycle
 * callbacks are forwarded to registered UiBlocks through callBlock. Dialogs opened through this
 * class are tracked so onDestroy can close them. The static foreground reference is set in
 * onResume and cleared in onPause.
 */
package com.qualatec.cloudcampus.ui.base;

import logging.core.Logger;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bugtags.library.Bugtags;
import com.google.common.collect.Lists;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.ConfigUpdateCallback;
import com.qualatec.cloudcampus.account.config.ConfigUpdateManager;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.thrift.cloudcampus.UpdateType;
import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public abstract class BaseActivity extends me.imid.swipebacklayout.lib.a.a_2 {

    /**
     * Shared by all instances; it holds the activity between its onResume and onPause and is null
     * otherwise, so callers must handle null.
     */
    private static BaseActivity mForegroundActivity = null;
    public static BaseActivity getForegroundActivity() {
        return mForegroundActivity;
    }

    public abstract int getContentView();

    public abstract void onInitData(Bundle saveInstanceState);

    public abstract void onInitView();

    /**
     * Shell view inflated in onCreate; it holds the subclass layout inside its R.id.content frame
     * and is what setContentView receives.
     */
    protected View mRootView;

    private MaterialDialog progressDialog;

    /**
     * Dialogs shown through appendDialog or the progress helpers; onDestroy dismisses those still
     * showing and empties the list.
     */
    private List<MaterialDialog> appendDialogs = Lists.newArrayList();

    /**
     * Cached together with fragmentMgr after the first successful reflective lookup, so later
     * saves skip the class walk.
     */
    private Method noteStateNotSavedMethod;
    private Object fragmentMgr;
    /**
     * Simple class names that stop the superclass walk in invokeFragmentManagerNoteStateNotSaved;
     * mFragments is read from the first ancestor whose simple name matches either one.
     */
    private String[] activityClassName = {"Activity", "FragmentActivity"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainApplication.getInstance().delayInit();

        if(hasTitle())
            mRootView = getLayoutInflater().inflate(R.layout.activity_base_title, null);
        else
            mRootView = getLayoutInflater().inflate(R.layout.activity_base_notitle, null);

        // If the chosen shell has no R.id.content frame, the subclass layout is not inflated at
        // all.
        FrameLayout mContent = (FrameLayout) mRootView.findViewById(R.id.content);
        if(mContent != null)
            getLayoutInflater().inflate(getContentView(), mContent);

        setContentView(mRootView);

        setSwipeBackEnable(canSwipeBack());

        // Binding runs after setContentView so ButterKnife can find views in the subclass layout,
        // and before onInitData and onInitView so those hooks can use bound fields.
        ButterKnife.bind(this);
        onInitData(savedInstanceState);
        onInitView();

        //检查config是否需要更新
        if(!AccountManager.getInstance().isVisitor())
            checkConfig();
    }

    /**
     * Builds a one-shot Observable from needConfig(). Configs that ConfigUpdateManager already
     * reports valid are dropped; only if some remain is a progress dialog shown and an update
     * requested. A successful update emits a non-null object, which triggers onConfigFinished.
     * When nothing needs fetching, null is emitted and onConfigFinished does not run. For example,
     * needConfig returning two types that are both valid ends in onNext(null) with no callback.
     * Any error finishes the activity.
     */
    private void checkConfig() {
        Observable.just(needConfig())
            .flatMap(new Func1<List<UpdateType>, Observable<?>>() {
                @Override
                public Observable<?> call(final List<UpdateType> configs) {
                    return Observable.create(new Observable.OnSubscribe<Object>() {
                        @Override
                        public void call(Subscriber<? super Object> subscriber) {
                            //获取configs不为空或者null，则去更新配置信息
                            if(StringUtils.isNotEmpty(configs)) {
                                Logger.debug("need config:" + String.valueOf(configs));
                                List<UpdateType> filterConfigs = new ArrayList<UpdateType>();
                                //过滤已存在的配置
                                for (UpdateType config : configs) {
                                    if (!ConfigUpdateManager.isConfigValid(config))
                                        filterConfigs.add(config);
                                }
                                if (StringUtils.isNotEmpty(filterConfigs)) {
                                    Logger.debug("filter config:" + filterConfigs);
                                    showProgressDialog("正在加载配置......");
                                    ConfigUpdateManager.getInstance().requestUpdate(filterConfigs, new ConfigUpdateCallback() {
                                        @Override
                                        public void onSuccess() {
                                            dismissProgressDialog();
                                            subscriber.onNext(new Object());//这里把Object对象置为data对象
                                            subscriber.onCompleted();
                                        }

                                        @Override
                                        public void onFailure() {
                                            dismissProgressDialog();
                                            // This message is the marker the error handler matches
                                            // to show the retry toast, so both strings must change
                                            // together.
                                            subscriber.onError(new Throwable("no config"));
                                        }
                                    }, false);
                                    // Returns before the onNext(null) below; from here the update
                                    // callback alone completes or fails the stream.
                                    return;
                                }
                                Logger.debug("but all config is exist");
                            }
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                        }
                    });
                }
            })
            .compose(BaseActivity.this.<Object>bindToLifecycle())
            .subscribe(new Action1<Object>() {

                @Override
                public void call(Object o) {
                    // Null means no update ran, so the hook is skipped.
                    if(o != null)
                        onConfigFinished();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if("no config".equals(throwable.getMessage()))
                        ToastUtil.showToast("拉取不到配置信息，请重试");
                    else if(DebugConfig.isDebug())
                        ToastUtil.showDebugToast("sam告诉你，crash了，" + throwable.getMessage());
                    else
                        ToastUtil.showToast("系统错误，请重试");
                    // Every error path closes the activity, whether the update failed or some
                    // other exception occurred.
                    BaseActivity.this.finish();
                }
            });
    }

    /**
     * Subclasses return the config types this screen needs; null or an empty list skips the update
     * entirely.
     */
    public List<UpdateType> needConfig(){
        return null;
    }

    /**
     * Runs only after a requested update succeeded, never when all configs were already valid.
     */
    public void onConfigFinished(){
    }


    @Override
    protected void onResume() {
        super.onResume();

        mForegroundActivity = this;

        com.umeng.a.c_2.b(this);
        // When hasFragment returns true, these class-name calls are skipped here and in onPause.
        if (!hasFragment())
            com.umeng.a.c_2.a(getClass().getSimpleName());

        //Bugtags
        Bugtags.onResume(this);

        // Blocks receive onResume after the activity's own resume work.
        callBlock(new UiBlockAction() {
            @Override
            public void accept(UiBlock block) {
                block.onResume();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The isRegistered check stops repeated onStart calls from registering twice.
        // Unregistering happens only in onDestroy, so the subscription spans stop and start
        // cycles.
        if(hasEventBus() && !EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        callBlock(new UiBlockAction() {
            @Override
            public void accept(UiBlock block) {
                block.onStart();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        mForegroundActivity = null;

        com.umeng.a.c_2.a(this);
        if (!hasFragment())
            com.umeng.a.c_2.b(getClass().getSimpleName());

        //Bugtags
        Bugtags.onPause(this);

        callBlock(new UiBlockAction() {
            @Override
            public void accept(UiBlock block) {
                block.onPause();
            }
        });

    }

    /**
     * Return true to skip the simple-class-name calls in onResume and onPause.
     */
    public boolean hasFragment() {
        return false;
    }

    public boolean hasTitle() {
        return false;
    }

    /**
     * Return true to stay registered with the default EventBus from onStart until onDestroy.
     */
    public boolean hasEventBus() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 是否允许滑动返回
     */
    public boolean canSwipeBack() {
        return true;
    }

    /**
     * 是否开启沉浸式的状态栏
     */
    public boolean isEnableBarTint(){
        return false;
    }

    /**
     * 沉浸的状态栏的背景颜色
     */
    public int getStatusTintResource(){
        return R.color.title_background;
    }

    @Override
    protected void onStop() {
        super.onStop();
        callBlock(new UiBlockAction() {
            @Override
            public void accept(UiBlock block) {
                block.onStop();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Each block gets onDestroyView, then the list is cleared and set to null. After this,
        // addUiBlock, get, callBlock and onActivityResult must not run, since they read that list.
        for (UiBlock block : mUIBlockList) {
            block.onDestroyView();
        }
        mUIBlockList.clear();
        mUIBlockList = null;

        // Runs before the appendDialogs loop; when the progress dialog is showing, it is also
        // removed from that list.
        dismissProgressDialog();

        if(hasEventBus() && EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        //dismiss弹窗
        for(MaterialDialog dialog : appendDialogs){
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
        appendDialogs.clear();
        // The auto-dismiss icon dialog is not added to appendDialogs, so it is closed separately
        // here.
        if(iconDialog != null && iconDialog.isShowing())
            iconDialog.dismiss();
    }

    private MaterialDialog iconDialog;

    /**
     * Dismisses any showing progress dialog first. A new dialog is built and tracked only if
     * progressDialog is null afterwards, that is, when the previous one was showing or none
     * existed.
     */
    public void showProgressDialog(String message) {
        dismissProgressDialog();
        if(progressDialog == null){
            progressDialog = DialogUtil.progressDialog(this, message);
            appendDialog(progressDialog);
        }
    }

    /**
     * Same as the string variant, but takes a string resource id.
     */
    public void showProgressDialog(int resId) {
        dismissProgressDialog();
        if(progressDialog == null) {
            progressDialog = DialogUtil.progressDialog(this, resId);
            appendDialog(progressDialog);
        }
    }

    /**
     * Only a showing dialog is dismissed, untracked and cleared; a dialog that exists but is not
     * showing is left in place.
     */
    public void dismissProgressDialog(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            appendDialogs.remove(progressDialog);
            progressDialog = null;
        }
    }

    /**
     * Replaces iconDialog and posts a Runnable on the root view that runs after 1000 ms. It
     * dismisses the dialog unless it is already closed or the activity is finishing. With no root
     * view, nothing is scheduled and only onDestroy closes it.
     */
    public void showIconDialogAutoDismiss(int stringId, int iconId){
        iconDialog = DialogUtil.iconDialog(this, iconId, stringId);
        if(getRootView() != null){
            getRootView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(iconDialog != null && iconDialog.isShowing() && !isFinishing())
                        iconDialog.dismiss();
                }
            }, 1000);
        }
    }

    /**
     * Registers a dialog for dismissal in onDestroy; there is no deduplication, so adding the same
     * dialog twice stores it twice.
     */
    public void appendDialog(MaterialDialog dialog) {
        appendDialogs.add(dialog);
    }

    public View getRootView(){
        return mRootView;
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // noteStateNotSaved runs after super.onSaveInstanceState has saved state; then the blocks
        // write their own state into the same bundle.
        super.onSaveInstanceState(outState);
        invokeFragmentManagerNoteStateNotSaved();
        callBlock(new UiBlockAction() {
            @Override
            public void accept(UiBlock block) {
                block.onSaveInstanceState(outState);
            }
        });
    }

    // 通过反射调用FragmentManager的noteStateNotSaved
    private void invokeFragmentManagerNoteStateNotSaved() {
        // Reflection runs only from API 11. The first call walks up from the runtime class until
        // the parent's simple name is Activity or FragmentActivity. It reads that parent's
        // mFragments field and looks up noteStateNotSaved on the manager, caching both for later
        // calls. Any exception is swallowed, including the one thrown when the walk passes the top
        // of the hierarchy with no match, so the save itself is unaffected.
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                    return;
                }
                Class cls = getClass();
                Class superClass;
                do {
                    superClass = cls.getSuperclass();
                    if (activityClassName[0].equals(superClass.getSimpleName()) ||
                            activityClassName[1].equals(superClass.getSimpleName())) {
                        break;
                    }
                    cls = superClass;
                } while (true);
                Field fragmentMgrField = prepareField(superClass, "mFragments");
                if (fragmentMgrField != null) {
                    fragmentMgr = fragmentMgrField.get(this);
                    noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");
                    if (noteStateNotSavedMethod != null) {
                        noteStateNotSavedMethod.invoke(fragmentMgr);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the named declared field on cls and makes it accessible; if getDeclaredField throws,
     * the exception leaves the loop and reaches the caller's catch.
     */
    private Field prepareField(Class<?> cls, String filedName) throws NoSuchFieldException {
        while (cls != null) {
            Field returnField = null;
            try {
                returnField = cls.getDeclaredField(filedName);
                returnField.setAccessible(true);
                return returnField;
            } finally {
                cls = cls.getSuperclass();
            }
        }
        throw new NoSuchFieldException();
    }

    /**
     * Searches the object's class and its ancestors, stopping before Object, and returns the first
     * declared method with this name and parameter types. Lookup failures are ignored; null means
     * none was found.
     */
    private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {}
        }
        return null;
    }



    @CallSuper
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Blocks restore from the same bundle after the activity has restored its own views.
        super.onRestoreInstanceState(savedInstanceState);
        callBlock(new UiBlockAction() {
            @Override
            public void accept(UiBlock block) {
                block.onRestoreState(savedInstanceState);
            }
        });
    }

    @CallSuper
    @Override
    protected void onRestart() {
        super.onRestart();
        callBlock(new UiBlockAction() {
            @Override
            public void accept(UiBlock block) {
                block.onDestroy();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Iterates the list directly rather than through callBlock; every block sees every result,
        // whatever the request code.
        for (UiBlock block : mUIBlockList) {
            block.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * UiBlocks in registration order; callBlock and get walk them in that order. Set to null in
     * onDestroy.
     */
    private ArrayList<UiBlock> mUIBlockList = new ArrayList<>();

    public void addUiBlock(UiBlock block) {
        mUIBlockList.add(block);
    }

    /**
     * Matches the exact runtime class, not subclasses, and returns the first match or null.
     */
    @SuppressWarnings("unchecked")
    public <U extends UiBlock> U get(Class<U> clazz) {
        for (UiBlock block : mUIBlockList) {
            if (block.getClass() == clazz)
                return (U) block;
        }
        return null;
    }

    /**
     * The size is read once, so blocks that an action adds during the loop are not visited in that
     * pass.
     */
    private void callBlock(UiBlockAction action) {
        int len = mUIBlockList.size();
        UiBlock block;
        for (int i = 0; i < len; ++i) {
            block = mUIBlockList.get(i);
            action.accept(block);
        }
    }

    /**
     * Callback used by callBlock to apply one lifecycle step to each block.
     */
    public interface UiBlockAction {
        void accept(UiBlock block);
    }
}
