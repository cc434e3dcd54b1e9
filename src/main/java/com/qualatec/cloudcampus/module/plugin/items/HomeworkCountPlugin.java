/*
 * Entry for the homework summary screen, created by PluginItem.create for the homeworkCount key.
 * It uses the homeworkCount icon and starts the summary screen on every tap, with no role check
 * before launching.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.homework.HomeworkCountActiviy;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIcons;
import com.qualatec.thrift.cloudcampus.UserRole;

public class HomeworkCountPlugin extends PluginItem{
    public HomeworkCountPlugin(MainPluginBean mainPluginBean){
        super(mainPluginBean);
        iconResId = PluginIcons.iconFor("homeworkCount");
    }

    @Override
    public void open(Context context) {
        // Setting the target with setClass on an empty intent has the same effect as passing the
        // class to the constructor.
        Intent intent = new Intent();
        intent.setClass(context, HomeworkCountActiviy.class);
        context.startActivity(intent);
        UserRole role = AccountManager.getInstance().getRole();
        if (role == null) return;
    }
}
