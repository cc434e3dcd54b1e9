/*
 * Publishes feed posts, homework, notices and homework deletions as a chain of steps, each sent as
 * a message to a main-thread Handler. begin() starts the chain: validate the source, upload its
 * pictures one at a time through UploadManager, then send the text and uploaded URLs to the
 * network call that matches the source's interface type. The chain ends in onPostDone or an error
 * shown on the source. Steps share progress through fields: picIndex tracks finished uploads,
 * uploadedUrls collects their URLs and linkText holds the text. publish() is a separate path for
 * feed posts: it copies pictures into the temp folder off the main thread and hands a FeedTask to
 * FeedTaskManager.
 */
package com.qualatec.cloudcampus.player;

import logging.core.Logger;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qualatec.common.util.StringUtils;
import com.qualatec.base.util.FileUtils;
import com.qualatec.common.util.PathUtil;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.AppConstants;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.module.feed.task.FeedTask;
import com.qualatec.cloudcampus.module.feed.task.FeedTaskManager;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.DelHomeworkRsp;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.NoticeScope;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;
import com.qualatec.thrift.cloudcampus.PostNoticeFeedRsp;
import com.qualatec.thrift.cloudcampus.PostSchoolNoticeRsp;
import com.qualatec.thrift.cloudcampus.PublishHomeworkRsp;
import com.qualatec.thrift.cloudcampus.UserRole;
import com.qualatec.thrift.common.ResultCode;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedPublisher {

    public int mode = MSG_IDLE;

    //初始状态
    public static final int MSG_IDLE = 0;
    //发生错误
    public static final int MSG_ERROR = -1;
    //校验未通过
    public static final int MSG_INVALIDATE = -2;
    //开始发送动态
    public static final int MSG_START = 1;
    //校验动态合法性
    public static final int MSG_CHECK_VALIDATE = 2;
    //上传下一张图片
    public static final int MSG_NEXT_PIC = 3;
    //发送单张图片
    public static final int MSG_SEND_ONE_PIC = 4;
    //单张图片上传成功
    public static final int MSG_PIC_DONE = 5;
    //开始发送图文内容（文字）
    public static final int MSG_GET_CONTENT = 6;
    //准备发送新动态
    public static final int MSG_POST_FEED = 7;
    //准备发送新作业
    public static final int MSG_POST_HOMEWORK = 8;
    public static final int MSG_PREPARE_GROUP = 9;
    //结束
    public static final int MSG_END = 10;
    //准备发送班级公告
    public static final int MSG_POST_NOTICE_FEED = 11;
    //准备删除作业
    public static final int MSG_DEL_HOMEWORK = 12;
    //未处理状态
    public static final int MSG_UNHANDLED = 13;
    //准备发送学校公告
    public static final int MSG_POST_SCHOOL_NOTICE = 14;

    /**
     * Current source, set by begin() or publish(); each step reads it and casts it to the
     * interface that step handles.
     */
    private PublishSource view;
    private List<String> picPaths;
    /**
     * Remote URLs of uploaded pictures in upload order; created on the first picture step and sent
     * with the final network call.
     */
    private List<String> uploadedUrls;
    private LinkText linkText;
    private long fakeId;
    private long amusementId;
    /**
     * Bound to the main looper, so every step and every call on the source runs on the main
     * thread, even when upload or network callbacks trigger it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case MSG_IDLE:
                    break;
                case MSG_INVALIDATE:
                    Logger.debug("invalidate");
                    showMessage("invalidate");
                    break;
                case MSG_ERROR:
                    Logger.debug("error");
                    // MSG_ERROR may carry a server message in obj; when StringUtils.isEmpty
                    // reports it empty, the generic "failed" text is shown instead.
                    Object obj = msg.obj;
                    if (!StringUtils.isEmpty(obj))
                        showMessage(msg.obj.toString());
                    else
                        showMessage("failed");
                    break;
                case MSG_START:
                    Logger.debug("start");
                    requestValidate();
                    break;
                case MSG_CHECK_VALIDATE:
                    Logger.debug("check validate");
                    checkValidate();
                    break;
                // The first pass and each finished upload both go to sendNextPic, which uses
                // picIndex to choose the next picture.
                case MSG_NEXT_PIC:
                case MSG_PIC_DONE:
                    sendNextPic();
                    break;
                case MSG_SEND_ONE_PIC:
                    Logger.debug("sendOnePic");
                    sendOnePic((String) msg.obj);
                    break;
                case MSG_GET_CONTENT:
                    Logger.debug("getContent");
                    dispatchContent();
                    break;
                case MSG_POST_FEED:
                    Logger.debug("postFeed");
                    postFeed();
                    break;
                case MSG_POST_HOMEWORK:
                    postHomework();
                    break;
                case MSG_PREPARE_GROUP:
                    prepareGroup();
                    break;
                case MSG_END:
                    Logger.debug("end");
                    finish();
                    break;
                case MSG_POST_NOTICE_FEED:
                    Logger.debug("postNoticeFeed");
                    postNoticeFeed();
                    break;
                case MSG_DEL_HOMEWORK:
                    Logger.debug("delHomework");
                    delHomework();
                    break;
                case MSG_UNHANDLED:
                    break;
                case MSG_POST_SCHOOL_NOTICE:
                    postSchoolNotice();
                    break;
                default:
                    break;
            }
        }
    };
    private static final String TAG = FeedPublisher.class.getSimpleName();
    /**
     * Index of the last uploaded picture: -1 before any upload, so picIndex + 1 is the next
     * picture to send.
     */
    private int picIndex = -1;

    /**
     * Stores the source and queues MSG_START, so validation runs on a later pass of the main loop,
     * not inside this call.
     */
    public void begin(PublishSource view) {
        this.view = view;
        handler.sendEmptyMessage(MSG_START);
    }

    /**
     * A null target is ignored, and a target that is not ready only gets the "invalidate" error.
     * Otherwise it is marked as posting, and its pictures, text, fake id and amusement id go into
     * a new FeedTask. The pictures are copied on an IO thread, then on the main thread the task is
     * queued with FeedTaskManager before onPostDone.
     */
    public void publish(final FeedTarget target) {
        if (target == null) {
            return;
        }
        this.view = target;
        if (target.isReady()) {
            target.markPosting();
            final FeedTask task = new FeedTask();
            picPaths = target.getPicPaths();
            // A null or empty list leaves task.picPaths as FeedTask created it.
            if (picPaths != null && picPaths.size() > 0) {
                task.picPaths.clear();
                task.picPaths.addAll(picPaths);
            }
            linkText = target.getLinkText();
            task.linkText = linkText;
            fakeId = target.getFakeId();
            task.fakeId = fakeId;
            amusementId = target.getAmusementId();
            task.amusementId = amusementId;
            Observable.create(new Observable.OnSubscribe<FeedTask>() {
                @Override
                public void call(Subscriber<? super FeedTask> subscriber) {
                    copyPicsToLocal(task);
                    subscriber.onNext(task);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<FeedTask>() {
                @Override
                public void call(FeedTask feedTask) {
                    FeedTaskManager.getInstance().postFeedTask(feedTask);
                    target.onPostDone();
                }
            });
        } else {
            showMessage("invalidate");
        }
    }

    /**
     * Each path must contain '/', otherwise substring throws. Files already in tempDirPath are
     * kept as they are; others are copied into tempDirPath under their file name with the fake id
     * added by PathUtil.addSuffix, and the original path is kept if the copy fails. A file whose
     * folder is captureDirPath is then deleted.
     */
    private void copyPicsToLocal(FeedTask task) {
        ArrayList<String> paths = new ArrayList<String>();
        for (String path : task.picPaths) {
            String folderPath = path.substring(0, path.lastIndexOf("/"));
            if (folderPath.equals(AppConstants.tempDirPath)) {
                paths.add(path);
            } else {
                String file_Path = new File(AppConstants.tempDirPath, FileUtils.getFileName(path)).getAbsolutePath();
                String feedSavedPath = PathUtil.addSuffix(file_Path, "" + task.fakeId);
                boolean result = FileUtils.copyFile(new File(path), new File(feedSavedPath));
                if (result) {
                    paths.add(feedSavedPath);
                } else {
                    paths.add(path);
                }
            }
            if (path.substring(0, path.lastIndexOf("/")).equals(AppConstants.captureDirPath)) {
                FileUtils.deleteFile(path);
            }
        }
        // The new list replaces the old one and keeps its order, one entry per input path.
        task.picPaths = paths;
    }

    private void showMessage(String msg) {
        view.showError(msg);
    }

    private void requestValidate() {
        handler.sendEmptyMessage(MSG_CHECK_VALIDATE);
    }

    private void finish() {
        view.onPostDone();
    }

    /**
     * A ready source is marked as posting before uploads start; otherwise MSG_INVALIDATE shows the
     * "invalidate" error and the chain stops there.
     */
    private void checkValidate() {
        if (view.isReady()) {
            view.markPosting();
            handler.sendEmptyMessage(MSG_NEXT_PIC);
        } else {
            handler.sendEmptyMessage(MSG_INVALIDATE);
        }
    }

    /**
     * Example with three pictures: at -1 picture 0 is sent; after each success picIndex becomes 0,
     * 1 and 2 and pictures 1 and 2 follow; at 2 the check 2 < 2 fails and the text step runs. An
     * empty list goes straight to the text step because -1 < -1 is false.
     */
    private void sendNextPic() {
        // The list and uploadedUrls are set up only on the first pass, while picIndex is -1; a
        // null list skips the uploads entirely.
        if (picIndex == -1) {
            picPaths = view.getPicPaths();
            if (null == picPaths) {
                handler.sendEmptyMessage(MSG_GET_CONTENT);
                return;
            }
            uploadedUrls = new ArrayList<String>(picPaths.size());
        }

        if (picIndex < picPaths.size() - 1) {
            Message msg = Message.obtain();
            msg.what = MSG_SEND_ONE_PIC;
            msg.obj = picPaths.get(picIndex + 1);
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(MSG_GET_CONTENT);
        }
    }

    private void sendOnePic(String picLocalPath) {
        // The upload runs in an AsyncTask; the next step starts from the upload callback, not from
        // this call.
        new UploadTask().execute(new String[]{picLocalPath});
    }

    /**
     * The instanceof checks run in this order, so a source that implements several interfaces
     * takes the first match. For a NoticeTarget the user role chooses the call: Teacher posts a
     * class notice, Staff a school notice, and any other role sends nothing.
     */
    private void dispatchContent() {
        linkText = view.getLinkText();
        if (view instanceof FeedTarget) {
            handler.sendEmptyMessage(MSG_POST_FEED);
        } else if (view instanceof HomeworkTarget) {
            handler.sendEmptyMessage(MSG_POST_HOMEWORK);
        } else if (view instanceof SchoolNoticeTarget) {
            handler.sendEmptyMessage(MSG_PREPARE_GROUP);
        } else if (view instanceof NoticeTarget) {
            UserRole role = AccountManager.getInstance().getRole();
            if (role.equals(UserRole.Teacher)) {
                handler.sendEmptyMessage(MSG_POST_NOTICE_FEED);
            } else if (role.equals(UserRole.Staff)) {
                handler.sendEmptyMessage(MSG_POST_SCHOOL_NOTICE);
            }
        } else if (view instanceof DelHomeworkTarget) {
            handler.sendEmptyMessage(MSG_DEL_HOMEWORK);
        } else if (view instanceof DeleteTarget) {
            handler.sendEmptyMessage(MSG_UNHANDLED);
        }
    }

    /**
     * Sends text, uploaded URLs, fake id and amusement id; success ends the chain with onPostDone,
     * and failure shows the generic error plus a toast with the error code.
     */
    private void postFeed() {
        FeedTarget target = (FeedTarget) view;
        NetworkManager.getInstance().sendPostFeed(
                new NetworkManager.ResponseCallback<PostFeedRsp>() {
                    @Override
                    public void onSuccess(PostFeedRsp response) {
                        handler.sendEmptyMessage(MSG_END);
                    }

                    @Override
                    public void onError(String message, int code) {
                        handler.sendEmptyMessage(MSG_ERROR);
                        ToastUtil.showError("发送失败，错误码：" + code);
                    }
                },
                linkText, uploadedUrls, target.getFakeId(), target.getAmusementId());
    }

    private void prepareGroup() {
        SchoolNoticeTarget target = (SchoolNoticeTarget) view;
    }

    /**
     * On success the response is posted to the default EventBus before the chain ends; on failure
     * the server message travels in MSG_ERROR so the source can show it.
     */
    private void postHomework() {
        Logger.debug("postHomework");
        final HomeworkTarget target = (HomeworkTarget) view;
        NetworkManager.getInstance().sendPostRequestWithIds(new NetworkManager.ResponseCallback<PublishHomeworkRsp>() {
            @Override
            public void onSuccess(PublishHomeworkRsp response) {
                EventBus.getDefault().post(response);
                handler.sendEmptyMessage(MSG_END);
            }

            @Override
            public void onError(String message, int code) {
                Message msg = Message.obtain();
                msg.obj = message;
                msg.what = MSG_ERROR;
                handler.sendMessage(msg);
                ToastUtil.showError("发送失败，错误码：" + code);
            }
        }, linkText.getText(),

                uploadedUrls,

                target.getTargetIds(),
                target.isPrivate());
    }

    /**
     * Deletes by the source's id; success ends the chain with onPostDone and failure shows the
     * generic error.
     */
    private void delHomework() {
        DelHomeworkTarget target = (DelHomeworkTarget) view;
        NetworkManager.getInstance().sendLongRequest(
                new NetworkManager.ResponseCallback<DelHomeworkRsp>() {
                    @Override
                    public void onSuccess(DelHomeworkRsp response) {
                        handler.sendEmptyMessage(MSG_END);
                    }

                    @Override
                    public void onError(String message, int code) {
                        handler.sendEmptyMessage(MSG_ERROR);
                    }
                },
                target.getId());
    }

    /**
     * Class notice for teachers: sends text, uploaded URLs, target ids, the anonymous flag and
     * fake id, and posts the response to the EventBus like homework does.
     */
    private void postNoticeFeed() {
        final NoticeTarget target = (NoticeTarget) view;
        NetworkManager.getInstance().sendIdsRequest(
                new NetworkManager.ResponseCallback<PostNoticeFeedRsp>() {
                    @Override
                    public void onSuccess(PostNoticeFeedRsp response) {
                        EventBus.getDefault().post(response);
                        handler.sendEmptyMessage(MSG_END);
                    }

                    @Override
                    public void onError(String message, int code) {
                        Message msg = Message.obtain();
                        msg.obj = message;
                        msg.what = MSG_ERROR;
                        handler.sendMessage(msg);
                        ToastUtil.showError("发送失败，错误码：" + code);
                    }
                },
                linkText.getText(),
                uploadedUrls,
                target.getTargetIds(),
                target.isAnonymous(),
                target.getFakeId());
    }

    /**
     * School notice for staff, reached through a NoticeTarget; getNoticeType() is mapped to a
     * NoticeScope by findByValue. For the staff-notice error code the server message is shown as
     * it is, and any other code shows the failure text with the code.
     */
    private void postSchoolNotice() {
        final NoticeTarget target = (NoticeTarget) view;
        NoticeScope scope = NoticeScope.findByValue(target.getNoticeType());
        NetworkManager.getInstance().postSchoolNotice(
                new NetworkManager.ResponseCallback<PostSchoolNoticeRsp>() {
                    @Override
                    public void onSuccess(PostSchoolNoticeRsp response) {
                        EventBus.getDefault().post(response);
                        handler.sendEmptyMessage(MSG_END);
                    }

                    @Override
                    public void onError(String message, int code) {
                        Message msg = Message.obtain();
                        msg.obj = message;
                        msg.what = MSG_ERROR;
                        handler.sendMessage(msg);
                        if (code == ResultCode.RetCode_Staff_Notice_Err.getValue())
                            ToastUtil.showText(message);
                        else
                            ToastUtil.showError("发送失败，错误码：" + code);
                    }
                },
                linkText.getText(),
                target.isAnonymous(),
                scope,
                uploadedUrls,
                target.getGroupIds(),
                target.getTargetIds(),
                target.getFakeId());
    }

    /**
     * Base contract for a source: isReady gates publishing, markPosting runs once validation
     * passes, getPicPaths and getLinkText supply the content, and onPostDone or showError end the
     * chain.
     */
    public interface PublishSource {
        LinkText getLinkText();

        void showError(String msg);

        boolean isReady();

        void markPosting();

        List<String> getPicPaths();

        void onPostDone();
    }

    /**
     * Each subinterface adds the values its network call needs; dispatchContent chooses the call
     * by the interface the source implements.
     */
    public interface FeedTarget extends PublishSource {
        long getFakeId();

        long getAmusementId();
    }

    public interface HomeworkTarget extends PublishSource { //发作业
        boolean isPrivate();

        List<Long> getTargetIds();
    }

    public interface DelHomeworkTarget extends PublishSource { //删除作业
        Long getId();
    }

    public interface DeleteTarget extends PublishSource {
        Long getId();
    }

    public interface NoticeTarget extends PublishSource { //发公告
        boolean isAnonymous();

        long getFakeId();

        List<Long> getTargetIds();

        int getNoticeType();

        List<Long> getGroupIds();
    }

    public interface SchoolNoticeTarget extends PublishSource {

    }

    /**
     * doInBackground hands the single path to UploadManager and returns an empty string that
     * nothing reads; results arrive through the callback, which posts to the main-thread handler.
     */
    class UploadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return uploadPic((String[]) params);
        }

        protected String uploadPic(String... image) {
            UploadManager.getInstance().uploadImage(new UploadManager.UploadCallback() {
                @Override
                public void onSuccess(String url) {
                    // picIndex has to rise before MSG_PIC_DONE is handled, so that sendNextPic
                    // picks the following picture.
                    picIndex++;
                    uploadedUrls.add(url);
                    Logger.debug("send pic onSuccess");
                    handler.sendEmptyMessage(MSG_PIC_DONE);
                }

                @Override
                public void onFailure(com.a.a.a.a.b_2 clientException, com.a.a.a.a.e_2 serviceException) {
                    Logger.debug("send pic onFailure");
                    // A failed upload stops the chain with the generic error, and the remaining
                    // pictures are not sent.
                    handler.sendEmptyMessage(MSG_ERROR);
                }
            }, image[0]);
            return "";
        }
    }
}
