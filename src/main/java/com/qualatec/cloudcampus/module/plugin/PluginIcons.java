/*
 * Maps plugin keys from PluginKeys to drawable resource ids for the home screen, falling back to a
 * default icon.
 */
package com.qualatec.cloudcampus.module.plugin;

import com.qualatec.cloudcampus.R;

public class PluginIcons {

    private static final String TAG = PluginIcons.class.getSimpleName();

    public static int[] ICONS = {R.drawable.homework_homepage, R.drawable.performance_homepage, R.drawable.exam_homepage, R.drawable.notice_homepage,
            R.drawable.ic_curriculum};
    public static int[] TITLES = {R.string.homepage_homework, R.string.homepage_usualperform, R.string.homepage_examReport, R.string.homepage_schoolenotice,
            R.string.curriculum};

    /**
     * key must be non-null, since equals is called on it. For example "homeworkCount" gives
     * ICONS[0], "score" gives ICONS[2], and any unmatched key gives plugin_default_icon.
     */
    public static int iconFor(String key) {
        if (key.equals(PluginKeys.HOMEWORK) || key.equals(PluginKeys.HOMEWORK_COUNT)) {
            return ICONS[0];
        } else if (key.equals(PluginKeys.BEHAVIOR) || key.equals(PluginKeys.BEHAVIOR_COUNT)) {
            return ICONS[1];
        } else if (key.equals(PluginKeys.SCORE)) {
            return ICONS[2];
        } else if (key.equals(PluginKeys.CLASS_NOTICE) || key.equals(PluginKeys.NOTICE)) {
            return ICONS[3];
        }
        return R.drawable.plugin_default_icon;
    }

}
