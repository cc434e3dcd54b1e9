/*
 * Settings screen with four jobs: it shows the disk image cache size and can clear that cache
 * together with stored feed and news data, marks an available app update with a badge and version
 * text, and shows the school banner image. A manager can also pick, upload and post a new school
 * background. Views and clicks are wired through @Bind and @OnClick, and startup work is split
 * across the TitleBarActivity overrides onInitTitle, onInitData and onInitView. The background
 * flow runs from changeSchoolBackground through the picker result in onActivityResult to
 * uploadSchoolBackground, sharing selectedPicPath and selectedPicPaths as fields.
 */
package com.qualatec.cloudcampus.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.dialog.ListDialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.base.util.FileUtils;
import com.qualatec.appframework.util.PermissionUtil;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.MessageTabEvent;
import com.qualatec.cloudcampus.data.DataManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.feed.bean.AmusementBean;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.BannerRepository;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.BannerBean;
import com.qualatec.cloudcampus.module.news.bean.NewsBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetConfig;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.protocol.business.PostSchoolBackgroundImgRsp;
import com.qualatec.cloudcampus.player.ShareManager;
import com.qualatec.cloudcampus.player.UploadManager;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.ui.common.CropActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.view.badge.BadgeView;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class CommonSetActivity extends TitleBarActivity {

    private static final String TAG = CommonSetActivity.class.getSimpleName();

    private static final int REQUEST_CODE = 2;

    @Bind(R.id.item_changepsw)              View changepsw;

    @Bind(R.id.school_background)           View mSchoolBackground;
    @Bind(R.id.item_checkversion)           View checkVersion;
    @Bind(R.id.check_version)               TextView mCheckVersion;
    @Bind(R.id.version_name)                TextView mVersionName;

    @Bind(R.id.item_clearcache)             View clearCache;
    @Bind(R.id.current_cachesize)           TextView mCachesize;

    @Bind(R.id.shcool_bg_image)             ImageView mImageViewBg;

    /**
     * Created in onInitView only when mCheckVersion is bound; the subscriber in loadVersionInfo
     * shows or hides it.
     */
    private BadgeView newBadge;

    /**
     * Holds the download URL of the reported update, set by loadVersionInfo. checkVersion uses it
     * as the dialog message, and it stays empty until an update is reported.
     */
    private String newVersion = "";
    /**
     * Stays 0 if the cache directory is missing, its path is blank, or measuring it throws.
     */
    private long cacheSize = 0;    // 获取再缓存文件夹下的所有文件大小
    private String selectedPicPath = null; //背景图选中路径
    /**
     * Filled inside uploadSchoolBackground with the list the upload emitted, and read by its
     * success handler to show the first image.
     */
    private List<String> selectedPicPaths = null; //背景图选中路径

    /**
     * Created anew by each loadBanner call; only getSchoolBanners is called on it.
     */
    private BannerRepository bannerPresenter; //轮换图片

    @Override
    public void onInitTitle() {
        setTitleID(R.string.commonsetting);
        setBackBtn();
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        calculateCacheSize();
    }

    /**
     * Measures the image loader's disk cache directory into cacheSize. Any exception is printed
     * and leaves cacheSize at its previous value, which starts at 0.
     */
    private void calculateCacheSize() {
        try {
            File cacheDir = ImageLoaderUtils.getDiskCacheDir();
            if (cacheDir != null) {
                // The path is trimmed and checked for emptiness before a new File is built from
                // it, so a blank path skips measuring.
                String storagePath = cacheDir.getAbsolutePath().trim();
                if (!TextUtils.isEmpty(storagePath)) {
                    cacheSize = FileUtils.getDirSize(new File(storagePath));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String formatSize(long cacheSize) {
        // Concatenating with an empty string turns the formatter's result into a String before it
        // is trimmed.
        return (FileUtils.formatFileSize(cacheSize) + "").trim();
    }

    /**
     * 延迟加载小红点
     */
    private BadgeView getOrCreateNewBadge(View view) {
        // The badge is cached in the view's tag, so repeated calls for the same view return one
        // badge instead of stacking new ones. That view's tag must therefore hold only this badge.
        BadgeView newBadge = (BadgeView) view.getTag();
        if (newBadge == null) {
            newBadge = new BadgeView(this, view);
            newBadge.setBadgeMargin(0, DensityUtil.dpToPx(2.0F));
            newBadge.setWidth(DensityUtil.dpToPx(27.0F));
            newBadge.setHeight(DensityUtil.dpToPx(16.0F));
            newBadge.setText("new");
            newBadge.setTextSize(10);
            newBadge.setGravity(Gravity.CENTER);
            newBadge.setPadding(0, 0, 0, DensityUtil.dpToPx(4.0F));
            view.setTag(newBadge);
        }
        return newBadge;
    }

    @Override
    public void onInitView() {
        if("".equals("")) {
            changepsw.setVisibility(View.GONE);
        }
        // Only managers see the background row. changeSchoolBackground checks the role again
        // before starting the flow.
        if(AccountManager.getInstance().isManager()){
            //Manager view can change school background
            mSchoolBackground.setVisibility(View.VISIBLE);
        } else {
            mSchoolBackground.setVisibility(View.GONE);
        }
        if (mCheckVersion != null) {
            // Uses the same badge settings as getOrCreateNewBadge, but builds the badge directly
            // and keeps it in the newBadge field rather than in the view's tag.
            newBadge = new BadgeView(this, mCheckVersion);
            // 小红点的Margin值
            newBadge.setBadgeMargin(0, DensityUtil.dpToPx(2.0F));
            newBadge.setWidth(DensityUtil.dpToPx(27.0F));
            newBadge.setHeight(DensityUtil.dpToPx(16.0F));
            newBadge.setText("new");
            newBadge.setTextSize(10);
            newBadge.setGravity(Gravity.CENTER);
            newBadge.setPadding(0,0,0, DensityUtil.dpToPx(4.0F));
        }
        // 检查版本更新
        loadVersionInfo();
        //加载轮换图片
        loadBanner();
        // Shows whatever cacheSize holds at this moment. It is 0 unless calculateCacheSize has
        // already measured the cache.
        mCachesize.setText(formatSize(cacheSize));
    }

    private void loadVersionInfo() {
        // The subscriber treats a non-null UpdateInfo as an available update and a null one as
        // being on the latest version.
        ShareManager.getInstance().checkUpdate(MainApplication.getContext(),true).subscribe(new Action1<ShareManager.UpdateInfo>() {
            @Override
            public void call(ShareManager.UpdateInfo updateInfo) {
                showVersionInfo(updateInfo);
            }
            private void showVersionInfo(ShareManager.UpdateInfo updateInfo){
                if (updateInfo != null){
                    newBadge.show();
                    // Stores the download URL for checkVersion's dialog and shows
                    // updateDescription after the V prefix.
                    newVersion = updateInfo.downloadUrl;
                    mVersionName.setText("当前有可更新的版本：V"+updateInfo.updateDescription);
                } else {
                    newBadge.hide();
                    String appVerName = PermissionUtil.getVersionName(MainApplication.getInstance());
                    // Debug builds append the server URL from NetConfig to the version text.
                    if(DebugConfig.isDebug()){
                        mVersionName.setText("当前为最新版本：V" + appVerName + "," + NetConfig.getServerUrl());
                    } else {
                        mVersionName.setText("当前为最新版本：V" + appVerName);
                    }
                }
            }
        });

    }

    @Override
    public int getContentView() {
        return R.layout.activity_commonset;
    }

    @OnClick(R.id.item_changepsw)
    public void changePswActivity(View v) {
        StatEvent.COMMON_SETTING_CHANGE_PASSWD.reportEvent();
        // Users without a bound mobile number go to the phone-binding flow instead, which receives
        // ChangePswActivity as its class argument.
        if(AccountManager.getInstance().hasMobilePhone()){
            Intent intent = new Intent(this, ChangePswActivity.class);
            startActivity(intent);
        } else {
            // 未绑定
            ActivityNavigator.openBindingPhone(this, false, true,ChangePswActivity.class);
        }
    }

    @OnClick(R.id.school_background)
    public void changeSchoolBackground(View view) {
        if(!AccountManager.getInstance().isManager()){
            return;
        }
        StatEvent.SCHOOL_BACKGROUND_CHANGE.reportEvent();
        Intent intent = new Intent(this, PhotoSelectedGridActivity.class);
        intent.putExtra("gallery_options", new PhotoSelectedGridActivity.GalleryOptions(null, 0, true));
        intent.putExtra("crop_options", new CropActivity.CropOptions(true, true, false));
        // Request code 203 must match the case in onActivityResult, which turns the picked image
        // into an upload.
        startActivityForResult(intent, 203);
    }

    @OnClick(R.id.about_cloudcampus)
    public void aboutCloudcampus(View view) {
        StatEvent.MINE_PAGE_ITEM_ABOUT_US.reportEvent();
        // getConfigOrDefault is given the key url_about, with the about_url string resource as the
        // default.
        WebActivity.start(this,
                ShareManager.getInstance().
                        getConfigOrDefault(this, "url_about", getString(R.string.about_url)),
                getResources().getString(R.string.aboutcloundcumpus));
    }


    @OnClick(R.id.item_clearcache)
    public void clearCache(View view) {
        StatEvent.COMMON_SETTING_CLEAR_CACHE.reportEvent();
        showClearCacheDialog();
    }

    @OnClick(R.id.tv_setting_help)
    public void help(View view) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("TITLE", getString(R.string.help));
        intent.putExtra("URL", "");
        startActivity(intent);
    }

    @OnClick(R.id.item_checkversion)
    public void checkVersion(View v) {
        StatEvent.COMMON_SETTING_CHECK_NEW_VERSION.reportEvent();
        // The dialog appears only when ShareManager reports an update. Confirming calls
        // dismissUpdate, and cancelling does nothing.
        if (ShareManager.getInstance().isUpdateAvailable()) {
            DialogUtil.showConfirmDialog(CommonSetActivity.this, "", newVersion, new DialogUtil.DialogCallback() {
                @Override
                public void onConfirm() {
                    ShareManager.getInstance().dismissUpdate();
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * 是否需要提示清除缓存
     */
    public void showClearCacheDialog() {
        ListDialogUtil.showListDialog(CommonSetActivity.this, null, new String[]{},
                new ListDialogUtil.ListDialogCallback() {
                    @Override
                    public void onSelected(int index) {
                        // Index 0 clears the image disk cache and the stored feed and news data,
                        // then shows a size of 0 without re-measuring the directory. Any other
                        // index does nothing.
                        switch (index) {
                            case 0:
                                showIconDialogAutoDismiss(R.string.progressbar_cleared_catch, R.drawable.g_hollow_out_success);
                                ImageLoaderUtils.clearDiskCache();
                                clearFeedCache();
                                mCachesize.setText(formatSize(0));
                                break;
                        }
                    }
                });
    }
    /**
     * 清空Feed流，消息缓存
     */
    private void clearFeedCache() {
        //清空Feed流
        DataManager.getInstance().deleteAll(AmusementBean.class);
        // Deletes every stored row of the amusement, amusement feed and news bean types through
        // DataManager.
        DataManager.getInstance().deleteAll(AmusementFeedBean.class);
        DataManager.getInstance().deleteAll(NewsBean.class);
    }

    /**
     * 轮换图片
     */
    private void loadBanner(){
        bannerPresenter = new BannerRepository();
        bannerPresenter.getSchoolBanners()
                .subscribe(new Action1<List<BannerBean>>() {
                    @Override
                    public void call(List<BannerBean> sbanners) {
                        showBanners(sbanners);
                    }

                    private void showBanners(List<BannerBean> sbanners) {
                        // Only the first banner's picture is shown. When StringUtils.isNotEmpty
                        // rejects the list, the background view keeps its current image.
                        if (StringUtils.isNotEmpty(sbanners)) {
                            ImageLoaderUtils.displayBanner(sbanners.get(0).banner.getPicUrl(), mImageViewBg);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        onBannerError(e);
                    }

                    // Banner errors are dropped, leaving the current background image in place.
                    private void onBannerError(Throwable e) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 203:
                // 1: 拍照返回
                if (resultCode == 1) {
                    selectedPicPath = data.getStringExtra("selected_camera_pic_path");
                } else if (resultCode == RESULT_OK) {
                    selectedPicPath = data.getStringExtra("selected_pic");
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled pick clears the selection, so the check below skips the upload.
                    selectedPicPath = null;
                }
                if (StringUtils.isNotEmpty(selectedPicPath)) {
                    // The single path is wrapped in a one-element list because
                    // uploadImagesObservable takes a list.
                    List<String> paths = new ArrayList<>();
                    paths.add(selectedPicPath);
                    uploadSchoolBackground(paths);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads the images, then posts the list they produce as the school background. doOnSubscribe
     * shows the progress dialog when the chain starts, and flatMap saves the uploaded list into
     * selectedPicPaths before the post. bindToLifecycle ties the chain to this activity, and
     * observeOn delivers both outcomes on the main thread so the handlers can touch views and the
     * dialog.
     */
    private void uploadSchoolBackground(List<String> paths) {
        UploadManager
                .getInstance()
                .uploadImagesObservable(paths)

                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog("");
                    }
                })
                .flatMap(new Func1<List<String>, Observable<PostSchoolBackgroundImgRsp>>() {
                    @Override
                    public Observable<PostSchoolBackgroundImgRsp> call(List<String> picPaths) {
                        selectedPicPaths = picPaths;
                        return NetworkManager.getInstance().postSchoolBackgroundImg(picPaths);
                    }
                })
                .compose(CommonSetActivity.this.<PostSchoolBackgroundImgRsp>
                        bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostSchoolBackgroundImgRsp>() {
                    @Override
                    public void call(PostSchoolBackgroundImgRsp postSchoolBackgroundImgRsp) {
                        onUploadSuccess(postSchoolBackgroundImgRsp);
                    }

                    private void onUploadSuccess(PostSchoolBackgroundImgRsp postSchoolBackgroundImgRsp) {
                        dismissProgressDialog();
                        if (StringUtils.isNotEmpty(selectedPicPaths)) {
                            ImageLoaderUtils.displayBanner(selectedPicPaths.get(0), mImageViewBg);
                            // On success the background view shows the first entry of the uploaded
                            // list, and a MessageTabEvent(true) is posted on the default EventBus
                            // for its subscribers.
                            EventBus.getDefault().post(new MessageTabEvent(true));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleUploadError(throwable);
                    }

                    private void handleUploadError(Throwable throwable) {
                        // A failure in either the upload or the post ends here: the dialog is
                        // dismissed and a failure icon is shown.
                        dismissProgressDialog();
                        showIconDialogAutoDismiss(R.string.feed_refresh_error, R.drawable.dialog_fail);
                    }
                });
    }
}
