/*
 * Lets the user pick or take a photo, crops it, uploads the image file and then saves the returned
 * URL to the user's profile. The picker is started with request code 203, and the path it returns
 * goes to uploadAvatarFile. When the upload succeeds, submitAvatarUrl sends the URL to the server;
 * once the server accepts it, the URL is stored in AccountManager and an AvatarChangedEvent is
 * posted for other screens. A failed upload, both server outcomes and skipping through the title
 * bar's right button all end in gotoMainActivity, which starts MainActivity in a fresh task.
 */
package com.qualatec.cloudcampus.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.StringUtils;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.AvatarChangedEvent;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.UploadManager;
import com.qualatec.cloudcampus.ui.MainActivity;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.ui.common.CropActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.thrift.cloudcampus.ChangeUserInfoRsp;
import com.qualatec.thrift.cloudcampus.ProfileItem;

import org.greenrobot.eventbus.EventBus;

/**
 * 上传头像
 */
public class UploadAvatarActivity extends TitleBarActivity {

    @Bind(R.id.imgView_upload_avatar)
    CircleUrlImageView avatarImage;

    @Bind(R.id.btn_choose_avator)
    Button button;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("");
        setRightText("");
    }

    @Override
    public void onInitView() {
        super.onInitView();
    }


    @OnClick(R.id.btn_choose_avator)
    public void chooseAvator(View v) {
        openPhotoPicker();
    }

    @Override
    public void onRightClick(View v) {
        StatEvent.SET_PICTURE_INGORE.reportEvent();
        gotoMainActivity();
    }

    private void openPhotoPicker() {
        Intent intent = new Intent(UploadAvatarActivity.this, PhotoSelectedGridActivity.class);
        PhotoSelectedGridActivity.GalleryOptions goptions = new PhotoSelectedGridActivity.GalleryOptions(null, 0, true);
        intent.putExtra("gallery_options", goptions);

        CropActivity.CropOptions coptions = new CropActivity.CropOptions(false, true, false);
        intent.putExtra("crop_options", coptions);
        // This request code must match the case handled in onActivityResult.
        startActivityForResult(intent, 203);
    }


    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 203:
                String path = null;
                // Reported for every result of this request, including a cancelled pick.
                StatEvent.SET_PICTURE.reportEvent();
                // 1: 拍照返回
                if (resultCode == 1) {
                    path = data.getStringExtra("selected_camera_pic_path");
                } else if (resultCode == Activity.RESULT_OK) {
                    path = data.getStringExtra("selected_pic");
                }
                if (StringUtils.isNotEmpty(path)) {
                    showProgressDialog("");
                    uploadAvatarFile(path);
                }
                break;
        }
        // Passed on to the base class for every request code, including 203.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_avator;
    }

    /**
     * 上传头像文件
     */
    private void uploadAvatarFile(final String path) {
        UploadManager.getInstance().uploadAvatar(new UploadManager.UploadCallback() {

            @Override
            public void onSuccess(String url) {
                // The local image file is deleted in both callbacks once the upload has finished;
                // on success the progress dialog stays up for submitAvatarUrl.
                submitAvatarUrl(url);
                FileUtils.deleteFile(path);
            }

            @Override
            public void onFailure(com.a.a.a.a.b_2 clientExcepion, com.a.a.a.a.e_2 serviceException) {
                // On failure the progress dialog shown in onActivityResult is dismissed and the
                // user is sent to the main screen without an error message.
                FileUtils.deleteFile(path);
                gotoMainActivity();
                dismissProgressDialog();
            }
        }, path);
    }

    /**
     * 提交头像地址
     */
    private void submitAvatarUrl(final String url) {
        showProgressDialog("正在上传图像中.....");
        NetworkManager.getInstance().sendNoticeTargetRequest(new NetworkManager.ResponseCallback<ChangeUserInfoRsp>() {
            @Override
            public void onSuccess(ChangeUserInfoRsp rsp) {
                dismissProgressDialog();
                // The URL is stored locally only after the server accepts it, then posted so that
                // TripUserFragment and other subscribers refresh their avatar.
                AccountManager.getInstance().setAvatarUrl(url);
                avatarImage.setUrl(url);
                EventBus.getDefault().post(new AvatarChangedEvent(url));
                gotoMainActivity();
            }

            @Override
            public void onError(String msg, int code) {
                dismissProgressDialog();
                ToastUtil.showToast("上传服务器出错");
                gotoMainActivity();
            }
        }, ProfileItem.Avatar, url, "", Long.valueOf(0), "", "");
    }


    /**
     * 跳转到主界面
     */
    private void gotoMainActivity() {
        final Intent intent = new Intent(UploadAvatarActivity.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so Back
        // cannot return here; finish() also closes this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        finish();
    }
}
