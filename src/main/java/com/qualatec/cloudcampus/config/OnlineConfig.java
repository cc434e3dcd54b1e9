package com.qualatec.cloudcampus.config;

import android.content.Context;

import com.qualatec.cloudcampus.player.ShareManager;

/**
 * Values the analytics service hands out as online parameters.
 */
public class OnlineConfig {
    private static final OnlineConfig instance = new OnlineConfig();

    public static OnlineConfig getInstance() {
        return instance;
    }

    /** defaultValue when the parameter is unset or empty. */
    public String getValue(Context context, String key, String defaultValue) {
        return ShareManager.getInstance().getConfigOrDefault(context, key, defaultValue);
    }
}
