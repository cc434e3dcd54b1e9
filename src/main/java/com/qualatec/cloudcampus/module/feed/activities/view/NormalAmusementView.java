/*
 * Fills the activity detail header from the amusement field it inherits: cover image, topic,
 * description and the participant, like and comment counts. inflateLayout supplies the header
 * layout, and bindData copies the data into it, returning early while no amusement is set.
 */
package com.qualatec.cloudcampus.module.feed.activities.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.common.util.StringUtils;

/** 普通活动详情头部：封面、主题、内容和参与/点赞/评论数 */

public class NormalAmusementView extends AmusementView {

    public NormalAmusementView(Context context) {
        super(context);
        // These two views stay hidden in this header. The lookups need the layout to be in place
        // once the superclass constructor returns.
        findViewById(R.id.class_amusement_join).setVisibility(GONE);
        findViewById(R.id.empty_view_fl).setVisibility(GONE);
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_amusement_detail_head, this, true);
    }

    @Override
    protected void bindData() {
        if (amusement == null)
            return;
        ImageView cover = (ImageView) findViewById(R.id.class_amusement_img);
        if (StringUtils.isNotEmpty(amusement.photoURL)) {
            ImageLoaderUtils.loadImage(amusement.photoURL, cover);
        } else {
            // Without a photo URL, a bundled banner image is shown instead.
            cover.setImageResource(R.drawable.class_feed_banner2);
        }
        setText(R.id.class_amusement_topic, amusement.actName);
        // A missing content object shows as empty text instead of failing.
        setText(R.id.class_amusement_des, amusement.content == null ? "" : amusement.content.getText());
        // Each count is turned into a string (12 becomes "12") and formatted into its resource
        // template.
        setText(R.id.class_amusement_count_number, getResources().getString(R.string.class_amusement_user, amusement.useCount + ""));
        setText(R.id.class_amusement_count_mark, getResources().getString(R.string.class_amusement_mark, amusement.likeCount + ""));
        setText(R.id.class_amusement_count_comment, getResources().getString(R.string.class_amusement_comment, amusement.commentCount + ""));
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
