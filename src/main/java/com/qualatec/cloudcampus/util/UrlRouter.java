/*
 * Turns a URL string into a screen launch. Web URLs open WebActivity with the URL. App-scheme URLs
 * look up their authority in a case-insensitive table of activities and pass each decoded query
 * parameter as a string extra. Anything else, including a URL that fails to parse, is logged and
 * shown as a toast, and a splash-screen caller is sent on to the main page. The table is filled
 * only inside getInstance, so routing needs the singleton; the static helpers only test a URL's
 * scheme.
 */
package com.qualatec.cloudcampus.util;

import android.app.Activity;
import android.content.Intent;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.jsbridge.WebActivity;
import com.qualatec.cloudcampus.module.behavior.BehaviorLeaderViewActivity;
import com.qualatec.cloudcampus.module.behavior.BehaviorParentReportAcitivity;
import com.qualatec.cloudcampus.module.feed.activities.ClassAmusementListActivity;
import com.qualatec.cloudcampus.module.feed.activities.TopicAllActivity;
import com.qualatec.cloudcampus.module.feed.activities.ui.AmusementDetailActivity;
import com.qualatec.cloudcampus.module.feed.activities.ui.VoteDetailActivity;
import com.qualatec.cloudcampus.module.feed.classfeed.FeedDetailActivity;
import com.qualatec.cloudcampus.module.homework.HomeworkActivity;
import com.qualatec.cloudcampus.module.homework.HomeworkCountActiviy;
import com.qualatec.cloudcampus.module.homeworkCheck.HomeworkCheckRecordActivity;
import com.qualatec.cloudcampus.module.homeworkCheck.HomeworkCommitActivity;
import com.qualatec.cloudcampus.module.homeworkCheck.LearnAnalysisListActivity;
import com.qualatec.cloudcampus.module.news.NewsCommentListActivity;
import com.qualatec.cloudcampus.module.news.NewsHomeActivity;
import com.qualatec.cloudcampus.module.notice.UnifiedNoticeListActivity;
import com.qualatec.cloudcampus.module.splash.SplashScreenActivity;
import com.qualatec.cloudcampus.ui.ActivityNavigator;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.ui.me.AddressListActivity;
import com.qualatec.common.AppContext;
import com.qualatec.common.util.StringUtils;
import com.qualatec.common.util.ToastUtil;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import logging.core.Logger;

public class UrlRouter {
    /////////页面跳转 路由路径//////////////////////
    public static final String YXY_SCHEME = "yxy";
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";

    public static final String addressBookKey = "addressbook";
    public static final String newsCategoryListKey = "newsCategoryList";
    public static final String activityListKey = "activityList";
    public static final String homeworkKey = "homework";
    public static final String noticeKey = "notice";
    public static final String classNoticeKey = "classNotice";
    public static final String schoolNoticeKey = "schoolNotice";
    public static final String behaviourKey = "behaviour";
    //成绩报告单,独立的一个H5页面
    public static final String scoreReportKey = "scoreReport";
    public static final String newsListKey = "newsList";
    public static final String activityKey = "activity";
    public static final String votingActivityKey = "votingActivity";
    public static final String newsKey = "news";
    public static final String homeworkReviewKey = "homeworkreview";
    public static final String homeworkAnalysisKey = "homeworkanalysis";
    public static final String homeworkReviewPosterKey = "homeworkReviewPoster";
    public static final String homeworkCountKey = "homeworkCount";
    public static final String behaviorCountKey = "behaviorCount";

    public static final String feedDetailKey = "feedDetail";
    public static final String votingFeedKey = "votingFeed";
    ////////////////////////////////////////////////////////////////////////////////
    public static final String APP_SCHEME = AppContext.getContext().getString(R.string.app_schema);
    ////////////////////////////////////////////////////////////////////////////////

    private static volatile UrlRouter instance = null;
    /**
     * Keys are compared ignoring case, so the authority HomeWork finds the homework entry. Several
     * keys share one activity, and the key itself is never passed to it.
     */
    static final Map<String, Class<?>> activityClassMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);//忽略key的大小写

    /**
     * Double-checked locking on the volatile field. The table is filled inside the lock before
     * instance is assigned, so any thread that sees a non-null instance also sees the full table.
     */
    public static UrlRouter getInstance() {
        if (instance == null) {
            synchronized (UrlRouter.class) {
                if (instance == null) {
                    activityClassMap.put(addressBookKey, AddressListActivity.class);
                    activityClassMap.put(newsCategoryListKey, TopicAllActivity.class);
                    activityClassMap.put(activityListKey, ClassAmusementListActivity.class);
                    activityClassMap.put(homeworkKey, HomeworkActivity.class);
                    activityClassMap.put(noticeKey, UnifiedNoticeListActivity.class);
                    activityClassMap.put(classNoticeKey, UnifiedNoticeListActivity.class);
                    activityClassMap.put(schoolNoticeKey, UnifiedNoticeListActivity.class);
                    activityClassMap.put(behaviourKey, BehaviorParentReportAcitivity.class);
                    activityClassMap.put(scoreReportKey, WebActivity.class);
                    activityClassMap.put(newsListKey, NewsHomeActivity.class);
                    activityClassMap.put(activityKey, AmusementDetailActivity.class);
                    activityClassMap.put(newsKey, NewsCommentListActivity.class);
                    activityClassMap.put(homeworkReviewKey, HomeworkCheckRecordActivity.class);
                    activityClassMap.put(homeworkAnalysisKey, LearnAnalysisListActivity.class);
                    activityClassMap.put(homeworkReviewPosterKey, HomeworkCommitActivity.class);
                    activityClassMap.put(homeworkCountKey, HomeworkCountActiviy.class);
                    activityClassMap.put(behaviorCountKey, BehaviorLeaderViewActivity.class);
                    activityClassMap.put(feedDetailKey, FeedDetailActivity.class);
                    activityClassMap.put(votingActivityKey, AmusementDetailActivity.class);
                    activityClassMap.put(votingFeedKey, VoteDetailActivity.class);

                    instance = new UrlRouter();
                }
            }
        }
        return instance;
    }


    /**
     * @param url 可以拼一些参数
     */
    public void open(Activity context, String url) {
        openUrl(context, url, -1);
    }

    /**
     * A request code of -1 means a plain start with no result expected.
     */
    public void open(Activity context, PageUrl pageUrl) {
        openUrl(context, pageUrl.getUrl(), -1);
    }

    /**
     * 打开页面 可获取页面的result
     */
    public void open(Activity context, PageUrl pageUrl, int requestCode) {
        openUrl(context, pageUrl.getUrl(), requestCode);
    }

    /**
     * 打开页面 可获取页面的result
     *
     * @param url 可以拼一些参数
     */
    public void open(Activity context, String url, int requestCode) {
        openUrl(context, url, requestCode);
    }


    public void openUrl(Activity context, String url, int requestCode) {
        if (StringUtils.isEmpty(url) || context == null)
            return;

        ParsedUrl parsedUrl = parse(url);
        boolean success = false;

        if (parsedUrl != null) {
            String scheme = parsedUrl.uri.getScheme();
            if (HTTP_SCHEME.equals(scheme) || HTTPS_SCHEME.equals(scheme)) {
                if (requestCode >= 0) {
                    WebActivity.startForResult(context, url, requestCode);
                } else {
                    WebActivity.start(context, url);
                }
                return;
            }

            Class clazz = null;
            String hostname = parsedUrl.uri.getAuthority();
            if (hostname != null)
                clazz = activityClassMap.get(hostname);

            // A known authority under any other scheme still fails; both the scheme and the table
            // lookup must match.
            if ((YXY_SCHEME.equals(scheme) || APP_SCHEME.equals(scheme)) && clazz != null) {
                Intent intent = new Intent(context, clazz);
                for (Map.Entry<String, String> val : parsedUrl.params.entrySet()) {
                    intent.putExtra(val.getKey(), val.getValue());
                }
                if (requestCode >= 0) {
                    context.startActivityForResult(intent, requestCode);
                } else {
                    context.startActivity(intent);
                }
                success = true;
            }
        }

        // Reached for a parse failure, an unknown scheme and an unknown authority alike.
        if (!success) {
            Logger.d("非法url跳转:" + url);
            ToastUtil.showMessage("非法url跳转:" + url);

            //从启动页进入且解析失败时跳转到主页
            if (context instanceof SplashScreenActivity)
                ActivityNavigator.openMainWithIndex(context, 0);
        }

    }

    /**
     * Returns null for empty input or for a trimmed string that URI.create rejects, such as one
     * containing spaces. Otherwise it returns the URI with its raw query split into decoded pairs.
     */
    public ParsedUrl parse(String url) {
        ParsedUrl ret = null;
        if (StringUtils.isNotEmpty(url)) {
            try {
                ret = new ParsedUrl();
                ret.uri = URI.create(url.trim());


                if (ret.uri != null) {
                    ret.params = parseQuery(ret.uri.getRawQuery());
                } else {
                    ret = null;
                }
            } catch (Exception e) {
                ret = null;
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the router. params starts
     * empty, so a URL without a query gives an empty map, never null.
     */
    class ParsedUrl {
        public URI uri;
        public Map<String, String> params;

        public ParsedUrl() {
            params = new HashMap<>();
        }
    }

    /**
     * Splits on & and then only on the first =, so a=b=c gives key a and value b=c. A pair with no
     * = or an empty value (a, a=) is logged and dropped. A repeated key keeps its last value.
     * Decoding happens after splitting, so %26 or %3D stays inside its value.
     */
    private Map<String, String> parseQuery(String query) {
        Map<String, String> maps = new HashMap<>();
        if (StringUtils.isNotEmpty(query)) {
            String[] params = query.split("&");
            for (String param : params) {
                String[] kv = param.split("=", 2);
                if (kv.length == 1 || kv[1].isEmpty()) {
                    Logger.e("error query:" + query);
                } else {
                    maps.put(decode(kv[0]), decode(kv[1]));
                }
            }
        }
        return maps;
    }

    /**
     * A decoding failure, such as a bad % escape, returns an empty string instead of throwing, and
     * the pair is still stored with that empty part.
     */
    private String decode(String val) {
        String ret = "";
        try {
            ret = URLDecoder.decode(val, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Only an exact lowercase http scheme counts; an https URL returns false here.
     */
    public static boolean isHttpUrl(String url) {
        boolean ret = false;
        if (StringUtils.isNotEmpty(url)) {
            try {
                URI uri = URI.create(url.trim());
                if (uri != null) {
                    String scheme = uri.getScheme();
                    ret = HTTP_SCHEME.equals(scheme);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Same test as isHttpUrl, but only https matches.
     */
    public static boolean isHttpsUrl(String url) {
        boolean ret = false;
        if (StringUtils.isNotEmpty(url)) {
            try {
                URI uri = URI.create(url.trim());
                if (uri != null) {
                    String scheme = uri.getScheme();
                    ret = HTTPS_SCHEME.equals(scheme);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * True for either app scheme. The authority is not checked against the table, so a yxy URL
     * that cannot be routed still returns true.
     */
    public static boolean isAppUrl(String url) {
        boolean ret = false;
        if (StringUtils.isNotEmpty(url)) {
            try {
                URI uri = URI.create(url.trim());
                if (uri != null) {
                    String scheme = uri.getScheme();
                    ret = YXY_SCHEME.equals(scheme) || APP_SCHEME.equals(scheme);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static boolean containsScheme(String url) {
        return url.contains(YXY_SCHEME + "://")
                || url.contains(APP_SCHEME + "://")
                || url.contains(HTTP_SCHEME + "://")
                || url.contains(HTTPS_SCHEME + "://");

    }

}
