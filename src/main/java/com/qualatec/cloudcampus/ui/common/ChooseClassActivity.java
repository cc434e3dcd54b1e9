/*
 * Lets the user tick any number of classes from a list supplied by the caller and returns the
 * ticked item indices. The caller passes all class names under "allClasses" and an optional
 * earlier selection under "chooseClassPos". selectedPositions is the one piece of shared state:
 * row taps, the header select-all row and the result all read and write it. Both row taps and the
 * header end in updateHeadCheckBox, so the header box shows whether every index is selected. The
 * right title text returns the list under the same key it arrived on.
 */
package com.qualatec.cloudcampus.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;
import com.qualatec.common.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ChooseClassActivity extends TitleBarActivity {

    @Bind(R.id.chk_choose_class_head)
    CheckBox mHeadCheckBox;

    @Bind(R.id.recycler_view_list)
    RecyclerView mRecyclerView;

    @Bind(R.id.ll_item_choose_class_head)
    LinearLayout mLinearLayout;


    private List<String> classNames;

    /**
     * Item indices currently ticked, in the order they were tapped; select-all refills it as 0 to
     * n-1.
     */
    private ArrayList<Integer> selectedPositions;


    /**
     * Value that updateHeadCheckBox copies into the header checkbox, so it must be set before each
     * call to that method.
     */
    private boolean allChecked = false;

    private RecyclerAdapter adapter;

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("选择班级");
        setRightText("完成");
    }

    @Override
    public void onRightClick(View v) {
        Intent resultIntent = new Intent();
        resultIntent.putIntegerArrayListExtra("chooseClassPos", selectedPositions);
        // Callers read the selection by matching result code 4660 and the "chooseClassPos" key.
        setResult(4660, resultIntent);
        finish();
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        // Runs before the selection is loaded; allChecked is still false here, so the header
        // starts unchecked until refreshAllChecked runs at the end.
        setupHeadListener();
        selectedPositions = getIntent().getIntegerArrayListExtra("chooseClassPos");
        classNames = getIntent().getStringArrayListExtra("allClasses");
        // The extra is absent when the caller has no earlier selection; an empty list then means
        // nothing is ticked.
        if (selectedPositions == null) {
            selectedPositions = new ArrayList<Integer>();
        }
        adapter = new RecyclerAdapter<String>(AppContext.getContext(), R.layout.item_choose, classNames) {
            @Override
            protected void convert(RecyclerViewHolder holder, String className) {
                TextView textView = (TextView) holder.findView(R.id.tv_choose_class);
                final CheckBox checkBox = (CheckBox) holder.findView(R.id.chk_choose_class);
                final RecyclerViewHolder finalHolder = holder;
                // Holders are reused for other rows, so the checkbox is set in both branches
                // rather than only when the row is selected.
                if (selectedPositions.contains(finalHolder.getItemIndex())) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                textView.setText(className);
                holder.setOnClickListener(R.id.ll_item_choose_class, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkBox.isChecked()) {
                            if (selectedPositions.contains(finalHolder.getItemIndex())) {
                                // indexOf is needed because remove with an int argument takes a
                                // list position; for [2, 0], tapping row 0 finds position 1 and
                                // leaves [2].
                                selectedPositions.remove(selectedPositions.indexOf(finalHolder.getItemIndex()));
                            }
                        } else {
                            selectedPositions.add(finalHolder.getItemIndex());
                        }
                        refreshAllChecked();
                        // The checkbox is flipped last because the branch above reads its old
                        // state to decide between add and remove.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            }
        };
        mRecyclerView.setLayoutManager(new XLinearLayoutManager(this));
        mRecyclerView.setAdapter(adapter);
        refreshAllChecked();
    }

    private void refreshAllChecked() {
        // For 3 classes with [0, 2] selected, tapping row 1 adds 1, the size becomes 3 and the
        // header turns checked.
        allChecked = (selectedPositions.size() == classNames.size());
        updateHeadCheckBox();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_choose_class;
    }

    private void setupHeadListener() {
        updateHeadCheckBox();
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelectAll();
            }
        });
    }

    private void toggleSelectAll() {
        if (selectedPositions == null) {
            selectedPositions = new ArrayList<Integer>();
        }
        // The header still shows the old state: checked means everything was selected, so this tap
        // clears the list, and unchecked selects every index.
        if (mHeadCheckBox.isChecked()) {
            selectedPositions.clear();
        } else {
            selectedPositions.clear();
            for (int i = 0; i < classNames.size(); i++) {
                selectedPositions.add(i);
            }

        }
        // convert sets each row's checkbox from selectedPositions, so the rows show the new
        // selection once they are rebound.
        adapter.refresh();
        allChecked = !mHeadCheckBox.isChecked();
        updateHeadCheckBox();
    }

    private void updateHeadCheckBox() {
        mHeadCheckBox.setChecked(allChecked);
    }
}
