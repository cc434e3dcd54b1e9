/*
 * Chat-list entry for a group conversation; it gives each group one of five group icons and opens
 * the group chat when tapped. Icons are handed out in turn, and CacheHelper stores both the last
 * index handed out and each group's own index under its group id. A group seen again reads its
 * stored index instead of taking a new one.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.qualatec.common.util.StringUtils;
import com.qualatec.base.helper.CacheHelper;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.ActivityNavigator;

import logging.core.Logger;

public class GroupChatPlugin extends ChatPluginItem {

    /**
     * The five icons; every cached index must stay within 0..4 because it indexes this array
     * directly.
     */
    private int[] groupIconResIds ={R.drawable.icon_group_zero,
                               R.drawable.icon_group_one,R.drawable.icon_group_two,
                               R.drawable.icon_group_three,R.drawable.icon_group_four};
	public GroupChatPlugin(EMConversation conversation,EMGroup group) {
		super(conversation,group);

        if (group != null && StringUtils.isNotEmpty(group.getGroupId())) {
            // -1 is the default when nothing is stored for this group id, and it marks a group
            // that has no icon yet.
            int indexOfIcons = (int) CacheHelper.get(getContext(), group.getGroupId(), -1);
            if (-1 == indexOfIcons) {
                // 新群组按顺序轮流分配图标, 并记住分配结果
                int iconIndex = (int) CacheHelper.get(getContext(),"iconIndex",-1);
                // Rotation trace: a stored -1 gives 0, then 1, 2, 3 and 4. At 4 the test 4 < 4
                // fails, so the index wraps to 0.
                int countIndex = Math.min(iconIndex,groupIconResIds.length);
                if (countIndex < groupIconResIds.length -1) {
                    iconIndex++;
                    Logger.debug("icoIndex:  "+iconIndex);
                } else {
                    iconIndex = 0;
                }
                // Both the group's choice and the shared counter are written, so the next new
                // group continues the rotation.
                CacheHelper.put(getContext(), group.getGroupId(), iconIndex);
                CacheHelper.put(getContext(),"iconIndex",iconIndex);
                this.iconResId = groupIconResIds[iconIndex];
            }else {
                this.iconResId = groupIconResIds[indexOfIcons];
            }

        }
	}

	@Override
	public void open(Context context) {
		ActivityNavigator.openGroupChat(context, key);
	}

    /**
     * Uses the application instance, so the constructor needs no Context argument.
     */
    private Context getContext() {
        return MainApplication.getInstance();
    }
}
