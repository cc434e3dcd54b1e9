/*
 * Builds a chat-style input bar that switches between the system soft keyboard and an in-app emoji
 * pager, then hands typed text and button clicks to listeners set by the host. The class inflates
 * its layout, wires every button to one shared click handler, and tracks the active input mode in
 * one per-instance field. Toggling runs the switch step while the old mode is still stored and
 * writes the new mode afterwards, because the icon update reads the old mode. A keyboard-state
 * helper reports when the keyboard shows or hides, which scrolls an enclosing ScrollView to this
 * bar. Unsent text can be saved and restored per conversation id through a shared input cache.
 */
package com.qualatec.cloudcampus.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import logging.core.Logger;
import com.qualatec.common.util.StringUtils;
import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.manger.InputCacheManager;
import com.qualatec.cloudcampus.module.feed.classfeed.EmojiKeyboardView;
import com.qualatec.cloudcampus.view.emoji.Emojicon;
import com.qualatec.cloudcampus.view.indicator.IconPageIndicator;
import com.qualatec.cloudcampus.view.keyboard.KeyboardHelper;
import com.qualatec.cloudcampus.view.text.RichEditText;

import java.io.Serializable;

public class InputBarLayout extends FrameLayout implements View.OnClickListener,
        EmojiKeyboardView.OnEmojiconBackspaceClickedListener, Serializable{
    static final String TAG = InputBarLayout.class.getSimpleName();

    /**
     * Button layouts accepted by setCheckBtn. Any other value is stored but changes no visibility.
     */
    public static final int BTN_MODE_FULL = 0x10;
    public static final int BTN_MODE_SIMPLE = 0x11;

    /**
     * Values for the inputMode field, compared by equality only.
     */
    private static final int EMOJI_INPUT_MODE = 20;
    private static final int KEYBOARD_INPUT_MODE = 30;

    /**
     * Host callback for the collect icon. The icon is hidden until the host changes its
     * visibility.
     */
    public interface CollectionListener {
        void onCollectClick(View v);
    }

    /**
     * Host callbacks for send and panel events. Every method except onSend has an empty default,
     * so a host implements only the events it needs.
     */
    public interface InputListener {
        void onSend(String text);
        default void onPicChoose() {}
        /** After every click on the bar. */
        default void onInputReset() {}
        /** Emoji and keyboard input swapped. */
        default void onInputSwitched() {}
        default void onInputShown() {}
        default void onInputHidden() {}
        /** The sent text was cleared from the field. */
        default void onInputCleared() {}
    }

    /**
     * Each constructor stores the context before calling initView, because initView inflates and
     * looks up system services through it.
     */
    public InputBarLayout(Context context) {
        super(context);
        this.context = context;
        initView();
        // keeps a reference to the hotfix Hack class
        Class<Hack> hackClass = Hack.class;
    }

    public InputBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        // keeps a reference to the hotfix Hack class
        Class<Hack> hackClass = Hack.class;
    }

    public InputBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
        // keeps a reference to the hotfix Hack class
        Class<Hack> hackClass = Hack.class;
    }

    @Override
    public void onClick(View v) {
        // All registered buttons share this handler, which dispatches on view id. Ids not listed
        // fall to the empty default branch but still reach the reset callback below.
        Logger.log(TAG, "onClick event");
        switch (v.getId()) {
            case R.id.check_input_adjust:
            case R.id.check_input_adjust_right:
                Logger.log(TAG, "click Emoji & Keyboard switch ");
                toggleInputMode();
                break;
            // Sending reads the field, hands the text to onSend, clears the field, reports the
            // clear, hides the keyboard and scrolls. inputListener is used here without a null
            // check.
            case R.id.input_send_btn:
                Logger.log(TAG, "send button");
                String text = editText.getText().toString();                //将输入内容发送给外部
                inputListener.onSend(text);
                editText.setText("");                                       //发送完毕后清空信息
                inputListener.onInputCleared();
                hideKeyboard();                                             //发送完毕后关闭键盘
                scrollToBottom();
                break;
            // Tapping the text field while the emoji panel is active toggles back to keyboard
            // mode. In keyboard mode the tap changes nothing.
            case R.id.input_et:
                Logger.log(TAG, "click EditText view  change to keyboard model");
                if (inputMode != KEYBOARD_INPUT_MODE){
                    toggleInputMode();
                }
                break;
            // Opening the picture chooser also closes the emoji panel if it is open, which puts
            // the bar back in keyboard mode.
            case R.id.pic_choose:
                Logger.log(TAG, "click pic choose button jump to keyboard model");
                inputListener.onPicChoose();
                hideFaceIfShown();
                break;
            case R.id.check_information_coll:
                if (collectionListener != null) {
                    collectionListener.onCollectClick(collectIcon);
                }
                break;
            default:
                ;
        }
        // Runs after every click, including ids with no case, once a listener is set.
        if (inputListener != null) {
            inputListener.onInputReset();
        }
    }

    private void initView() {
        // With this view as root, View.inflate attaches the layout to the bar and returns the root
        // itself, so rootView is this view.
        rootView = View.inflate(context, R.layout.input_view_layout, this);
        inputContainer = (LinearLayout) rootView.findViewById(R.id.input_view_rl);
        emojiContainer = (LinearLayout) rootView.findViewById(R.id.activity_publish_emoji_rl);
        emojiToggle = (ImageView) rootView.findViewById(R.id.check_input_adjust);
        emojiToggleRight = (ImageView) rootView.findViewById(R.id.check_input_adjust_right);
        collectIcon = (ImageView) rootView.findViewById(R.id.check_information_coll);
        editText = (RichEditText) rootView.findViewById(R.id.input_et);
        picChooseButton = (ImageView) rootView.findViewById(R.id.pic_choose);
        sendButton =(TextView) rootView.findViewById(R.id.input_send_btn);
        syncCheckBox = (CheckBox) rootView.findViewById(R.id.is_sync_class_circle);
        facePager = (ViewPager) rootView.findViewById(R.id.input_face_viewPager);
        pageIndicator = (IconPageIndicator) rootView.findViewById(
                R.id.popup_input_face_viewpager_indicator);

        faceContainer = (LinearLayout) rootView.findViewById(R.id.input_face_viewPager_ll);

        // The emoji view fills facePager with pages. A tapped emoji goes into the field at the
        // cursor, and the backspace key comes back to onEmojiconBackspaceClicked.
        EmojiKeyboardView emojiView = new EmojiKeyboardView(context);
        emojiView.setupPages(facePager, new EmojiKeyboardView.OnEmojiconClickListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                editText.insertEmojicon(emojicon);
            }

        });

        emojiView.setOnEmojiconBackspaceClickedListener(this);
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        // The indicator is bound to the pager at the pager's current page.
        pageIndicator.setViewPager(facePager, facePager.getCurrentItem());


        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // The field is made focusable and asks for focus, so it holds focus when the bar first
        // shows.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The right-hand toggle and the collect icon start hidden. setCheckBtn does not show them
        // in either mode.
        emojiToggleRight.setVisibility(View.GONE);
        collectIcon.setVisibility(View.GONE);

        editText.setOnClickListener(this);
        emojiToggle.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        picChooseButton.setOnClickListener(this);
        emojiToggleRight.setOnClickListener(this);
        collectIcon.setOnClickListener(this);

        inputMethodManager =  (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The helper watches the keyboard using emojiContainer and the input method manager, and
        // reports show and hide events to the listener below.
        keyboardHelper = new KeyboardHelper(emojiContainer, inputMethodManager);
        keyboardHelper.setOnKeyboardStateListener(new KeyboardHelper.OnKeyboardStateListener() {
            @Override
            public void onKeyboardHidden() {
                Logger.log(TAG, "keyboard is hidden");
                // When the keyboard closes in keyboard mode, the scroll runs after a 200 ms delay.
                // In emoji mode, switchToEmojiInputMode has already scheduled its own delayed
                // scroll.
                if (inputMode == KEYBOARD_INPUT_MODE) {
                    scrollToBottomDelayed();
                }
                if (inputListener != null) {
                    inputListener.onInputHidden();
                }
            }

            @Override
            public void onKeyboardShown() {
                Logger.log(TAG, "keyboard is shown");
                // When the keyboard appears, the bar scrolls right away and the host is told.
                scrollToBottom();
                if (inputListener != null) {
                    inputListener.onInputShown();
                }
            }
        });

        // Sets the starting state to keyboard mode with the emoji panel hidden.
        showKeyboardMode();

    }

    /**
     * 会造成人为的设置键盘出现状态
     */
    final void showKeyboardMode() {
        // Sets the mode without going through toggleInputMode, so onInputSwitched is not fired.
        inputMode = KEYBOARD_INPUT_MODE;
        faceContainer.setVisibility(View.GONE);
        emojiToggle.setImageResource(R.drawable.ic_keyboard_mood);
        scrollToBottom();
    }

    /**
     *根据输入模式更新选择表情时候的图标
     */
    public void updateModeIcons(){
        // Called before inputMode changes: leaving keyboard mode opens the emoji panel.
        faceContainer.setVisibility(inputMode == KEYBOARD_INPUT_MODE ? View.VISIBLE : View.GONE);
        // Trace: the keyboard-to-emoji toggle reaches here while inputMode is still the keyboard
        // value. The panel becomes visible and both toggles show the keyboard icon. The
        // emoji-to-keyboard toggle reaches here with the emoji value, hides the panel and shows
        // the mood icon.
        if (inputMode == KEYBOARD_INPUT_MODE){
            emojiToggle.setImageResource(R.drawable.ic_keyboard_type);
            emojiToggleRight.setImageResource(R.drawable.ic_keyboard_type);
        } else if (inputMode == EMOJI_INPUT_MODE){
            emojiToggle.setImageResource(R.drawable.ic_keyboard_mood);
            emojiToggleRight.setImageResource(R.drawable.ic_keyboard_mood);
        }
    }

    /**
     * 切换到表情输入模式，并滚动到界面底部
     * 保证表情盘刚弹出的时候可以被看到
     */
    public void switchToEmojiInputMode() {
        Logger.log(TAG, "switchToEmojiInputMode()");
        // The keyboard is hidden first, and the scroll waits 200 ms so the emoji panel shown by
        // updateModeIcons is in view.
        hideKeyboard();
        updateModeIcons();
        scrollToBottomDelayed();
    }
    /**
     * 切换到键盘输入模式图标/布局变换
     * 并滚动到底部
     * 保证键盘刚弹出的时候可以被看到
     */
    public void switchToKeyboardInputMode() {
        Logger.log(TAG, "switchToKeyBoardInputMode()");
        // The icon update runs while inputMode still holds the emoji value, so the panel is hidden
        // before the keyboard is asked to open.
        updateModeIcons();
        scrollToBottom();
        // The keyboard request is posted, so it runs after this method returns. The focus request
        // on the next line takes effect before the posted call.
        showKeyboardDelayed();
        editText.requestFocus();
    }


    /**
     *在键盘输入和自定义表情输入之间切换
     */
    public void toggleInputMode() {

        // Any inputMode other than the two mode values switches nothing, but onInputSwitched below
        // still fires.
        if (inputMode == KEYBOARD_INPUT_MODE) {
            Logger.log(TAG, "current is keyboardInputModel");
            switchToEmojiMode();
        } else if (inputMode == EMOJI_INPUT_MODE) {
            Logger.log(TAG, "current is emojiInputModel");
            switchToKeyboardMode();
        }
        if (inputListener != null) {
            inputListener.onInputSwitched();
        }
    }

    /**
     * 将此布局滚动到ScrollView最底端
     */
    public void scrollToBottom() {
        // Posted so the scroll runs after the pending layout pass. Only a ScrollView parent is
        // scrolled. getBottom is this view's bottom edge in the parent's coordinates.
        post(new Runnable() {
            @Override
            public void run() {
                if (getParent() instanceof ScrollView) {
                    ((ScrollView) getParent()).smoothScrollTo(0, getBottom());
                }
            }
        });
    }

    /**
     * 延迟200毫秒后滚动到底部
     */
    public void scrollToBottomDelayed() {
        // After 200 ms, scrollToBottom posts again, so the scroll itself runs one message later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, 200L);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The constructor arguments are down time, event time, action, key code, repeat, meta
        // state, device id, scan code and flags. Action 0 is ACTION_DOWN, so the field sees one
        // delete key press, as from the soft keyboard.
        KeyEvent event = new KeyEvent(0, 0, 0,
                KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    private void switchToKeyboardMode() {
        Logger.log(TAG, "current is keyboardInputModel next model is EmojiInputState");
        switchToKeyboardInputMode();
        inputMode = KEYBOARD_INPUT_MODE;
    }

    /**
     * Leaving keyboard mode. The icon update inside switchToEmojiInputMode reads inputMode while
     * it still holds the keyboard value, so the toggle shows the keyboard icon as the way back.
     * Assigning first would invert the icons.
     */
    private void switchToEmojiMode() {
        Logger.log(TAG, "current is emojiInputModel next model is KeyBoardInputState");
        switchToEmojiInputMode();
        inputMode = EMOJI_INPUT_MODE;
    }

    /**
     * 在下一次消息循环中展现键盘
     */
    public void showKeyboardDelayed() {
        post(new Runnable() {
            @Override
            public void run() {
                // Flags 0 asks the input method to show the keyboard for editText with no extra
                // options.
                inputMethodManager.showSoftInput(editText, 0);
            }
        });
    }
    public void hideSoftInput() {
        hideKeyboard();
    }

    public void hideFacePanel() {
        hideFaceIfShown();
    }

    public void hideFunctionPanel() {
        hideFaceIfShown();
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // The manager is fetched again if the field is null, so this works even if initView's
        // lookup is later moved.
        if (inputMethodManager == null){
            inputMethodManager = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        }
        // Uses the window token of this bar, so the call needs the view to be attached.
        // HIDE_NOT_ALWAYS leaves a keyboard opened with SHOW_FORCED on screen.
        inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public boolean isFaceVisible(){
        if (faceContainer.getVisibility() == View.VISIBLE){
            return true;
        }else{
            return false;
        }
    }

    public boolean hideFaceIfShown() {
        // Returns true only when it closed the open emoji panel. Closing it sets keyboard mode
        // without opening the soft keyboard. A caller can use the result to tell whether the event
        // was used.
        if (emojiEnabled && isFaceVisible()) {
            showKeyboardMode();
            return true;
        }
        return false;
    }

    public void setOnInputListener(InputListener inputListener){
        this.inputListener = inputListener;
    }

    public void setCheckBtn(int showMode){
        checkBtnMode = showMode;
        // In full mode the emoji toggle, picture button and send button are shown. The IME action
        // is left as it was, so it keeps any send action that simple mode set earlier.
        if (showMode == BTN_MODE_FULL){
            emojiToggle.setVisibility(View.VISIBLE);
            picChooseButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.VISIBLE);
            emojiToggleRight.setVisibility(View.GONE);
            collectIcon.setVisibility(View.GONE);
            syncCheckBox.setVisibility(View.GONE);
        } else if (showMode == BTN_MODE_SIMPLE){
            sendButton.setVisibility(View.VISIBLE);
            emojiToggle.setVisibility(View.VISIBLE);
            emojiToggleRight.setVisibility(View.GONE);
            collectIcon.setVisibility(View.GONE);
            syncCheckBox.setVisibility(View.GONE);
            picChooseButton.setVisibility(View.GONE);
            // Simple mode also hides the picture button and sets the keyboard's action key to
            // Send.
            editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        }
    }

    public boolean isSyncChecked(){
        // Reports false when StringUtils.isNotEmpty rejects the check box, and otherwise its
        // checked state.
        if (StringUtils.isNotEmpty(syncCheckBox)) {
            return syncCheckBox.isChecked();
        } else
            return false;
    }

    public void clearSyncCheck(){
        syncCheckBox.setChecked(false);
    }

    public void setCollectImage(int resId){
        collectIcon.setImageResource(resId);
    }

    public void setCollectionListener(CollectionListener listener){
        this.collectionListener = listener;
    }
    public void saveCacheInput(String conversationId) {
        saveInputContent(conversationId);
    }

    public void saveInputContent(String conversationId) {
        String content = editText.getText().toString();
        InputCacheManager.getInstance().saveContent(conversationId, content);
    }

    public void setCacheInputContent(String conversationId) {
        String inputContent = InputCacheManager.getInstance().getContent(conversationId);
        // Only non-empty cached text replaces the field. With nothing cached, the current text and
        // hint stay.
        if (StringUtils.isNotEmpty(inputContent)) {
            editText.setText(inputContent);
            // Puts the cursor after the restored text. For cached "hi", the selection index is 2.
            editText.setSelection(inputContent.length());
        }
    }
    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }
    public void clearCacheInput(String conversationId){
        InputCacheManager.getInstance().clearContent(conversationId);
    }
    /**
     * Listener passed to the page indicator. Each of its callbacks has an empty body.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    InputListener inputListener;
    private CollectionListener collectionListener;
    CheckBox syncCheckBox;
    /**
     * Keeps the last value passed to setCheckBtn and starts as full mode.
     */
    int checkBtnMode = BTN_MODE_FULL;

    private TextView sendButton;
    private ImageView picChooseButton;
    private ImageView emojiToggleRight;
    private ImageView emojiToggle;
    private ImageView collectIcon;

    RichEditText editText;
    private ViewPager facePager;
    IconPageIndicator pageIndicator;
    LinearLayout faceContainer;       //整个表情控制的容器
    private LinearLayout inputContainer;
    private LinearLayout emojiContainer;

    Context context;
    private View rootView;

    /**
     * Held per instance, so each bar keeps its own mode. Each constructor sets it to keyboard mode
     * through showKeyboardMode.
     */
    int inputMode = EMOJI_INPUT_MODE;                    //记录当前处在那种输入模式
    /**
     * Read by hideFaceIfShown. While it is false, that method never closes the panel and returns
     * false.
     */
    boolean emojiEnabled = true;

    InputMethodManager inputMethodManager;
    KeyboardHelper keyboardHelper;

    /**
     * Messages sent to this handler are handled on the main looper. handleMessage only calls the
     * default handling.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
