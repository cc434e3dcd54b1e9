/*
 * Entry for plugins whose jump URL is http or https; opening it hands the whole plugin to the
 * navigator. The constructor is package-private, and create builds it when no known key matches.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;

import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.ui.ActivityNavigator;

/**
 * plugin携带跳转给定的http或https的url
 */
public class CustomUrlPlugin extends PluginItem {
	 CustomUrlPlugin(MainPluginBean mainPluginBean) {
		super(mainPluginBean);
	}

	@Override
	public void open(Context context) {
		ActivityNavigator.openPlugin(context, plugin);
	}

}
