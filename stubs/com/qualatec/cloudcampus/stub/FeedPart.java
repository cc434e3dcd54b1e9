// Stands in for the school's backend: class feeds, comments, likes, collections, votes and activities.
package com.qualatec.cloudcampus.stub;

import com.qualatec.thrift.cloudcampus.Amusement;
import com.qualatec.thrift.cloudcampus.AmusementClassInfo;
import com.qualatec.thrift.cloudcampus.AmusementInfo;
import com.qualatec.thrift.cloudcampus.Audio;
import com.qualatec.thrift.cloudcampus.Comment;
import com.qualatec.thrift.cloudcampus.DelAmusementReq;
import com.qualatec.thrift.cloudcampus.DelAmusementRsp;
import com.qualatec.thrift.cloudcampus.Feed;
import com.qualatec.thrift.cloudcampus.GetAmusementReq;
import com.qualatec.thrift.cloudcampus.GetAmusementRsp;
import com.qualatec.thrift.cloudcampus.GetAmusementStatisticsReq;
import com.qualatec.thrift.cloudcampus.GetAmusementStatisticsRsp;
import com.qualatec.thrift.cloudcampus.GetFavoriteListReq;
import com.qualatec.thrift.cloudcampus.GetFavoriteListRsp;
import com.qualatec.thrift.cloudcampus.GetFeedListReq;
import com.qualatec.thrift.cloudcampus.GetFeedListRsp;
import com.qualatec.thrift.cloudcampus.GetFeedReq;
import com.qualatec.thrift.cloudcampus.GetFeedRsp;
import com.qualatec.thrift.cloudcampus.GetMyAmusementListReq;
import com.qualatec.thrift.cloudcampus.GetMyAmusementListRsp;
import com.qualatec.thrift.cloudcampus.GetMyFeedListReq;
import com.qualatec.thrift.cloudcampus.GetMyFeedListRsp;
import com.qualatec.thrift.cloudcampus.MiniFeed;
import com.qualatec.thrift.cloudcampus.ModifyAmusementReq;
import com.qualatec.thrift.cloudcampus.ModifyAmusementRsp;
import com.qualatec.thrift.cloudcampus.PostAmusementReq;
import com.qualatec.thrift.cloudcampus.PostAmusementRsp;
import com.qualatec.thrift.cloudcampus.PostCommentReq;
import com.qualatec.thrift.cloudcampus.PostCommentRsp;
import com.qualatec.thrift.cloudcampus.PostFeedActionReq;
import com.qualatec.thrift.cloudcampus.PostFeedActionRsp;
import com.qualatec.thrift.cloudcampus.PostFeedReportReq;
import com.qualatec.thrift.cloudcampus.PostFeedReportRsp;
import com.qualatec.thrift.cloudcampus.PostFeedReq;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;
import com.qualatec.thrift.cloudcampus.Share;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.common.CommonPageContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class FeedPart extends Part {
    private static final int PAGE = 10;

    /** A feed and what its readers did to it. */
    static class Post {
        Feed feed;
        long author;
        long actId;
        List<Long> classes;
        final Set<Long> likes = new LinkedHashSet<>();
        final Set<Long> collectors = new LinkedHashSet<>();
        final Set<Long> voters = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
        final List<String> reports = new ArrayList<>();
    }

    /** An activity (amusement) of some classes; its feeds are the posts with its id. */
    static class Activity {
        Amusement amusement;
        long owner;
        List<Long> classes;
    }

    FeedPart(Api api, Store s) {
        super(s);
        for (Store.Act a : s.seed.amusements) {
            Activity act = new Activity();
            act.owner = a.owner;
            act.classes = a.classes;
            act.amusement = new Amusement();
            act.amusement.setActId(a.id);
            act.amusement.setActName(a.name);
            act.amusement.setContent(text(a.content));
            act.amusement.setPhotoURL(a.photo);
            act.amusement.setStartTime(a.start);
            act.amusement.setEndTime(a.end);
            act.amusement.setActType(a.type);
            act.amusement.setShareLink(s.url + "/web/activity-" + a.id);
            s.activities.add(act);
            for (Store.Entry e : list(a.entries)) {
                Post p = new Post();
                p.author = e.author;
                p.actId = a.id;
                p.classes = entryClasses(s.user(e.author), act);
                p.voters.addAll(list(e.voters));
                p.feed = new Feed();
                p.feed.setFeedId(s.nextId());
                p.feed.setCreateTime(a.start);
                p.feed.setUser(userInfo(e.author));
                p.feed.setContent(text(e.text));
                p.feed.setPhotoList(e.photo == null ? new ArrayList<>() : List.of(e.photo));
                p.feed.setAudio(e.audio == null ? null : new Audio(e.audio, e.seconds));
                s.posts.add(0, p);
            }
        }
        for (Store.Post sp : list(s.seed.feeds)) {
            Post p = new Post();
            p.author = sp.author;
            p.classes = s.classesOf(s.user(sp.author));
            p.feed = new Feed();
            p.feed.setFeedId(s.nextId());
            p.feed.setCreateTime(sp.time);
            p.feed.setUser(userInfo(sp.author));
            p.feed.setContent(text(sp.text));
            p.feed.setPhotoList(list(sp.photos));
            if (sp.shareTitle != null) {
                p.feed.setFeedType(1);
                p.feed.setShare(new Share(sp.shareTitle, sp.text, sp.shareUrl, s.url + "/oss/seed/share.png", sp.shareUrl));
            }
            s.posts.add(0, p);
        }
        api.on(PostFeedReq.class, this::postFeed);
        api.on(GetFeedReq.class, (c, q) -> new GetFeedRsp(view(c.user, post(q.getFeedId()))));
        api.on(GetFeedListReq.class, this::feedList);
        api.on(PostCommentReq.class, this::comment);
        api.on(PostFeedActionReq.class, this::action);
        api.on(PostFeedReportReq.class, this::report);
        api.on(GetMyFeedListReq.class, this::myMessages);
        api.on(GetFavoriteListReq.class, this::favorites);
        api.on(GetMyAmusementListReq.class, this::amusementList);
        api.on(GetAmusementReq.class, this::amusement);
        api.on(PostAmusementReq.class, this::postAmusement);
        api.on(ModifyAmusementReq.class, this::modifyAmusement);
        api.on(DelAmusementReq.class, this::delAmusement);
        api.on(GetAmusementStatisticsReq.class, this::statistics);
    }

    Post post(long feedId) {
        for (Post p : s.posts) {
            if (p.feed.getFeedId() == feedId) {
                return p;
            }
        }
        throw fail("the feed was deleted");
    }

    Activity activity(long actId) {
        for (Activity a : s.activities) {
            if (a.amusement.getActId() == actId) {
                return a;
            }
        }
        throw fail("the activity was deleted");
    }

    /** The classes of an activity that an entry by this user belongs to (what the class filter selects). */
    private List<Long> entryClasses(Store.User u, Activity a) {
        List<Long> classes = new ArrayList<>(a.classes);
        classes.retainAll(s.classesOf(u));
        return classes;
    }

    private boolean sees(Store.User u, List<Long> classes) {
        for (long id : s.classesOf(u)) {
            if (classes.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** A feed as one reader sees it. */
    Feed view(Store.User reader, Post p) {
        Feed f = new Feed(p.feed);
        f.setIsLiked(p.likes.contains(reader.id));
        f.setIsCollected(p.collectors.contains(reader.id));
        f.setIsVoted(p.voters.contains(reader.id));
        f.setVotes(p.voters.size());
        f.setCollectedCount(p.collectors.size());
        List<UserInfo> likes = new ArrayList<>();
        for (long id : p.likes) {
            likes.add(userInfo(id));
        }
        f.setLikeList(likes);
        f.setCommentList(new ArrayList<>(p.comments));
        return f;
    }

    List<Feed> views(Store.User reader, List<Post> posts) {
        List<Feed> feeds = new ArrayList<>();
        for (Post p : posts) {
            feeds.add(view(reader, p));
        }
        return feeds;
    }

    private void message(long to, Api.Call c, int type, Post p, String content) {
        if (to == c.user.id) {
            return;
        }
        MiniFeed m = new MiniFeed();
        m.setUser(userInfo(c.user));
        m.setType(type);
        m.setCreateTime(Store.now());
        m.setContent(text(content));
        m.setOrigin(new Feed(p.feed));
        m.setJumpURL("yxy://feedDetail?feedId=" + p.feed.getFeedId());
        s.messages.computeIfAbsent(to, k -> new ArrayList<>()).add(0, m);
        s.count(to, "feed.newMyFeed", 1);
    }

    private PostFeedRsp postFeed(Api.Call c, PostFeedReq q) {
        Post p = new Post();
        p.author = c.user.id;
        p.actId = q.getActId();
        p.classes = q.getActId() != 0 ? entryClasses(c.user, activity(q.getActId())) : s.classesOf(c.user);
        if (!sees(c.user, p.classes)) {
            throw fail("not a member of the activity's classes");
        }
        StringBuilder scope = new StringBuilder();
        for (long id : p.classes) {
            scope.append(scope.length() == 0 ? "" : ", ").append(s.clazz(id).name);
        }
        Feed f = new Feed();
        f.setFeedId(s.nextId());
        f.setCreateTime(Store.now());
        f.setFeedType(q.getFeedType());
        f.setUser(userInfo(c.user));
        f.setScope(text(scope.toString()));
        f.setContent(q.getContent());
        f.setPhotoList(list(q.getPhotoList()));
        f.setAudio(q.getAudio());
        f.setShare(q.getShare());
        p.feed = f;
        s.posts.add(0, p);
        for (long classId : p.classes) {
            for (Store.User u : s.membersOf(classId)) {
                if (u.id != c.user.id) {
                    s.count(u.id, "feed.newFeed", 1);
                }
            }
        }
        return new PostFeedRsp(q.getFakeId(), view(c.user, p));
    }

    /** Class feeds (or one activity's feeds), newest first; type 1 ranks by votes. */
    private GetFeedListRsp feedList(Api.Call c, GetFeedListReq q) {
        List<Post> found = new ArrayList<>();
        for (Post p : s.posts) {
            if (p.actId == q.getActId() && sees(c.user, p.actId != 0 ? activity(p.actId).classes : p.classes)
                    && (q.getClassId() == 0 || p.classes.contains(q.getClassId()))) {
                found.add(p);
            }
        }
        int type = q.getFeedListType();
        if (type == 1) {
            found.sort((a, b) -> b.likes.size() + b.comments.size() - a.likes.size() - a.comments.size());
        } else if (type > 1) {
            found.sort((a, b) -> b.voters.size() - a.voters.size());
        }
        boolean[] more = new boolean[1];
        List<Post> page = s.page(c.user.id, "feeds" + q.getActId() + "/" + q.getClassId() + "/" + type, q.getContext() == null, found, PAGE, more);
        GetFeedListRsp rsp = new GetFeedListRsp();
        rsp.setFeedList(views(c.user, page));
        if (type > 1) {
            for (int i = 0; i < page.size(); i++) {
                rsp.getFeedList().get(i).setRanking(found.indexOf(page.get(i)) + 1);
            }
        }
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        return rsp;
    }

    private PostCommentRsp comment(Api.Call c, PostCommentReq q) {
        Post p = post(q.getFeedId());
        Comment cm = new Comment();
        cm.setCommentId(s.nextId());
        cm.setFeedId(p.feed.getFeedId());
        cm.setUser(userInfo(c.user));
        cm.setReply(q.getReply());
        cm.setContent(q.getContent());
        cm.setCreateTime(Store.now());
        p.comments.add(cm);
        String content = q.getContent() == null ? "" : q.getContent().getText();
        message(p.author, c, 1, p, content);
        if (q.getReply() != null && q.getReply().getUserId() != p.author) {
            message(q.getReply().getUserId(), c, 4, p, content);
        }
        return new PostCommentRsp(cm.getCommentId());
    }

    private PostFeedActionRsp action(Api.Call c, PostFeedActionReq q) {
        long id = q.getActionId();
        switch (q.getActionType()) {
            case Like:
                if (post(id).likes.add(c.user.id)) {
                    message(post(id).author, c, 2, post(id), "");
                }
                break;
            case Unlike:
                post(id).likes.remove(c.user.id);
                break;
            case Collect:
                if (post(id).collectors.add(c.user.id)) {
                    message(post(id).author, c, 3, post(id), "");
                }
                break;
            case UnCollect:
                post(id).collectors.remove(c.user.id);
                break;
            case Vote:
                if (!post(id).voters.add(c.user.id)) {
                    throw fail("already voted");
                }
                break;
            case DeleteFeed:
                if (post(id).author != c.user.id && c.user.role.equals("Parent")) {
                    throw fail("only the author can delete this feed");
                }
                s.posts.remove(post(id));
                break;
            case DeleteComment:
                deleteComment(c, id);
                break;
            case CleanMessages:
                s.messages.remove(c.user.id);
                break;
        }
        return new PostFeedActionRsp();
    }

    private void deleteComment(Api.Call c, long commentId) {
        for (Post p : s.posts) {
            for (Comment cm : p.comments) {
                if (cm.getCommentId() == commentId) {
                    if (cm.getUser().getUserId() != c.user.id && p.author != c.user.id) {
                        throw fail("only the author can delete this comment");
                    }
                    p.comments.remove(cm);
                    return;
                }
            }
        }
        throw fail("the comment was deleted");
    }

    private PostFeedReportRsp report(Api.Call c, PostFeedReportReq q) {
        post(q.getFeedId()).reports.add(c.user.id + ": " + q.getReason());
        return new PostFeedReportRsp();
    }

    /** Comments, likes and collections of the user's feeds, newest first. */
    private GetMyFeedListRsp myMessages(Api.Call c, GetMyFeedListReq q) {
        boolean[] more = new boolean[1];
        List<MiniFeed> all = list(s.messages.get(c.user.id));
        GetMyFeedListRsp rsp = new GetMyFeedListRsp();
        rsp.setFeedList(s.page(c.user.id, "messages", q.getContext() == null, all, PAGE, more));
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        return rsp;
    }

    /** A user's record: the feeds they posted or collected. */
    private GetFavoriteListRsp favorites(Api.Call c, GetFavoriteListReq q) {
        long userId = q.getUserId() != 0 ? q.getUserId() : c.user.id;
        List<Post> found = new ArrayList<>();
        for (Post p : s.posts) {
            if (p.author == userId || p.collectors.contains(userId)) {
                found.add(p);
            }
        }
        boolean[] more = new boolean[1];
        GetFavoriteListRsp rsp = new GetFavoriteListRsp();
        rsp.setFeedList(views(c.user, s.page(c.user.id, "record" + userId, q.getContext() == null, found, PAGE, more)));
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        rsp.setJoinTime(s.seed.joinTime);
        return rsp;
    }

    /** An activity as one reader sees it, with the counts of its feeds. */
    private Amusement view(Store.User reader, Activity a) {
        Amusement am = new Amusement(a.amusement);
        long likes = 0;
        long comments = 0;
        Set<Long> users = new LinkedHashSet<>();
        Set<Long> voters = new LinkedHashSet<>();
        for (Post p : s.posts) {
            if (p.actId == am.getActId()) {
                likes += p.likes.size();
                comments += p.comments.size();
                users.add(p.author);
                voters.addAll(p.voters);
                if (p.author == reader.id) {
                    am.setMyFeedId(p.feed.getFeedId());
                }
            }
        }
        am.setUseCount(users.size());
        am.setCandidateCount(users.size());
        am.setIsCandidate(sees(reader, a.classes));
        am.setLikeCount(likes);
        am.setCommentCount(comments);
        am.setVoteUserCount(voters.size());
        am.setCurSeverTimeStamp(Store.now());
        am.setUser(userInfo(a.owner));
        am.setInvitedShare(new Share(am.getActName(), am.getContent().getText(),
                "yxy://votingActivity?activityId=" + am.getActId(), am.getPhotoURL(), am.getShareLink()));
        List<AmusementClassInfo> classes = new ArrayList<>();
        for (long id : a.classes) {
            classes.add(new AmusementClassInfo(id, s.clazz(id).name));
        }
        am.setAmusementClassInfoList(classes);
        am.setClassList(classInfos(a.classes));
        return am;
    }

    private List<Amusement> activitiesOf(Store.User u) {
        List<Amusement> found = new ArrayList<>();
        for (Activity a : s.activities) {
            if (sees(u, a.classes)) {
                found.add(view(u, a));
            }
        }
        return found;
    }

    /** The user's activities with their counts. */
    private GetAmusementStatisticsRsp statistics(Api.Call c, GetAmusementStatisticsReq q) {
        boolean[] more = new boolean[1];
        GetAmusementStatisticsRsp rsp = new GetAmusementStatisticsRsp();
        rsp.setAmusementList(s.page(c.user.id, "activityStats", q.getContext() == null, activitiesOf(c.user), PAGE, more));
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        return rsp;
    }

    private GetMyAmusementListRsp amusementList(Api.Call c, GetMyAmusementListReq q) {
        List<Amusement> found = activitiesOf(c.user);
        boolean[] more = new boolean[1];
        GetMyAmusementListRsp rsp = new GetMyAmusementListRsp();
        rsp.setAmusementList(s.page(c.user.id, "activities", q.getContext() == null, found, PAGE, more));
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        return rsp;
    }

    private GetAmusementRsp amusement(Api.Call c, GetAmusementReq q) {
        Activity a = activity(q.getActId());
        return new GetAmusementRsp(!sees(c.user, a.classes), view(c.user, a));
    }

    /** Sets what an activity info carries onto an activity. */
    private void apply(Api.Call c, Activity a, AmusementInfo info) {
        if (info.isSetClassIdList()) {
            a.classes = ownClasses(c, info.getClassIdList());
        }
        if (info.isSetActName()) {
            a.amusement.setActName(info.getActName());
        }
        if (info.isSetContent()) {
            a.amusement.setContent(info.getContent());
        }
        if (info.isSetPhotoURL()) {
            a.amusement.setPhotoURL(info.getPhotoURL());
        }
        if (info.getStartTime() != 0) {
            a.amusement.setStartTime(info.getStartTime());
        }
        if (info.getEndTime() != 0) {
            a.amusement.setEndTime(info.getEndTime());
        }
    }

    /** A teacher opens an activity for their classes (by default for a week from now). */
    private PostAmusementRsp postAmusement(Api.Call c, PostAmusementReq q) {
        if (c.user.role.equals("Parent")) {
            throw fail("only teachers can open an activity");
        }
        Activity a = new Activity();
        a.owner = c.user.id;
        a.classes = s.classesOf(c.user);
        a.amusement = new Amusement();
        a.amusement.setActId(s.nextId());
        a.amusement.setActName("Activity of " + c.user.name);
        a.amusement.setContent(text(""));
        a.amusement.setStartTime(Store.now());
        a.amusement.setEndTime(Store.now() + 7 * 24 * 3600);
        a.amusement.setShareLink(s.url + "/web/activity-" + a.amusement.getActId());
        apply(c, a, q.getBase() == null ? new AmusementInfo() : q.getBase());
        s.activities.add(0, a);
        return new PostAmusementRsp();
    }

    private Activity own(Api.Call c, long actId) {
        Activity a = activity(actId);
        if (a.owner != c.user.id) {
            throw fail("only its teacher can change this activity");
        }
        return a;
    }

    private ModifyAmusementRsp modifyAmusement(Api.Call c, ModifyAmusementReq q) {
        apply(c, own(c, q.getActId()), q.getBase() == null ? new AmusementInfo() : q.getBase());
        return new ModifyAmusementRsp();
    }

    private DelAmusementRsp delAmusement(Api.Call c, DelAmusementReq q) {
        s.activities.remove(own(c, q.getActId()));
        s.posts.removeIf(p -> p.actId == q.getActId());
        return new DelAmusementRsp();
    }
}
