/*
 * Entry that opens the behavior summary screen, but only for staff and school managers. Other
 * roles get an error log, and nothing opens.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.behavior.BehaviorLeaderViewActivity;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIcons;
import com.qualatec.thrift.cloudcampus.UserRole;

import logging.core.Logger;

public class BehaviorCountPlugin extends PluginItem {

    public BehaviorCountPlugin(MainPluginBean mainPluginBean){
        super(mainPluginBean);
        iconResId = PluginIcons.iconFor("behaviorCount");
    }

    @Override
    public void open(Context context) {
        // A null role skips both branches, so nothing opens and nothing is logged.
        UserRole role = AccountManager.getInstance().getRole();
        if (role != null) {
            // Teachers, parents and students fall to the else branch here; those are the three
            // roles that BehaviorPlugin routes to its own screens.
            if (role == UserRole.Staff || role == UserRole.SchoolManager) {
                Intent intent = new Intent();
                intent.setClass(context, BehaviorLeaderViewActivity.class);
                context.startActivity(intent);
            } else {
                Logger.error("error role to start behavior count bean");
            }
        }

    }
}
