/*
 * Homework list entry created for the homework key. It uses the homework icon and starts the
 * homework list screen on every tap, without checking the signed-in role first.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.homework.HomeworkActivity;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIcons;
import com.qualatec.thrift.cloudcampus.UserRole;

/**
 * 作业列表
 */
public class HomeworkPlugin extends PluginItem {
    /**
     * Title, content and count come from the bean through the base constructor; only the icon is
     * chosen here.
     */
    public HomeworkPlugin(MainPluginBean mainPluginBean){
        super(mainPluginBean);
        iconResId = PluginIcons.iconFor("homework");
    }
	@Override
	public void open(Context context) {
	      Intent intent = new Intent();
	      intent.setClass(context, HomeworkActivity.class);
	      context.startActivity(intent);
	      UserRole role = AccountManager.getInstance().getRole();
	      if (role == null) return;
	}



}
