/*
 * Notice entry shared by the notice, classNotice and schoolNotice keys and by merged notice items.
 * Every instance uses the classNotice icon and opens the unified notice list.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.notice.UnifiedNoticeListActivity;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIcons;
import com.qualatec.thrift.cloudcampus.UserRole;

/**
 * 通知
 */
public class NoticePlugin extends PluginItem  {

    public NoticePlugin(MainPluginBean mainPluginBean){
        super(mainPluginBean);
        // The icon is fixed to classNotice even for schoolNotice or merged beans, while the title
        // and count still come from the bean.
        iconResId = PluginIcons.iconFor("classNotice");
    }

    @Override
    public void open(Context context) {

        Intent intent = new Intent();
        intent.setClass(context, UnifiedNoticeListActivity.class);
        context.startActivity(intent);
        UserRole role = AccountManager.getInstance().getRole();
        if (role == null) return;
    }


}
