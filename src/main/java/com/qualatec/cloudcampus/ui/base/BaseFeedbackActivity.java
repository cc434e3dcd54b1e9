/*
 * Base screen for a feedback list in a ListView, with an optional switch between several classes
 * from the title bar. Subclasses fill the list in loadData, which runs once after the adapter is
 * created and again each time a different class is picked. selectedIndex and classList tell them
 * which class is current. The empty view is shown only when both feedbackItems and pendingItems
 * are empty.
 */
package com.qualatec.cloudcampus.ui.base;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.Bind;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.data.bean.TempClassInfo;
import com.qualatec.cloudcampus.module.notice.FeedbackItem;
import com.qualatec.cloudcampus.util.PopupHelper;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载反馈数据, 支持切换班级显示
 *
 */
public abstract class BaseFeedbackActivity<T> extends TitleBarActivity {

    protected FeedbackAdapter adapter;
    /**
     * Index into classList of the class on show; its default of 0 matches the title taken from
     * classList.get(0) in onInitTitle.
     */
    protected int selectedIndex;
    protected List<TempClassInfo> classList;

    @Bind(R.id.feedback_list)
    ListView mListView;
    @Bind(R.id.empty_view_fl_layout)
    View mEmptuLayout;
    public List<FeedbackItem> feedbackItems = new ArrayList<>();
    public List<FeedbackItem> pendingItems = new ArrayList<>();
    public static final String ID_KEY = "Id";
    public static final String CLASS_KEY = "class";

    @Override
    public void onInitTitle() {
        setBackBtn();
        // When classes are present, the title shows the first class, and the title button is
        // enabled only when there is more than one class to switch between; otherwise the
        // subclass's string resource becomes the title.
        if(StringUtils.isNotEmpty(classList)){
            if(classList.size()>1)
                enableTitleBtn();
            setTitleText(classList.get(0).className);
        } else {
            setTitleID(getTitleResId());
        }
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // The adapter has to exist before loadData so that subclasses can fill it.
        adapter = new FeedbackAdapter(BaseFeedbackActivity.this,isMultiChoice());
        mListView.setAdapter(adapter);
        loadData();
    }

    public boolean isMultiChoice() {
        return false;
    }

    @Override
    public void onTitleClick(View v) {
        super.onTitleClick(v);
        // Expects classList to be non-null here; with one class or fewer, a click does nothing.
        if (classList.size() > 1) {
            PopupHelper.showListPopup(v, classList, R.layout.item_behavior_check_title_pop_item, new PopupHelper.OnListItemClickListener<TempClassInfo>() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectClass(position);
                }

                @Override
                public void bindItem(ViewHolder holder, TempClassInfo item) {
                    holder.setText(R.id.work_text, item.className);
                    if (holder.getPosition() == selectedIndex){
                        holder.getConvertView().setBackgroundColor(getResources().getColor(R.color.pop_selected_color));
                    } else {
                        holder.getConvertView().setBackgroundColor(getResources().getColor(R.color.pop_item_nor));
                    }
                }
            });
        }
    }

    /**
     * Empties the adapter before reloading so that rows of the previous class are not shown with
     * the new ones.
     */
    private void selectClass(int position) {
        this.selectedIndex = position;
        this.setTitleText(classList.get(position).className);
        adapter.clear();
        loadData();
    }

    protected void updateEmptyView(){
        if (StringUtils.isNotEmpty(feedbackItems)||StringUtils.isNotEmpty(pendingItems))
            mEmptuLayout.setVisibility(View.GONE);
        else
            mEmptuLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_classnotice_feedback;
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    public abstract void loadData();
    public abstract void showData(T data);
    public abstract int getTitleResId();

    /**
     * Holds two integer placeholders; formatting 3 and 10 with it gives "3/10".
     */
    public String getCountFormat() {
        return "%d/%d";
    }

}
