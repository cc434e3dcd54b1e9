/*
 * Screen for reporting a feed. It reads the feed id from the launching intent, lists reasons from
 * a string array as single-choice rows, and on the title bar's right button posts the chosen
 * reason through NetworkManager. Tapping a row checks only that row and shows the free-text remark
 * field for the sixth row (index 5). When the selected reason equals the "other" string, the
 * trimmed remark is sent instead. Success shows a toast and closes the screen, while failure shows
 * a toast and leaves it open.
 */
package com.qualatec.cloudcampus.module.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Bind;

import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.bean.CheckBoxBean;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.thrift.cloudcampus.PostFeedReportRsp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.functions.Action1;

public class ReportActivity extends TitleBarActivity {

    @Bind(R.id.list_report_info)
    RecyclerView mListReportInfo;
    @Bind(R.id.edtTxt_report_remark)
    EditText mEdtTxtReportRemark;

    /**
     * Stays 0 when the intent has no "feedId" extra, and submitting then does nothing.
     */
    private long feedId;
    /**
     * The adapter binds directly to this list, so flags changed in the click handler show after
     * refresh().
     */
    List<CheckBoxBean<String>> reasonItems;

    /**
     * Null until a row is tapped, which is how submitting without a choice is detected.
     */
    String selectedReason;

    @Override
    public void onInitTitle() {
        setTitleID(R.string.report_title);
        setRightText(R.string.submit);
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_report;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        reasonItems = new ArrayList<CheckBoxBean<String>>();
        feedId = getIntent().getLongExtra("feedId", 0L);
        List<String> l = Arrays.asList(getResources().getStringArray(R.array.report_list));
        for (int i = 0; i < l.size(); i++) {
            reasonItems.add(new CheckBoxBean<String>(l.get(i), false));
        }
    }

    @Override
    public void onInitView() {
        mListReportInfo.setLayoutManager(new XLinearLayoutManager(this));
        mListReportInfo.setAdapter(new RecyclerAdapter<CheckBoxBean<String>>(this, R.layout.item_choose, reasonItems) {
            @Override
            protected void convert(final RecyclerViewHolder holder, final CheckBoxBean<String> item) {
                holder.setText(R.id.tv_choose_class, item.bean);
                holder.setTextColorRes(R.id.tv_choose_class, R.color.grey);
                CheckBox c = (CheckBox) holder.getView(R.id.chk_choose_class);
                c.setChecked(item.isCheck);
                holder.setOnClickListener(R.id.ll_item_choose_class, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < reasonItems.size(); i++) {
                            // Single choice: every item's flag is rewritten, and only the tapped
                            // index ends up true.
                            reasonItems.get(i).isCheck = holder.getItemIndex() == i;
                        }
                        selectedReason = item.bean;

                        // The remark field is shown for index 5, but submit compares text against
                        // report_other. The field and the text sent agree only when the sixth
                        // array entry equals that string.
                        if (holder.getItemIndex() == 5) {
                            mEdtTxtReportRemark.setVisibility(View.VISIBLE);
                        } else {
                            mEdtTxtReportRemark.setVisibility(View.GONE);
                        }
                        refresh();
                    }
                });
            }
        });
    }

    @Override
    public void onRightClick(View view) {
        if (feedId != 0) {
            String reason = selectedReason;
            // For the "other" reason, the trimmed remark replaces the reason, and the emptiness
            // check below is not reached.
            if (getString(R.string.report_other).equals(selectedReason)) {
                reason = mEdtTxtReportRemark.getText().toString().trim();
            } else if (TextUtils.isEmpty(selectedReason)) {
                ToastUtil.show(R.string.report_choose_reason);
                return;
            }
            NetworkManager.getInstance().postFeedReport(feedId, reason).subscribe(new Action1<PostFeedReportRsp>() {
                @Override
                public void call(PostFeedReportRsp postFeedReportRsp) {
                    onSuccess(postFeedReportRsp);
                }

                public void onSuccess(PostFeedReportRsp rsp) {
                    ToastUtil.show(R.string.report_success);
                    finish();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onError(throwable);
                }

                public void onError(Throwable e) {
                    ToastUtil.show(R.string.report_fail);
                }
            });
        }
    }


    /**
     * Puts the id under the same "feedId" key that onInitData reads.
     */
    public static void start(Activity activity, long feedId) {
        Intent intent = new Intent(activity, ReportActivity.class);
        intent.putExtra("feedId", feedId);
        activity.startActivity(intent);
    }

}
