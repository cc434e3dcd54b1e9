package com.qualatec.cloudcampus.event;

import com.qualatec.thrift.cloudcampus.News;
import com.qualatec.thrift.cloudcampus.NewsCommentDetail;

public class NewsChangedEvent {
    public final News news;
    /** A comment whose like state changed, or the comment just written. */
    public final NewsCommentDetail comment;
    /** The comment just written on news (set only when news is given). */
    public final NewsCommentDetail newComment;
    public final boolean commentAdded;

    public NewsChangedEvent(boolean commentAdded) {
        this(null, null, commentAdded);
    }

    public NewsChangedEvent(News news) {
        this(news, null, false);
    }

    public NewsChangedEvent(News news, NewsCommentDetail comment) {
        this(news, comment, false);
    }

    private NewsChangedEvent(News news, NewsCommentDetail comment, boolean commentAdded) {
        this.news = news;
        this.comment = comment;
        this.newComment = news != null ? comment : null;
        this.commentAdded = commentAdded;
    }
}
