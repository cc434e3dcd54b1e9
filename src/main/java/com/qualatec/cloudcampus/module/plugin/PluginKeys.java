/*
 * String keys that identify plugins and their actions, with helpers that add or remove a
 * dot-separated module prefix such as "main", "lesson" or "profile". Some keys are composed from a
 * base key, e.g. FEED_NEW_FEED is "feed.newFeed".
 */
package com.qualatec.cloudcampus.module.plugin;

import com.qualatec.common.util.StringUtils;

/**
 * Description :
 * <p>注意！
 * <p>main:       首页
 * <p>app:        发现
 */
public class PluginKeys {
    /**
     * Used as a literal string: String.contains and indexOf do not treat it as a regex.
     */
    public static final String SEPARATOR = ".";
    public static final String MAIN = "main";
    public static final String CONFIG = "config";

    public static final String LESSON = "lesson";
    public static final String PROFILE = "profile";

    public static final String APP_UNCHECK_COUNT = "app.uncheck.count";
    // 首页
    public static final String HOMEWORK                 = "homework";
    public static final String BEHAVIOR                 = "behavior";
    public static final String NOTICE                   = "notice";
    public static final String BEHAVIOR_COUNT           = "behaviorCount";
    public static final String HOMEWORK_COUNT           = "homeworkCount";
    public static final String SCORE                    = "score";
    public static final String CLASS_NOTICE             = "classNotice";
    public static final String GROUP_CHAT               = "groupChat";
    public static final String FEED                     = "feed";
    public static final String AMUSEMENT                = "amusement";
    public static final String NEWS                     = "news";
    public static final String SCHOOL_NOTICE                     = "schoolNotice";

    //课程
    public static final String XQFX_KEY                 = "xqfx";
    public static final String ZYJC_KEY                 = "zyjc";
    // 通讯录
    public static final String ADDRESS_BOOK             = "addressbook";

    // 动态
    public static final String FEED_NEW_FEED            = FEED + SEPARATOR + "newFeed";
    public static final String FEED_NEW_MY_FEED         = FEED + SEPARATOR + "newMyFeed";

    // 圈子
    public static final String AMUSEMENT_ENTER          = AMUSEMENT + SEPARATOR + "enter";

    // 看校媒
    public static final String NEWS_ENTER               = NEWS + SEPARATOR + "enter";

    // 应用
    public static final String APP                  = "app";
    public static final String APP_UPDATE               = APP + SEPARATOR + "update";

    /**
     * Removes everything up to and including the first dot, e.g. "main.homework" gives "homework"
     * and "feed.newFeed.x" gives "newFeed.x"; a null, empty or dot-free key is returned unchanged.
     */
    public static String stripModulePrefix(String key) {
        if (StringUtils.isNotEmpty(key) && key.contains(SEPARATOR)) {
            key = key.substring(key.indexOf(SEPARATOR) + 1, key.length());
        }
        return key;
    }

    /**
     * For example mainKey("homework") gives "main.homework", and stripModulePrefix turns it back
     * into "homework", even for dotted keys, since only the first dot is cut.
     */
    public static String mainKey(String key) {
        return MAIN + SEPARATOR + key;
    }

    /**
     * Same pattern as mainKey with the "lesson" prefix, e.g. "lesson.xqfx".
     */
    public static String lessonKey(String key) {
        return LESSON + SEPARATOR + key;
    }
    /**
     * Same pattern with the "profile" prefix.
     */
    public static String profileKey(String key) {
        return PROFILE + SEPARATOR + key;
    }
}
