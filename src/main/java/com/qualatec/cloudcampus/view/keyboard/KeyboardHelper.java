/*
 * Watches a window's layout passes and reports the soft keyboard as shown or hidden. It reports
 * only a state change, when the visible height crosses a quarter of the root height; shown holds
 * the last state.
 */
package com.qualatec.cloudcampus.view.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * 监听软键盘的弹出和收起: 窗口可见高度比根View矮了四分之一以上时认为键盘在显示
 */
public class KeyboardHelper {

    public interface OnKeyboardStateListener {
        void onKeyboardHidden();

        void onKeyboardShown();
    }

    private OnKeyboardStateListener listener;
    /**
     * Starts false, so a first layout with the keyboard already up reports it as shown.
     */
    private boolean shown;

    /**
     * view is any view in the window to watch.
     */
    public KeyboardHelper(final View view, InputMethodManager inputMethodManager) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View root = view.getRootView();
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                // e.g. a root 1920 high with 1100 visible gives 820 > 480, so the keyboard counts
                // as shown.
                boolean nowShown = root.getHeight() - visible.height() > root.getHeight() / 4;
                if (nowShown != shown) {
                    shown = nowShown;
                    if (listener != null) {
                        if (shown) {
                            listener.onKeyboardShown();
                        } else {
                            listener.onKeyboardHidden();
                        }
                    }
                }
            }
        });
    }

    public void setOnKeyboardStateListener(OnKeyboardStateListener listener) {
        this.listener = listener;
    }
}
