/*
 * Singleton that passes string setting lookups on to OnlineConfig.
 */
package com.qualatec.cloudcampus.manger;

import android.content.Context;

import com.qualatec.cloudcampus.config.OnlineConfig;

public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * The caller's default goes along unchanged, for OnlineConfig to use in its lookup.
     */
    public String getString(Context context, String key, String defaultValue) {
        return OnlineConfig.getInstance().getValue(context, key, defaultValue);
    }
}
