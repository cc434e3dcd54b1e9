/*
 * Application subclass that stores itself and a main-looper Handler in static fields during
 * onCreate. getInstance, getContext and getAppContext all return that same object. onCreate first
 * sets up AppContext, then device info, the image loader and report dispatch, and then starts the
 * patch download on a new thread. Chat setup is left to delayInit.
 */
package com.qualatec.cloudcampus;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qualatec.common.AppContext;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.chat.ChatManager;
import com.qualatec.cloudcampus.module.report.ReportManager;
import com.qualatec.cloudcampus.player.PatchManager;

public class MainApplication extends Application {

    private static MainApplication instance;
    private static Handler mainHandler;

    private boolean delayInited;

    public static MainApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the static getters return this object to the initialisers below;
        // before onCreate runs they return null.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // Set before the rest, because helpers such as FileUtils and ClipboardUtil read the
        // context through AppContext.
        AppContext.init(this);
        DeviceInfo.getInstance().init(this);
        ImageLoaderUtils.init(this);
        ReportManager.getInstance().dispatchByMode();
        // The patch check lists the object store synchronously.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PatchManager.getInstance().downloadPatch();
            }
        }).start();
    }

    /**
     * Called by every activity's onCreate; the chat SDK starts with the first one only.
     */
    public void delayInit() {
        // The flag is set before init, so any later call skips it. The flag lives on the instance,
        // so this runs once per process.
        if (!delayInited) {
            delayInited = true;
            ChatManager.getInstance().init();
        }
    }
}
