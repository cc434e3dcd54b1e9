/*
 * Shows the class names passed in the launching intent's "classes" string array as a plain list,
 * one text row per name.
 */
package com.qualatec.cloudcampus.ui.me;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;

import java.util.Arrays;

public class UserClassListActivity extends TitleBarActivity {

    @Bind(R.id.user_class_list) ListView classList;

    private String[] classNames;

    @Override
    public int getContentView() {
        return R.layout.activity_user_class_list;
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        // onInitView wraps this array, so the launching intent must supply the "classes" extra; if
        // it is absent the field stays null.
        classNames = getIntent().getStringArrayExtra("classes");
    }

    @Override
    public void onInitTitle() {
        setTitleID(R.string.my_class_title);
        setBackBtn();
    }

    @Override
    public void onInitView() {
        // Arrays.asList gives a fixed-size list backed by classNames, so rows follow the array's
        // order, and convert puts each name into its row's text view.
        classList.setAdapter(new BaseListAdapter2<String>(this, R.layout.item_class_list, Arrays.asList(classNames)) {
            @Override
            protected void convert(ViewHolder holder, String item) {
                ((TextView) holder.getView(R.id.item_class_tv)).setText(item);
            }
        });
    }
}
