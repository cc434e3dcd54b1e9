/*
 * Home-screen entry for the address book. It is built from a plugin bean, takes its icon from the
 * shared icon lookup and starts the address book home screen when tapped.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIcons;
import com.qualatec.cloudcampus.ui.address.AddressHomeActivity;

/**
 * 通讯录
 */
public class AddressBookPlugin extends PluginItem {
    /**
     * The base constructor copies key, title, icon URL and count from the bean, and the icon id is
     * set afterwards.
     */
    public AddressBookPlugin(MainPluginBean mainPluginBean) {
        super(mainPluginBean);
        iconResId = PluginIcons.iconFor("addressbook");
    }

    @Override
    public void open(Context context) {
        Intent intent = new Intent(context, AddressHomeActivity.class);
        context.startActivity(intent);
    }


}
