/*
 * Shows every topic circle in a list, each row giving its icon, title, latest time and notice
 * text. onInitData builds an adapter over topicList, attaches it, then subscribes to
 * TopicCircleRepository.getTopicCircles(false). Each emitted list replaces topicList in place and
 * notifies the adapter. The error handler is empty, so a failed load leaves the list as it was.
 * Tapping a row reports the click and hands the topic's jumpUrl to UrlRouter.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;

import com.qualatec.common.util.StringUtils;
import com.qualatec.framework.util.DateUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.repository.TopicCircleRepository;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.TopicCircleBean;
import com.qualatec.cloudcampus.module.report.StatEvent;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.cloudcampus.util.UrlRouter;
import com.qualatec.cloudcampus.view.image.CircleUrlImageView;
import com.qualatec.cloudcampus.view.recycler.RecyclerAdapter;
import com.qualatec.cloudcampus.view.recycler.RecyclerViewHolder;
import com.qualatec.cloudcampus.view.recycler.layoutmanager.XLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class TopicAllActivity extends TitleBarActivity {

    @Bind(R.id.list_topic)
    RecyclerView mList_topic;
    private TopicCircleRepository topicPresenter = new TopicCircleRepository();
    /**
     * The adapter holds this same instance, so updates must change it in place rather than assign
     * a new list.
     */
    private List<TopicCircleBean> topicList = new ArrayList<>();
    private RecyclerAdapter adapter = null;

    @Override
    public void onInitTitle() {
        setTitleText(getString(R.string.topic_all));
        setBackBtn();
    }

    @Override
    public int getContentView() {
        return R.layout.activity_topic;
    }

    @Override
    public void onInitView() {
        // Adds nothing beyond the base class. The list is set up in onInitData.
        super.onInitView();
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {
        super.onInitData(savedInstanceState);
        adapter = new RecyclerAdapter<TopicCircleBean>(TopicAllActivity.this, R.layout.fragment_message_item, topicList) {
            @Override
            protected void convert(RecyclerViewHolder holder, final TopicCircleBean bean) {
                // Row text and icon are set only when topicPlugin is present. The count object
                // supplies both the time and the notice line.
                if(bean.topicPlugin != null) {
                    if(bean.topicPlugin.getCount() != null) {
                        holder.setText(R.id.homepage_righttextview_time, DateUtils.formatTime(bean.topicPlugin.getCount().time));
                        holder.setText(R.id.homepage_bottomtextview_notice, bean.topicPlugin.getCount().content);
                    }
                    // The icon is loaded only for a non-empty URL, with a loading placeholder
                    // shown until it arrives.
                    if(StringUtils.isNotEmpty(bean.topicPlugin.iconUrl)){
                        ImageLoaderUtils.displayImageWithPlaceholder(bean.topicPlugin.iconUrl, (CircleUrlImageView) holder.getView(R.id.homepage_lvitem_icon),R.drawable.plugin_loading);
                    }
                    holder.setText(R.id.homepage_topleft_textview, bean.topicPlugin.title);
                }
                // Both red-dot indicators are hidden on every row.
                holder.setVisible(R.id.homepage_redot, false);
                holder.setVisible(R.id.image_redot, false);

                holder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the topic title with this screen as the source, then routes to
                        // the topic's jumpUrl.
                        StatEvent.TOPICS_ITEM_CLICKED.putParam("type", bean.topicPlugin.getTitle()).putParam("from", "TopicAllActivity").report();
                        UrlRouter.getInstance().open(TopicAllActivity.this, bean.topicPlugin.jumpUrl);
                    }
                });
            }
        };
        mList_topic.setLayoutManager(new XLinearLayoutManager(this));
        mList_topic.setAdapter(adapter);
        // Both subscribers are raw Action1, so the first casts its value to the topic list and the
        // second casts it to Throwable.
        topicPresenter.getTopicCircles(false).subscribe(new Action1(){
            @Override
            public void call(Object o){
                onTopicsLoaded((List<TopicCircleBean>)o);
            }

            void onTopicsLoaded(List<TopicCircleBean> list) {
                // Each emission fully replaces the previous contents, not appending to them.
                topicList.clear();
                topicList.addAll(list);
                adapter.notifyDataChanged();
            }
        }, new Action1(){
            @Override
            public void call(Object o){
                onLoadError((Throwable)o);
            }

            // Errors are swallowed, so on a first-load failure the list stays empty and no message
            // is shown.
            void onLoadError(Throwable throwable) {
            }
        });
    }
}
