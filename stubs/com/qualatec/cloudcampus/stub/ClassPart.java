// Stands in for the school's backend: homework, class and school notices with their sign-offs, behaviour and exams.
package com.qualatec.cloudcampus.stub;

import com.qualatec.thrift.cloudcampus.Attachment;
import com.qualatec.thrift.cloudcampus.Chart;
import com.qualatec.thrift.cloudcampus.ConfirmSchoolNoticeReq;
import com.qualatec.thrift.cloudcampus.ConfirmSchoolNoticeRsp;
import com.qualatec.thrift.cloudcampus.ConfirmStatus;
import com.qualatec.thrift.cloudcampus.ConfirmType;
import com.qualatec.thrift.cloudcampus.DelHomeworkReq;
import com.qualatec.thrift.cloudcampus.DelHomeworkRsp;
import com.qualatec.thrift.cloudcampus.DelNoticeReq;
import com.qualatec.thrift.cloudcampus.DelNoticeRsp;
import com.qualatec.thrift.cloudcampus.DelSchoolNoticeReq;
import com.qualatec.thrift.cloudcampus.DelSchoolNoticeRsp;
import com.qualatec.thrift.cloudcampus.ExamConfig;
import com.qualatec.thrift.cloudcampus.ExamIdToData;
import com.qualatec.thrift.cloudcampus.ExamInfo;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountListReq;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountListRsp;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountReq;
import com.qualatec.thrift.cloudcampus.GetBehaviorCountRsp;
import com.qualatec.thrift.cloudcampus.GetExamConfigReq;
import com.qualatec.thrift.cloudcampus.GetExamConfigRsp;
import com.qualatec.thrift.cloudcampus.GetExamSumReq;
import com.qualatec.thrift.cloudcampus.GetExamSumRsp;
import com.qualatec.thrift.cloudcampus.GetHomeWorkFeedBackByClassReq;
import com.qualatec.thrift.cloudcampus.GetHomeWorkFeedBackByClassRsp;
import com.qualatec.thrift.cloudcampus.GetHomeworkCheckFeedbackReq;
import com.qualatec.thrift.cloudcampus.GetHomeworkCheckFeedbackRsp;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountListReq;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountListRsp;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountReq;
import com.qualatec.thrift.cloudcampus.GetHomeworkCountRsp;
import com.qualatec.thrift.cloudcampus.GetHomeworkListReq;
import com.qualatec.thrift.cloudcampus.GetHomeworkListRsp;
import com.qualatec.thrift.cloudcampus.GetNoticeCheckFeedbackReq;
import com.qualatec.thrift.cloudcampus.GetNoticeCheckFeedbackRsp;
import com.qualatec.thrift.cloudcampus.GetNoticeFeedReq;
import com.qualatec.thrift.cloudcampus.GetNoticeFeedRsp;
import com.qualatec.thrift.cloudcampus.GetNoticeListByAPPReq;
import com.qualatec.thrift.cloudcampus.GetNoticeListByAPPRsp;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportConfigReq;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportConfigRsp;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportReq;
import com.qualatec.thrift.cloudcampus.GetPerformanceReportRsp;
import com.qualatec.thrift.cloudcampus.GetPreNoticeListReq;
import com.qualatec.thrift.cloudcampus.GetPreNoticeListRsp;
import com.qualatec.thrift.cloudcampus.GetSchoolNoticeFeedBackReq;
import com.qualatec.thrift.cloudcampus.GetSchoolNoticeFeedBackRsp;
import com.qualatec.thrift.cloudcampus.Homework;
import com.qualatec.thrift.cloudcampus.HomeworkCount;
import com.qualatec.thrift.cloudcampus.HomeworkCountListItem;
import com.qualatec.thrift.cloudcampus.HomeworkCountTeacherItem;
import com.qualatec.thrift.cloudcampus.HomeworkFeedback;
import com.qualatec.thrift.cloudcampus.Student;
import com.qualatec.thrift.cloudcampus.HomeworkState;
import com.qualatec.thrift.cloudcampus.NoticeFeed;
import com.qualatec.thrift.cloudcampus.NoticeFeedback;
import com.qualatec.thrift.cloudcampus.NoticePageContext;
import com.qualatec.thrift.cloudcampus.NoticeScope;
import com.qualatec.thrift.cloudcampus.PerformanceReport;
import com.qualatec.thrift.cloudcampus.PerformanceReportConfig;
import com.qualatec.thrift.cloudcampus.PerformanceReportRecord;
import com.qualatec.thrift.cloudcampus.PerformanceReportSubject;
import com.qualatec.thrift.cloudcampus.PerformanceReportValue;
import com.qualatec.thrift.cloudcampus.PostNoticeFeedReq;
import com.qualatec.thrift.cloudcampus.PostNoticeFeedRsp;
import com.qualatec.thrift.cloudcampus.PostOAActionReq;
import com.qualatec.thrift.cloudcampus.PostOAActionRsp;
import com.qualatec.thrift.cloudcampus.PostSchoolNoticeReq;
import com.qualatec.thrift.cloudcampus.PostSchoolNoticeRsp;
import com.qualatec.thrift.cloudcampus.PublishHomeworkReq;
import com.qualatec.thrift.cloudcampus.PublishHomeworkRsp;
import com.qualatec.thrift.cloudcampus.RecordPerformanceReportReq;
import com.qualatec.thrift.cloudcampus.RecordPerformanceReportRsp;
import com.qualatec.thrift.cloudcampus.SchoolNoticeFeed;
import com.qualatec.thrift.cloudcampus.SchoolNoticeFeedback;
import com.qualatec.thrift.cloudcampus.Tip;
import com.qualatec.thrift.common.CommonPageContext;
import com.qualatec.thrift.common.ResultCode;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class ClassPart extends Part {
    private static final int PAGE = 10;

    /** A homework and which parents saw and signed it off. */
    static class Work {
        Homework homework;
        long author;
        List<Long> classes;
        boolean needCheck;
        final Set<Long> viewed = new LinkedHashSet<>();
        final Set<Long> confirmed = new LinkedHashSet<>();
    }

    /** A class notice or (school) a school notice, its receivers and their sign-offs. */
    static class Notice {
        long id;
        boolean school;
        long author;
        long postTime;
        boolean needCheck;
        List<Long> classes;
        Set<Long> receivers;
        NoticeFeed classFeed;
        SchoolNoticeFeed schoolFeed;
        final Set<Long> viewed = new LinkedHashSet<>();
        final Set<Long> confirmed = new LinkedHashSet<>();
    }

    /** One behaviour mark given to a student. */
    static class Mark {
        long teacher;
        long time;
        PerformanceReportRecord record;
    }

    private final List<Work> works = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<Mark> marks = new ArrayList<>();

    ClassPart(Api api, Store s) {
        super(s);
        for (Store.Task t : list(s.seed.homework)) {
            Work w = newWork(t.author, t.classes, t.time, t.text, new ArrayList<>());
            for (Map.Entry<String, String> a : t.attachments.entrySet()) {
                w.homework.getAttachmentList().add(new Attachment(a.getKey(), a.getValue()));
            }
            works.add(w);
        }
        api.on(GetHomeworkListReq.class, this::homeworkList);
        api.on(PublishHomeworkReq.class, this::publishHomework);
        api.on(DelHomeworkReq.class, this::delHomework);
        api.on(GetHomeworkCheckFeedbackReq.class, (c, q) -> new GetHomeworkCheckFeedbackRsp(workFeedback(work(q.getHomeworkId()), q.getClassId())));
        api.on(GetHomeWorkFeedBackByClassReq.class, (c, q) -> new GetHomeWorkFeedBackByClassRsp(workFeedback(work(q.getHomeWorkId()), q.getClassId())));
        api.on(PostOAActionReq.class, this::signOff);
        api.on(GetHomeworkCountReq.class, (c, q) -> new GetHomeworkCountRsp(homeworkCount()));
        api.on(GetHomeworkCountListReq.class, (c, q) -> new GetHomeworkCountListRsp(perClass(c, true)));
        api.on(GetBehaviorCountReq.class, (c, q) -> new GetBehaviorCountRsp(behaviorCount()));
        api.on(GetBehaviorCountListReq.class, (c, q) -> new GetBehaviorCountListRsp(perClass(c, false)));
        api.on(PostNoticeFeedReq.class, this::postNotice);
        api.on(PostSchoolNoticeReq.class, this::postSchoolNotice);
        api.on(ConfirmSchoolNoticeReq.class, this::confirmSchoolNotice);
        api.on(DelNoticeReq.class, (c, q) -> delNotice(c, q.getNoticeId(), new DelNoticeRsp()));
        api.on(DelSchoolNoticeReq.class, (c, q) -> delNotice(c, q.getNoticeId(), new DelSchoolNoticeRsp()));
        api.on(GetNoticeCheckFeedbackReq.class, this::noticeFeedback);
        api.on(GetSchoolNoticeFeedBackReq.class, this::schoolNoticeFeedback);
        api.on(GetNoticeListByAPPReq.class, this::noticeList);
        api.on(GetNoticeFeedReq.class, (c, q) -> new GetNoticeFeedRsp());
        api.on(GetPreNoticeListReq.class, this::preNoticeList);
        api.on(GetPerformanceReportConfigReq.class, this::reportConfig);
        api.on(RecordPerformanceReportReq.class, this::record);
        api.on(GetPerformanceReportReq.class, this::reports);
        api.on(GetExamConfigReq.class, this::examConfig);
        api.on(GetExamSumReq.class, this::exams);
    }

    private boolean isParent(Store.User u) {
        return u.role.equals("Parent");
    }

    private boolean sees(Store.User u, List<Long> classes) {
        for (long id : classes) {
            if (s.classesOf(u).contains(id)) {
                return true;
            }
        }
        return false;
    }

    private void teacherOnly(Api.Call c) {
        if (isParent(c.user)) {
            throw fail("only teachers can do this");
        }
    }

    private List<Long> parentsOf(List<Long> classes) {
        List<Long> parents = new ArrayList<>();
        for (long classId : classes) {
            for (Store.User u : s.membersOf(classId)) {
                if (isParent(u)) {
                    parents.add(u.id);
                }
            }
        }
        return parents;
    }

    // ---- homework

    private Work work(long id) {
        for (Work w : works) {
            if (w.homework.getHomeworkId() == id) {
                return w;
            }
        }
        throw fail("the homework was deleted");
    }

    /** A homework as one reader sees it; a parent's reading counts as viewed. */
    private Homework view(Store.User reader, Work w) {
        Homework h = new Homework(w.homework);
        h.setState(HomeworkState.None);
        if (isParent(reader)) {
            w.viewed.add(reader.id);
            if (w.needCheck) {
                h.setState(w.confirmed.contains(reader.id) ? HomeworkState.Finished : HomeworkState.NeedComfirm);
            }
        } else if ((w.author == reader.id || s.isStaff(reader)) && w.needCheck) {
            h.setState(HomeworkState.Check);
        }
        return h;
    }

    private GetHomeworkListRsp homeworkList(Api.Call c, GetHomeworkListReq q) {
        if (!Store.isPaid(c.user.id, Store.HOMEWORK)) {
            GetHomeworkListRsp rsp = new GetHomeworkListRsp();
            rsp.setHomeworkList(new ArrayList<>());
            rsp.setContext(new CommonPageContext());
            rsp.setPrivilegeStatus(1);
            rsp.setBuyUrl(s.url + "/web/buy-homework");
            return rsp;
        }
        List<Work> found = new ArrayList<>();
        int unchecked = 0;
        for (Work w : works) {
            boolean open = isParent(c.user) && w.needCheck && !w.confirmed.contains(c.user.id);
            unchecked += open && sees(c.user, w.classes) ? 1 : 0;
            if (sees(c.user, w.classes) && (q.getClassId() == 0 || w.classes.contains(q.getClassId()))
                    && (!q.isIsMyUnchecked() || open)) {
                found.add(w);
            }
        }
        boolean[] more = new boolean[1];
        List<Homework> page = new ArrayList<>();
        for (Work w : s.page(c.user.id, "homework" + q.isIsMyUnchecked() + q.getClassId(), q.getContext() == null, found, PAGE, more)) {
            page.add(view(c.user, w));
        }
        GetHomeworkListRsp rsp = new GetHomeworkListRsp();
        rsp.setHomeworkList(page);
        rsp.setUncheckCount(unchecked);
        rsp.setPrivilegeStatus(0);
        if (isParent(c.user) && unchecked == 0 && !Store.isPaid(c.user.id, Store.HOMEWORK_CHECK)) {
            // with nothing to confirm, an unpaid parent is offered the homework check service
            rsp.setTip(new Tip("Have your child's homework checked by a teacher", s.url + "/web/buy-homework-check"));
        }
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        return rsp;
    }

    private PublishHomeworkRsp publishHomework(Api.Call c, PublishHomeworkReq q) {
        teacherOnly(c);
        Work w = newWork(c.user.id, ownClasses(c, q.getClassIds()), Store.now(), q.getContent(), list(q.getPhotoURLs()));
        w.needCheck = q.isNeedCheck();
        works.add(0, w);
        for (long parent : parentsOf(w.classes)) {
            s.count(parent, "homework", 1);
        }
        return new PublishHomeworkRsp();
    }

    /** A homework of the author's to these classes, with no attachment, not yet listed. */
    private Work newWork(long author, List<Long> classes, long time, String content, List<String> photos) {
        Work w = new Work();
        w.author = author;
        w.classes = classes;
        Homework h = new Homework();
        h.setHomeworkId(s.nextId());
        h.setCreateTime(time);
        h.setCreator(userInfo(author));
        h.setClassInfos(classInfos(classes));
        h.setContent(content);
        h.setPhotoURLs(photos);
        h.setAttachmentList(new ArrayList<>());
        w.homework = h;
        return w;
    }

    private DelHomeworkRsp delHomework(Api.Call c, DelHomeworkReq q) {
        Work w = work(q.getHomeworkId());
        if (w.author != c.user.id) {
            throw fail("only its teacher can delete this homework");
        }
        works.remove(w);
        return new DelHomeworkRsp();
    }

    /** One row per student of the item's classes (or of one class): did the parent confirm, did the parent read. */
    private <F> List<F> feedback(List<Long> classes, long classId, Set<Long> confirmed, Set<Long> viewed, Row<F> row) {
        List<F> result = new ArrayList<>();
        for (long id : classes) {
            for (Store.Kid k : classId == 0 || classId == id ? s.studentsOf(id) : new ArrayList<Store.Kid>()) {
                Store.User parent = s.parentOf(k.id);
                long pid = parent == null ? 0 : parent.id;
                result.add(row.make(student(k), confirmed.contains(pid), viewed.contains(pid)));
            }
        }
        return result;
    }

    private interface Row<F> {
        F make(Student student, boolean finished, boolean viewed);
    }

    private List<HomeworkFeedback> workFeedback(Work w, long classId) {
        return feedback(w.classes, classId, w.confirmed, w.viewed,
                (st, finished, viewed) -> new HomeworkFeedback().setStudent(st).setFinished(finished).setIsView(viewed));
    }

    /** A parent signs off a homework (Confirm) or a class notice (NoticeChecked). */
    private PostOAActionRsp signOff(Api.Call c, PostOAActionReq q) {
        if (q.getActionType() == ConfirmType.Confirm) {
            work(q.getActionId()).confirmed.add(c.user.id);
        } else {
            notice(q.getActionId()).confirmed.add(c.user.id);
        }
        return new PostOAActionRsp();
    }

    private HomeworkCount count(int total, Map<Long, Integer> perTeacher, String title) {
        HomeworkCount hc = new HomeworkCount();
        hc.setTime(Store.now());
        hc.setClassCount(String.valueOf(s.seed.classes.size()));
        hc.setTeacherCount(String.valueOf(perTeacher.size()));
        hc.setHomeworkCount(String.valueOf(total));
        hc.setTopListTitle(title);
        List<HomeworkCountTeacherItem> top = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : perTeacher.entrySet()) {
            HomeworkCountTeacherItem item = new HomeworkCountTeacherItem();
            item.setTeacherName(s.user(e.getKey()).name);
            item.setHomeworkCount(e.getValue());
            top.add(item);
        }
        top.sort((a, b) -> b.getHomeworkCount() - a.getHomeworkCount());
        hc.setTopList(top);
        return hc;
    }

    private HomeworkCount homeworkCount() {
        Map<Long, Integer> perTeacher = new TreeMap<>();
        for (Work w : works) {
            perTeacher.merge(w.author, 1, Integer::sum);
        }
        HomeworkCount hc = count(works.size(), perTeacher, "Homework by teacher");
        // One bar a day for the last week: classes given homework, teachers who gave it, homework given.
        hc.setClassChart(new Chart());
        hc.setTeacherChart(new Chart());
        hc.setHomeworkChart(new Chart());
        LocalDate today = LocalDate.now();
        for (int i = 6; i >= 0; i--) {
            LocalDate day = today.minusDays(i);
            Set<Long> classes = new LinkedHashSet<>();
            Set<Long> teachers = new LinkedHashSet<>();
            int n = 0;
            for (Work w : works) {
                if (day.equals(Instant.ofEpochSecond(w.homework.getCreateTime()).atZone(ZoneId.systemDefault()).toLocalDate())) {
                    classes.addAll(w.classes);
                    teachers.add(w.author);
                    n++;
                }
            }
            String label = day.format(DateTimeFormatter.ofPattern("MM-dd"));
            bar(hc.getClassChart(), label, classes.size());
            bar(hc.getTeacherChart(), label, teachers.size());
            bar(hc.getHomeworkChart(), label, n);
        }
        return hc;
    }

    private static void bar(Chart chart, String label, int value) {
        chart.addToLabels(label);
        chart.addToValues(value);
    }

    private HomeworkCount behaviorCount() {
        Map<Long, Integer> perTeacher = new TreeMap<>();
        for (Mark m : marks) {
            perTeacher.merge(m.teacher, 1, Integer::sum);
        }
        return count(marks.size(), perTeacher, "Behaviour marks by teacher");
    }

    /** Homework (or behaviour marks) per class of the user. */
    private List<HomeworkCountListItem> perClass(Api.Call c, boolean homework) {
        List<HomeworkCountListItem> result = new ArrayList<>();
        for (long classId : s.classesOf(c.user)) {
            int n = 0;
            for (Work w : homework ? works : new ArrayList<Work>()) {
                n += w.classes.contains(classId) ? 1 : 0;
            }
            for (Mark m : homework ? new ArrayList<Mark>() : marks) {
                n += m.record.getClassId() == classId ? 1 : 0;
            }
            HomeworkCountListItem item = new HomeworkCountListItem();
            item.setClassId(classId);
            item.setClassName(s.clazz(classId).name);
            item.setHomeworkCount(String.valueOf(n));
            result.add(item);
        }
        return result;
    }

    // ---- notices

    private Notice notice(long id) {
        for (Notice n : notices) {
            if (n.id == id) {
                return n;
            }
        }
        throw fail("the notice was deleted");
    }

    private ConfirmStatus state(Store.User reader, Notice n) {
        if (!n.needCheck) {
            return ConfirmStatus.None;
        }
        if (n.author == reader.id) {
            return ConfirmStatus.Check;
        }
        return n.confirmed.contains(reader.id) ? ConfirmStatus.Finished : ConfirmStatus.NeedComfirm;
    }

    NoticeFeed classView(Store.User reader, Notice n) {
        NoticeFeed f = new NoticeFeed(n.classFeed);
        f.setState(state(reader, n));
        return f;
    }

    SchoolNoticeFeed schoolView(Store.User reader, Notice n) {
        SchoolNoticeFeed f = new SchoolNoticeFeed(n.schoolFeed);
        f.setState(state(reader, n));
        return f;
    }

    private Notice newNotice(Api.Call c, boolean needCheck, long postTime, Set<Long> receivers) {
        Notice n = new Notice();
        n.id = s.nextId();
        n.author = c.user.id;
        n.needCheck = needCheck;
        n.postTime = postTime > Store.now() ? postTime : Store.now();
        n.receivers = receivers;
        n.receivers.remove(c.user.id);
        notices.add(0, n);
        return n;
    }

    private void countNew(Notice n, String key) {
        if (n.postTime <= Store.now()) {
            for (long id : n.receivers) {
                s.count(id, key, 1);
            }
        }
    }

    private PostNoticeFeedRsp postNotice(Api.Call c, PostNoticeFeedReq q) {
        teacherOnly(c);
        List<Long> classes = ownClasses(c, q.getClassIds());
        Notice n = newNotice(c, q.isNeedCheck(), q.getPostTime(), new LinkedHashSet<>(parentsOf(classes)));
        n.classes = classes;
        NoticeFeed f = new NoticeFeed();
        f.setNoticeId(n.id);
        f.setContent(q.getContent());
        f.setPhotoURLs(list(q.getPhotoURLs()));
        f.setAttachmentList(new ArrayList<>());
        f.setCreator(userInfo(c.user));
        f.setCreateTime(n.postTime);
        f.setClassInfos(classInfos(classes));
        n.classFeed = f;
        countNew(n, "classNotice");
        return new PostNoticeFeedRsp(classView(c.user, n));
    }

    /**
     * The receivers of a school notice by its scope: everyone on a side the scope names whole,
     * else the staff (ids) or the parents of the classes (classIds) chosen on that side.
     */
    private Set<Long> receivers(NoticeScope scope, List<Long> ids, List<Long> classIds) {
        Set<Long> result = new LinkedHashSet<>();
        boolean parents = scope == NoticeScope.notice_all || scope == NoticeScope.notice_allStudent
                || scope == NoticeScope.notice_allStudent_staff;
        boolean staff = scope == NoticeScope.notice_all || scope == NoticeScope.notice_allStaff
                || scope == NoticeScope.notice_allStaff_student;
        for (Store.User u : s.seed.users) {
            if (isParent(u) ? parents : staff) {
                result.add(u.id);
            }
        }
        if (!parents) {
            result.addAll(parentsOf(list(classIds)));
        }
        if (!staff) {
            result.addAll(list(ids));
        }
        return result;
    }

    private PostSchoolNoticeRsp postSchoolNotice(Api.Call c, PostSchoolNoticeReq q) {
        if (!s.isStaff(c.user) && !c.user.leader) {
            throw new Api.Fail(ResultCode.RetCode_Staff_Notice_Err, "only the school office can send school notices");
        }
        NoticeScope scope = q.getNoticeType() == null ? NoticeScope.notice_all : q.getNoticeType();
        Notice n = newNotice(c, q.isNeedConfirm(), q.getPostTime(), receivers(scope, q.getIds(), q.getClassIds()));
        n.school = true;
        n.classes = list(q.getClassIds());
        SchoolNoticeFeed f = new SchoolNoticeFeed();
        f.setNoticeId(n.id);
        f.setContent(q.getContent());
        f.setPhotoURLs(list(q.getPhotoURLs()));
        f.setAttachmentList(new ArrayList<>());
        f.setCreator(userInfo(c.user));
        f.setCreateTime(n.postTime);
        f.setScopeInfo(n.receivers.size() + " receivers (" + scope.name() + ")");
        n.schoolFeed = f;
        countNew(n, "schoolNotice");
        return new PostSchoolNoticeRsp(schoolView(c.user, n));
    }

    private ConfirmSchoolNoticeRsp confirmSchoolNotice(Api.Call c, ConfirmSchoolNoticeReq q) {
        notice(q.getNoticeId()).confirmed.add(c.user.id);
        return new ConfirmSchoolNoticeRsp();
    }

    private <T> T delNotice(Api.Call c, long id, T rsp) {
        Notice n = notice(id);
        if (n.author != c.user.id) {
            throw fail("only its sender can delete this notice");
        }
        notices.remove(n);
        return rsp;
    }

    private GetNoticeCheckFeedbackRsp noticeFeedback(Api.Call c, GetNoticeCheckFeedbackReq q) {
        Notice n = notice(q.getNoticeId());
        return new GetNoticeCheckFeedbackRsp(feedback(n.classes, q.getClassId(), n.confirmed, n.viewed,
                (st, finished, viewed) -> new NoticeFeedback().setStudent(st).setFinished(finished).setIsView(viewed)));
    }

    private GetSchoolNoticeFeedBackRsp schoolNoticeFeedback(Api.Call c, GetSchoolNoticeFeedBackReq q) {
        Notice n = notice(q.getNoticeId());
        List<SchoolNoticeFeedback> result = new ArrayList<>();
        for (long id : n.receivers) {
            SchoolNoticeFeedback f = new SchoolNoticeFeedback();
            f.setName(s.user(id).name);
            f.setFinished(n.confirmed.contains(id));
            f.setIsView(n.viewed.contains(id));
            result.add(f);
        }
        int all = Math.max(1, n.receivers.size());
        GetSchoolNoticeFeedBackRsp rsp = new GetSchoolNoticeFeedBackRsp();
        rsp.setFeedBackList(result);
        rsp.setRate((double) n.confirmed.size() / all);
        rsp.setViewRate((double) n.viewed.size() / all);
        rsp.setNeedFeedback(n.needCheck);
        return rsp;
    }

    /** The published notices a user sent or received, newest first; reading one counts as viewed. */
    List<Notice> noticesOf(Store.User u, boolean uncheckedOnly) {
        List<Notice> found = new ArrayList<>();
        for (Notice n : notices) {
            boolean open = n.needCheck && n.receivers.contains(u.id) && !n.confirmed.contains(u.id);
            if (n.postTime <= Store.now() && (n.author == u.id || n.receivers.contains(u.id)) && (!uncheckedOnly || open)) {
                found.add(n);
            }
        }
        return found;
    }

    /** Fills the class and school notices of a page into an answer's two lists. */
    private void fill(Store.User reader, List<Notice> page, List<NoticeFeed> classNotices, List<SchoolNoticeFeed> schoolNotices) {
        for (Notice n : page) {
            if (n.school) {
                schoolNotices.add(schoolView(reader, n));
            } else {
                classNotices.add(classView(reader, n));
            }
        }
    }

    private GetNoticeListByAPPRsp noticeList(Api.Call c, GetNoticeListByAPPReq q) {
        if (!Store.isPaid(c.user.id, Store.NOTICE)) {
            GetNoticeListByAPPRsp rsp = new GetNoticeListByAPPRsp();
            rsp.setClassNoticeList(new ArrayList<>());
            rsp.setSchoolNoticeList(new ArrayList<>());
            rsp.setContext(new NoticePageContext());
            rsp.setPrivilegeStatus(1);
            rsp.setBuyUrl(s.url + "/web/buy-notice");
            return rsp;
        }
        boolean[] more = new boolean[1];
        List<Notice> page = s.page(c.user.id, "notices" + q.isIsMyUnchecked(), q.getContext() == null, noticesOf(c.user, q.isIsMyUnchecked()), PAGE, more);
        for (Notice n : page) {
            n.viewed.add(c.user.id);
        }
        GetNoticeListByAPPRsp rsp = new GetNoticeListByAPPRsp();
        rsp.setClassNoticeList(new ArrayList<>());
        rsp.setSchoolNoticeList(new ArrayList<>());
        fill(c.user, page, rsp.getClassNoticeList(), rsp.getSchoolNoticeList());
        int pre = 0;
        for (Notice n : notices) {
            pre += n.author == c.user.id && n.postTime > Store.now() ? 1 : 0;
        }
        rsp.setContext(new NoticePageContext());
        rsp.setHasMore(more[0]);
        rsp.setUncheckCount(noticesOf(c.user, true).size());
        rsp.setPreNoticeCount(pre);
        rsp.setPrivilegeStatus(0);
        return rsp;
    }

    private GetPreNoticeListRsp preNoticeList(Api.Call c, GetPreNoticeListReq q) {
        List<Notice> pre = new ArrayList<>();
        for (Notice n : notices) {
            if (n.author == c.user.id && n.postTime > Store.now()) {
                pre.add(n);
            }
        }
        boolean[] more = new boolean[1];
        GetPreNoticeListRsp rsp = new GetPreNoticeListRsp();
        rsp.setClassNoticeList(new ArrayList<>());
        rsp.setSchoolNoticeList(new ArrayList<>());
        fill(c.user, s.page(c.user.id, "preNotices", q.getContext() == null, pre, PAGE, more),
                rsp.getClassNoticeList(), rsp.getSchoolNoticeList());
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        return rsp;
    }

    // ---- behaviour

    private List<PerformanceReportValue> values(Store.ReportSubject subject) {
        List<PerformanceReportValue> values = new ArrayList<>();
        for (Store.ReportValue v : subject.values) {
            PerformanceReportValue value = new PerformanceReportValue();
            value.setType(v.type);
            value.setValue(v.value);
            value.setIconPresentationURL(s.url + "/oss/seed/behavior-" + v.type + ".png");
            values.add(value);
        }
        return values;
    }

    /** The seed's behaviour subjects, the same for every class of the user. */
    private GetPerformanceReportConfigRsp reportConfig(Api.Call c, GetPerformanceReportConfigReq q) {
        Map<Long, PerformanceReportConfig> configs = new HashMap<>();
        for (long classId : s.classesOf(c.user)) {
            PerformanceReportConfig config = new PerformanceReportConfig();
            List<PerformanceReportSubject> subjects = new ArrayList<>();
            for (Store.ReportSubject rs : s.seed.reportConfig) {
                PerformanceReportSubject subject = new PerformanceReportSubject();
                subject.setSubjectId((byte) rs.subject);
                subject.setSubjectName(rs.name);
                subject.setValues(values(rs));
                subject.setSupportValues(values(rs));
                subjects.add(subject);
            }
            config.setSubjectList(subjects);
            config.setDefaultOperationType(values(s.seed.reportConfig.get(0)).get(0));
            configs.put(classId, config);
        }
        return new GetPerformanceReportConfigRsp(configs);
    }

    /** A teacher marks students of their classes; each mark counts for the student's parent. */
    private RecordPerformanceReportRsp record(Api.Call c, RecordPerformanceReportReq q) {
        teacherOnly(c);
        for (PerformanceReportRecord r : list(q.getRecords())) {
            Store.Kid k = s.student(r.getStudentId());
            if (k == null) {
                throw fail("no such student " + r.getStudentId());
            }
            r.setClassId(ownClasses(c, Arrays.asList(k.classId)).get(0));
            Mark m = new Mark();
            m.teacher = c.user.id;
            m.time = Store.now();
            m.record = r;
            marks.add(0, m);
            Store.User parent = s.parentOf(k.id);
            if (parent != null) {
                s.count(parent.id, "behavior", 1);
            }
        }
        return new RecordPerformanceReportRsp();
    }

    private PerformanceReport report(String title, List<Mark> marks) {
        Map<Byte, PerformanceReportSubject> subjects = new TreeMap<>();
        for (Mark m : marks) {
            byte id = m.record.getSubjectId();
            PerformanceReportSubject subject = subjects.computeIfAbsent(id, x -> new PerformanceReportSubject());
            subject.setSubjectId(id);
            subject.setSubjectName(s.subjectName(id));
            if (!subject.isSetValues()) {
                subject.setValues(new ArrayList<>());
            }
            if (m.record.getValue() != null) {
                subject.getValues().add(m.record.getValue());
            }
        }
        PerformanceReport r = new PerformanceReport();
        r.setTitle(title);
        r.setSubjects(new ArrayList<>(subjects.values()));
        r.setTeacherComments(new ArrayList<>());
        return r;
    }

    /**
     * One report per day with marks, newest first: for a parent, of their child (unless unpaid);
     * for a teacher, of the class (and subject) asked for.
     */
    private GetPerformanceReportRsp reports(Api.Call c, GetPerformanceReportReq q) {
        GetPerformanceReportRsp rsp = new GetPerformanceReportRsp();
        rsp.setContext(new CommonPageContext());
        rsp.setReports(new ArrayList<>());
        if (isParent(c.user) && !Store.isPaid(c.user.id, Store.BEHAVIOR_REPORT)) {
            rsp.setPrivilegeStatus(1);
            rsp.setBuyUrl(s.url + "/web/buy-behavior-report");
            return rsp;
        }
        Map<String, List<Mark>> days = new TreeMap<>((a, b) -> b.compareTo(a));
        for (Mark m : marks) {
            PerformanceReportRecord r = m.record;
            boolean wanted = isParent(c.user) ? r.getStudentId() == c.user.child
                    : r.getClassId() == q.getClassId() && (q.getSubjectId() == 0 || r.getSubjectId() == q.getSubjectId());
            if (wanted) {
                days.computeIfAbsent(new SimpleDateFormat("yyyy-MM-dd").format(new Date(m.time * 1000)), k -> new ArrayList<>()).add(m);
            }
        }
        List<PerformanceReport> reports = new ArrayList<>();
        for (Map.Entry<String, List<Mark>> day : days.entrySet()) {
            reports.add(report(day.getKey(), day.getValue()));
        }
        boolean[] more = new boolean[1];
        rsp.setReports(s.page(c.user.id, "reports" + q.getClassId(), q.getContext() == null, reports, PAGE, more));
        rsp.setHasMore(more[0]);
        rsp.setPrivilegeStatus(0);
        return rsp;
    }

    // ---- exams

    private GetExamConfigRsp examConfig(Api.Call c, GetExamConfigReq q) {
        List<ExamConfig> configs = new ArrayList<>();
        for (Store.Named subject : s.seed.subjects) {
            ExamConfig config = new ExamConfig();
            config.setActionId(subject.id);
            config.setValue(subject.name);
            configs.add(config);
        }
        return new GetExamConfigRsp(configs);
    }

    /** A parent sees their child's scores; others the average score of the students of their classes. */
    private ExamInfo exam(Store.User u, Store.Exam e) {
        Map<String, List<Integer>> bySubject = new TreeMap<>();
        for (Map.Entry<String, Map<String, Integer>> student : e.scores.entrySet()) {
            Store.Kid k = s.student(Long.parseLong(student.getKey()));
            if (isParent(u) ? k.id == u.child : s.classesOf(u).contains(k.classId)) {
                for (Map.Entry<String, Integer> score : student.getValue().entrySet()) {
                    bySubject.computeIfAbsent(score.getKey(), x -> new ArrayList<>()).add(score.getValue());
                }
            }
        }
        List<ExamIdToData> data = new ArrayList<>();
        for (Map.Entry<String, List<Integer>> subject : bySubject.entrySet()) {
            ExamIdToData d = new ExamIdToData();
            d.setActionId(Long.parseLong(subject.getKey()));
            double avg = subject.getValue().stream().mapToInt(Integer::intValue).average().orElse(0);
            d.setStrData(subject.getValue().size() == 1 ? String.valueOf(subject.getValue().get(0)) : String.format("%.1f", avg));
            data.add(d);
        }
        ExamInfo info = new ExamInfo();
        info.setExamId(e.id);
        info.setExamName(e.name);
        info.setCreateTime(e.time);
        info.setIsShow(true);
        info.setInfolist(data);
        return info;
    }

    private GetExamSumRsp exams(Api.Call c, GetExamSumReq q) {
        List<ExamInfo> found = new ArrayList<>();
        for (Store.Exam e : s.seed.exams) {
            if (sees(c.user, e.classes)) {
                found.add(exam(c.user, e));
            }
        }
        boolean[] more = new boolean[1];
        GetExamSumRsp rsp = new GetExamSumRsp();
        rsp.setExamInfo(s.page(c.user.id, "exams", q.getContext() == null, found, PAGE, more));
        rsp.setContext(new CommonPageContext());
        rsp.setHasMore(more[0]);
        return rsp;
    }
}
