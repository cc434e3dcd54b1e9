// Stands in for the school's backend: the paid homework-check service (a parent's photos are checked at once).
package com.qualatec.cloudcampus.stub;

import com.qualatec.thrift.homeworkcheck.AdoptAnswerReq;
import com.qualatec.thrift.homeworkcheck.AdoptAnswerRsp;
import com.qualatec.thrift.homeworkcheck.CheckMark;
import com.qualatec.thrift.homeworkcheck.GetHomeworkDetailReq;
import com.qualatec.thrift.homeworkcheck.GetHomeworkDetailRsp;
import com.qualatec.thrift.homeworkcheck.GetHomeworkReviewListReq;
import com.qualatec.thrift.homeworkcheck.GetHomeworkReviewListRsp;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisListReq;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisListRsp;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisReq;
import com.qualatec.thrift.homeworkcheck.GetLearningAnalysisRsp;
import com.qualatec.thrift.homeworkcheck.GetPaperReq;
import com.qualatec.thrift.homeworkcheck.GetPaperRsp;
import com.qualatec.thrift.homeworkcheck.GetReviewSubjectListReq;
import com.qualatec.thrift.homeworkcheck.GetReviewSubjectListRsp;
import com.qualatec.thrift.homeworkcheck.GetTeacherInfoReq;
import com.qualatec.thrift.homeworkcheck.GetTeacherInfoRsp;
import com.qualatec.thrift.homeworkcheck.Homework;
import com.qualatec.thrift.homeworkcheck.LearningAnalysis;
import com.qualatec.thrift.homeworkcheck.PageData;
import com.qualatec.thrift.homeworkcheck.Paper;
import com.qualatec.thrift.homeworkcheck.Point;
import com.qualatec.thrift.homeworkcheck.PostAnswerFeedbackReq;
import com.qualatec.thrift.homeworkcheck.PostAnswerFeedbackRsp;
import com.qualatec.thrift.homeworkcheck.PostHomeworkReq;
import com.qualatec.thrift.homeworkcheck.PostHomeworkRsp;
import com.qualatec.thrift.homeworkcheck.PostPaperFeedbackReq;
import com.qualatec.thrift.homeworkcheck.PostPaperFeedbackRsp;
import com.qualatec.thrift.homeworkcheck.RefuseAnswerReq;
import com.qualatec.thrift.homeworkcheck.RefuseAnswerRsp;
import com.qualatec.thrift.homeworkcheck.ServiceStatus;
import com.qualatec.thrift.homeworkcheck.SubjectInfo;
import com.qualatec.thrift.homeworkcheck.TeacherInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the homework-check requests registered in the constructor from an in-memory list of
 * checks, kept newest first, which every lookup, list and feedback handler scans. Posting needs
 * the paid service; it takes the first teacher in the seed's users, replaced by any later teacher
 * of the posted subject, and turns each photo into a page with three fixed marks, so the homework
 * comes back checked at once with fixed counts, ratio and level. Lookups by homework or mark id
 * throw fail when nothing matches. The two list handlers keep only the caller's own checks, and
 * only while the service is paid, and page them ten at a time through the store.
 */
class HomeworkCheckPart extends Part {
    /** Service states (ServiceStatus.state) and checked homework (Homework.state). */
    private static final int UNPAID = 0, PAID = 2, CHECKED = 2, REFUSED = 0;

    /** A homework sent for checking, its checked pages and its owner. */
    static class Check {
        Homework homework;
        long owner;
        final List<Paper> papers = new ArrayList<>();
    }

    private final List<Check> checks = new ArrayList<>();

    HomeworkCheckPart(Api api, Store s) {
        super(s);
        api.on(PostHomeworkReq.class, this::post);
        api.on(GetHomeworkReviewListReq.class, this::reviewList);
        api.on(GetHomeworkDetailReq.class, (c, q) -> new GetHomeworkDetailRsp(check(q.getHomeworkId()).papers));
        api.on(GetPaperReq.class, (c, q) -> new GetPaperRsp(paperOf(q.getMarkId())));
        api.on(AdoptAnswerReq.class, this::adopt);
        api.on(RefuseAnswerReq.class, this::refuse);
        api.on(PostAnswerFeedbackReq.class, this::answerFeedback);
        api.on(PostPaperFeedbackReq.class, this::paperFeedback);
        api.on(GetTeacherInfoReq.class, this::teacherInfo);
        api.on(GetReviewSubjectListReq.class, this::subjects);
        api.on(GetLearningAnalysisListReq.class, this::analysisList);
        api.on(GetLearningAnalysisReq.class, this::analysis);
    }

    private boolean paid(Store.User u) {
        return Store.isPaid(u.id, Store.HOMEWORK_CHECK);
    }

    private ServiceStatus status(Store.User u) {
        ServiceStatus status = new ServiceStatus();
        status.setState(paid(u) ? PAID : UNPAID);
        status.setJumpUrl(s.url + "/web/buy-homework-check");
        status.setMsg(paid(u) ? "" : "Buy the homework check service to use it");
        status.setOperationString(paid(u) ? "" : "Buy");
        return status;
    }

    private SubjectInfo subject(long id) {
        SubjectInfo subject = new SubjectInfo();
        subject.setName(s.subjectName(id));
        subject.setSubjectId(id);
        return subject;
    }

    private TeacherInfo teacher(Store.User u) {
        TeacherInfo info = new TeacherInfo();
        info.setAvatarURL(avatar(u));
        info.setName(u.name);
        info.setTeacherId(u.id);
        return info;
    }

    private GetTeacherInfoRsp teacherInfo(Api.Call c, GetTeacherInfoReq q) {
        Store.User u = s.user(q.getTeacherId());
        if (u == null) {
            throw fail("no such teacher");
        }
        GetTeacherInfoRsp rsp = new GetTeacherInfoRsp();
        rsp.setTeacher(teacher(u));
        rsp.setIntro(tag(u) + " at " + s.seed.school.name);
        return rsp;
    }

    private GetReviewSubjectListRsp subjects(Api.Call c, GetReviewSubjectListReq q) {
        List<SubjectInfo> subjects = new ArrayList<>();
        for (Store.Named subject : s.seed.subjects) {
            subjects.add(subject(subject.id));
        }
        GetReviewSubjectListRsp rsp = new GetReviewSubjectListRsp();
        rsp.setSubjectList(subjects);
        return rsp;
    }

    /** One analysis per checked homework of the user. */
    private GetLearningAnalysisListRsp analysisList(Api.Call c, GetLearningAnalysisListReq q) {
        List<LearningAnalysis> found = new ArrayList<>();
        for (Check ch : checks) {
            if (ch.owner == c.user.id && paid(c.user)) {
                LearningAnalysis a = new LearningAnalysis();
                a.setAnalysisId(ch.homework.getHomeworkId());
                a.setTitle(ch.homework.getSubject().getName());
                a.setCreateTime(ch.homework.getCreateTime());
                found.add(a);
            }
        }
        boolean[] more = new boolean[1];
        GetLearningAnalysisListRsp rsp = new GetLearningAnalysisListRsp();
        rsp.setAnalysisList(s.page(c.user.id, "analysis", q.getPage() == null, found, 10, more));
        rsp.setPage(new PageData());
        rsp.setHasMore(more[0]);
        rsp.setServiceStatus(status(c.user));
        return rsp;
    }

    private GetLearningAnalysisRsp analysis(Api.Call c, GetLearningAnalysisReq q) {
        Homework h = check(q.getAnalysisId()).homework;
        GetLearningAnalysisRsp rsp = new GetLearningAnalysisRsp();
        rsp.setTitle(h.getSubject().getName());
        rsp.setContent(h.getRightCount() + " right, " + h.getWrongCount() + " wrong (" + h.getRightRatio() + "), level " + h.getLevel());
        return rsp;
    }

    private Check check(long homeworkId) {
        for (Check ch : checks) {
            if (ch.homework.getHomeworkId() == homeworkId) {
                return ch;
            }
        }
        throw fail("no such homework");
    }

    private CheckMark mark(long markId) {
        for (Check ch : checks) {
            for (Paper p : ch.papers) {
                for (CheckMark m : p.getMarkList()) {
                    if (m.getMarkId() == markId) {
                        return m;
                    }
                }
            }
        }
        throw fail("no such mark");
    }

    private Paper paperOf(long markId) {
        for (Check ch : checks) {
            for (Paper p : ch.papers) {
                if (p.getMarkList().contains(mark(markId))) {
                    return p;
                }
            }
        }
        throw fail("no such mark");
    }

    private CheckMark mark(String photo, int state, double x, String content) {
        CheckMark m = new CheckMark();
        m.setMarkId(s.nextId());
        m.setPosition(new Point(x, 0.5));
        m.setState(state);
        m.setImageURL(photo);
        m.setSeqId(1);
        m.setTag(String.valueOf(state));
        m.setContent(content);
        return m;
    }

    /**
     * The child's teacher of the subject checks each page at once: one answer right (a tick), one
     * wrong (a wrong mark) with a text explanation, and a voice remark on the whole.
     */
    private PostHomeworkRsp post(Api.Call c, PostHomeworkReq q) {
        if (!paid(c.user)) {
            throw fail("buy the homework check service first");
        }
        Store.User teacher = null;
        for (Store.User u : s.seed.users) {
            if (u.role.equals("Teacher") && (teacher == null || u.subject == q.getSubjectId())) {
                teacher = u;
            }
        }
        Check ch = new Check();
        ch.owner = c.user.id;
        Homework h = new Homework();
        h.setHomeworkId(s.nextId());
        h.setCreateTime(Store.now());
        h.setSubject(subject(q.getSubjectId()));
        h.setTeacher(teacher(teacher));
        h.setPhotoList(list(q.getPhotoList()));
        h.setMemo(q.getText());
        h.setAudioURL(s.url + "/oss/seed/remark-" + h.getHomeworkId() + ".mp3");
        for (String photo : h.getPhotoList()) {
            List<CheckMark> marks = new ArrayList<>();
            marks.add(mark(photo, 1, 0.2, "Right"));
            marks.add(mark(photo, 2, 0.5, "Check the second step"));
            marks.add(mark(photo, 5, 0.8, "Carry the ten before adding the ones"));
            ch.papers.add(new Paper(marks, photo));
        }
        h.setState(CHECKED);
        h.setRightCount(ch.papers.size());
        h.setWrongCount(ch.papers.size());
        h.setRightRatio("50%");
        h.setLevel("B");
        h.setComment("Well done");
        h.setProgress("checked");
        ch.homework = h;
        checks.add(0, ch);
        return new PostHomeworkRsp();
    }

    private GetHomeworkReviewListRsp reviewList(Api.Call c, GetHomeworkReviewListReq q) {
        List<Homework> own = new ArrayList<>();
        for (Check ch : checks) {
            if (ch.owner == c.user.id && paid(c.user)) {
                own.add(ch.homework);
            }
        }
        boolean[] more = new boolean[1];
        GetHomeworkReviewListRsp rsp = new GetHomeworkReviewListRsp();
        rsp.setHomeworkList(s.page(c.user.id, "homeworkCheck", q.getPage() == null, own, 10, more));
        rsp.setPage(new PageData());
        rsp.setHasMore(more[0]);
        rsp.setServiceStatus(status(c.user));
        return rsp;
    }

    private AdoptAnswerRsp adopt(Api.Call c, AdoptAnswerReq q) {
        check(q.getHomeworkId()).homework.setComment(q.getComment());
        return new AdoptAnswerRsp();
    }

    private RefuseAnswerRsp refuse(Api.Call c, RefuseAnswerReq q) {
        Homework h = check(q.getHomeworkId()).homework;
        h.setState(REFUSED);
        h.setMemo(q.getReason());
        return new RefuseAnswerRsp();
    }

    private PostAnswerFeedbackRsp answerFeedback(Api.Call c, PostAnswerFeedbackReq q) {
        check(q.getHomeworkId());
        for (long markId : list(q.getMarkerList())) {
            mark(markId).setIsFeedback(1);
        }
        return new PostAnswerFeedbackRsp();
    }

    private PostPaperFeedbackRsp paperFeedback(Api.Call c, PostPaperFeedbackReq q) {
        check(q.getHomeworkId());
        mark(q.getMarkerId()).setIsFeedback(1);
        synchronized (s) {
            s.paperFeedback.add(q);
        }
        return new PostPaperFeedbackRsp();
    }
}
