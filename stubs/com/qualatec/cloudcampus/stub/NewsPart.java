// Stands in for the school's backend: school news, its categories, comments, likes and collections.
package com.qualatec.cloudcampus.stub;

import com.qualatec.thrift.cloudcampus.GetNewsCommentListReq;
import com.qualatec.thrift.cloudcampus.GetNewsCommentListRsp;
import com.qualatec.thrift.cloudcampus.GetNewsDetailReq;
import com.qualatec.thrift.cloudcampus.GetNewsDetailRsp;
import com.qualatec.thrift.cloudcampus.GetNewsListPageReq;
import com.qualatec.thrift.cloudcampus.GetNewsListPageRsp;
import com.qualatec.thrift.cloudcampus.GetNewsTop10Req;
import com.qualatec.thrift.cloudcampus.GetNewsTop10Rsp;
import com.qualatec.thrift.cloudcampus.News;
import com.qualatec.thrift.cloudcampus.NewsCommentDetail;
import com.qualatec.thrift.cloudcampus.PostNewsActionReq;
import com.qualatec.thrift.cloudcampus.PostNewsActionRsp;
import com.qualatec.thrift.cloudcampus.PostWriteCommentReq;
import com.qualatec.thrift.cloudcampus.PostWriteCommentRsp;
import com.qualatec.thrift.cloudcampus.UserChip;
import com.qualatec.thrift.common.CommonPageContext;
import com.qualatec.thrift.common.ResultCode;
import com.qualatec.thrift.plugin.GetNewsCategoryListReq;
import com.qualatec.thrift.plugin.GetNewsCategoryListRsp;
import com.qualatec.thrift.plugin.Plugin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class NewsPart extends Part {
    /** News actions (PostNewsActionReq.actionType): extraId is the comment of 1 to 3. */
    private static final int DELETE_COMMENT = 1, LIKE_COMMENT = 2, UNLIKE_COMMENT = 3, COLLECT = 4, UNCOLLECT = 5,
            SHARE = 6, LIKE = 7, UNLIKE = 8;

    /** A comment on news and who liked it. */
    static class Remark {
        NewsCommentDetail detail;
        long newsId;
        long author;
        final Set<Long> likes = new LinkedHashSet<>();
    }

    private final Map<Long, Set<Long>> likes = new HashMap<>();
    private final Map<Long, Set<Long>> collectors = new HashMap<>();
    private final List<Remark> remarks = new ArrayList<>();

    NewsPart(Api api, Store s) {
        super(s);
        api.on(GetNewsCategoryListReq.class, this::categories);
        api.on(GetNewsListPageReq.class, this::newsList);
        api.on(GetNewsTop10Req.class, this::top10);
        api.on(GetNewsDetailReq.class, this::detail);
        api.on(GetNewsCommentListReq.class, (c, q) -> comments(c, q.getNewsId(), q.getActType(), q.getContext() == null));
        api.on(PostWriteCommentReq.class, this::writeComment);
        api.on(PostNewsActionReq.class, this::action);
    }

    private Store.NewsItem item(long newsId) {
        for (Store.NewsItem n : s.seed.news) {
            if (n.id == newsId) {
                return n;
            }
        }
        throw new Api.Fail(ResultCode.RetCode_News_Not_Found, "no such news");
    }

    private Set<Long> set(Map<Long, Set<Long>> map, long newsId) {
        return map.computeIfAbsent(newsId, k -> new LinkedHashSet<>());
    }

    private News news(Store.User reader, Store.NewsItem n) {
        News news = new News();
        news.setNewsId(n.id);
        news.setTitle(n.title);
        news.setSummary(n.summary);
        news.setPublicTime(n.time);
        news.setBrowseCount(n.browse);
        news.setPraiseCount(n.praise + set(likes, n.id).size());
        news.setCommentCount((int) remarks.stream().filter(r -> r.newsId == n.id).count());
        news.setType((int) n.category);
        news.setBannerUrl(s.url + "/oss/seed/news-" + n.id + ".png");
        news.setH5Url(s.url + "/web/news-" + n.id);
        news.setIsLiked(set(likes, n.id).contains(reader.id));
        news.setIsCollected(set(collectors, n.id).contains(reader.id));
        return news;
    }

    private GetNewsCategoryListRsp categories(Api.Call c, GetNewsCategoryListReq q) {
        List<Plugin> result = new ArrayList<>();
        for (Store.Named cat : s.seed.newsCategories) {
            Plugin p = new Plugin();
            p.setKey("news.category." + cat.id);
            p.setTitle(cat.title);
            p.setIconUrl(cat.icon);
            p.setJumpUrl("yxy://newsList?categoryId=" + cat.id + "&title=" + URLEncoder.encode(cat.title, StandardCharsets.UTF_8));
            result.add(p);
        }
        return new GetNewsCategoryListRsp(result);
    }

    /** Action type 2 lists the news the user collected, else the news of one category (0 = all). */
    private GetNewsListPageRsp newsList(Api.Call c, GetNewsListPageReq q) {
        List<News> found = new ArrayList<>();
        for (Store.NewsItem n : s.seed.news) {
            boolean wanted = q.getActionType() == 2 ? set(collectors, n.id).contains(c.user.id)
                    : q.getCategoryId() == 0 || n.category == q.getCategoryId();
            if (wanted) {
                found.add(0, news(c.user, n));
            }
        }
        boolean[] more = new boolean[1];
        int size = q.getPageSize() > 0 ? q.getPageSize() : 10;
        GetNewsListPageRsp rsp = new GetNewsListPageRsp();
        rsp.setNewsListPage(s.page(c.user.id, "news" + q.getActionType() + "/" + q.getCategoryId(), q.getContext() == null, found, size, more));
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        return rsp;
    }

    private GetNewsTop10Rsp top10(Api.Call c, GetNewsTop10Req q) {
        List<News> all = new ArrayList<>();
        for (Store.NewsItem n : s.seed.news) {
            all.add(news(c.user, n));
        }
        all.sort((a, b) -> Long.compare(b.getBrowseCount(), a.getBrowseCount()));
        return new GetNewsTop10Rsp(all.subList(0, Math.min(10, all.size())));
    }

    /** Reading news counts a browse. */
    private GetNewsDetailRsp detail(Api.Call c, GetNewsDetailReq q) {
        Store.NewsItem n = item(q.getNewsId());
        n.browse++;
        GetNewsDetailRsp rsp = new GetNewsDetailRsp();
        rsp.setNewsDetail(news(c.user, n));
        rsp.setCommentList(comments(c, n.id, (short) 2, true));
        return rsp;
    }

    private NewsCommentDetail view(Store.User reader, Remark r) {
        NewsCommentDetail d = new NewsCommentDetail(r.detail);
        d.setPraiseCount(r.likes.size());
        d.setIsLiked(r.likes.contains(reader.id));
        d.setReplyCount((int) remarks.stream().filter(x -> x.detail.isSetOriginRefComment()
                && x.detail.getOriginRefComment().getCommentId() == r.detail.getCommentId()).count());
        return d;
    }

    /** Type 2 (hot) lists the most liked comments first, type 1 the newest first. */
    private GetNewsCommentListRsp comments(Api.Call c, long newsId, short type, boolean first) {
        item(newsId);
        List<Remark> found = new ArrayList<>();
        for (Remark r : remarks) {
            if (r.newsId == newsId) {
                found.add(0, r);
            }
        }
        if (type != 1) {
            found.sort((a, b) -> b.likes.size() - a.likes.size());
        }
        boolean[] more = new boolean[1];
        List<NewsCommentDetail> page = new ArrayList<>();
        for (Remark r : s.page(c.user.id, "newsComments" + newsId, first, found, 10, more)) {
            page.add(view(c.user, r));
        }
        GetNewsCommentListRsp rsp = new GetNewsCommentListRsp();
        rsp.setCommentList(page);
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        rsp.setType(type == 1 ? (short) 1 : (short) 2);
        return rsp;
    }

    private Remark remark(long commentId) {
        for (Remark r : remarks) {
            if (r.detail.getCommentId() == commentId) {
                return r;
            }
        }
        throw fail("the comment was deleted");
    }

    private PostWriteCommentRsp writeComment(Api.Call c, PostWriteCommentReq q) {
        item(q.getNewsId());
        Remark r = new Remark();
        r.newsId = q.getNewsId();
        r.author = c.user.id;
        NewsCommentDetail d = new NewsCommentDetail();
        d.setCommentId(s.nextId());
        d.setContent(q.getComment());
        d.setCommentTime(Store.now());
        UserChip chip = new UserChip();
        chip.setUserId(c.user.id);
        chip.setName(c.user.name);
        chip.setAvatarURL(avatar(c.user));
        chip.setSchool(s.seed.school.name);
        d.setCreator(chip);
        if (q.getRefCommentId() != 0) {
            d.setOriginRefComment(remark(q.getRefCommentId()).detail);
        }
        r.detail = d;
        remarks.add(r);
        return new PostWriteCommentRsp(view(c.user, r));
    }

    private PostNewsActionRsp action(Api.Call c, PostNewsActionReq q) {
        Store.NewsItem n = item(q.getNewsId());
        switch (q.getActionType()) {
            case DELETE_COMMENT:
                if (remark(q.getExtraId()).author != c.user.id) {
                    throw fail("only its author can delete this comment");
                }
                remarks.remove(remark(q.getExtraId()));
                break;
            case LIKE_COMMENT:
                remark(q.getExtraId()).likes.add(c.user.id);
                break;
            case UNLIKE_COMMENT:
                remark(q.getExtraId()).likes.remove(c.user.id);
                break;
            case COLLECT:
                set(collectors, n.id).add(c.user.id);
                break;
            case UNCOLLECT:
                set(collectors, n.id).remove(c.user.id);
                break;
            case LIKE:
                set(likes, n.id).add(c.user.id);
                break;
            case UNLIKE:
                set(likes, n.id).remove(c.user.id);
                break;
            case SHARE:
                n.browse++;
                break;
            default:
                throw fail("unknown news action " + q.getActionType());
        }
        return new PostNewsActionRsp();
    }
}
