/*
 * Shows behaviour statistics for a leader: school totals and top teachers as text, and one list
 * row per class. onInitView starts two independent requests. One fills the summary text and the
 * other replaces the list rows, so they may finish in either order. A failure in either one shows
 * its message as a toast and leaves that part empty.
 */
package com.qualatec.cloudcampus.module.behavior;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountListRsp;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountRsp;
import com.qualatec.thrift.cloudcampus.HomeworkCount;
import com.qualatec.thrift.cloudcampus.HomeworkCountListItem;
import com.qualatec.thrift.cloudcampus.HomeworkCountTeacherItem;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Leader: school-wide behaviour statistics (totals and top teachers) and the count per class.
 */
public class BehaviorLeaderViewActivity extends TitleBarActivity {

    @Bind(R.id.behavior_count_summary)
    TextView mSummaryView;
    @Bind(R.id.behavior_count_list)
    ListView mListView;

    /**
     * Backing list shared with the adapter; it is changed in place and then the adapter is
     * notified.
     */
    private final List<HomeworkCountListItem> classCounts = new ArrayList<>();
    private BaseListAdapter2<HomeworkCountListItem> adapter;

    @Override
    public int getContentView() {
        return R.layout.activity_behavior_leader_view;
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("表现统计");
    }

    @Override
    public void onInitView() {
        // The two-line system row shows the class name on the first line and its record count on
        // the second.
        adapter = new BaseListAdapter2<HomeworkCountListItem>(this, android.R.layout.simple_list_item_2, classCounts) {
            @Override
            protected void convert(ViewHolder holder, HomeworkCountListItem item) {
                holder.setText(android.R.id.text1, item.className);
                holder.setText(android.R.id.text2, item.homeworkCount);
            }
        };
        mListView.setAdapter(adapter);
        // The summary request; on success only the text view changes.
        NetworkManager.getInstance().getBehaviorCount().subscribe(new Action1<GetBehaviorCountRsp>() {
            @Override
            public void call(GetBehaviorCountRsp rsp) {
                bindCount(rsp.getBehaviorCount());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.show(throwable.getMessage());
            }
        });
        // The per-class request; its rows fill the list.
        NetworkManager.getInstance().getBehaviorCountList().subscribe(new Action1<GetBehaviorCountListRsp>() {
            @Override
            public void call(GetBehaviorCountListRsp rsp) {
                // Clearing before addAll replaces the rows, so a repeated response does not
                // duplicate classes.
                classCounts.clear();
                classCounts.addAll(rsp.getBehaviorCountList());
                adapter.notifyDataSetChanged();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ToastUtil.show(throwable.getMessage());
            }
        });
    }

    /**
     * Builds lines like "班级数: 3", "参与老师数: 5", "表现记录数: 40", then the optional top-list title, then
     * one "name: count" line per top teacher.
     */
    private void bindCount(HomeworkCount count) {
        StringBuilder sb = new StringBuilder();
        sb.append("班级数: ").append(count.classCount)
                .append("\n参与老师数: ").append(count.teacherCount)
                .append("\n表现记录数: ").append(count.homeworkCount);
        // With no top list only the three total lines appear; the title line is also skipped when
        // it is null.
        if (count.topList != null) {
            if (count.topListTitle != null) {
                sb.append("\n").append(count.topListTitle);
            }
            for (HomeworkCountTeacherItem item : count.topList) {
                sb.append("\n").append(item.teacherName).append(": ").append(item.homeworkCount);
            }
        }
        mSummaryView.setText(sb);
    }
}
