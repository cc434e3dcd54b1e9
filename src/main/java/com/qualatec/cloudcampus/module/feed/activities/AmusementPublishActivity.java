/*
 * Screen for creating or editing a class activity. onInitData fixes the edit flag, the selectable
 * classes (all classes for managers, active ones otherwise) and the starting selection, and
 * onInitView fills the form. The class picker and the photo picker change selectedClassIds and the
 * cover, and each keeps its label in step. Publishing validates the form first, then chains the
 * cover into the post or modify call.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.player.UploadManager;
import com.qualatec.cloudcampus.ui.common.BitmapListActivity;
import com.qualatec.cloudcampus.ui.common.ChooseClassActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.AmusementInfo;
import com.qualatec.thrift.cloudcampus.LinkText;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 发起班级活动；type=1 时编辑已有活动（Amusement* extras）。
 * 封面图先上传，再发送 PostAmusementRequest / ModifyAmusementRequest，成功后 resultCode 为1。
 */
public class AmusementPublishActivity extends BitmapListActivity {

    private static final int REQUEST_CLASS = 5;

    @Bind(R.id.amusement_publish_title)
    EditText titleEdit;
    @Bind(R.id.amusement_publish_content)
    EditText contentEdit;
    @Bind(R.id.amusement_publish_banner)
    ImageView bannerImage;
    @Bind(R.id.amusement_publish_classes)
    TextView classesText;

    private boolean editMode;
    private long amusementId;
    /**
     * startTime and endTime come only from the edit-mode extras; a new activity sends them as 0.
     */
    private long startTime;
    private long endTime;
    /**
     * Cover URL already on the server in edit mode, reused when no new photo is picked.
     */
    private String bannerUrl;
    /**
     * classNames and classIds are parallel lists, so one index names and identifies the same
     * class; selectedClassIds holds ids, not positions.
     */
    private ArrayList<String> classNames;
    private ArrayList<Long> classIds;
    private List<Long> selectedClassIds = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_amusement_publish;
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleID(R.string.amusement_publish);
        setRightText("发布");
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        StatEvent.AMUSEMENT_PUBLISH_ACTIVITY_OPENED.reportEvent();
        // 管理员可选全部班级，老师只能选在读的班级
        boolean manager = AccountManager.getInstance().isManager();
        ClassInfoManager classInfo = ClassInfoManager.getInstance();
        classNames = manager ? classInfo.getClassNames() : classInfo.getActiveClassNames();
        classIds = manager ? classInfo.getClassIds() : classInfo.getActiveClassIds();
        Intent intent = getIntent();
        // Any type other than 1, including a missing extra, means a new activity.
        editMode = intent.getIntExtra("type", 0) == 1;
        if (editMode) {
            amusementId = intent.getLongExtra("AmusementId", 0);
            startTime = intent.getLongExtra("AmusementStartTime", 0);
            endTime = intent.getLongExtra("AmusementEndTime", 0);
            bannerUrl = intent.getStringExtra("AmusementBanner");
            // Class ids arrive as strings and are parsed to longs; a non-numeric entry makes
            // Long.valueOf throw.
            List<String> ids = (List<String>) intent.getSerializableExtra("AmusementClassIds");
            if (ids != null) {
                for (String id : ids) {
                    selectedClassIds.add(Long.valueOf(id));
                }
            }
        } else if (classIds != null) {
            // A new activity starts with every selectable class chosen.
            selectedClassIds.addAll(classIds);
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        if (editMode) {
            Intent intent = getIntent();
            titleEdit.setText(intent.getStringExtra("AmusementTitle"));
            contentEdit.setText(intent.getStringExtra("AmusementDetails"));
            if (StringUtils.isNotEmpty(bannerUrl)) {
                ImageLoaderUtils.loadImage(bannerUrl, bannerImage);
            }
        }
        // Runs in both modes, so the label matches the starting selection.
        updateClassesText();
    }

    @OnClick(R.id.amusement_publish_banner)
    void chooseBanner(View v) {
        Intent intent = new Intent(this, PhotoSelectedGridActivity.class);
        PhotoSelectedGridActivity.GalleryOptions options = new PhotoSelectedGridActivity.GalleryOptions();
        // 只要一张封面
        options.alreadySelectedCount = 8;
        intent.putExtra("gallery_options", options);
        startActivityForResult(intent, 203);
    }

    @OnClick(R.id.amusement_publish_classes)
    void chooseClasses(View v) {
        ArrayList<Integer> positions = new ArrayList<>();
        // Turns the selected ids into positions in classIds and drops ids not offered here; e.g.
        // selected [7, 3] against classIds [3, 5, 7] gives positions [2, 0].
        for (Long id : selectedClassIds) {
            if (classIds.indexOf(id) >= 0) {
                positions.add(classIds.indexOf(id));
            }
        }
        Intent intent = new Intent(this, ChooseClassActivity.class);
        intent.putIntegerArrayListExtra("chooseClassPos", positions);
        intent.putStringArrayListExtra("allClasses", classNames);
        startActivityForResult(intent, REQUEST_CLASS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CLASS && resultCode == 4660) {
            // The returned positions replace the whole selection and are mapped back through
            // classIds; e.g. positions [0, 2] with classIds [3, 5, 7] give ids [3, 7].
            selectedClassIds.clear();
            for (int position : data.getIntegerArrayListExtra("chooseClassPos")) {
                selectedClassIds.add(classIds.get(position));
            }
            updateClassesText();
        }
        // super runs for every result, this one included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPhotosChanged(ArrayList<String> selectedPhotos) {
        // 只保留最后选的一张
        if (!selectedPhotos.isEmpty()) {
            // The list passed in is edited in place to hold just that path, e.g. [a, b, c] becomes
            // [c], and the preview loads it as a file URI.
            String path = selectedPhotos.get(selectedPhotos.size() - 1);
            selectedPhotos.clear();
            selectedPhotos.add(path);
            ImageLoaderUtils.loadImage(ImageDownloader.Scheme.FILE.wrap(path), bannerImage);
        }
    }

    private void updateClassesText() {
        StringBuilder sb = new StringBuilder();
        // Names follow the order of selectedClassIds and skip unknown ids; e.g. ids [7, 3] with
        // classIds [3, 5, 7] and names [A, B, C] give "C、A". A null classIds leaves the label
        // empty.
        for (Long id : selectedClassIds) {
            int index = classIds == null ? -1 : classIds.indexOf(id);
            if (index >= 0) {
                sb.append(sb.length() > 0 ? "\u3001" : "").append(classNames.get(index));
            }
        }
        classesText.setText(sb.toString());
    }

    @Override
    public void onRightClick(View v) {
        // The title is trimmed before the emptiness check and is sent trimmed, while the content
        // is sent as typed.
        final String title = titleEdit.getText().toString().trim();
        if (title.isEmpty()) {
            ToastUtil.show("请输入活动主题");
            return;
        }
        if (selectedClassIds.isEmpty()) {
            ToastUtil.show(R.string.publish_choose_class);
            return;
        }
        StatEvent.AMUSEMENT_PUBLISH_ACTIVITY_PUBLISH_CLICKED.reportEvent();
        showProgressDialog("发布中");
        // A newly picked photo is uploaded and its URL becomes the cover; otherwise the existing
        // bannerUrl, or an empty string when there is none, is used as it is.
        Observable<String> banner = hasPhotos()
                ? UploadManager.getInstance().uploadImageObservable(getPhotoPaths().get(0))
                : Observable.just(bannerUrl == null ? "" : bannerUrl);
        banner.flatMap(new Func1<String, Observable<?>>() {
            @Override
            public Observable<?> call(String url) {
                // The request is built only after the cover URL is known, so it carries the
                // uploaded URL.
                AmusementInfo info = new AmusementInfo();
                info.setActName(title);
                info.setContent(new LinkText(contentEdit.getText().toString()));
                info.setPhotoURL(url);
                info.setClassIdList(selectedClassIds);
                info.setStartTime(startTime);
                info.setEndTime(endTime);
                // Edit mode modifies the existing activity by amusementId; otherwise a new one is
                // posted.
                return editMode ? NetworkManager.getInstance().modifyAmusement(amusementId, info)
                        : NetworkManager.getInstance().postAmusement(info);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            // Results are observed on the main thread, because they close the dialog and finish
            // the screen.
            @Override
            public void call(Object rsp) {
                dismissProgressDialog();
                setResult(1);
                finish();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed upload and a failed request both land here; the dialog closes and the
                // form stays open for another try.
                dismissProgressDialog();
                ToastUtil.show(throwable.getMessage());
            }
        });
    }
}
