/*
 * Lets a teacher tick several students of a class and give each the same good or bad mark in one
 * request. onInitData reads the class id and subject position extras, resolves the subject from
 * the class's behaviour config and copies the class's students. onInitView shows them as a
 * multiple-choice grid in that same order, so a grid position indexes students. record turns the
 * ticked positions into records and submits them, and label is the hook a subclass overrides to
 * change how a student is shown.
 */
package com.qualatec.cloudcampus.module.behavior;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.account.config.type.PerformanceConfigCache;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.thrift.cloudcampus.PerformanceReportConfig;
import com.qualatec.thrift.cloudcampus.PerformanceReportRecord;
import com.qualatec.thrift.cloudcampus.PerformanceReportSubject;
import com.qualatec.thrift.cloudcampus.PerformanceReportValue;
import com.qualatec.thrift.cloudcampus.RecordPerformanceReportRsp;
import com.qualatec.thrift.cloudcampus.Student;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks students of the class for one behaviour subject (extras TYPENAME, POSITION, CLASSID) and
 * records a good (type 1) or bad (type 2) mark for each; answers 101 when recorded.
 */
public class SelectStudentByNameActivity extends TitleBarActivity {
    public static final int RESULT_RECORDED = 101;

    @Bind(R.id.select_student_grid)
    GridView mGrid;

    private long classId;
    /**
     * Null when the config is missing or POSITION is out of range; records then carry subject id 0
     * and no icon URL.
     */
    private PerformanceReportSubject subject;
    private List<Student> students = new ArrayList<>();

    @Override
    public int getContentView() {
        return R.layout.activity_select_student_by_name;
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText(getIntent().getStringExtra("TYPENAME"));
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // A missing CLASSID gives 0, and a missing POSITION gives the first subject.
        classId = getIntent().getLongExtra("CLASSID", 0);
        int position = getIntent().getIntExtra("POSITION", 0);
        PerformanceReportConfig config = PerformanceConfigCache.getInstance().getBehaviorConfig(classId);
        if (config != null && StringUtils.isNotEmpty(config.subjectList) && position < config.subjectList.size()) {
            subject = config.subjectList.get(position);
        }
        List<Student> list = ClassInfoManager.getInstance().getStudentsOfClass(classId);
        if (list != null) {
            // A null student list leaves students empty, so the grid shows nothing.
            students.addAll(list);
        }
    }

    @Override
    public void onInitView() {
        List<String> labels = new ArrayList<>();
        for (Student student : students) {
            labels.add(label(student));
        }
        mGrid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mGrid.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
    }

    protected String label(Student student) {
        return student.studentName;
    }

    @OnClick(R.id.select_student_good)
    void onGoodClick(View v) {
        record(1);
    }

    @OnClick(R.id.select_student_bad)
    void onBadClick(View v) {
        record(2);
    }

    private void record(int type) {
        List<PerformanceReportRecord> records = new ArrayList<>();
        SparseBooleanArray checked = mGrid.getCheckedItemPositions();
        // Walks students by index and checks the grid's state at the same index; e.g. ticks at 0
        // and 2 out of three students give two records.
        for (int i = 0; i < students.size(); i++) {
            if (checked != null && checked.get(i)) {
                PerformanceReportRecord record = new PerformanceReportRecord();
                record.setStudentId(students.get(i).studentId);
                record.setClassId(classId);
                record.setSubjectId(subject != null ? subject.subjectId : 0);
                // Each record carries the chosen type, a value of 1 and the subject's icon URL for
                // that type.
                record.setValue(new PerformanceReportValue(type, 1, iconUrl(type)));
                records.add(record);
            }
        }
        // With nothing ticked there is only a toast and no request.
        if (records.isEmpty()) {
            ToastUtil.show("请选择学生");
            return;
        }
        showProgressDialog("正在提交...");
        NetworkManager.getInstance().recordPerformanceReport(new NetworkManager.ResponseCallback<RecordPerformanceReportRsp>() {
            @Override
            public void onSuccess(RecordPerformanceReportRsp rsp) {
                dismissProgressDialog();
                ToastUtil.show("登记成功");
                // Setting RESULT_RECORDED before finish is how the caller learns that the marks
                // were saved.
                setResult(RESULT_RECORDED);
                finish();
            }

            @Override
            public void onError(String msg, int code) {
                // On failure the screen stays open with the ticks kept, so the teacher can send
                // again.
                dismissProgressDialog();
                ToastUtil.show(msg);
            }
        }, records);
    }

    /**
     * Returns the icon URL of the first supported value whose type matches, or null when none
     * does.
     */
    private String iconUrl(int type) {
        if (subject != null && subject.supportValues != null) {
            for (PerformanceReportValue value : subject.supportValues) {
                if (value.type == type) {
                    return value.iconPresentationURL;
                }
            }
        }
        return null;
    }
}
