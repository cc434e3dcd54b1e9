package com.qualatec.cloudcampus.module.feed.classfeed;

/**
 * 班级圈feed事件的监听（AmusementFeedView 仅保留该字段）
 */
public interface ClassFeedListener {
}
