/*
 * Displays text handed over in an intent, such as the analysis content sent by
 * LearnAnalysisListActivity; it makes no network request of its own.
 */
package com.qualatec.cloudcampus.module.homeworkCheck;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;

/**
 * 文字讲解详情：显示 "TextExplainDetail" 传入的文字，"title" 可选
 */
public class TextExplainDetailActivity extends TitleBarActivity {

    @Bind(R.id.tv_text_explain)
    TextView mContentText;

    @Override
    public void onInitTitle() {
        setBackBtn();
        String title = getIntent().getStringExtra("title");
        // A missing "title" extra gives the default title; an empty string is still used as it is.
        setTitleText(title != null ? title : "文字讲解");
    }

    /**
     * Nothing needs preparing here, because both extras are read directly where they are shown.
     */
    @Override
    public void onInitData(Bundle savedInstanceState) {
    }

    @Override
    public void onInitView() {
        mContentText.setText(getIntent().getStringExtra("TextExplainDetail"));
    }

    @Override
    public int getContentView() {
        return R.layout.activity_text_explain_detail;
    }
}
