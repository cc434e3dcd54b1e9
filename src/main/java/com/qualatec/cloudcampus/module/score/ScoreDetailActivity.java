/*
 * Shows one exam's score report in a WebView, loading a URL built from an exam id passed in the
 * Intent and the current user's id, or the family id for parents. JavaScript and wide-viewport
 * overview mode are enabled, and the default zoom follows screen density. A progress dialog is
 * shown before loading and closed two seconds after loading starts, whatever the page's state.
 */
package com.qualatec.cloudcampus.module.score;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.config.OnlineConfig;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.thrift.cloudcampus.UserInfo;
import com.qualatec.thrift.cloudcampus.UserRole;

public class ScoreDetailActivity extends TitleBarActivity {
    private static final int MSG_FINISH = 16;
    private WebView mWebView;
    private long examId;
    private long userId;

    private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case MSG_FINISH:

                    break;

                default:
                    break;
            }
        }
    };
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ExamId extra gives 0, which still goes into the URL.
        examId = getIntent().getLongExtra("ExamId", 0);
        UserRole identity = AccountManager.getInstance().getUserRole();
        // Same role rule as the list screen: parents use familyId, all others use their own user
        // id.
        if (UserRole.Parent.equals(identity)) {
            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            userId = userInfo.getFamilyId();
        } else {
            userId = AccountManager.getInstance().getUserId();
        }

        mWebView = (WebView) findViewById(R.id.score_detail);
        showProgressDialog("\u6b63\u5728\u521d\u59cb\u5316\u754c\u9762...");
        WebSettings ws = mWebView.getSettings();

        ws.setJavaScriptEnabled(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        // Only low, medium and high densities pick a zoom level. Any other density keeps the
        // WebView's default zoom.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
        //设置图片缩放策略
        if(density == DisplayMetrics.DENSITY_LOW){
            ws.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }else if(density == DisplayMetrics.DENSITY_MEDIUM){
            ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }else if(density == DisplayMetrics.DENSITY_HIGH){
            ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(false);

        mWebView.requestFocus();
        // Uses the same config key and fallback template as the list screen, so both open the same
        // report for a given exam and user.
        String url = OnlineConfig.getInstance().getValue(this, "url_score_detail", "http://www.school-portal.example/project/report.php?examId=%d&userId=%d");
        this.mWebView.loadUrl(String.format(url, examId, userId));
        // The dialog closes on a fixed 2000 ms timer, not when the page finishes loading.
        mWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        },2000);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_score_detail;
    }

    @Override
    public void onInitTitle() {
        // The title prefix is the account's familyName for every role, unlike the list screen,
        // which chooses the name by role.
        setTitleText(AccountManager.getInstance().getUserInfo().getFamilyName() + "\u7684\u6210\u7ee9\u62a5\u544a");
        setBackBtn();
    }
}
