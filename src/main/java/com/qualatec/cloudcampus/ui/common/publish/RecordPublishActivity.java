/*
 * Publishes a voice post. On data init it immediately opens the recorder with request code FLAG_5,
 * so the recording comes back through the base class to the FLAG_5 handler. The form uses FLAG_3,
 * FLAG_5 and FLAG_9 handlers, and the right action needs FLAG_3 and FLAG_5 valid. Pressing it
 * gathers the text and audio bundles, stores a FakeFeed-backed bean in the local database,
 * announces it with FeedUpdatedEvent, hands it to FeedTaskManager and closes. Back and the left
 * title button ask for confirmation only while a required handler holds valid input.
 */
package com.qualatec.cloudcampus.ui.common.publish;

import logging.core.Logger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qualatec.common.util.DialogUtil;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.FeedUpdatedEvent;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.media.RecorderActivity;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.bean.FakeFeed;
import com.qualatec.cloudcampus.module.feed.task.FeedTaskManager;
import com.qualatec.thrift.cloudcampus.Audio;
import com.qualatec.thrift.cloudcampus.LinkText;

import java.sql.SQLException;

import org.greenrobot.eventbus.EventBus;

public class RecordPublishActivity extends PublishBaseActivity {

    /**
     * 发布录音动态所对应的投票活动id<BR>
     */
    private long activityId = 0;

    @Override
    public int getPublishType() {
        // 4 + 16 + 256 = 276, so the base class creates three handlers.
        return PUBLISH_FLAG_3 + PUBLISH_FLAG_5 + PUBLISH_FLAG_9;
    }

    @Override
    public int getRequiredFlags() {
        // FLAG_9 gets a handler but is not required, either for enabling send or for the exit
        // prompt.
        return PUBLISH_FLAG_3 + PUBLISH_FLAG_5;
    }

    @Override
    public int getInputHintResId() {
        return R.string.vote_audio_feed_publish_input_hint;
    }

    @Override
    public int getTipResId() {
        return R.string.vote_feed_publish_tip;
    }

    @Override
    public void onInitData(Bundle bundle) {
        super.onInitData(bundle);
        Intent intent = getIntent();
        activityId = intent.getLongExtra("activityId", 0);
        // The request code is FLAG_5, which is how onActivityResult matches the recorder's result
        // to the audio handler.
        startActivityForResult(new Intent(this, RecorderActivity.class), PUBLISH_FLAG_5);
    }

    @Override
    public void onInitTitle() {
        super.onInitTitle();
        setRightText(R.string.activity_record_publish_commit);
        setTitleID(R.string.activity_record_publish_title);
    }

    @Override
    public void onRightClick(View v) {
        super.onRightClick(v);
        Logger.debug("onRightClick to send audio feed");
        // Disables the tapped view before publishing, preventing a repeated send while this runs.
        v.setClickable(false);
        // Calls this class's own private initHandlers, which publishes; it does not rebuild the
        // base class handlers, since private methods are not overridden.
        initHandlers();
    }

    private void initHandlers() {
        // The keys "text", "filePath" and "during" are read from the bundles that the FLAG_3 and
        // FLAG_5 handlers return from collectData.
        String text = getFlagBundle(PUBLISH_FLAG_3).getString("text");
        Bundle audioBundle = getFlagBundle(PUBLISH_FLAG_5);
        String audioPath = audioBundle.getString("filePath");
        int duration = audioBundle.getInt("during");

        // Nothing is published and the screen stays open if no recording path is present.
        if (StringUtils.isNotEmpty(audioPath)) {
            // 组装对象进行发布
            showProgressDialog("发布中");
            FeedTaskManager.getInstance().publishActivity(createAudioFeed(text, audioPath, duration));
            // The dialog is dismissed as soon as publishActivity returns.
            dismissProgressDialog();
            finish();
        }
    }

    private AmusementFeedBean createAudioFeed(String text, String audioPath, int duration) {
        Audio audio = new Audio();
        audio.setAudioURL(audioPath);
        audio.setDuration(duration);
        // The current time becomes the feed's timestamp.
        long timeInMills = System.currentTimeMillis();
        FakeFeed feed = new FakeFeed(AccountManager.getInstance().getUserId(), new LinkText(text), audio, timeInMills, activityId);
        AmusementFeedBean feedBean = new AmusementFeedBean(feed);
        // A failed local save is only printed; the event and the publish still go ahead with the
        // same bean.
        try {
            DatabaseHelper.getInstance().getDao(AmusementFeedBean.class).createOrUpdate(feedBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Posted before returning, so listeners see the new feed before publishActivity is called
        // with it.
        EventBus.getDefault().post(new FeedUpdatedEvent(feedBean));
        return feedBean;
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onLeftClick(View v) {
        confirmExit();
    }

    private void confirmExit() {
        // Without valid required input the screen closes at once. Otherwise the dialog's confirm
        // closes it and cancel leaves it open.
        if (hasPendingData()) {
            DialogUtil.showConfirmDialog(RecordPublishActivity.this, getString(R.string.record_publish_back_confirm),
                    new DialogUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        } else {
            finish();
        }
    }
}
