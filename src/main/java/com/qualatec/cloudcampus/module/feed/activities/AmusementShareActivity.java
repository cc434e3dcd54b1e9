/*
 * Shows the activity passed in the "share" intent extra as a preview card with an editable
 * caption. It posts the activity as a class feed when the title bar's right button is pressed.
 * onInitView must read the extra first, since onRightClick sends that same Share object.
 */
package com.qualatec.cloudcampus.module.feed.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.event.FeedPublishedEvent;
import com.qualatec.cloudcampus.image.ImageLoaderUtils;
import com.qualatec.cloudcampus.net.NetworkManager;
import com.qualatec.cloudcampus.ui.base.TitleBarActivity;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.PostFeedRsp;
import com.qualatec.thrift.cloudcampus.Share;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

/**
 * 把活动（extra "share"）连同一段话分享到班级圈：发送 feedType 为1、带 Share 的 PostFeedRequest
 */
public class AmusementShareActivity extends TitleBarActivity {

    @Bind(R.id.amusement_share_text)
    EditText shareText;
    @Bind(R.id.share_icon)
    ImageView shareIcon;
    @Bind(R.id.share_title)
    TextView shareTitle;

    private Share share;

    @Override
    public int getContentView() {
        return R.layout.activity_amusement_share;
    }

    @Override
    public void onInitTitle() {
        setBackBtn();
        setTitleText("分享到班级圈");
        setRightText("分享");
    }

    @Override
    public void onInitView() {
        super.onInitView();
        // Without a Share there is nothing to preview or post, so the screen closes; the early
        // return keeps the null away from the getters below.
        share = (Share) getIntent().getSerializableExtra("share");
        if (share == null) {
            finish();
            return;
        }
        // The caption starts as the activity summary, and whatever the user leaves in the field
        // becomes the text of the posted feed.
        shareText.setText(share.getSummary());
        shareTitle.setText(share.getTitle());
        ImageLoaderUtils.loadImage(share.getCoverURL(), shareIcon);
    }

    @Override
    public void onRightClick(final View v) {
        // Blocks repeated taps from posting twice. It is re-enabled only on error, since on
        // success the screen closes.
        v.setClickable(false);
        // Per the class comment, 1 is the feed type for a share, and the Share travels with the
        // caption text.
        NetworkManager.getInstance().postFeed(new LinkText(shareText.getText().toString()), null, 0, 0, 1, share)
                .subscribe(new Action1<PostFeedRsp>() {
                    @Override
                    public void call(PostFeedRsp rsp) {
                        ToastUtil.show("分享成功");
                        // Posts FeedPublishedEvent on the default EventBus so any registered
                        // subscriber learns that a feed was published.
                        EventBus.getDefault().post(new FeedPublishedEvent());
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        v.setClickable(true);
                        ToastUtil.show(throwable.getMessage());
                    }
                });
    }
}
