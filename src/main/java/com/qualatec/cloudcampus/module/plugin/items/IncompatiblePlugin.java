/*
 * Entry for plugins this app cannot open. create uses it when the key is unknown and there is no
 * http or https jump URL; it shows the default icon and opens the incompatible-plugin screen.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIncompatibleActivity;

/**
 * incompatible plugin
 */
public class IncompatiblePlugin extends PluginItem{
    IncompatiblePlugin(MainPluginBean mainPluginBean){
        super(mainPluginBean);
        iconResId = R.drawable.plugin_default_icon;
    }
    @Override
    public void open(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, PluginIncompatibleActivity.class);
        // The plugin title travels under the "plugin_name" extra, so that screen can name the
        // plugin.
        intent.putExtra("plugin_name",plugin.getTitle());
        context.startActivity(intent);
    }
}
