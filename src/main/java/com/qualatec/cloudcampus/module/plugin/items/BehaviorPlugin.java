/*
 * Behavior entry whose target depends on the signed-in role: teachers go to the check screen,
 * while parents and students go to the report screen. A null role or any other role makes the tap
 * do nothing, with no log.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.behavior.BehaviorParentReportAcitivity;
import com.qualatec.cloudcampus.module.behavior.BehaviorTeacherCheckActivity;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIcons;
import com.qualatec.thrift.cloudcampus.UserRole;

public class BehaviorPlugin extends PluginItem {

    public BehaviorPlugin(MainPluginBean mainPluginBean) {
        super(mainPluginBean);
        iconResId = PluginIcons.iconFor("behavior");
    }

    @Override
    public void open(Context context) {
        // One intent serves both branches and only its target class differs, so startActivity sits
        // inside each branch and unmatched roles never launch anything.
        Intent intent = new Intent();
        UserRole role = AccountManager.getInstance().getRole();
        if (role != null) {
            if (role == UserRole.Teacher) {
                intent.setClass(context, BehaviorTeacherCheckActivity.class);
                context.startActivity(intent);
            } else if (role == UserRole.Parent || role == UserRole.Student) {
                intent.setClass(context, BehaviorParentReportAcitivity.class);
                context.startActivity(intent);
            }
        }
    }
}
