/*
 * Holds a post the user has published locally, before the server confirms it, and is serialized
 * whole into cache columns. The first constructor uses one timestamp as time, taskId and
 * createTime. The second constructor builds on the first for audio posts and also prepares a Feed
 * to send.
 */
package com.qualatec.cloudcampus.module.feed.bean;

import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.thrift.cloudcampus.Audio;
import com.qualatec.thrift.cloudcampus.Feed;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地发布、服务器尚未确认的feed。time即上传任务的fakeId。
 */
public class FakeFeed implements Serializable {
    public long time;
    public long taskId;
    public long createTime;
    public long amusementId;
    public UserInfo user;
    public LinkText content;
    public LinkText text;
    public List<String> photoPaths;
    public List<String> photoList;
    public Audio audio;
    /** 只有录音投稿带feed，它不经过FeedTask，由publishActivity发送 */
    public Feed feed;
    public boolean failed;
    public boolean needRetry;

    public FakeFeed(UserInfo user, LinkText content, List<String> picPaths, long time) {
        this.user = user;
        this.content = content;
        this.text = content;
        // The paths are copied, so later changes to the caller's list do not show here. photoList
        // refers to that same copy, just as text refers to content.
        this.photoPaths = new ArrayList<>(picPaths);
        this.photoList = photoPaths;
        this.time = time;
        this.taskId = time;
        this.createTime = time;
    }

    public FakeFeed(long userId, LinkText content, Audio audio, long time, long amusementId) {
        this(AccountManager.getInstance().getCurrentUserInfo(), content, new ArrayList<String>(), time);
        // Falls back to a bare UserInfo carrying only the given id when no current user info is
        // available.
        if (user == null) {
            user = new UserInfo();
            user.userId = userId;
        }
        this.audio = audio;
        this.amusementId = amusementId;
        feed = new Feed();
        feed.feedType = 2;
        feed.createTime = time;
        feed.user = user;
        feed.content = content;
        feed.audio = audio;
    }
}
