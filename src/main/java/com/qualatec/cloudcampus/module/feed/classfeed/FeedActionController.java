/*
 * Lists the operations ClassFeedAdapter asks its controller to perform on feeds: like, collect,
 * delete, retry, comment and showing a menu. Five of the seven methods receive a
 * ClassFeedAdapter.TaskCallback along with the feed, comment or feed bean they act on.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.thrift.cloudcampus.Comment;
import com.qualatec.thrift.cloudcampus.Feed;

/**
 * ClassFeedAdapter 通过它执行feed操作（实现见 FeedMenuListener）。
 */
public interface FeedActionController {
    void onLikeClicked(ClassFeedAdapter.TaskCallback callback, Feed feed);

    void onCollectClicked(ClassFeedAdapter.TaskCallback callback, Feed feed);

    /** 记下要删除的feed并请求确认 */
    void bindData(ClassFeedAdapter.TaskCallback callback, FeedBean feedBean);

    /** 重发fakeId为time的feed */
    void onTick(long time);

    void deleteComment(ClassFeedAdapter.TaskCallback callback, Comment comment);

    /** args[0]为Feed，回复时args[1]为被回复的UserInfo */
    void addComment(String comment, ClassFeedAdapter.TaskCallback callback, Object[] args);

    void showOperatorDialog(ClassFeedAdapter.CommentMenuListener listener, int itemRes);
}
