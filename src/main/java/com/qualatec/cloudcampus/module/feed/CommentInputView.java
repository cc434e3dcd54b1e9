/*
 * Keeps one dialog holding an input bar and reuses it for every comment. show stores the send
 * listener and the extra arguments, then opens the dialog. A send of non-blank text reaches that
 * listener together with those arguments. Each show replaces the previous listener and arguments,
 * so only the latest caller receives the send. The draft listener separately hears every text
 * change.
 */
package com.qualatec.cloudcampus.module.feed;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

import com.qualatec.cloudcampus.R;
import com.qualatec.cloudcampus.view.InputBarLayout;

/**
 * 班级圈的评论输入框：屏幕底部弹出的输入栏，发送后关闭。
 * show 的附加参数（被评论的Feed，回复时再加被回复的人）原样交给 SendListener。
 */
public class CommentInputView implements InputBarLayout.InputListener {

    public interface SendListener {
        void onSend(String text, Object[] args);
    }

    public interface DraftListener {
        void onDraft(String text);
    }

    private final Dialog dialog;
    private final InputBarLayout inputBar;
    private final EditText editText;
    private SendListener sendListener;
    private DraftListener draftListener;
    private Object[] args;

    public CommentInputView(Context context) {
        // The bar runs in simple button mode and reports to this object, so its send button lands
        // in onSend.
        inputBar = new InputBarLayout(context);
        inputBar.setCheckBtn(InputBarLayout.BTN_MODE_SIMPLE);
        inputBar.setOnInputListener(this);
        editText = (EditText) inputBar.findViewById(R.id.input_et);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change, including text set through setText, so a draft listener
                // also hears restored text.
                if (draftListener != null) {
                    draftListener.onDraft(s.toString());
                }
            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // InputBarLayout scrolls its parent, which must be a ScrollView.
        ScrollView scroll = new ScrollView(context);
        scroll.addView(inputBar);
        dialog.setContentView(scroll);
        Window window = dialog.getWindow();
        // The window docks at the bottom, spans the full width and asks for the soft keyboard when
        // shown.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void show(View anchor, SendListener listener, Object... args) {
        this.sendListener = listener;
        this.args = args;
        dialog.show();
    }

    public void setHint(String hint) {
        inputBar.setHint(hint);
    }

    public void setText(String text) {
        editText.setText(text);
        // Puts the cursor after the restored text.
        editText.setSelection(editText.length());
    }

    public void setMaxLength(int maxLength) {
        // Replaces all input filters with a single length cap; calling again replaces the earlier
        // cap.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setTextChangeListener(DraftListener listener) {
        this.draftListener = listener;
    }

    @Override
    public void onSend(String text) {
        // 空评论不发送，输入框保持打开
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        // Whitespace-only text counts as empty too, and the text passed on is the untrimmed
        // original.
        dialog.dismiss();
        if (sendListener != null) {
            sendListener.onSend(text, args);
        }
    }

    @Override
    public void onInputReset() {
    }

    @Override
    public void onPicChoose() {
    }
}
