/*
 * Shows a corrected homework one page per paper and lets the student adopt or refuse the
 * correction, or report wrong marks. onInitView fetches the homework by the "homeworkId" extra,
 * and showPapers builds one CheckDetailLayout per paper into a ViewPager. papers and pages are
 * parallel lists, where index i of one matches index i of the other, and setFeedbackMode relies on
 * this when it reloads each page. Adopt and refuse send their requests through finishAfter, which
 * closes the screen with RESULT_OK on success; feedback is a two-click flow switched by
 * feedbackMode.
 */
package com.qualatec.cloudcampus.module.homeworkCheck.homeworkDetail;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import butterknife.Bind;
import butterknife.OnClick;

import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.homeworkCheck.view.CheckDetailLayout;
import com.qualatec.cloudcampus.module.homeworkCheck.view.InterceptViewPager;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.thrift.homeworkcheck.GetHomeworkDetailRsp;
import com.qualatec.thrift.homeworkcheck.Paper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 已批改作业详情：每页一张批改后的作业图（可旋转、缩放、点批注），可采纳、拒绝批改结果，或标出有误的批注反馈
 */
public class HomeworkCheckDetailActivity extends TitleBarActivity {

    @Bind(R.id.vp_homework_check_detail)
    InterceptViewPager mPager;
    @Bind(R.id.rb_check_score)
    RatingBar mScore;
    @Bind(R.id.et_check_comment)
    EditText mComment;
    @Bind(R.id.btn_check_feedback)
    Button mFeedbackBtn;

    private long homeworkId;
    private List<Paper> papers = new ArrayList<>();
    private List<CheckDetailLayout> pages = new ArrayList<>();
    /**
     * False means the next click on the feedback button enters marking mode; true means the next
     * click submits the marks.
     */
    private boolean feedbackMode = false;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("作业详情");
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        homeworkId = getIntent().getLongExtra("homeworkId", 0);
    }

    @Override
    public void onInitView() {
        NetworkManager.getInstance().getHomeworkDetail(homeworkId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GetHomeworkDetailRsp>() {
                    @Override
                    public void call(GetHomeworkDetailRsp rsp) {
                        showPapers(rsp.paperList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void showPapers(List<Paper> list) {
        // Both lists are rebuilt together so that they keep the same length and order.
        papers.clear();
        papers.addAll(list);
        pages.clear();
        for (Paper paper : papers) {
            CheckDetailLayout page = new CheckDetailLayout(this);
            page.setPaper(paper, homeworkId);
            pages.add(page);
        }
        // Every page is created up front and held in pages, so the adapter hands out the same view
        // objects each time. isViewFromObject can therefore compare by identity, and a page
        // removed in destroyItem keeps its state when it is added again.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @OnClick(R.id.btn_check_rotate)
    void rotate(View v) {
        // With no papers loaded there is no valid current index, so rotation is ignored until
        // papers arrive.
        if (!pages.isEmpty()) {
            pages.get(mPager.getCurrentItem()).rotate(90, true);
        }
    }

    @OnClick(R.id.btn_check_adopt)
    void adopt(View v) {
        // The rating is truncated to a whole number, so 2.5 stars sends 2 and anything below 1
        // counts as no rating.
        int score = (int) mScore.getRating();
        if (score == 0) {
            ToastUtil.show("请先评分");
            return;
        }
        // The comment is optional here and is sent trimmed.
        finishAfter(NetworkManager.getInstance().adoptAnswer(homeworkId, score, mComment.getText().toString().trim(), false), "已采纳");
    }

    @OnClick(R.id.btn_check_refuse)
    void refuse(View v) {
        String reason = mComment.getText().toString().trim();
        // Only the trimmed text counts, so a reason made only of spaces is rejected.
        if (reason.length() == 0) {
            ToastUtil.show("请填写拒绝理由");
            return;
        }
        finishAfter(NetworkManager.getInstance().refuseAnswer(homeworkId, reason), "已拒绝");
    }

    /**
     * 第一次点击进入标记模式（点对号标为有误），再次点击提交所标的批注
     */
    @OnClick(R.id.btn_check_feedback)
    void feedback(View v) {
        if (!feedbackMode) {
            setFeedbackMode(true);
            return;
        }
        List<Long> markIds = new ArrayList<>();
        // Marks are gathered from every page, not only the visible one, into a single request.
        for (CheckDetailLayout page : pages) {
            markIds.addAll(page.getCheckMarkLayout().getWrongFeedbacks());
        }
        if (markIds.isEmpty()) {
            ToastUtil.show("请点选有误的批注");
            return;
        }
        NetworkManager.getInstance().postAnswerFeedback(homeworkId, markIds)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object rsp) {
                        ToastUtil.show("反馈已提交");
                        // After a successful submit, the pages are rebuilt in normal mode and the
                        // button text goes back to its first label.
                        setFeedbackMode(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void setFeedbackMode(boolean on) {
        feedbackMode = on;
        mFeedbackBtn.setText(on ? "提交反馈" : "批改有误");
        // 重新加载让批注按新模式生成
        for (int i = 0; i < pages.size(); i++) {
            // The mode must be set before setPaper, because setPaper regenerates the marks; in the
            // reverse order they would be built in the old mode.
            pages.get(i).setPaperWrongFeedback(on);
            pages.get(i).setPaper(papers.get(i), homeworkId);
        }
    }

    /**
     * On success the message is shown, RESULT_OK is set and the screen closes; on failure the
     * screen stays open for another try.
     */
    private void finishAfter(Observable<?> request, final String message) {
        request.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object rsp) {
                        ToastUtil.show(message);
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    public int getContentView() {
        return R.layout.activity_homework_check_detail;
    }
}
