/*
 * Shows the notice recipient choice as swipeable tabs, one ChooseTeacherPager page per receiver
 * group. It returns the chosen ids, a scope value and each page's selection map to the caller.
 * onInitData reads the caller's earlier selection and builds the tab lists. onInitView creates the
 * page pool and adapter from those lists, and onConfigFinished rebuilds them and reattaches the
 * adapter once the receiver list update requested by needConfig arrives. Each page receives its
 * earlier selection when the adapter instantiates it, and the prompt is recomputed from the pages'
 * counts. Done folds every page into one result; back and the left button return scope -1 with
 * null data.
 */
package com.qualatec.cloudcampus.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.GroupManager;
import com.qualatec.cloudcampus.module.behavior.pager.PagePool;
import com.qualatec.cloudcampus.module.notice.ChooseTeacherPager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.PagerTab;
import com.qualatec.common.util.StringUtils;
import com.qualatec.thrift.cloudcampus.NoticeScope;
import com.qualatec.thrift.cloudcampus.UpdateType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseTeacherActivity extends TitleBarActivity {

    /**
     * Every finish path uses this code, cancel included, so callers tell a cancel apart only by a
     * scope of -1.
     */
    private static final int RESULT_SELECT_CONTACT = 0x04;

    public static final String EXTRA_SELECT_ALL_COUNT = "SELECT_ALL_COUNT";
    public static final String EXTRA_SELECT_TEC_BEAN = "SELECT_TEC_BEAN";
    public static final String EXTRA_SELECT_CLASS_BEAN = "SELECT_ClASS_BEAN";


    @Bind(R.id.pager_choose_contact)
    ViewPager mPager;

    @Bind(R.id.tabs_choose_contact)
    PagerTab mPagerTab;
    @Bind(R.id.tv_choose_contact_prompt)
    TextView mTv_prompt;


    private List<String> tabTitles;
    private ArrayList<Class> tabClasses;
    private PagePool<ChooseTeacherPager> tabData;
    private TabPagerAdapter pagerAdapter;
    private boolean fromClassChoice;

    /**
     * Selection for each page, keyed by the page's getClassId. It is read when pages are
     * instantiated, to restore their state, and is cleared and refilled from the pages when done
     * is pressed.
     */
    private Map<String, Map<String, List<Long>>> chosenGroups = null;

    @Override
    public void onInitTitle() {
        setBackBtn();
        if (fromClassChoice) {
            setTitleText("选择班级");
        } else {
            setTitleText("选择收件人");
        }
        setRightText("完成");
    }

    @Override
    public int getContentView() {
        return R.layout.activity_choose_teacher;
    }

    @Override
    public void onInitView() {
        // The pool is built from tabClasses, which initTabs has already filled during onInitData.
        tabData = new PagePool<>(this, tabClasses);
        pagerAdapter = new TabPagerAdapter();
        mPager.setAdapter(pagerAdapter);
        mPagerTab.setViewPager(mPager);
        mPagerTab.selectTab(0);
        // Class-only mode has a single page, so the tab strip and the count prompt are hidden.
        if (fromClassChoice) {
            mPagerTab.setVisibility(View.GONE);
            mTv_prompt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLeftClick(View v) {
        // Cancel returns scope -1 and null lists, which the caller must handle.
        finishWithResult(-1, null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        finishWithResult(-1, null, null, null, null);
    }

    @Override
    public void onRightClick(View v) {

        // Scope starts at notice_all, and each partly selected group adds its own value. With both
        // pages fully selected it stays notice_all; with both partial it becomes notice_all plus
        // both values.
        int scope = NoticeScope.notice_all.getValue();

        if (chosenGroups == null) {
            chosenGroups = new HashMap<>();
        }
        String className = "";
        ArrayList<String> teacherId = new ArrayList<>();
        ArrayList<String> studentId = new ArrayList<>();
        // The map is cleared so that each press rebuilds it from the pages' current selection
        // only.
        chosenGroups.clear();

        for (int i = 0; i < tabData.getPageCount(); i++) {
            ChooseTeacherPager p = tabData.getPage(i);
            chosenGroups.put(p.getClassId(), p.collectSelection());
            // Pages are recognised by the literal text of their getClassId; a page matching
            // neither text adds to the map but not to the ids or the scope.
            if (p.getClassId().equals("选择教职工")) {

                teacherId.addAll(p.getSelectedUserIds());
                if (!p.isAllSelected()) {
                    scope += NoticeScope.notice_allStudent_staff.getValue();
                }

            } else if (p.getClassId().equals("选择班级")) {
                className = p.getSelectedNames();
                studentId.addAll(p.getSelectedUserIds());
                if (!p.isAllSelected()) {
                    scope += NoticeScope.notice_allStaff_student.getValue();
                }
            }
        }
        // With nobody chosen the result reads the same as a cancel.
        if (StringUtils.isEmpty(studentId) && StringUtils.isEmpty(teacherId)) {
            scope = -1;
        }
        finishWithResult(scope, teacherId, studentId, className, chosenGroups);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onInitData(Bundle savedInstanceState) {
        fromClassChoice = getIntent().getBooleanExtra("amusement_choose_class", false);
        // The map may be null when the caller passes nothing, in which case instantiateItem makes
        // no restore call.
        chosenGroups = (Map<String, Map<String, List<Long>>>) getIntent().getSerializableExtra("choosedGroup");
        initTabs();
    }

    @Override
    public List<UpdateType> needConfig() {
        List<UpdateType> list = new ArrayList<>();
        list.add(UpdateType.UpdateReceiverList);
        return list;
    }

    @Override
    public void onConfigFinished() {
        // The tab lists are refilled in place, then the adapter is set again so the pager asks for
        // count and titles anew.
        initTabs();
        mPager.setAdapter(pagerAdapter);
        mPagerTab.setViewPager(mPager);
    }

    private void initTabs() {
        if(tabClasses == null){
            tabClasses = new ArrayList<>();
        }
        if(tabTitles == null){
            tabTitles = new ArrayList<>();
        }

        // The lists are cleared first because initTabs runs in onInitData and again in
        // onConfigFinished; without this, entries would be duplicated.
        tabClasses.clear();
        tabTitles.clear();
        // Always two page classes, whatever the number of group names that become titles.
        tabClasses.add(ChooseTeacherPager.class);
        tabClasses.add(ChooseTeacherPager.class);
        for (String str : GroupManager.getInstance().getGroupNames()) {
            tabTitles.add(str);
        }
        // Class-only mode drops the first title and the first page class. The title removal is
        // guarded against an empty list, while tabClasses always holds two entries at this point.
        if (fromClassChoice) {
            if (StringUtils.isNotEmpty(tabTitles)) {
                tabTitles.remove(0);
            }
            tabClasses.remove(0);
        }
    }

    /**
     * The second argument is stored under EXTRA_SELECT_TEC_BEAN. onRightClick passes the teacher
     * ids there and the student ids under EXTRA_SELECT_CLASS_BEAN.
     */
    public void finishWithResult(int scope, ArrayList<String> classId, ArrayList<String> studentId, String className, Map<String, Map<String, List<Long>>> chosenTeachers) {
        Intent intent2 = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_SELECT_ALL_COUNT, scope);
        bundle.putStringArrayList(EXTRA_SELECT_TEC_BEAN, classId);
        bundle.putStringArrayList(EXTRA_SELECT_CLASS_BEAN, studentId);
        bundle.putString("select_class_name", className);
        // The map goes as its own Serializable extra, "select_group", beside the bundle values.
        intent2.putExtra("select_group", (Serializable) chosenTeachers);
        intent2.putExtras(bundle);
        setResult(RESULT_SELECT_CONTACT, intent2);
        finish();
    }

    /**
     * If several pages share an id, the last one's count wins. The format string receives the
     * teacher count first and the student count second.
     */
    public void onSelectionChanged() {
        int studentCount = 0;
        int teacherCount = 0;
        for (int i = 0; i < tabData.getPageCount(); i++) {
            ChooseTeacherPager p = tabData.getPage(i);
            if (p.getClassId().equals("选择教职工")) {
                teacherCount = p.getSelectedCount();
            } else if (p.getClassId().equals("选择班级")) {
                studentCount = p.getSelectedCount();
            }
        }
        if (teacherCount + studentCount > 0) {
            String prompt = String.format(getString(R.string.leader_notice_prompt), teacherCount, studentCount);
            mTv_prompt.setText(prompt);
        } else {
            mTv_prompt.setText(getString(R.string.choose_contact));
        }
    }

    /**
     * Maps a tab position to its title.
     */
    public String getClassId(int position) {
        return tabTitles.get(position);
    }

    class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page's view itself, so identity is the match test.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view leaves the container; the page itself stays in tabData.
            ChooseTeacherPager pager = tabData.getPage(position);
            container.removeView(pager.getView());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View v = null;
            ChooseTeacherPager p = tabData.getPage(position);
            // When StringUtils.isNotEmpty rejects the page, nothing is added and null is returned.
            if (StringUtils.isNotEmpty(p)) {
                v = p.getView();
                if (chosenGroups != null) {
                    // The earlier selection is restored first, so the prompt counts computed next
                    // already include it.
                    p.refreshData(chosenGroups.get(p.getClassId()));
                    onSelectionChanged();
                }
                container.addView(v);
            }
            return v;
        }
    }
}
