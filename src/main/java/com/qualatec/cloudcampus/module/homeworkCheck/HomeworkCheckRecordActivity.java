/*
 * Lists submitted homework checks, one card per homework, using the paging base activity. loadData
 * asks NetworkManager for a page; on success it saves the cursor and hasMore, and showReviewList
 * picks a flipper child. An empty page shows a screen chosen by the service state. A non-empty
 * page shows the list with a status header, replacing the rows on refresh and appending on
 * load-more. The adapter's convert builds each card's title, coloured counts, feedback, memo,
 * audio and teacher line, switching their visibility. A RESULT_OK from any started activity, or
 * any RefreshEvent, reloads the list.
 */
package com.qualatec.cloudcampus.module.homeworkCheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.RefreshEvent;
import com.qualatec.cloudcampus.player.CachedAudioPlayer;
import com.qualatec.cloudcampus.module.homeworkCheck.homeworkDetail.HomeworkCheckDetailActivity;
import com.qualatec.cloudcampus.module.homeworkCheck.view.GridImageView;
import com.qualatec.cloudcampus.module.homeworkCheck.view.VoiceButton;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.PageUrl;
import com.qualatec.cloudcampus.util.DensityUtil;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.thrift.homeworkcheck.GetHomeworkReviewListRsp;
import com.qualatec.thrift.homeworkcheck.Homework;
import com.qualatec.thrift.homeworkcheck.PageData;
import com.qualatec.thrift.homeworkcheck.ServiceStatus;
import com.qualatec.thrift.homeworkcheck.SubjectInfo;
import com.qualatec.thrift.homeworkcheck.TeacherInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Action1;

//作业检查已提交作业列表界面
public class HomeworkCheckRecordActivity extends BaseHomeworkPaidStatesActivity {
    /**
     * Request code for the detail screen; onActivityResult ignores the code and reloads on any
     * RESULT_OK.
     */
    private static final int REQUEST_DETAIL = 100;
    /**
     * Read from the "enter_type" extra and reported as the "from" parameter on every resume.
     */
    private String enterType;
    /**
     * Backing list handed to the adapter; showReviewList changes it in place so the adapter keeps
     * seeing the same list.
     */
    private List<Homework> homeworkList = new ArrayList<>();


    @Override
    public void onInitTitle() {
        setTitleText("检查记录");
        setBackBtn();
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        enterType = getIntent().getStringExtra("enter_type");
        // Assigned here because the base onInitView hands this field to the recycler.
        adapter = new RecyclerAdapter<Homework>(this, R.layout.item_homework_check_record, homeworkList) {
            @Override
            protected void convert(RecyclerViewHolder holder, Homework data) {
                TextView homeworkTitle = (TextView) holder.getView(R.id.homework_check_title);
                TextView homeworkState = (TextView) holder.getView(R.id.homework_check_state);
                GridImageView homeworkQuestionPic = (GridImageView) holder.getView(R.id.homework_check_question_pic);
                VoiceButton homeworkCommentAudio = (VoiceButton) holder.getView(R.id.homework_check_comment_audio);
                CircleUrlImageView homeworkTeacherAvatar = (CircleUrlImageView) holder.getView(R.id.homework_check_teacher_avatar);
                TextView feedbackResult = (TextView) holder.getView(R.id.homework_check_feedback_result);
                TextView feedbackLevel = (TextView) holder.getView(R.id.homework_check_feedback_level);
                TextView feedbackComment = (TextView) holder.getView(R.id.homework_check_feedback_comment);
                TextView progressConsume = (TextView) holder.getView(R.id.homework_check_progress_consume);
                TextView homeworkMemo = (TextView) holder.getView(R.id.homework_check_memo);
                LinearLayout teacherInfo = (LinearLayout) holder.getView(R.id.homework_check_teacher_info);
                LinearLayout resultLayout = (LinearLayout) holder.getView(R.id.homework_check_result_layout);
                LinearLayout feedbackLayout = (LinearLayout) holder.getView(R.id.homework_check_feedback);
                //homework内容
                final SubjectInfo subjectInfo = data.subject;
                final TeacherInfo teacherInfo1 = data.teacher;
                long createTime = data.createTime;
                int state = data.state;
                List<String> photoList = data.photoList;
                String memo = data.memo;

                int rightCount = data.rightCount;
                int wrongCount = data.wrongCount;
                String rightRatio = data.rightRatio;
                String level = data.level;
                String comment = data.comment;
                String audioURL = data.audioURL;
                String progress = data.progress;
                String avatarURL = "";
                String teacherName = "";
                String subjectName = "";
                // Subject and teacher may be absent; the empty-string defaults keep the title and
                // teacher line buildable.
                if (StringUtils.isNotEmpty(subjectInfo)) {
                    subjectName = subjectInfo.name;
                }
                if (StringUtils.isNotEmpty(teacherInfo1)) {
                    avatarURL = teacherInfo1.avatarURL;
                    teacherName = teacherInfo1.name;
                }


                // Date, then time in full-width parentheses, then subject name; with no subject
                // the title ends after the closing parenthesis.
                String title = DateUtils.formatDate(createTime) + ("（" + DateUtils.formatTime(createTime) + "）") + subjectName;
                // A state outside the string array's range gives an empty label.
                String strState = getStateText(state);
                SpannableStringBuilder strRightCount = buildColoredText(String.format(getString(R.string.homework_check_feedback_item_result_right_count), rightCount), R.color.green);
                SpannableStringBuilder strWrongCount = buildColoredText(String.format(getString(R.string.homework_check_feedback_item_result_wrong_count), wrongCount), R.color.red);
                String strRightRatio = String.format(getString(R.string.homework_check_feedback_item_result_right_ratio), rightRatio);

                // Stays null when rightRatio is empty, so the right and wrong counts are then not
                // shown at all.
                SpannableStringBuilder percent = null; //正确率显示
                if (StringUtils.isNotEmpty(rightRatio)) {
                    percent = new SpannableStringBuilder();
                    percent.append(strRightCount)
                            .append(strWrongCount)
                            .append(strRightRatio);
                }
                // Teacher name at 14dp, two spaces, then progress text; empty when both are empty.
                SpannableStringBuilder consume = buildNameAndText
                        (progress, teacherName);

                homeworkTitle.setText(title);
                homeworkState.setText(strState);
                homeworkQuestionPic.setImagesURL((ArrayList<String>) photoList);
                // The photo grid is made visible on every card.
                homeworkQuestionPic.setVisibility(View.VISIBLE);


                // Any one of result line, level or comment opens both the result and feedback
                // sections.
                if (hasFeedback(percent, level, comment)) {
                    resultLayout.setVisibility(View.VISIBLE);
                    feedbackLayout.setVisibility(View.VISIBLE);
                    feedbackResult.setText(percent);
                    feedbackLevel.setText(level);
                    feedbackComment.setText(comment);
                } else {
                    feedbackLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.GONE);
                }

                // This block runs after the feedback block, so an empty memo hides feedbackLayout
                // only when the feedback block left it hidden.
                if (StringUtils.isNotEmpty(memo)) {
                    homeworkMemo.setVisibility(View.VISIBLE);
                    feedbackLayout.setVisibility(View.VISIBLE);
                    homeworkMemo.setText(memo);
                } else {
                    if (resultLayout.getVisibility() != View.VISIBLE)
                        feedbackLayout.setVisibility(View.GONE);
                    homeworkMemo.setVisibility(View.GONE);
                }

                // The VoiceButton gets the URL together with the row position.
                if (StringUtils.isNotEmpty(audioURL)) {
                    homeworkCommentAudio.setVisibility(View.VISIBLE);
                    homeworkCommentAudio.play(audioURL, holder.getItemPosition());
                } else {
                    homeworkCommentAudio.setVisibility(View.GONE);
                }
                // The teacher line appears only for states other than 0 that also have a name or
                // progress text.
                if (data.state != 0) {
                    if (consume != null && consume.length() > 0) {
                        teacherInfo.setVisibility(View.VISIBLE);
                        homeworkTeacherAvatar.setUrl(avatarURL);
                        progressConsume.setText(consume);
                        teacherInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(HomeworkCheckRecordActivity.this, TeacherInfoActivity.class);
                                // The tapped teacher's id goes to TeacherInfoActivity under the
                                // "teacherId" key.
                                intent.putExtra("teacherId", teacherInfo1.teacherId);
                                startActivity(intent);
                            }
                        });
                    } else {
                        teacherInfo.setVisibility(View.GONE);
                    }
                } else {
                    teacherInfo.setVisibility(View.GONE);
                }
                // Tapping a card opens its detail for a result, so a RESULT_OK there reloads this
                // list.
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HomeworkCheckRecordActivity.this, HomeworkCheckDetailActivity.class);
                        intent.putExtra("homeworkId", data.homeworkId);
                        startActivityForResult(intent, REQUEST_DETAIL);
                    }
                });
            }
        };

    }

    @Override
    public void onInitView() {
        super.onInitView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reported on each resume, not only on first entry.
        StatEvent.ENTER_HOMEWORK_CHECK_RECORD.putParam("from", enterType).report();
    }

    private boolean hasFeedback(SpannableStringBuilder strRightCount, String feedbackLevel, String feedbackComment) {
        // A non-null result line, a non-empty level or a non-empty comment alone is enough.
        return strRightCount != null || StringUtils.isNotEmpty(feedbackLevel) || StringUtils.isNotEmpty(feedbackComment);
    }

    /**
     * Null content gives an empty builder with no span; otherwise one colour span covers the whole
     * text.
     */
    public SpannableStringBuilder buildColoredText(String content, @ColorRes int color) {
        SpannableStringBuilder str;
        if (content == null) {
            str = new SpannableStringBuilder();
        } else {
            str = new SpannableStringBuilder(content);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(color));
            str.setSpan(colorSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }

    /**
     * The size is turned from dp to pixels with DensityUtil, so 14 gives a device-dependent pixel
     * size.
     */
    public SpannableStringBuilder buildSizedText(String content, int sizeDp) {
        SpannableStringBuilder str = new SpannableStringBuilder(content);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(DensityUtil.dp2px((float) sizeDp));
        str.setSpan(sizeSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    @NonNull
    private SpannableStringBuilder buildNameAndText(String content, String name) {
        SpannableStringBuilder sburb = new SpannableStringBuilder();
        if (StringUtils.isNotEmpty(name)) {
            sburb.append(buildSizedText(name, 14))
                    .append("  ");
        }
        if (StringUtils.isNotEmpty(content))
            sburb.append(content);
        return sburb;
    }

    public String getStateText(int state) {
        String[] workstates = getResources().getStringArray(R.array.homework_check_work_state);
        // Example: with three entries, state 2 gives the third label, while -1 or 3 give "".
        if (workstates != null && state >= 0 && state < workstates.length) {
            return workstates[state];
        } else {
            return "";
        }
    }


    @Override
    protected void loadData(PageData pageData) {
        NetworkManager.getInstance().getHomeworkReviewList(pageData)
                .subscribe(new Action1() {
                    @Override
                    public void call(
                            Object rsp) {
                        onReviewList((GetHomeworkReviewListRsp) rsp);
                    }

                    public void onReviewList(GetHomeworkReviewListRsp rsp) {
                        // The cursor is saved before the rows are shown, so the next load-more
                        // continues after this page.
                        setPageData(rsp.page);
                        // The response's hasMore decides whether load-more stays available.
                        setRecyclerRefreshing(rsp.hasMore);
                        showReviewList(rsp);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object t) {
                        onReviewError((Throwable) t);
                    }

                    public void onReviewError(Throwable e) {
                        stopLoading();
                        // Any error stops both spinners and switches the flipper to child 3.
                        mViewFlipper.setDisplayedChild(3);
                    }
                });
    }

    @Override
    public void setRecyclerRefreshing(boolean hasMore) {
        super.setRecyclerRefreshing(hasMore);
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
    }

    protected void showReviewList(GetHomeworkReviewListRsp rsp) {
        // Spinners stop for every response, including one with no service status, which then
        // changes nothing else.
        stopLoading();
        ServiceStatus serviceStatus = rsp.serviceStatus;
        if (!StringUtils.isEmpty(serviceStatus)) {
            List<Homework> homeworkList = rsp.homeworkList;
            if (StringUtils.isEmpty(homeworkList)) {
                // Empty page: states 0, 1 and 3 show child 1 and fill the unpaid layout; states 2
                // and 4 show child 2; any other state keeps the current child.
                switch (serviceStatus.state) {
                    case 0:
                    case 1:
                    case 3:
                        mViewFlipper.setDisplayedChild(1);
                        mUnpaidLayout.setUI(serviceStatus);
                        break;
                    case 2:
                    case 4:
                        mViewFlipper.setDisplayedChild(2);
                        break;
                }
            } else {
                mViewFlipper.setDisplayedChild(0);
                // The status header is refreshed only when the page has rows.
                updateServiceStatus(rsp.serviceStatus);
                // A refresh replaces the rows; a load-more appends after the existing ones.
                if (isRefreshing()) {
                    this.homeworkList.clear();
                }
                this.homeworkList.addAll(homeworkList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The shared audio player is released before the activity is torn down.
        CachedAudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on RESULT_OK whatever the request code, covering the detail screen and any other
        // screen started for a result.
        if (resultCode == RESULT_OK)
            mPullRecycler.reload();
    }

    @Override
    public void onRightClick(View v) {
        //不继承基类
        PageUrl pageUrl = new PageUrl("homeworkReviewPoster");
        UrlRouter.getInstance().open(this, pageUrl);
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent refreshEvent) {
        // Any non-null RefreshEvent delivered on the main thread reloads the list.
        if (refreshEvent != null) {
            mPullRecycler.reload();
        }
    }

}
