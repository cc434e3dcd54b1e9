/*
 * Score entry created for the score key. It shows the score icon and starts the score screen on
 * every tap, with no count clearing and no role check.
 */
package com.qualatec.cloudcampus.module.plugin.items;

import android.content.Context;
import android.content.Intent;

import com.qualatec.cloudcampus.module.plugin.MainPluginBean;
import com.qualatec.cloudcampus.module.plugin.PluginIcons;
import com.qualatec.cloudcampus.module.score.ScoreActivity;

/**
 * 成绩
 */
public class ScorePlugin extends PluginItem {
    public ScorePlugin(MainPluginBean mainPluginBean){
        super(mainPluginBean);
        iconResId = PluginIcons.iconFor("score");
    }
	@Override
	public void open(Context context) {
	      Intent intent = new Intent();
	      intent.setClass(context, ScoreActivity.class);
	      context.startActivity(intent);
	}

}
