package com.qualatec.cloudcampus.module.feed.classfeed;

/**
 * FeedMenuListener 实现的接口，即 FeedActionController
 */
public interface FeedActionListener extends FeedActionController {
}
