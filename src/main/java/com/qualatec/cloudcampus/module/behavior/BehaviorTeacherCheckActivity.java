/*
 * Shows the behaviour reports of one class and lets the teacher switch class or open the register
 * screen. onInitData picks the class: it restores the one remembered in CacheHelper under
 * classMemoryTag and falls back to the first active class. The title, the report request and the
 * register intent all read currentClassId. loadReports refills the shared reports list that the
 * adapter displays. It runs again after a class switch, after a config update and after a
 * registration returns.
 */
package com.qualatec.cloudcampus.module.behavior;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.base.helper.CacheHelper;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.AppConstants;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.PopupHelper;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.thrift.cloudcampus.ClassInfo;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportRsp;
import com.qualatec.thrift.cloudcampus.PerformanceReport;
import com.qualatec.thrift.cloudcampus.PerformanceReportComment;
import com.qualatec.thrift.cloudcampus.PerformanceReportSubject;
import com.qualatec.thrift.cloudcampus.PerformanceReportValue;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

/**
 * Teacher: the behaviour records of one class, one row per day with its marks per subject; the right button
 * records more.
 */
public class BehaviorTeacherCheckActivity extends TitleBarActivity {
    private static final int REQUEST_RECORD = 101;

    @Bind(R.id.behavior_check_list)
    ListView mListView;
    @Bind(R.id.behavior_check_empty)
    TextView mEmptyView;

    private List<ClassInfo> classList;
    private long currentClassId;
    /**
     * Backing list of the adapter: loadReports clears and refills this same instance, so the
     * adapter is never replaced.
     */
    private final List<PerformanceReport> reports = new ArrayList<>();
    private BaseListAdapter2<PerformanceReport> adapter;

    @Override
    public int getContentView() {
        return R.layout.activity_behavior_teacher_check;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        classList = ClassInfoManager.getInstance().getActiveClassList();
        if (StringUtils.isNotEmpty(classList)) {
            // The remembered id defaults to the first class when nothing is cached, and the first
            // class is also used if the remembered id has no class info. With an empty class list,
            // currentClassId keeps its earlier value, which is 0 on the first run.
            currentClassId = (Long) CacheHelper.get(this, AppConstants.classMemoryTag, classList.get(0).getClassId());
            if (ClassInfoManager.getInstance().getClassInfo(currentClassId) == null) {
                currentClassId = classList.get(0).getClassId();
            }
        }
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        ClassInfo info = ClassInfoManager.getInstance().getClassInfo(currentClassId);
        // Without class info the title falls back to a fixed caption.
        setTitleText(info != null ? info.className : "表现记录");
        // The title acts as a class switcher only when there are at least two classes.
        if (classList != null && classList.size() > 1) {
            enableTitleBtn();
        }
        setRightText("登记");
    }

    @Override
    public void onInitView() {
        adapter = new BaseListAdapter2<PerformanceReport>(this, android.R.layout.simple_list_item_2, reports) {
            @Override
            protected void convert(ViewHolder holder, PerformanceReport report) {
                StringBuilder sb = new StringBuilder();
                // Marks per subject: good (type 1) and bad (type 2) values summed, as the parents' report counts them.
                if (report.subjects != null) {
                    for (PerformanceReportSubject subject : report.subjects) {
                        int good = 0, bad = 0;
                        if (subject.values != null) {
                            for (PerformanceReportValue value : subject.values) {
                                // Other value types count toward neither sum; e.g. values (type 1,
                                // 2), (type 2, 1) and (type 1, 1) give "+3 -1".
                                good += value.type == 1 ? value.value : 0;
                                bad += value.type == 2 ? value.value : 0;
                            }
                        }
                        // A newline goes only between entries, so the text has no leading or
                        // trailing break.
                        if (sb.length() > 0) {
                            sb.append('\n');
                        }
                        sb.append(subject.subjectName).append(": +").append(good).append(" -").append(bad);
                    }
                }
                // Teacher comments follow the subject lines, each as "nickname: content", or as
                // the content alone when there is no creator info.
                if (report.teacherComments != null) {
                    for (PerformanceReportComment comment : report.teacherComments) {
                        if (sb.length() > 0) {
                            sb.append('\n');
                        }
                        if (comment.createrInfo != null) {
                            sb.append(comment.createrInfo.nickName).append(": ");
                        }
                        sb.append(comment.content);
                    }
                }
                // The report title goes on the first line of the row and the built text on the
                // second.
                holder.setText(android.R.id.text1, report.title);
                holder.setText(android.R.id.text2, sb.toString());
            }
        };
        mListView.setAdapter(adapter);
        loadReports();
    }

    private void loadReports() {
        NetworkManager.getInstance().getPerformanceReport(currentClassId).subscribe(new Action1<GetPerformanceReportRsp>() {
            @Override
            public void call(GetPerformanceReportRsp rsp) {
                // Success replaces the whole list and shows the empty view only when nothing came
                // back.
                reports.clear();
                reports.addAll(rsp.reports);
                adapter.notifyDataSetChanged();
                mEmptyView.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the earlier rows stay on screen, and the empty view shows only if
                // there were none.
                ToastUtil.show(throwable.getMessage());
                mEmptyView.setVisibility(reports.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public List<UpdateType> needConfig() {
        // The class list here and the subjects of the register screen come from these configs.
        return Arrays.asList(UpdateType.UpdateBehavior, UpdateType.UpdateClasInfo);
    }

    @Override
    public void onConfigFinished() {
        // Order matters: onInitData picks the class that the title and the request then read, so
        // it runs first.
        onInitData(null);
        onInitTitle();
        loadReports();
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        // The popup lists classList. A pick becomes the current class and is saved under
        // classMemoryTag, so onInitData restores it next time.
        PopupHelper.showListPopup(v, classList, R.layout.item_behavior_check_title_pop_item,
                new PopupHelper.OnListItemClickListener<ClassInfo>() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        currentClassId = classList.get(position).classId;
                        CacheHelper.saveValue(BehaviorTeacherCheckActivity.this, AppConstants.classMemoryTag, Long.valueOf(currentClassId));
                        setTitleText(classList.get(position).className);
                        loadReports();
                    }

                    @Override
                    public void bindItem(ViewHolder helper, ClassInfo classInfo) {
                        helper.setText(R.id.work_text, classInfo.getClassName());
                    }
                });
    }

    @Override
    public void onRightClick(View v) {
        Intent intent = new Intent(this, BehaviorTeacherRegisterActivity.class);
        // The register screen receives the class id as the long extra currentClass.
        intent.putExtra("currentClass", currentClassId);
        startActivityForResult(intent, REQUEST_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the returned result code is 101, the value of REQUEST_RECORD; any
        // other result leaves the list as it is.
        if (resultCode == REQUEST_RECORD) {
            loadReports();
        }
    }
}
