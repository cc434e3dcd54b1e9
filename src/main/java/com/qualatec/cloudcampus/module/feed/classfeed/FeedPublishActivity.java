/*
 * Compose screen that publishes a post with text and photos, either to the class feed or, when
 * launched with a nonzero activityId, under that activity. It serves as the
 * FeedPublisher.FeedTarget: the send button creates a FeedPublisher, which reads text, photos and
 * ids through the getters here and reports back through markPosting, onPostDone or showError.
 * After a successful post, saveFeed writes a local copy stamped with startTime to the database and
 * posts an EventBus event for other screens. Most of the rest switches the bottom area between the
 * soft keyboard and an emoji pager. The static currentState (30 input, 20 emoji) and the flags
 * firstInput, switchingState and emojiPending are shared by the click handlers, the layout-resize
 * listener and PublishHandler, which applies the resulting visibility on the main thread.
 */
package com.qualatec.cloudcampus.module.feed.classfeed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.OnClick;

import com.qualatec.common.util.KeyboardUtils;
import com.qualatec.common.util.ToastUtil;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.account.AccountManager;
import com.qualatec.cloudcampus.event.FeedPublishedEvent;
import com.qualatec.cloudcampus.event.FeedUpdatedEvent;
import com.qualatec.cloudcampus.data.DatabaseHelper;
import com.qualatec.cloudcampus.module.feed.bean.AmusementFeedBean;
import com.qualatec.cloudcampus.module.feed.bean.FakeFeed;
import com.qualatec.cloudcampus.module.feed.bean.FeedBean;
import com.qualatec.cloudcampus.module.feed.bean.GrowRecordBean;
import com.qualatec.cloudcampus.player.FeedPublisher;
import com.qualatec.cloudcampus.ui.common.PublishActivity;
import com.qualatec.cloudcampus.util.ResourceUtils;
import com.qualatec.cloudcampus.view.ResizeLayout;
import com.qualatec.cloudcampus.view.emoji.Emojicon;
import com.qualatec.cloudcampus.view.indicator.IconPageIndicator;
import com.qualatec.thrift.cloudcampus.LinkText;
import com.qualatec.thrift.cloudcampus.UpdateType;
import logging.core.Logger;
import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FeedPublishActivity extends PublishActivity
        implements TextWatcher, FeedPublisher.FeedTarget, EmojiKeyboardView.OnEmojiconBackspaceClickedListener {
    private static final String TAG = FeedPublishActivity.class.getSimpleName();
    /**
     * Returned by getMaxContentLength as the text limit for the inherited editor.
     */
    public final static int MAX_TEXT_LENGTH = 2000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_SENDING = 1;
    private static final int STATE_SENT = 2;
    private static final int STATE_FAILED = 1;

    /**
     * Both are static, so they outlive an activity instance; onInitView sets firstInput back to
     * true and onStop sets currentState back to 30, so each new screen starts in input mode.
     */
    private static boolean firstInput = true;
    // 30: 输入状态, 20: 表情状态
    private static int currentState = 30;

    private EmojiKeyboardView emojiView;
    private LinearLayout faceContainer;
    private ViewPager facePager;
    private LinearLayout emojiLayout;
    private ImageView emojiImage;

    private IconPageIndicator pageIndicator;
    /**
     * Taken when the activity object is constructed; it is both the fake id handed to the
     * publisher and the creation time of the locally saved FakeFeed.
     */
    private long startTime = System.currentTimeMillis();
    private long activityId = 0L;
    /**
     * switchingState tells PublishHandler that the next input-state message comes from a
     * deliberate toggle, not a stray resize; emojiPending gates changeToInputState and is set when
     * the emoji panel is requested or the handler hides the bar.
     */
    private boolean switchingState = false;
    private boolean emojiPending = false;

    /**
     * The handler keeps only a weak reference to the activity, and onDestroy clears its queue.
     */
    private final Handler handler = new PublishHandler(this);

    private boolean isAmusement = false;

    private EmojiKeyboardView.OnEmojiconClickListener emojiSelectListener = new EmojiKeyboardView.OnEmojiconClickListener() {
        @Override
        public void onEmojiconClicked(Emojicon emojicon) {
            Logger.debug("Input:   " + emojicon);
            // mContent is the inherited content field; the chosen emoji is inserted there.
            mContent.insertEmojicon(emojicon);
        }
    };
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the indicator on the same page when the user swipes the pager.
            pageIndicator.setCurrentItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onRightClick(View view) {
        super.onRightClick(view);
        // Disabled at once so a second tap cannot start another publish; showError calls
        // updateSendButton, which sets the button state again from the current content.
        view.setClickable(false);
        Logger.debug("send feed");
        FeedPublisher publisher = new FeedPublisher();
        publisher.publish(this);
    }

    @Override
    public void onInitData(Bundle savedInstanceState) {

        super.onInitData(savedInstanceState);
        // A missing extra gives 0, which saveFeed treats as a class-feed post.
        activityId = getIntent().getLongExtra("activityId", 0);
        // Separate from activityId: this flag decides title, hint, help tip and the send-button
        // rule.
        isAmusement = getIntent().getBooleanExtra("amusement_election", false);
    }

    @Override
    public long getAmusementId() {
        return activityId;
    }

    @Override
    public boolean isReady() {
        // True when there is text or at least one photo, e.g. empty text with two photos is ready.
        return !TextUtils.isEmpty(getLinkText().getText()) || getPicPaths().size() != 0;
    }

    @Override
    public LinkText getLinkText() {
        return new LinkText(getContentText());
    }

    @Override
    public void markPosting() {
        showProgressDialog(R.string.upload);
    }

    @Override
    public void onPostDone() {
        dismissProgressDialog();
        // 保存feed到数据库
        saveFeed();
        // finish, called next, replaces this result with 10 when the inherited publishClicked flag
        // is set, because the last setResult before finishing wins.
        setResult(20);
        finish();
    }

    private void saveFeed() {
        // 用于保存到数据库
        FakeFeed fakeFeed = new FakeFeed(AccountManager.getInstance().getCurrentUserInfo(), getLinkText(), getPicPaths(), startTime);

        try {
            // Amusement id 0 means a class-feed post: it is saved both as a FeedBean and as a
            // GrowRecordBean for the current user. A nonzero id is stored on the FakeFeed and
            // saved as an AmusementFeedBean.
            if (getAmusementId() == 0L) {
                // 发布班级圈
                FeedBean bean = new FeedBean(fakeFeed);
                DatabaseHelper.getCurrentHelper().getDao(FeedBean.class).createOrUpdate(bean);
                // 用于成长纪录
                GrowRecordBean growRecord = new GrowRecordBean(fakeFeed, AccountManager.getInstance().getUserId());
                DatabaseHelper.getCurrentHelper().getDao(GrowRecordBean.class).createOrUpdate(growRecord);
                // 发出班级圈feed已发布消息
                EventBus.getDefault().post(new FeedPublishedEvent());
            } else {
                // 发布活动类Feed
                fakeFeed.amusementId = getAmusementId();
                AmusementFeedBean bean = new AmusementFeedBean(fakeFeed);
                DatabaseHelper.getCurrentHelper().getDao(AmusementFeedBean.class).createOrUpdate(bean);
                // 不用发出FeedPublishedEvent
                // 发出活动feed发布消息
                EventBus.getDefault().post(new FeedUpdatedEvent(bean));
            }

        } catch (SQLException e) {
            // A database failure is only printed; saveFeed returns normally, so onPostDone still
            // sets the result and finishes.
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String msg) {
        dismissProgressDialog();
        updateSendButton();
        ToastUtil.show(msg);
    }

    @Override
    public long getFakeId() {
        return startTime;
    }

    @Override
    public List<String> getPicPaths() {
        // A new list each call, so the publisher cannot change photoPaths through it.
        return new ArrayList<>(photoPaths);
    }

    @Override
    public void onInitTitle() {
        super.onInitTitle();

        if (isAmusement) {
            setTitleID(R.string.activity_record_publish_title);
        } else {
            setTitleText("发动态");
        }
        setRightText("发布");
        setBackBtn();
        // Run during title setup so the send button starts out disabled or enabled according to
        // the content present.
        updateSendButton();
    }

    @Override
    public void onInitView() {
        super.onInitView();
        final EditText contentEdit = getContentEdit();
        contentEdit.addTextChangedListener(this);

        getRootView().findViewById(R.id.rl_publish_group).setVisibility(View.GONE);
        // Each size change of this root, such as the soft keyboard opening or closing, posts the
        // current state to the handler.
        ResizeLayout resizeLayout = (ResizeLayout) getRootView().findViewById(R.id.rl_publish_root);
        // Lets the first resize message show the emoji bar and bring up the keyboard.
        firstInput = true;

        resizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                Message message = handler.obtainMessage();
                message.what = currentState;
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        });

        initEmojiViews();
        contentEdit.requestFocus();
    }

    @Override
    public String getContentHint() {
        return isAmusement
                ? getString(R.string.vote_photo_feed_publish_input_hint)
                : ResourceUtils.getString(R.string.activity_publish_feed_hint);
    }

    @Override
    public int getMaxContentLength() {
        return MAX_TEXT_LENGTH;
    }

    @Override
    public void onPhotosChanged(ArrayList<String> photosPath) {
        updateSendButton();
        super.onPhotosChanged(photosPath);
    }

    @OnClick(R.id.ll_publish_editContainer)
    void editContainerClick(View v) {
        Logger.debug("R.id.ll_publish_editContainer :");
        changeToInputState();
    }

    @OnClick(R.id.activity_publish_emoji_img)
    void emoji_imgClick(View v) {
        changeToEmojiState();
    }

    private void changeToInputState() {
        // Acts only when emojiPending is set; otherwise a tap on the edit area changes nothing
        // here. Both state branches hide the face panel, and only the emoji branch moves the state
        // back to 30.
        if (emojiPending) {
            switchingState = true;
            emojiPending = false;
            Message message = handler.obtainMessage();
            Logger.debug("changeToInputState");

            if (currentState == 20) {
                Logger.debug("changeToInputState currentState == Constant.EMOJI_STATE");
                hideView(faceContainer);
                currentState = 30;
            } else if (currentState == 30) {
                Logger.debug("changeToInputState currentState == Constant.INPUT_STATE");
                hideView(faceContainer);
            }
            KeyboardUtils.requestKeyboard(this);
            handler.sendMessage(message);
        }
    }

    private void changeToEmojiState() {
        // Toggle. From 30: state becomes 20, the keyboard is hidden, pages are set up again, and
        // 50 ms later the handler shows the bar and panel. From 20: state becomes 30, the keyboard
        // is shown, and the delayed case-30 message, with switchingState true, shows the bar,
        // hides the panel and clears switchingState.
        switchingState = true;
        emojiPending = true;

        if (currentState == 30) {
            currentState = 20;
            KeyboardUtils.hideKeyboard(this);
            emojiView.setupPages(facePager, emojiSelectListener);
            // The message names the new state, so the panel follows it even when no keyboard resizes the layout.
            handler.sendEmptyMessageDelayed(currentState, 50);
        } else if (currentState == 20) {
            currentState = 30;
            KeyboardUtils.showKeyboard(this);
            handler.sendEmptyMessageDelayed(currentState, 50);
        }
    }

    private void initEmojiViews() {

        View rootView = getRootView();
        emojiLayout = (LinearLayout) rootView.findViewById(R.id.activity_publish_emoji_rl);
        emojiImage = (ImageView) rootView.findViewById(R.id.activity_publish_emoji_img);
        facePager = (ViewPager) rootView.findViewById(R.id.input_face_viewPager);
        pageIndicator = (IconPageIndicator) rootView.findViewById(R.id.popup_input_face_viewpager_indicator);
        faceContainer = (LinearLayout) rootView.findViewById(R.id.input_face_viewPager_ll);

        emojiView = new EmojiKeyboardView(this);
        emojiView.setupPages(facePager, emojiSelectListener);
        emojiView.setOnEmojiconBackspaceClickedListener(this);

        pageIndicator.setOnPageChangeListener(pageChangeListener);
        pageIndicator.setViewPager(facePager, facePager.getCurrentItem());
    }

    private void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    public void updateSendButton() {
        // Activity posts need both photos and text, and class posts need either one; e.g. text
        // alone enables sending only when isAmusement is false.
        if (isAmusement) {
            clickableRightText(hasPhotos() && hasContent());
        } else  {
            clickableRightText(hasPhotos() || hasContent());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        currentState = 30;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public List<UpdateType> needConfig() {
        return null;
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // A single key event is built and dispatched straight to the content field, so deletion
        // happens in the field as though the key had been pressed.
        KeyEvent event = new KeyEvent(0, 0, 0, 67, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        mContent.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Drops pending delayed state messages so none reach the views after destroy.
        handler.removeCallbacksAndMessages(null);
        emojiView = null;
        super.onDestroy();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSendButton();
    }

    @Override public void afterTextChanged(Editable s) {
        updateSendButton();
    }

    private static class PublishHandler extends Handler {
        private WeakReference<FeedPublishActivity> activityRef;

        private PublishHandler(FeedPublishActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Logger.debug("handleMessage");
            FeedPublishActivity ownerActivity = activityRef.get();
            if (ownerActivity !=null ) {
                switch (msg.what) {
                    case 30:
                        Logger.debug( "handleMessage currentState == Constant.INPUT_STATE");
                        if (ownerActivity.switchingState || firstInput) {
                            ownerActivity.showView(ownerActivity.emojiLayout);
                            ownerActivity.hideView(ownerActivity.faceContainer);
                            ownerActivity.emojiImage.setImageResource(R.drawable.ic_keyboard_mood);
                            if (firstInput) {
                                KeyboardUtils.showKeyboard(ownerActivity);
                                ownerActivity.switchingState = true;
                            } else {
                                ownerActivity.switchingState = false;
                            }

                            firstInput = false;
                        } else {
                            ownerActivity.hideView(ownerActivity.emojiLayout);
                            ownerActivity.hideView(ownerActivity.faceContainer);
                            currentState = 30;
                            ownerActivity.emojiPending = true;
                        }
                        break;

                    case 20:
                        Logger.debug("handleMessage  Constant.EMOJI_STATE");
                        ownerActivity.showView(ownerActivity.emojiLayout);
                        ownerActivity.showView(ownerActivity.faceContainer);
                        ownerActivity.emojiImage.setImageResource(R.drawable.ic_keyboard_type);
                        break;
                }
            }
        }
    }

    @Override
    public void finish() {
        // publishClicked is inherited; when set, result code 10 is reported regardless of an
        // earlier setResult.
        if (publishClicked) {
            setResult(10);
        }
        super.finish();
    }

    @Override
    public Boolean showHelpTip() {
        // The help tip is shown only for activity posts.
        return isAmusement;
    }

    @Override
    public String getHelpTipText() {
        return getString(R.string.vote_feed_publish_tip);
    }
}
