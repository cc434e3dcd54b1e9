/*
 * Lets a user pick a subject, add homework photos and submit them. onInitView loads the subject
 * list into the spinner. The inherited photo list supplies paths through getPhotoPaths and
 * hasPhotos, and onPhotosChanged keeps the count label current. onRightClick checks the choices,
 * uploads each photo in order, collects the returned URLs and posts the homework with subject and
 * text. It then broadcasts RefreshEvent, sets RESULT_OK and finishes.
 */
package com.qualatec.cloudcampus.module.homeworkCheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.RefreshEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.net.request.RequestException;
import com.qualatec.cloudcampus.player.UploadManager;
import com.qualatec.cloudcampus.ui.common.BitmapListActivity;
import com.qualatec.cloudcampus.ui.common.photo.PhotoSelectedGridActivity;
import com.qualatec.thrift.homeworkcheck.GetReviewSubjectListRsp;
import com.qualatec.thrift.homeworkcheck.PostHomeworkRsp;
import com.qualatec.thrift.homeworkcheck.SubjectInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 提交作业检查：选科目、添加作业图片，图片上传后发送作业
 */
public class HomeworkCommitActivity extends BitmapListActivity {

    private static final int MAX_PHOTO_COUNT = 9;

    @Bind(R.id.sp_commit_subject)
    Spinner mSubjectSpinner;
    @Bind(R.id.et_commit_text)
    EditText mText;
    @Bind(R.id.tv_commit_photo_count)
    TextView mPhotoCount;

    /**
     * Kept in the same order as the spinner's names, so a spinner position indexes straight into
     * this list.
     */
    private List<SubjectInfo> subjects = new ArrayList<>();

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("提交作业");
        setRightText(R.string.homework_commit);
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
    }

    @Override
    public void onInitView() {
        NetworkManager.getInstance().getReviewSubjectList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetReviewSubjectListRsp>() {
                    @Override
                    public void call(GetReviewSubjectListRsp rsp) {
                        showSubjects(rsp.subjectList);
                    }
                }, new Action1<Throwable>() {
                    // If the subject list fails to load, the spinner stays empty and submitting
                    // then stops at the subject check.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void showSubjects(List<SubjectInfo> list) {
        subjects.clear();
        // A null list clears the spinner instead of failing.
        if (list != null) {
            subjects.addAll(list);
        }
        List<String> names = new ArrayList<>();
        for (SubjectInfo subject : subjects) {
            names.add(subject.name);
        }
        mSubjectSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
    }

    @OnClick(R.id.btn_commit_add_photo)
    void addPhoto(View v) {
        Intent intent = new Intent(this, PhotoSelectedGridActivity.class);
        PhotoSelectedGridActivity.GalleryOptions options = new PhotoSelectedGridActivity.GalleryOptions();
        // 相册按 9 张计算剩余可选数
        options.alreadySelectedCount = getPhotoPaths().size() + 9 - MAX_PHOTO_COUNT;
        intent.putExtra("gallery_options", options);
        startActivityForResult(intent, 203);
    }

    @Override
    public void onPhotosChanged(ArrayList<String> selectedPhotos) {
        mPhotoCount.setText("已选 " + selectedPhotos.size() + " 张");
    }

    @Override
    public void onRightClick(View v) {
        int position = mSubjectSpinner.getSelectedItemPosition();
        // A spinner with nothing selected returns a negative position, and an index past the list
        // would not match a loaded subject; both are refused.
        if (position < 0 || position >= subjects.size()) {
            ToastUtil.show("请选择科目");
            return;
        }
        if (!hasPhotos()) {
            ToastUtil.show("请添加作业图片");
            return;
        }
        final long subjectId = subjects.get(position).subjectId;
        // The trimmed text may be empty; only a subject and photos are required.
        final String text = mText.getText().toString().trim();
        showProgressDialog("正在提交…");
        // 图片逐张上传，全部成功后再发送作业
        Observable.from(new ArrayList<>(getPhotoPaths()))
                .concatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String path) {
                        // concatMap starts each upload only after the previous one completes, so
                        // URLs come out in the same order as the photos. The path list was copied
                        // first, which fixes which photos are sent even if the selection changes
                        // mid-upload.
                        return UploadManager.getInstance().uploadImageObservable(path);
                    }
                })
                .toList()
                .flatMap(new Func1<List<String>, Observable<PostHomeworkRsp>>() {
                    @Override
                    public Observable<PostHomeworkRsp> call(List<String> urls) {
                        // Runs once with every URL gathered by toList. If any upload fails, the
                        // error skips this step, so no homework is posted.
                        return NetworkManager.getInstance().postHomework(urls, subjectId, text);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PostHomeworkRsp>() {
                    @Override
                    public void call(PostHomeworkRsp rsp) {
                        dismissProgressDialog();
                        ToastUtil.show("提交成功");
                        EventBus.getDefault().post(new RefreshEvent());
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The dialog is closed on every error, so the user can try again. Only
                        // errors that are not a RequestException get the upload-failure toast
                        // here.
                        dismissProgressDialog();
                        // 请求出错时 BaseProtocol 已提示
                        if (!(e instanceof RequestException)) {
                            ToastUtil.show("图片上传失败");
                        }
                    }
                });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_homework_commit;
    }
}
