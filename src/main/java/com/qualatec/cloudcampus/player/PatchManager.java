/*
 * Finds, downloads and locates patch files in a local directory whose name depends on debug mode.
 * downloadPatch first calls getDownloadUrl, which lists remote entries under a prefix built from
 * the app's version name and returns the last entry's path unless it matches the patch already on
 * disk. It then requests that path through OssManager's client, and the success callback empties
 * the directory and streams the body into a file named after the path's second segment. addPatch
 * and getPatchFile then pick the last file in the directory and keep it only if its name contains
 * the current version name.
 */
package com.qualatec.cloudcampus.player;

import com.a.a.a.a.d.ab;
import com.a.a.a.a.d.r;
import com.a.a.a.a.d.s;
import com.a.a.a.a.d.x;
import com.a.a.a.a.d.y;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.appframework.util.DebugConfig;
import com.qualatec.base.util.FileUtils;
import com.qualatec.appframework.util.PermissionUtil;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.storage.OssManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.core.Logger;

public class PatchManager {
    private static final String TAG = PatchManager.class.getSimpleName();
    /**
     * Resolved once when the class loads, so a debug build uses debugPatch and any other build
     * uses Patch for the life of the process.
     */
    private static final File patchDir = FileUtils.getDir(DebugConfig.isDebug(AppContext.getContext()) ? "debugPatch" : "Patch");
    private static PatchManager instance = null;
    private com.a.a.a.a.c.c_2 ossClient;
    /**
     * Cached result of getPatchFile; set back to null when the remote listing has at most one
     * entry.
     */
    private File patchFile;


    public static PatchManager getInstance() {
        if ( instance == null ) {
            instance = new PatchManager();
        }
        return instance;
    }

    private PatchManager() {
    }


    public void downloadPatch() {
        // getDownloadUrl returns only after the listing call has given its result on this thread;
        // an empty string means there is nothing new, and no request is made.
        final String downloadUrl = getDownloadUrl();
        Logger.debug("downLoadFile=" + downloadUrl);
        if ( StringUtils.isNotEmpty(downloadUrl) ) {
            //下载文件
            //创建下载请求
            r getObj = new r("talkwebsz-android-patch", downloadUrl);

            OssManager.getInstance().getClient().a(getObj, new com.a.a.a.a.a.a_2<r, s>() {
                @Override
                public void a(r request, s result) {
                    Logger.debug("onSuccess");
                    // The directory is emptied before writing so the new file is its only entry,
                    // which lets getPatchFile's last-file rule pick it.
                    FileUtils.clearDirectory(patchDir);
                    InputStream inputStream = null;
                    File downLoadFile = null;
                    FileOutputStream fout = null;
                    try {
                        inputStream = result.b();
                        // The file takes the text after the first slash of the path, so path p/q
                        // gives file q.
                        downLoadFile = new File(patchDir, downloadUrl.split("/")[1]);
                        fout = new FileOutputStream(downLoadFile);
                        byte[] buffer = new byte[1024];
                        int read;
                        while ( ( read = inputStream.read(buffer) ) != -1 ) {
                            fout.write(buffer, 0, read);
                        }
                    } catch ( IOException e ) {
                        e.printStackTrace();
                        // On a read or write error the partial file is deleted, so the size check
                        // below finds nothing and addPatch is skipped.
                        if ( downLoadFile != null ) {
                            downLoadFile.delete();
                        }
                    } finally {
                        //关闭文件IO流
                        try {
                            if ( fout != null ) {
                                fout.close();
                            }
                            if ( inputStream != null ) {
                                inputStream.close();
                            }
                        } catch ( IOException e ) {
                            e.printStackTrace();
                        }
                    }
                    // A file is handed on only if it exists and holds at least one byte.
                    if ( downLoadFile.exists() && downLoadFile.length() > 0 ) {
                        addPatch();
                    }
                    Logger.debug("asyncGetObjectSample download success.");
                }

                @Override
                public void a(r request, com.a.a.a.a.b_2 clientException, com.a.a.a.a.e_2 serviceException) {
                    Logger.debug("onFailure");
                    // Request exception
                    if ( clientException != null ) {
                        clientException.printStackTrace();
                    }

                    if ( serviceException != null ) {
                        Logger.error("ErrorCode=" + serviceException.b());
                        Logger.error("RequestId=" + serviceException.c());
                        Logger.error("HostId=" + serviceException.d());
                        Logger.error("RawMessage=" + serviceException.e());
                    }
                }
            });
        }

    }

    public void addPatch() {
        File file = getPatchFile();
        if ( file != null ) {
            Logger.debug("addPatch =" + file.getAbsolutePath());
        }
    }


    public File getPatchFile() {
        // Re-scans only when the directory has entries and the cached file is unset or has
        // vanished from disk; otherwise the cached value, possibly null, is returned.
        if ( hasPatches() && ( StringUtils.isEmpty(patchFile) || !patchFile.exists() ) ) {
            assert patchDir != null;
            File[] files = patchDir.listFiles();
            // listFiles gives no guaranteed order, so "last" is whatever entry the file system
            // returns last; the download path keeps a single file in the directory.
            patchFile = files[files.length - 1];
            // A file whose name lacks the current version name is discarded, so a patch left over
            // from another app version yields null.
            if ( !patchFile.getName().contains(PermissionUtil.getVersionName(AppContext.getContext()) + "")
                    ) {
                patchFile = null;
            }
        }
        return patchFile;
    }

    private boolean hasPatches() {
        // False when the directory is missing, cannot be listed, or is empty.
        if ( null == patchDir || null == patchDir.list() || patchDir.list().length <= 0 ) {
            return false;
        }
        return true;
    }


    private String getDownloadUrl() {
        x get = new x("talkwebsz-android-patch");
        // With version name V, the listing prefix is Vdebug/ in debug builds and V/ otherwise.
        String debug = DebugConfig.isDebug(AppContext.getContext()) ? "debug/" : "/";
        get.b(PermissionUtil.getVersionName(MainApplication.getContext()) + debug);
        try {
            Logger.debug("whetherDownload =" + PermissionUtil.getVersionName(MainApplication.getContext()) + debug);
            y list = OssManager.getInstance().getClient().a(get);
            int size = list.a().size();
            // A patch counts as present only when more than one entry is listed; with one entry or
            // none, the local directory is cleared and the cached file forgotten.
            if ( size > 1 ) {
                String downloadUrl = ((ab) list.a().get(size - 1)).b();
                // This local variable shadows the field; the assignment in the else branch below
                // still targets the field.
                File patchFile = getPatchFile();
                if ( StringUtils.isNotEmpty(patchFile) ) {
                    String s = downloadUrl.split("/")[1];
                    // When the newest remote name equals the local patch's name, an empty string
                    // is returned, so downloadPatch does nothing.
                    if ( s.equals(patchFile.getName()) ) {
                        downloadUrl = "";
                    }
                }
                return downloadUrl;
            }else{
                FileUtils.clearDirectory(patchDir);
                patchFile = null;
            }
        } catch ( com.a.a.a.a.b_2 clientException ) {
            clientException.printStackTrace();
        } catch ( com.a.a.a.a.e_2 serviceException ) {
            Logger.error("ErrorCode=" + serviceException.b());
            Logger.error("RequestId=" + serviceException.c());
            Logger.error("HostId=" + serviceException.d());
            Logger.error("RawMessage=" + serviceException.e());
        }
        return "";
    }
}
