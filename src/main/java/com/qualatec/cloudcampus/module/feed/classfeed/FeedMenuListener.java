/*
 * Turns feed UI actions into server requests: the like, collect, delete and comment handlers pick
 * a FeedOperation or build a comment, send it through NetworkManager, and report the response to
 * the given TaskCallback. bindData must run before deleteFeed, because deleteFeed uses the feed
 * and callback it stores; bindData also calls the subclass's onRelease hook. Subclasses get the
 * onDelayed hook after action responses. handleDialogChoice maps a context-menu row to copy,
 * delete or report.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import android.content.Context;

import logging.core.Logger;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.MainApplication;
import com.qualatec.cloudcampus.event.FeedDeletedEvent;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.feed.task.FeedTaskManager;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.thrift.cloudcampus.Comment;
import com.qualatec.thrift.cloudcampus.Feed;
import com.qualatec.thrift.cloudcampus.FeedOperation;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.PostCommentRsp;
import com.qualatec.thrift.cloudcampus.PostFeedActionRsp;
import com.qualatec.thrift.cloudcampus.UserInfo;
import org.greenrobot.eventbus.EventBus;

public abstract class FeedMenuListener implements FeedActionListener{
    private static String TAG = FeedMenuListener.class.getSimpleName();
    private FeedBean feedBean = null;
    private ClassFeedAdapter.TaskCallback view = null;
    protected abstract void onRelease();
    public FeedMenuListener(){}
    public FeedMenuListener(Context mContext){}

    @Override
    public void onLikeClicked(ClassFeedAdapter.TaskCallback view, Feed feed) {
        // Toggles: an already liked feed sends Unlike, otherwise Like; the collect handler below
        // follows the same pattern.
        FeedOperation actionType =feed.isLiked? FeedOperation.Unlike: FeedOperation.Like;
        Logger.info("feed.isLiked    " + feed.isLiked + "  feedId:" + feed);
        Logger.info("ActionType    " + actionType);
        performAction(view, feed.feedId, actionType);
    }

    @Override
    public void onCollectClicked(ClassFeedAdapter.TaskCallback view, Feed feed) {
        FeedOperation actionType =feed.isCollected? FeedOperation.UnCollect: FeedOperation.Collect;
        performAction(view, feed.feedId, actionType);
    }

    /**
     * Stores the feed and callback that deleteFeed later acts on, then lets the subclass react
     * through onRelease.
     */
    @Override
    public void bindData(ClassFeedAdapter.TaskCallback view, FeedBean feedBean) {
        this.feedBean = feedBean;
        this.view = view;
        onRelease();
    }

    @Override
    public void onTick(long delta) {
    }

    protected void onDataChanged() {
    }

    protected void onDelayed(long action){
    }

    /**
     * A fake feed is a local pending task: it is removed from FeedTaskManager and a
     * FeedDeletedEvent carrying the task id is posted, with no request sent. A real feed sends
     * DeleteFeed using the stored callback. Nothing happens when no feed is bound, or when a fake
     * feed has no fakeFeed.
     */
    public void deleteFeed() {
        if(StringUtils.isNotEmpty(feedBean)){
            if(feedBean.isFake && StringUtils.isNotEmpty(feedBean.fakeFeed)){
                Logger.info("del feed from local");
                long id = feedBean.fakeFeed.taskId;
                FeedTaskManager.getInstance().deleteTask(id);
                EventBus.getDefault().post(new FeedDeletedEvent(id));
            }else if(!feedBean.isFake){
                Logger.info("del feed from server this.delFeedBean.feedId  "+feedBean.feedId);
                performAction(view, feedBean.feedId, FeedOperation.DeleteFeed);
            }
        }

    }

    @Override
    public void deleteComment(ClassFeedAdapter.TaskCallback view, Comment comment) {
        performAction(view, comment.commentId, FeedOperation.DeleteComment);
    }


    /**
     * Both outcomes call the callback first and then onDelayed with the operation's numeric value,
     * so the subclass hook runs after the UI has been told the result.
     */
    private void performAction(final ClassFeedAdapter.TaskCallback view, long id, final FeedOperation actionType) {
        NetworkManager.getInstance().sendFeedActionRequest(new NetworkManager.ResponseCallback<PostFeedActionRsp>() {
            @Override
            public void onSuccess(PostFeedActionRsp postFeedActionRsp) {
                Logger.info("success");
                view.onSuccess(postFeedActionRsp);
                onDelayed(actionType.getValue());
            }

            @Override
            public void onError(String message, int type) {
                Logger.info(message);
                Logger.info("code ==== " + type);
                view.onFailure();
                onDelayed(actionType.getValue());
            }
        },actionType, id);
    }


    /**
     * args[0] must be the Feed being commented on. A second element, when present, is the UserInfo
     * being replied to; otherwise reply stays null.
     */
    @Override
    public void addComment(String comment, final ClassFeedAdapter.TaskCallback view, Object[] args) {
        Feed feedEntity = (Feed) args[0];
        UserInfo reply = null;
        if(args.length == 2){
            reply = (UserInfo) args[1];
        }
        Logger.info("get reply:" + comment + feedEntity);
        LinkText content = new LinkText(comment);
        NetworkManager.getInstance().sendCommentRequest(new NetworkManager.ResponseCallback<PostCommentRsp>() {
            @Override
            public void onSuccess(PostCommentRsp postCommentRsp) {
                // An empty response is dropped without notifying the callback. Here
                // onDelayed(1000) runs before the callback, unlike in performAction, and the error
                // path does not call onDelayed at all.
                if (!StringUtils.isEmpty(postCommentRsp)){
                    Logger.info("commentId"+postCommentRsp.commentId);
                    onDelayed(1000);
                    view.onSuccess(postCommentRsp.commentId);
                }
            }

            @Override
            public void onError(String message, int type) {
                Logger.info(message);
                Logger.info("code ==== " + type);
                view.onFailure();
            }
        }, feedEntity.feedId, content, reply);
    }

    /**
     * which is the chosen row. Row 0 copies. Row 1 reads the second label of the string-array
     * resource res and calls onDelete or onReport, depending on which of the two literal labels it
     * matches. Any other index, an unmatched label or a null listener does nothing.
     */
    public void handleDialogChoice(ClassFeedAdapter.CommentMenuListener listener, int which, int res) {
        final String[] operations = MainApplication.getInstance().getResources().getStringArray(res);
        if (listener != null)
            switch (which) {
                case 0:
                    listener.onCopy();
                    break;
                case 1:
                    if ("删除".equals(operations[1])){
                        listener.onDelete();
                        break;
                    }else if("举报".equals(operations[1]))
                        listener.onReport();
                    break;
            }
    }
}
