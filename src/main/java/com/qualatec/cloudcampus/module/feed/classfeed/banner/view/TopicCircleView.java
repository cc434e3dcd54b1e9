/*
 * Shows topic circles in a four-column grid and reports a click on one as its plugin. The grid's
 * adapter is built once over the topicCircles list, and setTopicCircles refills that same list in
 * place and then notifies the adapter. The item click handler reads the bean at the clicked
 * position from that list. It forwards the bean's plugin only to a listener set through
 * setOnItemClickListener.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.adapter.TopicCircleAdapter;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.TopicCircleBean;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.thrift.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

public class TopicCircleView extends LinearLayout {

    private static final int COLUMN_COUNT = 4;
    /**
     * Handed to TopicCircleAdapter at construction and indexed by grid position on click, so only
     * its contents change, never the instance.
     */
    List<TopicCircleBean> topicCircles = new ArrayList<>();
    GridView gridView;
    BaseListAdapter2<TopicCircleBean> adapter;
    TopicClickListener clickListener;

    public TopicCircleView(Context context) {
        super(context);
        initView(context);
    }

    public TopicCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopicCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        addView(View.inflate(context, R.layout.fragment_class_feed_topic_circle, null));
        gridView = (GridView) findViewById(R.id.gridView_topic_circle);
        gridView.setNumColumns(COLUMN_COUNT);
        adapter = new TopicCircleAdapter(context, R.layout.item_class_topic_grid, topicCircles);
        gridView.setAdapter(adapter);
        // The clickListener field is read at click time, so a listener set after initView still
        // receives clicks.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicCircleBean bean = topicCircles.get(position);
                // Nothing is reported when StringUtils.isNotEmpty rejects the bean or when no
                // listener has been set yet.
                if (StringUtils.isNotEmpty(bean) && TopicCircleView.this.clickListener != null) {
                    TopicCircleView.this.clickListener.onTopicClick(bean.topicPlugin);
                }
            }
        });
    }

    public void setTopicCircles(List<TopicCircleBean> data) {
        topicCircles.clear();
        topicCircles.addAll(data);
        // The grid redraws for the refilled list only after this notification.
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(TopicClickListener clickListener) {

        this.clickListener = clickListener;
    }

    public interface TopicClickListener {
        void onTopicClick(@NonNull Plugin topicPlugin);
    }

}
