/*
 * Keeps one lazily created instance that checks remote storage for a patch matching the installed
 * version code, and starts a download only when the newest remote name differs from the newest
 * local file. downLoadFile asks whetherDownload for a name. whetherDownload lists the version's
 * prefix, compares the last listed entry with getPatchFile, and wipes the local patch directory
 * when the listing has one entry or none. getPatchFile caches in patchFile the last entry of the
 * local directory, kept only if its name contains the version code.
 */
package com.qualatec.cloudcampus.manger;

import com.a.a.a.a.d.ab;
import com.a.a.a.a.d.y;
import com.qualatec.common.AppContext;
import logging.core.Logger;
import com.qualatec.appframework.util.AppInfoUtil;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.storage.OssManager;

import java.io.File;

public class PatchManager {

    private static final String TAG = PatchManager.class.getSimpleName();

    /**
     * Resolved once at class load, so debug and release builds keep their patches in separate
     * directories for the process lifetime.
     */
    static final File patchDir = FileUtils
            .getStorageDir(DebugConfig.isDebug(AppContext.getContext()) ? "debugPatch" : "Patch");

    private static PatchManager mInstance = null;

    private File patchFile;

    private PatchManager() {}

    public static PatchManager getInstance() {
        if (mInstance == null) {
            mInstance = new PatchManager();
        }
        return mInstance;
    }

    private com.a.a.a.a.c.d_2 mTaskHandler;

    public void downLoadFile() {
        String downName = whetherDownload();
        if (StringUtils.isNotEmpty(downName)) {
            com.a.a.a.a.d.r request = new com.a.a.a.a.d.r(
                    "talkwebsz-android-patch", downName);
            // The callback gets this instance and the remote name, so it can find the target
            // directory and file name once the transfer ends.
            OssManager.getInstance().getOSS().a(request, new PatchDownloadCallback(this, downName));
        }
    }

    public File getPatchFile() {
        // The directory is scanned only while no patch has been cached yet; after that the cached
        // file is returned as is.
        if (patchIsExit() && StringUtils.isEmpty(patchFile)) {
            assert patchDir != null;
            File[] files = patchDir.listFiles();
            patchFile = files[files.length - 1];                    //get the final file
            // A file whose name lacks the version code is dropped; with version code 120,
            // "patch_119.jar" gives null.
            if (!patchFile.getName().contains(AppInfoUtil.getVersionCode(AppContext.getContext()) + "")) {
                patchFile = null;
            }
        }
        Logger.error(TAG, "getPatchFile:" + patchFile);
        return patchFile;
    }

    private boolean patchIsExit() {
        // True only when the directory exists, can be listed and holds at least one entry.
        return patchDir != null && patchDir.list() != null && patchDir.list().length > 0;
    }

    private String whetherDownload() {
        com.a.a.a.a.d.x request = new com.a.a.a.a.d.x("talkwebsz-android-patch");
        // With version code 120 the prefix is "120debug/" in debug builds and "120/" otherwise.
        String postfix = DebugConfig.isDebug(AppContext.getContext()) ? "debug/" : "/";
        request.b(AppInfoUtil.getVersionCode(MainApplication.getContext()) + postfix);                     //list files under the version prefix
        try {
            y result = OssManager.getInstance().getOSS().a(request);
            String fileName = "";
            // At least two listed keys are needed to pick a patch; with fewer, the local patches
            // are deleted and nothing is downloaded.
            if (result.a().size() > 1) {
                int latest = result.a().size() - 1;
                fileName = ((ab) result.a().get(latest)).b();     //latest file name
                File latestFile = getPatchFile();
                // The part after the first slash is compared with the local name; for key
                // "120/p2.jar" and local file "p2.jar" the name is cleared, so no download starts.
                if (StringUtils.isNotEmpty(latestFile) && fileName.split("/")[1].equals(latestFile.getName())) {
                    fileName = "";
                }
            } else {
                FileUtils.deleteFile(patchDir);    //delete patch file
                patchFile = null;
            }
            return fileName;
        } catch (com.a.a.a.a.b_2 e) {
            // 网络异常等
            e.printStackTrace();
        } catch (com.a.a.a.a.e_2 e) {
            // 服务异常
            Logger.error("ErrorCode", e.b());
            Logger.error("RequestId", e.c());
            Logger.error("HostId", e.d());
            Logger.error("RawMessage", e.e());
        }
        // Reached only after a caught storage exception; the empty name makes downLoadFile do
        // nothing.
        return "";
    }
}
