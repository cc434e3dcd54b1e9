/*
 * Shows the behavior registration items configured for one class and starts a student picker for
 * the chosen item. onInitData picks the class, loads its students and its behavior config, and
 * works out whether seats are used. onInitView then builds the list from that config. Picking
 * another class in the title popup repeats that loading through selectClass and refreshes the same
 * list in place. A result of 101 from the picker closes this screen with the same result.
 */
package com.qualatec.cloudcampus.module.behavior;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.cloudcampus.AppConstants;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.ClassInfoManager;
import com.qualatec.cloudcampus.account.config.type.PerformanceConfigCache;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.PopupHelper;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.recycler.PullRecyclerView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.thrift.cloudcampus.ClassInfo;
import com.qualatec.thrift.cloudcampus.PerformanceReportConfig;
import com.qualatec.thrift.cloudcampus.PerformanceReportSubject;
import com.qualatec.thrift.cloudcampus.Student;

import java.util.ArrayList;
import java.util.List;

public class BehaviorTeacherRegisterActivity extends TitleBarActivity {

    @Bind(R.id.pull_recycler_view)
    PullRecyclerView mPullRecyclerView;

    private RecyclerAdapter adapter;
    private List<PerformanceReportSubject> subjects;
    private long currentClassId;

    private List<ClassInfo> classList;
    private boolean hasSeatName = false;
    private PerformanceReportConfig performanceConfig;
    private List<Student> students;

    @Override
    public void onInitTitle() {
        // If no class was resolved (id 0) or the manager has no info for it, a fixed fallback
        // title is shown instead of a class name.
        if (ClassInfoManager.getInstance().getClassInfo(currentClassId) != null) {
            setTitleText(ClassInfoManager.getInstance().getClassInfo(currentClassId).className);
        } else {
            setTitleText("选择登记项");
        }

        // The title acts as a class switcher only when there is more than one active class to
        // choose from.
        if (classList != null && classList.size() > 1) {
            enableTitleBtn();
        }

        setBackBtn();
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        if (classList.size() > 1) {
            PopupHelper.showListPopup(v, classList, R.layout.item_behavior_check_title_pop_item,
                    new PopupHelper.OnListItemClickListener<ClassInfo>() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking the class already shown does nothing, so nothing is reloaded
                            // and nothing is saved to the cache.
                            if (currentClassId != classList.get(position).classId)
                                selectClass(position);
                        }

                        @Override
                        public void bindItem(ViewHolder helper, ClassInfo classInfo) {
                            helper.setText(R.id.work_text, classInfo.getClassName());
                            // A row is highlighted only when its popup position equals the current
                            // class's index in the manager's id list and its id matches too. When
                            // no class is set (id 0), the background is left unchanged.
                            if (currentClassId != 0) {
                                int index = ClassInfoManager.getInstance().getClassIds().indexOf(currentClassId);
                                if (helper.getPosition() == index && classInfo.classId == currentClassId) {
                                    helper.getConvertView().setBackgroundColor(getResources().getColor(R.color
                                            .pop_selected_color));
                                } else {
                                    helper.getConvertView().setBackgroundColor(getResources().getColor(R.color
                                            .pop_item_nor));
                                }
                            }
                        }
                    });
        }
    }

    /**
     * The class id is set first because the student lookup, the config lookup and the cached value
     * are all keyed by it.
     */
    private void selectClass(int position) {
        currentClassId = classList.get(position).classId;
        students = ClassInfoManager.getInstance().getStudentsOfClass(currentClassId);
        checkSeatNames();
        setTitleText(classList.get(position).className);
        // Stores the chosen class under the shared class memory tag in the cache.
        CacheHelper.saveValue(this, AppConstants.classMemoryTag, Long.valueOf(currentClassId));
        // Resetting to null means a class without a behavior config shows an empty list instead of
        // the previous class's items.
        performanceConfig = null;
        if (StringUtils.isNotEmpty(PerformanceConfigCache.getInstance().getBehaviorConfigs())) {
            performanceConfig = PerformanceConfigCache.getInstance()
                    .getBehaviorConfigs().get(currentClassId);
        }
        // The list is cleared and refilled in place because the adapter holds this same list
        // object.
        subjects.clear();
        if (performanceConfig != null) {
            subjects.addAll(performanceConfig.subjectList);
        }
        adapter.notifyDataChanged();
    }

    // Students are picked by seat when any student in the class has a seat assigned.
    private void checkSeatNames() {
        // Reset first so a seat found in a previously selected class does not carry over.
        hasSeatName = false;
        if (StringUtils.isNotEmpty(students)) {
            for (Student student : students) {
                if (StringUtils.isNotEmpty(student.seatName)) {
                    hasSeatName = true;
                    break;
                }
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.behavior_teacher_register;
    }

    @Override
    public void onInitView() {
        // Relies on onInitData having already created subjects and loaded the config for the
        // current class.
        if (performanceConfig != null) {
            subjects.clear();
            subjects.addAll(performanceConfig.subjectList);

        }

        // The header is a centered grey tip line with 30dp above and 25dp below, placed above the
        // item rows.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(this);
        tv.setLayoutParams(params);
        tv.setText(getResources().getString(R.string.behavior_tip));
        tv.setTextColor(getResources().getColor(R.color.grey));
        tv.setPadding(0, DensityUtil.dp2px(30), 0, DensityUtil.dp2px(25));
        tv.setBackgroundColor(getResources().getColor(R.color.gray_bg));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);

        adapter = new RecyclerAdapter<PerformanceReportSubject>(this, R.layout
                .select_behavior_item, subjects, true) {
            @Override
            protected void convert(RecyclerViewHolder holder, PerformanceReportSubject behaviorType) {
                holder.setText(R.id.item_text, behaviorType.subjectName);
            }
        };

        mPullRecyclerView.setLayoutManager(new XLinearLayoutManager(this));
        mPullRecyclerView.setAdapter(adapter);
        mPullRecyclerView.addHeaderView(tv);
        // Refresh and load-more are both off because the items come from the cached config, not
        // from paged loading.
        mPullRecyclerView.setRefreshEnabled(false);
        mPullRecyclerView.setLoadMoreEnabled(false);

        adapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent;
                // The seat-based picker is used when any student of the class has a seat name, and
                // the name-based picker otherwise.
                if (hasSeatName) {
                    intent = new Intent(BehaviorTeacherRegisterActivity.this,
                            SelectStudentBySeatActivity.class);
                } else {
                    intent = new Intent(BehaviorTeacherRegisterActivity.this,
                            SelectStudentByNameActivity.class);
                }
                // The picker receives the item's name, its list position and the class id.
                intent.putExtra("TYPENAME", subjects.get(position).subjectName);
                intent.putExtra("POSITION", position);
                intent.putExtra("CLASSID", currentClassId);
                startActivityForResult(intent, 101);
            }
        });
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        // The list must exist before onInitView gives it to the adapter and before selectClass
        // clears it.
        subjects = new ArrayList<>();
        classList = ClassInfoManager.getInstance().getActiveClassList();
        // If there are no active classes or no behavior configs, the class id stays 0, the
        // students and config stay null, and the screen shows the fallback title and an empty
        // list.
        if (StringUtils.isNotEmpty(classList) && StringUtils.isNotEmpty(PerformanceConfigCache
                .getInstance().getBehaviorConfigs())) {
            // The "currentClass" extra wins; otherwise the first active class is used. For
            // example, with classes of ids 7 and 9 and no extra, the class id is 7.
            currentClassId = getIntent().getLongExtra("currentClass", classList.get(0).getClassId());
            students = ClassInfoManager.getInstance().getStudentsOfClass(currentClassId);
            performanceConfig = PerformanceConfigCache.getInstance()
                    .getBehaviorConfigs().get(currentClassId);

            checkSeatNames();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This checks the result code, not the request code. A 101 from the picker is passed back
        // to the caller and this screen closes. Any other result leaves it open.
        if (resultCode == 101) {
            setResult(101);
            finish();
        }
    }
}
