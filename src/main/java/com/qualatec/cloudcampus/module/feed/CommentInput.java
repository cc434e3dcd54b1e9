/*
 * Wraps CommentInputView's callbacks in its own listener types. show turns a SubmitListener into a
 * SendListener that forwards text and arguments unchanged, and setDraftListener does the same for
 * drafts, replacing any earlier draft listener.
 */
package com.qualatec.cloudcampus.module.feed;

import android.content.Context;
import android.view.View;

/**
 * 活动feed用的评论输入框，与 CommentInputView 相同，只是监听器的名字不同。
 */
public class CommentInput extends CommentInputView {

    public interface SubmitListener {
        void onSubmit(String text, Object[] args);
    }

    public interface DraftListener {
        void onDraftChanged(String text);
    }

    public CommentInput(Context context) {
        super(context);
    }

    public void show(View anchor, final SubmitListener listener, Object... args) {
        super.show(anchor, new SendListener() {
            @Override
            public void onSend(String text, Object[] sendArgs) {
                // sendArgs are the arguments stored by the latest show call.
                listener.onSubmit(text, sendArgs);
            }
        }, args);
    }

    public void setDraftListener(final DraftListener listener) {
        setTextChangeListener(new CommentInputView.DraftListener() {
            @Override
            public void onDraft(String text) {
                listener.onDraftChanged(text);
            }
        });
    }
}
