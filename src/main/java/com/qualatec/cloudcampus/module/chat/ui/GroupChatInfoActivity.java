/*
 * Shows a group chat's name, member count and two grids of members, teachers and parents, matched
 * from member ids through the address book cache. onInitData fills the screen from the locally
 * stored group, then loadGroupInfo fetches the group on a named background pool, stores it locally
 * and rebuilds the lists on the UI thread. onConfigFinished runs that fetch again once the
 * requested address-book config is ready. The loadingGroupInfo flag is set only when the local
 * group has no member ids, and it ties a progress dialog to the outcome of the first fetch that
 * ends. Tapping a member opens their profile.
 */
package com.qualatec.cloudcampus.module.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.config.type.AddressBookCache;
import com.qualatec.cloudcampus.account.config.type.PersonBean;
import com.qualatec.cloudcampus.player.ThreadPools;
import com.qualatec.cloudcampus.module.chat.ChatManager;
import com.qualatec.cloudcampus.module.profile.UserProfileActivity;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.CommonAdapter;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.thrift.cloudcampus.UpdateType;
import com.qualatec.thrift.cloudcampus.UserRole;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChatInfoActivity extends TitleBarActivity {

    private static final String TAG = GroupChatInfoActivity.class.getSimpleName();

    private EMGroup group;
    /**
     * Set only in onInitData. The fetch builds its own local list under the same name.
     */
    private List<PersonBean> members;

    /**
     * 群聊名称
     */
    @Bind(R.id.group_chat_name)
    TextView mChatNameTv;
    /**
     * 群成员数量
     */
    @Bind(R.id.group_chat_count)
    TextView mChatCountTv;
    /**
     * 群成员-老师
     */
    @Bind(R.id.group_chat_teacher_info_gridview)
    GridView mTeacherGridView;
    /**
     * 群成员-家长
     */
    @Bind(R.id.group_chat_parent_info_gridview)
    GridView mParentGridView;

    private GroupChatInfoActivity.MemberAdapter teacherAdapter;
    private GroupChatInfoActivity.MemberAdapter parentAdapter;

    /**
     * Name of the pool that loadGroupInfo runs its fetches on.
     */
    private static final String GROUP_DETAIL_THREAD = "group_detail_thread";

    /**
     * True while the progress dialog is shown for a group with no local members. It is cleared on
     * the UI thread by whichever fetch ends first, whether it succeeds or fails.
     */
    private boolean loadingGroupInfo;

    @Override
    public void onInitTitle() {
        setTitleID(R.string.group_chat_info);
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_group_chat_info;
    }

    @Override
    public void onInitData(Bundle bundle) {
        final String groupId = getIntent().getStringExtra("conversationId");
        // If no local group exists for the id, nothing is shown and no fetch is started.
        group = ChatManager.getInstance().getGroup(groupId);

        if (group != null) {
            final List<String> mbs = group.getMembers();
            // With no local member ids, the screen shows a count of 0 and empty grids behind the
            // dialog until the fetch returns.
            if (mbs == null || mbs.size() == 0) {
                loadingGroupInfo = true;
                showProgressDialog(R.string.getting_group_info);
                this.members = new ArrayList<>();
            } else {
                this.members = AddressBookCache.getInstance().getPersonsByIds(mbs);
            }

            mChatNameTv.setText(group.getGroupName());
            mChatCountTv.setText("" + members.size());

            // Starting the fetch before the adapters exist works because its result is posted to
            // the UI thread, which is still running this method until the adapters are set.
            loadGroupInfo(groupId);

            // Members with a null role or any other role appear in neither grid but still count in
            // the total. For example, 2 teachers, 2 parents and 1 student show a count of 5 with
            // grids of 2 and 2.
            final List<PersonBean> teachers = filterTeachers(members);
            final List<PersonBean> parents = filterParents(members);

            teacherAdapter = new MemberAdapter(this, R.layout.item_grid_group_chat_info, teachers);
            parentAdapter = new MemberAdapter(this, R.layout.item_grid_group_chat_info, parents);
            mTeacherGridView.setAdapter(teacherAdapter);
            mParentGridView.setAdapter(parentAdapter);

            // Opens the profile of the member the grid shows at the tapped position (the fetch
            // below replaces the grids' lists).
            mTeacherGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openUserProfile(GroupChatInfoActivity.this, teacherAdapter.getItem(position).userId);
                }
            });
            mParentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openUserProfile(GroupChatInfoActivity.this, parentAdapter.getItem(position).userId);
                }
            });
        }
    }

    /** The address book came after the grids were built from it (a first run): build them again. */
    @Override
    public void onConfigFinished() {
        if (group != null) {
            // Uses the id of the group found in onInitData; if none was found, nothing is fetched.
            loadGroupInfo(group.getGroupId());
        }
    }

    private void openUserProfile(GroupChatInfoActivity activity, long userId) {
        Intent intent = new Intent(activity, UserProfileActivity.class);
        // The profile screen receives the user id as a decimal string.
        intent.putExtra("personal_user_id", String.valueOf(userId));
        activity.startActivity(intent);
    }

    private void loadGroupInfo(final String groupId) {
        ThreadPools.getNamedPool(GROUP_DETAIL_THREAD).execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread. On a null result the local data stays as it is, and a
                // failure toast appears only if the first-load dialog is still pending.
                final EMGroup fetchedGroup = ChatManager.getInstance().fetchGroup(groupId);
                if (fetchedGroup == null) {
                    if (loadingGroupInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingGroupInfo = false;
                                dismissProgressDialog();
                                ToastUtil.show(getString(R.string.failed_to_get_group_info));
                            }
                        });
                    }
                    return;
                }

                // 更新数据库数据
                EMGroupManager.getInstance().createOrUpdateLocalGroup(fetchedGroup);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Title, count and both grids are rebuilt from the fetched group's member
                        // ids.
                        List<PersonBean> members = AddressBookCache.getInstance().getPersonsByIds(fetchedGroup.getMembers());
                        List<PersonBean> parents = filterParents(members);
                        List<PersonBean> teachers = filterTeachers(members);

                        mChatNameTv.setText(fetchedGroup.getGroupName());
                        mChatCountTv.setText("" + members.size());

                        parentAdapter.setItems(parents);
                        teacherAdapter.setItems(teachers);

                        // Only the fetch that finds the flag still set dismisses the dialog.
                        if (loadingGroupInfo) {
                            loadingGroupInfo = false;
                            dismissProgressDialog();
                        }
                    }
                });
            }
        });
    }

    /**
     * Keeps members whose role equals Teacher, in input order, and skips null roles. An empty
     * input gives an empty list.
     */
    private List<PersonBean> filterTeachers(List<PersonBean> members) {
        List<PersonBean> teachers = new ArrayList<>();
        for (PersonBean member :
                members) {
            if (member.role != null && member.role.equals(UserRole.Teacher)) {
                teachers.add(member);
            }
        }
        return teachers;
    }

    /**
     * Same as filterTeachers, but for the Parent role.
     */
    private List<PersonBean> filterParents(List<PersonBean> members) {
        List<PersonBean> parents = new ArrayList<>();
        for (PersonBean member :
                members) {
            if (member.role != null && member.role.equals(UserRole.Parent)) {
                parents.add(member);
            }
        }
        return parents;
    }

    private void sortMembers(List<PersonBean> data) {
        // Puts teachers before every other role. Two different non-teacher roles are ordered by
        // roleOrder of the first, so Parent vs Student gives -1 and Student vs Parent gives 1.
        // Equal roles, or any null role, compare as 0.
        Collections.sort(data, new Comparator() {
            public int compare(Object o1, Object o2) {
                PersonBean changeMine = (PersonBean) o1;
                PersonBean changeTheir = (PersonBean) o2;
                return compareRoles(changeMine, changeTheir);
            }

            public int compareRoles(PersonBean personBean, PersonBean personBean2) {

                if (personBean.role != null && personBean2.role != null && !personBean.role.equals(personBean2.role)) {
                    if (personBean.role.equals(UserRole.Teacher) && !personBean2.role.equals(UserRole.Teacher)) {
                        return -1;
                    } else if (!personBean.role.equals(UserRole.Teacher) && personBean2.role.equals(UserRole.Teacher)) {
                        return 1;
                    }
                    return roleOrder(personBean);
                }
                return 0;
            }
        });
    }

    /**
     * Parent gives -1 and every other role gives 1. The role must be non-null, which compareRoles
     * checks before calling.
     */
    private int roleOrder(PersonBean personBean) {
        if (personBean.role.equals(UserRole.Parent)) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public List<UpdateType> needConfig() {
        // Asks for the address book, whose arrival triggers onConfigFinished.
        List<UpdateType> data = new ArrayList<UpdateType>();
        data.add(UpdateType.UpdateAddressBook);
        return data;
    }

    class MemberAdapter extends CommonAdapter<PersonBean> {

        public MemberAdapter(Context context, int layoutId, List<PersonBean> data) {
            super(context, layoutId, data);
        }

        @Override
        protected void convert(ViewHolder holder, PersonBean member) {
            CircleUrlImageView imageView = (CircleUrlImageView) holder.getView(R.id.user_image_avatar);
            TextView name = (TextView) holder.getView(R.id.user_name);
            imageView.setUrl(member.avatarUrl);
            name.setText(member.name);
        }

        private String roleLabel(UserRole role) {
            // Maps three roles to their Chinese labels; any other value gives null. A null role
            // throws, because a switch on a null enum throws NullPointerException.
            String roleName = null;
            switch (role) {
                case Teacher:
                    roleName = "老师";
                    break;
                case Parent:
                    roleName = "家长";
                    break;
                case Student:
                    roleName = "学生";
                    break;
            }
            return roleName;
        }
    }
}
