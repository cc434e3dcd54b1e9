// Stands in for the school's backend: its data, seeded from stubs/backend-seed.json and kept in memory.
package com.qualatec.cloudcampus.stub;

import com.google.gson.Gson;
import com.qualatec.thrift.cloudcampus.MiniFeed;
import com.qualatec.thrift.cloudcampus.SystemNotice;
import com.qualatec.thrift.common.ResultCode;
import com.qualatec.thrift.homeworkcheck.PostPaperFeedbackReq;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    public static final String HOMEWORK_CHECK = "homeworkCheck";
    public static final String BEHAVIOR_REPORT = "behaviorReport";
    /** The school's open-platform portal replaces the home tab's plugins (privilegeStatus 1). */
    public static final String OPEN_PLATFORM = "openPlatform";
    /** The homework and notice lists are bought services: unpaid users get their purchase view. */
    public static final String HOMEWORK = "homework";
    public static final String NOTICE = "notice";
    private static final Set<String> paid = new HashSet<>();

    public final String url;
    public final Seed seed;
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, Long> onceTokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<Long, Map<String, Integer>> counts = new HashMap<>();
    /** Push client id to the user it was last reported for (0 when signed out). */
    final Map<String, Long> pushClients = new HashMap<>();
    final List<FeedPart.Post> posts = new ArrayList<>();
    final List<FeedPart.Activity> activities = new ArrayList<>();
    final Map<Long, List<MiniFeed>> messages = new HashMap<>();
    private final Map<String, Integer> cursors = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);
    /** The notice the login screen shows; none unless a test sets one. */
    public volatile SystemNotice systemNotice;
    /** Request records received with ReportStatReq. */
    final AtomicInteger stats = new AtomicInteger();
    /** Wrong-question feedback on checked pages, as sent: its mark, reasons and note. */
    final List<PostPaperFeedbackReq> paperFeedback = new ArrayList<>();

    static class Seed {
        School school;
        List<Named> subjects;
        List<Clazz> classes;
        List<Kid> students;
        List<Account> accounts;
        List<User> users;
        List<Named> newsCategories;
        List<NewsItem> news;
        List<BannerItem> banners;
        Map<String, List<PluginSeed>> plugins;
        List<Splash> splash;
        List<ReportSubject> reportConfig;
        List<Exam> exams;
        List<Act> amusements;
        List<Post> feeds;
        List<Task> homework;
        long exchangeScale;
        long joinTime;
    }

    static class School {
        long id;
        String name;
    }

    static class Named {
        long id;
        String name;
        String title;
        String icon;
    }

    static class Clazz {
        long id;
        String name;
        int grade;
        long headTeacher;
    }

    static class Kid {
        long id;
        String name;
        long classId;
        String seat;
    }

    static class Account {
        long id;
        String userName;
        String password;
        String phone;
        List<Long> users;
    }

    static class User {
        long id;
        String role;
        String name;
        long child;
        long subject;
        List<Long> classes;
        String gender;
        boolean leader;
        long credits;
        String avatar;
        String customId;
        String birthday;
        transient long accountId;
    }

    static class NewsItem {
        long id;
        long category;
        String title;
        String summary;
        long time;
        long browse;
        long praise;
    }

    static class BannerItem {
        long type;
        String title;
        String pic;
        String jump;
        String category;
    }

    static class PluginSeed {
        String key;
        String title;
        String jump;
        String module;
        List<String> roles;
    }

    static class Splash {
        long id;
        String pic;
        String jump;
        long start;
        long end;
        int seconds;
    }

    static class ReportSubject {
        long subject;
        String name;
        List<ReportValue> values;
    }

    static class ReportValue {
        int type;
        int value;
        String name;
    }

    static class Act {
        long id;
        String name;
        String content;
        String photo;
        long owner;
        List<Long> classes;
        long start;
        long end;
        int type;
        List<Entry> entries;
    }

    /** An entry of a seeded activity, with the users who voted for it. */
    static class Entry {
        long author;
        String text;
        String photo;
        String audio;
        int seconds;
        List<Long> voters;
    }

    /** A class feed post; a share title makes it a link card to shareUrl. */
    static class Post {
        long author;
        long time;
        String text;
        List<String> photos;
        String shareTitle;
        String shareUrl;
    }

    /** A seeded homework of some classes; its attachments map each name to its URL. */
    static class Task {
        long author;
        long time;
        List<Long> classes;
        String text;
        Map<String, String> attachments;
    }

    static class Exam {
        long id;
        String name;
        long time;
        List<Long> classes;
        Map<String, Map<String, Integer>> scores;
    }

    private Store(String url, Seed seed) {
        this.url = url;
        this.seed = seed;
        for (Account a : seed.accounts) {
            for (long u : a.users) {
                user(u).accountId = a.id;
            }
        }
    }

    /** Reads the seed from system property "backend.seed" (default stubs/backend-seed.json), else the class path. */
    static Store load(String url) {
        try {
            File file = new File(System.getProperty("backend.seed", "stubs/backend-seed.json"));
            String json;
            if (file.isFile()) {
                json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                try (InputStream in = Store.class.getResourceAsStream("/backend-seed.json")) {
                    json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return new Store(url, new Gson().fromJson(json.replace("{server}", url), Seed.class));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("backend seed not found", e);
        }
    }

    /** Sets whether a user has paid for a service (HOMEWORK_CHECK, BEHAVIOR_REPORT, OPEN_PLATFORM, HOMEWORK or NOTICE); tests only. */
    public static synchronized void setPaid(long userId, String service, boolean isPaid) {
        if (isPaid) {
            paid.add(userId + "/" + service);
        } else {
            paid.remove(userId + "/" + service);
        }
    }

    static synchronized boolean isPaid(long userId, String service) {
        return paid.contains(userId + "/" + service);
    }

    long nextId() {
        return ids.incrementAndGet();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    User user(long id) {
        for (User u : seed.users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    Account account(long id) {
        for (Account a : seed.accounts) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    Account accountByName(String name) {
        for (Account a : seed.accounts) {
            if (!name.isEmpty() && (name.equals(a.userName) || name.equals(a.phone))) {
                return a;
            }
        }
        return null;
    }

    Clazz clazz(long id) {
        for (Clazz c : seed.classes) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    Kid student(long id) {
        for (Kid k : seed.students) {
            if (k.id == id) {
                return k;
            }
        }
        return null;
    }

    String subjectName(long id) {
        for (Named s : seed.subjects) {
            if (s.id == id) {
                return s.name;
            }
        }
        return "";
    }

    boolean isStaff(User u) {
        return u.role.equals("Staff") || u.role.equals("SchoolManager");
    }

    /** The classes a user sees: their own, or every class for school staff. */
    List<Long> classesOf(User u) {
        List<Long> result = new ArrayList<>();
        for (Clazz c : seed.classes) {
            if (isStaff(u) || u.classes.contains(c.id)) {
                result.add(c.id);
            }
        }
        return result;
    }

    List<Kid> studentsOf(long classId) {
        List<Kid> result = new ArrayList<>();
        for (Kid k : seed.students) {
            if (k.classId == classId) {
                result.add(k);
            }
        }
        return result;
    }

    /** Teachers and parents of a class. */
    List<User> membersOf(long classId) {
        List<User> result = new ArrayList<>();
        for (User u : seed.users) {
            if (u.classes.contains(classId)) {
                result.add(u);
            }
        }
        return result;
    }

    User parentOf(long studentId) {
        for (User u : seed.users) {
            if (u.child == studentId) {
                return u;
            }
        }
        return null;
    }

    String login(User u) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, u.id);
        return token;
    }

    /** Ends a user's sessions, as when the sign-in expires. */
    public void expireSessions(long userId) {
        sessions.values().removeIf(id -> id == userId);
    }

    User userByToken(String token) {
        Long id = token == null ? null : sessions.get(token);
        return id == null ? null : user(id);
    }

    public synchronized void count(long userId, String key, int delta) {
        counts.computeIfAbsent(userId, k -> new HashMap<>()).merge(key, delta, Integer::sum);
    }

    public synchronized int countOf(long userId, String key) {
        return counts.getOrDefault(userId, new HashMap<>()).getOrDefault(key, 0);
    }

    public synchronized Long pushUser(String clientId) {
        return pushClients.get(clientId);
    }

    /**
     * One page of a list. The page context carries nothing the server reads: the first page is
     * asked for without one, and each later page continues where the user's last page of that list ended.
     */
    <T> List<T> page(long userId, String list, boolean first, List<T> all, int size, boolean[] more) {
        String key = userId + "/" + list;
        int from = first ? 0 : Math.min(cursors.getOrDefault(key, 0), all.size());
        int to = Math.min(from + size, all.size());
        cursors.put(key, to);
        more[0] = to < all.size();
        return new ArrayList<>(all.subList(from, to));
    }

    /** The sign-in SDK's operations (TWLoginManager's contract): a status line, a message, then key=value lines. */
    String signIn(String op, Map<String, String> form) {
        switch (op) {
            case "login": {
                Account a = accountByName(form.getOrDefault("user", ""));
                if (a == null || a.password.isEmpty()) {
                    return ResultCode.RetCode_User_NotExist.getValue() + "\nno such account\n";
                }
                if (!a.password.equals(form.get("pwd"))) {
                    return "10\nwrong password\n";
                }
                String once = UUID.randomUUID().toString();
                onceTokens.put(once, a.id);
                return "0\nok\ntoken=" + once + "\nuserId=" + a.users.get(0) + "\nuserName=" + a.userName + "\n";
            }
            case "sms": {
                String phone = form.getOrDefault("phone", "");
                if (accountByName(phone) == null) {
                    return ResultCode.RetCode_User_NotExist.getValue() + "\nphone not bound to any account\n";
                }
                String code = String.valueOf(100000 + ids.incrementAndGet() % 900000);
                smsCodes.put(phone, code);
                return "0\nok\ncode=" + code + "\n";
            }
            case "register": {
                Account a = accountByName(form.getOrDefault("phone", ""));
                if (a == null) {
                    return ResultCode.RetCode_User_NotExist.getValue() + "\nphone not bound to any account\n";
                }
                if (!a.password.isEmpty()) {
                    return "3\nalready registered\n";
                }
                if (!checkSms(a.phone, form.get("smsCode"))) {
                    return "4\nwrong sms code\n";
                }
                a.password = form.get("pwd");
                if (a.userName.isEmpty()) {
                    a.userName = a.phone;
                }
                if (!form.getOrDefault("nick", "").isEmpty()) {
                    user(a.users.get(0)).name = form.get("nick");
                }
                return "0\nok\nuserId=" + a.users.get(0) + "\n";
            }
            case "changePwd": {
                Account a = accountByName(form.getOrDefault("account", ""));
                if (a == null) {
                    return ResultCode.RetCode_User_NotExist.getValue() + "\nno such account\n";
                }
                if (!a.password.equals(form.get("oldPwd"))) {
                    return "10\nwrong password\n";
                }
                a.password = form.get("newPwd");
                return "0\nok\n";
            }
            case "resetPwd": {
                Account a = accountByName(form.getOrDefault("phone", ""));
                if (a == null) {
                    return ResultCode.RetCode_User_NotExist.getValue() + "\nno such account\n";
                }
                if (!checkSms(a.phone, form.get("smsCode"))) {
                    return "4\nwrong sms code\n";
                }
                a.password = form.get("newPwd");
                return "0\nok\n";
            }
            default:
                return "-1\nunknown operation " + op + "\n";
        }
    }

    /** How many request records the app has reported for statistics. */
    public int statRecords() {
        return stats.get();
    }

    /** The last code that the sign-in "sms" call sent to a phone. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized List<PostPaperFeedbackReq> paperFeedback() {
        return new ArrayList<>(paperFeedback);
    }

    boolean checkSms(String phone, String code) {
        return code != null && code.equals(smsCodes.get(phone));
    }
}
