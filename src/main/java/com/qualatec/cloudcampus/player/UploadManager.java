/*
 * Uploads avatars, images and audio recordings to object-storage buckets and returns public URLs
 * for them. Images are decoded, compressed into a file and uploaded under a random UUID name.
 * doUpload starts an asynchronous upload, builds the URL with buildOssUrl and reports the outcome
 * through UploadCallback. The Observable methods wrap that callback flow for RxJava.
 * uploadImagesObservable instead uploads each image inside a map step on the io scheduler and
 * gathers the URLs into one list. The singleton's ossClient field is overwritten by every started
 * upload.
 */
package com.qualatec.cloudcampus.player;

import logging.core.Logger;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.a.a.a.a_2;
import com.a.a.a.a.c.c_2;
import com.a.a.a.a.d.ai;
import com.a.a.a.a.d.aj;
import com.a.a.a.a.e_2;
import com.qualatec.cloudcampus.module.report.UploadReport;
import com.qualatec.cloudcampus.oss.OssHelper;
import com.qualatec.cloudcampus.util.ImageUtils;
import com.qualatec.common.util.FileNameUtils;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 文件上传管理器（音频与图片上传）
 */
public class UploadManager {

    private static final String TAG = UploadManager.class.getSimpleName();
    /**
     * volatile together with the second null check inside the lock in getInstance lets only one
     * thread create the instance while later calls skip locking.
     */
    private static volatile UploadManager instance = null;
    /**
     * Holds only the task from the latest doUpload call; earlier tasks are no longer referenced
     * here.
     */
    private c_2 ossClient; //当前OSS上传任务

    private UploadManager() {
    }

    public static UploadManager getInstance() {

        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts an asynchronous upload and keeps the returned task in ossClient. The report is typed
     * 10000, with result -1 on failure and 0 on success. If starting the upload throws, the
     * exception is printed and the callback gets onFailure with both exceptions null.
     */
    private void doUpload(String bucketName, String fileName, final String filePath, final UploadCallback callback) {
        final UploadReport report = new UploadReport();
        report.setType(10000);
        try {
            ossClient = OssHelper.asyncUpload(bucketName, fileName, filePath, new a_2<ai, aj>() {

                @Override
                public void a(ai request, com.a.a.a.a.b_2 clientException, e_2 serviceException) {

                    Log.d(TAG, "upload failure in upload method");

                    //头像裁剪后放在OSS需要删除的图片
                    if ("example-avatar".equals(request.a())) {
                        Logger.debug("upload failure && ic_delete temp pics in upload method");
                        FileUtils.deleteFile(request.c());
                    }

                    report.setResult(-1);
                    callback.onFailure(clientException, serviceException);
                }

                @Override
                public void a(ai request, aj result) {
                    // Only status code 200 counts as success; any other code reaches onFailure
                    // with both exceptions null, so callers cannot tell it apart from a start-up
                    // error.
                    if (result.m() == 200) {
                        Logger.debug("upload success in upload method");
                        report.setResult(0);
                        final String url = buildOssUrl(request.a(), request.b());
                        callback.onSuccess(url);
                    } else {
                        callback.onFailure(null, null);

                    }

                    //delete temp pics
                    FileUtils.deleteFile(filePath);
                    FileUtils.deleteFile(FileNameUtils.insertSuffix(filePath, "_s"));
                }
            });

        } catch (Exception e) {
            Logger.debug("exception");
            e.printStackTrace();
            callback.onFailure(null, null);
        }
    }

    public void uploadAvatar(UploadCallback callback, String imgPath) {

        Logger.debug("uploadAvatar");

        // A null bitmap means the path could not be decoded; that case fails at once without
        // uploading.
        Bitmap bitmap = ImageUtils.decodeBitmap(imgPath);

        if (bitmap != null) {

            //保存压缩图片
            File compressedPic = FileUtils.getCompressFile(imgPath);
            ImageUtils.compressToFile(bitmap, compressedPic, Bitmap.CompressFormat.PNG, 300);

            // Failure here needs both an empty path and a non-null callback; an empty path with a
            // null callback still goes on to doUpload.
            if (TextUtils.isEmpty(imgPath) && callback != null) {
                callback.onFailure(null, null);
                Logger.debug("uploadAvatar image path is empty：" + imgPath);
                ToastUtil.show("图片上传失败，请重试");

            } else {

                // A random UUID keeps avatar object names unique, for example "avatar_<uuid>.png"
                // in the avatar bucket.
                String avatarName = "avatar_" + java.util.UUID.randomUUID().toString() + ".png";
                doUpload("example-avatar", avatarName, imgPath, callback);
            }

        } else {
            callback.onFailure(null, null);
            Logger.debug("analysis bitmap is empty");
        }

    }

    public void uploadImage(UploadCallback callback, String imgPath) {

        Logger.debug("uploadImage");

        //保存压缩图片
        final String compressedImgName = FileNameUtils.addSuffix(FileUtils.getFileName(imgPath), "_s");
        // The compressed copy goes into the "temp" directory under the source file name plus "_s",
        // so sources with the same name overwrite each other's temp copy.
        final File compressedPic = new File(FileUtils.getDir("temp"), compressedImgName);

        Bitmap bitmap = ImageUtils.decodeBitmap(imgPath);

        if (bitmap != null) {

            // imgPath is replaced by the path returned from compressToFile, so the compressed
            // JPEG, not the original, is what gets uploaded and later deleted.
            imgPath = ImageUtils.compressToFile(bitmap, compressedPic, Bitmap.CompressFormat.JPEG, 300);
            if (TextUtils.isEmpty(imgPath) && callback != null) {
                callback.onFailure(null, null);
                Logger.debug("uploadAvatar image path is empty：" + imgPath);
                ToastUtil.show("图片上传失败，请重试");

            } else {

                // The stored name is "image_" plus a random UUID plus ".jpg", whatever the source
                // file's name and format.
                final String fileName = "image_" + java.util.UUID.randomUUID().toString() + ".jpg";

                doUpload("example-img", fileName, imgPath, callback);
            }

        } else {

            callback.onFailure(null, null);
            Logger.debug("analysis bitmap is empty");
        }
    }

    /**
     * Each subscription starts a new upload. The subscriber gets one URL followed by completion,
     * or onError carrying the client exception, or a RuntimeException when there is none.
     */
    public Observable<String> uploadImageObservable(final String imgPath) {

        Logger.debug("getUploadImageObservable");
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                // Decoding and compressing run synchronously on the subscribing thread before the
                // upload starts; only the upload itself is asynchronous.
                UploadManager.getInstance().uploadImage(new UploadCallback() {

                    @Override
                    public void onSuccess(String url) {
                        Logger.debug("upload image success:" + url);
                        subscriber.onNext(url);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(com.a.a.a.a.b_2 exception, e_2 serviceException) {
                        Logger.debug("upload image failed");
                        subscriber.onError(exception != null ? exception : new RuntimeException("upload failed: " + serviceException));
                    }
                }, imgPath);
            }
        });
    }

    /**
     * Exactly one method is called per upload; onFailure may receive two nulls when no exception
     * is available.
     */
    public interface UploadCallback {
        /**
         * 上传成功
         *
         * @param fileFullUrl 文件URL
         */
        void onSuccess(String fileFullUrl);

        /**
         * 上传失败
         */
        void onFailure(com.a.a.a.a.b_2 clientException, e_2 serviceException);
    }

    /**
     * Each subscription uploads the file at audioPath to the resource bucket as is, with no
     * compression, and emits one decoded URL or an error.
     */
    public Observable<String> uploadAudioObservable(final String audioPath) {

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                // The "record/" prefix puts the object under a folder-like path, for example
                // "record/audio_<uuid>.amr".
                final String fileName = "record/audio_" + java.util.UUID.randomUUID().toString() + ".amr";
                doUpload("example-resource", fileName, audioPath, new UploadCallback() {

                    @Override
                    public void onSuccess(String url) {
                        Logger.debug("upload file success:" + url);
                        // buildOssUrl encodes the name, turning "record/audio_x.amr" into
                        // "record%2Faudio_x.amr"; decoding the whole URL restores the slash before
                        // it is emitted.
                        subscriber.onNext(decodeUrl(url));
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(com.a.a.a.a.b_2 exception, e_2 serviceException) {
                        Logger.debug("upload file failed");
                        subscriber.onError(exception != null ? exception : new RuntimeException("upload failed: " + serviceException));
                    }
                });
            }
        });
    }

    /**
     * Returns an empty string instead of throwing if decoding fails, so a subscriber can receive
     * "" as the URL.
     */
    private String decodeUrl(String url) {
        String decUrl = "";
        try {
            decUrl = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decUrl;
    }

    /**
     * Paths are handled one by one in input order on an io thread, and toList emits a single list
     * with one URL per path. Any failure ends the stream with onError and no list, and an empty
     * input list yields an empty list.
     */
    public Observable<List<String>> uploadImagesObservable(List<String> imgPaths) {

        return Observable.from(imgPaths)
                         .map(new Func1<String, String>() {
                             public String call(String imgPath) {

                                 //保存压缩图片
                                 String compressedImgName = FileNameUtils.addSuffix(FileUtils.getFileName(imgPath), "_s");
                                 File compressedPic = new File(FileUtils.getDir("temp"), compressedImgName);

                                 Bitmap bitmap = ImageUtils.decodeBitmap(imgPath);

                                 // Throwing inside map turns a decode or compression failure into
                                 // onError for the whole batch.
                                 if (bitmap == null) {
                                     throw new RuntimeException("图片压缩失败");
                                 }
                                 imgPath = ImageUtils.compressToFile(bitmap, compressedPic, Bitmap.CompressFormat.JPEG, 300);
                                 if (TextUtils.isEmpty(imgPath)) {
                                     Logger.debug("uploadAvatar image path is empty：" + imgPath);
                                     ToastUtil.show("图片上传失败，请重试");
                                     throw new RuntimeException("图片压缩失败");
                                 }
                                 final String fileName = "image_" + java.util.UUID.randomUUID().toString() + ".jpg";
                                 // The upload is called directly inside map, and the compressed
                                 // file is deleted right after it returns.
                                 OssHelper.upload("example-img", fileName, imgPath);
                                 //上传后删除压缩文件
                                 FileUtils.deleteFile(imgPath);
                                 FileUtils.deleteFile(FileNameUtils.insertSuffix(imgPath, "_s"));
                                 // The URL is built from the bucket and generated name rather than
                                 // from an upload result, for example from "example-img" and
                                 // "image_<uuid>.jpg".
                                 return buildOssUrl("example-img", fileName);
                             }
                         })
                         .subscribeOn(Schedulers.io())
                         .toList();
    }

    /**
     * 生成文件URL,防止中文路径出错
     *
     * @param bucketName 存储空间名
     * @param fileName   文件名
     * @return 文件Url
     */
    private String buildOssUrl(String bucketName, String fileName) {
        // URLEncoder turns "/" into "%2F" and a space into "+", and encodes non-ASCII characters
        // as UTF-8 percent escapes. If encoding fails, the raw file name is used, and the stack
        // trace is printed only when com.a.a.a.a.b.d_2.c() returns true.
        try {
            fileName = java.net.URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (com.a.a.a.a.b.d_2.c()) {
                e.printStackTrace();
            }
        }

        // The object store's public address comes from its client's endpoint setting.
        return com.a.a.a.a.OSSClient.publicUrl(bucketName, fileName);
    }

    /**
     * ossClient stays null until doUpload has started a task, so this relies on at least one
     * upload having begun.
     */
    private void release() {
        ossClient.a();
    }
}
