/*
 * Learning-analysis entry created for the xqfx key. It opens the analysis list screen and then
 * clears the badge count stored under this plugin's key. The clear happens only when the plugin
 * has a count set and CountUtils reports that count as shown.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.module.homeworkCheck.LearnAnalysisListActivity;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIcons;
import com.qualatec.cloudcampus.module.push.CountUtils;

/**
 * 学情分析
 */
public class LearnAnalysisPlugin extends PluginItem {
    public LearnAnalysisPlugin(MainPluginBean mainPluginBean){
        super(mainPluginBean);
        iconResId = PluginIcons.iconFor("xqfx");
    }
    @Override
    public void open(Context context) {
        Intent intent = new Intent(context,LearnAnalysisListActivity.class);
        context.startActivity(intent);
        // After the screen opens, a count that is set and shown is cleared under the plugin's key.
        if(plugin.isSetCount())
            if(CountUtils.shouldShow(plugin.getCount())) CountUtils.clearCount(CountUtils.getPluginKey(plugin));
    }
}
