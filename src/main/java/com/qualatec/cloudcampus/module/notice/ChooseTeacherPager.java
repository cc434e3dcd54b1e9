/*
 * Shows a selectable, expandable list of groups and their members for the class that the host
 * activity returns for this page's position, with a select-all header row, a checkbox per group
 * and a checkbox per member. Selection state lives in parallel lists indexed by group position
 * (groupNames, groupChecked, groupExpanded) and by group and child position (memberLists,
 * childChecked). Click handlers edit those flags, redraw through the adapter and call
 * typedContext.onSelectionChanged(). refreshData rebuilds everything from a group-name-to-user-ids
 * map, and collectSelection turns the flags back into that map plus an id list and a joined name
 * string. initView has to run first, because it creates the adapter and the header checkbox that
 * refreshData uses.
 */
package com.qualatec.cloudcampus.module.notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.GroupManager;
import com.qualatec.cloudcampus.module.behavior.pager.BasePage;
import com.qualatec.cloudcampus.ui.common.ChooseTeacherActivity;
import com.qualatec.thrift.cloudcampus.GroupV2;
import com.qualatec.thrift.cloudcampus.Member;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseTeacherPager extends BasePage<ChooseTeacherActivity> {

    private ExpandableListView listView;
    private TeacherAdapter adapter;
    private List<String> groupNames;
    private List<List<Member>> memberLists;
    /**
     * Each list holds one entry per group, in the same order as groupNames.
     */
    private List<Boolean> groupExpanded, groupChecked;
    /**
     * Has the same shape as memberLists: childChecked.get(g).get(c) is the checked flag of member
     * c in group g.
     */
    private List<List<Boolean>> childChecked;
    private CheckBox allCheckBox;
    /**
     * Distinct user ids as strings, cleared and refilled by collectSelection.
     */
    private ArrayList<String> selectedUserIds;
    /**
     * Group name to the selected user ids in that group, rebuilt by collectSelection and shaped
     * like the map that refreshData takes.
     */
    private Map<String, List<Long>> selectedMap;
    /**
     * Names joined with a trailing "、" after each one; getSelectedNames removes the last
     * separator.
     */
    private String selectedNames;
    private boolean allSelected;
    private String classId;

    public ChooseTeacherPager(Context context, int pos) {
        super(context, pos);
    }

    @Override
    public View createView() {
        View view = View.inflate(MainApplication.getAppContext(), R.layout.pager_choose_contact, null);
        return view;
    }

    @Override
    public void initView() {
        initLists();
        listView = (ExpandableListView) view.findViewById(R.id.expanded_list);
        listView.addHeaderView(createAllHeader()); //创建一个全选 headerView
        adapter = new TeacherAdapter();
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The row checkbox is not clickable (see getChildView), so the row click toggles
                // it here for immediate feedback, and the flag below is updated to match.
                CheckBox teacherName = (CheckBox) v.findViewById(R.id.chk_teacher);
                teacherName.setChecked(!teacherName.isChecked());
                // 当前老师是否被选中
                if (childChecked.get(groupPosition).get(childPosition)) {
                    childChecked.get(groupPosition).set(childPosition, false);
                    // 整个班老师被选中去掉老师的时候 把班级老师的状态也要换一下并且全选也要去掉
                    if (groupChecked.get(groupPosition)) {
                        groupChecked.set(groupPosition, false);
                        allCheckBox.setChecked(false);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    childChecked.get(groupPosition).set(childPosition, true);
                    // 如果每个老师都被选中 班级的老师也要对应选中
                    int groupSize = 0;
                    for (int i = 0; i < childChecked.get(groupPosition).size(); i++) {
                        if (childChecked.get(groupPosition).get(i)) {
                            groupSize++;
                        }
                    }
                    // 选中班级老师数量等于childChecked的大小 那么就要把班级老师全选
                    if (groupSize == childChecked.get(groupPosition).size()) {
                        groupChecked.set(groupPosition, true);
                        // Only a newly completed group can make every group checked, so the header
                        // is recomputed here rather than just cleared.
                        syncAllCheckBox();
                        adapter.notifyDataSetChanged();
                    } else {
                        groupChecked.set(groupPosition, false);
                        allCheckBox.setChecked(false);
                    }
                }
                typedContext.onSelectionChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });
        // 点击班级名 班级展开关闭
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // groupExpanded is kept in step with the real expansion so getGroupView can
                // re-expand the group on redraw; returning true stops the list's own
                // expand/collapse handling.
                Boolean groupStatus = groupExpanded.get(groupPosition);
                groupExpanded.set(groupPosition, !groupStatus);
                if (groupStatus) {
                    listView.collapseGroup(groupPosition);
                } else {
                    listView.expandGroup(groupPosition);
                }

                return true;
            }
        });
        // The first load starts with nothing preselected.
        refreshData(null);
    }

    private void initLists() {
        groupExpanded = new ArrayList<>();
        selectedUserIds = new ArrayList<>();
        selectedMap = new HashMap<>();
        groupNames = new ArrayList<>();
        memberLists = new ArrayList<>();
        groupChecked = new ArrayList<>();
        childChecked = new ArrayList<>();
    }

    //创建全选的HeaderView
    private View createAllHeader() {
        // The header reuses the group row layout; its checkbox is made non-clickable so that
        // clicks reach the row listener and toggleAll.
        View headerView = View.inflate(context, R.layout.item_choose_class, null);
        LinearLayout all = (LinearLayout) headerView.findViewById(R.id.layout_class);
        allCheckBox = (CheckBox) headerView.findViewById(R.id.chk_choose_class);
        allCheckBox.setClickable(false);
        allCheckBox.setChecked(false);
        TextView allName = (TextView) headerView.findViewById(R.id.class_name);
        allName.setText("全选");
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAll();
            }
        });
        return headerView;
    }

    /**
     * Driven by the header's current state: if it is checked, every group and member flag is
     * cleared, otherwise all are set; the header is then flipped to match.
     */
    private void toggleAll() {
        if (allCheckBox.isChecked()) { // 已全选则全部取消
            for (int i = 0; i < groupChecked.size(); i++) { //groupChecked数量即是一共有多少个班级
                groupChecked.set(i, false);
                setGroupChecked(i, false);
            }
        } else {
            for (int i = 0; i < groupChecked.size(); i++) {
                groupChecked.set(i, true);
                setGroupChecked(i, true);
            }
        }
        adapter.notifyDataSetChanged();
        allCheckBox.setChecked(!allCheckBox.isChecked());
        typedContext.onSelectionChanged();
    }

    /**
     * Only updates flags; callers handle the redraw and the group flag.
     */
    private void setGroupChecked(int index, Boolean isSelect) {
        for (int i = 0; i < childChecked.get(index).size(); i++) {
            childChecked.get(index).set(i, isSelect);
        }
    }

    // 如果所有班级都被选中，则将全选选中
    private void syncAllCheckBox() {
        Boolean isSelectAll = true;
        for (int i = 0; i < groupChecked.size(); i++) {
            if (!groupChecked.get(i)) {
                isSelectAll = false;
                break;
            }
        }
        allCheckBox.setChecked(isSelectAll);
    }

    /**
     * selectedMap maps a group name to user ids to preselect; with null, nothing is checked and no
     * group is expanded.
     */
    public void refreshData(Map<String, List<Long>> selectedMap) {
        groupNames.clear();
        memberLists.clear();
        groupChecked.clear();
        childChecked.clear();
        groupExpanded.clear();
        classId = typedContext.getClassId(position);
        // These groups supply the names and member lists; a null or empty result leaves the list
        // empty.
        ArrayList<GroupV2> groups = GroupManager.getInstance().getGroupsByName(classId);
        if (StringUtils.isNotEmpty(groups)) {
            for (GroupV2 group : groups) {
                groupNames.add(group.getGroupName());
                memberLists.add(group.getMemberList());
            }
        }
        // 根据已选名单设置勾选状态，含已选老师的班级展开
        for (int i = 0; i < groupNames.size(); i++) {
            List<Boolean> childIsCheck = new ArrayList<>();
            Boolean isSelectAll = true;
            List<Long> selectedUserIds = null;
            boolean isExpand = false;
            // The lookup is skipped for a group with no members or a null first member, so such
            // groups start unchecked.
            if (selectedMap != null && !memberLists.get(i).isEmpty() && memberLists.get(i).get(0) != null) {
                selectedUserIds = selectedMap.get(groupNames.get(i));
            }
            // Example: members with ids 1, 2, 3 and selected [1, 3] give flags true, false, true,
            // so isExpand is true and isSelectAll false; with selected [1, 2, 3] every flag is
            // true.
            for (int j = 0; j < memberLists.get(i).size(); j++) {
                if (StringUtils.isEmpty(selectedUserIds)) {
                    childIsCheck.add(false);
                    isSelectAll = false;
                } else if (StringUtils.isNotEmpty(selectedUserIds) && selectedUserIds.contains(memberLists.get(i).get(j).userId)) {
                    childIsCheck.add(true);
                    isExpand = true;
                } else {
                    childIsCheck.add(false);
                    isSelectAll = false;
                }
            }

            groupChecked.add(false);
            // A group is checked only when a selection list was found for it and it covered every
            // member; a group with no members and no list stays unchecked.
            if (selectedUserIds != null && isSelectAll) {
                groupChecked.set(i, isSelectAll);
            }
            // Groups that contain any preselected member start expanded, which getGroupView
            // applies when it draws them.
            groupExpanded.add(isExpand);
            childChecked.add(childIsCheck);
        }
        // 如果所有班级都被选中，则将全选选中
        syncAllCheckBox();
        adapter.notifyDataSetChanged();
    }
    public String getClassId(){
        return classId;
    }
    // 勾选后拿到选中的人员名单
    public Map<String, List<Long>> collectSelection() {
        int selectedUserSize = 0;  //选中人数
        int allUserSize = 0;  //总人数
        selectedUserIds.clear();
        selectedMap.clear();
        StringBuilder builder = new StringBuilder();
        List<Long> selctorIds;
        for (int i = 0; i < groupChecked.size(); i++) {
            selctorIds = new ArrayList<>();
            for (int j = 0; j < childChecked.get(i).size(); j++) {
                if (childChecked.get(i).get(j)) {
                    selectedUserSize++;
                    long userId = memberLists.get(i).get(j).userId;
                    selctorIds.add(userId);
                    if (!selectedUserIds.contains(userId + "")) {
                        selectedUserIds.add(userId + "");
                        builder.append(memberLists.get(i).get(j).getName() + "、");
                    }
                }
            }
            // selctorIds is non-empty only when this group has members, so get(0) cannot go out of
            // range here.
            if (StringUtils.isNotEmpty(selctorIds) && memberLists.get(i).get(0) != null) {
                selectedMap.put(groupNames.get(i), selctorIds);
            }
            allUserSize += childChecked.get(i).size();
        }
        selectedNames = builder.toString();
        // Compares counts of checked flags against all flags, e.g. 5 of 5 gives true; with no
        // groups, 0 == 0 also gives true.
        allSelected = selectedUserSize == allUserSize;
        return selectedMap;
    }

    public String getSelectedNames() {
        // For example "A、B、" becomes "A、B"; an empty value is returned unchanged.
        return StringUtils.isEmpty(selectedNames) ? selectedNames : selectedNames.substring(0, selectedNames.length() - 1);
    }

    /**
     * Recomputes the selection first, so it also resets selectedMap, selectedNames and
     * allSelected; the count is of distinct users.
     */
    public int getSelectedCount() {
        collectSelection();
        return selectedUserIds.size();
    }

    /**
     * Returns the live list, which the next collectSelection clears and refills.
     */
    public List<String> getSelectedUserIds() {
        return selectedUserIds;
    }

    /**
     * Reflects the most recent collectSelection call only.
     */
    public boolean isAllSelected() {
        return allSelected;
    }

    /**
     * Reads the pager's parallel lists directly; group and child ids are their positions.
     */
    class TeacherAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupNames.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return memberLists.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupNames.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return memberLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            super.onGroupCollapsed(groupPosition);
        }

        //返回一个二级列表里面的老师名称
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(MainApplication.getAppContext(), R.layout.item_teacher_name, null);
            }
            TextView teacherName = (TextView) convertView.findViewById(R.id.teacher_name);
            CheckBox teacherCheckBox = (CheckBox) convertView.findViewById(R.id.chk_teacher);
            teacherName.setText(memberLists.get(groupPosition).get(childPosition).name);
            // Views are recycled, so the checked state has to be set again from the flags on every
            // bind.
            teacherCheckBox.setChecked(childChecked.get(groupPosition).get(childPosition)); // 勾选状态保持
            teacherCheckBox.setClickable(false);
            return convertView;
        }

        //返回一个班级名称
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // This is where the expansion set by refreshData or a group click takes effect.
            if (groupExpanded.get(groupPosition)) {
                listView.expandGroup(groupPosition);
            }
            if (convertView == null) {
                convertView = View.inflate(MainApplication.getAppContext(), R.layout.item_choose_class, null);
            }
            final CheckBox groupCheckBox = (CheckBox) convertView.findViewById(R.id.chk_choose_class);
            // 箭头图片的改变
            ImageView arrow = (ImageView) convertView.findViewById(R.id.ic_arrow);
            // The arrow is reset first because a recycled view may still show the expanded image.
            arrow.setImageResource(R.drawable.ic_arrow_down);
            if (isExpanded) {
                arrow.setImageResource(R.drawable.ic_arrow_up_green);
            }
            TextView className = (TextView) convertView.findViewById(R.id.class_name);
            className.setText(groupNames.get(groupPosition));
            groupCheckBox.setChecked(groupChecked.get(groupPosition));

            // A CheckBox toggles itself before its click listener runs, so isChecked() gives the
            // new state, which is then copied to the group and all of its members.
            groupCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean isSelect = groupCheckBox.isChecked();
                    groupChecked.set(groupPosition, isSelect); // 改变 groupChecked
                    setGroupChecked(groupPosition, isSelect);
                    syncAllCheckBox();
                    typedContext.onSelectionChanged();
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
