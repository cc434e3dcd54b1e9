// Stands in for the school's backend: plugins, counters, banners, splash screens, configs, points and reports.
package com.qualatec.cloudcampus.stub;

import com.qualatec.cloudcampus.net.protocol.business.PostSchoolBackgroundImgReq;
import com.qualatec.cloudcampus.net.protocol.business.PostSchoolBackgroundImgRsp;
import com.qualatec.thrift.analysis.ReportStatReq;
import com.qualatec.thrift.analysis.ReportStatRsp;
import com.qualatec.thrift.cloudcampus.Banner;
import com.qualatec.thrift.cloudcampus.CheckConfigUpdateReq;
import com.qualatec.thrift.cloudcampus.CheckConfigUpdateRsp;
import com.qualatec.thrift.cloudcampus.ConfigStatus;
import com.qualatec.thrift.cloudcampus.ExchangeScaleReq;
import com.qualatec.thrift.cloudcampus.ExchangeScaleRsp;
import com.qualatec.thrift.cloudcampus.ExchangeUserCreditReq;
import com.qualatec.thrift.cloudcampus.ExchangeUserCreditRsp;
import com.qualatec.thrift.cloudcampus.CreditOperation;
import com.qualatec.thrift.cloudcampus.GetBannerListReq;
import com.qualatec.thrift.cloudcampus.GetBannerListRsp;
import com.qualatec.thrift.cloudcampus.GetReceiverListReq;
import com.qualatec.thrift.cloudcampus.GetReceiverListRsp;
import com.qualatec.thrift.cloudcampus.GetSchoolTeacherCreditRankReq;
import com.qualatec.thrift.cloudcampus.GetSchoolTeacherCreditRankRsp;
import com.qualatec.thrift.cloudcampus.GetSystemNoticeReq;
import com.qualatec.thrift.cloudcampus.GetSystemNoticeRsp;
import com.qualatec.thrift.cloudcampus.GetUserCreditOperationListReq;
import com.qualatec.thrift.cloudcampus.GetUserCreditOperationListRsp;
import com.qualatec.thrift.cloudcampus.GroupV2;
import com.qualatec.thrift.cloudcampus.Member;
import com.qualatec.thrift.cloudcampus.PostFeedReq;
import com.qualatec.thrift.cloudcampus.PostNoticeFeedReq;
import com.qualatec.thrift.cloudcampus.PostQuestionReq;
import com.qualatec.thrift.cloudcampus.PublishHomeworkReq;
import com.qualatec.thrift.cloudcampus.PostQuestionRsp;
import com.qualatec.thrift.cloudcampus.ReportPushInfoReq;
import com.qualatec.thrift.cloudcampus.ReportPushInfoRsp;
import com.qualatec.thrift.cloudcampus.TeacherCredit;
import com.qualatec.thrift.common.CheckVersionUpdateReq;
import com.qualatec.thrift.common.CheckVersionUpdateRsp;
import com.qualatec.thrift.common.CommonPageContext;
import com.qualatec.thrift.plugin.ClearCountReq;
import com.qualatec.thrift.plugin.ClearCountRsp;
import com.qualatec.thrift.plugin.Count;
import com.qualatec.thrift.plugin.CourseModule;
import com.qualatec.thrift.plugin.GetCourseInfoPluginListReq;
import com.qualatec.thrift.plugin.GetCourseInfoPluginListRsp;
import com.qualatec.thrift.plugin.GetLessonInfoPluginListReq;
import com.qualatec.thrift.plugin.GetLessonInfoPluginListRsp;
import com.qualatec.thrift.plugin.GetMainPluginListReq;
import com.qualatec.thrift.plugin.GetMainPluginListRsp;
import com.qualatec.thrift.plugin.GetUserProfilePluginListReq;
import com.qualatec.thrift.plugin.GetUserProfilePluginListRsp;
import com.qualatec.thrift.plugin.Plugin;
import com.qualatec.thrift.plugin.PluginCountType;
import com.qualatec.thrift.plugin.SyncCountReq;
import com.qualatec.thrift.plugin.SyncCountRsp;
import com.qualatec.thrift.splashscreen.GetSplashScreenListReq;
import com.qualatec.thrift.splashscreen.GetSplashScreenListRsp;
import com.qualatec.thrift.splashscreen.SplashInfo;

import org.apache.thrift.TBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers assorted app requests from the store's seed and a little state of its own: a log of
 * posted questions, each user's point history (newest first) and the set of teachers who have
 * already earned flowers. Plugin lists are built per screen from the seed, filtered by the user's
 * role and given the user's counters. A hook that runs after homework, notice and feed posts
 * credits teachers with flowers and reports them in the reply's header ext. A config counts as
 * outdated if the app fetched it before this part was created, or whenever the user's "config"
 * counter is set.
 */
class MiscPart extends Part {
    /** What users sent with PostQuestionReq. */
    final List<String> questions = new ArrayList<>();
    private final long configTime = Store.now();
    private static final long FLOWERS = 2;
    private final Map<Long, List<CreditOperation>> creditOperations = new HashMap<>();
    private final Set<Long> flowered = new HashSet<>();

    MiscPart(Api api, Store s) {
        super(s);
        api.on("Hello", (c, q) -> null);
        api.on(CheckVersionUpdateReq.class, (c, q) -> new CheckVersionUpdateRsp(false));
        api.on(ReportStatReq.class, (c, q) -> {
            s.stats.addAndGet(q.getContentSize());
            return new ReportStatRsp(0);
        });
        api.on(ReportPushInfoReq.class, this::pushInfo);
        api.on(GetMainPluginListReq.class, this::mainPlugins);
        api.on(GetLessonInfoPluginListReq.class, (c, q) -> new GetLessonInfoPluginListRsp(plugins(c, "lesson")));
        api.on(GetUserProfilePluginListReq.class, (c, q) -> new GetUserProfilePluginListRsp(plugins(c, "profile")));
        api.on(GetCourseInfoPluginListReq.class, this::coursePlugins);
        api.on(SyncCountReq.class, this::syncCount);
        api.on(ClearCountReq.class, this::clearCount);
        api.on(GetBannerListReq.class, this::banners);
        api.on(PostSchoolBackgroundImgReq.class, this::schoolBackground);
        api.on(GetSplashScreenListReq.class, this::splash);
        api.on(CheckConfigUpdateReq.class, this::configUpdate);
        api.on(GetReceiverListReq.class, this::receivers);
        api.on(GetSystemNoticeReq.class, (c, q) -> new GetSystemNoticeRsp(s.systemNotice));
        api.on(PostQuestionReq.class, this::question);
        api.on(ExchangeScaleReq.class, (c, q) -> new ExchangeScaleRsp(s.seed.exchangeScale));
        api.on(ExchangeUserCreditReq.class, this::exchange);
        api.on(GetUserCreditOperationListReq.class, this::creditOperations);
        api.on(GetSchoolTeacherCreditRankReq.class, this::creditRank);
        for (Class<? extends TBase> type : Arrays.asList(PublishHomeworkReq.class, PostNoticeFeedReq.class, PostFeedReq.class)) {
            api.after(type, this::flowers);
        }
    }

    /** A teacher earns flowers for what they publish; the reply's header ext says so, the first time with a title line. */
    private TBase flowers(Api.Call c, TBase q) {
        if (c.user.role.equals("Teacher")) {
            boolean first = flowered.add(c.user.id);
            c.user.credits += FLOWERS;
            credit(c.user, "Published", FLOWERS);
            String msg = "You earned " + FLOWERS + " flowers for publishing";
            c.ext.put("pointCard", first ? "Your first flowers!\n" + msg : msg);
            c.ext.put("pointCard_isFirst", String.valueOf(first));
        }
        return null;
    }

    private void credit(Store.User u, String title, long credit) {
        CreditOperation op = new CreditOperation();
        op.setTime(Store.now());
        op.setTitle(title);
        op.setCredit(credit);
        creditOperations.computeIfAbsent(u.id, k -> new ArrayList<>()).add(0, op);
    }

    /** A plugin with the user's counter of its key, if any. */
    private Plugin plugin(Api.Call c, Store.PluginSeed p) {
        Plugin plugin = new Plugin();
        plugin.setKey(p.key);
        plugin.setTitle(p.title);
        plugin.setIconUrl(s.url + "/oss/seed/plugin-" + p.key + ".png");
        plugin.setContent("");
        if (p.jump != null) {
            plugin.setJumpUrl(p.jump);
        }
        int n = s.countOf(c.user.id, p.key);
        if (n > 0) {
            plugin.setCount(count(n));
        }
        return plugin;
    }

    private static Count count(int n) {
        Count count = new Count();
        count.setType(PluginCountType.CountType_Num);
        count.setValue(String.valueOf(n));
        count.setContent("");
        count.setTime(Store.now());
        return count;
    }

    /** The seed's plugins of a screen that the user's role may see. */
    private List<Plugin> plugins(Api.Call c, String screen) {
        List<Plugin> result = new ArrayList<>();
        for (Store.PluginSeed p : list(s.seed.plugins.get(screen))) {
            if (p.roles == null || p.roles.contains(c.user.role)) {
                result.add(plugin(c, p));
            }
        }
        return result;
    }

    private GetMainPluginListRsp mainPlugins(Api.Call c, GetMainPluginListReq q) {
        GetMainPluginListRsp rsp = new GetMainPluginListRsp();
        rsp.setPrivilegeStatus(Store.isPaid(c.user.id, Store.OPEN_PLATFORM) ? 1 : 0);
        rsp.setPluginList(plugins(c, "main"));
        rsp.setUrl(s.url + "/web/plugins");
        return rsp;
    }

    private GetCourseInfoPluginListRsp coursePlugins(Api.Call c, GetCourseInfoPluginListReq q) {
        Map<String, CourseModule> modules = new LinkedHashMap<>();
        for (Store.PluginSeed p : list(s.seed.plugins.get("course"))) {
            modules.computeIfAbsent(p.module, m -> new CourseModule(m, new ArrayList<>())).getPluginList().add(plugin(c, p));
        }
        return new GetCourseInfoPluginListRsp(new ArrayList<>(modules.values()));
    }

    /** The device's push client id is bound to the signed-in user, or to none after logout. */
    private ReportPushInfoRsp pushInfo(Api.Call c, ReportPushInfoReq q) {
        synchronized (s) {
            s.pushClients.put(q.getClientId(), c.user == null ? 0L : c.user.id);
        }
        return new ReportPushInfoRsp();
    }

    /** Every counter of the user, cleared ones with 0. */
    private SyncCountRsp syncCount(Api.Call c, SyncCountReq q) {
        List<Plugin> counts = new ArrayList<>();
        synchronized (s) {
            for (Map.Entry<String, Integer> e : s.counts.getOrDefault(c.user.id, new LinkedHashMap<>()).entrySet()) {
                Plugin p = new Plugin();
                p.setKey(e.getKey());
                p.setCount(count(e.getValue()));
                counts.add(p);
            }
        }
        return new SyncCountRsp(counts);
    }

    private ClearCountRsp clearCount(Api.Call c, ClearCountReq q) {
        s.count(c.user.id, q.getKey(), -s.countOf(c.user.id, q.getKey()));
        return new ClearCountRsp();
    }

    private GetBannerListRsp banners(Api.Call c, GetBannerListReq q) {
        List<Banner> result = new ArrayList<>();
        for (Store.BannerItem b : s.seed.banners) {
            if (b.type == q.getType()) {
                Banner banner = new Banner();
                banner.setTitle(b.title);
                banner.setPicUrl(b.pic);
                banner.setJumpUrl(b.jump);
                banner.setCategory(b.category);
                result.add(banner);
            }
        }
        return new GetBannerListRsp(result);
    }

    /** The school page's pictures (banner type 1) become the uploaded ones. */
    private PostSchoolBackgroundImgRsp schoolBackground(Api.Call c, PostSchoolBackgroundImgReq q) {
        if (c.user.role.equals("Parent")) {
            throw fail("only the school can change its pictures");
        }
        s.seed.banners.removeIf(b -> b.type == 1);
        for (String url : list(q.getUrlList())) {
            Store.BannerItem b = new Store.BannerItem();
            b.type = 1;
            b.title = s.seed.school.name;
            b.pic = url;
            b.jump = url;
            b.category = "school";
            s.seed.banners.add(b);
        }
        return new PostSchoolBackgroundImgRsp();
    }

    private GetSplashScreenListRsp splash(Api.Call c, GetSplashScreenListReq q) {
        List<SplashInfo> result = new ArrayList<>();
        for (Store.Splash sp : s.seed.splash) {
            SplashInfo info = new SplashInfo();
            info.setImgUrl(sp.pic);
            info.setJumpUrl(sp.jump);
            info.setStartTime(sp.start);
            info.setEndTime(sp.end);
            info.setShowTime(sp.seconds);
            info.setIsSkip(true);
            info.setActId(sp.id);
            result.add(info);
        }
        return new GetSplashScreenListRsp(result);
    }

    /**
     * Every config the app last fetched before the server started is out of date; while the user's
     * "config" counter (a config push) is set, every config is.
     */
    private CheckConfigUpdateRsp configUpdate(Api.Call c, CheckConfigUpdateReq q) {
        List<ConfigStatus> updates = new ArrayList<>();
        boolean pushed = s.countOf(c.user.id, "config") > 0;
        for (ConfigStatus status : list(q.getCheckConfigs())) {
            if (pushed || status.getUpdateTime() < configTime) {
                updates.add(new ConfigStatus(status.getType(), pushed ? Store.now() : configTime));
            }
        }
        return new CheckConfigUpdateRsp(updates);
    }

    private PostQuestionRsp question(Api.Call c, PostQuestionReq q) {
        questions.add(c.user.id + ": " + q.getQuestion());
        return new PostQuestionRsp();
    }

    /** Exchanges points for money at the seed's scale: the balance goes down by money * scale. */
    private ExchangeUserCreditRsp exchange(Api.Call c, ExchangeUserCreditReq q) {
        long cost = q.getMoney() * s.seed.exchangeScale;
        boolean ok = cost > 0 && c.user.credits >= cost;
        if (ok) {
            c.user.credits -= cost;
            credit(c.user, "Exchanged for " + q.getMoney(), -cost);
        }
        return new ExchangeUserCreditRsp(ok, ok ? (int) cost : 0);
    }

    private GetUserCreditOperationListRsp creditOperations(Api.Call c, GetUserCreditOperationListReq q) {
        boolean[] more = new boolean[1];
        GetUserCreditOperationListRsp rsp = new GetUserCreditOperationListRsp();
        rsp.setOperationList(s.page(c.user.id, "credits", q.getContext() == null, list(creditOperations.get(c.user.id)), 10, more));
        rsp.setTotalCredit(c.user.credits);
        rsp.setContext(new CommonPageContext());
        return rsp;
    }

    /** The school's teachers by their points. */
    private GetSchoolTeacherCreditRankRsp creditRank(Api.Call c, GetSchoolTeacherCreditRankReq q) {
        List<TeacherCredit> rank = new ArrayList<>();
        for (Store.User u : s.seed.users) {
            if (u.role.equals("Teacher")) {
                TeacherCredit tc = new TeacherCredit();
                tc.setUserId(u.id);
                tc.setName(u.name);
                tc.setAvatarUrl(avatar(u));
                tc.setCredit(u.credits);
                rank.add(tc);
            }
        }
        rank.sort((a, b) -> Long.compare(b.getCredit(), a.getCredit()));
        GetSchoolTeacherCreditRankRsp rsp = new GetSchoolTeacherCreditRankRsp();
        rsp.setRankList(rank);
        return rsp;
    }

    private static GroupV2 group(String name, List<Store.User> users) {
        List<Member> members = new ArrayList<>();
        for (Store.User u : users) {
            Member m = new Member();
            m.setUserId(u.id);
            m.setName(u.name);
            members.add(m);
        }
        GroupV2 g = new GroupV2();
        g.setGroupName(name);
        g.setMemberList(members);
        return g;
    }

    /**
     * Who a school notice can go to, in the two tabs the chooser reads: staff groups with their
     * members, and the classes by grade (a class's id as the member id).
     */
    private GetReceiverListRsp receivers(Api.Call c, GetReceiverListReq q) {
        List<Store.User> teachers = new ArrayList<>();
        List<Store.User> office = new ArrayList<>();
        for (Store.User u : s.seed.users) {
            if (u.role.equals("Teacher")) {
                teachers.add(u);
            } else if (s.isStaff(u)) {
                office.add(u);
            }
        }
        Map<String, GroupV2> grades = new LinkedHashMap<>();
        for (long classId : s.classesOf(c.user)) {
            Store.Clazz clazz = s.clazz(classId);
            GroupV2 grade = grades.computeIfAbsent("Grade " + clazz.grade / 10, k -> group(k, new ArrayList<>()));
            grade.getMemberList().add(new Member(clazz.id, clazz.name));
        }
        Map<String, List<GroupV2>> tabs = new LinkedHashMap<>();
        tabs.put("选择教职工", new ArrayList<>(Arrays.asList(group("Teachers", teachers), group("School office", office))));
        tabs.put("选择班级", new ArrayList<>(grades.values()));
        GetReceiverListRsp rsp = new GetReceiverListRsp();
        rsp.setReceiverMap(tabs);
        return rsp;
    }
}
