/*
 * Homework-check entry that opens the check record screen and then clears the plugin's pending
 * badge through CountUtils. The clear runs only when the plugin carries a count and CountUtils
 * reports that count as shown, so an entry with no visible badge leaves stored counts alone.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.module.homeworkCheck.HomeworkCheckRecordActivity;
import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIcons;
import com.qualatec.cloudcampus.module.push.CountUtils;

/**
 * 作业检查
 */
public class HomeworkCheckPlugin extends PluginItem{

    public HomeworkCheckPlugin(MainPluginBean mainPluginBean){
        super(mainPluginBean);
        iconResId = PluginIcons.iconFor("zyjc");
    }

    @Override
    public void open(Context context) {
        Intent intent = new Intent(context,HomeworkCheckRecordActivity.class);
        context.startActivity(intent);
        // After the screen opens, a count that is set and shown is cleared under the plugin's key.
        if(plugin.isSetCount())
            if(CountUtils.shouldShow(plugin.getCount())) CountUtils.clearCount(CountUtils.getPluginKey(plugin));
    }
}
