/*
 * Binds topic circle entries into a list whose row layout the caller supplies; each row shows the
 * plugin's title and loads its icon with the placeholder image loader.
 */
package com.qualatec.cloudcampus.module.feed.classfeed.banner.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.module.feed.classfeed.banner.bean.TopicCircleBean;
import com.qualatec.cloudcampus.view.adapter.BaseListAdapter2;
import com.qualatec.cloudcampus.view.adapter.ViewHolder;
import com.qualatec.thrift.plugin.Plugin;

import java.util.List;

public class TopicCircleAdapter extends BaseListAdapter2<TopicCircleBean> {
    public TopicCircleAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public TopicCircleAdapter(Context context, int layoutId, List<TopicCircleBean> mDatas) {
        super(context, layoutId, mDatas);
    }

    @Override
    protected void convert(ViewHolder holder, TopicCircleBean topicCircleBean) {
        // The row layout must contain tv_shortcut_placeholder1 and imgView_shortcut_placeholder1,
        // and topicPlugin is read without a null check.
        Plugin categoryPlugin = topicCircleBean.topicPlugin;
        holder.setText(R.id.tv_shortcut_placeholder1, categoryPlugin.title);
        ImageView imgView = (ImageView)holder.getView(R.id.imgView_shortcut_placeholder1);
        ImageLoaderUtils.displayPlaceholderImage(categoryPlugin.getIconUrl(), imgView);
    }
}
