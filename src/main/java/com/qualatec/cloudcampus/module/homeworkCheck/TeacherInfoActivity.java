/*
 * Shows the profile of one correcting teacher. The id is read from the "teacherId" extra in
 * onInitData, and onInitView fetches the teacher and fills the avatar, name and introduction on
 * the main thread. onInitView needs teacherId to be set first; a missing extra leaves it at 0, and
 * the request is sent with 0.
 */
package com.qualatec.cloudcampus.module.homeworkCheck;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.thrift.homeworkcheck.GetTeacherInfoRsp;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 批改老师信息，"teacherId" 为老师 id
 */
public class TeacherInfoActivity extends TitleBarActivity {

    @Bind(R.id.iv_teacher_avatar)
    CircleUrlImageView mAvatar;
    @Bind(R.id.tv_teacher_name)
    TextView mName;
    @Bind(R.id.tv_teacher_intro)
    TextView mIntro;

    private long teacherId;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("老师信息");
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        teacherId = getIntent().getLongExtra("teacherId", 0);
    }

    @Override
    public void onInitView() {
        // 出错时 BaseProtocol 已提示
        NetworkManager.getInstance().getTeacherInfo(teacherId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetTeacherInfoRsp>() {
                    @Override
                    public void call(GetTeacherInfoRsp rsp) {
                        // When the response has no teacher, the avatar and name keep their layout
                        // defaults, but the introduction is still set from rsp.intro.
                        if (rsp.teacher != null) {
                            mAvatar.setUrl(rsp.teacher.avatarURL);
                            mName.setText(rsp.teacher.name);
                        }
                        mIntro.setText(rsp.intro);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_teacher_info;
    }
}
